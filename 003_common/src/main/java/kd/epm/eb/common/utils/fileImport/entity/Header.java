package kd.epm.eb.common.utils.fileImport.entity;

/**
 * A column of an import template: the field it holds (e.g. "number", "parent.number") and its title.
 */
public class Header {

    /**
     * Written to row 1 of the template. The column index is the map key in ImportEntity.
     */
    private final String columnNum;
    private final String name;

    public Header(String columnNum, String name) {
        this.columnNum = columnNum;
        this.name = name;
    }

    public String getColumnNum() {
        return columnNum;
    }

    public String getName() {
        return name;
    }
}
