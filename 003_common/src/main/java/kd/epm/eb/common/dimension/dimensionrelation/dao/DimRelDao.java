/*
 * Reads and writes dimension relation records of the epm_dimensionrelation entity and keeps a
 * static cache of each relation's version. Versions are cached per account, model and relation.
 * getVersion loads through loadVersion on a miss, and updateVersion stores a new version and then
 * drops the cached entry, so getVersion sees the new value afterwards. The query methods share the
 * selectField list of header fields and entry rows with their dimension, view and property fields.
 * deleteRelation removes a relation together with its member relations in one transaction.
 */
package kd.epm.eb.common.dimension.dimensionrelation.dao;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.enums.dimensionEnums.DimRelationScope;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.IDUtils;

public class DimRelDao {

    private static final Log log = LogFactory.getLog(DimRelDao.class);

    private final static String ENTITY_NAME = "epm_dimensionrelation";

    /**
     * Bounds versionCache to at most 100 keys, each dropped 2 hours after it was last read.
     */
    public static final long MAX_SIZE = 100;
    public static final long OVER_TIME = 2;

    private final static LoadingCache<String, Long> versionCache = CacheBuilder.newBuilder()
        .maximumSize(MAX_SIZE)
        .expireAfterAccess(OVER_TIME, TimeUnit.HOURS)
        .build(new CacheLoader<String, Long>() {
            @Override
            public Long load(String key) {
                return loadVersion(key);
            }
        });


    /**
     * Holder class: the instance is created when getInstance first touches InnerClass, and class
     * initialization makes that creation thread-safe.
     */
    private static class InnerClass {
        private static final DimRelDao instance = new DimRelDao();
    }

    public static DimRelDao getInstance() {
        return InnerClass.instance;
    }

    /**
     * Takes the relation id from the last '_'-separated segment of a key built by buildCacheKey;
     * for example, key a_10_20 gives relation 20. A missing record yields version 0, and that 0 is
     * cached.
     */
    private static Long loadVersion(String cacheKey) {

        String[] arr = cacheKey.split(String.valueOf('_'));

        long relationId = IDUtils.toLong(arr[arr.length - 1]);

        long version = 0L;

        QFilter qFilter = new QFilter("id", "=", relationId);

        DynamicObject dyObj = BusinessDataServiceHelper.loadSingle(ENTITY_NAME, "version", qFilter.toArray());

        if (dyObj != null) {

            version = dyObj.getLong("version");

        }

        return version;
    }

    /**
     * The account id keeps entries of different accounts apart inside the shared static cache.
     */
    private static String buildCacheKey(long modelId, long relationId) {

        return RequestContext.get().getAccountId()
            + '_' + modelId
            + '_' + relationId;
    }

    /**
     * A load failure is logged and reported as 0, the same value as a missing record. Nothing is
     * cached for that key, so the next call tries the load again.
     */
    public Long getVersion(long modelId, long relationId) {

        long version = 0;

        try {

            version = versionCache.get(buildCacheKey(modelId, relationId));

        } catch (ExecutionException e) {

            log.error(e.getMessage(), e);
        }

        return version;
    }

    /**
     * A zero or empty relation id is ignored. The cache entry is invalidated after the new global
     * id is stored, so a later read loads the new version.
     */
    public void updateVersion(long modelId, long relationId) {

        if (IDUtils.isEmptyLong(relationId)) {

            return;
        }

        // The version is a fresh global id rather than an increment, so comparing versions tells
        // only changed from unchanged.
        Long versionId = DBServiceHelper.genGlobalLongId();

        log.info("update dimension relation ver, relationId:{} newVer:{}", relationId, versionId);

        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle(
            ENTITY_NAME, "id, version", new QFilter[]{new QFilter("id", "=", relationId)});

        dynamicObject.set("version", versionId);

        SaveServiceHelper.update(dynamicObject);

        versionCache.invalidate(buildCacheKey(modelId, relationId));

    }

    /**
     * Both model and id must match, so an id that belongs to another model finds no record.
     */
    public DynamicObject getRelationById(Long modelId, Long relationId) {

        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and(new QFilter("id", "=", relationId));

        return BusinessDataServiceHelper.loadSingle(ENTITY_NAME, selectField, qFilter.toArray());
    }

    /**
     * Returns every relation of the model, enabled or not, as ids in the order they were loaded.
     */
    public List<Long> getRelationIdByModel(Long modelId) {

        QFilter qFilter = new QFilter("model", "=", modelId);

        DynamicObject[] dyObjs = BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());

        if (dyObjs.length == 0) {

            return Collections.emptyList();

        }

        return Arrays.stream(dyObjs)
            .map(dyObj -> dyObj.getLong("id"))
            .collect(Collectors.toList());
    }

    /**
     * Keeps only relations whose business model field matches bizModelId and whose affectrange is
     * the BIZMODEL scope.
     */
    public List<Long> getRelationIdByBizModel(Long modelId, Long bizModelId) {

        QFilter qFilter = new QFilter("model", "=", modelId);

        qFilter.and("businessmodel.fbasedataid_id", "=", bizModelId)
            .and(new QFilter("affectrange", "=", DimRelationScope.BIZMODEL.getIndex()));

        DynamicObject[] dyObjs = BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());

        if (dyObjs.length == 0) {

            return Collections.emptyList();

        }

        return Arrays.stream(dyObjs)
            .map(dyObj -> dyObj.getLong("id"))
            .collect(Collectors.toList());
    }

    /**
     * 通过维度关系id获取维度关系行集合
     */
    public DynamicObjectCollection getRelationDimension(final String relationId) {

        // relationId must be a numeric string, because Long.parseLong throws NumberFormatException
        // otherwise. The query returns flat rows ordered by entry seq.
        QFilter[] qFilters = new QFilter("id", "=", Long.parseLong(relationId)).toArray();

        return QueryServiceHelper.query(ENTITY_NAME, selectField, qFilters, "entryentity.seq");
    }

    /**
     * Returns only enabled relations of the model. For example, ids [1, 2] with business model 5
     * give enabled AND (id in 1, 2 OR (business model 5 AND BIZMODEL scope)).
     */
    public DynamicObject[] getRelation(
        Long modelId, Long bizModelId, List<Long> relationIds) {

        QFilter qFilter = new QFilter("model", "=", modelId);
        qFilter.and(new QFilter("enable", "=", "1"));

        QFilter scopeFilter = null;
        if (relationIds != null && !relationIds.isEmpty()) {

            scopeFilter = new QFilter("id", "in", relationIds);

        }

        if (bizModelId != null && bizModelId != 0) {

            QFilter bizModelFilter = new QFilter("businessmodel.fbasedataid_id", "=", bizModelId)
                .and(new QFilter("affectrange", "=", DimRelationScope.BIZMODEL.getIndex()));

            if (scopeFilter == null) {

                scopeFilter = bizModelFilter;

            } else {

                // or extends the id filter itself, so the id clause and the business model clause
                // are combined into one scope.
                scopeFilter.or(bizModelFilter);

            }
        }

        // When neither ids nor a business model are given, scopeFilter is still null here and is
        // passed to and as is.
        qFilter.and(scopeFilter);

        return BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());

    }

    /**
     * 返回需要更新的维度关系
     */
    public DynamicObject[] getNeedUpdateRelation(
            Long modelId, List<Long> relationIds) {

        QFilter qFilter = new QFilter("model", "=", modelId);
        // Only records whose update flag is "0" are returned. Given ids narrow the result further,
        // and a null or empty list applies no id restriction.
        qFilter.and("update", "=", "0");

        if (CollectionUtils.isNotEmpty(relationIds)) {
            qFilter.and("id", "in", relationIds);
        }

        return BusinessDataServiceHelper.load(ENTITY_NAME, selectField, qFilter.toArray());

    }

    /**
     * 根据关系id删除维度关系
     */
    public void deleteRelation(long relationId) {

        // TX.required joins the current transaction or opens one. Member relations are removed
        // only when the header delete removed a row. Any failure marks the transaction for
        // rollback and is rethrown as a KDBizException that carries only the message.
        try (TXHandle tx = TX.required()) {

            try {

                int size = DeleteServiceHelper.delete(ENTITY_NAME,
                    new QFilter[]{ new QFilter("id", "=", relationId) });

                if (size > 0) {

                    DimMemRelDao.getInstance().deleteByRelation(relationId);
                }

            } catch (Throwable e) {

                tx.markRollback();
                log.error(e.getMessage(), e);

                throw new KDBizException(e.getMessage());
            }
        }
    }

    /**
     * A compile-time constant of string literals, so the query methods above can use it even
     * though it is declared last.
     */
    private final static String selectField =
        "id, affectrange, enable,update, version, businessmodel,"
            + "entryentity, "
            + "entryentity.dimension, "
            + "entryentity.dimension.number, "
            + "entryentity.dimension.name, "
            + "entryentity.dimview, "
            + "entryentity.dimviews, "
            + "entryentity.dimproperty, "
            + "entryentity.dimproperty.name, "
            + "entryentity.seq";
}
