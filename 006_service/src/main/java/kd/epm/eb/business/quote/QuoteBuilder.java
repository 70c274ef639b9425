package kd.epm.eb.business.quote;

import java.util.HashSet;
import java.util.Set;

import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

/**
 * Builds quote checks.
 */
public class QuoteBuilder {

    /** A check of one member in the dimension's own tree. */
    public static CheckQuote build(Long modelId, Long dimId, long memId) {
        // View id 0 marks the dimension's own tree. The other overload takes an explicit view.
        Set<Long> memberIds = new HashSet<>();
        memberIds.add(memId);
        // A single-member check always has the MEMBER type.
        return new CheckQuote(modelId, dimId, 0L, memberIds, MemberTypeEnum.MEMBER);
    }

    /** A check of members (or a property or property value) as seen in a view. */
    public static CheckQuote build(Long modelId, Long dimId, Long viewId, Set<Long> memberIds, MemberTypeEnum memberType) {
        return new CheckQuote(modelId, dimId, viewId, memberIds, memberType);
    }
}
