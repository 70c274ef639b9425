package kd.epm.eb.spread.template.dimension;

/**
 * A member placed in a row or column of a template.
 */
public class RowColDimMember extends DefaultDimMember {

    /**
     * Adds no fields; it differs from DefaultDimMember only by type.
     */
    private static final long serialVersionUID = 1L;
}
