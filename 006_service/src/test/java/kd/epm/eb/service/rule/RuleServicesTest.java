/*
 * Checks rule execution plans and the migration of old rules on a seeded model.
 * executeRuleExecCase runs plan P1 on the entity members given, leaving A4 values in olap_cell and
 * a log in t_eb_ruleexeclog; an unknown plan returns a failure. autoUpdateOldRule fills rule 703
 * only on its first run.
 */
package kd.epm.eb.service.rule;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.entity.api.ApiResult;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * Model M1: released rules R1 (A3 = A1 + A2) and R2 (A4 = A3 * 2) in plan P1, R2 first; R3 is a
 * rule of the old kind.
 */
class RuleServicesTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/ruleexec.sql");
        ModelCacheContext.removeAllModel();
    }

    /**
     * Returns the first column of the first row, so the query must return at least one row.
     */
    private static String one(String sql) {
        return DB.query(sql, null).next().getString(0);
    }

    @Test
    void planRunsItsRulesInGraphOrderOnTheMembersGiven() {
        // Copied into a HashMap so the plan number can be replaced for the failure case.
        Map<String, Object> params = new HashMap<>(Map.of("modelNumber", "M1", "ruleExecCaseNumber", "P1",
                "memberInfo", Map.of("Entity", List.of("E11", "E12"))));
        assertEquals("规则执行方案执行完成，详情请查看执行记录。", RuleExecCaseService.getInstance().executeRuleExecCase(params).getMessage());
        StringBuilder a4 = new StringBuilder();
        for (Row row : DB.query("select fkey, fvalue from olap_cell where fkey like '%|A4' order by fkey", null)) {
            a4.append(row.getString("fkey")).append('=').append(row.getBigDecimal("fvalue").intValue()).append(' ');
        }
        // R2 reads what R1 writes, so R1 runs first
        assertEquals("E11|A4=30 E12|A4=20 ", a4.toString());
        // Each rule logs two cells, matching the two members given.
        assertEquals("R1: 2 cells;\nR2: 2 cells;\n", one("select fmessage from t_eb_ruleexeclog"));

        params.put("ruleExecCaseNumber", "P9");
        ApiResult fail = RuleExecCaseService.getInstance().executeRuleExecCase(params);
        assertEquals("未查询到相应的规则执行方案，请检查。", fail.getMessage());
        // The failure carries the same error code that ApiResult.fail gives for any message.
        assertEquals(ApiResult.fail("").getErrorCode(), fail.getErrorCode());
    }

    @Test
    void oldRulesOfAModelAreMigratedOnce() {
        new UpdateOldRuleService().autoUpdateOldRule(1L, true);
        // The first run fills the left-hand members of rule 703.
        assertEquals("{\"Account\":[\"A2\"]}", one("select fleftmembers from t_eb_bizrule where fid = 703"));
        DB.update("update t_eb_bizrule set fleftmembers = null where fid = 703", null);
        new UpdateOldRuleService().autoUpdateOldRule(1L, true);
        // After the field is cleared, a second run leaves it null, so a rule already migrated is
        // not migrated again.
        assertNull(one("select fleftmembers from t_eb_bizrule where fid = 703"));
    }
}
