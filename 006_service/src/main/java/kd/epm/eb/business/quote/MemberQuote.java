/*
 * Reads and deletes rows of t_eb_memberquote through two helpers. query collects a DataSet into a
 * list of rows, and in appends its values to the parameter list as it writes the placeholders, so
 * SQL text and parameters must be built in the same order. The checks join these rows with the
 * model cache: filter matches resources against combinations of members, optionally letting a
 * quote on a parent cover a member. checkQuoteResult looks for quote rows first and, only for
 * members, falls back to cube data through queryDataQuote.
 */
package kd.epm.eb.business.quote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.memberQuote.MemberQuoteResourceEnum;
import kd.epm.eb.common.enums.memberQuote.MemberTypeEnum;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.utils.SqlBatchUtils;
import kd.epm.eb.olap.service.AlgoCalcUtils;
import kd.epm.eb.olap.service.OlapCommService;
import kd.epm.eb.olap.service.request.QueryRequest;

/**
 * The member quotes kept in t_eb_memberquote: which resources quote which members (or custom
 * properties and property values) of a model, and in which view.
 */
public class MemberQuote {

    private static final MemberQuote INSTANCE = new MemberQuote();

    public static MemberQuote get() {
        return INSTANCE;
    }

    /** Deletes the quotes of the resources of that type; whether any id was given. */
    public boolean delete(int resource, Collection<Long> ids) {
        // Returning before any SQL avoids building an empty in clause.
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        List<Object> params = new ArrayList<>();
        // The resource type goes first because its placeholder comes before those written by in.
        params.add(resource);
        DB.execute(BgBaseConstant.epm, "delete from t_eb_memberquote where fresourcetype = ? and " + in("fresourceid", ids, params), params.toArray());
        return true;
    }

    /** Those of the members that a resource of that type quotes. */
    public Set<Long> queryQuote(Long modelId, Long dimensionId, Set<Long> memberIds, int resource) {
        Set<Long> quoted = new LinkedHashSet<>();
        // An empty set returns at once without a query.
        if (memberIds.isEmpty()) {
            return quoted;
        }
        // The three fixed placeholders come first; in then appends the member ids after them.
        List<Object> params = new ArrayList<>(Arrays.asList(modelId, dimensionId, resource));
        for (Row row : query("select distinct fmemberid from t_eb_memberquote where fmodelid = ? and fdimensionid = ? and fresourcetype = ? and "
                + in("fmemberid", memberIds, params), params)) {
            quoted.add(row.getLong("fmemberid"));
        }
        return quoted;
    }

    /** The quoted ids of a model: dimension id to the kind quoted (member, property, value) to ids. */
    public Map<Long, Map<String, Set<Long>>> queryQuote(Long modelId) {
        Map<Long, Map<String, Set<Long>>> quoted = new LinkedHashMap<>();
        // Rows are ordered by dimension and member, so each inner set holds member ids in
        // ascending order.
        for (Row row : query("select fdimensionid, fmembertype, fmemberid from t_eb_memberquote where fmodelid = ? order by fdimensionid, fmemberid",
                List.of(modelId))) {
            quoted.computeIfAbsent(row.getLong("fdimensionid"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(row.getString("fmembertype"), k -> new LinkedHashSet<>()).add(row.getLong("fmemberid"));
        }
        return quoted;
    }

    /** Those of the members (as seen in the view) that hold data in a cube of the model (a dataset without a cube holds none). */
    public Set<Long> queryDataQuote(Long modelId, Long dimensionId, Long viewId, Set<Long> memberIds) {
        Set<Long> quoted = new LinkedHashSet<>();
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Dimension dimension = modelCache.getDimension(dimensionId);
        if (dimension == null) {
            return quoted;
        }
        String dimNumber = dimension.getNumber();
        // Maps member number back to id; two ids with the same number keep the later one.
        Map<String, Long> numbers = new HashMap<>();
        for (Long memberId : memberIds) {
            Member member = modelCache.getMember(dimNumber, viewId, memberId);
            if (member != null) {
                numbers.put(member.getNumber(), memberId);
            }
        }
        // When no given member exists in the view, no dataset is queried.
        if (numbers.isEmpty()) {
            return quoted;
        }
        // A dataset is skipped when it lacks this dimension or when ShrekOlapServiceHelper finds
        // no cube for it.
        for (Row row : query("select fid from t_eb_dataset where fmodel = ?", List.of(modelId))) {
            Long datasetId = row.getLong("fid");
            if (!Arrays.asList(modelCache.getDimensionNums(datasetId)).contains(dimNumber)
                    || !ShrekOlapServiceHelper.existCube(modelCache.getModelobj(), new Dataset(datasetId, AlgoCalcUtils.getCubeNumber(datasetId)))) {
                continue;
            }
            // Only this dimension is filtered, on all the numbers at once; any cell with a
            // non-null value marks its member, whatever the other dimensions.
            for (BGCell cell : OlapCommService.getInstance().queryList(new QueryRequest(modelId, datasetId,
                    Collections.singletonMap(dimNumber, numbers.keySet())))) {
                if (cell.getValue() != null) {
                    quoted.add(numbers.get(cell.getMemberMap().get(dimNumber)));
                }
            }
        }
        return quoted;
    }

    /**
     * Those of the resources (dataIds) of the business model that quote every member of at least
     * one of the combinations (dimension id to member id). A member given in versionMap (member id
     * to view id) counts only when quoted in that view.
     */
    public Set<Long> filterQuote(Long modelId, Long busModel, Set<Long> dataIds, Map<Long, Long> versionMap, List<Map<Long, Long>> memberIdsList) {
        return filter(modelId, busModel, dataIds, versionMap, memberIdsList, false);
    }

    /** As filterQuote, a quote of a member also covering the members below it. */
    public Set<Long> filterQuoteNew(Long modelId, Long busModel, Set<Long> dataIds, Map<Long, Long> versionMap, List<Map<Long, Long>> memberIdsList) {
        return filter(modelId, busModel, dataIds, versionMap, memberIdsList, true);
    }

    /**
     * withParents decides whether the model cache is loaded; with it, covered also accepts quotes
     * on the member's parents.
     */
    private Set<Long> filter(Long modelId, Long busModel, Set<Long> dataIds, Map<Long, Long> versionMap, List<Map<Long, Long>> memberIdsList,
                             boolean withParents) {
        Set<Long> found = new LinkedHashSet<>();
        // Empty inputs return at once, so no in clause is built with no values.
        if (dataIds.isEmpty() || memberIdsList.isEmpty()) {
            return found;
        }
        // resource id -> quoted "dimension:member" -> views it is quoted in
        Map<Long, Map<String, Set<Long>>> quotes = new HashMap<>();
        List<Object> params = new ArrayList<>(Arrays.asList(modelId, busModel));
        // Only rows of type MEMBER in the business control range are read, grouped as resource,
        // then "dimensionId:memberId", then views; for example, a row with dimension 7, member 42
        // and view 3 becomes "7:42" -> {3}.
        for (Row row : query("select fresourceid, fdimensionid, fmemberid, fviewid from t_eb_memberquote where fmodelid = ? and fbizctrlrangeid = ?"
                + " and fmembertype = 'MEMBER' and " + in("fresourceid", dataIds, params), params)) {
            quotes.computeIfAbsent(row.getLong("fresourceid"), k -> new HashMap<>())
                    .computeIfAbsent(row.getLong("fdimensionid") + ":" + row.getLong("fmemberid"), k -> new HashSet<>()).add(row.getLong("fviewid"));
        }
        IModelCacheHelper modelCache = withParents ? ModelCacheContext.getOrCreate(modelId) : null;
        // A resource without any quote row never appears in the map and so is never found.
        for (Map.Entry<Long, Map<String, Set<Long>>> resource : quotes.entrySet()) {
            // A resource is found at the first combination whose members are all covered. An empty
            // combination leaves all true, so it matches every resource with quote rows.
            for (Map<Long, Long> combination : memberIdsList) {
                boolean all = true;
                for (Map.Entry<Long, Long> member : combination.entrySet()) {
                    // versionMap is keyed by member id; a null map or a missing member gives a
                    // null view, meaning any view.
                    Long viewId = versionMap == null ? null : versionMap.get(member.getValue());
                    if (!covered(resource.getValue(), member.getKey(), member.getValue(), viewId, modelCache)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    found.add(resource.getKey());
                    break;
                }
            }
        }
        return found;
    }

    /**
     * Tries the member first, then its parents when a cache is given, and stops at the first
     * candidate quoted in the view, or in any view when viewId is null. Example: member 42 under
     * parent 40 in dimension 7 with view 3; a quote "7:40" -> {3} makes 42 covered through its
     * parent.
     */
    private static boolean covered(Map<String, Set<Long>> quoted, Long dimensionId, Long memberId, Long viewId, IModelCacheHelper modelCache) {
        List<Long> candidates = new ArrayList<>();
        candidates.add(memberId);
        if (modelCache != null) {
            Dimension dimension = modelCache.getDimension(dimensionId);
            Member member = dimension == null ? null : modelCache.getMember(dimension.getNumber(), viewId, memberId);
            for (Member parent : modelCache.getParents(viewId, member, false)) {
                candidates.add(parent.getId());
            }
        }
        for (Long candidate : candidates) {
            Set<Long> views = quoted.get(dimensionId + ":" + candidate);
            if (views != null && (viewId == null || views.contains(viewId))) {
                return true;
            }
        }
        return false;
    }

    /** The quotes of the members: member id to resource id to its rows {resource type, dimension id, view id}. */
    public Map<Long, Map<Long, List<Object[]>>> queryTemplateQuote(Set<Long> memberIds) {
        Map<Long, Map<Long, List<Object[]>>> quotes = new LinkedHashMap<>();
        // An empty set returns at once without a query.
        if (memberIds.isEmpty()) {
            return quotes;
        }
        List<Object> params = new ArrayList<>();
        // Rows are ordered by member and resource, so both map levels keep ascending ids, and each
        // row becomes {type, dimension id, view id}.
        for (Row row : query("select fmemberid, fresourceid, fresourcetype, fdimensionid, fviewid from t_eb_memberquote where fmembertype = 'MEMBER'"
                + " and " + in("fmemberid", memberIds, params) + " order by fmemberid, fresourceid", params)) {
            quotes.computeIfAbsent(row.getLong("fmemberid"), k -> new LinkedHashMap<>()).computeIfAbsent(row.getLong("fresourceid"), k -> new ArrayList<>())
                    .add(new Object[]{row.getInteger("fresourcetype"), row.getLong("fdimensionid"), row.getLong("fviewid")});
        }
        return quotes;
    }

    /** Deletes the quotes of the members of a dimension (of all its members when none is given). */
    public void clearQuote(Long modelId, Long dimensionId, Long... ids) {
        List<Object> params = new ArrayList<>(Arrays.asList(modelId, dimensionId));
        String sql = "delete from t_eb_memberquote where fmodelid = ? and fdimensionid = ?";
        // A null or empty ids array deletes the quotes of every member of the dimension.
        if (ids != null && ids.length > 0) {
            sql += " and " + in("fmemberid", Arrays.asList(ids), params);
        }
        DB.execute(BgBaseConstant.epm, sql, params.toArray());
    }

    /**
     * Whether the members of the check (with their descendants when asked) are quoted by a
     * resource not excluded, or else, when asked, hold data.
     */
    public QuoteCheckResult checkQuoteResult(CheckQuote check) {
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(check.getModelId());
        Dimension dimension = modelCache.getDimension(check.getDimensionId());
        // Only member checks resolve numbers and descendants; for properties and values the raw id
        // stands in the message, e.g. id 55 shows as "55".
        boolean isMember = check.getMemberType() == MemberTypeEnum.MEMBER;
        Map<Long, String> numbers = new LinkedHashMap<>();
        for (Long memberId : check.getMemberIds()) {
            Member member = isMember && dimension != null ? modelCache.getMember(dimension.getNumber(), check.getViewId(), memberId) : null;
            numbers.put(memberId, member == null ? String.valueOf(memberId) : member.getNumber());
            if (member != null && check.isCheckChild()) {
                // putIfAbsent keeps the first number recorded for an id, so a descendant that is
                // also a given member is not overwritten.
                modelCache.getChildren(member, false).forEach(child -> numbers.putIfAbsent(child.getId(), child.getNumber()));
            }
        }
        // No member ids means nothing to check, so the result is "not quoted" with an empty
        // message.
        if (numbers.isEmpty()) {
            return new QuoteCheckResult(false, "");
        }
        List<Object> params = new ArrayList<>(Arrays.asList(check.getModelId(), check.getDimensionId(), check.getMemberType().name()));
        StringBuilder sql = new StringBuilder("select fmemberid, fresourcetype from t_eb_memberquote where fmodelid = ? and fdimensionid = ?"
                + " and fmembertype = ? and ").append(in("fmemberid", numbers.keySet(), params));
        // Each option appends its SQL condition and its parameter together, keeping placeholders
        // and values in step.
        if (check.isOnlyCurrView()) {
            sql.append(" and fviewid = ?");
            params.add(check.getViewId());
        }
        for (MemberQuoteResourceEnum exclude : check.getExcludes()) {
            sql.append(" and fresourcetype <> ?");
            params.add(exclude.getType());
        }
        // Ordered by member id, so the message names the lowest quoted member id and the resource
        // type of that row.
        List<Row> quotes = query(sql + " order by fmemberid", params);
        if (!quotes.isEmpty()) {
            return new QuoteCheckResult(true, ResManager.loadResFormat("成员[%1]已被引用：%2。", "MemberQuote_0", "epm-eb-business",
                    numbers.get(quotes.get(0).getLong("fmemberid")), resourceName(quotes.get(0).getInteger("fresourcetype"))));
        }
        // The data check runs only for members, only when asked, and only when no quote row was
        // found; the message names the first member found with data.
        Set<Long> withData = isMember && check.isDataCheck()
                ? queryDataQuote(check.getModelId(), check.getDimensionId(), check.getViewId(), numbers.keySet()) : Collections.emptySet();
        if (!withData.isEmpty()) {
            return new QuoteCheckResult(true, ResManager.loadResFormat("成员[%1]已有数据。", "MemberQuote_1", "epm-eb-business",
                    numbers.get(withData.iterator().next())));
        }
        return new QuoteCheckResult(false, "");
    }

    /**
     * A type matching no enum constant is shown as its number.
     */
    private static String resourceName(int type) {
        for (MemberQuoteResourceEnum resource : MemberQuoteResourceEnum.values()) {
            if (resource.getType() == type) {
                return resource.name();
            }
        }
        return String.valueOf(type);
    }

    /**
     * The values are appended to params at the moment the clause is written, so callers must call
     * this where its placeholders fall in the SQL.
     */
    private static String in(String column, Collection<?> values, List<Object> params) {
        params.addAll(values);
        return column + " in (" + SqlBatchUtils.getBatchParamsSql(values.size()) + ")";
    }

    /**
     * Rows are copied into a list inside try-with-resources, so the DataSet is closed before the
     * method returns.
     */
    private static List<Row> query(String sql, List<Object> params) {
        List<Row> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("MemberQuote", BgBaseConstant.epm, sql, params.toArray())) {
            ds.forEach(rows::add);
        }
        return rows;
    }
}
