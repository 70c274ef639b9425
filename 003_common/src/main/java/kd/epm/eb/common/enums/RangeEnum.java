package kd.epm.eb.common.enums;

/**
 * A range of members around one member of a tree.
 */
public enum RangeEnum {
    /** the member itself */
    ONLY(10),
    /** the member and its direct children */
    DIRECTSUB(20),
    /** the direct children without the member */
    DIRECTSUB_EXCLUDE(30),
    /** the member and all members below it */
    ALL(40),
    /** all members below the member */
    ALL_EXCLUDE(50),
    /** the leaf members below the member, or the member when it is a leaf */
    ALL_DETAIL(60);

    private final int index;

    RangeEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Indexes are multiples of ten, from 10 to 60; any other value, such as 15, gives null.
     */
    public static RangeEnum getRangeByVal(int index) {
        for (RangeEnum e : values()) {
            if (e.index == index) {
                return e;
            }
        }
        return null;
    }
}
