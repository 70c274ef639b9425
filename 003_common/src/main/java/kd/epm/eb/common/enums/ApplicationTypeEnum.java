package kd.epm.eb.common.enums;

/**
 * Applications and the model report types (t_eb_model.freporttype) they own.
 */
public enum ApplicationTypeEnum {
    BG("1", "bg"),
    BGBD("2", "bgbd"),
    BGRP("3", "bgrp"),
    EB("6", "eb"),
    BGM("7", "bgm"),
    BGMD("8", "bgmd"),
    /**
     * NEWEB shares the app number "eb" with EB, so getEnumByNumber("eb") gives EB and never NEWEB.
     */
    NEWEB("11", "eb");

    private final String index;
    private final String appnum;

    ApplicationTypeEnum(String index, String appnum) {
        this.index = index;
        this.appnum = appnum;
    }

    public String getIndex() {
        return index;
    }

    public String getAppnum() {
        return appnum;
    }

    /**
     * Example: 6 becomes "6" and gives EB; an index with no constant gives null.
     */
    public static ApplicationTypeEnum getEnumByIndex(int index) {
        return getEnumByIndex(String.valueOf(index));
    }

    public static ApplicationTypeEnum getEnumByIndex(String index) {
        for (ApplicationTypeEnum e : values()) {
            // A null index matches nothing and gives null.
            if (e.index.equals(index)) {
                return e;
            }
        }
        return null;
    }

    /**
     * The application of an app number; the first of those sharing it.
     */
    public static ApplicationTypeEnum getEnumByNumber(String appnum) {
        for (ApplicationTypeEnum e : values()) {
            if (e.appnum.equals(appnum)) {
                return e;
            }
        }
        return null;
    }

    /**
     * Whether models of this type are the earlier EB models, whose only cube is the model itself.
     */
    public static boolean isEB(ApplicationTypeEnum type) {
        // NEWEB does not count here, though it shares the app number.
        return type == EB;
    }
}
