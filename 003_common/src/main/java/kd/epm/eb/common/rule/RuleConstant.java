/*
 * String keys shared by rule code: two member-set function names and two cache keys that bind
 * rules to templates.
 */
package kd.epm.eb.common.rule;

public class RuleConstant {

    public static final String SimpleMemberSetFun = "SimpleMemberSetFun";
    public static final String RangeMemberSetFun = "RangeMemberSetFun";
    public static final String CACHE_BIND_RULE_TO_TEMPLATE="CACHE_BIND_RULE_TO_TEMPLATE";
    /**
     * 应用模板时记录规则对应的模板id的缓存key
     */
    public static final String CACHE_BIND_RULE_TO_APPLY_TEMPLATE="CACHE_BIND_RULE_TO_APPLY_TEMPLATE";

}
