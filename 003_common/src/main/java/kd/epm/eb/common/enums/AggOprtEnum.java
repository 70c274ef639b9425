package kd.epm.eb.common.enums;

/**
 * How a member's value rolls up into its parent.
 */
public enum AggOprtEnum {
    ADD("+"), SUBSTRACT("-"), SKIP("~");

    private final String sign;

    AggOprtEnum(String sign) {
        this.sign = sign;
    }

    public String getSign() {
        return sign;
    }

    /**
     * The name of the operator, as the open APIs take it.
     */
    public String getName() {
        // Gives the constant name, such as "SUBSTRACT", not the sign, so renaming a constant
        // changes what callers receive.
        return name();
    }
}
