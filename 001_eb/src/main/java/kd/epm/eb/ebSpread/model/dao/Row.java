/*
 * Copies the given column-to-value map at construction, so later changes to the caller's map do
 * not reach the row.
 */
package kd.epm.eb.ebSpread.model.dao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A row of the fact table: values by column name.
 */
public class Row implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Map<String, Object> values = new HashMap<>();

    public Row(Map<String, ?> values) {
        this.values.putAll(values);
    }

    /**
     * Tells a column stored with a null value apart from an absent column; getColValue answers
     * null for both.
     */
    public boolean constainColName(String colName) {
        return values.containsKey(colName);
    }

    public Object getColValue(String colName) {
        return values.get(colName);
    }
}
