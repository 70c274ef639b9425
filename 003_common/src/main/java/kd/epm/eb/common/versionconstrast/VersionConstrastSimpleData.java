/*
 * Holds one compared cell as plain values, set one by one or read from a stored row by build, and
 * looks up the metric's datatype the first time it is asked for. The datatype is cached in a
 * transient field that setMetricId clears. A new metric or a deserialized copy therefore queries
 * it again.
 */
package kd.epm.eb.common.versionconstrast;

import java.io.Serializable;

import com.fasterxml.jackson.annotation.JsonIgnore;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.DataUnitEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MetricDataTypeEnum;

/**
 * One cell of a version comparison: the current and the target value of a metric at a row and column.
 */
public class VersionConstrastSimpleData implements Serializable {

    private static final long serialVersionUID = 1L;

    private int colSeq;
    private int rowSeq;
    private String curValue;
    private String targetValue;
    private long metricId;
    private boolean dynamicrow;
    private DataUnitEnum unit;
    private int precision;
    /**
     * Not serialized; null means the datatype has not been looked up yet.
     */
    private transient MetricDataTypeEnum metricDataType;

    public void setColSeq(int colSeq) {
        this.colSeq = colSeq;
    }

    public void setRowSeq(int rowSeq) {
        this.rowSeq = rowSeq;
    }

    public String getCurValue() {
        return curValue;
    }

    public void setCurValue(String curValue) {
        this.curValue = curValue;
    }

    public String getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(String targetValue) {
        this.targetValue = targetValue;
    }

    public void setMetricId(long metricId) {
        this.metricId = metricId;
        // Clears the cached datatype, so the next getMetricDataType reads it for the new metric.
        this.metricDataType = null;
    }

    public void setDynamicrow(boolean dynamicrow) {
        this.dynamicrow = dynamicrow;
    }

    public void setUnit(DataUnitEnum unit) {
        this.unit = unit;
    }

    public void setPrecision(int precision) {
        this.precision = precision;
    }

    /**
     * The datatype of the metric member; text when the metric is unknown.
     */
    @JsonIgnore
    public MetricDataTypeEnum getMetricDataType() {
        if (metricDataType == null) {
            DynamicObject metric = QueryServiceHelper.queryOne(SysDimensionEnum.Metric.getMemberTreemodel(), "datatype",
                    new QFilter("id", "=", metricId).toArray());
            // Text stays the answer when no metric row is found or when no enum index equals its
            // datatype. If more than one index matches, the last one in enum order wins.
            metricDataType = MetricDataTypeEnum.TEXT;
            for (MetricDataTypeEnum type : MetricDataTypeEnum.values()) {
                if (metric != null && type.getIndex().equals(metric.getString("datatype"))) {
                    metricDataType = type;
                }
            }
        }
        return metricDataType;
    }

    /**
     * Reads the cell from a stored comparison row.
     */
    public void build(DynamicObject obj) {
        if (obj != null) {
            setColSeq(obj.getInt("colseq"));
            setRowSeq(obj.getInt("rowseq"));
            setCurValue(obj.getString("curvalue"));
            setTargetValue(obj.getString("targetvalue"));
            // Goes through setMetricId, so a reused object drops the datatype of its earlier
            // metric. Unit, precision and the dynamic-row flag keep whatever they held before.
            setMetricId(obj.getLong("metric.id"));
        }
    }

    /**
     * Returns a fresh empty cell, not a copy of this one.
     */
    public VersionConstrastSimpleData newInstance() {
        return new VersionConstrastSimpleData();
    }
}
