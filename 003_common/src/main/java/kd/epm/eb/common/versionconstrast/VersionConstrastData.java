/*
 * Holds one cell of a version comparison on top of the fields of VersionConstrastSimpleData. It
 * carries current and target values as decimals, their notes, a difference value and rate, member
 * names and a detail flag. JSON names are shortened to two letters. build fills the fields from a
 * DynamicObject, and the two convert methods parse the text values into decimals. calcRate reads
 * those decimals, so conversion must run first for the rate to match the values. All three skip
 * their work unless the metric data type is numeric.
 */
package kd.epm.eb.common.versionconstrast;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.DataUnitEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.convert.Convert;

public class VersionConstrastData extends VersionConstrastSimpleData {

    private static final long serialVersionUID = -6048047313074965249L;

    /**
     * Stays null until convertCurDecimal runs, and remains null for non-numeric metrics.
     */
    @JsonProperty(value = "cd")
    private BigDecimal curDecimal = null;

    public BigDecimal getCurDecimal() {
        return curDecimal;
    }

    public void setCurDecimal(BigDecimal curDecimal) {
        this.curDecimal = curDecimal;
    }

    @JsonProperty(value = "cn")
    private String curNote = null;

    public String getCurNote() {
        return curNote;
    }

    public void setCurNote(String curNote) {
        this.curNote = curNote;
    }

    @JsonProperty(value = "td")
    private BigDecimal targetDecimal = null;

    public BigDecimal getTargetDecimal() {
        return targetDecimal;
    }

    public void setTargetDecimal(BigDecimal targetDecimal) {
        this.targetDecimal = targetDecimal;
    }

    @JsonProperty(value = "tn")
    private String targetNote = null;

    public String getTargetNote() {
        return targetNote;
    }

    public void setTargetNote(String targetNote) {
        this.targetNote = targetNote;
    }

    /**
     * Kept as text, so build copies it as stored without computing it from the decimals.
     */
    @JsonProperty(value = "dv")
    private String diffValue = null;

    public String getDiffValue() {
        return diffValue;
    }

    public void setDiffValue(String diffValue) {
        this.diffValue = diffValue;
    }

    /**
     * Either loaded as stored by build or produced by calcRate.
     */
    @JsonProperty(value = "dr")
    private BigDecimal difRate = null;

    public BigDecimal getDifRate() {
        return difRate;
    }

    public void setDifRate(BigDecimal difRate) {
        this.difRate = difRate;
    }

    /**
     * 成员名称
     */
    @JsonProperty(value = "mn")
    private String member = null;

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

    @JsonProperty(value = "fm")
    private String fullMember = null;

    public void setFullMember(String fullMember) {
        this.fullMember = fullMember;
    }

    public String getFullMember() {
        return fullMember;
    }
    
    

    /**
     * Defaults to true when build is not called.
     */
    @JsonProperty(value = "dt")
    private boolean isDetail = true;

    public void setDetail(boolean isDetail) {
        this.isDetail = isDetail;
    }

    public boolean isDetail() {
        return isDetail;
    }

    /**
     * Computes (current minus target) divided by current with 34-digit precision. A non-numeric
     * metric leaves any existing rate untouched.
     */
    public void calcRate() {
        // 如果类型不是数字类型, 则不计算差异率
        if (MetricDataTypeEnum.isNumber(this.getMetricDataType().getIndex())) {
            // A null or zero current value gives rate 0, which avoids dividing by zero.
            if (this.getCurDecimal() == null || BigDecimal.ZERO.compareTo(this.getCurDecimal()) == 0) {
                this.setDifRate(BigDecimal.ZERO);
            } else if (this.getTargetDecimal() == null) {
                this.setDifRate(BigDecimal.ONE);
            } else {
                // For example, current 200 and target 150 give 50 / 200 = 0.25. Current 100 and
                // target 150 give -0.5.
                this.setDifRate(this.getCurDecimal().subtract(this.getTargetDecimal()).divide(this.getCurDecimal(), MathContext.DECIMAL128));
            }
        }
    }

    @Override
    public void build(DynamicObject obj) {
        // A null object leaves every field unchanged.
        if (obj != null) {
            this.setColSeq(obj.getInt("colseq"));
            this.setCurValue(obj.getString("curvalue"));
            this.setCurNote(obj.getString("curnote"));
            this.setDiffValue(obj.getString("diffvalue"));
            // The rate is taken as stored and not recomputed, and the decimal fields are not
            // filled here.
            this.setDifRate(obj.getBigDecimal("diffrate"));
            this.setMember(obj.getString("member"));
            this.setFullMember(obj.getString("fullmember"));
            this.setMetricId(obj.getLong("metric.id"));
            this.setRowSeq(obj.getInt("rowseq"));
            this.setTargetNote(obj.getString("targetnote"));
            this.setTargetValue(obj.getString("targetvalue"));
            this.setDynamicrow(obj.getBoolean("dynamicrow"));
            this.setDetail(obj.getBoolean("detail"));

            // The unit is stored as numeric text. Empty text leaves the unit as it was, and
            // non-integer text makes Integer.parseInt throw NumberFormatException.
            if (StringUtils.isNotEmpty(obj.getString("unit"))) {
                setUnit(DataUnitEnum.getEnumByIndex(Integer.parseInt(obj.getString("unit"))));
            }

            this.setPrecision(obj.getInt("precision"));
        }
    }

    public void convertCurDecimal() {
        if (MetricDataTypeEnum.isNumber(this.getMetricDataType().getIndex())) {
            this.setCurDecimal(Convert.toBigDecimal(this.getCurValue()));
        }
    }

    public void convertTargetDecimal() {
        // Mirrors convertCurDecimal for the target side, and must run before calcRate so the
        // target is not seen as null.
        if (MetricDataTypeEnum.isNumber(this.getMetricDataType().getIndex())) {
            this.setTargetDecimal(Convert.toBigDecimal(this.getTargetValue()));
        }
    }

    @Override
    public VersionConstrastData newInstance() {
        return new VersionConstrastData();
    }
}
