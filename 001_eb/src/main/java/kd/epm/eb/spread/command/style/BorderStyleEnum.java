/*
 * Maps each border line style name to the integer index that identifies it, with a lookup from
 * index back to the constant.
 */
package kd.epm.eb.spread.command.style;

public enum BorderStyleEnum {
    HAIR(7, "hair"),
    DASHDOT(9, "dashDot"),
    DASHDOTDOT(11, "dashDotDot"),
    DOTTED(4, "dotted"),
    DASHED(3, "dashed"),
    THIN(1,  "thin"),
    MEDIUMDASHDOTDOT(12, "mediumDashDotDot"),
    MEDIUMDASHDOT(10, "mediumDashDot"),
    MEDIUMDASHED(8, "mediumDashed"),
    MEDIUM(2, "medium"),
    DOUBLE(6, "double"),
    THICK(5, "thick");

    private int index;

    private String style;

    BorderStyleEnum(int index, String style) {
        this.index = index;
        this.style = style;
    }

    public int getIndex() {
        return index;
    }

    public String getStyle() {
        return style;
    }

    /**
     * Scans all constants for the index and falls back to THIN rather than null, so an unknown
     * index such as 0 or 13 yields a thin border.
     */
    public static BorderStyleEnum getBorderStyleByIndex(int index) {
        for (BorderStyleEnum value : BorderStyleEnum.values()) {
            if (value.index == index) {
                return value;
            }
        }
        return BorderStyleEnum.THIN;
    }

}
