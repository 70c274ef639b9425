package kd.epm.eb.model.utils;

import java.util.LinkedHashSet;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.permission.FunPermissionHelper;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.model.permission.MemberPermHelper;

/**
 * The kind of a model, and the models the current user may work on in a form.
 */
public class ModelUtil {

    /**
     * The view permission item of a form.
     */
    private static final String VIEW_PERM_ITEM = "47150e89000000ac";

    /**
     * The models on which the current user may open the form of the application: those he manages,
     * those granting the form to all their users, and those his roles grant it on.
     */
    public static Set<Long> getModelIdsWithPerm(String entityNum, ApplicationTypeEnum app) {
        // Insertion order is managed models first, then models open to all users, then role
        // grants. The set keeps a model reached in more than one way only once.
        Set<Long> ids = new LinkedHashSet<>(MemberPermHelper.getLimitedModelListByUser());
        ids.addAll(FunPermissionHelper.getEffectiveByPermItemModel(entityNum, app, VIEW_PERM_ITEM));
        ids.addAll(FunPermissionHelper.getRoleModel(UserUtils.getUserId(), "epm_model", app, entityNum, VIEW_PERM_ITEM));
        return ids;
    }

    /**
     * False for any other report type, and also when no model has the id, since the type is then
     * null.
     */
    public static boolean isEbOrBgModel(Long modelId) {
        String type = getReportType(modelId);
        return ApplicationTypeEnum.EB.getIndex().equals(type) || ApplicationTypeEnum.NEWEB.getIndex().equals(type)
                || ApplicationTypeEnum.BG.getIndex().equals(type);
    }

    public static boolean isBGModel(Long modelId) {
        return ApplicationTypeEnum.BG.getIndex().equals(getReportType(modelId));
    }

    private static String getReportType(Long modelId) {
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "reporttype", new QFilter("id", "=", modelId).toArray());
        // Null when no model has the id.
        return model == null ? null : model.getString("reporttype");
    }
}
