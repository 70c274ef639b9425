/*
 * Holds the display settings of one member of the metric dimension: a sign, a decimal count and a
 * show-number value, each kept as a string, on top of the common member data inherited from
 * DefaultDimMember. All members are plain getters and setters with no checks.
 */
package kd.epm.eb.spread.template.metric;

import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.spread.template.dimension.DefaultDimMember;

public class DefaultMetricDimMmeber extends DefaultDimMember implements IMetricDimMmeber {

    /**
     * Starts as the number of the system metric dimension, so a new instance is tied to that
     * dimension until setDimnumber replaces it.
     */
    private String dimnumber = SysDimensionEnum.Metric.getNumber();
    private String sign;
    private String decimalnum;
    private String showNumber;

    @Override
    public String getDimnumber() {
        return dimnumber;
    }

    @Override
    public void setDimnumber(String dimnumber) {
        this.dimnumber = dimnumber;
    }

    @Override
    public String getSign() {
        return sign;
    }

    @Override
    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public String getDecimalnum() {
        return decimalnum;
    }

    @Override
    public void setDecimalnum(String decimalnum) {
        this.decimalnum = decimalnum;
    }

    @Override
    public String getShowNumber() {
        return showNumber;
    }

    @Override
    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }
}
