package kd.epm.eb.common.model;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.utils.ModelServiceHelper;

/**
 * A model (epm_model) as the services see it: its id, number and cached structure.
 */
public class BizModel {

    private final Long id;

    public BizModel(Long id) {
        this.id = id;
    }

    /**
     * Whether the epm_model row is one of the models built by the EB application.
     */
    public static boolean isEBByModel(DynamicObject model) {
        // A null row gives false without calling the helper.
        return model != null && ModelServiceHelper.isEBModel(model);
    }

    public Long getId() {
        return id;
    }

    public IModelCacheHelper getModelCache() {
        // The cache is looked up by id on each call; nothing is held on this object.
        return ModelCacheContext.getOrCreate(id);
    }
}
