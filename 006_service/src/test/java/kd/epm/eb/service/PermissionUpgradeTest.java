/*
 * Runs three permission upgrade steps directly through beforeExecuteSqlWithResult on a host that
 * is started and seeded before every test. It then reads the permission tables back with SQL and
 * compares whole result sets. The static rows helper turns each result row into one pipe-joined
 * string so a query compares as a list, and the trace-log test imports it. Two steps run a second
 * time to check that the row counts don't grow. One test drops a table to check that a failed step
 * leaves its rows and the update record as seeded.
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
import kd.epm.eb.service.approve.ApproveBillPermUpgradeServiceImpl;
import kd.epm.eb.service.dimension.ViewGroupPermUpgradeServiceImpl;

/**
 * Upgrade steps on the permission tables: the BGRP copy of the report forms' permissions, the
 * approval-bill and view-group grants to model administrators.
 */
class PermissionUpgradeTest {

    @BeforeEach
    void start() {
        Host.start();
        Host.seed("seed/upgrade.sql");
    }

    /** "column|column..." of each row of the query, in its order. */
    static List<String> rows(String sql) {
        List<String> rows = new ArrayList<>();
        for (Row row : DB.query(sql, null)) {
            StringBuilder text = new StringBuilder();
            // Columns are read by position, so each string follows the select list, and a null
            // value is appended as the text null.
            for (int i = 0; i < row.getRowMeta().getFieldCount(); i++) {
                // No separator goes before the first column: columns a, b, c give a|b|c.
                text.append(i == 0 ? "" : "|").append(row.get(i));
            }
            rows.add(text.toString());
        }
        return rows;
    }

    @Test
    void reportFormPermissionsAreCopiedToBgrpAndOldKeysRenamedOnce() {
        UpgradeResult result = new BGRPFuncPermUpServiceImpl().beforeExecuteSqlWithResult("", "", "", "");
        assertTrue(result.isSuccess());
        // Rows are sorted by app, then entity. The APP_BGRP copies carry the fid of their APP_BGM
        // or APP_EB source, and eb_other under APP_EB gains no copy.
        assertEquals(List.of("APP_BGM|eb_executetask|UP2", "APP_BGRP|bgm_rptpreparation|UP1", "APP_BGRP|eb_executetask|UP2",
                        "APP_EB|bgm_rptpreparation|UP1", "APP_EB|eb_other|UP1"),
                rows("select fbizappid, fentitytypeid, fid from t_perm_userpermdetail where fpermitemid = 'PI_VIEW' order by 1, 2"));
        // The entry id is shown only for the source row R1, and the copy is identified by its role
        // id, so the check doesn't depend on the entry id the copy receives.
        assertEquals(List.of("APP_BGM|eb_diffanalysis|R1", "APP_BGRP|eb_diffanalysis|ROLE1"),
                rows("select fbizappid, fentitytypeid, case when fentryid = 'R1' then fentryid else froleid end"
                        + " from t_perm_rolepermdetial order by 1"));

        new BGRPFuncPermUpServiceImpl().beforeExecuteSqlWithResult("", "", "", "");
        // Six is the count after the first run, so the second run adds nothing.
        assertEquals(List.of("6"), rows("select count(*) from t_perm_userpermdetail"));
    }

    @Test
    void approvalBillManagementIsGrantedToModelAdministratorsByModelType() {
        assertTrue(new ApproveBillPermUpgradeServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        // Each administrator gets both items under the app that matches the dimension column: 1
        // goes with APP_EB, 2 with APP_BGM.
        assertEquals(List.of("UP1|1001|1|APP_EB|PI_QXX0001", "UP1|1001|1|APP_EB|PI_QXX0004",
                        "UP2|1002|2|APP_BGM|PI_QXX0001", "UP2|1002|2|APP_BGM|PI_QXX0004"),
                rows("select fid, fuserid, fdimid, fbizappid, fpermitemid from t_perm_userpermdetail"
                        + " where fentitytypeid = 'eb_approvebill_manage' order by 1, 5"));
        new ApproveBillPermUpgradeServiceImpl().beforeExecuteSqlWithResult("", "", "", "");
        assertEquals(List.of("4"), rows("select count(*) from t_perm_userpermdetail where fentitytypeid = 'eb_approvebill_manage'"));
    }

    @Test
    void viewGroupPermissionReplacesMemberSyncOnTheDimensionPages() {
        assertTrue(new ViewGroupPermUpgradeServiceImpl().beforeExecuteSqlWithResult("", "", "", "").isSuccess());
        assertEquals(List.of("UP1|APP_EB|epm_dimensionmanager_nbg|PI_VIEWGROUP", "UP2|APP_BGMD|epm_dimensionmanager|PI_VIEWGROUP"),
                rows("select fid, fbizappid, fentitytypeid, fpermitemid from t_perm_userpermdetail"
                        + " where fentitytypeid like 'epm_dimensionmanager%' order by 1"));
    }

    @Test
    void aFailedStepRollsBackAndIsNotRecorded() {
        DB.update("drop table t_perm_rolepermdetial", null);
        UpgradeResult result = new BGRPFuncPermUpServiceImpl().beforeExecuteSqlWithResult("", "", "", "");
        assertEquals(false, result.isSuccess());
        assertTrue(result.getErrorInfo().contains("t_perm_rolepermdetial"));
        // Four is the seeded count, without the two APP_BGRP copies a successful run adds, and
        // t_eb_updaterecord has no row.
        assertEquals(List.of("4|0"), rows("select count(*), (select count(*) from t_eb_updaterecord) from t_perm_userpermdetail"));
    }
}
