package kd.epm.eb.common.utils.bgControlRecord;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.SqlBuilder;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.CommonUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;

/**
 * Shared logic of the budget-control record and balance APIs. A request names the model by its
 * number under "model", the dataset under "dataSetNumber", and filters members under dimension
 * numbers (one number, or a list). Control records (t_eb_bgcontrolrecord) keep the member of each
 * dimension in the column the dimension is mapped to (its fieldmapped, else "f" + its number).
 */
public class ControlRecordUtils {

    /**
     * The cache of the model the request names; null when it names none that exists.
     */
    public static IModelCacheHelper getModelCache(Map<String, Object> params) {
        Object number = params.get("model");
        // A missing model, or one given as a list or other non-text value, gives null.
        if (!(number instanceof String)) {
            return null;
        }
        try {
            return CommonUtils.getModel((String) number).getModelCache();
        } catch (KDBizException e) {
            return null;
        }
    }

    /**
     * The business model of the request: the one of its dataset, else the one of its accounts' dataset,
     * else 0.
     */
    public static long getBusinessModelId(Map<String, Object> params, IModelCacheHelper modelCache) {
        Object datasetNumber = params.get("dataSetNumber");
        if (datasetNumber instanceof String) {
            // The dataset is looked up only within the model of the cache.
            DynamicObject dataset = businessmodel((String) datasetNumber, modelCache.getModelobj().getId());
            // A dataset number that is not found gives 0; the accounts are not consulted then.
            return dataset == null ? 0L : dataset.getLong("businessmodel");
        }
        long bizModelId = 0L;
        // With accounts in several datasets, the business model of the last one in map order wins.
        // With no usable account the result is 0.
        for (Long id : getBussModlId(params, modelCache).values()) {
            bizModelId = id;
        }
        return bizModelId;
    }

    /**
     * The datasets of the accounts the request names, each with its business model.
     */
    public static Map<Long, Long> getBussModlId(Map<String, Object> params, IModelCacheHelper modelCache) {
        // Insertion order follows the account numbers, which decides the result of
        // getBusinessModelId.
        Map<Long, Long> ids = new LinkedHashMap<>();
        String account = SysDimensionEnum.Account.getNumber();
        for (String number : numbers(params.get(account))) {
            Member member = modelCache.getMember(account, 0L, number);
            // Unknown accounts, and accounts with no dataset (null or 0), are skipped. Two
            // accounts of one dataset give one entry.
            if (member != null && member.getDatasetId() != null && member.getDatasetId() != 0L) {
                ids.put(member.getDatasetId(), modelCache.getBusModelByDataSet(member.getDatasetId()));
            }
        }
        return ids;
    }

    /**
     * The dataset of the model with that number: its "id" and "businessmodel" (id); null when there
     * is none.
     */
    public static DynamicObject businessmodel(String datasetNumber, Long modelId) {
        return QueryServiceHelper.queryOne("eb_dataset", "id, businessmodel",
                new QFilter("model", "=", modelId).and("number", "=", datasetNumber).toArray());
    }

    /**
     * Whether the current user manages the model.
     */
    public static boolean isModelPer(Long modelId) {
        return ModelServiceHelper.getManagersByModel(modelId, true, true).contains(UserUtils.getUserId());
    }

    /**
     * The query of the control records of the model and business model, with the members the
     * request names (and those below them) for each dimension; members that do not exist are told
     * in message.
     */
    public static SqlBuilder getSqlAppend(Map<String, Object> params, IModelCacheHelper modelCache, Map<String, String> customDims,
                                          StringBuilder message, long bizModelId) {
        // Same dimension list as returnDataDimList, so each column it reads is in this select.
        List<Dimension> dimensions = recordDimensions(modelCache, customDims);
        StringBuilder fields = new StringBuilder("select fid, famount, fbillno, fbillentity, fcreatorid, fcreatetime");
        for (Dimension dimension : dimensions) {
            fields.append(", ").append(column(dimension));
        }
        SqlBuilder sql = new SqlBuilder().append(fields + " from t_eb_bgcontrolrecord where fmodelid = ? and fbizmodelid = ?",
                modelCache.getModelobj().getId(), bizModelId);
        for (Dimension dimension : dimensions) {
            List<String> numbers = numbers(params.get(dimension.getNumber()));
            // A dimension the request does not name adds no condition.
            if (numbers.isEmpty()) {
                continue;
            }
            Set<Long> ids = new LinkedHashSet<>();
            for (String number : numbers) {
                Member member = dimension.getMember(number);
                // An unknown number is reported and skipped; the other numbers still filter.
                if (member == null) {
                    message.append(ResManager.loadResFormat("维度“%1”的成员“%2”不存在。", "ControlRecordUtils_0", "epm-eb-common",
                            dimension.getNumber(), number));
                    continue;
                }
                // The set drops ids shared by overlapping members, for example a parent and its
                // own child both named.
                for (Member m : modelCache.getChildren(member, true)) {
                    ids.add(m.getId());
                }
            }
            // If no named member exists, this dimension is left unfiltered and records of all its
            // members match.
            if (!ids.isEmpty()) {
                sql.append(" and ").appendIn(column(dimension), ids.toArray());
            }
        }
        // fid breaks ties between equal create times, so the order is stable across runs.
        return sql.append(" order by fcreatetime, fid");
    }

    /**
     * Adds one record to the list: for each dimension its member {number, name}, then the amount, the
     * bill, the user who made it (names kept in userNames) and when.
     */
    public static void returnDataDimList(IModelCacheHelper modelCache, long bizModelId, Map<String, String> customDims,
                                         List<Map<String, Object>> records, Row row, Map<Long, String> userNames) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (Dimension dimension : recordDimensions(modelCache, customDims)) {
            // Reads the column that getSqlAppend selects for this dimension.
            Long memberId = row.getLong(column(dimension));
            Member member = memberId == null ? null : dimension.getMember(memberId);
            // A member missing from the cache leaves its dimension out of the record.
            if (member != null) {
                Map<String, Object> value = new LinkedHashMap<>(2);
                value.put("number", member.getNumber());
                value.put("name", member.getName());
                record.put(dimension.getNumber(), value);
            }
        }
        record.put("amount", row.getBigDecimal("famount"));
        record.put("billno", row.getString("fbillno"));
        record.put("billentity", row.getString("fbillentity"));
        Long creator = row.getLong("fcreatorid");
        // userNames is shared across calls, so each distinct creator is queried once. An unknown
        // user is cached as "".
        record.put("creator", creator == null ? null : userNames.computeIfAbsent(creator, id -> {
            DynamicObject user = QueryServiceHelper.queryOne("bos_user", "name", new QFilter("id", "=", id).toArray());
            return user == null ? "" : user.getString("name");
        }));
        record.put("createtime", row.getTimestamp("fcreatetime"));
        records.add(record);
    }

    private static List<Dimension> recordDimensions(IModelCacheHelper modelCache, Map<String, String> customDims) {
        List<Dimension> dimensions = new ArrayList<>();
        for (Dimension dimension : modelCache.getDimensionList()) {
            // System dimensions always, plus custom ones keyed in customDims.
            if (SysDimensionEnum.getEnumByNumber(dimension.getNumber()) != null || customDims.containsKey(dimension.getNumber())) {
                dimensions.add(dimension);
            }
        }
        return dimensions;
    }

    private static String column(Dimension dimension) {
        // For example number "Entity" with no fieldmapped gives "fentity".
        return StringUtils.isNotEmpty(dimension.getFieldMapped()) ? dimension.getFieldMapped() : "f" + dimension.getNumber().toLowerCase();
    }

    @SuppressWarnings("unchecked")
    private static List<String> numbers(Object value) {
        // One text becomes a one-item list. Collection items go through String.valueOf, so a null
        // item becomes "null". Any other value gives an empty list.
        if (value instanceof String) {
            return Collections.singletonList((String) value);
        }
        List<String> numbers = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object number : (Collection<Object>) value) {
                numbers.add(String.valueOf(number));
            }
        }
        return numbers;
    }
}
