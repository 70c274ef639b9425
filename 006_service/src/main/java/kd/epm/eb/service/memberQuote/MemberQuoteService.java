/*
 * Declares the member-quote operations. Callers can save and delete quote records and ask which of
 * a set of member ids are quoted: by resource, by data in a view, or against version and member
 * maps of a business model. They can also clear quotes and check the quote of one member.
 */
package kd.epm.eb.service.memberQuote;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

import org.apache.commons.lang3.tuple.Pair;

/**
 * The micro-service of member quotes: which resources quote which members.
 */
public interface MemberQuoteService {

    void save(List<MemberQuoteDao> dynamicObjects);

    boolean delete(int resource, Collection<Long> ids);

    Set<Long> queryQuote(Long modelId, Long dimensionId, Set<Long> memberIds, int resource);

    Set<Long> queryDataQuote(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds);

    Set<Long> filterQuote(Long modelId, Long busModel, Set<Long> dataIds, Map<Long, Long> versionMap, List<Map<Long, Long>> memberIdsList);

    Set<Long> filterQuoteNew(Long modelId, Long busModel, Set<Long> dataIds, Map<Long, Long> versionMap, List<Map<Long, Long>> memberIdsList);

    /**
     * The member ids are varargs, so a caller may pass none, several, or an array.
     */
    void clearQuote(Long modelId, Long dimensionId, Long... ids);

    /**
     * The Pair carries the verdict on the left and a message on the right.
     */
    Pair<Boolean, String> checkQuoteResult(Long modelId, Long dimId, long memId, MemberTypeEnum memberType, Map<String, Object> options);
}
