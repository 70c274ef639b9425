/*
 * The cell kind ESheet creates for every position and writes with a style: a lock flag and fore
 * and back colours, the colours left out of the JSON while null.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

/**
 * A cell with its own lock and colours.
 */
public class StyleCell extends ECell {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false, so a new cell is written unlocked until set.
     */
    private boolean locked;
    private String foreColor;
    private String backColor;

    public StyleCell(int row, int col) {
        super(row, col);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getForeColor() {
        return foreColor;
    }

    public void setForeColor(String foreColor) {
        this.foreColor = foreColor;
    }

    public String getBackColor() {
        return backColor;
    }

    public void setBackColor(String backColor) {
        this.backColor = backColor;
    }
}
