/*
 * Keeps a sheet's cells sparsely, row by row, and writes them as spreadsheet JSON. Cells are made
 * on demand as StyleCells by getECell, which therefore grows the real row and column counts, while
 * getECellNotAdd only looks. getSpreadJson writes the name, those counts and, for each cell, its
 * lock and colours under the EBserialConstant keys.
 */
package kd.epm.eb.spread.template.spreadmanager.sheet;

import com.fasterxml.jackson.core.JsonGenerator;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

import kd.epm.eb.ebSpread.util.DataAndJsonTranslator;
import kd.epm.eb.ebSpread.util.JSonUtils;
import kd.epm.eb.spread.template.spreadmanager.serializer.EBserialConstant;

/**
 * A sheet keeping its cells by row and column; every cell it creates is a StyleCell.
 */
public class ESheet implements ISheet {

    private static final long serialVersionUID = 1L;

    private final String sheetName;
    /**
     * A row map is only created together with a cell in it, and nothing removes cells, so every
     * row map holds at least one cell and lastKey below cannot fail; ascending integer keys also
     * fix the order cells are written in.
     */
    private final TreeMap<Integer, TreeMap<Integer, ECell>> cells = new TreeMap<>();
    private int valueAreaRowStart;
    private int valueAreaColStart;

    public ESheet() {
        this(DataAndJsonTranslator.DEFAULT_SHEET_NAME);
    }

    public ESheet(String sheetName) {
        this.sheetName = sheetName;
    }

    @Override
    public String getSheetName() {
        return sheetName;
    }

    @Override
    public int getValueAreaRowStart() {
        return valueAreaRowStart;
    }

    public void setValueAreaRowStart(int valueAreaRowStart) {
        this.valueAreaRowStart = valueAreaRowStart;
    }

    @Override
    public int getValueAreaColStart() {
        return valueAreaColStart;
    }

    public void setValueAreaColStart(int valueAreaColStart) {
        this.valueAreaColStart = valueAreaColStart;
    }

    @Override
    public int getRealMaxRows() {
        // The highest row held plus one, gaps included: cells only in rows 0 and 4 give 5.
        return cells.isEmpty() ? 0 : cells.lastKey() + 1;
    }

    @Override
    public int getRealMaxCols() {
        // The highest column of any row plus one: row 0 reaching column 2 and row 3 reaching
        // column 5 give 6.
        int max = 0;
        for (TreeMap<Integer, ECell> row : cells.values()) {
            max = Math.max(max, row.lastKey() + 1);
        }
        return max;
    }

    @Override
    public ECell getECell(int row, int col) {
        // Creates the row map and a StyleCell when absent, so even a read through here adds a cell
        // that is later written and counted.
        return cells.computeIfAbsent(row, r -> new TreeMap<>()).computeIfAbsent(col, c -> new StyleCell(row, c));
    }

    @Override
    public ECell getECellNotAdd(int row, int col) {
        TreeMap<Integer, ECell> cols = cells.get(row);
        return cols == null ? null : cols.get(col);
    }

    @Override
    public void getSpreadJson(JsonGenerator generator) throws IOException {
        // Opens a field named after the sheet, so the generator must already be inside the object
        // that holds the sheets; the three closes at the end match this object, data and
        // dataTable.
        generator.writeObjectFieldStart(sheetName);
        generator.writeStringField(EBserialConstant.SHEETNAME, sheetName);
        generator.writeNumberField(EBserialConstant.ROWCOUNT, getRealMaxRows());
        generator.writeNumberField(EBserialConstant.COLUMNCOUNT, getRealMaxCols());
        generator.writeObjectFieldStart(EBserialConstant.DATA);
        generator.writeObjectFieldStart(EBserialConstant.DATATABLE);
        for (Map.Entry<Integer, TreeMap<Integer, ECell>> row : cells.entrySet()) {
            generator.writeObjectFieldStart(String.valueOf(row.getKey()));
            for (ECell cell : row.getValue().values()) {
                // Row and column numbers become string keys, so row 0, column 1 gives
                // "0":{"1":{"style":{...}}}; only the style goes out, never the user objects, and
                // locked is always written while colours only when set.
                generator.writeObjectFieldStart(String.valueOf(cell.getCol()));
                if (cell instanceof StyleCell) {
                    StyleCell styled = (StyleCell) cell;
                    generator.writeObjectFieldStart(EBserialConstant.STYLE);
                    generator.writeBooleanField(EBserialConstant.LOCKED, styled.isLocked());
                    if (styled.getBackColor() != null) {
                        generator.writeStringField(EBserialConstant.BACKCOLOR, styled.getBackColor());
                    }
                    if (styled.getForeColor() != null) {
                        generator.writeStringField(EBserialConstant.FORECOLOR, styled.getForeColor());
                    }
                    generator.writeEndObject();
                }
                generator.writeEndObject();
            }
            generator.writeEndObject();
        }
        generator.writeEndObject();
        generator.writeEndObject();
        generator.writeEndObject();
    }

    @Override
    public String getEmptySheetJson() {
        return JSonUtils.toJSON(sheetName, Collections.singletonMap(EBserialConstant.SHEETNAME, sheetName));
    }
}
