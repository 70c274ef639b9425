package kd.epm.eb.business.DimensionView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.DimensionViewGroupEnum;
import kd.epm.eb.olap.service.view.bean.UpgradeViewResult;

/**
 * Upgrades the business-model (BGMD) models made before views kept their own members: a model with
 * views and no view member gets the members of its preset dimensions copied into their views, as a
 * new model gets them (ViewMemberPreset).
 */
public class ViewMemberUpgradeService {

    /**
     * Upgrades the old models, or the one given; the message names the models upgraded.
     */
    public static UpgradeViewResult upgradeOldModel(Long modelId) {
        // Only business-model models that have views but no view member at all are picked, so a
        // model once upgraded is not picked again on a rerun.
        SqlBuilder sql = new SqlBuilder().append("select m.fid from t_eb_model m where m.freporttype = ?", ApplicationTypeEnum.BGMD.getIndex())
                .append(" and exists (select 1 from t_eb_dimensionview v where v.fmodelid = m.fid)")
                .append(" and not exists (select 1 from t_eb_viewmember vm where vm.fmodelid = m.fid)");
        if (modelId != null) {
            // With an id the same conditions still apply: a model with view members already, or
            // without views, gives no row and is left alone.
            sql.append(" and m.fid = ?", modelId);
        }
        List<Long> modelIds = new ArrayList<>(16);
        try (DataSet ds = DB.queryDataSet("upgradeOldModel", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                modelIds.add(row.getLong("fid"));
            }
        }
        List<Long> upgraded = new ArrayList<>(modelIds.size());
        for (Long id : modelIds) {
            Map<String, Long> dimIds = DimensionViewPreset.getDimensionIdMap(String.valueOf(id));
            Map<Long, Long> viewMap = new HashMap<>(8);
            // A dimension gets members only when the model has it and it has a view; other groups
            // are skipped.
            for (DimensionViewGroupEnum group : DimensionViewGroupEnum.getAll()) {
                Long dimId = dimIds.get(group.getDimensionNumber());
                Long viewId = dimId == null ? null : getView(id, dimId);
                if (viewId != null) {
                    viewMap.put(dimId, viewId);
                }
            }
            if (!viewMap.isEmpty()) {
                ViewMemberPreset.presetData(String.valueOf(id), viewMap);
                // The cached model is dropped so the next read sees the new view members.
                ModelCacheContext.removeModel(id);
                upgraded.add(id);
            }
        }
        UpgradeViewResult result = new UpgradeViewResult();
        result.setMessage("success, models upgraded: " + upgraded);
        return result;
    }

    /**
     * The view of a dimension that takes its members: the default view of its view group, else its
     * first view; null when it has none.
     */
    private static Long getView(Long modelId, Long dimId) {
        // The left join keeps views that have no view group; they sort after the group's default
        // view, ties going to the lowest id.
        String sql = "select v.fid from t_eb_dimensionview v left join t_eb_dimensionview_group g on g.fid = v.fviewgroupid"
                + " where v.fmodelid = ? and v.fdimensionid = ? order by case when g.fdefaultview = v.fid then 0 else 1 end, v.fid";
        try (DataSet ds = DB.queryDataSet("getUpgradeView", BgBaseConstant.epm, sql, new Object[]{modelId, dimId})) {
            return ds.hasNext() ? ds.next().getLong("fid") : null;
        }
    }
}
