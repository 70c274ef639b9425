/*
 * Keeps one MemberPropCache per account and model, built from three queries over the model's
 * custom properties, their values and the links from values to members. getOrCreate first resolves
 * the model cache. It then reuses the stored property cache only while that cache was built
 * against this very model cache instance; otherwise load rebuilds it. load reads properties first
 * so that each value can be attached to its property, and a value whose property was left out is
 * left out too.
 */
package kd.epm.eb.common.cache.propertycache;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * The custom-property caches of each account's models. A model's properties are loaded with its
 * model cache and again whenever the model cache is created anew.
 */
public class MemberPropCacheService {

    /**
     * Keyed by "accountId.modelId", so model 42 under account A1 is stored as "A1.42", and the
     * same model id under two accounts keeps two separate caches.
     */
    private static final Map<String, MemberPropCache> CACHES = new ConcurrentHashMap<>();

    private MemberPropCacheService() {
    }

    public static MemberPropCache getOrCreate(Long modelId) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // ConcurrentHashMap.compute runs the remapping for one key atomically, so callers for the
        // same key wait rather than load twice. The check is by identity (==): once
        // ModelCacheContext hands out a new model cache instance, the properties are reloaded even
        // if nothing in them changed.
        return CACHES.compute(RequestContext.get().getAccountId() + "." + modelId,
                (k, cache) -> cache != null && cache.getModelCache() == modelCache ? cache : load(modelCache));
    }

    private static MemberPropCache load(IModelCacheHelper modelCache) {
        // The model id is the single bind parameter shared by all three queries.
        Object[] model = {modelCache.getModelobj().getId()};
        Map<Long, CustomProperty> properties = new LinkedHashMap<>();
        try (DataSet ds = DB.queryDataSet("loadCustomProperty", BgBaseConstant.epm,
                "select fid, fnumber, fdimensionid from t_eb_customproperty where fmodelid = ?", model)) {
            for (Row row : ds) {
                Dimension dimension = modelCache.getDimension(row.getLong("fdimensionid"));
                // Properties whose dimension the model cache does not know are skipped, and so are
                // their values below.
                if (dimension != null) {
                    properties.put(row.getLong("fid"), new CustomProperty(row.getLong("fid"), row.getString("fnumber"),
                            dimension.getId(), dimension.getNumber()));
                }
            }
        }
        List<CustomPropertyValue> values = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("loadCustomPropertyValue", BgBaseConstant.epm,
                "select fid, fnumber, fpropertyid from t_eb_custompropertyvalue where fmodelid = ?", model)) {
            for (Row row : ds) {
                CustomProperty property = properties.get(row.getLong("fpropertyid"));
                // Values whose property id is not among the loaded properties are dropped here.
                if (property != null) {
                    values.add(new CustomPropertyValue(row.getLong("fid"), row.getString("fnumber"), property));
                }
            }
        }
        List<CustomPropRelation> relations = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("loadCustomPropRelation", BgBaseConstant.epm,
                "select fpropvalueid, fmemberid from t_eb_custompropertyrelation where fmodelid = ?", model)) {
            // Relations are not checked against the values here; MemberPropCache groups only those
            // whose value it knows.
            for (Row row : ds) {
                relations.add(new CustomPropRelation(row.getLong("fpropvalueid"), row.getLong("fmemberid")));
            }
        }
        // Properties are passed in query order, which the LinkedHashMap kept.
        return new MemberPropCache(modelCache, new ArrayList<>(properties.values()), values, relations);
    }
}
