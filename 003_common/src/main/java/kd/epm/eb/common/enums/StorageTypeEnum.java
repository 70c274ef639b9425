package kd.epm.eb.common.enums;

/**
 * How a member's data is stored: on its own, or shared from the member of the same number.
 */
public enum StorageTypeEnum {
    /**
     * The index is a string code, "1" or "2", not an ordinal.
     */
    DEFAULT("1"), SHARE("2");

    private final String oIndex;

    StorageTypeEnum(String oIndex) {
        this.oIndex = oIndex;
    }

    public String getOIndex() {
        return oIndex;
    }
}
