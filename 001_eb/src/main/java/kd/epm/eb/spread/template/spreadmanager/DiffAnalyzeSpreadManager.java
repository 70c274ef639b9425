/*
 * Extends the report state of EbSpreadManager with what a difference analysis reads: the scheme,
 * the row dimension, the row and column header members, the common dimensions and the value row
 * range. The three lists are created once and returned by their getters, with no setters, so
 * callers fill them in place. The scheme, row dimension and row bounds are plain settable values.
 */
package kd.epm.eb.spread.template.spreadmanager;

import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.spread.analyze.DiffAnalyzeScheme;

public class DiffAnalyzeSpreadManager extends EbSpreadManager implements IDiffAnalyzeSpreadManager {

    private static final long serialVersionUID = 1L;

    private DiffAnalyzeScheme diffAnalyzeScheme;
    private Dimension rowDimension;
    private final List<List<CellDimMember>> colCellDimMembers = new ArrayList<>();
    private final List<Dimension> commonDimension = new ArrayList<>();
    private final List<DiffCellDimMember> rowCellDimMembers = new ArrayList<>();
    /**
     * Both bounds stay 0 until set. Nothing here checks that the start does not pass the end.
     */
    private int valueRowStart;
    private int valueRowEnd;

    @Override
    public DiffAnalyzeScheme getDiffAnalyzeScheme() {
        return diffAnalyzeScheme;
    }

    public void setDiffAnalyzeScheme(DiffAnalyzeScheme diffAnalyzeScheme) {
        this.diffAnalyzeScheme = diffAnalyzeScheme;
    }

    @Override
    public Dimension getRowDimension() {
        return rowDimension;
    }

    public void setRowDimension(Dimension rowDimension) {
        this.rowDimension = rowDimension;
    }

    @Override
    public List<List<CellDimMember>> getColCellDimMembers() {
        return colCellDimMembers;
    }

    @Override
    public List<Dimension> getCommonDimension() {
        return commonDimension;
    }

    @Override
    public List<DiffCellDimMember> getRowCellDimMembers() {
        return rowCellDimMembers;
    }

    @Override
    public int getValueRowStart() {
        return valueRowStart;
    }

    public void setValueRowStart(int valueRowStart) {
        this.valueRowStart = valueRowStart;
    }

    @Override
    public int getValueRowEnd() {
        return valueRowEnd;
    }

    public void setValueRowEnd(int valueRowEnd) {
        this.valueRowEnd = valueRowEnd;
    }
}
