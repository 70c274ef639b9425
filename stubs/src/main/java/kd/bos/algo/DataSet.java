// Stand-in for the host platform's row set: the rows read in memory, consumed as they are iterated.
package kd.bos.algo;

import java.util.Iterator;
import java.util.List;

public class DataSet implements Iterable<Row>, Iterator<Row>, AutoCloseable {
    private final RowMeta meta;
    private final List<Object[]> rows;
    private int position;

    public DataSet(RowMeta meta, List<Object[]> rows) {
        this.meta = meta;
        this.rows = rows;
    }

    public RowMeta getRowMeta() {
        return meta;
    }

    @Override
    public boolean hasNext() {
        return position < rows.size();
    }

    @Override
    public Row next() {
        if (!hasNext()) {
            throw new java.util.NoSuchElementException("no more rows");
        }
        return new Row(meta, rows.get(position++));
    }

    @Override
    public Iterator<Row> iterator() {
        return this;
    }

    /** A row set of its own with the rows not yet read. */
    public DataSet copy() {
        return new DataSet(meta, rows.subList(position, rows.size()));
    }

    /** The count of the rows not yet read that hold a value in the field (different values only when asked). */
    public int count(String field, boolean distinct) {
        int i = meta.getFieldIndex(field);
        java.util.stream.Stream<Object> values = rows.subList(position, rows.size()).stream().map(r -> r[i]).filter(java.util.Objects::nonNull);
        return (int) (distinct ? values.distinct() : values).count();
    }

    @Override
    public void close() {
        position = rows.size();
    }
}
