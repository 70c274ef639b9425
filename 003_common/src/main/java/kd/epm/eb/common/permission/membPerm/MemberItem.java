package kd.epm.eb.common.permission.membPerm;

/**
 * One dimension's part of a member combination to check: a member or a property value, by id.
 */
public class MemberItem {

    private final boolean member;
    /**
     * This is a member id or a property value id, as isMember says; ids are compared with equals.
     */
    private final Long id;

    public MemberItem(boolean member, Long id) {
        this.member = member;
        this.id = id;
    }

    public boolean isMember() {
        return member;
    }

    public Long getId() {
        return id;
    }
}
