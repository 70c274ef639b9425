package kd.epm.eb.common.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class ModelServiceHelper {

    /**
     * Whether the epm_model row is one of the earlier EB models.
     */
    public static boolean isEBModel(DynamicObject model) {
        // The stored report type is compared with the EB index, so a null type is not EB.
        return ApplicationTypeEnum.EB.getIndex().equals(model.getString("reporttype"));
    }

    /**
     * Whether the model is a business-model (BGMD) model.
     */
    public static boolean isBGMDModel(Long modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "reporttype", new QFilter("id", "=", modelId).toArray());
        // An unknown model id gives false.
        return model != null && ApplicationTypeEnum.BGMD.getIndex().equals(model.getString("reporttype"));
    }

    /**
     * The ids of the model's managers (t_eb_modelmanager): the users named, and the users of the user
     * groups named.
     */
    public static Set<Long> getManagersByModel(Long modelId, boolean withUsers, boolean withGroupUsers) {
        // The linked set keeps an id only once, even when it is found both directly and through a
        // group, and keeps first-seen order.
        Set<Long> managers = new LinkedHashSet<>();
        String sql = "select m.fuserid, s.fuserid fgroupuserid from t_eb_modelmanager m"
                + " left join t_sec_usergroupstaff s on s.fusergroupid = m.fusergroupid where m.fid = ?";
        try (DataSet ds = DB.queryDataSet("getManagersByModel", BgBaseConstant.epm, sql, new Object[]{modelId})) {
            for (Row row : ds) {
                // Id 0 means this row names no user.
                if (withUsers && row.getLong("fuserid") != 0L) {
                    managers.add(row.getLong("fuserid"));
                }
                if (withGroupUsers && row.getLong("fgroupuserid") != null) {
                    managers.add(row.getLong("fgroupuserid"));
                }
            }
        }
        return managers;
    }
}
