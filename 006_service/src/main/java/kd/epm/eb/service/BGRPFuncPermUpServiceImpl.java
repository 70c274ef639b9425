/*
 * Migrates permission data for one set of form keys into the BGRP application during an upgrade.
 * It scans user function-permission rows and role-permission rows held by the EB and BGM
 * applications. For each row it inserts a copy under BGRP, renaming the six keys that end in
 * "_nbg" to their paired keys. It also renames those keys in place on the source rows. The whole
 * run happens in one new transaction, followed by a permission cache clear, and it is recorded
 * under PLANT_KEY so that later upgrades skip it.
 */
package kd.epm.eb.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.UpdateRecordHelper;

public class BGRPFuncPermUpServiceImpl implements IUpgradeService {

    /**
     * Serves both as the upgrade-record key checked and written by beforeExecuteSqlWithResult and
     * as the transaction name, so the migration runs at most once after it succeeds.
     */
    private static final String PLANT_KEY = "BGRPFuncPermUpServiceImpl";
    /**
     * Filter for both queries: twelve keys in six old/new pairs plus four keys with no pair, which
     * are copied to BGRP under their own key and never renamed.
     */
    private final Object[] toUpEntityKeys = new Object[]{
            "eb_rptpreparation_nbg", "bgm_rptpreparation",
            "eb_executeanalyselist_nbg", "eb_executeanalyselist",
            "eb_execanalysereport_nbg", "eb_execanalysereport",
            "eb_diffanalysis_nbg", "eb_diffanalysis",
            "eb_relexecuterecord_nbg", "eb_relexecuterecord",
            "bgm_report_share_list_nbg", "bgm_report_share_list"
            , "eb_executetask", "bgm_adjustbill", "bgm_adjpstbill", "eb_approvebill"
    };

    /**
     * Upgrade entry point: skips everything when the record exists, otherwise runs both
     * migrations, and on failure reports the message and stack trace in the result.
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String sContext, String sNode, String sExtend, String sSqlFolder) {
        UpgradeResult upgradeResult = new UpgradeResult();
        if (!UpdateRecordHelper.isUpdated(PLANT_KEY)) {
            // A single new transaction covers both tables, so a failure in upRolePerm also rolls
            // back the rows upFunPerm already wrote.
            try (TXHandle tx = TX.requiresNew(PLANT_KEY)) {
                try {
                    // Function permissions are migrated before role permissions, and the cache is
                    // cleared only after both succeed, so cached permissions are not dropped after
                    // a partial run.
                    upFunPerm();
                    upRolePerm();
                    PermissionServiceHelper.clearAllCache();
                    upgradeResult.setSuccess(true);
                } catch (Exception e) {
                    upgradeResult.setSuccess(false);
                    upgradeResult.setLog(e.getMessage());
                    upgradeResult.setErrorInfo(CommonServiceHelper.getStackTraceStr(e));
                    // Returning here skips addRecord, so a failed run leaves no record and is
                    // tried again on the next upgrade.
                    tx.markRollback();
                    return upgradeResult;
                }
            }
            // Written only after the transaction handle has closed on the success path.
            UpdateRecordHelper.addRecord(PLANT_KEY, null, null, true);
            return upgradeResult;
        }
        // When the migration is already recorded, a new result is returned without setSuccess
        // being called.
        return upgradeResult;
    }

    /**
     * Role-permission counterpart of upFunPerm with the same copy-and-rename scheme, applied to
     * t_perm_rolepermdetial and carrying froleid instead of user and dimension columns.
     */
    private void upRolePerm() {
        AppInfo bgrpAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGRP.getAppnum());
        AppInfo ebAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.EB.getAppnum());
        AppInfo bgmAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGM.getAppnum());

        // 角色权限数据
        List<Object[]> newPermRowData = new ArrayList<Object[]>(16);
        List<Object[]> upPermRowData = new ArrayList<Object[]>(16);

        DBRoute dbRoute = new DBRoute("sys");
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fentryid,fseq,fcontrolmode,fpermitemid,finheritmode,fentitytypeid,fbizappid,froleid" +
                " from t_perm_rolepermdetial where ");
        // Only rows owned by the EB or BGM application are read, so rows already copied to BGRP
        // are not selected again.
        sqlBuilder.appendIn(" fbizappid", new Object[]{ebAppInfo.getId(), bgmAppInfo.getId()});
        sqlBuilder.appendIn(" and fentitytypeid ", this.toUpEntityKeys);
        try (DataSet roleDataSet = DB.queryDataSet("queryuserpermdetail", dbRoute, sqlBuilder)) {
            for (Row row : roleDataSet) {
                // Slot order matches the column list of the insert statement further down.
                Object[] newRowData = new Object[9];
                newRowData[0] = row.getString("fid");
                // Left empty during the scan and filled afterwards with ids generated in one batch
                // for all copied rows.
                newRowData[1] = null;
                newRowData[2] = row.getInteger("fseq");
                newRowData[3] = row.getString("fcontrolmode");
                newRowData[4] = row.getString("fpermitemid");
                newRowData[5] = row.getString("finheritmode");
                String oldFormKey = row.getString("fentitytypeid");
                // Example: an EB row keyed "eb_diffanalysis_nbg" with fentryid E1 yields a BGRP
                // copy keyed "eb_diffanalysis" and an update that sets E1's key to
                // "eb_diffanalysis"; a row keyed "eb_executetask" is only copied.
                String newFormKey = this.matchNewFormKey(oldFormKey);
                if (newFormKey == null) {
                    newRowData[6] = oldFormKey;
                } else {
                    newRowData[6] = newFormKey;
                    // The rename is keyed on the source row's fentryid, which the copy does not
                    // share.
                    upPermRowData.add(new Object[]{newFormKey, row.getString("fentryid")});
                }
                newRowData[7] = bgrpAppInfo.getId();
                newRowData[8] = row.get("froleid");
                newPermRowData.add(newRowData);
            }
        }
        if (newPermRowData.size() > 0) {
            // genStringIds is asked for one id per collected row, and ids are assigned by list
            // index.
            String[] stringIds = GlobalIdUtil.genStringIds(newPermRowData.size());
            for (int i = 0; i < newPermRowData.size(); i++) {
                newPermRowData.get(i)[1] = stringIds[i];
            }
            String insertSql = "insert into t_perm_rolepermdetial(fid,fentryid,fseq,fcontrolmode,fpermitemid,finheritmode,fentitytypeid,fbizappid,froleid) values(?,?,?,?,?,?,?,?,?)";
            // The inserts run before the renames, and because each copy carries a freshly
            // generated fentryid, the update batch reaches only the original rows.
            DB.executeBatch(dbRoute, insertSql, newPermRowData);
        }

        if (upPermRowData.size() > 0) {
            String updateSql = "update t_perm_rolepermdetial set fentitytypeid = ? where fentryid = ?";
            DB.executeBatch(dbRoute, updateSql, upPermRowData);
        }
    }

    /**
     * Copies EB and BGM user permission rows bound to epm_model dimensions into BGRP, keeping
     * every column except the app id, the fentryid and a renamed key, then renames the keys on the
     * originals.
     */
    private void upFunPerm() {
        List<Object[]> newPermRowData = new ArrayList<Object[]>(16);
        List<Object[]> upPermRowData = new ArrayList<Object[]>(16);
        AppInfo bgrpAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGRP.getAppnum());
        AppInfo ebAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.EB.getAppnum());
        AppInfo bgmAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGM.getAppnum());
        DBRoute dbRoute = new DBRoute("sys");
        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fbizappid,fbizroleid,fcontrolmode,fdimid,fdimtype,fentitytypeid,fentryid,fid," +
                "fisincludesub,fpermitemid,fseq,fsource,fuserid" +
                " from t_perm_userpermdetail where ");
        // Rows with any other dimension type are neither copied nor renamed.
        sqlBuilder.append(" fdimtype = 'epm_model'");
        sqlBuilder.appendIn(" and fbizappid", new Object[]{ebAppInfo.getId(), bgmAppInfo.getId()});
        sqlBuilder.appendIn(" and fentitytypeid ", this.toUpEntityKeys);
        try (DataSet functionPermDetailDS = DB.queryDataSet("queryuserpermdetail", dbRoute, sqlBuilder)) {
            for (Row row : functionPermDetailDS) {
                Object[] newRowData = new Object[13];
                newRowData[0] = bgrpAppInfo.getId();
                newRowData[1] = row.getLong("fbizroleid");
                newRowData[2] = row.getString("fcontrolmode");
                newRowData[3] = row.getLong("fdimid");
                newRowData[4] = row.getString("fdimtype");
                String oldFormKey = row.getString("fentitytypeid");
                String newFormKey = this.matchNewFormKey(oldFormKey);
                if (newFormKey == null) {
                    newRowData[5] = oldFormKey;
                } else {
                    newRowData[5] = newFormKey;
                    upPermRowData.add(new Object[]{newFormKey, row.getString("fentryid")});
                }
                // fentryid slot, filled after the scan once the number of rows is known.
                newRowData[6] = null;
                newRowData[7] = row.getString("fid");
                newRowData[8] = row.get("fisincludesub");
                newRowData[9] = row.getString("fpermitemid");
                newRowData[10] = row.getInteger("fseq");
                newRowData[11] = row.getString("fsource");
                newRowData[12] = row.getLong("fuserid");
                newPermRowData.add(newRowData);
            }
        }
        if (newPermRowData.size() > 0) {
            String[] stringIds = GlobalIdUtil.genStringIds(newPermRowData.size());
            for (int i = 0; i < newPermRowData.size(); i++) {
                // Index 6 is fentryid in this 13-column layout, unlike index 1 in the role table.
                newPermRowData.get(i)[6] = stringIds[i];
            }
            String insertSql = "insert into t_perm_userpermdetail(fbizappid,fbizroleid,fcontrolmode,fdimid,fdimtype,fentitytypeid,fentryid," +
                    "fid,fisincludesub,fpermitemid,fseq,fsource,fuserid) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DB.executeBatch(dbRoute, insertSql, newPermRowData);
        }

        if (upPermRowData.size() > 0) {
            String updateSql = "update t_perm_userpermdetail set fentitytypeid = ? where fentryid = ?";
            DB.executeBatch(dbRoute, updateSql, upPermRowData);
        }
    }

    /**
     * Maps each of the six "_nbg" keys to its paired key, for example "bgm_report_share_list_nbg"
     * to "bgm_report_share_list".
     */
    private String matchNewFormKey(String oldFormKey) {
        String newFormKey = null;
        switch (oldFormKey) {
            case "eb_rptpreparation_nbg":
                newFormKey = "bgm_rptpreparation";
                break;
            case "eb_executeanalyselist_nbg":
                newFormKey = "eb_executeanalyselist";
                break;
            case "bgm_report_share_list_nbg":
                newFormKey = "bgm_report_share_list";
                break;
            case "eb_diffanalysis_nbg":
                newFormKey = "eb_diffanalysis";
                break;
            case "eb_relexecuterecord_nbg":
                newFormKey = "eb_relexecuterecord";
                break;
            case "eb_execanalysereport_nbg":
                newFormKey = "eb_execanalysereport";
                break;
            // Any other key yields null, so callers keep the original key and queue no rename for
            // that row.
            default:
                break;
        }
        return newFormKey;
    }
}
