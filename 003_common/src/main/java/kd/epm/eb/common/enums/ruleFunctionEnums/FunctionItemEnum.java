package kd.epm.eb.common.enums.ruleFunctionEnums;

/**
 * Keys of the settings of a rule function.
 */
public enum FunctionItemEnum {
    /** the number of levels up, of an ancestor function */
    LEVEL("level"),
    /** the property value, of an attribute function */
    ATTRIBUTEVAL("attributeval"),
    /** the member range (MemberCondition list in Base64), of an attribute function */
    DIMEMBERRANGE("dimmemberrange");

    /**
     * Look settings up by key: DIMEMBERRANGE has the key "dimmemberrange", not its lower-cased
     * name.
     */
    private final String key;

    FunctionItemEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
