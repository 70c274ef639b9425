package kd.epm.eb.common.enums.dimensionEnums;

/**
 * The actions on dimension members; the key names the permission item an action needs.
 */
public enum DimMembActionEnum {
    /**
     * Each key is the lower-case name of its constant.
     */
    DELETE("delete"), CUT("cut"), PASTE("paste");

    private final String key;

    DimMembActionEnum(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
