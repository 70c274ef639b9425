/*
 * Serializable request carrying a model number, a rule execution case number and a map from
 * dimension number to member numbers. RuleExecCaseService fills it by converting its incoming
 * parameter map to JSON and parsing that JSON into this type.
 */
package kd.epm.eb.service.rule;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.utils.base.JsonUtils;

/**
 * 方案执行 请求参数对象
 */
public class RuleExecCaseRequestEntry implements Serializable {

    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -7855779072592182278L;

    /**
     * 体系编码
     */
    private String modelNumber;

    /**
     * 方案编码
     */
    private String ruleExecCaseNumber;

    /**
     * 维度成员信息
     */
    private Map<String, Set<String>> memberInfo;

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getRuleExecCaseNumber() {
        return ruleExecCaseNumber;
    }

    public void setRuleExecCaseNumber(String ruleExecCaseNumber) {
        this.ruleExecCaseNumber = ruleExecCaseNumber;
    }

    /**
     * Returns the held map itself. RuleExecCaseService removes dimensions the model lacks from
     * this map in place.
     */
    public Map<String, Set<String>> getMemberInfo() {
        return memberInfo;
    }

    public void setMemberInfo(Map<String, Set<String>> memberInfo) {
        this.memberInfo = memberInfo;
    }

    /**
     * memberInfo is rendered as JSON through JsonUtils rather than with Map.toString.
     */
    @Override
    public String toString() {
        return "RuleExecCaseRequestEntry{" +
                "modelNumber='" + modelNumber + '\'' +
                ", ruleExecCaseNumber='" + ruleExecCaseNumber + '\'' +
                ", memberInfo=" + JsonUtils.getJsonString(memberInfo) +
                '}';
    }
}
