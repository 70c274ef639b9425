package kd.epm.eb.common.permission.enums;

/**
 * Kinds of member permission; each is one bit of a permission value.
 */
public enum DimMembPermType {
    /**
     * Each value is its own bit, so kinds combine by OR and are tested by AND; read plus write is
     * 3, and all five are 31.
     */
    READ("read", (byte) 1),
    WRITE("write", (byte) 2),
    GIVE("give", (byte) 4),
    MANAGER("manager", (byte) 8),
    DATAPERMEXTENDS("dataPermExtends", (byte) 16);

    private final String name;
    private final byte divNum;

    DimMembPermType(String name, byte divNum) {
        this.name = name;
        this.divNum = divNum;
    }

    public String getName() {
        return name;
    }

    public byte getDivNum() {
        return divNum;
    }
}
