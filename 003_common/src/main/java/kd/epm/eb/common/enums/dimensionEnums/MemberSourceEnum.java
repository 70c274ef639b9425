package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Where a member comes from (fmembersource of the member trees).
 */
public enum MemberSourceEnum {
    /**
     * A member the platform keeps out of sight, used to store non-detail data of its parent.
     */
    COSMIC_INVISIBLE("7");

    private final String index;

    MemberSourceEnum(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
