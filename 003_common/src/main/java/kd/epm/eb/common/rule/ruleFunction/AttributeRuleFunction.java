/*
 * Narrows a dimension's member range to the members that carry one custom property value, and
 * renders, evaluates and records references for that rule function. The range comes from a nested
 * function, read as JSON under "dimmemberrange" when "childIsFun" is set, or else from
 * Base64-serialized member conditions. The value comes from a nested function when
 * "childIsFunByAttributeVal" is set, or else from a literal looked up in the model's property
 * cache. Every method reads the shared allVals map. genRefMember and genRefMemberFirst build the
 * referenced members and store the matches as filter members. analyzeRealMember filters for a
 * current cell context, and genFunctionRefQuote lists member, property and value references.
 */
package kd.epm.eb.common.rule.ruleFunction;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.dao.formula.MemberCondition;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.enums.ruleFunctionEnums.FunctionItemEnum;
import kd.epm.eb.common.rule.RuleConstant;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.base.LambdaUtils;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.tuple.Pair;

/**
 * 成员属性
 */
public class AttributeRuleFunction extends RuleFunction {

	public AttributeRuleFunction(String functionName) {
		super(functionName);
	}

	public AttributeRuleFunction(String functionKey, String functionInfoStr, String functionName) {
		super(functionKey, functionInfoStr, functionName);
	}

	@Override
	public String genNewFunParseStr() {
		// Output shape is '@' + functionName + '[' + functionKey + ']' + '(' + arguments + ')'.
		StringBuilder sb=new StringBuilder();
		sb.append('@');
		sb.append(functionName);
		sb.append('[').append(functionKey).append(']').append('(');
		dealAttributeVal(sb);
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Appends four comma-separated arguments: the dimension number, the range, the attribute in
	 * backticks, and the value. The range is nested function text or the
	 * RuleConstant.RangeMemberSetFun placeholder. The value is nested function text or the literal
	 * in backticks. Nested functions are rebuilt from JSON by RuleFunctionFactory and rendered
	 * recursively.
	 */
	private void dealAttributeVal(StringBuilder sb) {
		String dimNumber = (String)allVals.get("dimensionlist");
		sb.append(dimNumber);
		sb.append(',');
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get("dimmemberrange");
			// 递归获取子节点函数
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			sb.append(childFun.genNewFunParseStr());
		} else {
			sb.append(RuleConstant.RangeMemberSetFun);
		}
		sb.append(',');
		sb.append('`');
		sb.append(allVals.get("attribute"));
		sb.append('`');
		sb.append(',');
		// The same entry is either a literal value or a serialized function; only the
		// "childIsFunByAttributeVal" flag tells which.
		String funStr = (String)allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
		if (allVals.containsKey("childIsFunByAttributeVal")) {
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			sb.append(childFun.genNewFunParseStr());
		} else {
			sb.append('`');
			sb.append(allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey()));
			sb.append('`');
		}
	}
	/**
	 * The base class supplies the range, and the attribute filter then records matches as filter
	 * members instead of shrinking the member set.
	 */
	@Override
	public FunctionRefMember genRefMemberFirst(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
		// 1、获取成员范围
		FunctionRefMember functionRefMember = super.genRefMemberFirst(leftMemberScope,modelCache,viewMap);

		// 2、通过属性过滤一下
		filterByAttribute(modelCache,functionRefMember.getDimNumber(),functionRefMember,leftMemberScope,viewMap);
		return functionRefMember;
	}

	/**
	 * Without a model object nothing is filtered. Otherwise the property value is resolved, and
	 * the members carrying it in the view that viewMap gives for this dimension are fetched. They
	 * are intersected with the existing filter members if any, else with the member set. Example:
	 * members {A,B,C}, members with the value {B,C,D}, no prior filter, gives filter {B,C}.
	 */
	private void filterByAttribute(IModelCacheHelper modelCache,String dimNumber,FunctionRefMember functionRefMember,Map<String, Set<String>> leftMemberScope,Map<String, Long> viewMap) {
			if(modelCache.getModelobj()==null){
				return;
			}
			long modelId=modelCache.getModelobj().getId();
			String attribute =(String)allVals.get("attribute");
			String attributeVal = (String)allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
			Set<String> members=functionRefMember.getMembers();
			// A null or empty range skips the lookup, so the filter members stay as they were.
			if(CollectionUtils.isNotEmpty(members)) {
				MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
				// 获取成员属性值对应的成员
				Dimension dimension = modelCache.getDimension(dimNumber);
				CustomPropertyValue propertyValue =null;
				if (allVals.containsKey("childIsFunByAttributeVal")) {
					RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
					// The nested function returns the value, and a second call on the same nested
					// function supplies its skip flag.
					propertyValue=childFun.handleAttributeValueGenRefMember(leftMemberScope, modelCache, viewMap);
					// 跳过标记沿用属性值函数的结果
					FunctionRefMember attributeValRefMember=childFun.genRefMember(leftMemberScope, modelCache, viewMap);
					functionRefMember.setSkip(attributeValRefMember.isSkip());
				} else {
					propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
				}
				// When no value resolves, the filter members are left untouched rather than
				// cleared.
				if (propertyValue != null){
					List<Member> propMembers=memberPropCache.getMembersByPropValues(dimension.getId(), viewMap.get(dimension.getNumber()), propertyValue.getId());
					Set<String> propMemNumbers = propMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
					// 设置过滤成员
					if(CollectionUtils.isNotEmpty(functionRefMember.getFilterMembers())){
						// Intersecting with an existing filter means repeated calls only ever
						// narrow the filter.
						propMemNumbers.retainAll(functionRefMember.getFilterMembers());
					}else {
						propMemNumbers.retainAll(functionRefMember.getMembers());
					}
					functionRefMember.setFilterMembers(propMemNumbers);

				}
			}
			// The member set read at the start is stored back, so the range itself is not reduced
			// here.
			functionRefMember.setMembers(members);
	}

	/**
	 * Narrows refMembers in place and returns that same set, keeping only the numbers of members
	 * that carry the resolved value. refMembers comes back untouched when there is no model
	 * object, when it is empty, or when no value resolves. A nested value function is evaluated
	 * against the current cell context through handleAttributeValueByAnalyzeRealMember.
	 */
	private Set<String> filterByAttribute(IModelCacheHelper modelCache,String dimNumber,Set<String> refMembers,
										  Map<String, Long> viewMap,Set<String> currMembers,Map<String, String> leftMemberMap,Long currDataSetId,Map<String, Set<String>> currMemberMap) {
		// 只保留属性值对应的成员
		if(modelCache.getModelobj()==null){
			return refMembers;
		}
		String attribute = (String)allVals.get("attribute");
		String attributeVal = (String)allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
		if(CollectionUtils.isNotEmpty(refMembers)) {
			MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelCache.getModelobj().getId());
            Dimension dimension = modelCache.getDimension(dimNumber);
			CustomPropertyValue propertyValue =null;
			if (allVals.containsKey("childIsFunByAttributeVal")) {
				RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
				propertyValue =childFun.handleAttributeValueByAnalyzeRealMember(modelCache, viewMap, dimNumber,currMembers,leftMemberMap,currDataSetId,currMemberMap);
			} else {
				propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
			}
			if (propertyValue != null){
				List<Member> propMembers=memberPropCache.getMembersByPropValues(dimension.getId(), viewMap.get(dimension.getNumber()), propertyValue.getId());
				Set<String> propMemNumbers = propMembers.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
				// retainAll changes the caller's set, so analyzeRealMember's own set is what gets
				// returned.
				refMembers.retainAll(propMemNumbers);
			}
        }
        return refMembers;
	}


	/**
	 * The range comes from a nested function or from the member conditions. The attribute name is
	 * added to the ref property set, and filterByAttribute then stores the matching members as
	 * filter members.
	 */
	@Override
	public FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache, Map<String, Long> viewMap) {
		// 1、获取成员范围
		String dimNumber = (String)allVals.get("dimensionlist");
        FunctionRefMember functionRefMember;
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get("dimmemberrange");
			// 递归获取子节点函数
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
            functionRefMember=childFun.genRefMember(leftMemberScope, modelCache, viewMap);
		} else {
            Long viewIdLong = getDimensionViewId(allVals,dimNumber,viewMap);
            functionRefMember = new FunctionRefMember();
            functionRefMember.setDimNumber(dimNumber);
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache, dimNumber, viewIdLong);
            functionRefMember.setMembers(memberNumberStringSet);
		}
		// 2、添加关联关系属性
        String attribute = (String)allVals.get("attribute");
        // Adds to the set that getRefPropSet returns, so the attribute is kept on the returned
        // object.
        functionRefMember.getRefPropSet().add(attribute);
		// 3、通过属性过滤一下
		filterByAttribute(modelCache,dimNumber,functionRefMember,leftMemberScope,viewMap);
		return functionRefMember;
	}

	/**
	 * Decodes the Base64 conditions under DIMEMBERRANGE and splits them into include conditions
	 * (removeBoolean not TRUE, null counted as include) and remove conditions. Each condition is
	 * expanded through modelCache.getMember with its range code. The result is the include numbers
	 * minus the remove numbers. Example: include expands to {A,B,C} and remove to {B}, giving
	 * {A,C}.
	 */
	private Set<String> getMemberNumberSet(IModelCacheHelper modelCache, String dimNumber, Long viewIdLong) {
		return LambdaUtils.get(() -> {
			final String memberRangeString = (String) allVals.get(FunctionItemEnum.DIMEMBERRANGE.getKey());
			final List<MemberCondition> memberConditionList = (List<MemberCondition>) SerializationUtils.deSerializeFromBase64(memberRangeString);

			final Pair<List<MemberCondition>, List<MemberCondition>> matchedAndNotMatchedListPair = LambdaUtils.getMatchedAndNotMatchedListPair(memberConditionList,
					item -> !Boolean.TRUE.equals(item.getRemoveBoolean())
			);
			final List<MemberCondition> normalMemberConditionList = matchedAndNotMatchedListPair.getLeft();
			final Set<String> normalMemberNumberStringSet = normalMemberConditionList.stream().map(
							item -> modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange())).stream().map(BaseCache::getNumber)
									.collect(Collectors.toSet()))
					.flatMap(Collection::stream)
					.collect(Collectors.toSet());

			final List<MemberCondition> removeMemberConditionList = matchedAndNotMatchedListPair.getRight();
			// With no remove conditions the include set is returned as is.
			if (CollectionUtils.isEmpty(removeMemberConditionList)) {
				return normalMemberNumberStringSet;
			}
			final Set<String> removeMemberNumberStringSet = removeMemberConditionList.stream().map(
							item -> modelCache.getMember(dimNumber, viewIdLong, item.getNumber(), Integer.parseInt(item.getRange())).stream().map(BaseCache::getNumber)
									.collect(Collectors.toSet()))
					.flatMap(Collection::stream)
					.collect(Collectors.toSet());
			normalMemberNumberStringSet.removeAll(removeMemberNumberStringSet);
			return normalMemberNumberStringSet;
		});
	}

	/**
	 * Merges the configured range, or the nested function's result, with the current members of
	 * the dimension and then applies the attribute filter. currMemberMap must hold an entry for
	 * dimNumber, because addAll of null throws NullPointerException.
	 */
	@Override
	public Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber, Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap, Long currDataSetId) {
		Set<String> memNumber = currMemberMap.get(dimNumber);
        Set<String> refMembers=new HashSet<>(16);
        if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get("dimmemberrange");
			// 递归获取子节点函数
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			refMembers=childFun.analyzeRealMember(modelCache, viewMap, dimNumber, currMemberMap,leftMemberMap,currDataSetId);
		} else {
            Long viewIdLong = getDimensionViewId(allVals,dimNumber,viewMap);
            Set<String> memberNumberStringSet = getMemberNumberSet(modelCache, dimNumber, viewIdLong);
            refMembers.addAll(memberNumberStringSet);
        }
        // Current members are added even if they lie outside the configured range, so the
        // attribute filter alone decides whether they stay.
        refMembers.addAll(memNumber);
        // 通过属性过滤并返回成员
		return filterByAttribute(modelCache,dimNumber,refMembers,viewMap,memNumber,leftMemberMap,currDataSetId,currMemberMap);
	}

	/**
	 * Returns references in order. First come the range's references: the nested function's list,
	 * or one record holding every condition member with each member registered against the
	 * dimension view. Then comes an ATTRIBUTE record if the property exists, and then an
	 * ATTRIBUTEVALUE record if the value resolves.
	 */
	@Override
	public List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeidLong, Long ruleId) {
		List<MemberQuoteDao> memberQuoteList = Lists.newLinkedList();
		String dimNumber = (String)allVals.get("dimensionlist");
		IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
		Dimension dimension = modelCache.getDimension(dimNumber);
		if (allVals.containsKey("childIsFun")) {
			String funStr = (String)allVals.get("dimmemberrange");
			// 递归获取子节点函数
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(funStr);
			List<MemberQuoteDao> childQuote = childFun.genFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
			if (childQuote != null) {
				memberQuoteList.addAll(childQuote);
			}
		} else {
			String dimmemberrangeString = (String)allVals.get("dimmemberrange");
			final List<MemberCondition> memberConditionList = (List<MemberCondition>) SerializationUtils.deSerializeFromBase64(dimmemberrangeString);
			List<Long> memberIds = Lists.newArrayListWithExpectedSize(memberConditionList.size());
			for (MemberCondition memberCondition : memberConditionList) {
				// Each condition is resolved in its own view, taken from its viewId, not in the
				// dimension view.
				Member member = dimension.getMember(IDUtils.toLong(memberCondition.getViewId()), memberCondition.getNumber());
				memberIds.add(member.getId());
			}
            Long viewIdLong = getDimensionViewId(allVals, dimNumber, Collections.emptyMap());
            MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), memberIds, MemberQuoteResourceEnum.BizRule, ruleId);
			for (Long memberId : memberIds) {
				RuleFunctionUtils.putMemberQuoteViewMap(memberId, viewIdLong, memberQuoteDao);
			}
			memberQuoteList.add(memberQuoteDao);
		}

		String attribute =(String)allVals.get("attribute");
		String attributeVal = (String)allVals.get(FunctionItemEnum.ATTRIBUTEVAL.getKey());
		MemberPropCache memberPropCache = MemberPropCacheService.getOrCreate(modelId);
		CustomProperty property = memberPropCache.getProperty(dimNumber, attribute);
		// A missing property only drops its own record; the value lookup below still runs.
		if (property != null) {
			MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), property.getId(), MemberTypeEnum.ATTRIBUTE, MemberQuoteResourceEnum.BizRule, ruleId);
			memberQuoteList.add(memberQuoteDao);
		}
		CustomPropertyValue propertyValue;
		if (allVals.containsKey("childIsFunByAttributeVal")) {
			RuleFunction childFun = RuleFunctionFactory.fromJsonString(attributeVal);
			propertyValue = childFun.handleAttributeValueGenFunctionRefQuote(modelId, bizctrlrangeidLong, ruleId);
		} else {
			propertyValue = memberPropCache.getPropertyValue(dimNumber, attribute, attributeVal);
		}
		if (propertyValue != null) {
			MemberQuoteDao memberQuoteDao = new MemberQuoteDao(modelId, bizctrlrangeidLong, dimension.getId(), propertyValue.getId(), MemberTypeEnum.ATTRIBUTEVALUE, MemberQuoteResourceEnum.BizRule, ruleId);
			memberQuoteList.add(memberQuoteDao);
		}
		return memberQuoteList;
	}
}
