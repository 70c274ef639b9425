package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.io.Serializable;

/**
 * One sheet of a report: its cells and where its value area starts.
 */
public interface ISheet extends Serializable {

    String getSheetName();

    /**
     * Both value-area starts are 0 on an ESheet until they are set.
     */
    int getValueAreaRowStart();

    int getValueAreaColStart();

    /**
     * The number of rows the cells of the sheet reach.
     */
    int getRealMaxRows();

    /**
     * One past the highest column found in any row that holds a cell.
     */
    int getRealMaxCols();

    /**
     * The cell, created when the sheet has none there yet.
     */
    ECell getECell(int row, int col);

    /**
     * The cell, or null when the sheet has none there.
     */
    ECell getECellNotAdd(int row, int col);

    /**
     * Writes the sheet as a named field of the "sheets" object of spreadsheet JSON.
     */
    void getSpreadJson(JsonGenerator generator) throws IOException;

    /**
     * The sheet as a named field of the "sheets" object, without cells.
     */
    String getEmptySheetJson();
}
