/*
 * Runs four groups of upgrade steps against a host seeded fresh for each test, and checks the
 * table rows they leave behind. Each step is called with four empty parameters, and its result
 * must report success. The rows helper from PermissionUpgradeTest renders each result row as its
 * columns joined by "|", so the expected strings read as id|value.
 */
package kd.epm.eb.service;

import static kd.epm.eb.service.PermissionUpgradeTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.db.DB;
import kd.bos.stub.Host;
import kd.epm.eb.service.offsetrule.OffsetRuleEntityViewUpgradeServiceImpl;
import kd.epm.eb.service.upgrade.DelExecuteAnalyseSchemeMemQuoteServiceImpl;
import kd.epm.eb.service.upgrade.DiffanalyzeschemeMemberQuoteDeleteServiceImpl;
import kd.epm.eb.service.upgrade.epbs.EpbsModelUpgradeServiceImpl;

/**
 * Upgrade steps on the budgeting tables: the entity view of version copies and offset rules, the
 * models of the shared services, and the member quotes of analysis schemes.
 */
class DataUpgradeTest {

    /**
     * A new host and a fresh seed per test keep one test's writes out of the others' assertions.
     */
    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/upgrade.sql");
    }

    @Test
    void versionCopiesWithoutEntityViewTakeTheViewOfTheirBusinessModel() {
        assertTrue(new VersionDataValidationSchemeOrgViewInfoUpServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        // The expected view ids show that rows 500 and 502 end up with views 40 and 7, while row
        // 501 is left at 0.
        assertEquals(List.of("500|40", "501|0", "502|7"), rows("select fid, forgview from t_eb_versioncopyscheme order by fid"));
        assertEquals(List.of("600|41"), rows("select fid, forgview from t_eb_versioncopyrecord"));
    }

    @Test
    void offsetRulesTakeTheDefaultViewOfTheEntityViewGroup() {
        assertTrue(new OffsetRuleEntityViewUpgradeServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        assertEquals(List.of("1100|40", "1101|0"), rows("select fid, fentityview from t_eb_offsetrule order by fid"));
    }

    @Test
    void modelsOfTheBudgetingAppsAreCopiedToTheSharedModelsAgainOnRerun() {
        // A row with id 1 is placed first, so the step has to replace it rather than skip it or
        // add a duplicate.
        DB.update("insert into t_epbs_model (fid, fnumber) values (1, 'OLD')", null);
        EpbsModelUpgradeServiceImpl step = new EpbsModelUpgradeServiceImpl();
        assertTrue(step.beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        // The second run checks that a rerun leaves the same two models and no extra rows.
        assertTrue(step.beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        assertEquals(List.of("1|M01|EB model|eb|,eb,", "3|M03|BGMD model|bgmd|,bgmd,"),
                rows("select fid, fnumber, fname, fappnum, fappnums from t_epbs_model order by fid"));
        assertEquals(List.of("1|zh_CN|预算模型", "3|zh_CN|基础模型"), rows("select fid, flocaleid, fname from t_epbs_model_l order by fid"));
    }

    @Test
    void quotesOfAnalysisSchemesAreDeletedOnce() {
        assertTrue(new DelExecuteAnalyseSchemeMemQuoteServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        assertTrue(new DiffanalyzeschemeMemberQuoteDeleteServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        // The update record holds a scheme count of 0 as the first step's log and null as the
        // second's.
        assertEquals(List.of("DelExeAnalyseSchemeMemQuote|schemeAmount:0", "DiffQuoteDeleteServiceImpl|null"),
                rows("select fkey, flog from t_eb_updaterecord order by fkey"));
    }
}
