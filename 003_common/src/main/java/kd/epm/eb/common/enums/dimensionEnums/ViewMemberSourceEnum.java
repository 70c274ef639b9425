/*
 * Lists where a view member comes from, each with a localised display name and a string code that
 * is its stored value.
 */
package kd.epm.eb.common.enums.dimensionEnums;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum ViewMemberSourceEnum {

    INNER_REF(new MultiLangEnumBridge("组内引用", "ViewMemberSourceEnum_1", "epm-eb-olap"), "0"),
    ADD(new MultiLangEnumBridge("新增", "ViewMemberSourceEnum_2", "epm-eb-olap"), "1"),
    OUTER_REF(new MultiLangEnumBridge("组外引用", "ViewMemberSourceEnum_3", "epm-eb-olap"), "2"),
    PRESET(new MultiLangEnumBridge("预制", "ViewMemberSourceEnum_4", "epm-eb-olap"), "3"),
    /**
     * Codes run 0 to 3 and then 7; this entry takes its text key and resource module from a
     * different enum's entries.
     */
    COSMIC_INVISIBLE(new MultiLangEnumBridge("虚成员，用于存储上级非明细数据", "MemberSourceEnum_13", "epm-eb-common"), "7");

    ViewMemberSourceEnum(MultiLangEnumBridge bridge,String index){
        this.bridge = bridge;
        this.index = index;
    }

    private MultiLangEnumBridge bridge;
    private String index;


    public String getName(){
        // The name is loaded on each call, so it follows the language in effect at that time.
        return bridge.loadKDString();
    }
    public String getIndex(){return index;}


}
