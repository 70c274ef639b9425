/*
 * Tells whether a model belongs to the new EB application, either from the report type on its
 * epm_model row or from the cached model, and loads an entity's default object for a model.
 */
package kd.epm.eb.common.utils;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class NewEbAppUtil {

    public static boolean isNewEbModel(DynamicObject model) {
        return ApplicationTypeEnum.NEWEB.getIndex().equals(model.getString("reporttype"));
    }

    public static boolean isNewEbModel(Long modelId) {
        return ModelCacheContext.getOrCreate(modelId).getModelobj().isModelByNewEB();
    }

    /**
     * The default object of an entity for a model: the first one created for it.
     */
    public static DynamicObject getDefaultObj(String entityName, Long modelId) {
        DynamicObject[] objs = BusinessDataServiceHelper.load(entityName, "id", new QFilter("model", "=", modelId).toArray(), "id");
        // With the rows ordered by id, the lowest id is taken; null when the model has no object
        // of that entity.
        return objs.length == 0 ? null : objs[0];
    }
}
