/*
 * Exports members of a user-defined dimension, reading both the plain query and the view query
 * from the Project member tree table. getQueryBuilder picks the view query when a view is set.
 * setSelfDataToBook then adds the aggregation operator and custom properties starting at the
 * column it is given.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;

import org.apache.poi.ss.usermodel.Row;

/**
 * 自定义维度成员导出
 */
public class UserDefinedMemberExport extends DimMemberExportBasePlugin {

    public UserDefinedMemberExport(String memberKey, long modelId, long dimensionId, long viewId) {
        super(memberKey, modelId, dimensionId, viewId);
    }

    @Override
    protected SqlBuilder getQueryBuilder() {
        if (hasView()) {
            return getQueryViewBuilder();
        } else {
            return getQueryDefaultBuilder();
        }
    }

    private SqlBuilder getQueryDefaultBuilder() {
        // The table is fixed to the Project tree table rather than derived from the dimension
        // number, so user-defined dimensions are told apart only by the fdimensionid condition.
        String entityTable = SysDimensionEnum.Project.getMemberTreetable();
        String langTable = entityTable + "_l";

        SqlBuilder sql = new SqlBuilder();
        sql.append(
            "select t.fid as id, t.fid as memberid, t.fnumber as number, l.fname as name, t.faggoprt as aggoprt, "
                + "t.fseq as dseq, t.fparentid as parent, t.fmembersource as membersource");

        if (!getModel().isModelByEB()) {
            sql.append(", t.fshownumber as shownumber ");
        }

        // simpleName is selected only for member keys that have one, so rows of other keys carry
        // no simpleName entry.
        if(Dimension.hasSimpleName(getMemberKey())){
            sql.append(", l.fsimpleName as simpleName");
        }

        sql.append(" from ").append(entityTable).append(" t ");
        sql.append(" left join ").append(langTable)
            .append(" l on t.fid = l.fid ");
        sql.append(" where t.fmodelid = ? ", getModelId());
        sql.append(" and t.fdimensionid = ? ", getDimensionId());
        // Filtering the left-joined language row by locale in WHERE drops members without a name
        // in the current request locale.
        sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
        return sql;
    }

    private SqlBuilder getQueryViewBuilder() {
        String viewTable = "t_eb_viewmember";
        String entityTable = SysDimensionEnum.Project.getMemberTreetable();
        String langTable = entityTable + "_l";

        SqlBuilder sql = new SqlBuilder();
        sql.append(
            "select t.fid as id, t.fmemberid as memberid, t.fnumber as number, l.fname as name, "
                + "t.faggoprt as aggoprt, t.fdseq as dseq, t.fparentid as parent, t.fmembersource as membersource ");

        // 当模型来自元数据模型时 不需要展示代码
        if (!getModel().isModelByEB()) {
            sql.append(", t.fshownumber as shownumber ");
        }

        if(Dimension.hasSimpleName(getMemberKey())){
            // In the view query simpleName comes from the view row t, while the plain query reads
            // it from the language row l.
            sql.append(",t.fsimpleName as simpleName");
        }

        sql.append(" from ").append(viewTable).append(" t ");
        sql.append(" left join ").append(entityTable)
            .append(" e on t.fmemberid = e.fid ");
        sql.append(" left join ").append(langTable)
            .append(" l on e.fid = l.fid ");
        sql.append(" where t.fmodelid = ? ", getModelId());
        sql.append(" and t.fdimensionid = ?", getDimensionId());
        sql.append(" and t.fviewid = ?", getViewId());
        sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
        return sql;
    }

    @Override
    protected void setSelfDataToBook(Row row, int cellNum, Map<String, Object> object,
        Map<String, Integer> numberRowHeadMap) {
        // Only the aggregation operator is written at cellNum; custom properties then start one
        // column later, for example operator at 6 and custom properties from 7.
        setCellValue(row.createCell(cellNum++), getVoUtils().getAggOprt(object.get("aggoprt")));

        exportCustomProperty(row, cellNum, object);
    }

}
