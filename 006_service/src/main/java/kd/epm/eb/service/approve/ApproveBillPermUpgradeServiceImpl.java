/*
 * Grants approve-bill permission details to users tied to budget and final-accounts models, once
 * per environment, during an upgrade. beforeExecuteSqlWithResult checks an update record, runs
 * upUserPerm in a new transaction, clears the permission cache, and writes the record only when no
 * exception occurred. upUserPerm gathers four inputs in turn: the models of report types 6 and 7,
 * the users listed in those models' permission entries, those users' existing user-permission rows
 * on the models, and four permission item ids. It then inserts one detail row for each pair of
 * user-permission row and permission item.
 */
package kd.epm.eb.service.approve;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

/**
 * @description: 授权点调整,查询模型下的管理员的数据权限
 * @des: 此类用于生成用户已经有的预算,决算模型中的数据权限
 */
public class ApproveBillPermUpgradeServiceImpl implements IUpgradeService {

    /**
     * Serves as both the update-record key and the transaction name.
     */
    private static final String FLAG = "ApproveBillPermUpgradeService";
    private static final String EB_APPROVEBILL_MANAGE = "eb_approvebill_manage";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // Skipped once the record exists, so a repeated upgrade does not insert the detail rows a
        // second time.
        if (!UpdateRecordHelper.isUpdated(FLAG)) {
            try (TXHandle tx = TX.requiresNew(FLAG)) {
                try {
                    upUserPerm();
                    PermissionServiceHelper.clearAllCache();
                    result.setSuccess(true);
                } catch (Exception e) {
                    result.setSuccess(false);
                    result.setLog(e.getMessage());
                    result.setErrorInfo(CommonServiceHelper.getStackTraceStr(e));
                    // Rolls back and returns before addRecord, so no record is written and a later
                    // upgrade retries.
                    tx.markRollback();
                    return result;
                }
            }
            // Reached only after the transaction handle has closed without an exception.
            UpdateRecordHelper.addRecord(FLAG, null, null, true);
        }
        return result;
    }

    private void upUserPerm() {
        //key:模型id,value:模型类型
        Map<Long, String> modelTypeMap = new HashMap<>(16);
        Set<Long> modelIds = new HashSet<>(16);

        SqlBuilder sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,freporttype from t_eb_model where freporttype in('6','7')");
        //预算模型和决算模型
        DataSet dataSet = DB.queryDataSet("querymodel", DBRoute.of("epm"), sqlBuilder);
        // Each dataset is closed in a finally block, even if iteration throws.
        try {
            for (Row row : dataSet) {
                Long modelId = row.getLong("fid");
                modelIds.add(modelId);
                modelTypeMap.put(modelId, row.getString("freporttype"));
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        // Without matching models there is nothing to grant, and the appendIn below would receive
        // an empty array.
        if (modelIds.isEmpty()) {
            return;
        }

        //有效的管理员id
        Set<Long> userIds = new HashSet<>(16);

        sqlBuilder = new SqlBuilder();
        // Each entry row contributes one fusers id. A user listed for several models appears once
        // in the set.
        sqlBuilder.append("select b.fusers from t_eb_modelperm a,t_eb_modelpermentry b where a.fid=b.fid ");
        sqlBuilder.appendIn(" and a.fmodelid", modelIds.toArray());
        dataSet = DB.queryDataSet("querymodelperm", DBRoute.of("epm"), sqlBuilder);
        try {
            for (Row row : dataSet) {
                Long userId = row.getLong("fusers");
                userIds.add(userId);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
        if (userIds.isEmpty()) {
            return;
        }

        // Each key joins the permission row id, user id and org id with "!", so all three can be
        // carried in one set. They are split back apart in the loop below.
        Set<String> userPermKeys = new HashSet<>(16);

        DBRoute dbRoute = new DBRoute("sys");
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fuserid,forgid,fisincludesuborg,fdimtype from t_perm_userperm where ");
        sqlBuilder.appendIn(" fuserid", userIds.toArray());
        // forgid is matched against the model ids, so only permission rows whose org is one of
        // these models are read.
        sqlBuilder.appendIn(" and forgid", modelIds.toArray());
        dataSet = DB.queryDataSet("queryuserperm", dbRoute, sqlBuilder);
        try {
            for (Row row : dataSet) {
                String id = row.getString("fid");
                String userId = row.getString("fuserid");
                String modelId = row.getString("forgid");
                userPermKeys.add(id + "!" + userId + "!" + modelId);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }

        Set<String> permIds = new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_perm_permitem where ");
        // Detail rows are created for each item id found among these four numbers.
        sqlBuilder.appendIn(" fnumber", new Object[]{"QXX0004", "QXX0001", "QXX0007", "BGM-SUBMIT-CANCEL"});
        dataSet = DB.queryDataSet("querypermitem", dbRoute, sqlBuilder);
        try {
            for (Row row : dataSet) {
                String id = row.getString("fid");
                permIds.add(id);
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }

        // App ids are chosen per model: report type 6 gets the EB app, and any other type gets the
        // BGM app.
        AppInfo bgmAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGM.getAppnum());
        AppInfo ebAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.EB.getAppnum());

        List<Object[]> newPermRowData = new ArrayList<>(16);

        // Rows multiply: for example, 2 user-permission rows and 4 permission items give 8
        // inserted detail rows.
        for (String userPermKey : userPermKeys) {
            String[] ids = userPermKey.split("!");
            String id = ids[0];
            Long userId = Long.parseLong(ids[1]);
            Long dimId = Long.parseLong(ids[2]);
            String modelType = modelTypeMap.get(dimId);
            String appId = bgmAppInfo.getId();
            if ("6".equals(modelType)) {
                appId = ebAppInfo.getId();
            }
            for (String permId : permIds) {
                // Array order matches the insert column list. The first value is the parent
                // user-permission id, and slot 1 (fentryid) is filled later. The dimension type is
                // epm_model with the model id as the dimension id.
                Object[] newRowData = new Object[]{
                        id,
                        null,
                        0,
                        "10",
                        permId,
                        EB_APPROVEBILL_MANAGE,
                        appId,
                        "1",
                        0,
                        userId,
                        "epm_model",
                        dimId,
                        "0"
                };
                newPermRowData.add(newRowData);
            }
        }

        if (newPermRowData.size() > 0) {
            // Entry ids are generated in one call, one per row, and written into slot 1 in list
            // order.
            String[] stringIds = GlobalIdUtil.genStringIds(newPermRowData.size());
            for (int seq = 0; seq < newPermRowData.size(); seq++) {
                newPermRowData.get(seq)[1] = stringIds[seq];
            }
            String insertSql = "insert into t_perm_userpermdetail(fid,fentryid,fseq,fcontrolmode," +
                    "fpermitemid,fentitytypeid,fbizappid,fsource,fbizroleid,fuserid,fdimtype," +
                    "fdimid,fisincludesub) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            // Inserted through the sys route, the same one used to read the user permissions and
            // permission items.
            DB.executeBatch(dbRoute, insertSql, newPermRowData);
        }
    }

}
