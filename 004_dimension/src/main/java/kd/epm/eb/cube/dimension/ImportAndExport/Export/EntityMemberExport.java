/*
 * Exports entity-dimension members to a spreadsheet. getQueryBuilder picks one of two
 * parameterized queries. One reads this dimension's member table directly. The other reads view
 * members joined back to the entity member table for owner, executor, creation and description
 * data. getUserId gathers the owner, executor, creator and modifier ids of each row, queryUser
 * copies the matching user's name and number onto the row under keys such as owner.name, and
 * setSelfDataToBook writes those keys into cells.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.DateTimeUtils;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.poi.ss.usermodel.Row;
import org.jetbrains.annotations.NotNull;

public class EntityMemberExport extends DimMemberExportBasePlugin {

    public EntityMemberExport(String memberKey, long modelId, long dimensionId, long viewId) {
        super(memberKey, modelId, dimensionId, viewId);
    }

    /**
     * In the view query, id is the view row's fid and memberid is the referenced member, while the
     * default query uses the member's own fid for both.
     */
    @Override
    protected SqlBuilder getQueryBuilder() {
        if (hasView()) {
            return getQueryViewBuilder();
        } else {
            return getQueryDefaultBuilder();
        }
    }


    private SqlBuilder getQueryDefaultBuilder() {
        // The table comes from the current dimension's number, while the view query below always
        // joins the entity tree table.
        String entityTable = SysDimensionEnum.getMemberTableByNumber(getDimension().getNumber());
        String langTable = entityTable + "_l";

        SqlBuilder sql = new SqlBuilder();
        sql.append("select t.fid as id, t.fid as memberid, t.fnumber as number, l.fname as name, "
                + "t.faggoprt as aggoprt, t.fseq as dseq, t.fdisable as fdisable, t.fparentid as parent, t.fmembersource as membersource");
        sql.append(", t.fowner as owner, t.fexecutor as executor, t.fcreatorid as creator, "
            + "t.fcreatetime as createtime, t.fmodifierid as modifier, t.fmodifytime as modifytime");
        // 当模型来自元数据模型时 不需要展示代码
        if (!getModel().isModelByEB()) {
            sql.append(", t.fshownumber as shownumber ");
        }
        // simpleName is selected only for member keys that have one, so rows of other keys carry
        // no simpleName entry.
        if(Dimension.hasSimpleName(getMemberKey())){
            sql.append(",l.fsimpleName as simpleName");
        }

        sql.append(", t.fdescription as description");
        sql.append(" from ").append(entityTable).append(" t ");
        sql.append(" left join ").append(langTable)
            .append(" l on t.fid = l.fid ");
        sql.append(" where t.fmodelid = ? ", getModelId());
        sql.append(" and t.fdimensionid = ? ", getDimensionId());
        // The locale condition sits in the WHERE clause on the left-joined language table, so
        // members with no name row for the current request locale are dropped rather than exported
        // with an empty name.
        sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
        // Offset-entry members are excluded; the flag is compared as the string "0".
        sql.append(" and t.fisoffsetentry = ? ", "0");
        return sql;
    }

    private SqlBuilder getQueryViewBuilder() {
        String viewTable = "t_eb_viewmember";
        String entityTable = SysDimensionEnum.Entity.getMemberTreetable();
        String langTable = entityTable + "_l";

        SqlBuilder sql = new SqlBuilder();
        sql.append(
            "select t.fid as id, t.fmemberid as memberid, t.fnumber as number, l.fname as name, t.faggoprt as aggoprt, t.fdseq as dseq, "
                + "t.fdisable as fdisable, t.fparentid as parent, t.fmembersource as membersource ");
        // Owner, executor, creator, create time and description come from the entity member e, but
        // modifier and modify time come from the view row's fmodifier and fmodifydate.
        sql.append(
            ", e.fowner as owner, e.fexecutor as executor, e.fcreatorid as creator, e.fcreatetime as createtime, t.fmodifier as modifier, t.fmodifydate as modifytime");

        // 当模型来自元数据模型时 不需要展示代码
        if (!getModel().isModelByEB()) {
            sql.append(", t.fshownumber as shownumber ");
        }
        if(Dimension.hasSimpleName(getMemberKey())){
            sql.append(",t.fsimpleName as simpleName");
        }

        sql.append(", e.fdescription as description");
        sql.append(" from ").append(viewTable).append(" t ");
        sql.append(" left join ").append(entityTable)
            .append(" e on t.fmemberid = e.fid ");
        sql.append(" left join ").append(langTable)
            .append(" l on e.fid = l.fid ");
        sql.append(" where t.fmodelid = ? ", getModelId());
        sql.append(" and t.fdimensionid = ? ", getDimensionId());
        sql.append(" and t.fviewid = ? ", getViewId());
        sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
        sql.append(" and t.fisoffsetentry = ? ", "0");
        return sql;
    }

    @Override
    protected void queryUser(List<Map<String, Object>> result) {
        // The base call is relied on to fill getUser(); each of the four role ids is then looked
        // up, and an id with no user leaves that role's .name and .number keys absent from the
        // row.
        super.queryUser(result);
        for (Map<String, Object> member : result) {
            DynamicObject user = getUser().get(member.get("owner"));
            if (user != null) {
                member.put("owner.name", user.getString("name"));
                member.put("owner.number", user.getString("number"));
            }
            user = getUser().get(member.get("executor"));
            if (user != null) {
                member.put("executor.name", user.getString("name"));
                member.put("executor.number", user.getString("number"));
            }
            user = getUser().get(member.get("creator"));
            if (user != null) {
                member.put("creator.name", user.getString("name"));
                member.put("creator.number", user.getString("number"));
            }
            user = getUser().get(member.get("modifier"));
            if (user != null) {
                member.put("modifier.name", user.getString("name"));
                member.put("modifier.number", user.getString("number"));
            }
        }
    }

    @Override
    protected void getUserId(@NotNull Map<String, Object> obj, @NotNull Set<Long> userIds) {
        // Adds all four role ids of the row to the shared set; repeats across rows or roles
        // collapse in the Set.
        userIds.add(IDUtils.toLong(obj.get("owner")));
        userIds.add(IDUtils.toLong(obj.get("executor")));
        userIds.add(IDUtils.toLong(obj.get("creator")));
        userIds.add(IDUtils.toLong(obj.get("modifier")));
    }

    @Override
    protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object,
        Map<String, Integer> numberRowHeadMap) {
        // The first five cells follow cellNum in a fixed order: aggregation operator, owner name,
        // owner number, executor name, executor number. For example, with cellNum 3 they fill
        // columns 3 to 7 and custom properties start at 8.
        setCellValue(row.createCell(cellNum++), getVoUtils().getAggOprt(object.get("aggoprt")));
        setCellValue(row.createCell(cellNum++), (String) object.get("owner.name"));
        setCellValue(row.createCell(cellNum++), (String) object.get("owner.number"));
        setCellValue(row.createCell(cellNum++), (String) object.get("executor.name"));
        setCellValue(row.createCell(cellNum++), (String) object.get("executor.number"));

        // cellNum is passed by value, so the columns used by exportCustomProperty do not shift the
        // creator and description cells, which are placed by header column instead.
        exportCustomProperty(row, cellNum, object);

        // Creator name, create time, modifier name and modify time go to four consecutive cells
        // starting at the creator.name header column, and only when that header exists; creator
        // and modifier numbers are not written.
        Integer creatorColumn = numberRowHeadMap.get("creator.name");
        if (creatorColumn != null) {
            int cellIndex = creatorColumn;
            setCellValue(row.createCell(cellIndex++), (String) object.get("creator.name"));
            // The create time is cast to Date, so the row value must be a Date or null before it
            // is reformatted with DEFAULT_FORMAT.
            setCellValue(row.createCell(cellIndex++),
                DateTimeUtils.format(DateTimeUtils.parse((Date) object.get("createtime")),
                    DateTimeUtils.DEFAULT_FORMAT));
            setCellValue(row.createCell(cellIndex++), (String) object.get("modifier.name"));
            setCellValue(row.createCell(cellIndex),
                DateTimeUtils.format(DateTimeUtils.parse((Date) object.get("modifytime")),
                    DateTimeUtils.DEFAULT_FORMAT));
        }
        // Description is placed at its own header column and skipped when the sheet has no
        // description header.
        Integer descriptionColumn = numberRowHeadMap.get("description");
        if (descriptionColumn != null) {
            setCellValue(row.createCell(descriptionColumn), (String) object.get("description"));
        }
    }
}
