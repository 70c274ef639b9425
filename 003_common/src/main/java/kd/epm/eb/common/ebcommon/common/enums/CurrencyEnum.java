package kd.epm.eb.common.ebcommon.common.enums;

/**
 * Virtual currency members: the entity's own currency and its parent entity's currency.
 */
public enum CurrencyEnum {
    /**
     * Each number equals its constant's name, e.g. "EC".
     */
    EC("EC"), PC("PC");

    private final String number;

    CurrencyEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }
}
