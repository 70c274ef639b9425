/*
 * Keeps a model's plans and member quotes in step with its business rules, loading records by
 * model id. Plans pass one by one to updateCaseEntity, which saves only those that lose rows. For
 * quotes, each rule's left members and the members of all its right-side references are merged per
 * dimension, looked up by number in the model cache, and turned into one quote per dimension with
 * at least one member found.
 */
package kd.epm.eb.formplugin.rulemanage.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.formplugin.ruleexec.service.RuleCaseService;
import kd.epm.eb.olap.impl.bizrule.RuleCacheService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;

/**
 * Upkeep of a model's business rules.
 */
public class RuleUtils {

    /**
     * Removes from the model's plans the rows of rules deleted since.
     */
    public static void fixErrorData(Long modelId) {
        // Only the id and each entry's rule are loaded, which is all updateCaseEntity reads.
        for (DynamicObject caseObj : BusinessDataServiceHelper.load("eb_ruleexeccase", "id,entryentity.rule", new QFilter("model", "=", modelId).toArray())) {
            RuleCaseService.getInstance().updateCaseEntity(caseObj);
        }
    }

    /**
     * Quotes anew, for each rule of the model, the members it writes and reads, one quote per
     * dimension (member-quote service, resource BizRule).
     */
    public static void createMemberReference(Long modelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        List<Long> ruleIds = new ArrayList<>();
        List<MemberQuoteDao> quotes = new ArrayList<>();
        for (DynamicObject rule : BusinessDataServiceHelper.load("eb_bizrule", RuleCacheService.RULE_FIELDS + ",bizmodel", new QFilter("model", "=", modelId).toArray())) {
            RuleDto ruleDto = RuleCacheService.toRuleDto(rule);
            Long bizModelId = rule.getLong("bizmodel");
            ruleIds.add(ruleDto.getId());
            Map<String, Set<String>> members = new HashMap<>();
            // LinkedHashSet keeps first-seen order and drops a number named on both sides, so left
            // {A,B} and right {B,C} on one dimension give {A,B,C}.
            ruleDto.getLeftMembers().forEach((dim, numbers) -> members.computeIfAbsent(dim, k -> new LinkedHashSet<>()).addAll(numbers));
            ruleDto.getRightMembers().values().forEach(ref -> ref.forEach((dim, numbers) -> members.computeIfAbsent(dim, k -> new LinkedHashSet<>()).addAll(numbers)));
            members.forEach((dim, numbers) -> {
                List<Long> memberIds = new ArrayList<>();
                for (String number : numbers) {
                    // Numbers the cache does not resolve are skipped; if none of a dimension's
                    // numbers resolve, no quote is made for that dimension.
                    Member member = modelCache.getMemberByAnyView(bizModelId, dim, number);
                    if (member != null) {
                        memberIds.add(member.getId());
                    }
                }
                if (!memberIds.isEmpty()) {
                    quotes.add(new MemberQuoteDao(modelId, bizModelId, modelCache.getDimension(dim).getId(), memberIds,
                            MemberQuoteResourceEnum.BizRule, ruleDto.getId()));
                }
            });
        }
        // Delete runs first, by every rule id loaded, including rules that now yield no quote, so
        // their old quotes are cleared and the new ones saved after are kept.
        DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService", "delete", MemberQuoteResourceEnum.BizRule.getType(), ruleIds);
        DispatchServiceHelper.invokeBizService("epm", "eb", "MemberQuoteService", "save", quotes);
    }
}
