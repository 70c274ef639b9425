/*
 * Resolves a rule function into the sibling members of given members in one dimension. It takes
 * the dimension from dimensionlist and, from dimmember, either a single member number or, when
 * childIsFun is present, a nested function's JSON. The parse string, referenced members and
 * runtime members branch on childIsFun, and in the nested case they expand the nested function's
 * members. The member quote instead returns the nested function's quotes as they are. Siblings
 * come from the model cache's getBrother lookup, in the view chosen by getDimensionViewId.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;

/**
 * 兄弟节点方法
 *  Sibling(vCompany,Beijing_Company)
 */
public class SiblingRuleFunction extends RuleFunction {


    public SiblingRuleFunction(String functionName) {
        super(functionName);
    }

    public SiblingRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // For example, name Sibling, key k1, dimension Entity and member Beijing give
        // @Sibling[k1](Entity,`Beijing`).
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        // 处理成员
        dealSiblingVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * A plain member is written out wrapped in backticks, and dimmember is treated as one number.
     * A nested function writes its own parse string in its place.
     */
    private void dealSiblingVal(StringBuilder sb) {
        //维度编码集合
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');

        if (allVals.containsKey("childIsFun")) {
            //是否是函数形式
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            //成员编码集合
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`');
            sb.append(memberNumber);
            sb.append('`');
        }
    }

    /**
     * Builds the starting set from the nested function or from the single dimmember number, then
     * replaces it with the siblings of each starting member, merged in insertion order.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope,
                                          IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        //维度编码集合
        String dimNumber = (String) allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            //是否是函数形式
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember = childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            //成员编码集合
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get("dimmember");
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        // A skipped reference is marked as not looping, and the flag stays on the same object that
        // is returned.
        if (functionRefMember.isSkip()) {
            functionRefMember.setLoop(false);
        }
        //获取所有兄弟节点
        Set<String> childMembers = functionRefMember.getMembers();
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
        for (String childMember : childMembers) {
            // Each starting number is resolved to a Member in the chosen view, and getBrother is
            // asked for that member's siblings in the same view.
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // The starting members are replaced, so they appear in the result only if getBrother
        // includes them.
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * Takes the current members of the requested dimension from currMemberMap, or the nested
     * function's runtime members, and unions the siblings of each. The dimension used is the
     * parameter, not dimensionlist.
     */
    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap,
                                        String dimNumber, Map<String, Set<String>> currMemberMap,
                                        Map<String, String> leftMemberMap, Long currDataSetId) {
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            //是否是函数形式
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap, leftMemberMap, currDataSetId);
        }
        //获取所有兄弟节点
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
        for (String childMember : memNumber) {
            Member member = modelCache.getMember(dimNumber, viewId, childMember);
            List<Member> brother = modelCache.getBrother(viewId, member, false);
            Set<String> memNumbers = brother.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        return members;
    }

    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // A nested function supplies all quotes itself, and the sibling expansion is not applied
        // to them.
        if (allVals.containsKey("childIsFun")) {
            //是否是函数形式
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        }
        //维度编码集合
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        //成员编码集合
        String memNumber = (String) allVals.get("dimmember");
        // dimmember is not split here, so it must hold exactly one member number. With the empty
        // view map, the view is allvals_view_id or 0.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap());
        Member member = dimension.getMember(viewId, memNumber);
        // One BizRule quote records the single member id, and the view is registered for that id.
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), member.getId(), MemberQuoteResourceEnum.BizRule, ruleId);
        RuleFunctionUtils.putMemberQuoteViewMap(member.getId(), viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);
    }
}
