/*
 * Carries one selected cell in a batch rule edit: the rule's row id, whether it is an indicator or
 * a formula and that item's unique key, the dimension number string, the member object and the
 * uuid of the matching formula object. Plain getters and setters, with no checks or derived
 * values.
 */
package kd.epm.eb.common.rule.edit;

import kd.epm.eb.common.pojo.MemberPojo;

public class RuleBatchCellPojo {
    /**
     * 选中规则的行id
     */
    private String rowIdString;
    /**
     * 指标、公式
     */
    private String typeString;
    /**
     * 指标、公式唯一key
     */
    private String uniqueKeyString;
    /**
     * 维度number字符串
     */
    private String dimensionNumberString;
    /**
     * 成员对象
     */
    private MemberPojo memberPojo;

    /**
     * 对应公式传入传出的formulaPojo的uuid
     */
    private String formulaPojoUuidString;

    public String getRowIdString() {
        return rowIdString;
    }

    public void setRowIdString(String rowIdString) {
        this.rowIdString = rowIdString;
    }

    public String getTypeString() {
        return typeString;
    }

    public void setTypeString(String typeString) {
        this.typeString = typeString;
    }

    public String getUniqueKeyString() {
        return uniqueKeyString;
    }

    public void setUniqueKeyString(String uniqueKeyString) {
        this.uniqueKeyString = uniqueKeyString;
    }

    public String getDimensionNumberString() {
        return dimensionNumberString;
    }

    public void setDimensionNumberString(String dimensionNumberString) {
        this.dimensionNumberString = dimensionNumberString;
    }

    public MemberPojo getMemberPojo() {
        return memberPojo;
    }

    /**
     * Returns this so the call can be chained, unlike the void setters above.
     */
    public RuleBatchCellPojo setMemberPojo(MemberPojo memberPojo) {
        this.memberPojo = memberPojo;
        return this;
    }

    public String getFormulaPojoUuidString() {
        return formulaPojoUuidString;
    }

    /**
     * Also returns this for chaining, like setMemberPojo.
     */
    public RuleBatchCellPojo setFormulaPojoUuidString(String formulaPojoUuidString) {
        this.formulaPojoUuidString = formulaPojoUuidString;
        return this;
    }
}
