package kd.epm.eb.common.enums;

/**
 * The fields of the fact table that hold the values of a cell.
 */
public enum FacTabFieldDefEnum {
    /**
     * The value is the column name as written in the fact table.
     */
    FIELD_MONEY("FMONEY");

    private final String field;

    FacTabFieldDefEnum(String field) {
        this.field = field;
    }

    public String getField() {
        return field;
    }
}
