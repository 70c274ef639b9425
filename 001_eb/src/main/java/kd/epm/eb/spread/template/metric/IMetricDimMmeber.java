package kd.epm.eb.spread.template.metric;

import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * A metric member of a template with its sign and decimals.
 */
public interface IMetricDimMmeber extends IDimensionMember {

    /**
     * The serializer always writes dimnumber, and sign and decimalnum only when not null.
     */
    String getDimnumber();

    void setDimnumber(String dimnumber);

    String getSign();

    void setSign(String sign);

    String getDecimalnum();

    void setDecimalnum(String decimalnum);
}
