package kd.epm.eb.common.pojo;

/**
 * Which number a tip speaks of: the code shown to users, or the internal code (the member number).
 */
public enum NumberTipTypeEnum {
    CODE, INTERNAL_CODE
}
