package kd.epm.eb.common.rule.ruleFunction;

import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

public class RuleFunctionUtils {

    private RuleFunctionUtils() {
    }

    /**
     * Records in the quote the view in which the quoted member was found.
     */
    public static void putMemberQuoteViewMap(Long memberId, Long viewId, MemberQuoteDao memberQuoteDao) {
        // A later put for the same member replaces the view recorded before.
        memberQuoteDao.getMemberViewMap().put(memberId, viewId);
    }
}
