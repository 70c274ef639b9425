package kd.epm.eb.common.enums.memberQuote;

/**
 * The kinds of resource that quote members.
 */
public enum MemberQuoteResourceEnum {
    /**
     * Types are fixed ints starting at 1; reordering the constants does not change them.
     */
    BizRule(1), ViewMember(2), ExecAnalyseScheme(3), DiffAnalyseScheme(4);

    private final int type;

    MemberQuoteResourceEnum(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
