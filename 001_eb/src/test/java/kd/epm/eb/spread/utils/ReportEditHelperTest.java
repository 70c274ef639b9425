/*
 * Checks ReportEditHelper and the helpers that read a report page. Before each test, a FormView is
 * built whose page cache holds template id 500 and selected range B2:B3, with an empty
 * AbstractReportPlugin subclass attached, over a host seeded with report data. One test reads page
 * dimensions, cell members, selected ranges and dimension views through the helper. The other
 * reads report variables by process type and process id through AreaManagerStrategy.
 */
package kd.epm.eb.spread.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Triple;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.mvc.form.FormView;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.ProcessTypeEnum;
import kd.epm.eb.spread.baseplugin.AbstractReportPlugin;
import kd.epm.eb.spread.template.afix.multimanager.AreaManagerStrategy;
import kd.epm.eb.spread.template.spreadmanager.CellDimMember;
import kd.epm.eb.spread.template.spreadmanager.IEbSpreadManager;
import kd.epm.eb.spread.utils.adjustdecompose.AdjustDecomposeServiceHelper;

class ReportEditHelperTest {

    /**
     * Report page used by each test, rebuilt before every test.
     */
    private FormView page;

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/report.sql");
        ModelCacheContext.removeAllModel();
        page = new FormView();
        page.getPageCache().put(AbstractReportPlugin.TEMPLATE_ID, "500");
        page.getPageCache().put(AbstractReportPlugin.SELECTED_RANGES, "B2:B3");
        // An anonymous subclass with no overrides, so the helper sees only the base plugin's
        // behaviour.
        page.addPlugin(new AbstractReportPlugin() {
        });
    }

    @Test
    void helperReadsTheReportOfTheParentPage() {
        // A helper built on a child view works on its parent: the same FormView instance comes
        // back.
        FormView child = new FormView();
        child.setParentView(page);
        assertSame(page, new ReportEditHelper(child).getFormView());

        ReportEditHelper helper = new ReportEditHelper(page);
        IEbSpreadManager manager = helper.getSpreadManager();
        manager.getRowpartitionDims().add("Product");
        // Row partition members are given per row: row 0 has none (null), row 1 holds P1 and row 2
        // holds P2.
        manager.getRowpartitionDimMems().addAll(Arrays.asList(null, List.of(new CellDimMember(true, "P1", "1")), List.of(new CellDimMember("P2"))));
        assertEquals(List.of("Entity"), helper.getPageDim());
        assertEquals(Map.of("Entity", "E1"), helper.getPageViewMember());
        // Cell (1,1) combines Entity E1 from the page, Product P1 from row 1's partition members,
        // and Currency CNY.
        assertEquals(Map.of("Currency", "CNY", "Entity", "E1", "Product", "P1"), helper.getMemberMapByCell(1, 1));
        assertEquals(List.of("B2:B3"), helper.getSelectedRange());
        Triple<Map<String, Long>, Map<String, Map<String, Long>>, Map<String, Map<String, Long>>> views =
                helper.getDimensionViewByRange(helper.getSelectedRange());
        assertEquals(Map.of("Entity", 20L), views.getLeft());
        // The middle map is keyed by cell name, so B2 maps Product to view 22.
        assertEquals(Map.of("Product", 22L), views.getMiddle().get("B2"));
        // existsMultiView is true for the per-cell map of the middle slot and false for the right
        // slot's map.
        assertTrue(helper.existsMultiView(views.getMiddle()));
        assertFalse(helper.existsMultiView(views.getRight()));
        // View ids come back as strings: Entity 20 and Product 22, for row 1 and column 1 with no
        // extra map.
        assertEquals(Map.of("Entity", "20", "Product", "22"), AdjustDecomposeServiceHelper.getDimViewMap(manager.getDimemsionViews(),
                Map.of("Entity", "E1", "Product", "P1"), null, manager.getRowpartitionDimMemsByRow(1), manager.getColpartitionDimMemsByCol(1)));
        helper.showTipNotification("saved");
        // The tip lands on the page the helper works on, and the page keeps it in its tip list.
        assertEquals(List.of("saved"), page.getTips());
    }

    @Test
    void reportVariablesComeFromTheProcessOrTheTaskList() {
        IEbSpreadManager manager = new ReportEditHelper(page).getSpreadManager();
        // With the report process type, process 800 and the CurYear flag string, CurYear resolves
        // Year to FY2024.
        manager.setProcessType(ProcessTypeEnum.REPORT.getNumber());
        manager.setProcessId(800L);
        manager.setVarFlagStr("CurYear");
        assertEquals(Map.of("CurYear", Map.of("Year", "FY2024")), new AreaManagerStrategy().getVarValues(manager));
        // With the task type and no flag string, process 600 gives FY2026 and process 700 gives
        // FY2025, so the value follows the process id.
        manager.setProcessType(ProcessTypeEnum.TASK.getNumber());
        manager.setProcessId(600L);
        manager.setVarFlagStr(null);
        assertEquals(Map.of("CurYear", Map.of("Year", "FY2026")), new AreaManagerStrategy().getVarValues(manager));
        manager.setProcessId(700L);
        assertEquals(Map.of("CurYear", Map.of("Year", "FY2025")), new AreaManagerStrategy().getVarValues(manager));
    }
}
