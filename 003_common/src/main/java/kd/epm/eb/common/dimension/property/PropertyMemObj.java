/*
 * Holds one custom property value: its id, name, number and range, fixed at construction, plus a
 * display sequence that can be set later.
 */
package kd.epm.eb.common.dimension.property;

import java.io.Serializable;

/**
 * One value of a custom property, with its member range (RangeEnum index).
 */
public class PropertyMemObj implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Long id;
    private final String name;
    private final String number;
    private final int scope;
    /**
     * The only mutable field; it stays 0 until setDseq is called.
     */
    private int dseq;

    public PropertyMemObj(Long id, String name, String number, int scope) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.scope = scope;
    }

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getScope() {
        return scope;
    }

    public int getDseq() {
        return dseq;
    }

    public void setDseq(int dseq) {
        this.dseq = dseq;
    }
}
