package kd.epm.eb.common.utils;

import java.util.Collections;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.ModelCacheContext;

/**
 * Views of dimensions: the report's view of a dimension is keyed by the dimension number, and a
 * partition (an area of the report) may use another view, keyed "dimension.partition"; a business
 * model has a default view per dimension.
 */
public class DimensionViewServiceHelper {

    public static final String PARTITION_SEPARATOR = ".";

    /**
     * The view of the dimension in the partition, or else the report's view of the dimension.
     */
    public static Long getViewId(Map<String, Long> dimViews, String dim, String partition) {
        // For example, dimension "D" in partition "p1" looks up "D.p1" first, then "D".
        Long viewId = partition == null ? null : dimViews.get(dim + PARTITION_SEPARATOR + partition);
        // A partition key mapped to null also falls back to the report's view.
        return viewId != null ? viewId : dimViews.get(dim);
    }

    /**
     * The default view of each dimension of the business model, by dimension number; empty when
     * there is no such business model.
     */
    public static Map<String, Long> getViewIdByBusModelId(long busModelId) {
        DynamicObject bizModel = QueryServiceHelper.queryOne("eb_businessmodel", "model", new QFilter("id", "=", busModelId).toArray());
        if (bizModel == null) {
            // This is an immutable empty map; callers must not add to it.
            return Collections.emptyMap();
        }
        // The views come from the cached model that the business model belongs to.
        return ModelCacheContext.getOrCreate(bizModel.getLong("model")).getViewsByBusModel(busModelId);
    }

    /**
     * The default view of the dimension in the business model; 0 (the dimension's own tree) when it
     * has none.
     */
    public static Long getViewIdByBusModelId(long busModelId, String dimNumber) {
        // A dimension without a view gives 0L, never null.
        return getViewIdByBusModelId(busModelId).getOrDefault(dimNumber, 0L);
    }
}
