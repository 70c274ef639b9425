/*
 * Pairs each top-or-bottom choice with an integer code and a localized label, and converts between
 * the two in either direction by scanning the constants.
 */
package kd.epm.eb.spread.command.rule.typeenum;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum Top10ConditionTypeEnum {
    bottom(0,  getBottom()),
    top(1, getTop());

    private Integer value;

    private MultiLangEnumBridge name;


    Top10ConditionTypeEnum(Integer value,  MultiLangEnumBridge name) {
        this.value = value;
        this.name = name;
    }

    public Integer getValue() {
        return this.value;
    }

    public String getName() {
        return this.name.loadKDString();
    }

    /**
     * Matches against the label as loaded at call time, so a name can match under one language and
     * not another; returns null when nothing matches or name is null.
     */
    public static Integer getValue(String name) {
        for (Top10ConditionTypeEnum value : Top10ConditionTypeEnum.values()) {
            if (value.getName().equals(name)) {
                return value.getValue();
            }
        }
        return null;
    }

    /**
     * Returns null when no constant carries the code, e.g. 2 or null.
     */
    public static String getName(Integer value) {
        for (Top10ConditionTypeEnum top10ConditionTypeEnum : Top10ConditionTypeEnum.values()) {
            if (top10ConditionTypeEnum.getValue().equals(value)) {
                return top10ConditionTypeEnum.getName();
            }
        }
        return null;
    }


    public static MultiLangEnumBridge getBottom() {
        return new MultiLangEnumBridge("最低", "Top10ConditionTypeEnum_0", "epm-eb-spread");
    }

    public static MultiLangEnumBridge getTop() {
        return new MultiLangEnumBridge("最高", "Top10ConditionTypeEnum_1", "epm-eb-spread");
    }

}
