package kd.epm.eb.common.enums;

/**
 * The preset business models of a model, by number.
 */
public enum BizModelEnum {
    /**
     * The constant name differs from the number, so look the constant up by getNumber, not by
     * name.
     */
    AUNNALBUDGET("AnnualBudget");

    private final String number;

    BizModelEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
