package kd.epm.eb.spread.template.spreadmanager.sheet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A cell of a sheet with the user objects the report attaches to it (such as "dimnumber" and
 * "memnumber").
 */
public class ECell implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Fixed at creation; ESheet files the cell under this same row and column.
     */
    private final int row;
    private final int col;
    /**
     * Setting a key again replaces its value. ESheet writes none of these into the sheet JSON;
     * only a StyleCell's style is written.
     */
    private final Map<String, Object> userObjects = new HashMap<>();

    public ECell(int row, int col) {
        this.row = row;
        this.col = col;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public Object getUserObject(String key) {
        return userObjects.get(key);
    }

    public void setUserObject(String key, Object value) {
        userObjects.put(key, value);
    }

    public Map<String, Object> getUserObjects() {
        return userObjects;
    }
}
