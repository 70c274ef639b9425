/*
 * Resolves a rule function into the detail (ALL_DETAIL range) members under given members of one
 * dimension. It reads the dimension from the "dimensionlist" entry and the members from
 * "dimmember", which holds either comma-separated member numbers or, when "childIsFun" is present,
 * the JSON of a nested function. Each public method checks "childIsFun" first. If it is set, the
 * nested function is rebuilt through RuleFunctionFactory and asked for its own result. The parse
 * string, referenced members and runtime members then expand or wrap that result, while the member
 * quote returns the nested function's quotes unchanged.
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
 * 明细成员方法，获取指定成员下的所有明细成员
 */
public class RelativeRuleFunction extends RuleFunction {

    public RelativeRuleFunction(String functionName) {
        super(functionName);
    }

    public RelativeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        // Builds the text @Name[key](dim,args). For example, name X, key k1 and dimension Entity
        // give @X[k1](Entity,...), with dealRelativeVal writing the arguments between the
        // parentheses.
        StringBuilder sb = new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        // 处理成员
        dealRelativeVal(sb);
        sb.append(')');
        return sb.toString();
    }

    /**
     * Appends the dimension number and a comma, then one of two things. With a nested function, it
     * appends that function's own parse string, so nesting is written recursively. Otherwise it
     * appends the RuleConstant.SimpleMemberSetFun text, and the member numbers held in dimmember
     * are not written out.
     */
    private void dealRelativeVal(StringBuilder sb) {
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
            sb.append(RuleConstant.SimpleMemberSetFun);
        }
    }

    /**
     * Collects the starting members, from the nested function or from dimmember, then replaces
     * them with the ALL_DETAIL members of each in this function's view. The result is an
     * insertion-ordered LinkedHashSet on the same FunctionRefMember, so its other flags come from
     * whichever branch built it.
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
            Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> members = new HashSet<>(16);
            functionRefMember.setMembers(members);
            String memberNumbers = (String) allVals.get("dimmember");
            // dimmember must be present here. For example "A,B" splits into two numbers, and each
            // is looked up separately because it may itself be a detail member or a parent.
            String[] split = memberNumbers.split(",");
            for (String memberNumber : split) {
                //因为可能是明细成员，也可能是非明细成员
                List<Member> detailMembers = modelCache.getMember(dimNumber, viewId, memberNumber,
                        RangeEnum.ALL_DETAIL.getIndex());
                Set<String> detailNumbers = detailMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
                members.addAll(detailNumbers);
            }
        }
        //获取所有下级成员
        Set<String> childMembers = functionRefMember.getMembers();
        Set<String> members = Sets.newLinkedHashSet();
        // The view comes from allvals_view_id when that is set, else from viewMap for this
        // dimension, else 0.
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
        for (String childMember : childMembers) {
            List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember,
                    RangeEnum.ALL_DETAIL.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        // Overwrites the set installed earlier, so callers see only the expanded members.
        functionRefMember.setMembers(members);
        return functionRefMember;
    }

    /**
     * Starts from the current members of the requested dimension in currMemberMap, or from the
     * nested function's runtime members, and expands each to its ALL_DETAIL members. currMemberMap
     * must hold that key unless a nested function supplies the set. The dimension used is the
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
        //获取所有下级成员
        Set<String> members = Sets.newLinkedHashSet();
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
        for (String childMember : memNumber) {
            List<Member> leafMembers = modelCache.getMember(dimNumber, viewId, childMember, RangeEnum.ALL_DETAIL.getIndex());
            Set<String> memNumbers = leafMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            members.addAll(memNumbers);
        }
        return members;
    }

    /**
     * With a nested function, the quotes come entirely from that function. Otherwise this builds
     * one BizRule quote for the dimension, holding the ids of every comma-separated number in
     * dimmember in split order, and records the view for each id.
     */
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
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
        String memberNumbers = (String) allVals.get("dimmember");
        String[] split = memberNumbers.split(",");
        List<Long> memberIds = Lists.newArrayListWithExpectedSize(split.length);
        // With an empty view map the view is allvals_view_id or 0, because no runtime views are
        // available here; each number is resolved in that view before its id is read.
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap());
        for (String memberNumber : split) {
            Member member = dimension.getMember(viewId, memberNumber);
            memberIds.add(member.getId());
        }
        MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule, ruleId);
        for (Long memberId : memberIds) {
            RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        }
        return Lists.newArrayList(memberQuoteDao);
    }
}
