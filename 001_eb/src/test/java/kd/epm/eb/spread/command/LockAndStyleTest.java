/*
 * Tests how the lock contexts and the difference-analysis style controller mark a report built
 * from a seeded template. Each test builds an EbSpreadManager from template entity 500; as the
 * expected ranges show, the value area spans rows 1 to 3 and columns 1 to 3. The fixed lock
 * context collects area styles, the sheet lock context records locked cells that also appear in
 * the workbook JSON, and the style controller sends styles and row visibility through the view of
 * a spread container, read back here in the order sent.
 */
package kd.epm.eb.spread.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.mvc.form.FormView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.ebSpread.util.DataAndJsonTranslator;
import kd.epm.eb.olap.enums.DataRowEnum;
import kd.epm.eb.spread.analyze.DiffAnalyzeScheme;
import kd.epm.eb.spread.command.lockcontroller.FixSpreadLockContext;
import kd.epm.eb.spread.command.lockcontroller.SpreadLockContext;
import kd.epm.eb.spread.command.rangedefined.CellArea;
import kd.epm.eb.spread.command.style.AreasStyle;
import kd.epm.eb.spread.command.stylecontroller.DiffAnalyzeStyleController;
import kd.epm.eb.spread.control.SpreadContainer;
import kd.epm.eb.spread.template.ITemplateModel;
import kd.epm.eb.spread.template.cache.TemplateCache;
import kd.epm.eb.spread.template.spreadmanager.DiffAnalyzeSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.DiffCellDimMember;
import kd.epm.eb.spread.template.spreadmanager.EbSpreadManager;
import kd.epm.eb.spread.template.spreadmanager.sheet.ISheet;

class LockAndStyleTest {

    private ITemplateModel template;
    private EbSpreadManager manager;

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/report.sql");
        // Drops cached models, so each test reads them again from the seeded data rather than
        // reusing those of an earlier test.
        ModelCacheContext.removeAllModel();
        template = TemplateCache.getTemplate(1L, BusinessDataServiceHelper.loadSingle(500L, "eb_templateentity").getString("data"));
        manager = new EbSpreadManager();
        manager.buildReportManager(template);
    }

    @Test
    void fixedLockStylesTheValueAreaOnce() {
        FixSpreadLockContext context = new FixSpreadLockContext(manager, template);
        context.lockAllData(null, null);
        // With null colours passed, lockAllData still yields a single locked area style with a
        // back colour, covering three rows and three columns from row 1, column 1.
        assertEquals(1, context.getAreasStyles().size());
        AreasStyle style = context.getAreasStyles().get(0);
        assertTrue(style.getStyle().isL());
        assertEquals("#FFF8E1", style.getStyle().getBkc());
        CellArea area = style.getRange().get(0);
        assertEquals(Arrays.asList(1, 1, 3, 3), Arrays.asList(area.getRow(), area.getCol(), area.getRowCount(), area.getColCount()));

        // lockRowCol adds a second area style; the whole-row set {1} and the row 2 column set {0}
        // come out as cells 2:1, 2:2, 2:3 and 3:1, so both sets are read as offsets from the value
        // area's start at row 1, column 1.
        context.lockRowCol("#000000", null, manager.getMultiAreaManager().get(0), true, Set.of(1), Map.of(2, Set.of(0)));
        List<CellArea> cells = context.getAreasStyles().get(1).getRange();
        // Sorting the row:column strings keeps the check independent of the order in which the
        // context builds its ranges.
        assertEquals("[2:1, 2:2, 2:3, 3:1]", cells.stream().map(c -> c.getRow() + ":" + c.getCol()).sorted().collect(Collectors.toList()).toString());
    }

    @Test
    void sheetLockLocksExactlyTheValueCells() throws Exception {
        SpreadLockContext context = new SpreadLockContext(manager, template);
        // All nine cells of the 3 by 3 value area are expected in the context's map, and the same
        // set must come back as locked cells from the workbook JSON, so the lock reaches the
        // sheet's cells too.
        context.lockAllData("#111111", null);
        Map<Integer, Set<Integer>> expected = new TreeMap<>(Map.of(1, Set.of(1, 2, 3), 2, Set.of(1, 2, 3), 3, Set.of(1, 2, 3)));
        assertEquals(expected, new TreeMap<>(context.getLockCells()));
        Map<Integer, Set<Integer>> inJson = new TreeMap<>();
        // getLockedCells gives row and column pairs; grouping them by row makes them comparable
        // with the context's map.
        for (Integer[] cell : DataAndJsonTranslator.getLockedCells(JSON.parseObject(manager.getEbook().toJsonWithRealRowCol()))) {
            inJson.computeIfAbsent(cell[0], r -> new TreeSet<>()).add(cell[1]);
        }
        assertEquals(expected, inJson);
    }

    @Test
    void diffAnalysisFormatsByMetricAndHidesEmptyRows() {
        FormView view = new FormView();
        // Calls the controller sends to the spreadsheet are recorded on the view and read back by
        // index: the styles first, then hiding, then showing.
        SpreadContainer container = new SpreadContainer(view, "report");
        DiffAnalyzeSpreadManager diff = new DiffAnalyzeSpreadManager();
        diff.buildReportManager(template);
        DiffAnalyzeScheme scheme = new DiffAnalyzeScheme();
        // Two analyze columns, Amount and Qty; the 3 set for Qty in metricdisplay shows up below
        // as three decimal places.
        DiffAnalyzeScheme.DataRow amount = new DiffAnalyzeScheme.DataRow(DataRowEnum.DATA);
        amount.getMetas().put("Metric", "Amount");
        DiffAnalyzeScheme.DataRow qty = new DiffAnalyzeScheme.DataRow(DataRowEnum.DATA);
        qty.getMetas().put("Metric", "Qty");
        scheme.getAnalyzeColumns().add(new DiffAnalyzeScheme.DiffAnalyzeColumn(null, amount));
        scheme.getAnalyzeColumns().add(new DiffAnalyzeScheme.DiffAnalyzeColumn(null, qty));
        scheme.getConfigMap().put("metricdisplay", "{\"Qty\":3}");
        diff.setDiffAnalyzeScheme(scheme);
        diff.setRowDimension(new Dimension(11L));
        ISheet sheet = diff.getEbook().getSheet(0);
        // The index user objects tie header columns 1 and 2 to analyze columns 0 and 1, which is
        // how Qty's style ends up on column 2.
        sheet.getECell(0, 1).setUserObject("index", 0);
        sheet.getECell(0, 2).setUserObject("index", 1);

        // Styling rows 1 to 3 sends two area styles: Amount gets a grouped two-decimal format, and
        // Qty, listed under metricdisplay_no_sep, gets three decimals without grouping.
        DiffAnalyzeStyleController.setCellStyles(1, 3, diff, container, Map.of("metricdisplay_no_sep", List.of("Qty")));
        List<?> styles = (List<?>) ((List<?>) view.getSentCalls().get(0)[2]).get(0);
        assertEquals(2, styles.size());
        assertEquals("#,##0.00", ((AreasStyle) styles.get(0)).getStyle().getFm());
        AreasStyle qtyStyle = (AreasStyle) styles.get(1);
        assertEquals("0.000", qtyStyle.getStyle().getFm());
        assertEquals(2, qtyStyle.getRange().get(0).getCol());

        // One header per sheet row 0 to 2, refreshed only on row 1.
        for (boolean refreshed : new boolean[]{false, true, false}) {
            DiffCellDimMember row = new DiffCellDimMember("P1");
            row.setRefreshed(refreshed);
            diff.getRowCellDimMembers().add(row);
        }
        diff.setValueRowStart(1);
        diff.setValueRowEnd(3);
        // Value rows run from 1 up to the exclusive end 3, so row 2, not refreshed, is hidden,
        // refreshed row 1 is shown in a separate call, and row 0 lies outside the value rows and
        // is left alone.
        DiffAnalyzeStyleController.hideEmptyRows(diff, container);
        Object[] hide = view.getSentCalls().get(1);
        assertEquals("setRowsVisible", hide[1]);
        assertEquals(Arrays.asList(Arrays.asList(2), false), hide[2]);
        assertEquals(Arrays.asList(Arrays.asList(1), true), view.getSentCalls().get(2)[2]);
    }
}
