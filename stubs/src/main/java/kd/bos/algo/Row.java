// Stand-in for the host platform's row of a row set.
package kd.bos.algo;

import java.math.BigDecimal;
import java.util.Date;

import kd.bos.stub.Values;

public class Row {
    private final RowMeta meta;
    private final Object[] values;

    public Row(RowMeta meta, Object[] values) {
        this.meta = meta;
        this.values = values;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    public Object get(int i) {
        return values[i];
    }

    public Object get(String name) {
        return values[meta.getFieldIndex(name)];
    }

    public Long getLong(String name) {
        return Values.toLong(get(name));
    }

    public Long getLong(int i) {
        return Values.toLong(get(i));
    }

    public Integer getInteger(String name) {
        return Values.toInt(get(name));
    }

    public String getString(String name) {
        return Values.toStr(get(name));
    }

    public String getString(int i) {
        return Values.toStr(get(i));
    }

    public Boolean getBoolean(String name) {
        return Values.toBool(get(name));
    }

    public BigDecimal getBigDecimal(String name) {
        return Values.toDecimal(get(name));
    }

    public Date getDate(String name) {
        return Values.toDate(get(name));
    }

    public java.sql.Timestamp getTimestamp(String name) {
        Date d = getDate(name);
        return d == null ? null : new java.sql.Timestamp(d.getTime());
    }
}
