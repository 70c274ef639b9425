/*
 * An immutable member of a spreadsheet dimension, as cells hold it. It answers IDimMember with its
 * number and its dimension, both fixed at construction.
 */
package kd.epm.eb.ebSpread.model;

import java.io.Serializable;

public class DimMember implements IDimMember, Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String number;
    private final String longNumber;
    private final Dimension dimension;

    /**
     * No argument is checked, so any field may be null.
     */
    public DimMember(String name, String number, String longNumber, Dimension dimension) {
        this.name = name;
        this.number = number;
        this.longNumber = longNumber;
        this.dimension = dimension;
    }

    @Override
    public String getNumber() {
        return number;
    }

    @Override
    public Dimension getDimension() {
        return dimension;
    }
}
