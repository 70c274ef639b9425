package kd.epm.eb.common.utils;

/**
 * Cell positions written the sheet way: column letters then the row number from 1, e.g. "B3" is
 * column 1, row 2.
 */
public class ExcelUtils {

    public static String xy2Pos(int col, int row) {
        StringBuilder letters = new StringBuilder();
        for (int c = col + 1; c > 0; c = (c - 1) / 26) {
            letters.insert(0, (char) ('A' + (c - 1) % 26));
        }
        return letters.toString() + (row + 1);
    }

    public static Point pos2Point(String pos) {
        int i = 0;
        int col = 0;
        String text = pos.trim().toUpperCase(java.util.Locale.ROOT);
        while (i < text.length() && Character.isLetter(text.charAt(i))) {
            col = col * 26 + (text.charAt(i++) - 'A' + 1);
        }
        return new Point(col - 1, Integer.parseInt(text.substring(i)) - 1);
    }
}
