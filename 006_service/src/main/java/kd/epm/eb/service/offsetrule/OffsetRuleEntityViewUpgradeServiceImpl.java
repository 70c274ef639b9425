/*
 * Fills in the missing entity view of offset rules. Each row of t_eb_offsetrule whose fentityview
 * is 0 is resolved in two steps: first to its model's dimension numbered Entity, then to the
 * default view of the view group that the view entry links to for that business model and
 * dimension. That view id is written back to the rule. The whole pass runs in a new transaction
 * that is rolled back on any exception, and the message and stack trace are returned as the
 * upgrade log.
 */
package kd.epm.eb.service.offsetrule;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;

public class OffsetRuleEntityViewUpgradeServiceImpl implements IUpgradeService {

    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();

        // Both lookups are cached for one call only: dimensions by model id and views by business
        // model id. A stored 0 means nothing was found, so later rules with the same key skip
        // without querying again.
        Map<Long, Long> dimensionIdMap = new HashMap<>(16);
        Map<Long, Long> defaultViewIdMap = new HashMap<>(16);

        try (TXHandle tx = TX.requiresNew("OffsetRuleEntityViewUpdate")) {
            try {
                DBRoute route = DBRoute.of("epm");

                String sql = "select fid, fmodelid, fbusmodelid from t_eb_offsetrule where fentityview=0";
                try (DataSet offsetRuleSet = DB.queryDataSet("getOffsetRule", route, sql)) {
                    for (Row row : offsetRuleSet) {
                        long id = row.getLong("fid");
                        long modelId = row.getLong("fmodelid");
                        long bizModelId = row.getLong("fbusmodelid");

                        Long dimId = getDimId(dimensionIdMap, modelId, route);
                        // A value of 0 means the model has no Entity dimension, and the rule keeps
                        // fentityview 0.
                        if (dimId <= 0) {
                            continue;
                        }

                        // Because the cache key is the business model id alone, the first rule
                        // seen for a business model decides the view for every later rule with
                        // that business model.
                        Long viewId = getViewId(defaultViewIdMap, bizModelId, dimId, route);
                        if (viewId <= 0) {
                            continue;
                        }

                        String updateSql = "update t_eb_offsetrule set fentityview=? where fid=?";
                        List<Object> paramList = Lists.newArrayList(viewId, id);
                        executeUpdate(route, updateSql, paramList);
                    }
                }
                // Success is set only after every selected rule has been handled.
                result.setSuccess(true);
            } catch (Exception ex) {
                result.setSuccess(false);
                StackTraceElement[] arr = ex.getStackTrace();
                String message = ex.getMessage();
                // getMessage can return null, so a fixed prefix is used and the stack trace lines
                // follow it.
                if (message == null) {
                    message = "error :";
                }
                StringBuilder sb = new StringBuilder(message);
                for (StackTraceElement ele : arr) {
                    sb.append(ele.toString()).append("\r\n");
                }
                result.setLog(sb.toString());
                result.setErrorInfo(sb.toString());
                // Rolling back undoes every update made earlier in this pass, not just the one
                // that failed.
                tx.markRollback();
            }
        }
        return result;
    }

    private Long getDimId(Map<Long, Long> dimensionIdMap, long modelId, DBRoute route) {
        return dimensionIdMap.computeIfAbsent(modelId, k -> {
            // Only the first returned row is used.
            String dimSql = "select fid from t_eb_dimension t where t.fmodelid = " + modelId + " and t.fnumber='Entity'";
            try (DataSet dimensionSet = DB.queryDataSet("getDimensionId", route, dimSql)) {
                if (dimensionSet.hasNext()) {
                    return dimensionSet.next().getLong("fid");
                }
            }
            return 0L;
        });
    }

    private Long getViewId(Map<Long, Long> defaultViewIdMap, long bizModelId, long dimId, DBRoute route) {
        return defaultViewIdMap.computeIfAbsent(bizModelId, k -> {
            // The inner select picks the view group of the view entry whose fid is the business
            // model id and whose dimension is dimId. The outer select reads that group's default
            // view.
            String defaultViewSql =
                    "select fdefaultview from t_eb_dimensionview_group where fid = (" +
                            "    select fviewgroupid from t_eb_viewentry t where t.fid = " + bizModelId + " and t.fdimensionid=" + dimId +
                            ")";
            try (DataSet viewSet = DB.queryDataSet("getDefaultViewId", route, defaultViewSql)) {
                if (viewSet.hasNext()) {
                    return viewSet.next().getLong("fdefaultview");
                }
            }
            return 0L;
        });
    }

    /**
     * Parameters bind positionally to the ? marks in order, so the update passes the view id first
     * and the rule id second.
     */
    private void executeUpdate(DBRoute route, String sql, List<Object> paramList) {
        DB.execute(route, sql, paramList.toArray(new Object[0]));
    }
}
