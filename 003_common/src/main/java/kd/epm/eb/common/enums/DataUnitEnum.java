/*
 * Maps each unit that amounts are shown in to the integer index it is stored under, and finds a
 * unit by that index.
 */
package kd.epm.eb.common.enums;

/**
 * The unit amounts are shown in.
 */
public enum DataUnitEnum {
    YUAN(1), THOUSAND(2), TENTHOUSAND(3), MILLION(4), HUNDREDMILLION(5);

    private final int index;

    DataUnitEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Searches all constants in turn; an unknown index such as 0 gives null.
     */
    public static DataUnitEnum getEnumByIndex(int index) {
        for (DataUnitEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }
}
