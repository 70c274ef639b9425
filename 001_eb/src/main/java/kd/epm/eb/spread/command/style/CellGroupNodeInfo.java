/*
 * Describes one group node at a cell position and flattens it into a string-keyed map through
 * toValueMap. The constructors take progressively fewer arguments, and any field not passed keeps
 * its declared default: drill 0, radix and spaceRight 15, isVertical false. The two ofSmallRadix
 * factories fix drill at 0 and use a smaller radix.
 */
package kd.epm.eb.spread.command.style;

import java.util.HashMap;
import java.util.Map;

public class CellGroupNodeInfo {

    private int r;
    private int c;
    private int groupNodeType;
    private int drill = 0;
    private int vAlign;

    /**
     * Default for every constructor that takes no radix; it has no getter and reaches callers only
     * through toValueMap.
     */
    private int radix=15;

    /**
     * Only the eight-argument constructor overrides this, so every other path leaves it at 15.
     */
    private int spaceRight=15;

    private boolean isVertical = false;

    public CellGroupNodeInfo(int r, int c, int groupNodeType, int drill, int vAlign, int radix,int spaceRight, boolean isVertical) {
        this.r = r;
        this.c = c;
        this.groupNodeType = groupNodeType;
        this.drill = drill;
        this.vAlign = vAlign;
        this.radix = radix;
        this.spaceRight = spaceRight;
        this.isVertical = isVertical;
    }


    public CellGroupNodeInfo(int r, int c, int groupNodeType, int drill, int vAlign, int radix, boolean isVertical) {
        this.r = r;
        this.c = c;
        this.groupNodeType = groupNodeType;
        this.drill = drill;
        this.vAlign = vAlign;
        this.radix = radix;
        this.isVertical = isVertical;
    }

    public CellGroupNodeInfo(int r, int c, int groupNodeType, int drill, int vAlign,int radix) {
        this.r = r;
        this.c = c;
        this.groupNodeType = groupNodeType;
        this.drill = drill;
        this.vAlign = vAlign;
        this.radix = radix;
    }

    public CellGroupNodeInfo(int r, int c, int groupNodeType, int drill, int vAlign){
        this.r = r;
        this.c = c;
        this.groupNodeType = groupNodeType;
        this.drill = drill;
        this.vAlign = vAlign;
    }

    public CellGroupNodeInfo(int r, int c, int groupNodeType, int vAlign) {
        this.r = r;
        this.c = c;
        this.groupNodeType = groupNodeType;
        this.vAlign = vAlign;
    }

    /**
     * Radix 3, with spaceRight left at 15 and isVertical false.
     */
    public static CellGroupNodeInfo ofSmallRadix(int r, int c, int groupNodeType, int vAlign) {
        return new CellGroupNodeInfo(r, c, groupNodeType, 0, vAlign, 3);
    }

    /**
     * Unlike the four-argument variant, this uses radix 7 and sets spaceRight to 0.
     */
    public static CellGroupNodeInfo ofSmallRadix(int r, int c, int groupNodeType, int vAlign, boolean isVertical) {
        return new CellGroupNodeInfo(r, c, groupNodeType, 0, vAlign, 7, 0, isVertical);
    }

    public int getR() {
        return r;
    }

    public void setR(int r) {
        this.r = r;
    }

    public int getC() {
        return c;
    }

    public void setC(int c) {
        this.c = c;
    }

    public int getGroupNodeType() {
        return groupNodeType;
    }

    public void setGroupNodeType(int groupNodeType) {
        this.groupNodeType = groupNodeType;
    }

    public int getDrill() {
        return drill;
    }

    public void setDrill(int drill) {
        this.drill = drill;
    }

    public int getvAlign() {
        return vAlign;
    }

    public void setvAlign(int vAlign) {
        this.vAlign = vAlign;
    }

    /**
     * Builds a new map on each call with keys equal to the field names, including the three fields
     * without getters; e.g. ofSmallRadix(2, 3, 1, 0) gives r=2, c=3, groupNodeType=1, drill=0,
     * vAlign=0, radix=3, spaceRight=15, isVertical=false.
     */
    public Map<String, Object> toValueMap() {
        Map<String, Object> valMap = new HashMap<>();
        valMap.put("r", r);
        valMap.put("c", c);
        valMap.put("groupNodeType", groupNodeType);
        valMap.put("drill", drill);
        valMap.put("vAlign", vAlign);
        valMap.put("radix", radix);
        valMap.put("spaceRight", spaceRight);
        valMap.put("isVertical", isVertical);
        return valMap;
    }
}
