package kd.epm.eb.formplugin.ruleexec.enums;

/**
 * The kinds of rule-execution plan; a plan by business rules has type "1".
 */
public enum RuleExecCaseTypeEnum {

    /** A plan by range of members. */
    RANGE("2");

    /**
     * The value the plan's type field holds.
     */
    private final String code;

    RuleExecCaseTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
