/*
 * Upgrade hook that grants view-group data permissions to users who held model permissions, then
 * removes the member-sync permission from the dimension manager pages. It looks up models with
 * report type 6 or 7 and the users listed in their permission entries. For each of those users'
 * existing user-permission rows on those models, it inserts one detail row per view-group
 * permission item. It then deletes the member-sync detail rows. All of this runs in a new
 * transaction that is rolled back on any exception, and the permission cache is cleared only when
 * every step succeeds.
 */
package kd.epm.eb.service.dimension;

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

/**
 * kd.epm.eb.service.dimension.ViewGroupPermUpgradeServiceImpl
 * 成员权限升级服务
 */
public class ViewGroupPermUpgradeServiceImpl implements IUpgradeService {
    private static final String FLAG = "ViewGroupPermUpgradeService";
    private static final String EPM_DIMENSIONMANAGER_NBG = "epm_dimensionmanager_nbg";
    private static final String EPM_DIMENSIONMANAGER = "epm_dimensionmanager";

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The inserts and the delete in upUserPerm run within this transaction, so a failure
        // partway through undoes both.
        TXHandle tx = TX.requiresNew(FLAG);
        try {
            upUserPerm();
            //触发权限点清除，使权限记录生效
            PermissionServiceHelper.clearAllCache();
            result.setSuccess(true);
        } catch (Exception e) {
            result.setSuccess(false);
            result.setLog(e.getMessage());
            result.setErrorInfo(CommonServiceHelper.getStackTraceStr(e));
            // The transaction is marked for rollback here; close in the finally block then ends it
            // in either case.
            tx.markRollback();
        } finally {
            tx.close();
        }
        return result;
    }

    private void upUserPerm(){
        // 查询不同模型类型
        Map<Long, String> modelTypeMap = new HashMap<>(16);
        Set<Long> modelIds = new HashSet<>(16);
        SqlBuilder sqlBuilder = new SqlBuilder();
        // Only report types 6 and 7 are handled: type 6 maps to the EB app and the nbg page, and
        // every other type (so 7) maps to the BGMD app and the plain page.
        sqlBuilder.append("select fid,freporttype from t_eb_model where freporttype in('6','7')");
        DataSet dataSet = DB.queryDataSet("querymodel", DBRoute.of("epm"), sqlBuilder);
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
        // With no matching models there is nothing to grant or delete, so the cache is still
        // cleared and success is reported.
        if (modelIds.isEmpty()) {
            return;
        }

        // 查询旧模型管理权限用户
        Set<Long> userIds = new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select b.fusers from t_eb_modelperm a,t_eb_modelpermentry b where a.fid=b.fid ");
        sqlBuilder.appendIn(" and a.fmodelid",modelIds.toArray());
        DataSet modelPermSet = DB.queryDataSet("querymodelperm", DBRoute.of("epm"), sqlBuilder);
        try {
            for (Row row : modelPermSet) {
                Long userId = row.getLong("fusers");
                userIds.add(userId);
            }
        } finally {
            if (modelPermSet != null) {
                modelPermSet.close();
            }
        }
        if (userIds.isEmpty()) {
            return;
        }

        // id,userid,forgid
        Set<String> userPermKeys=new HashSet<>(16);
        // Model tables are read through the epm route, while every t_perm table is read and
        // written through this sys route.
        DBRoute dbRoute=new DBRoute("sys");
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid,fuserid,forgid,fisincludesuborg,fdimtype from t_perm_userperm where ");
        sqlBuilder.appendIn(" fuserid",userIds.toArray());
        // Only user-permission rows whose org column holds one of the selected model ids are
        // picked up, so the model id doubles as the dimension id below.
        sqlBuilder.appendIn(" and forgid",modelIds.toArray());
        DataSet userPermSet = DB.queryDataSet("queryuserperm", dbRoute, sqlBuilder);
        try {
            for (Row row : userPermSet) {
                String id = row.getString("fid");
                String userId = row.getString("fuserid");
                String modelId = row.getString("forgid");
                // The three values are joined with "!" so the set removes duplicates and the parts
                // can be split back later; for example, fid 123, user 45 and org 67 give
                // "123!45!67".
                userPermKeys.add(id+"!"+userId+"!"+modelId);
            }
        } finally {
            if (userPermSet != null) {
                userPermSet.close();
            }
        }

        // 查询管理权限点id
        Set<String> permIds=new HashSet<>(16);
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_perm_permitem where ");
        sqlBuilder.appendIn(" fnumber",new Object[]{"BGMD_VIEWGROUP_DATA","EB_VIEWGROUP_DATA"});
        DataSet permItemSet = DB.queryDataSet("querypermitem", dbRoute, sqlBuilder);
        try {
            for (Row row : permItemSet) {
                String id = row.getString("fid");
                permIds.add(id);
            }
        } finally {
            if (permItemSet != null) {
                permItemSet.close();
            }
        }

        // 插入新权限
        AppInfo bgmdAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.BGMD.getAppnum());
        AppInfo ebAppInfo = AppMetadataCache.getAppInfo(ApplicationTypeEnum.EB.getAppnum());
        List<Object[]> newPermRowData = new ArrayList<>(16);
        for (String userPermKey : userPermKeys) {
            String[] ids = userPermKey.split("!");
            String id = ids[0];
            Long userId = Long.parseLong(ids[1]);
            // The third part is the model id, which selects both the app id and the page through
            // modelTypeMap.
            Long dimId = Long.parseLong(ids[2]);
            String modelType = modelTypeMap.get(dimId);
            String appId =bgmdAppInfo.getId();
            String metaPage=EPM_DIMENSIONMANAGER;
            if("6".equals(modelType)){
                appId =ebAppInfo.getId();
                metaPage=EPM_DIMENSIONMANAGER_NBG;
            }
            // One detail row is built per permission item, so 3 user-permission rows and 2 items
            // give 6 rows; if no item is found, nothing is inserted.
            for (String permId : permIds) {
                // The array positions follow the column order of the insert statement, and the
                // original user-permission fid becomes the parent fid; slot 1, the entry id, is
                // left null until the ids are generated.
                Object[] newRowData = new Object[13];
                newRowData[0] = id;
                newRowData[1] = null;
                newRowData[2] = 0;
                newRowData[3] = "10";
                newRowData[4] = permId;
                newRowData[5] = metaPage;
                newRowData[6] = appId;
                newRowData[7] = "1";
                newRowData[8] = 0;
                newRowData[9] = userId;
                newRowData[10] = "epm_model";
                newRowData[11] = dimId;
                newRowData[12] = "0";
                newPermRowData.add(newRowData);
            }
        }
        if (newPermRowData.size()>0){
            // All entry ids are generated in one call and matched by index, so row seq gets
            // stringIds[seq].
            String[] stringIds = GlobalIdUtil.genStringIds(newPermRowData.size());
            for (int seq = 0; seq < newPermRowData.size(); seq++) {
                newPermRowData.get(seq)[1] = stringIds[seq];
            }
            String insertSql="insert into t_perm_userpermdetail(fid,fentryid,fseq,fcontrolmode,fpermitemid,fentitytypeid,fbizappid,fsource,fbizroleid,fuserid,fdimtype,fdimid,fisincludesub) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
            DB.executeBatch(dbRoute,insertSql,newPermRowData);
        }

        // 删除旧权限
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("select fid from t_perm_permitem where ");
        sqlBuilder.appendIn(" fnumber",new Object[]{"BGMD_MEMBER_SYNC"});
        Set<String> delPermIds=new HashSet<>(16);
        DataSet syncPermItemSet = DB.queryDataSet("querypermitem", dbRoute, sqlBuilder);
        try {
            for (Row row : syncPermItemSet) {
                String id = row.getString("fid");
                delPermIds.add(id);
            }
        } finally {
            if (syncPermItemSet != null) {
                syncPermItemSet.close();
            }
        }
        // Without the member-sync item the method stops here, but the rows inserted above stay in
        // the transaction.
        if (delPermIds.isEmpty()) {
            return;
        }
        sqlBuilder = new SqlBuilder();
        sqlBuilder.append("delete from t_perm_userpermdetail where fdimtype='epm_model' ");
        // The delete is narrowed to epm_model dimension rows on one of the two pages.
        sqlBuilder.appendIn("and fentitytypeid",new String[]{EPM_DIMENSIONMANAGER,EPM_DIMENSIONMANAGER_NBG});
        // Only detail rows for the member-sync item are removed, alongside the dimension-type and
        // page filters.
        sqlBuilder.appendIn("and fpermitemid",delPermIds.toArray());
        DB.execute(dbRoute,sqlBuilder);
    }
}
