package kd.epm.eb.spread.template.afix.multimanager;

import java.io.Serializable;

import kd.epm.eb.common.utils.ExcelUtils;
import kd.epm.eb.common.utils.Point;
import kd.epm.eb.spread.template.afix.multisetting.IMultiAreaSetting;

/**
 * One area of a multi-area report laid out on the sheet: its range, and where its values start.
 * The column dimensions take one header row each at the top of the area, the row dimensions one
 * header column each at its left; the values fill the rest.
 */
public class MultiAreaManager implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IMultiAreaSetting areaSetting;
    private final AreaRange areaRange;
    private final ValueArea valueAreaStart;

    public MultiAreaManager(IMultiAreaSetting areaSetting) {
        this.areaSetting = areaSetting;
        // A single-cell range such as "B2" has one corner, which serves as both start and end.
        String[] corners = areaSetting.getAreaRange().split(":");
        Point start = ExcelUtils.pos2Point(corners[0]);
        Point end = ExcelUtils.pos2Point(corners[corners.length - 1]);
        // Corners are taken as written; nothing orders them.
        this.areaRange = new AreaRange(start.getX(), start.getY(), end.getX(), end.getY());
        // ValueArea takes the row first, unlike AreaRange. For example, "B2:F10" (x 1, y 1) with
        // two column dimensions and one row dimension starts its values at row 3, column 2, the
        // cell C4.
        this.valueAreaStart = new ValueArea(start.getY() + areaSetting.getColdims().size(),
                start.getX() + areaSetting.getRowdims().size());
    }

    public AreaRange getAreaRange() {
        return areaRange;
    }

    public ValueArea getValueAreaStart() {
        return valueAreaStart;
    }

    /**
     * Whether the area keeps the format the user saved, so no colours are put on it.
     */
    public boolean isUserStyle() {
        // Read from the setting on each call. The range and the value start, by contrast, are
        // fixed when the manager is made.
        return areaSetting.isUserStyle();
    }

    /**
     * The cells of an area, both corners included: x is the column, y the row, from 0.
     */
    public static class AreaRange implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int x_start;
        private final int y_start;
        private final int x_end;
        private final int y_end;

        public AreaRange(int x_start, int y_start, int x_end, int y_end) {
            this.x_start = x_start;
            this.y_start = y_start;
            this.x_end = x_end;
            this.y_end = y_end;
        }

        public int getX_start() {
            return x_start;
        }

        public int getY_start() {
            return y_start;
        }

        public int getX_end() {
            return x_end;
        }

        public int getY_end() {
            return y_end;
        }
    }

    /**
     * The first row and column of an area's values.
     */
    public static class ValueArea implements Serializable {
        private static final long serialVersionUID = 1L;

        private final int data_row_start;
        private final int data_col_start;

        public ValueArea(int data_row_start, int data_col_start) {
            this.data_row_start = data_row_start;
            this.data_col_start = data_col_start;
        }

        public int getData_row_start() {
            return data_row_start;
        }

        public int getData_col_start() {
            return data_col_start;
        }
    }
}
