package kd.epm.eb.spread.command.style;

/**
 * Horizontal alignment of a cell, by the grid control's codes.
 */
public enum HorizontalAlignEnum {
    /**
     * The control reads getIndex, not the ordinal; each constant must keep its own code.
     */
    LEFT(0), CENTER(1), RIGHT(2), GENERAL(3);

    private final int index;

    HorizontalAlignEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
