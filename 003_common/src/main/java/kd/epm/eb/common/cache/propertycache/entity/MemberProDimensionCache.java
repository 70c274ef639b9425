/*
 * Holds one dimension's custom properties, their values and the links from values to members
 * within a model, filtered once at construction and then served through lookup methods. The
 * constructor keeps only properties whose foreign key is the dimension number. It then keeps only
 * values whose foreign key is a kept property key, and only relations whose value id is a kept
 * value key. Prebuilt maps keyed by property number, "!" and value number supply the value lookup
 * and the member-id sets. Member ids become member numbers lazily on first use through the model
 * cache, which is itself resolved from the model id unless one is set.
 */
package kd.epm.eb.common.cache.propertycache.entity;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.entity.property.CustomPropRelation;
import kd.epm.eb.common.entity.property.CustomProperty;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.entity.property.IPropertyFilter;
import kd.epm.eb.common.model.IBaseData;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;

import org.apache.commons.collections4.MapUtils;

/**
 * 成员维度属性缓存
 */
public class MemberProDimensionCache {

    private static final Log log = LogFactory.getLog(MemberProDimensionCache.class);

    /**
     * 模型id
     */
    private Long modelId;

    /**
     * 维度编码
     */
    private String dimensionNumber;

    /**
     * 版本id
     */
    private String versionId;

    /**
     * 模型级缓存
     */
    private IModelCacheHelper modelCache;

    /**
     * 属性
     */
    private Map<Long/**属性id*/, CustomProperty> properties;

    /**
     * 属性值内容
     */
    private Map<Long/**属性值内容id*/, CustomPropertyValue> propertyValues;

    /**
     * 属性值与成员关系
     */
    private List<CustomPropRelation> propRelations;

    /**
     * Value lookup keyed by property number, "!" and value number; empty when the constructor's
     * map has no entry for this dimension.
     */
    private Map<String, CustomPropertyValue> propertyValueMap = null;

    /**
     * Derived on first use from propertyValueRefMemberIdMap with the same keys but member numbers
     * instead of ids; null means not built yet.
     */
    private Map<String, Set<String>> propertyValueRefMemberMap = null;
    /**
     * Member ids per value key, taken as is from the constructor's map for this dimension, so it
     * may be null.
     */
    private Map<String,Set<Long>> propertyValueRefMemberIdMap = null;

    /**
     * 默认构造
     */
    public MemberProDimensionCache() {
    }

    /**
     * Filtering is chained, so each step depends on the one before: properties first, then their
     * values, then relations. Both outer maps must be non-null because get is called on them
     * directly. A missing entry for this dimension gives an empty value map but a null member-id
     * map.
     */
    public MemberProDimensionCache(
            Long modelId, final String dimensionNumber,
            List<CustomProperty> properties,
            List<CustomPropertyValue> propertyValues,
            List<CustomPropRelation> propRelations,
            Map<String, Map<String, CustomPropertyValue> > propertyValueMap,
            Map<String, Map<String, Set<Long>> > propertyValueRefMemberMap) {

        this.properties = toMap(Sets.newHashSet(dimensionNumber), properties);
        Set<String> propIds = getKey(this.properties.values());
        this.propertyValues = toMap(propIds, propertyValues);

        Set<String> propValueIds = getKey(this.propertyValues.values());

        //初始化基本内容
        this.modelId = modelId;
        this.dimensionNumber = dimensionNumber;
        this.propRelations = new ArrayList<>(10);
        if (propRelations != null) {
            for (CustomPropRelation cpr : propRelations) {
                // propValueIds is never null here because getKey always returns a set, so a
                // relation survives only if its value id, as a string, is a kept value key.
                if (propValueIds != null &&
                        !propValueIds.contains(String.valueOf(cpr.getPropValueId()))) {
                    continue;
                }

                this.propRelations.add(cpr);
            }
        }

        this.propertyValueMap = getMap(propertyValueMap.get(this.dimensionNumber));
        this.propertyValueRefMemberIdMap = propertyValueRefMemberMap.get(this.dimensionNumber);

    }


    private <V> Map<String, V> getMap(Map<String, V> dataMap){
        return dataMap != null ? dataMap : Collections.emptyMap();
    }

    /**
     * A null collection gives an empty set, so callers can filter against the result without a
     * null check.
     */
    private Set<String> getKey(Collection<? extends IPropertyFilter> properties) {
        Set<String> keys = new HashSet<>(16);
        if (properties != null) {
            for (IPropertyFilter f : properties) {
                keys.add(f.getKey());
            }
        }

        return keys;
    }

    /**
     * Indexes the list by IBaseData id in input order and drops elements that are not IBaseData.
     * IPropertyFilter elements are kept only when their foreign key is in filter. A null or empty
     * list gives an immutable empty map. A repeated id keeps the last element at the first one's
     * position.
     */
    private <K, V> Map toMap(final Set<String> filter, final List<V> collection) {
        if (collection == null || collection.isEmpty()) {
            return Collections.emptyMap();
        }

        Map<Long/**数据id**/, V> map = Maps.newLinkedHashMap();
        for (V v : collection) {
            if (!(v instanceof IBaseData)) {
                continue;
            }

            // 非IPropertyFilter数据不做过滤
            if (filter == null || !(v instanceof IPropertyFilter) ||
                    filter.contains(((IPropertyFilter) v).getForeignKey())) {
                map.put(((IBaseData) v).getId(), v);
            }
        }

        return map;
    }

    /**
     * Resolved on first use from modelId unless setModelCache supplied a helper earlier.
     */
    private IModelCacheHelper getModelCache() {
        if (modelCache == null) {
            modelCache = ModelCacheContext.getOrCreate(modelId);
        }

        return modelCache;
    }

    public void setModelCache(IModelCacheHelper modelCache) {
        this.modelCache = modelCache;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
        log.info("versionid = " + versionId + ";modelid=" + getModelId() + ";dimensionNumber=" + getDimensionNumber());
    }

    public Long getModelId() {
        return modelId;
    }

    public String getDimensionNumber() {
        return dimensionNumber;
    }

    public Map<String, CustomPropertyValue> getPropertyValueMap() {
        if (this.propertyValueMap == null) {
            this.propertyValueMap = Collections.emptyMap();
        }
        return propertyValueMap;
    }

    /**
     * Built once. For each value key, the stored id set is expanded by dimension.getStructOfMember
     * into members and reduced to their numbers. A null or empty id map caches an immutable empty
     * map instead, so the dimension is never looked up.
     */
    public Map<String, Set<String>> getPropertyValueRefMemberMap() {
        if (this.propertyValueRefMemberMap == null) {

            if (CollectionUtils.isNotEmpty(this.propertyValueRefMemberIdMap)) {
                this.propertyValueRefMemberMap = Maps.newHashMapWithExpectedSize(this.propertyValueRefMemberIdMap.size());

                Dimension dimension = getModelCache().getDimension(getDimensionNumber());

                for(Map.Entry<String,Set<Long>> propValue : this.propertyValueRefMemberIdMap.entrySet()) {
                    List<Member> members = dimension.getStructOfMember(propValue.getValue());
                    this.propertyValueRefMemberMap.put(propValue.getKey(),
                            members.stream().map(Member::getNumber).collect(Collectors.toSet()));
                }

            } else {
                this.propertyValueRefMemberMap = Collections.emptyMap();
            }
        }
        return propertyValueRefMemberMap;
    }

    public CustomProperty getProperty(Long propId) {
        return properties.get(propId);
    }

    /**
     * Scans all kept properties for one whose dimension id equals the id of dimNumber in the model
     * cache and whose number is propNum; the first match in insertion order wins.
     */
    public CustomProperty getProperty(final String dimNumber, final String propNum) {
        if (dimNumber == null || propNum == null) {
            return null;
        }

        IModelCacheHelper modelCache = getModelCache();
        Dimension dimension = modelCache.getDimension(dimNumber);

        for (CustomProperty property : properties.values()) {
            if (dimension.getId().equals(property.getDimId())
                    && propNum.equals(property.getNumber())) {

                return property;
            }
        }

        return null;
    }

    public CustomPropertyValue getPropertyValue(Long propValueId) {
        return propertyValues.get(propValueId);
    }

    /**
     * The result follows the order of propValueIds. Ids with no kept value are skipped, so the
     * list may be shorter than the input.
     */
    public List<CustomPropertyValue> getPropertyValue(Collection<Long> propValueIds) {
        if (propValueIds == null || propValueIds.isEmpty()) {
            // 返回最好不要为NULL  不好判断
            return Collections.emptyList();
        }

        List<CustomPropertyValue> props = new ArrayList<>(propValueIds.size());
        propValueIds.stream().filter(propValueId -> (propertyValues.containsKey(propValueId)))
                .forEach(propValueId -> props.add(propertyValues.get(propValueId)));

        return props;
    }

    /**
     * dimNumber is not used: with propNum P and propValueNum V, the lookup key is P!V.
     */
    public CustomPropertyValue getPropertyValue(final String dimNumber, final String propNum, final String propValueNum) {

        return getPropertyValue(String.join("!", propNum, propValueNum));
    }

    public CustomPropertyValue getPropertyValue(final String customPropertyValueLongNumberString) {

        return getPropertyValueMap().get(customPropertyValueLongNumberString);
    }

    public CustomPropertyValue getPropertyValueByMemNumber(final String dimNumber, final String propNum, String memNumber) {

        if (dimNumber == null || propNum == null || memNumber == null) {
            return null;
        }

        // Scan order of the map decides which value wins when a member belongs to several values
        // of the property.
        for (Map.Entry<String, Set<String>> entry : getPropertyValueRefMemberMap().entrySet()) {
            String key = entry.getKey();
            Set<String> value = entry.getValue();
            // Appending "!" keeps a propNum of A from matching keys that belong to a property A1.
            if (value.contains(memNumber) && key.startsWith(propNum + "!")) {
                return getPropertyValueMap().get(key);
            }
        }

        return null;
    }


    public List<CustomProperty> getPropertiesByDim(Long dimensionId) {
        return properties.values().stream().filter(e -> e.getDimId().equals(dimensionId))
                .collect(Collectors.toList());
    }

    public List<CustomProperty> getPropertiesByDim(String dimensionNumber) {
        IModelCacheHelper modelCache = getModelCache();
        Dimension dimension = modelCache.getDimension(dimensionNumber);

        return getPropertiesByDim(dimension.getId());
    }

    public Map<Long, CustomPropertyValue> getPropertyValues() {
        return propertyValues;
    }

    /**
     * An id rejected by IDUtils.isNull gives an empty list. Values whose property is null are
     * skipped.
     */
    public List<CustomPropertyValue> getPropertyValuesByProp(Long propId) {
        if (IDUtils.isNull(propId)) {

            return Collections.emptyList();

        }

        return getPropertyValues().values().stream()
                .filter(e -> e.getProp() != null && propId.equals(e.getProp().getId()))
                .collect(Collectors.toList());
    }

    /**
     * Deciding whether a value's property is in dimProperties relies on the equals and hashCode of
     * CustomProperty.
     */
    public List<CustomPropertyValue> getPropertyValuesByDim(Long dimId) {
        if (IDUtils.isNull(dimId)) {

            return Collections.emptyList();

        }

        Set<CustomProperty> dimProperties = properties.values().stream()
                .filter(e -> dimId.equals(e.getDimId()))
                .collect(Collectors.toSet());

        return propertyValues.values().stream()
                .filter(e -> dimProperties.contains(e.getProp())).collect(Collectors.toList());

    }


    public List<CustomPropRelation> getPropRelations() {
        return propRelations;
    }

    /**
     * dimNumber is not used. An empty member map gives an empty set, but a key missing from a
     * non-empty map gives null.
     */
    public Set<String> getRefMembers(final String dimNumber, final String propNumber, final String propValueNumber) {

        if (MapUtils.isEmpty(getPropertyValueRefMemberMap())) {
            return Collections.emptySet();
        }

        return getPropertyValueRefMemberMap().get(propNumber + "!" + propValueNumber);
    }

    /**
     * The key has the same property!value form as in getRefMembers. Unlike getRefMembers, this
     * returns null both for a missing key and when the dimension has no mapped members.
     */
    public Set<String> getRefMembersByLongNumber(final String dimNumber, final String longNumber) {

        return getPropertyValueRefMemberMap().get(longNumber);
    }
}
