package kd.epm.eb.formplugin.importplugin;

import kd.bos.form.IPageCache;
import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * What a member import or export works on: the model and the dimension (the page cache and member
 * tree entity of the calling form are not needed for the template).
 */
public class ImportContext {

    /**
     * Fixed at construction, so one context serves a single dimension of a single model.
     */
    private final IModelCacheHelper modelCache;
    private final String dimNumber;
    private final String dimName;

    public ImportContext(IPageCache pageCache, IModelCacheHelper modelCache, String dimNumber, String dimName, String memberKey) {
        this.modelCache = modelCache;
        this.dimNumber = dimNumber;
        this.dimName = dimName;
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    public String getDimNumber() {
        return dimNumber;
    }

    public String getDimName() {
        return dimName;
    }
}
