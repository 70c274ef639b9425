/*
 * Stands for the current member of a dimension and renders as '@name[key](dimension)'.
 * genRefMember marks its result as skip and loop and takes the members from the left-side scope.
 * When that scope has no entry for the dimension, it sets the all-member flag with an empty member
 * set.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Sets;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * 当前成员
 */
public class CurrMBRRuleFunction extends RuleFunction {
    public CurrMBRRuleFunction(String functionName) {
        super(functionName);
    }

    public CurrMBRRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb=new StringBuilder();
        sb.append('@');
        sb.append(functionName);
        sb.append('[').append(functionKey).append(']').append('(');
        dealCurrMBRVal(sb);
        sb.append(')');
        return sb.toString();
    }

    private void dealCurrMBRVal(StringBuilder sb) {
        String dimNumber = (String)allVals.get("dimensionlist");
        sb.append(dimNumber);
    }

    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
        String dimNumber = (String)allVals.get("dimensionlist");
        FunctionRefMember functionRefMember = new FunctionRefMember();
        functionRefMember.setDimNumber(dimNumber);
        functionRefMember.setSkip(true);
        functionRefMember.setLoop(true);
        Set<String> memberNums = leftMemberScope.get(dimNumber);
        if(memberNums == null) {
            functionRefMember.setAllMember(true);
            functionRefMember.setMembers(Sets.newLinkedHashSet());
        } else {
            functionRefMember.setMembers(memberNums);
        }
        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId) {
        // Returns the map's own set, not a copy, or null when the dimension has no entry.
        return currMemberMap.get(dimNumber);
    }
}
