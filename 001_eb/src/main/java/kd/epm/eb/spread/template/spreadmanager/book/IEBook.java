package kd.epm.eb.spread.template.spreadmanager.book;

import java.io.IOException;
import java.io.Serializable;

import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

/**
 * The workbook of a report: its sheets in order.
 */
public interface IEBook extends Iterable<ISheet>, Serializable {

    /**
     * Sheets are numbered from 0, so getSheet(0) is the first sheet.
     */
    ISheet getSheet(int idx);

    ISheet getSheet(String sheetName);

    void addSheet(ISheet sheet);

    int getSheetCount();

    /**
     * Removing a sheet changes which sheet each later index refers to.
     */
    void removeSheet(int idx);

    /**
     * The workbook as spreadsheet JSON, each sheet sized to the cells it holds.
     */
    String toJsonWithRealRowCol() throws IOException;

    /**
     * The workbook as spreadsheet JSON with named, empty sheets.
     */
    String getEmptyJson();
}
