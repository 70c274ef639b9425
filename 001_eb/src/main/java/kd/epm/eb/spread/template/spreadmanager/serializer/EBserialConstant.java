/*
 * Field names ESheet writes for a sheet: name and row and column counts at sheet level, data and
 * dataTable nesting the cells by row and column, and each cell's style with its lock and colours.
 */
package kd.epm.eb.spread.template.spreadmanager.serializer;

/**
 * Keys of the spreadsheet JSON written for a workbook's sheets.
 */
public class EBserialConstant {
    public static final String SHEETNAME = "name";
    public static final String ROWCOUNT = "rowCount";
    public static final String COLUMNCOUNT = "columnCount";
    public static final String DATA = "data";
    public static final String DATATABLE = "dataTable";
    public static final String STYLE = "style";
    public static final String LOCKED = "locked";
    public static final String BACKCOLOR = "backColor";
    public static final String FORECOLOR = "foreColor";
}
