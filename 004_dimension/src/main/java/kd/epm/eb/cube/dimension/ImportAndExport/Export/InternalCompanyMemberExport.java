/*
 * Exports internal-company members to a spreadsheet with a reduced column set. getQueryBuilder
 * picks a query over the internal-company tree table or, when a view is set, over view members
 * joined to it. writeRow replaces the row layout with number, optional show number, name and
 * parent number only.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.enums.SysDimensionEnum;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class InternalCompanyMemberExport extends DimMemberExportBasePlugin {

    public InternalCompanyMemberExport(String memberKey, long modelId, long dimensionId, long viewId) {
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
        String entityTable = SysDimensionEnum.InternalCompany.getMemberTreetable();
        String langTable = entityTable + "_l";

        SqlBuilder sql = new SqlBuilder();
        sql.append(
            "select t.fid as id, t.fid as memberid, t.fnumber as number, l.fname as name, t.faggoprt as aggoprt, t.fseq as dseq, "
                + "t.fparentid as parent, t.fmembersource as membersource");
        if (!getModel().isModelByEB()) {
            sql.append(", t.fshownumber as shownumber ");
        }
        sql.append(" from ").append(entityTable).append(" t ");
        sql.append(" left join ").append(langTable)
            .append(" l on t.fid = l.fid ");
        sql.append(" where t.fmodelid = ? ", getModelId());
        sql.append(" and t.fdimensionid = ? ", getDimensionId());
        // The locale condition on the left-joined language table drops members that have no name
        // row in the current request locale.
        sql.append(" and l.flocaleid = ? ", RequestContext.get().getLang().getLocale().toString());
        return sql;
    }

    protected SqlBuilder getQueryViewBuilder() {
        String viewTable = "t_eb_viewmember";
        String entityTable = SysDimensionEnum.InternalCompany.getMemberTreetable();
        String langTable = entityTable + "_l";

        SqlBuilder sql = new SqlBuilder();
        // This view query reads no aggregation operator, and neither query here applies an
        // offset-entry filter.
        sql.append(
            "select t.fid as id, t.fmemberid as memberid, t.fnumber as number, l.fname as name, "
                + "t.fdseq as dseq, t.fparentid as parent, t.fmembersource as membersource ");

        // 当模型来自元数据模型时 不需要展示代码
        if (!getModel().isModelByEB()) {
            sql.append(", t.fshownumber as shownumber ");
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
    protected void writeRow(int rowIndex, Sheet sheet, Map<String, Object> object,
        Map<String, Integer> headRowMap) {
        int cellNum = 0;
        // Columns are filled from 0 in a fixed order and headRowMap is not consulted. For a model
        // not built by EB the layout is number 0, show number 1, name 2, parent 3; otherwise name
        // moves to 1 and parent to 2.
        Row row = sheet.createRow(rowIndex);
        setCellValue(row.createCell(cellNum++), (String) object.get("number"));

        // 当模型来自元数据模型时 不需要展示代码
        if (!getModel().isModelByEB()) {
            setCellValue(row.createCell(cellNum++), (String) object.get("shownumber"));
        }
        setCellValue(row.createCell(cellNum++), (String) object.get("name"));
        // The parent is written from the parent.number entry, not from the parent id the query
        // selects.
        setCellValue(row.createCell(cellNum), (String) object.get("parent.number"));
    }
}
