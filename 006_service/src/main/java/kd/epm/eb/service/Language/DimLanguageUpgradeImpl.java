/*
 * Runs a multi-language upgrade for one model, or for all models when the id is null.
 * executeUpgrade runs its steps in a fixed order: view members, dimension views, the one-time
 * analyse-report language update, task-list catalogs, then weave descriptions. Most steps clear
 * their entity cache after writing. The view-member and dimension-view steps let exceptions
 * propagate and end the run with a failed result. The task-list and weave steps log and swallow
 * their own errors. In every case the finally block calls CubeUtils.updateCubeVersion and evicts
 * the model from the model cache, or evicts every model when no id was given.
 */
package kd.epm.eb.service.Language;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.service.upgrade.UpgradeResult;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.CacheServiceHelper;
import kd.epm.eb.common.utils.CommonServiceHelper;
import kd.epm.eb.common.utils.CubeUtils;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.LogStats;

import org.jetbrains.annotations.NotNull;

public class DimLanguageUpgradeImpl extends LanguageUpgradeImpl {


    /**
     * ver 参数作为模型id使用
     */
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration,
                                                    String dbKey, String sqlFileName) {

        return executeUpgrade(IDUtils.toLong(ver));
    }

    public UpgradeResult executeUpgrade(Long modelId){
        UpgradeResult result = new UpgradeResult();
        LogStats stats = new LogStats("budget-upgrade-log:");
        stats.addInfo("begin-upgrade-language.");

        // A null model id is not logged here; in the finally block it clears every cached model
        // instead of just one.
        if(IDUtils.isNotNull(modelId)){
            stats.addInfo("modelId:" + modelId);
        }

        try {
            // 成员视图升级
            upgradeViewMember(modelId, stats);

            stats.add("end-upgrade-viewMember.");

            // 维度视图
            upgradeDimView(modelId, stats);
            stats.add("end-upgrade-dimView.");

            // 分析报板
            AnalyseRptLangUpServiceImpl.update();

            // 升级任务列表v多语言升级
            upgradeTaskList(modelId, stats);
            stats.add("end-upgrade-taskList.");

            // 多维度对比分析多语言升级
            upgradeWeaveDesc(modelId, stats);
            stats.add("end-upgrade-weaveDesc.");

            result.setLog("language-upgrade-success.");
        } catch (Exception ex){
            log.error("languageUpgradeImpl-error:", ex);
            result.setSuccess(false);
            String error = CommonServiceHelper.getStackTraceStr(ex);
            stats.addInfo(error);
            result.setErrorInfo(error);
            return result;
        } finally {
            // Runs after success and after failure alike, so cached model data is always dropped
            // once the tables may have changed.
            if(IDUtils.isNotNull(modelId)){
                CubeUtils.updateCubeVersion(modelId);
                ModelCacheContext.removeModel(modelId);
            } else {
                ModelCacheContext.removeAllModel();
            }
            stats.addInfo("end-upgrade-language.");
            log.info(stats.toString());
        }
        return result;
    }


    /**
     * 视图成员升级多语言
     */
    private void upgradeViewMember(Long modelId, @NotNull LogStats stats) {
        // Passes the base table, its language table, the fmodelid filter column and the name and
        // simple-name fields to the shared multi-language upgrade.
        upgradeMultiLanguage(modelId,"fmodelid","t_eb_viewmember", "t_eb_viewmember_l",
                new String[]{FIELD_NAME, FIELD_SIMPLE_NAME}, stats);
        // The cache is cleared after the write so the entity reloads the upgraded language rows.
        CacheServiceHelper.clearEntityCache("eb_viewmember");
    }

    /**
     * 维度表格视图升级多语言
     */
    private void upgradeDimView(Long modelId, @NotNull LogStats stats) {
        upgradeMultiLanguage(modelId,"fmodelid","t_eb_dimensionview", "t_eb_dimensionview_l",
                new String[]{FIELD_NAME, FIELD_DESCRIPTION}, stats);
        CacheServiceHelper.clearEntityCache("eb_dimensionview");
    }

    /**
     * 升级填报任务列表多语言
     */
    private void upgradeTaskList(Long modelId, @NotNull LogStats stats) {
        try {
            // 任务目录替换
            String querySql = "select fid,fcatalog from t_eb_tasklist where fid in(select fid from t_eb_tasklist_l where fcatalog=' ')";
            // Each entry is [catalog, fid], matching the placeholder order of the update below.
            List<Object[]> updateParameters = new ArrayList<>(16);

            // Picks base task lists that own at least one language row whose catalog is a single
            // space, along with their base catalog.
            try (DataSet ds = DB.queryDataSet("querySrcTable", BgBaseConstant.epm, querySql)) {
                if (ds != null) {
                    for (Row row : ds) {
                        Long id = row.getLong("fid");
                        String catalog = row.getString("fcatalog");

                        Object[] param = new Object[2];
                        param[0] = catalog;
                        param[1] = id;
                        updateParameters.add(param);
                    }
                }
            }
            // The fcatalog=' ' condition limits the copy to placeholder rows, so filled
            // translations keep their text and a second run finds nothing to change.
            String sql = "update t_eb_tasklist_l set fcatalog=? where fid = ? and fcatalog=' '";
            DB.executeBatch(BgBaseConstant.epm, sql, updateParameters);
            CacheServiceHelper.clearEntityCache("eb_tasklist");

        } catch (Exception e) {
            log.error("upgradeTaskList error:", e);
        }
    }

    /**
     * 升级多维度对比分析多语言
     */
    private void upgradeWeaveDesc(Long modelId, @NotNull LogStats stats) {
        //多语言升级
        try {
            // Passes null in place of the model column name, where the view-member and
            // dimension-view steps pass fmodelid.
            upgradeMultiLanguage(modelId,null,"t_eb_weavedescentity",
                    "t_eb_weavedescentity_l", new String[]{"fdesc"}, stats);
            CacheServiceHelper.clearEntityCache("eb_weavedescentity");
        } catch (Exception e) {
            log.error("upgradeWeaveDesc error:", e);
        }
    }

}
