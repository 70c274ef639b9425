/*
 * Holds one cell value of any type, unchanged after construction; the no-argument constructor
 * holds null.
 */
package kd.epm.eb.ebSpread.common.variant;

import java.io.Serializable;

/**
 * A cell value of any type.
 */
public class Variant implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Object value;

    public Variant() {
        this(null);
    }

    public Variant(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // String.valueOf turns a null value into the text "null" instead of throwing.
        return String.valueOf(value);
    }
}
