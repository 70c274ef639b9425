/*
 * Looks up budgeting datasets and the records around them: datasets by id, model, business model,
 * account, dimension or default view, plus the dimensions a dataset references, their names and
 * default views, templates and an account's metric. Most methods run parameterized SQL against the
 * epm route tables (t_eb_dataset, t_eb_datasetdim, t_eb_dimension, t_eb_viewentry and related
 * tables). Others go through the platform ORM helpers on entities such as eb_dataset and
 * eb_businessmodel. Composite methods chain the lookups: account to dataset to business model, or
 * a dataset's dimension list overlaid with the business model's default views. A null or zero id
 * short-circuits before any query, but the result differs by method: null, an empty array, an
 * empty collection or 0L.
 */
package kd.epm.eb.common.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.lang.Lang;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.Dimension;
import kd.epm.eb.common.model.MemberEntity;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.utils.base.LanguageUtils;
import kd.epm.eb.common.utils.convert.Convert;

import org.jetbrains.annotations.NotNull;

/**
 * Holds no state of its own, so the static methods can be called directly and the instance methods
 * through getInstance.
 */
public class DatasetServiceHelper {

    private DatasetServiceHelper() {
    }

    /**
     * Eagerly created single instance; the private constructor keeps callers from making others.
     */
    private static final DatasetServiceHelper instance = new DatasetServiceHelper();


    public static DatasetServiceHelper getInstance() {
        return instance;
    }


    /**
     * The default selectors are the three fields that getDataSet reads back, so changing them here
     * would break that mapping.
     */
    public static DynamicObject loadDatasets(Long datasetId) {

        return loadDatasets(datasetId, "id, name, number");
    }


    public static DynamicObjectCollection loadDatasets(Long[] datasetIds) {

        return loadDatasets(datasetIds, "id, name, number");
    }


    /**
     * Returns null for a null or zero id without touching the cache; otherwise loads one
     * eb_dataset row through the platform cache, filtered on its primary key.
     */
    public static DynamicObject loadDatasets(Long datasetId, String selectors) {
        if (datasetId != null && datasetId != 0) {

            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("id", "=", datasetId));

            return BusinessDataServiceHelper.loadSingleFromCache("eb_dataset",selectors, builder.toArray());
        }
        return null;
    }


    /**
     * The cache returns a map keyed by primary key; its values are copied into a new collection in
     * the map's iteration order. A null or empty id array, or a null map, both yield null rather
     * than an empty collection.
     */
    public static DynamicObjectCollection loadDatasets(Long[] datasetIds, String selectors) {
        if (datasetIds != null && datasetIds.length != 0) {

            QFBuilder builder = new QFBuilder();
            builder.add(new QFilter("id", "in", Arrays.asList(datasetIds)));
            DynamicObjectCollection collection = null;
            Map<Object,DynamicObject> datasets = BusinessDataServiceHelper.loadFromCache("eb_dataset", selectors,
                    builder.toArray());
            if (datasets != null) {
                collection = new DynamicObjectCollection();
                collection.addAll(datasets.values());
            }
            return collection;
        }
        return null;
    }


    /**
     * Unlike most list queries here, a null or zero cube id gives null, while a valid id with no
     * datasets gives an empty array, so callers must handle both.
     */
    public static Long[] queryDatasetIds(Long cubeId) {

        if (cubeId != null && cubeId != 0) {
            List<Long> datasetIds = new LinkedList<>();

            // Here fmodel is the column that ties a dataset to the cube id passed in.
            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fid from t_eb_dataset where fmodel = ?", new Object[]{cubeId});) {
                if (ds != null) {
                    Row row = null;
                    while (ds.hasNext()) {
                        row = ds.next();
                        datasetIds.add(row.getLong("fid"));
                    }
                }
            }
            return datasetIds.toArray(new Long[datasetIds.size()]);
        }

        return null;
    }


    /**
     * The where condition on b turns the left join into a match on the given dimension, so only
     * datasets of the model that contain dimensionId are returned; distinct collapses a dataset
     * listed more than once for that dimension.
     */
    public static List<Long> queryDatasetIds(@NotNull Long modelId, @NotNull Long dimensionId) {

        List<Long> datasetIds = new LinkedList<>();
        String sql = "select distinct a.fid from t_eb_dataset a left join t_eb_datasetdim b on a.fid = b.fid where a.fmodel = ? and b.fdatasetdim = ?";
        try (DataSet ds = DB.queryDataSet("queryDatasetIds", BgBaseConstant.epm, sql, new Object[]{modelId, dimensionId});) {
            if (ds != null) {
                for (Row row : ds){
                    datasetIds.add(row.getLong("fid"));
                }
            }
        }
        return datasetIds;
    }


    /**
     * Chains account to dataset to business model; each step returns null on a null or zero input,
     * so a missing account or dataset ends as null rather than an exception.
     */
    public Long queryBizModelByAccountId(Long accountId) {
        Long datasetId = queryDatasetByAccountId(accountId);
        return queryBizmodelByDatasetId(datasetId);
    }


    /**
     * A null or zero id returns an empty array rather than null, unlike queryDatasetIds(Long).
     */
    public Long[] queryAppSceneByBizmodelId(Long bizmodelid) {
        if (bizmodelid != null && bizmodelid != 0) {
            List<Long> appSceneIds = new LinkedList<>();

            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fappscenarioid from t_eb_scenarioentry where fid = ?", new Object[]{bizmodelid})) {
                if (ds != null) {
                    Row row = null;
                    while (ds.hasNext()) {
                        row = ds.next();
                        appSceneIds.add(row.getLong("fappscenarioid"));
                    }
                }
            }
            return appSceneIds.toArray(new Long[appSceneIds.size()]);
        } else {
            return new Long[0];
        }
    }


    /**
     * Reads fbizmodelid straight from t_eb_dataset. getBizModelIdByDataSetId and
     * getBusModelIdByDataset answer through the ORM instead.
     */
    public Long queryBizmodelByDatasetId(Long datasetId) {

        if (datasetId != null && datasetId != 0) {
            Long bizmodelid = null;

            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fbizmodelid from t_eb_dataset where fid = ?", new Object[]{datasetId});) {
                if (ds != null && ds.hasNext()) {
                    // Only the first row is read; a dataset id with no row returns null.
                    Row row = ds.next();
                    // 业务模型ID
                    bizmodelid = row.getLong("fbizmodelid");
                }
            }
            return bizmodelid;
        }
        return null;
    }

    /**
     * Resolves the dataset an account belongs to from t_eb_structofaccount; it is the first step
     * of queryBizModelByAccountId and listDimensionByAccountId.
     */
    public Long queryDatasetByAccountId(Long accountId) {
        if (accountId != null && accountId != 0) {
            Long datasetId = null;

            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fdataset from t_eb_structofaccount where fid = ?", new Object[]{accountId});) {
                if (ds != null && ds.hasNext()) {
                    // Reads the first row; an account id with no row returns null.
                    Row row = ds.next();
                    // 数据集ID
                    datasetId = row.getLong("fdataset");
                }
            }
            return datasetId;
        }
        return null;
    }

    /**
     * Each Member is filled with only id, number and dataset id; any other fields keep their
     * defaults. A null or empty list returns an immutable empty list.
     */
    public List<Member> listAccountByDatasetId(List<Long> datasetIds) {
        if (datasetIds != null && !datasetIds.isEmpty()) {
            // Ids are joined into a literal IN list, so [5, 7] becomes the text 5,7 inside the
            // parentheses of the SQL.
            String idList = datasetIds.stream().map(Convert::toStr).collect(Collectors.joining(","));
            List<Member> accMembers = new ArrayList<>(10);
            String sql = "select fid,fnumber,fdataset from t_eb_structofaccount where fdataset in (" + idList + ")";
            try (DataSet ds = DB.queryDataSet(this.getClass().getName(), DBRoute.of("epm"), sql, null)) {
                while (ds.hasNext()) {
                    Row row = ds.next();
                    Member member = new Member();
                    member.setId(row.getLong("fid"));
                    member.setNumber(row.getString("fnumber"));
                    member.setDatasetId(row.getLong("fdataset"));
                    accMembers.add(member);
                }
            }
            return accMembers;
        }
        return Collections.emptyList();
    }


    /**
     * Builds a Dataset from the three default selectors of loadDatasets(Long). Returns null for a
     * null or zero id and also when no row is found.
     */
    public Dataset getDataSet(Long datasetId) {
        if (datasetId != null && datasetId != 0) {

            DynamicObject dynamicObject = loadDatasets(datasetId);
            if (dynamicObject != null) {

                Dataset dataSet = new Dataset();
                dataSet.setId(dynamicObject.getLong("id"));
                dataSet.setName(dynamicObject.getString("name"));
                dataSet.setNumber(dynamicObject.getString("number"));

                return dataSet;
            }
            return null;
        }
        return null;
    }


    /**
     * Queries the account member tree entity and reads the dataset reference and its name and
     * number through dot-path fields in one query.
     */
    public Dataset queryDataSetByAccountId(Long accountId) {

        if (accountId != null && accountId != 0) {

            QFilter qFilter = new QFilter("id", "=", accountId);
            DynamicObject dynamicObject = QueryServiceHelper.queryOne(SysDimensionEnum.Account.getMemberTreemodel(),
                    "dataset,dataset.name,dataset.number", qFilter.toArray());
            if (dynamicObject != null) {

                Dataset dataSet = new Dataset();
                dataSet.setId(dynamicObject.getLong("dataset"));
                dataSet.setName(dynamicObject.getString("dataset.name"));
                dataSet.setNumber(dynamicObject.getString("dataset.number"));

                return dataSet;
            }
            return null;
        }
        return null;
    }


    /**
     * Both ids must be non-zero, or an empty list comes back. The dimensions come from the dataset
     * resolved through the account table.
     */
    public List<Dimension> listDimensionByAccountId(Long accountId, Long modelId) {
        if (accountId != null && accountId != 0 && modelId != null && modelId != 0) {

            // If the account has no dataset row this is null, and listDimensionByDatasetId then
            // returns an empty list.
            Long datasetId = queryDatasetByAccountId(accountId);
            return listDimensionByDatasetId(datasetId);
        }
        return Collections.emptyList();
    }


    /**
     * Combines two sources: the dataset's dimensions with localized names, then the default view
     * of each dimension from the dataset's business model. Collectors.toMap below throws
     * IllegalStateException if the business model returns the same dimension id twice.
     */
    public List<Dimension> listDimensionByDatasetId(Long datasetId) {
        if (datasetId != null && datasetId != 0) {

            // 1.先取出所有维度
            List<Dimension> dimensions = listDimensionIgnoreViewByDatasetId(datasetId);
            // Stops before the business model queries when the dataset has no dimensions.
            if (dimensions.isEmpty()) return Collections.emptyList();

            // 2.获取业务模型对应的视图
            Long bizmodel = queryBizmodelByDatasetId(datasetId);
            List<Dimension> viewDimensions = listDimensionBybizmodelId(bizmodel);
            // With no view entries, the dimensions come back with whatever view id the Dimension
            // constructor leaves.
            if (viewDimensions.isEmpty()) return dimensions;

            // Example: view entries (10, view 100) and (11, view 200) give {10=100, 11=200}; a
            // dataset dimension with id 10 then gets view 100.
            Map<Long, Long> defaultViews = viewDimensions.stream().collect(Collectors.toMap(Dimension::getId, Dimension::getViewId));
            //3. 设置默认视图
            for (Dimension dimension : dimensions) {
                Long viewId = defaultViews.get(dimension.getId());
                // Dimensions missing from the business model's view entries keep their existing
                // view id.
                if (viewId != null) {
                    dimension.setViewId(viewId);
                }
            }
            return dimensions;
        }
        return Collections.emptyList();
    }


    /**
     * Same merge as listDimensionByDatasetId, but the names come from a single joined query
     * instead of a second lookup.
     */
    public List<Dimension> listDimensionByDatasetId_Exec(Long datasetId) {
        if (datasetId != null && datasetId != 0) {

            // 1.先取出所有维度
            List<Dimension> dimensions = listDimensionIgnoreViewByDatasetId_Exec(datasetId);
            if (dimensions.isEmpty()) return Collections.emptyList();

            // 2.获取业务模型对应的默认视图
            Long bizmodel = queryBizmodelByDatasetId(datasetId);
            List<Dimension> viewDimensions = listDimensionBybizmodelId(bizmodel);
            if (viewDimensions.isEmpty()) return dimensions;

            Map<Long, Long> defaultViews = viewDimensions.stream().collect(Collectors.toMap(Dimension::getId, Dimension::getViewId));
            //3. 设置默认视图
            for (Dimension dimension : dimensions) {
                Long viewId = defaultViews.get(dimension.getId());
                if (viewId != null) {
                    dimension.setViewId(viewId);
                }
            }
            return dimensions;
        }
        return Collections.emptyList();
    }

    /**
     * 根据业务模型id 查询维度及其默认视图
     */
    public List<Dimension> listDimensionBybizmodelId(Long bizmodelId) {
        // Querying the header id together with entry fields returns one row per view entry. Each
        // row becomes a Dimension carrying only its id and the default view of its view group.
        if (bizmodelId != null && bizmodelId != 0) {

            List<Dimension> dimensionList = new ArrayList<>(16);
            QFBuilder builder = new QFBuilder();
            builder.add("id", "=", bizmodelId);
            DynamicObjectCollection dynamicObjects = QueryServiceHelper.query("eb_businessmodel", "id,viewentry.dimension,viewentry.viewgroup.defaultview",
                    builder.toArray());
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(dynamicObjects)) {

                for (DynamicObject dynamicObject : dynamicObjects) {
                    Dimension dimension = new Dimension(dynamicObject.getLong("viewentry.dimension"));
                    dimension.setViewId(dynamicObject.getLong("viewentry.viewgroup.defaultview"));
                    dimensionList.add(dimension);
                }
            }
            return dimensionList;
        }
        return Collections.emptyList();
    }


    /**
     * ORM counterpart of queryBizmodelByDatasetId; it reads the businessmodel field of eb_dataset
     * and returns null when the dataset is not found.
     */
    public Long getBizModelIdByDataSetId(Long dataSetId) {

        if (dataSetId != null && dataSetId != 0) {

            QFilter qFilter = new QFilter("id", "=", dataSetId);
            DynamicObject dynamicObject = QueryServiceHelper.queryOne("eb_dataset", "businessmodel", qFilter.toArray());
            if (dynamicObject != null) {

                return dynamicObject.getLong("businessmodel");
            }
            return null;
        }
        return null;
    }


    /**
     * Results are ordered by creation date, so the first element is the earliest dataset of the
     * business model.
     */
    public List<Dataset> getDataSetObjByBizModelId(Long bizModelId) {
        if (bizModelId != null && bizModelId != 0) {

            List<Dataset> datasets = new ArrayList<>(16);
            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fid,fnumber,fname from t_eb_dataset where fbizmodelid = ? order by fcreatedate", new Object[]{bizModelId});) {

                while (ds.hasNext()) {
                    Row row = ds.next();
                    Dataset obj = new Dataset();
                    obj.setId(row.getLong("fid"));
                    obj.setName(row.getString("fname"));
                    obj.setNumber(row.getString("fnumber"));
                    datasets.add(obj);
                }
            }
            return datasets;
        }
        return Collections.emptyList();
    }


    /**
     * Same filter as getDataSetObjByBizModelId but returns ids only and has no ordering clause.
     */
    public List<Long> getDataSetIdByBizModelId(Long bizModelId) {

        if (bizModelId != null && bizModelId != 0) {

            List<Long> dataSetIds = new ArrayList<>(16);
            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fid from t_eb_dataset where fbizmodelid = ?", new Object[]{bizModelId})) {

                while (ds.hasNext()) {
                    Row row = ds.next();
                    dataSetIds.add(row.getLong("fid"));
                }
            }
            return dataSetIds;
        }
        return Collections.emptyList();
    }


    /**
     * Batch form over several business models; SqlBuilder.appendIn builds the IN predicate from
     * the set. A null or empty set returns an empty list without a query.
     */
    public static List<Long> getDataSetIdByBusModelIds(Set<Long> busModelIds) {

        if (busModelIds != null && !busModelIds.isEmpty()) {

            SqlBuilder sql = new SqlBuilder();
            sql.append("select fid from t_eb_dataset where ");
            sql.appendIn("fbizmodelid", busModelIds.toArray());
            List<Long> dataSetIds = new ArrayList<>(16);
            try (DataSet ds = DB.queryDataSet("dataset", BgBaseConstant.epm, sql)) {

                if (ds != null) {
                    for (Row row : ds) {
                        dataSetIds.add(row.getLong("fid"));
                    }
                }
            }
            return dataSetIds;
        }
        return Collections.emptyList();
    }


    /**
     * Two queries: the dataset's dimensions from t_eb_datasetdim, then their names from
     * t_eb_dimension_l for the locale that LanguageUtils.getLang(Lang.zh_CN) returns.
     */
    private List<Dimension> listDimensionIgnoreViewByDatasetId(Long datasetId) {

        if (datasetId != null && datasetId != 0) {
            StringBuilder sbSql = new StringBuilder()
                    .append("select a.fid as id,a.fnumber,a.fshortnumber,a.fmembermodel,a.fmodelid fmodelid,a.fdseq as seq from t_eb_dimension a ")
                    .append("left join t_eb_datasetdim b ON a.fid = b.fdatasetdim ")
                    .append("where b.fid = ?");
            List<Dimension> dimList = new ArrayList<>();

            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), sbSql.toString(), new Object[]{datasetId});) {
                while (ds.hasNext()) {
                    Row next = ds.next();

                    // 设置维度
                    Dimension dimension = new Dimension(next.getLong("id"));
                    dimension.setModelId(next.getLong("fmodelid"));
                    dimension.setNumber(next.getString("fnumber"));
                    dimension.setShortNumber(next.getString("fshortnumber"));
                    dimension.setMemberModel(next.getString("fmembermodel"));
                    dimension.setSeq(next.getInteger("seq"));

                    dimList.add(dimension);
                }
            }

            // The name query runs only when at least one dimension was found, so appendIn is never
            // given an empty id array.
            if (org.apache.commons.collections4.CollectionUtils.isNotEmpty(dimList)) {
                SqlBuilder sbSql2 = new SqlBuilder().append("select fid,fname from t_eb_dimension_l")
                        .append(" where flocaleid = ?", LanguageUtils.getLang(Lang.zh_CN).name())
                        .append(" and ").appendIn("fid", dimList.stream().map(Dimension::getId).distinct().toArray());

                Map<Long, String> dimNameMap = new HashMap<>(16);
                try (DataSet ds1 = DB.queryDataSet("dimLong", DBRoute.of("epm"), sbSql2)) {
                    while (ds1.hasNext()) {
                        Row next = ds1.next();
                        dimNameMap.put(next.getLong("fid"), next.getString("fname"));
                    }
                }

                for (Dimension dimension : dimList) {
                    // A dimension with no name row in that locale gets an empty string rather than
                    // null.
                    dimension.setName(dimNameMap.getOrDefault(dimension.getId(), ""));
                }
            }

            return dimList;
        }
        return Collections.emptyList();
    }


    /**
     * Same result as listDimensionIgnoreViewByDatasetId, but it folds the name lookup into one
     * query.
     */
    private List<Dimension> listDimensionIgnoreViewByDatasetId_Exec(Long datasetId) {

        if (datasetId != null && datasetId != 0) {
            StringBuilder sbSql = new StringBuilder()
                    .append("select a.fid as id,a.fnumber,a.fshortnumber,a.fmembermodel,a.fmodelid fmodelid,l.fname as name,a.fdseq as seq from t_eb_dimension a ")
                    .append("LEFT JOIN t_eb_dimension_l l ON a.fid = l.fid and l.FLOCALEID = ? ")
                    .append("left join t_eb_datasetdim b ON a.fid = b.fdatasetdim ")
                    .append("where b.fid = ?");
            List<Dimension> dimList = new ArrayList<>();

            // The parameter order must follow the placeholders: the locale fills the join
            // condition first, then the dataset id fills the where clause.
            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), sbSql.toString(), new Object[]{LanguageUtils.getLang(Lang.zh_CN).name(), datasetId});) {
                while (ds.hasNext()) {
                    Row next = ds.next();

                    // 设置维度
                    Dimension dimension = new Dimension(next.getLong("id"));
                    dimension.setModelId(next.getLong("fmodelid"));
                    dimension.setName(next.getString("name"));
                    dimension.setNumber(next.getString("fnumber"));
                    dimension.setShortNumber(next.getString("fshortnumber"));
                    dimension.setMemberModel(next.getString("fmembermodel"));
                    dimension.setSeq(next.getInteger("seq"));

                    dimList.add(dimension);
                }
            }

            return dimList;
        }
        return Collections.emptyList();
    }


    /**
     * Keeps the caller's cached dimensions whose number is in getRefDimNumber; the list is never
     * null, so callers get an empty list for a null or zero id or when the dataset references no
     * dimensions.
     */
    public static List<kd.epm.eb.common.cache.impl.Dimension> getRefDim(Long datasetId,
            List<kd.epm.eb.common.cache.impl.Dimension> dimensions) {

        List<kd.epm.eb.common.cache.impl.Dimension> refDims = new LinkedList<>();
        if (datasetId != null && datasetId != 0) {
            Set<String> refDimNumbers = getRefDimNumber(datasetId);
            if (refDimNumbers != null) {
                for (kd.epm.eb.common.cache.impl.Dimension dimension : dimensions) {
                    if (refDimNumbers.contains(dimension.getNumber())) {
                        refDims.add(dimension);
                    }
                }
            }
            return refDims;
        }
        return refDims;
    }


    /**
     * Returns null, not an empty set, when the id is null or zero or the dataset has no dimension
     * rows.
     */
    public static Set<String> getRefDimNumber(Long datasetId) {
        if (datasetId != null && datasetId != 0) {
            String sql = "select fnumber from t_eb_dimension where fid in (select fdatasetdim from t_eb_datasetdim where fid = ?)";
            Object[] params = {datasetId};
            List<Map<String, Object>> _refDims = null;
            try (DataSet ds = DB.queryDataSet("queryDatasetRefDim", BgBaseConstant.epm, sql, params);) {
                // The rows are turned into column-keyed maps inside the try block, so the DataSet
                // can close before they are read.
                _refDims = CommonServiceHelper.transDataSet(ds);
            }
            if (_refDims != null && !_refDims.isEmpty()) {
                // Example: a dataset referencing dimensions numbered E and P yields E, P and the
                // account number. The account number is added only when there is at least one row.
                Set<String> refDimNumbers = new HashSet<>(_refDims.size());
                // 科目肯定包含，没有包含的话后续的过滤就出问题了；后续优化要添加上所关联的维度
                refDimNumbers.add(SysDimensionEnum.Account.getNumber());
                for (Map<String, Object> _refDim : _refDims) {
                    refDimNumbers.add((String) _refDim.get("fnumber"));
                }
                return refDimNumbers;
            } else {
                return null;
            }
        }
        return null;
    }


    /**
     * Same filter as getRefDim, but over the model Dimension type instead of the cache Dimension
     * type.
     */
    public static List<Dimension> getRefDim1(Long datasetId, List<Dimension> dimensions) {
        List<Dimension> refDims = new LinkedList<>();
        if (datasetId != null && datasetId != 0) {
            Set<String> refDimNumbers = getRefDimNumber(datasetId);
            if (refDimNumbers != null) {
                for (Dimension dimension : dimensions) {
                    if (refDimNumbers.contains(dimension.getNumber())) {
                        refDims.add(dimension);
                    }
                }
            }
            return refDims;
        }
        return refDims;
    }


    /**
     * Finds the default view of the view group that the business model assigns to the dimension
     * number. Returns 0L, not null, for a null or zero business model id or when no entry matches.
     */
    public static Long getViewIdByBusModelIdOfDim(Long busModelId, String dimNum) {
        if (busModelId != null && !busModelId.equals(0L)) {
            QFBuilder qb = new QFBuilder("id", "=", busModelId);
            qb.add("viewentry.dimension.number", "=", dimNum);
            DynamicObject obj = QueryServiceHelper.queryOne("eb_businessmodel", "viewentry.viewgroup.defaultview as defaultView", qb.toArrays());
            if (obj != null) {
                return obj.getLong("defaultView");
            }
        }
        return 0L;
    }


    /**
     * Reads the id of the business model referenced by the cached dataset, so a dataset without a
     * business model gives null.
     */
    public static Long getBusModelIdByDataset(Long datasetId) {
        if (datasetId != null && datasetId != 0) {
            DynamicObject bizModel = getBusModelObjByDataset(datasetId);
            if (bizModel != null) {
                return bizModel.getLong("id");
            }
            return null;
        }
        return null;
    }


    /**
     * Loads only the businessmodel field of the dataset through the cache and returns the
     * referenced business model object, or null.
     */
    public static DynamicObject getBusModelObjByDataset(Long datasetId) {
        if (datasetId != null && datasetId != 0) {
            DynamicObject dataset = BusinessDataServiceHelper.loadSingleFromCache(datasetId, "eb_dataset", "businessmodel");

            if (dataset != null) {
                return dataset.getDynamicObject("businessmodel");
            }
            return null;
        }
        return null;
    }


    /**
     * Three outcomes: an EB model stands for itself as one dataset built from its id and
     * shownumber; a model that needs DML OLAP gets its datasets; any other model gets an empty
     * list.
     */
    public static List<Dataset> getDatasets(DynamicObject model, Long viewId) {
        List<Dataset> datasets = new ArrayList<>(10);
        long modelId = model.getLong("id");

        if (ModelServiceHelper.isEBModel(model)) {

            datasets.add(new Dataset(modelId, model.getString("shownumber")));

        } else if (ShrekOlapServiceHelper.needDMLOlap(model)) {
            List<Dataset> allDatasets = DatasetServiceHelper.getAllDatasets(modelId);

            if (viewId != null && viewId != 0) {

                // A non-zero view narrows the result to datasets whose business model's view group
                // has this view as default.
                datasets = getDatasetsByViewId(modelId, viewId);

                Set<Long> modelDatasetIds = allDatasets.stream().map(Dataset::getId).collect(Collectors.toSet());
                // Only datasets whose ids also appear in the model's full dataset list are kept.
                datasets = datasets.stream().filter(dataset -> modelDatasetIds.contains(dataset.getId())).collect(Collectors.toList());

            } else {

                datasets = allDatasets;
            }
        }
        return datasets;
    }


    /**
     * The branches are tested in order, and the first match wins. datasetId is used only in the
     * account branch and viewId only in the view branch.
     */
    public static List<Dataset> getDatasets(DynamicObject model, String dimNumber, Long viewId, Long datasetId) {
        List<Dataset> datasets;
        Long modelId = model.getLong("id");
        //1.EB模型无业务模型，取当前模型id即可
        if (ModelServiceHelper.isEBModel(model)) {

            datasets = Collections.singletonList(new Dataset(modelId, model.getString("shownumber")));

            //2.全新EB 业务模型id 取默认数据集
        } else if (NewEbAppUtil.isNewEbModel(model)) {
            DynamicObject datasetObj = NewEbAppUtil.getDefaultObj("eb_dataset", modelId);
            datasets = Collections.singletonList(Dataset.of(datasetObj));
            //3.科目本身就带数据集
        } else if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
            // This branch loads the dataset directly rather than through the cache, with only id
            // and number.
            DynamicObject datasetObj = BusinessDataServiceHelper.loadSingle(datasetId, "eb_dataset", "id,number");
            datasets = Collections.singletonList(Dataset.of(datasetObj));
            //4.指定视图，取视图对应的数据集
        } else if (SysDimensionEnum.dimHasView(dimNumber)) {
            datasets = DatasetServiceHelper.getDatasetsByViewId(modelId, viewId);
            //5.其他场景，全视图，需要查询该成员所有数据集
        } else {
            datasets = DatasetServiceHelper.getAllDatasets(modelId);
        }

        return datasets;
    }


    /**
     * For a DML OLAP model this returns only the datasets that contain the dimension numbered
     * dimNum; other non-EB models get an empty list.
     */
    public static List<Dataset> getDatasetsForDelete(DynamicObject model, String dimNum) {
        List<Dataset> datasets = new ArrayList<>(10);

        long modelId = model.getLong("id");

        if (ModelServiceHelper.isEBModel(model)) {
            datasets.add(new Dataset(modelId, model.getString("shownumber")));
        } else if (ShrekOlapServiceHelper.needDMLOlap(model)) {
            datasets = DatasetServiceHelper.getAllDatasets(modelId, dimNum);
        }
        return datasets;
    }


    /**
     * Resolves datasets the same way as getDatasetsForDelete: the EB model itself, or for DML OLAP
     * models the datasets containing dimNum.
     */
    public static List<Dataset> getDatasetsForModify(DynamicObject model, String dimNum) {
        List<Dataset> datasets = new ArrayList<>(10);
        long modelId = model.getLong("id");

        if (ModelServiceHelper.isEBModel(model)) {
            datasets.add(new Dataset(modelId, model.getString("shownumber")));
        } else if (ShrekOlapServiceHelper.needDMLOlap(model)) {
            datasets = DatasetServiceHelper.getAllDatasets(modelId, dimNum);
        }
        return datasets;
    }

    /**
     * 可以按数据集处理的通过数据集表得到数据集
     * 按视图处理的单独处理
     */
    public static List<Dataset> getDatasets(DynamicObject model, String dimNumber) {

        // For dimensions that carry views, only datasets under business models that set a view for
        // that dimension are returned; other dimensions get every dataset of the model.
        List<Dataset> datasets = new ArrayList<>(10);
        long modelId = model.getLong("id");

        if (ModelServiceHelper.isEBModel(model)) {

            datasets.add(new Dataset(modelId, model.getString("shownumber")));
        } else if (ShrekOlapServiceHelper.needDMLOlap(model)) {

            if (SysDimensionEnum.dimHasView(dimNumber)) {

                datasets = getDefaultViewDatasets(modelId, dimNumber);

            } else {

                datasets = getAllDatasets(modelId);
            }
        }
        return datasets;
    }


    /**
     * Joins dataset to dataset-dimension to dimension. The condition on c.fnumber keeps only
     * datasets of the model that include a dimension with that number, and DISTINCT removes
     * repeats.
     */
    public static List<Dataset> getAllDatasets(Long modelId, String dimNumber) {

        if (modelId != null && modelId != 0) {
            List<Dataset> datasets = new ArrayList<>(16);

            String sql = "select DISTINCT a.fid fid,a.fnumber number from t_eb_dataset a left join t_eb_datasetdim b on a.fid = b.fid left join t_eb_dimension c on b.fdatasetdim = c.fid where a.fmodel = ? and c.fnumber = ?";
            try (DataSet ds = DB.queryDataSet("getAllDatasets", BgBaseConstant.epm, sql, new Object[]{modelId, dimNumber})) {
                if (ds != null) {
                    for (Row row : ds){
                        datasets.add(new Dataset(row.getLong("fid"), row.getString("number")));
                    }
                }
            }
            return datasets;
        }
        return Collections.emptyList();
    }


    /**
     * Returns the model's datasets in database order; a null or zero id returns an empty list.
     */
    public static List<Dataset> getAllDatasets(Long modelId) {

        if (modelId != null && modelId != 0) {
            List<Dataset> datasets = new ArrayList<>(16);

            String sql = "select fnumber,fid from t_eb_dataset where fmodel = ?";
            try (DataSet ds = DB.queryDataSet("getAllDatasets", BgBaseConstant.epm, sql, new Object[]{modelId})) {

                while (ds != null && ds.hasNext()) {
                    Row row = ds.next();
                    datasets.add(new Dataset(row.getLong("fid"), row.getString("fnumber")));
                }
            }
            return datasets;
        }
        return Collections.emptyList();
    }


    /**
     * Groups datasets by model id in one IN query. A model with no datasets is absent from the map
     * rather than mapped to an empty list.
     */
    public static Map<Long, List<Dataset>> getAllDatasets(List<Long> modelIds) {

        if (modelIds != null && modelIds.size() != 0) {
            Map<Long, List<Dataset>> datasetMap = new HashMap<>(16);

            SqlBuilder sql = new SqlBuilder();
            sql.append("select fid,fnumber,fmodel from t_eb_dataset where ");
            sql.appendIn("fmodel", modelIds.toArray());
            try (DataSet ds = DB.queryDataSet("getAllDatasets", BgBaseConstant.epm, sql)) {

                if (ds != null) {
                    for (Row row : ds) {
                        List<Dataset> datasets = datasetMap.computeIfAbsent(row.getLong("fmodel"), f -> new ArrayList<>());
                        Dataset dataset = new Dataset(row.getLong("fid"), row.getString("fnumber"));
                        datasets.add(dataset);
                    }
                }
            }
            return datasetMap;
        }
        return Collections.emptyMap();
    }

    /**
     *
     * 获取默认视图的数据集
     * 根据维度 找到对应的视图 ，找到视图对应的业务模型，找到业务模型对应的数据集
     *
     */
    public static List<Dataset> getDefaultViewDatasets(Long modelId, String dimensionNumber) {

        // Three lookups, each of which may end in an empty list: the dimension's id in the model,
        // the business models whose view entry for it has a view group, then the model's datasets
        // in those business models that include the dimension.
        if (modelId != null && modelId != 0 && !org.apache.commons.lang.StringUtils.isBlank(dimensionNumber)) {
            Long dimensionId = null;
            try (DataSet ds = DB.queryDataSet("queryDimId", BgBaseConstant.epm,
                    "select fid from t_eb_dimension where fmodelid = ? and fnumber = ?",
                    new Object[]{modelId, dimensionNumber})) {
                if (ds != null && ds.hasNext()) {
                    dimensionId = ds.next().getLong("fid");
                }
            }

            if (dimensionId == null || dimensionId == 0) {
                return Collections.emptyList();
            }

            SqlBuilder sql = new SqlBuilder();
            sql.append("select fid,fviewgroupid from t_eb_viewentry where fdimensionid = ?", dimensionId);

            // A LinkedHashSet drops repeated business model ids while keeping their row order for
            // the IN list.
            Set<Long> bizModelIds = new LinkedHashSet<>();  //存储业务模型id
            try (DataSet ds = DB.queryDataSet("queryBizModelId", BgBaseConstant.epm, sql)) {
                if (ds != null) {
                    for (Row row : ds) {
                        //取出当前维度下有视图的业务模型
                        if (IDUtils.isNotEmptyLong(row.getLong("fviewgroupid"))) {
                            bizModelIds.add(row.getLong("fid"));
                        }
                    }
                }
            }

            if (bizModelIds.isEmpty()) {
                return Collections.emptyList();
            }
            sql = new SqlBuilder();

            // Example: model 1, business models {20, 21} and dimension 5 select datasets of model
            // 1 whose business model is 20 or 21 and that have a row for dimension 5.
            sql.append("select distinct t1.fid, t1.fnumber from t_eb_dataset t1 left join t_eb_datasetdim t2 on t2.fid = t1.fid where t1.fmodel = ? and ", modelId);
            sql.appendIn("t1.fbizmodelid", bizModelIds.toArray());
            sql.append(" and t2.fdatasetdim = ?", dimensionId);
            List<Dataset> datasets = new LinkedList<>();
            try (DataSet ds = DB.queryDataSet("getDefaultViewDatasets", BgBaseConstant.epm, sql)) {
                if (ds != null) {
                    for (Row row : ds) {
                        datasets.add(new Dataset(row.getLong("fid"), row.getString("fnumber")));
                    }
                }
            }
            return datasets;
        }
        return Collections.emptyList();
    }


    /**
     * Matches datasets whose business model has a view entry whose view group's default view is
     * viewId; distinct removes repeats when several entries match.
     */
    public static List<Dataset> getDatasetsByViewId(Long modelId, Long viewId) {

        if (IDUtils.isNull(modelId) || IDUtils.isNull(viewId)) {
            return Collections.emptyList();
        }
        List<Dataset> datasets = new LinkedList<>();
        String sql = "select distinct t1.fid, t1.fnumber  from t_eb_dataset t1  join t_eb_viewentry t2 on t1.fbizmodelid = t2.fid  join t_eb_dimensionview_group t3 on t2.fviewgroupid = t3.fid  where t1.fmodel = ? and t3.fdefaultview = ?";

        try (DataSet ds = DB.queryDataSet("getDatasetsByViewId", BgBaseConstant.epm, sql, new Object[]{modelId, viewId})) {
            if (ds != null) {
                for (Row row : ds) {
                    datasets.add(new Dataset(row.getLong("fid"), row.getString("fnumber")));
                }
            }
        }
        return datasets;
    }


    /**
     * Returns a one-element list holding the given view id, or an empty list for a null or zero
     * id.
     */
    @Deprecated
    public static List<Long> getAnalyzeViewIdByBaseViewId(Long viewId) {

        if (viewId != null && viewId != 0) {
            // 暂时认为分析视图与基础维度视图id相等
            List<Long> analyzeViews = new ArrayList<>(16);
            analyzeViews.add(viewId);
            return analyzeViews;
        }
        return Collections.emptyList();
    }


    /**
     * 获取数据源对应的平台模板
     */
    public DynamicObject getTemplate(long datasetId) {
        // Returns the first template of the query result, or null when the dataset has no
        // template. The query sets no ordering.
        List<DynamicObject> templates = getTemplate(Collections.singleton(datasetId));
        if (templates.isEmpty()) {
            return null;
        } else {
            return templates.get(0);
        }
    }


    /**
     * datasetIds must be non-null; an empty collection returns an empty list before any query. The
     * result is a mutable copy.
     */
    public List<DynamicObject> getTemplate(Collection<Long> datasetIds) {

        if (datasetIds.isEmpty()) {
            return Collections.emptyList();
        }
        QFilter qFilter = new QFilter("dataset", "in", datasetIds);
        String selectFields = "id, number, name, data, templatetype, dataset, varbaseforeb, templatecatalog,model.id";
        DynamicObjectCollection list = QueryServiceHelper.query("eb_templateentity", selectFields, qFilter.toArray());

        return new ArrayList<>(list);
    }


    /**
     * Reads the reverse mapping in t_eb_datasetdim; it returns null, not an empty set, for a null
     * or zero dimension id.
     */
    public Set<Long> queryDataSetsByDimId(Long dimensionId) {
        if (dimensionId != null && dimensionId != 0) {
            Set<Long> dataSetIds = new HashSet<>();
            try (DataSet ds = DB.queryDataSet("dataset", DBRoute.of("epm"), "select fid from t_eb_datasetdim where fdatasetdim = ?", new Object[]{dimensionId})) {

                for (Row row : ds) {
                    dataSetIds.add(row.getLong("fid"));
                }
            }
            return dataSetIds;
        }
        return null;
    }


    /**
     * Expects an existing account. Only the first row of its entryentity is used, and the metric's
     * isagg flag goes into the other-data map under isAgg. An account with no rows gives null.
     */
    public MemberEntity getMetricByAccount(Long accountId) {
        DynamicObject accountObj = BusinessDataServiceHelper.loadSingle(accountId, SysDimensionEnum.Account.getMemberTreemodel());
        DynamicObjectCollection refMetric = accountObj.getDynamicObjectCollection("entryentity");
        MemberEntity metricEntity = null;
        if (refMetric.size() > 0) {
            DynamicObject firstMetric = refMetric.get(0).getDynamicObject("metric");
            metricEntity = new MemberEntity(firstMetric.getLong("id"), 0L, firstMetric.getString("name"), firstMetric.getString("number"), 0, 0);
            metricEntity.getOtherData().put("isAgg", firstMetric.getBoolean("isagg"));
        }
        return metricEntity;
    }


    /**
     * Loads templates by their own ids with the same field list as getTemplate, so both give rows
     * of the same shape.
     */
    public List<DynamicObject> getTemplateByIds(Collection<Long> templateIds) {

        if (templateIds.isEmpty()) {
            return Collections.emptyList();
        }
        QFilter qFilter = new QFilter("id", "in", templateIds);
        String selectFields = "id, number, name, data, templatetype, dataset, varbaseforeb, templatecatalog,model.id";
        DynamicObjectCollection list = QueryServiceHelper.query("eb_templateentity", selectFields, qFilter.toArray());

        return new ArrayList<>(list);
    }


    /**
     * Maps each dataset of the business model to the set of its dimension ids, e.g. rows (d1, 5),
     * (d1, 6), (d2, 5) give {d1=[5, 6], d2=[5]}.
     */
    public static Map<Long, Set<Long>> getDataSettDimMap(Long bizModelId) {
        Map<Long, Set<Long>> result = new HashMap<>(16);
        String sql = "select fdatasetdim,fid from t_eb_datasetdim where fid in( select fid from t_eb_dataset where fbizmodelid = ?)";
        try (DataSet ds = DB.queryDataSet("getDataSettDimMap", DBRoute.of("epm"), sql, new Object[]{bizModelId});) {
            for (Row row : ds) {
                Long datasetId = row.getLong("fid");
                Long dimId = row.getLong("fdatasetdim");
                result.computeIfAbsent(datasetId,
                        key -> new HashSet<>(16))
                        .add(dimId);
            }
        }

        return result;
    }


    /**
     * Keeps datasets whose dimension set contains every filter id. With the map {d1=[5, 6],
     * d2=[5]}, filter [5, 6] keeps only d1, and an empty filter keeps every dataset.
     */
    public static List<Long> getDatasetByDimFilter(Long bizModelId, Set<Long> filterDimIds) {
        Map<Long, Set<Long>> dataSettDimMap = getDataSettDimMap(bizModelId);
        List<Long> datasetIds = new LinkedList<>();
        dataSettDimMap.forEach((datasetId, dimIds) -> {
            if (dimIds.containsAll(filterDimIds)) {
                datasetIds.add(datasetId);
            }
        });
        return datasetIds;
    }
}
