package kd.epm.eb.common.shrek.controller;

import java.util.Iterator;
import java.util.List;

/**
 * Reads the rows of a cube query one by one: the measure values, then the members.
 */
public class ShrekOlapReader implements AutoCloseable {

    private final Iterator<Object[]> rows;

    public ShrekOlapReader(List<Object[]> rows) {
        // The rows can be walked only once; next past the end throws, as the list's iterator does.
        this.rows = rows.iterator();
    }

    public boolean hasNext() {
        return rows.hasNext();
    }

    public Object[] next() {
        return rows.next();
    }

    @Override
    public void close() {
    }
}
