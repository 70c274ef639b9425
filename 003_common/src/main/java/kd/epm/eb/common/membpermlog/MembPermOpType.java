package kd.epm.eb.common.membpermlog;

/**
 * How member permissions were changed, as kept in the permission log (t_eb_dimmembpermlog.foptype).
 */
public enum MembPermOpType {
    /**
     * The value is the string code stored in foptype.
     */
    INTERFACE("3");

    private final String value;

    MembPermOpType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
