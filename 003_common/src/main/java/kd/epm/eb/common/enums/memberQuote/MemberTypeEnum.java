package kd.epm.eb.common.enums.memberQuote;

/**
 * What a quote refers to: members, a custom property or a custom property value.
 */
public enum MemberTypeEnum {
    /**
     * No codes are attached, so only the constant names tell these apart.
     */
    MEMBER, ATTRIBUTE, ATTRIBUTEVALUE
}
