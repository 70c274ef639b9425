/*
 * An immutable rectangle of cells given by its top-left row and column, counted from 0, and its
 * height and width. For example, row 2, col 1, 3 rows and 2 cols covers rows 2 to 4 and columns 1
 * to 2.
 */
package kd.epm.eb.spread.command.rangedefined;

import java.io.Serializable;

/**
 * A rectangle of cells: its first row and column (from 0) and its size.
 */
public class CellArea implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int row;
    private final int col;
    private final int rowCount;
    private final int colCount;

    public CellArea(int row, int col, int rowCount, int colCount) {
        this.row = row;
        this.col = col;
        this.rowCount = rowCount;
        this.colCount = colCount;
    }

    public int getRow() {
        return row;
    }

    public int getCol() {
        return col;
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColCount() {
        return colCount;
    }
}
