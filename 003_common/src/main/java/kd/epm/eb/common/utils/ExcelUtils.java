package kd.epm.eb.common.utils;

import org.apache.poi.ss.util.CellReference;

/**
 * Cell positions written the sheet way: column letters then the row number from 1, e.g. "B3" is
 * column 1, row 2.
 */
public class ExcelUtils {

    public static String xy2Pos(int col, int row) {
        // CellReference takes the row first; false leaves out the "$" signs.
        return new CellReference(row, col).formatAsString(false);
    }

    public static Point pos2Point(String pos) {
        CellReference ref = new CellReference(pos.trim());
        return new Point(ref.getCol(), ref.getRow());
    }
}
