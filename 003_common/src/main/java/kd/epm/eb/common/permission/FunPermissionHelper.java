package kd.epm.eb.common.permission;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

/**
 * Function permissions of the models: granted by a model to all its users, or through roles.
 */
public class FunPermissionHelper {

    /**
     * The models that grant the permission item of the form to all their users.
     */
    public static Set<Long> getEffectiveByPermItemModel(String entityNum, ApplicationTypeEnum app, String permItemId) {
        // This keeps insertion order and holds each model once; it is empty when no model grants
        // the item.
        Set<Long> ids = new LinkedHashSet<>();
        try (DataSet ds = DB.queryDataSet("getEffectiveByPermItemModel", BgBaseConstant.epm, "select fmodelid from t_eb_modeldefaultperm"
                + " where fappid = ? and fentity = ? and fpermitemid = ?", new Object[]{app == null ? null : app.getAppnum(), entityNum, permItemId})) {
            for (Row row : ds) {
                ids.add(row.getLong("fmodelid"));
            }
        }
        return ids;
    }

    /**
     * The rows of the data entity (the models, for "epm_model") on which the user's roles grant the
     * permission item of the form.
     */
    public static Set<Long> getRoleModel(Long userId, String dataEntity, ApplicationTypeEnum app, String entityNum, String permItemId) {
        // A null app is passed on as a null app number.
        return PermissionServiceHelper.getRoleDataIds(userId, dataEntity, app == null ? null : app.getAppnum(), entityNum, permItemId);
    }
}
