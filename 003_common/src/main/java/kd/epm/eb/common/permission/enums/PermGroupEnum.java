package kd.epm.eb.common.permission.enums;

/**
 * The group a member-permission record belongs to: data permissions or manager permissions.
 */
public enum PermGroupEnum {
    /**
     * The letter is the value stored in fpermgroup.
     */
    DATA('D'), MANAGER('M');

    private final char value;

    PermGroupEnum(char value) {
        this.value = value;
    }

    public char getValue() {
        return value;
    }

    /**
     * A null or unknown character gives null.
     */
    public static PermGroupEnum getPermGropByVal(Character value) {
        for (PermGroupEnum e : values()) {
            if (value != null && e.value == value) {
                return e;
            }
        }
        return null;
    }
}
