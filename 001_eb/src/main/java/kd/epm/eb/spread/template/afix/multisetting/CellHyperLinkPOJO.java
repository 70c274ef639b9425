/*
 * An immutable hyperlink on one cell of an area: row r, column c, text v and the id it links to.
 * Equality and hash cover all four fields, so the deserializer's HashSet keeps a repeated link
 * only once.
 */
package kd.epm.eb.spread.template.afix.multisetting;

import java.io.Serializable;
import java.util.Objects;

/**
 * A hyperlink on a cell of an area: row, column, text and the id it links to.
 */
public class CellHyperLinkPOJO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int r;
    private final int c;
    private final String v;
    private final Long id;

    public CellHyperLinkPOJO(int r, int c, String v, Long id) {
        this.r = r;
        this.c = c;
        this.v = v;
        this.id = id;
    }

    public int getR() {
        return r;
    }

    public int getC() {
        return c;
    }

    public String getV() {
        return v;
    }

    public Long getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CellHyperLinkPOJO)) {
            return false;
        }
        CellHyperLinkPOJO that = (CellHyperLinkPOJO) o;
        // Objects.equals lets v and id be null; for example, two links on the same cell with the
        // same text and no id are equal.
        return r == that.r && c == that.c && Objects.equals(v, that.v) && Objects.equals(id, that.id);
    }

    @Override
    public int hashCode() {
        return Objects.hash(r, c, v, id);
    }
}
