package kd.epm.eb.common.dimension.dimensionrelation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.SqlBuilder;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dimension.dimensionrelation.dao.DimRelDao;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.DimRelationScope;

/**
 * Evaluates dimension relations: each relation holds member combinations (rows of one group in
 * t_eb_dimmemberrel); a member of a dimension is allowed when a combination holds it together with
 * the members already chosen for the other dimensions of that combination.
 */
public class DimensionRelationUtils {

    /**
     * The combinations of the given enabled relations that apply to the business model (scope model,
     * or the business model listed): key "relationId!group", value "dimNumber!memberNumber" for every
     * member of the combination. An entry bound to a property holds property values: it stands for
     * the members that carry the value.
     */
    public static Map<String, Set<String>> getRelationMap(Long modelId, Long busModelId, List<Long> relationIds) {
        // Builds the model cache if it is absent.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<String, DynamicObject> propEntries = new LinkedHashMap<>();
        List<Long> ids = new ArrayList<>();
        for (DynamicObject relation : DimRelDao.getInstance().getRelation(modelId, 0L, relationIds)) {
            // Scope MODEL applies to every business model. Otherwise the relation applies if any
            // listed business model matches. busModelId must not be null.
            boolean applies = DimRelationScope.MODEL.getIndex().equals(relation.getString("affectrange"));
            for (DynamicObject bizModel : relation.getDynamicObjectCollection("businessmodel")) {
                applies |= busModelId.equals(bizModel.getLong("fbasedataid_id"));
            }
            if (!applies) {
                continue;
            }
            ids.add(relation.getLong("id"));
            for (DynamicObject entry : relation.getDynamicObjectCollection("entryentity")) {
                if (entry.getLong("dimproperty_id") != 0L) {
                    // Key "relationId!dimensionId" marks an entry bound to a property; the lookup
                    // below uses the same form.
                    propEntries.put(relation.getLong("id") + "!" + entry.getLong("dimension_id"), entry);
                }
            }
        }
        Map<String, Set<String>> relationMap = new LinkedHashMap<>();
        // No relation applies: an empty map is returned and no query is run.
        if (ids.isEmpty()) {
            return relationMap;
        }
        SqlBuilder sql = new SqlBuilder().append("select frelationid, fgroup, fdimensionid, fmemberid from t_eb_dimmemberrel where ")
                .appendIn("frelationid", ids.toArray()).append(" order by frelationid, fgroup");
        try (DataSet ds = DB.queryDataSet("getRelationMap", BgBaseConstant.epm, sql)) {
            for (Row row : ds) {
                Dimension dimension = modelCache.getDimension(row.getLong("fdimensionid"));
                // Rows for dimensions missing from the model cache are dropped.
                if (dimension == null) {
                    continue;
                }
                // The group is created before its members resolve, so it may stay empty if none of
                // them are found.
                Set<String> group = relationMap.computeIfAbsent(row.getLong("frelationid") + "!" + row.getLong("fgroup"), k -> new LinkedHashSet<>());
                DynamicObject propEntry = propEntries.get(row.getLong("frelationid") + "!" + dimension.getId());
                if (propEntry == null) {
                    // For a plain entry, fmemberid is a member id; unknown members are dropped.
                    Member member = dimension.getMember(row.getLong("fmemberid"));
                    if (member != null) {
                        group.add(dimension.getNumber() + "!" + member.getNumber());
                    }
                    continue;
                }
                // For a property entry, fmemberid holds a property value id. It expands to the
                // members of the entry's view that carry that value.
                for (Member member : MemberPropCacheService.getOrCreate(modelId).getMembersByPropValues(dimension.getId(),
                        propEntry.getLong("dimview_id"), row.getLong("fmemberid"))) {
                    group.add(dimension.getNumber() + "!" + member.getNumber());
                }
            }
        }
        return relationMap;
    }

    /**
     * The numbers of the members of a dimension that every relation holding the dimension allows,
     * given the members chosen for other dimensions (and the budget period, when its id is not 0).
     * With no relation on the dimension, every member of the business model's view is allowed.
     */
    public static Set<String> getRelationMemNum(IModelCacheHelper modelCache, Long busModelId, String dimNumber, Long periodId,
                                                Map<String, String> chosenMembers, Map<String, Set<String>> relationMap, List<Long> relationIds) {
        // Copied, so adding the period does not change the caller's map.
        Map<String, String> chosen = new LinkedHashMap<>(chosenMembers);
        String bp = SysDimensionEnum.BudgetPeriod.getNumber();
        // A null or 0 period id adds nothing; neither does a period that cannot be found.
        if (periodId != null && periodId != 0L) {
            Member period = modelCache.getMember(bp, 0L, periodId);
            if (period != null) {
                chosen.put(bp, period.getNumber());
            }
        }
        Set<String> result = null;
        for (Long relationId : relationIds) {
            Set<String> allowed = null;
            for (Map.Entry<String, Set<String>> group : relationMap.entrySet()) {
                // The trailing '!' keeps relation 12 from matching the key "123!4".
                if (!group.getKey().startsWith(relationId + "!")) {
                    continue;
                }
                Set<String> own = new LinkedHashSet<>();
                Map<String, Set<String>> others = new LinkedHashMap<>();
                for (String item : group.getValue()) {
                    // Split at the first '!', so member numbers may contain '!' but dimension
                    // numbers may not.
                    String dim = item.substring(0, item.indexOf('!'));
                    String number = item.substring(item.indexOf('!') + 1);
                    if (dim.equals(dimNumber)) {
                        own.add(number);
                    } else {
                        others.computeIfAbsent(dim, k -> new LinkedHashSet<>()).add(number);
                    }
                }
                // Groups that do not hold the dimension have no effect.
                if (own.isEmpty()) {
                    continue;
                }
                // Once any group holds the dimension, the relation counts, even if no group
                // matches. It then yields an empty set, which empties the result.
                allowed = allowed == null ? new LinkedHashSet<>() : allowed;
                // A dimension not yet chosen matches. A chosen one must be among the group's
                // members.
                boolean matches = others.entrySet().stream()
                        .allMatch(e -> !chosen.containsKey(e.getKey()) || e.getValue().contains(chosen.get(e.getKey())));
                if (matches) {
                    allowed.addAll(own);
                }
            }
            // Relations intersect: A allowing {a, b} and B allowing {b, c} give {b}. Relations
            // that do not hold the dimension are skipped.
            if (allowed != null) {
                if (result != null) {
                    allowed.retainAll(result);
                }
                result = allowed;
            }
        }
        // No relation holds the dimension: every member of the business model's view is allowed.
        if (result == null) {
            result = new LinkedHashSet<>();
            for (Member member : modelCache.getMembers(modelCache.getViewByBusModelAndDimNumber(busModelId, dimNumber), dimNumber)) {
                result.add(member.getNumber());
            }
        }
        return result;
    }
}
