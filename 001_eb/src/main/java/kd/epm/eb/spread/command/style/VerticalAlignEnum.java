package kd.epm.eb.spread.command.style;

/**
 * Vertical alignment of a cell, by the grid control's codes.
 */
public enum VerticalAlignEnum {
    /**
     * Codes 0 to 2 as in the horizontal enum; there is no GENERAL.
     */
    TOP(0), CENTER(1), BOTTOM(2);

    private final int index;

    VerticalAlignEnum(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
