package kd.epm.eb.common.enums.dimensionEnums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

/**
 * Where a dimension member comes from (fmembersource of the member trees). The index strings share
 * their values with ViewMemberSourceEnum where the meaning is the same.
 */
public enum MemberSourceEnum {

    PRESET(new MultiLangEnumBridge("预制", "MemberSourceEnum_3", "epm-eb-common"), "3"),
    ANALYZE_VIEW(new MultiLangEnumBridge("分析视图", "MemberSourceEnum_6", "epm-eb-common"), "6"),
    /**
     * The index is the stored value, and the resource id only locates the text, so the two need
     * not match.
     */
    COSMIC_INVISIBLE(new MultiLangEnumBridge("虚成员，用于存储上级非明细数据", "MemberSourceEnum_13", "epm-eb-common"), "7");

    private final MultiLangEnumBridge bridge;
    private final String index;

    MemberSourceEnum(MultiLangEnumBridge bridge, String index) {
        this.bridge = bridge;
        this.index = index;
    }

    public String getName() {
        // The text comes in the language of the current request, so it should not be kept across
        // requests.
        return bridge.loadKDString();
    }

    public String getIndex() {
        return index;
    }
}
