/*
 * Runs each member export against a freshly seeded host and reads the first sheet of the workbook
 * it writes back as rows of cell texts joined by "|". Each test seeds the host again and empties
 * the model cache, so no model cached by one test is reused by the next. Most tests compare the
 * field row and every member row exactly. One test adds permission rows and switches the current
 * user for a single export, and the last expects a business exception when a dimension has nothing
 * to export.
 */
package kd.epm.eb.cube.dimension.ImportAndExport.Export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;

class MemberExportTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/dimension.sql");
        // Emptied after seeding so the models are read again from the seeded data rather than from
        // a cache left by an earlier test.
        ModelCacheContext.removeAllModel();
    }

    /** The rows of the exported workbook's first sheet: the field row, then the member rows. */
    private static List<String> rows(String url) throws Exception {
        List<String> rows = new ArrayList<>();
        DataFormatter formatter = new DataFormatter();
        // The export result is a file URI text; the workbook is opened read only with no password.
        try (Workbook workbook = WorkbookFactory.create(new File(new URI(url)), null, true)) {
            Sheet sheet = workbook.getSheetAt(0);
            for (Row row : sheet) {
                // Row numbers are zero-based, so rows 0 and 2 are skipped: index 0 of the result
                // is the field row and index 1 is the first member row.
                if (row.getRowNum() == 1 || row.getRowNum() >= 3) {
                    List<String> cells = new ArrayList<>();
                    // getLastCellNum is one past the last cell index, so every column is read; an
                    // absent cell becomes empty text so later columns keep their places.
                    for (int c = 0; c < row.getLastCellNum(); c++) {
                        Cell cell = row.getCell(c);
                        cells.add(cell == null ? "" : formatter.formatCellValue(cell));
                    }
                    rows.add(String.join("|", cells));
                }
            }
        }
        return rows;
    }

    @Test
    void entityMembersWithUsersInTreeOrder() throws Exception {
        // In view 0 the members come in tree order, E2 before E1, with E11 after its parent E1.
        assertEquals(List.of("number|shownumber|name|simplename|parent.number|aggoprt|owner.name|owner.number|executor.name|"
                        + "executor.number|creator.name|createtime|modifier.name|modifytime|description|disable",
                "E2|S-E2|华南|南|Entity|减|张三|u2|张三|u2|张三|2024-01-02 03:04:05||||是",
                "E1|S-E1|华东|东|Entity|加|张三|u2|管理员|admin|管理员|2024-01-02 03:04:05|||华东区|否",
                "E11|S-E11|上海|沪|E1|加|管理员|admin|张三|u2|管理员|2024-01-02 03:04:05||||否"),
                rows(new EntityMemberExport("epm_entitymembertree", 1L, 10L, 0L).exportData()));
        // in view 20 the preset root row is left out and E11 hangs below it
        assertEquals("E11|S-E11|上海||Entity||管理员|admin|张三|u2|管理员|2024-01-02 03:04:05|张三|||否",
                rows(new EntityMemberExport("epm_entitymembertree", 1L, 10L, 20L).exportData()).get(1));
    }

    @Test
    void aManagerExportsHisMembersOfAView() throws Exception {
        // A header row and one entry row, tied together by fid 500, give user 2 a permission entry
        // on member 103 of model 1.
        DB.update("insert into t_eb_dimmembperm (fid, fmodelid, fdimension, fuserid, fbizmodelid, fpermgroup) values (500, 1, '!EN!', 2, 0, 'D')", null);
        DB.update("insert into t_eb_dimmembpermentry (fentryid, fid, fmemberid, fpermval) values (510, 500, 103, 8)", null);
        // The user is switched only for this export and set back to 1 in finally, so later tests
        // run as user 1 even if the assertion fails.
        RequestContext.get().setCurrUserId(2L);
        try {
            // Only the number cell of the first member row is compared.
            assertEquals("E11", rows(new EntityMemberExport("epm_entitymembertree", 1L, 10L, 20L).exportData()).get(1).split("\\|")[0]);
        } finally {
            RequestContext.get().setCurrUserId(1L);
        }
    }

    @Test
    void accountsOfTheDatasetWithMetrics() throws Exception {
        // The account export adds type, direction and metric columns; several metrics are joined
        // by a comma, and A2 has none, so its cell is empty.
        assertEquals(List.of("number|shownumber|name|simplename|parent.number|aggoprt|accounttype|drcrdirect|metric|disable",
                        "A1|S-A1|收入||Account|加|收入|贷|Amount,Qty|否", "A2|S-A2|费用||Account|加|费用|借||否"),
                rows(new AccountMemberExport("epm_accountmembertree", 1L, 11L, 400L).exportData()));
    }

    @Test
    void internalCompaniesAndUserDefinedWithProperties() throws Exception {
        // The internal company export has only four columns and no aggregation or disable column.
        assertEquals(List.of("number|shownumber|name|parent.number", "IC1|S-IC1|往来一|InternalCompany"),
                rows(new InternalCompanyMemberExport("epm_icmembertree", 1L, 13L, 0L).exportData()));
        assertEquals(List.of("number|shownumber|name|simplename|parent.number|aggoprt|Color|disable",
                        "P1|S-P1|产品一|一|Product|加|Red|否", "P2|S-P2|产品二||Product|忽略||否"),
                rows(new UserDefinedMemberExport("epm_userdefinedmembertree", 1L, 12L, 0L).exportData()));
        // With the base plugin the row keeps its eight cells, but the aggregation and Color cells
        // are empty.
        assertEquals("P1|S-P1|产品一|一|Product|||否",
                rows(new DimMemberExportBasePlugin("epm_userdefinedmembertree", 1L, 12L, 0L).exportData()).get(1));
    }

    @Test
    void nothingToExport() {
        // Dimension 14 has nothing to export, so the export throws instead of writing an empty
        // workbook.
        KDBizException ex = assertThrows(KDBizException.class,
                () -> new UserDefinedMemberExport("epm_userdefinedmembertree", 1L, 14L, 0L).exportData());
        assertEquals("没有可导出的数据或者没有当前维度的管理权限。", ex.getMessage());
    }
}
