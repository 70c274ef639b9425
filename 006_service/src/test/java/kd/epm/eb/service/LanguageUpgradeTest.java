/*
 * Runs the two language upgrade steps against a host seeded fresh per test and reads back the
 * language tables. LanguageUpgradeImpl copies names of scenarios, examine categories and business
 * models; DimLanguageUpgradeImpl copies dimension, task-list, report and parameter texts. The
 * first upgrade parameter is read as a model id that limits the rows, and the request's language
 * decides the locale written. Reruns are part of the checks, to show that rows are not duplicated.
 */
package kd.epm.eb.service;

import static kd.epm.eb.service.PermissionUpgradeTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.lang.Lang;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.stub.Host;
import kd.epm.eb.service.Language.DimLanguageUpgradeImpl;
import kd.epm.eb.service.Language.LanguageUpgradeImpl;

/**
 * Names kept on the rows before are copied into the language tables, in the request's language.
 */
class LanguageUpgradeTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/upgrade.sql");
    }

    @Test
    void namesGoToTheLanguageTablesOnceForTheCurrentLanguage() {
        // The log text on success is asserted exactly, so any change to that message breaks this
        // test.
        UpgradeResult result = new LanguageUpgradeImpl().beforeExecuteSqlWithResult("", "", "", "");
        assertEquals("language-upgrade-success.", result.getLog());
        // The second run must add nothing: each table below still holds one row per id.
        new LanguageUpgradeImpl().beforeExecuteSqlWithResult("", "", "", "");
        assertEquals(List.of("800|zh_CN|场景一", "801|zh_CN|场景二"), rows("select fid, flocaleid, fname from t_eb_applicationscenario_l order by fid"));
        assertEquals(List.of("810|zh_CN|审核类别"), rows("select fid, flocaleid, fname from t_eb_examinecategory_l"));
        assertEquals(List.of("300|Business model one", "301|Business model two"), rows("select fid, fname from t_eb_businessmodel_l order by fid"));
    }

    @Test
    void aModelIdLimitsTheRowsAndAnotherLanguageAddsItsOwn() {
        // With the request switched to English, the step writes en_US rows next to the Chinese
        // ones already present.
        RequestContext.get().setLang(Lang.en_US);
        // Model id "2" limits the copy, so only scenario 801 gets a row and no examine category
        // row is written.
        new LanguageUpgradeImpl().beforeExecuteSqlWithResult("2", "", "", "");
        assertEquals(List.of("801|en_US", "801|zh_CN"), rows("select fid, flocaleid from t_eb_applicationscenario_l order by fid, flocaleid"));
        assertEquals(List.of("0"), rows("select count(*) from t_eb_examinecategory_l"));
    }

    @Test
    void dimensionTextsAndAnalysisReportTextsOfAModel() {
        // An English task-list row placed beforehand must survive, with the step adding only the
        // zh_CN row beside it.
        DB.update("insert into t_eb_tasklist_l (fpkid, fid, flocaleid, fcatalog) values ('TL2', 920, 'en_US', 'Monthly')", null);
        UpgradeResult result = new DimLanguageUpgradeImpl().beforeExecuteSqlWithResult("1", "", "", "");
        assertTrue(result.isSuccess());
        // A successful run leaves the error info null, not empty.
        assertNull(result.getErrorInfo());
        assertEquals(List.of("900|华东|东"), rows("select fid, fname, fsimplename from t_eb_viewmember_l"));
        assertEquals(List.of("40|管理视图|按管理"), rows("select fid, fname, fdescription from t_eb_dimensionview_l"));
        assertEquals(List.of("en_US|Monthly", "zh_CN|月度"), rows("select flocaleid, fcatalog from t_eb_tasklist_l order by flocaleid"));
        assertEquals(List.of("对比说明"), rows("select fdesc from t_eb_weavedescentity_l"));
        assertEquals(List.of("en_US|Default Approval Type", "zh_CN|默认审批类型"),
                rows("select flocaleid, fname from t_eb_approvaltypeentity_l order by flocaleid"));
        assertEquals(List.of("950|zh_CN|参数|维度参数"), rows("select fid, flocaleid, fname, fdescription from t_eb_dimparameter_l"));
        assertEquals(List.of("960|条件"), rows("select fid, fname from t_eb_judgecondition_l"));
        assertEquals(List.of("章节说明"), rows("select fdescription from t_eb_rptsection_l"));
        assertEquals(List.of("模板说明"), rows("select fdescription from t_eb_analyserpttemplate_l"));
        // The comparison returns false, which shows the step changed the model's version away from
        // 0.
        assertEquals(List.of("false"), rows("select fversion = 0 from t_eb_model where fid = 1"));
    }

    @Test
    void analysisReportTextsAreUpgradedOnlyOnceAndAModelIdMustBeANumber() {
        // A null argument runs the step without a model id, so rows of every model, such as view
        // member 901, are copied.
        new DimLanguageUpgradeImpl().executeUpgrade(null);
        DB.update("delete from t_eb_dimparameter_l", null);
        // The rerun after deleting the parameter texts must not restore them, which shows that
        // part runs only once.
        new DimLanguageUpgradeImpl().executeUpgrade(null);
        assertEquals(List.of("0"), rows("select count(*) from t_eb_dimparameter_l"));
        assertEquals(List.of("901|华南"), rows("select fid, fname from t_eb_viewmember_l where fid = 901"));
        // A model id that is not a number throws out of the call instead of coming back as a
        // failed result.
        assertThrows(NumberFormatException.class, () -> new DimLanguageUpgradeImpl().beforeExecuteSqlWithResult("x", "", "", ""));
    }
}
