package kd.epm.eb.common.utils;

import java.io.Serializable;

/**
 * A cell position on a sheet: x is the column, y the row, both from 0.
 */
public class Point implements Serializable {

    /**
     * Serializable with a fixed id, so stored points stay readable while the fields are unchanged.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Both coordinates are set once in the constructor and never change.
     */
    private final int x;
    private final int y;

    public Point(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
