/*
 * Indexes a model's custom properties, values and member links by dimension number. The
 * constructor first maps each value by id and groups values by dimension and long number. It then
 * groups member ids by dimension and value long number, using only links whose value is known.
 * Finally it creates one MemberProDimensionCache per distinct dimension among the properties, each
 * given the full lists plus these shared indexes. Lookups go through the dimension number and
 * return null, or an empty list, when that dimension has no properties.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;

/**
 * The custom properties of a model's members: one MemberProDimensionCache per dimension that has
 * properties.
 */
public class MemberPropCache {

    /**
     * The model cache this was built from; MemberPropCacheService compares it by identity to
     * decide whether to rebuild.
     */
    private final IModelCacheHelper modelCache;
    private final Map<String, MemberProDimensionCache> dimensionCaches = new HashMap<>();

    public MemberPropCache(IModelCacheHelper modelCache, List<CustomProperty> properties,
                           List<CustomPropertyValue> propertyValues, List<CustomPropRelation> propRelations) {
        this.modelCache = modelCache;
        Map<Long, CustomPropertyValue> valueById = new HashMap<>();
        Map<String, Map<String, CustomPropertyValue>> valueMapByDim = new HashMap<>();
        for (CustomPropertyValue value : propertyValues) {
            valueById.put(value.getId(), value);
            // Grouped under the property's foreign key, which the loop below uses as the dimension
            // number; within one dimension a later value with the same long number replaces the
            // earlier one, and insertion order is kept.
            valueMapByDim.computeIfAbsent(value.getProp().getForeignKey(), k -> new LinkedHashMap<>())
                    .put(value.getLongNumber(), value);
        }
        Map<String, Map<String, Set<Long>>> memberIdsByDim = new HashMap<>();
        for (CustomPropRelation relation : propRelations) {
            CustomPropertyValue value = valueById.get(relation.getPropValueId());
            if (value != null) {
                // Member ids sit in a set, so a member linked to the same value twice is counted
                // once; links whose value id is unknown are dropped.
                memberIdsByDim.computeIfAbsent(value.getProp().getForeignKey(), k -> new HashMap<>())
                        .computeIfAbsent(value.getLongNumber(), k -> new HashSet<>()).add(relation.getMemberId());
            }
        }
        Long modelId = modelCache.getModelobj().getId();
        for (CustomProperty property : properties) {
            String dimNumber = property.getForeignKey();
            // Several properties of one dimension share one cache: only the first property of a
            // dimension creates it, and every dimension cache receives all properties and values,
            // not only its own.
            if (!dimensionCaches.containsKey(dimNumber)) {
                MemberProDimensionCache cache = new MemberProDimensionCache(modelId, dimNumber, properties,
                        propertyValues, propRelations, valueMapByDim, memberIdsByDim);
                // Each dimension cache is given the same model cache instance this object holds.
                cache.setModelCache(modelCache);
                dimensionCaches.put(dimNumber, cache);
            }
        }
    }

    public IModelCacheHelper getModelCache() {
        return modelCache;
    }

    /**
     * The properties of a dimension; null when it has none.
     */
    private MemberProDimensionCache getDimensionCache(String dimNumber) {
        return dimensionCaches.get(dimNumber);
    }

    public CustomProperty getProperty(String dimNumber, String propNumber) {
        MemberProDimensionCache cache = getDimensionCache(dimNumber);
        return cache == null ? null : cache.getProperty(dimNumber, propNumber);
    }

    public CustomPropertyValue getPropertyValue(String dimNumber, String propNumber, String valueNumber) {
        MemberProDimensionCache cache = getDimensionCache(dimNumber);
        return cache == null ? null : cache.getPropertyValue(dimNumber, propNumber, valueNumber);
    }

    /**
     * A value by its long number, "propNumber!valueNumber".
     */
    public CustomPropertyValue getPropertyValue(String dimNumber, String longNumber) {
        MemberProDimensionCache cache = getDimensionCache(dimNumber);
        return cache == null ? null : cache.getPropertyValue(longNumber);
    }

    /**
     * A value of a dimension by its id; null when the dimension has no such value.
     */
    public CustomPropertyValue getPropertyValue(String dimNumber, Long propValueId) {
        MemberProDimensionCache cache = getDimensionCache(dimNumber);
        return cache == null ? null : cache.getPropertyValue(propValueId);
    }

    public CustomPropertyValue getPropertyValueByMemNumber(String dimNumber, String propNumber, String memberNumber) {
        MemberProDimensionCache cache = getDimensionCache(dimNumber);
        return cache == null ? null : cache.getPropertyValueByMemNumber(dimNumber, propNumber, memberNumber);
    }

    /**
     * The members of a view (0: the dimension) that have the property value.
     */
    public List<Member> getMembersByPropValues(Long dimId, Long viewId, Long propValueId) {
        List<Member> members = new ArrayList<>();
        Dimension dimension = modelCache.getDimension(dimId);
        // A dimension unknown to the model cache, or one without properties, yields the empty
        // list.
        MemberProDimensionCache cache = dimension == null ? null : getDimensionCache(dimension.getNumber());
        if (cache == null) {
            return members;
        }
        // Members are resolved in the tree of the given view, so a member linked to the value but
        // absent from that view is skipped.
        AbstractTree tree = dimension.getTree(viewId);
        for (CustomPropRelation relation : cache.getPropRelations()) {
            // propValueId must not be null, since equals is called on it. Every relation of the
            // dimension cache is scanned in order, so the result follows relation order, and a
            // member linked to the value by two relations is added twice.
            Member member = propValueId.equals(relation.getPropValueId()) ? tree.getMember(relation.getMemberId()) : null;
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
}
