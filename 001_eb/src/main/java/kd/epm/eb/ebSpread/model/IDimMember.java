package kd.epm.eb.ebSpread.model;

/**
 * A member of a dimension as a spreadsheet cell holds it.
 */
public interface IDimMember {

    /**
     * The dimension the member belongs to. Its unique code leads to the fact-table column.
     */
    Dimension getDimension();

    String getNumber();
}
