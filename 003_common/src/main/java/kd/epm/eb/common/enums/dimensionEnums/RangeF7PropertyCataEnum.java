package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Whether an item of a permission or range is a member or a custom property value; the index is
 * the type part of the "id!type" keys.
 */
public enum RangeF7PropertyCataEnum {
    /**
     * Example keys: member 1001 gives "1001!1", and property value 1001 gives "1001!2".
     */
    Member("1"), Property("2");

    private final String index;

    RangeF7PropertyCataEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
