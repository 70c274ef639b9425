package kd.epm.eb.common.rule.ruleFunction;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;

/**
 * A member function of a business rule: its settings, its parse text, and the members it stands for.
 */
public interface IRuleFunction extends Serializable {

    /**
     * Implementations are Serializable, so their fields must be serializable too.
     */
    String getFunctionKey();

    void setFunctionKey(String key);

    String getFunctionName();

    /**
     * This is 0 when built by RuleFunctionFactory.fromJsonString from JSON without a rule id.
     */
    long getBizRuleId();

    void setBizRuleId(long bizRuleId);

    String getFunctionShowStr();

    void setFunctionShowStr(String showStr);

    /**
     * The settings as JSON.
     */
    String getFunctionInfoStr();

    /**
     * The text of the function in a rule formula, e.g. @name[key](dim,...).
     */
    String genNewFunParseStr();

    /**
     * The members the function refers to, given the members of the left side of the rule.
     */
    FunctionRefMember genRefMember(Map<String, Set<String>> leftMemberScope, IModelCacheHelper modelCache,
                                   Map<String, Long> viewMap);

    /**
     * The members the function gives for the current members of a calculation.
     */
    Set<String> analyzeRealMember(IModelCacheHelper modelCache, Map<String, Long> viewMap, String dimNumber,
                                  Map<String, Set<String>> currMemberMap, Map<String, String> leftMemberMap,
                                  Long currDataSetId);

    /**
     * The function as a new row of the rule-function entity.
     */
    DynamicObject toDynamicObj();

    Map<String, Object> getAllValues();

    <T> T getValue(String key);

    void setValue(String key, Object value);

    /**
     * The member quotes (references) the function makes for a rule.
     */
    List<MemberQuoteDao> genFunctionRefQuote(Long modelId, Long bizctrlrangeId, Long ruleId);

    Long getDimensionViewId(Map<String, Object> allVals, String dimNumber, Map<String, Long> viewMap);
}
