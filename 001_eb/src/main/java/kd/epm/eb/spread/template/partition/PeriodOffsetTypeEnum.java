/*
 * Lists the four period lengths a partition offset can be measured in, each pairing an integer
 * index with a multi-language display name. The static factory methods build the name bridges that
 * the constants take at class load, and getName turns the stored bridge into text.
 */
package kd.epm.eb.spread.template.partition;

import kd.epm.eb.common.enums.MultiLangEnumBridge;

public enum PeriodOffsetTypeEnum {
    /**
     * Indices rise in steps of 10 from MONTH (10) to YEAR (40), so a larger index always means a
     * longer period.
     */
    MONTH( 10, getMonth()),
    SEASON( 20, getSeason()),
    HALFAYEAR( 30, getHalfYear()),
    YEAR( 40, getYear());

    private int index;
    private MultiLangEnumBridge name;
    /**
     * Each call builds a new bridge object; the constants keep the one made when the enum was
     * first loaded.
     */
    public static MultiLangEnumBridge getMonth(){
        return new MultiLangEnumBridge("月","PeriodOffsetTypeEnum_0","epm-eb-spread");
    }
    public static MultiLangEnumBridge getSeason(){
        return new MultiLangEnumBridge("季度","PeriodOffsetTypeEnum_1","epm-eb-spread");
    }
    public static MultiLangEnumBridge getHalfYear(){
        return new MultiLangEnumBridge("半年","PeriodOffsetTypeEnum_2","epm-eb-spread");
    }
    public static MultiLangEnumBridge getYear(){
        return new MultiLangEnumBridge("年","PeriodOffsetTypeEnum_3","epm-eb-spread");
    }

    private PeriodOffsetTypeEnum( int index, MultiLangEnumBridge name) {
        this.index = index;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }

    /**
     * The text is produced from the bridge on every call rather than stored as a string in the
     * constant.
     */
    public String getName() {
        return name.loadKDString();
    }

}
