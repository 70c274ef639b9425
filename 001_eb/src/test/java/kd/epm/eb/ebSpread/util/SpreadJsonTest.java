/*
 * Tests conversion of spreadsheet JSON: to the compressed base64 form and back, reading locked
 * cells, size and outline elements from it, and going to xlsx and back through Apache POI. The
 * BOOK fixture has two sheets: Plan holds a locked header cell, a numeric value, a row filter and
 * a row outline, and Notes holds one text cell.
 */
package kd.epm.eb.ebSpread.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.epm.eb.common.utils.Point;

class SpreadJsonTest {

    /**
     * Plan declares 5 rows and 3 columns though its cells reach only rows 0 and 1 and columns 0
     * and 1, so the size asserted below comes from the declared counts, not from the cells.
     */
    private static final String BOOK = "{\"sheets\":{"
            + "\"Plan\":{\"name\":\"Plan\",\"rowCount\":5,\"columnCount\":3,\"rowFilter\":{\"range\":{}},\"data\":{\"dataTable\":{"
            + "\"0\":{\"0\":{\"value\":\"Entity\"},\"1\":{\"value\":\"金额\",\"style\":{\"locked\":true}}},"
            + "\"1\":{\"0\":{\"value\":\"E1\"},\"1\":{\"value\":120.5}}}},"
            + "\"rowOutlines\":{\"items\":[{\"index\":1,\"count\":1}]}},"
            + "\"Notes\":{\"name\":\"Notes\",\"data\":{\"dataTable\":{\"0\":{\"0\":{\"value\":\"checked\"}}}}}}}";

    @Test
    void compressedJsonRoundTripsAndIsRead() {
        // The compressed form starts with a base64 prefix and reads back to JSON equal to the
        // fixture, while uncompress returns JSON that is not compressed unchanged.
        String zipped = DataAndJsonTranslator.toSpreadJson(JSON.parseObject(BOOK));
        assertTrue(zipped.startsWith("base64"));
        JSONObject book = DataAndJsonTranslator.fromSpreadJson(zipped);
        assertEquals(JSON.parseObject(BOOK), book);
        assertEquals(BOOK, DataAndJsonTranslator.uncompress(BOOK));
        // Only cell row 0, column 1 has locked true in its style, so a single row and column pair
        // comes back.
        List<Integer[]> locked = DataAndJsonTranslator.getLockedCells(JSON.parseObject(BOOK));
        assertEquals(1, locked.size());
        assertArrayEquals(new Integer[]{0, 1}, locked.get(0));
        // X holds the column count and Y the row count.
        Point size = DataAndJsonTranslator.getSpreadRowAndColCount(book);
        assertEquals(3, size.getX());
        assertEquals(5, size.getY());
        assertTrue(DataAndJsonTranslator.templateHasOutLineElements(zipped));
        // The target's Plan has no outlines; replaceOutlineElements carries Plan's rowOutlines
        // from the zipped template into it, while the target on its own is found to have none.
        String target = "{\"sheets\":{\"Plan\":{\"name\":\"Plan\"}}}";
        JSONObject merged = DataAndJsonTranslator.fromSpreadJson(DataAndJsonTranslator.replaceOutlineElements(zipped, target));
        assertEquals(book.getJSONObject("sheets").getJSONObject("Plan").get("rowOutlines"),
                merged.getJSONObject("sheets").getJSONObject("Plan").get("rowOutlines"));
        assertFalse(DataAndJsonTranslator.templateHasOutLineElements(target));
    }

    @Test
    void twoSheetsBecomeXlsxAndComeBack() throws Exception {
        // transZippedJson2Excel takes base64 text of compressed JSON, so the fixture is compressed
        // with GZIPUtils and encoded first.
        byte[] xlsx = SpreadUtils.transZippedJson2Excel(Base64.getEncoder().encodeToString(GZIPUtils.compress(BOOK)));
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(xlsx))) {
            Sheet plan = workbook.getSheet("Plan");
            // Text and numeric values land as string and numeric cells on both sheets.
            assertEquals("金额", plan.getRow(0).getCell(1).getStringCellValue());
            assertEquals(120.5, plan.getRow(1).getCell(1).getNumericCellValue());
            assertEquals("checked", workbook.getSheet("Notes").getRow(0).getCell(0).getStringCellValue());
        }
        // Read back as JSON, E1 comes as a string value and Plan no longer has its row filter.
        JSONObject back = JSON.parseObject(SpreadUtils.transExcel2Json(xlsx));
        JSONObject plan = back.getJSONObject("sheets").getJSONObject("Plan");
        assertEquals("E1", plan.getJSONObject("data").getJSONObject("dataTable").getJSONObject("1").getJSONObject("0").getString("value"));
        assertFalse(plan.containsKey("rowFilter"));
    }

    @Test
    void sharedStylesAreInlinedCellByCell() throws Exception {
        // Cells here use short keys, v for the value and s for an index into the top-level styles,
        // and the sheets sit inside spread.
        String json = "{\"spread\":{\"sheets\":{\"Plan\":{\"name\":\"Plan\",\"data\":{\"dataTable\":{\"0\":{"
                + "\"0\":{\"v\":5},\"1\":{\"s\":1},\"2\":{\"v\":6,\"s\":1}}}}}}},\"styles\":{\"1\":{\"font\":\"bold 11pt Calibri\"}}}";
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(SpreadUtils.transJson2Excel(json)))) {
            Row row = workbook.getSheet("Plan").getRow(0);
            // Cell 0 keeps its plain value; cell 1, styled but empty, and cell 2, styled with a
            // value, each get the bold font of style 1.
            assertEquals(5, row.getCell(0).getNumericCellValue());
            assertTrue(workbook.getFontAt(row.getCell(1).getCellStyle().getFontIndex()).getBold());
            assertEquals(6, row.getCell(2).getNumericCellValue());
            assertTrue(workbook.getFontAt(row.getCell(2).getCellStyle().getFontIndex()).getBold());
        }
    }
}
