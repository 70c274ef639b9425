package kd.epm.eb.spread.template.spreadmanager;

import java.util.List;

import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.spread.analyze.DiffAnalyzeScheme;

/**
 * The state of a difference-analysis sheet: its scheme, the dimension on its rows, the header
 * members of its rows and columns, and its value rows.
 */
public interface IDiffAnalyzeSpreadManager extends IEbSpreadManager {

    /**
     * The scheme the sheet is laid out from.
     */
    DiffAnalyzeScheme getDiffAnalyzeScheme();

    Dimension getRowDimension();

    List<List<CellDimMember>> getColCellDimMembers();

    /**
     * The dimensions common to all values of the sheet, each with its chosen members.
     */
    List<Dimension> getCommonDimension();

    /**
     * The header member of each sheet row.
     */
    List<DiffCellDimMember> getRowCellDimMembers();

    /**
     * The first sheet row holding values; value rows run from here up to getValueRowEnd, which is
     * not included.
     */
    int getValueRowStart();

    /**
     * The row after the last value row.
     */
    int getValueRowEnd();
}
