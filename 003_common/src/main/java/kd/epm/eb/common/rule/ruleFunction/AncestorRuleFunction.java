/*
 * Implements the ancestor-member rule function, configured from allVals by a dimension number, a
 * member and a level. The member is either a plain number or, when childIsFun is present, a nested
 * function in JSON that RuleFunctionFactory rebuilds. genNewFunParseStr writes the parse string.
 * genRefMember and analyzeRealMember find the starting members and replace each with the entry its
 * level picks from the model cache's parent list. genFunctionRefQuote records a member quote only
 * for a plain member.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Description: 祖先成员函数。
 **/
public class AncestorRuleFunction extends RuleFunction{
    public AncestorRuleFunction(String functionName) {
        super(functionName);
    }

    public AncestorRuleFunction(String functionKey, String functionInfoStr, String functionName) {
        super(functionKey, functionInfoStr, functionName);
    }

    @Override
    public String genNewFunParseStr() {
        StringBuilder sb = new StringBuilder();
        // Example: name "Ancestor", key "k1", dimension "Entity", member "E01" and level 2 give
        // @Ancestor[k1](Entity,`E01`,2).
        sb.append('@').append(this.functionName).append('[').append(this.functionKey).append(']').append('(');

        dealAncestorVal(sb);

        sb.append(')');
        return sb.toString();
    }

    private void dealAncestorVal(StringBuilder sb) {
        //对于祖先函数，值中的，隔开的第一位是维度，第二位是成员，第三位是往上的层级
        String dimNumber = (String) allVals.get("dimensionlist");
        sb.append(dimNumber).append(',');

        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // A nested function writes its own parse string where a backticked member would go.
            sb.append(childFun.genNewFunParseStr());
        } else {
            //不是函数，则是成员
            String memberNumber = (String) allVals.get("dimmember");
            sb.append('`').append(memberNumber).append('`');
        }
        // The comma is always written, so with no level the string ends in ",)".
        sb.append(',');
        Integer level = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        if (level != null) {
            sb.append(level);
        }
    }


    @Override
    public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {

        //对于祖先函数，值中的，隔开的第一位是维度，第二位是成员，第三位是往上的层级
        String dimNumber = (String) allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            // The nested function supplies both the starting members and the returned object.
            functionRefMember =childFun.genRefMember(leftMemberScope, modelCache, viewMap);
        } else {
            //不是函数，则是成员
            functionRefMember=new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            String memberNumber = (String) allVals.get("dimmember");
            // A plain member becomes a one-member set under the dimensionlist dimension.
            Set<String> members = new HashSet<>(16);
            members.add(memberNumber);
            functionRefMember.setMembers(members);
        }
        Set<String> childMembers =functionRefMember.getMembers();

        // The linked set keeps first-seen order and merges starting members that share the same
        // ancestor.
        Set<String> members=Sets.newLinkedHashSet();
        int levelNum = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
        for(String memNum:childMembers){
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            List<Member> parents = modelCache.getParents(viewId, member, false);
            // Takes the parent list entry at index levelNum-1, so level 1 takes the first entry.
            // Members with fewer parents than levelNum are dropped.
            if(CollectionUtils.isNotEmpty(parents) && parents.size()>=levelNum){
                members.add(parents.get(levelNum-1).getNumber());
            }
        }
        // The ancestors replace the starting members on the same object.
        functionRefMember.setMembers(members);

        return functionRefMember;
    }

    @Override
    public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId) {
        // Starting members come from currMemberMap for this dimension unless a nested function
        // supplies its own.
        Set<String> memNumber = currMemberMap.get(dimNumber);
        if (allVals.containsKey("childIsFun")) {
            String funStr = (String) allVals.get("dimmember");
            RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            memNumber = childFun.analyzeRealMember(modelCache,viewMap,dimNumber,currMemberMap,leftMemberMap,currDataSetId);
        }
        Set<String> members=Sets.newLinkedHashSet();
        int levelNum = (Integer) allVals.get(FunctionItemEnum.LEVEL.getKey());
        Long viewId = getDimensionViewId(allVals, dimNumber, viewMap);
        for(String memNum:memNumber){
            Member member = modelCache.getMember(dimNumber, viewId, memNum);
            List<Member> parents = modelCache.getParents(viewId, member, false);
            // Same level rule as genRefMember: index levelNum-1, and members with too few parents
            // are skipped.
            if(CollectionUtils.isNotEmpty(parents) && parents.size()>=levelNum){
                members.add(parents.get(levelNum-1).getNumber());
            }
        }
        return members;
    }
    @Override
    public List<MemberQuoteDao> genFunctionRefQuote(Long modelId,Long bizctrlrangeidLong, Long ruleId){
        // Callers get null, not an empty list, for a nested function.
        if (allVals.containsKey("childIsFun")) {
            //子项为函数时不生成引用
            return null;
        }

        //对于祖先函数，值中的，隔开的第一位是维度，第二位是成员，第三位是往上的层级
        String dimNumber = (String) allVals.get("dimensionlist");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimNumber);

        String memNumber = (String) allVals.get("dimmember");
        // The view id is looked up with an empty view map, so no caller view mapping affects it.
        Member member=dimension.getMember(getDimensionViewId(allVals, dimNumber, Collections.emptyMap()), memNumber);
        Long viewId = getDimensionViewId(allVals, dimNumber, Collections.emptyMap());
        Long memberId = member.getId();
        MemberQuoteDao memberQuoteDao =new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberId, MemberQuoteResourceEnum.BizRule,ruleId);

        // Links the quote to the view the member was resolved in.
        RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewId, memberQuoteDao);
        return Lists.newArrayList(memberQuoteDao);

    }
}
