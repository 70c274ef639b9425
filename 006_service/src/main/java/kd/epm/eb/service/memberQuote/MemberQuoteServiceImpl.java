/*
 * Exposes member-quote operations by handing them to shared business singletons. save goes to
 * QuoteSave, and delete, the queries, the filters and clearQuote go to MemberQuote.
 * checkQuoteResult is the only method with its own logic. It builds a CheckQuote from the ids and
 * an options map, runs it through MemberQuote, and reduces the result to a pair of whether a quote
 * exists and a message.
 */
package kd.epm.eb.service.memberQuote;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.business.quote.CheckQuote;
import kd.epm.eb.business.quote.MemberQuote;
import kd.epm.eb.business.quote.QuoteBuilder;
import kd.epm.eb.business.quote.QuoteCheckResult;
import kd.epm.eb.business.quote.QuoteSave;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.jetbrains.annotations.NotNull;

public class MemberQuoteServiceImpl implements MemberQuoteService {

    @Override
    public void save(List<MemberQuoteDao> dynamicObjects) {
        QuoteSave.get().save(dynamicObjects);
    }

    @Override
    public boolean delete(int resource, Collection<Long> ids) {
        return MemberQuote.get().delete(resource, ids);
    }

    @Override
    public Set<Long> queryQuote(@NotNull Long modelId, @NotNull Long dimensionId, @NotNull Set<Long> memberIds, int resource) {
        return MemberQuote.get().queryQuote(modelId, dimensionId, memberIds, resource);
    }

    @Override
    public Set<Long> queryDataQuote(@NotNull Long modelId, @NotNull Long dimensionId, Long viewId, @NotNull Set<Long> memberIds) {
        return MemberQuote.get().queryDataQuote(modelId, dimensionId, viewId, memberIds);
    }

    @Override
    public Set<Long> filterQuote(@NotNull Long modelId, @NotNull Long busModel, @NotNull Set<Long> dataIds, Map<Long, Long> versionMap, @NotNull List<Map<Long, Long>> memberIdsList) {
        return MemberQuote.get().filterQuote(modelId, busModel, dataIds, versionMap, memberIdsList);
    }

    @Override
    public Set<Long> filterQuoteNew(@NotNull Long modelId, @NotNull Long busModel, @NotNull Set<Long> dataIds, Map<Long, Long> versionMap, @NotNull List<Map<Long, Long>> memberIdsList) {
        return MemberQuote.get().filterQuoteNew(modelId, busModel, dataIds, versionMap, memberIdsList);
    }

    public Map<Long, Map<String, Set<Long>>> queryQuote(@NotNull Long modelId) {
        return MemberQuote.get().queryQuote(modelId);
    }

    public Map<Long, Map<Long, List<Object[]>>> queryTemplateQuote(@NotNull Set<Long> memberIds) {
        return MemberQuote.get().queryTemplateQuote(memberIds);
    }

    @Override
    public void clearQuote(@NotNull Long modelId, @NotNull Long dimensionId, Long... ids) {
        MemberQuote.get().clearQuote(modelId, dimensionId, ids);
    }

    @Override
    public Pair<Boolean, String> checkQuoteResult(@NotNull Long modelId, @NotNull Long dimId, @NotNull long memId, MemberTypeEnum memberType, Map<String, Object> options) {
        // This default check is scoped by model, dimension and member. It is replaced below when a
        // positive viewId is supplied.
        CheckQuote checkQuote = QuoteBuilder.build(modelId, dimId, memId);

        // If viewId is missing or the options map is null, MapUtils returns 0 and the default
        // check stays. With {"viewId": 5} the check is rebuilt for view 5, using a one-element
        // member set and the given memberType.
        Long viewId = MapUtils.getLong(options, "viewId", 0L);
        if (viewId > 0) {
            Set<Long> memberIds = new HashSet<>();
            memberIds.add(memId);
            checkQuote = QuoteBuilder.build(modelId, dimId, viewId, memberIds, memberType);
        }
        // Missing flags default to false for checkChild and onlyCurrView, and to true for
        // dataCheck.
        checkQuote.setCheckChild(MapUtils.getBoolean(options, "checkChild", false));
        checkQuote.setOnlyCurrView(MapUtils.getBoolean(options, "onlyCurrView", false));
        // Only a non-null value matters here. A Boolean false is read as the string "false", so it
        // still excludes view-member quotes.
        if (MapUtils.getString(options, "excludeViewMember") != null) {
            checkQuote.addExclude(MemberQuoteResourceEnum.ViewMember);
        }
        checkQuote.setDataCheck(MapUtils.getBoolean(options, "dataCheck", true));

        QuoteCheckResult quoteCheckResult = MemberQuote.get().checkQuoteResult(checkQuote);

        // The left value says whether a quote was found; the right value is the message from the
        // check.
        return Pair.of(quoteCheckResult.isHasQuote(), quoteCheckResult.getMsg());
    }

}
