/*
 * Produces the direct children of one or more parent members of a dimension. The parents come from
 * a nested function, read as JSON under "dimmember" when "childIsFun" is set, or else from
 * comma-separated member numbers under the same key. Each parent is expanded with
 * RangeEnum.DIRECTSUB_EXCLUDE. genRefMember and analyzeRealMember compute the children at
 * rule-definition and cell-evaluation time, genFunctionRefQuote records the parents as references,
 * and genNewFunParseStr renders the function.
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
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.rule.RuleConstant;

/**
 * 子成员
 */
public class ChildrenRuleFunction extends RuleFunction {
    public ChildrenRuleFunction(String functionName) {
        super(functionName);
    }

    public ChildrenRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb=new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealChildrenVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * The second argument is nested function text or the RuleConstant.SimpleMemberSetFun
     * placeholder; the literal member list is never written into the text.
     */
    private void dealChildrenVal(StringBuilder sb) {
        String dimNumber = (String)allVals.get("dimensionlist");
        sb.append(dimNumber);
        sb.append(',');
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String)allVals.get("dimmember");
            // 递归获取子节点函数
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            sb.append(childFun.genNewFunParseStr());
        } else {
            sb.append(RuleConstant.SimpleMemberSetFun);
        }
    }

    /**
     * Example: "dimmember" "P1,P2", where P1 has direct children {A,B} and P2 has {C}, yields
     * {A,B,C}.
     */
    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        // 1、获取动态维度成员范围
        String dimNumber = (String)allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String)allVals.get("dimmember");
            // 递归获取子节点函数
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember=childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            Long viewId = getDimensionViewId(allVals,dimNumber,viewMap);
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> members = new HashSet<>(16);
            functionRefMember.setMembers(members);
            String memberNumbers = (String)allVals.get("dimmember");
            String[] split = memberNumbers.split(",");
            for (String memberNumber : split) {
                Member member = modelCache.getMember(dimNumber, viewId, memberNumber);
                // Numbers that are not found in the view are dropped without error.
                if (member != null) {
                    members.add(member.getNumber());
                }
            }
        }
        Set<String> childMembers = functionRefMember.getMembers();
        // 2、获取实际范围（取直接下级成员）
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals,dimNumber,viewMap);
        for (String childMember : childMembers) {
            List<Member> children = modelCache.getMember(dimNumber,viewId,childMember, RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
            Set<String> memNumbers = children.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // The parent set is replaced by the children, and the nested function's result object is
        // reused, so its other settings carry over.
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * Parents default to the current members of the dimension. A nested function's result replaces
     * them, and without one the configured "dimmember" list is not read here. Returns the union of
     * the direct children of every parent.
     */
    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId) {
        // 1、获取动态维度成员范围
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String)allVals.get("dimmember");
            // 递归获取子节点函数
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber=childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap,leftMemberMap,currDataSetId);
        }
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals,dimNumber,viewMap);
        for (String childMember : memNumber) {
            List<Member> children = modelCache.getMember(dimNumber,viewId,childMember,RangeEnum.DIRECTSUB_EXCLUDE.getIndex());
            Set<String> memNumbers = children.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        return members;
    }

    /**
     * With a nested function its references are returned unchanged. Otherwise one record lists the
     * parent members, not their children, and each parent is registered against the dimension
     * view.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
        // 如果有子函数
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String)allVals.get("dimmember");
            // 递归获取子节点函数
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            return childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
        }
        // 1、父成员
        String dimNumber = (String)allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);
        String memberNumbers = (String)allVals.get("dimmember");
        String[] split = memberNumbers.split(",");
        List<Long> memberIds = Lists.newArrayListWithExpectedSize(split.length);
        Long viewId = getDimensionViewId(allVals,dimNumber,Collections.emptyMap());
        for (String memberNumber : split) {
            Member member = dimension.getMember(viewId, memberNumber);
            memberIds.add(member.getId());
        }
        // 2、生成成员引用关系
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule,ruleId);
        for (Long memberId : memberIds) {
            RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        }
        return Lists.newArrayList(memberQuoteDao);
    }
}
