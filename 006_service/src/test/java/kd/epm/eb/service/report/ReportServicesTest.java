/*
 * Checks the member-quote, formula and report-section services, reached through
 * DispatchServiceHelper under epm/eb by service and method name, along with two upgrade services
 * that delete quotes. Quotes are saved, queried and checked, then reduced by the upgrade services.
 * The formula service lists its definitions and sums cube values. A report section is executed
 * into a workbook fetched by URL, and a change notice is recorded by the stub as a call in
 * host_mscall.
 */
package kd.epm.eb.service.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.dao.memberQuote.MemberQuoteDao;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.service.upgrade.DelExecuteAnalyseSchemeMemQuoteServiceImpl;
import kd.epm.eb.service.upgrade.DiffanalyzeschemeMemberQuoteDeleteServiceImpl;

/**
 * The member-quote, formula and report-section micro-services on model M01 (seed report.sql: cube
 * DS1 with A1 = 100 (E11), 50 (E12), A2 = 30 (E11) in FY2024 M01; section 980; quotes of member E2).
 */
class ReportServicesTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/report.sql");
        ModelCacheContext.removeAllModel();
    }

    /**
     * Generic in the return type, so the caller's assigned or cast type decides how the result is
     * taken; a mismatch fails only there, with a ClassCastException.
     */
    private static <T> T call(String service, String method, Object... args) {
        return DispatchServiceHelper.invokeBizService("epm", "eb", service, method, args);
    }

    @Test
    void quotesAreSavedCheckedAndDeletedByResourceType() {
        // Saves one quote from business rule 901 on members 101, 103 and 104, under ids 1, 300 and
        // 10.
        call("MemberQuoteService", "save", List.of(new MemberQuoteDao(1L, 300L, 10L, List.of(101L, 103L, 104L), MemberQuoteResourceEnum.BizRule, 901L)));
        // Of the four members asked about, 100 has no quote, so only the three saved members come
        // back.
        assertEquals(Set.of(101L, 103L, 104L), call("MemberQuoteService", "queryQuote", 1L, 10L, Set.of(100L, 101L, 103L, 104L), 1));
        Pair<Boolean, String> quoted = call("MemberQuoteService", "checkQuoteResult", 1L, 10L, 102L, MemberTypeEnum.MEMBER, Map.of());
        // Member 102, E2, is already quoted in the seed, so the check returns true and a message
        // naming the quoting resource.
        assertEquals(Pair.of(true, "成员[E2]已被引用：ExecAnalyseScheme。"), quoted);
        Pair<Boolean, String> free = call("MemberQuoteService", "checkQuoteResult", 1L, 10L, 100L, MemberTypeEnum.MEMBER, Map.of("dataCheck", false));
        // Member 100 has no quote, so the left side is false.
        assertEquals(false, free.getLeft());

        // Both upgrade services are called with empty strings and report success.
        assertTrue(new DelExecuteAnalyseSchemeMemQuoteServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        assertTrue(new DiffanalyzeschemeMemberQuoteDeleteServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        // Each value is resource type and resource id joined by a bar, sorted by type descending,
        // then id.
        assertEquals(List.of("4|700", "1|800", "1|901", "1|901", "1|901"),
                rows("select fresourcetype || '|' || fresourceid from t_eb_memberquote order by fresourcetype desc, fresourceid"));
    }

    @Test
    void formulasAreListedAndAccountsAreTakenFromTheCube() throws Exception {
        // The list and catalog fields are themselves JSON strings, so each is parsed a second
        // time.
        JSONObject def = JSON.parseObject((String) call("BgFormula4BcmService", "getFormulaDef"));
        assertEquals("BGACCT", JSON.parseArray(def.getString("formula_def_list")).getJSONObject(0).getString("name"));
        assertEquals("预算取数", JSON.parseObject(def.getString("formula_catalog_list")).getString("budget"));

        // Key k1 asks for account A1 of model M01, with year 2024, organisation E1 and period 1 as
        // common parameters.
        String param = "{\"param\":{\"k1\":[\"M01\",\"A1\"]},\"commParam\":{\"fy\":2024,\"org\":\"E1\",\"period\":1}}";
        // A1 under E1 sums its children: 100 for E11 plus 50 for E12 gives 150.
        assertEquals(150, JSON.parseObject((String) call("BgFormula4BcmService", "executeFormula", "BGACCT", param))
                .getJSONObject("k1").getBigDecimal("value").intValue());
        // An empty parameter string returns a plain message instead of JSON.
        assertEquals("公式参数为空", call("BgFormula4BcmService", "executeFormula", "BGACCT", ""));
    }

    @Test
    void sectionsAreExecutedIntoAWorkbook() throws Exception {
        // Runs section 980 of model 1 with Entity set to E11 and the Period variable per set to
        // M01.
        String result = call("RptSectionService", "execRptSection",
                "{\"rptSectionId\":980,\"modelId\":1,\"dimParamsVal\":{\"Entity\":\"E11\"},\"dimVarsVal\":{\"Period\":{\"per\":\"M01\"}}}");
        // The result's tablesUrl is opened and read as a workbook; try-with-resources closes both
        // the stream and the workbook.
        try (InputStream in = URI.create(JSON.parseObject(result).getString("tablesUrl")).toURL().openStream();
             Workbook workbook = WorkbookFactory.create(in)) {
            Sheet sheet = workbook.getSheet("S1");
            assertEquals("income", sheet.getRow(1).getCell(0).getStringCellValue());
            // Row 1 holds A1 of E11, 100, and row 2 holds A2 of E11, 30, both from the seeded
            // cube.
            assertEquals(100.0, sheet.getRow(1).getCell(1).getNumericCellValue());
            assertEquals(30.0, sheet.getRow(2).getCell(1).getNumericCellValue());
        }
        // Without a model id, the service reports a global error inside its JSON instead of
        // throwing.
        assertEquals("model is empty", JSON.parseObject((String) call("RptSectionService", "execRptSection", "{\"rptSectionId\":1}")).getString("globalError"));

        // The notice for section 980 is captured by the stub; its parameters list the dimensions
        // and variables the section refers to.
        call("RptSectionService", "notify4Change2Bcm", 1L, 300L, List.of(980L), "SAVE");
        JSONObject sent = JSON.parseObject(rows("select fparams from host_mscall").get(0));
        assertEquals("{\"980\":{\"paramDimNums\":[\"Entity\"],\"dimVars\":{\"Period\":[\"per\"]}}}", sent.getString("refDimParams"));
    }

    /**
     * Collects the first column of every row as a string, with no query parameters.
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.query(sql, null)) {
            rows.add(row.getString(0));
        }
        return rows;
    }
}
