/*
 * Runs two upgrades of old models against a seed of models and old models, and checks the rows
 * they write and the record they leave. The model cache is emptied before each test so that later
 * cache reads see the upgraded rows. Each upgrade is run a second time to show that it does no
 * work on a rerun.
 */
package kd.epm.eb.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.stub.Host;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.service.modelUpgrade.BgmdViewMemUpgradeServiceImpl;
import kd.epm.eb.service.upgrade.ExamineUpgradeImpl;

/**
 * The upgrades of old models: view members, examine categories.
 */
class OldModelUpgradeTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/model.sql");
        Host.seed("seed/oldmodel.sql");
        ModelCacheContext.removeAllModel();
    }

    /**
     * Always reads three columns, so queries with fewer columns pad the rest with null to fit the
     * same "a|b|c" shape.
     */
    private static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.query(sql, null)) {
            rows.add(row.getString(0) + "|" + row.getString(1) + "|" + row.getString(2));
        }
        return rows;
    }

    @Test
    void viewMembersOfOldModelsAreMadeOnce() {
        UpgradeResult result = new BgmdViewMemUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "", "", "");
        // The first run names the upgraded models in its log; here only model 2 qualifies.
        assertEquals("success, models upgraded: [2]", result.getLog());
        // The cache, rebuilt after the upgrade, sees F1 under Entity in view 61.
        assertEquals("Entity", ModelCacheContext.getOrCreate(2L).getMember("Entity", 61L, "F1").getParentNumber());
        assertEquals(List.of("61|500|Entity", "61|501|F1"), rows("select fviewid, fmemberid, fnumber from t_eb_viewmember where fmodelid = 2 order by fmemberid"));
        // The update record keeps this key with a success flag of 1 and a null log.
        assertEquals(List.of("BgmdViewMemUp|1|null"), rows("select fkey, fsuccess, flog from t_eb_updaterecord"));
        DB.update("delete from t_eb_viewmember where fmodelid = 2", null);
        // After the view members are deleted, a rerun logs plain "success" and recreates none, so
        // the upgrade does its work only once.
        assertEquals("success", new BgmdViewMemUpgradeServiceImpl().beforeExecuteSqlWithResult("1.0", "", "", "").getLog());
        assertEquals(List.of("0|null|null"), rows("select count(*), null, null from t_eb_viewmember where fmodelid = 2"));
    }

    @Test
    void modelsWithoutExamineCategoryGetTheDefaultOne() {
        assertTrue(new ExamineUpgradeImpl().beforeExecuteSqlWithResult("1.0", "", "", "").isSuccess());
        // Model 1 keeps its own category, and only model 2, which had none, gets the default.
        assertEquals(List.of("EC1|审核类别|1", "Default|默认分类|2"), rows("select fnumber, fname, fmodelid from t_eb_examinecategory order by fmodelid"));
        assertEquals(List.of("zh_CN|默认分类|2"), rows("select l.flocaleid, l.fname, c.fmodelid from t_eb_examinecategory_l l"
                + " join t_eb_examinecategory c on c.fid = l.fid"));
        assertEquals(List.of("ExamineUpgradeImpl|1|null"), rows("select fkey, fsuccess, flog from t_eb_updaterecord"));
        new ExamineUpgradeImpl().beforeExecuteSqlWithResult("1.0", "", "", "");
        // The rerun adds no second default category, so the count stays at 2.
        assertEquals(List.of("2|null|null"), rows("select count(*), null, null from t_eb_examinecategory"));
    }
}
