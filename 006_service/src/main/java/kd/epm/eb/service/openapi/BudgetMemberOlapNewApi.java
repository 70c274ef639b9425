/*
 * Answers a web API request by reading amounts from a budget OLAP cube for the dimension members
 * named in the request map, and returns each result row as an amount plus the name and number of
 * every member the caller may read. doCustomService resolves the model cache from the parameters;
 * for EB-built models it checks permissions first and uses a dataset made from the model,
 * otherwise it resolves a dataset and business model and checks permissions after the members are
 * validated. checkMemberByBcm rewrites the parameter map in place, addQuery turns it into cube
 * filters, aggregate runs an aggregation script for EB models before the query, and getDataMap
 * converts and filters the rows. The permission sets, the custom dimension map, the power flag and
 * the SpecificSymbol flag are instance fields written by the earlier steps and read by getDataMap,
 * so the steps must run in this order within one call.
 */
package kd.epm.eb.service.openapi;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.olap.dataSources.DimensionFilterItem;
import kd.bos.olap.dataSources.SelectCommandInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.epm.eb.business.expr.business.AggregateExpr;
import kd.epm.eb.business.expr.command.ScriptCommand;
import kd.epm.eb.business.expr.face.IExpress;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.utils.bgControlRecord.ControlRecordUtils;
import kd.epm.eb.ebBusiness.serviceHelper.DimensionServiceHelper;
import kd.epm.eb.ebBusiness.serviceHelper.OlapServiceHelper;

/**
 * 查询维度成员取数
 */
public class BudgetMemberOlapNewApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(BudgetMemberOlapNewApi.class);

    /**
     * System dimension numbers that checkMemberByBcm keeps in the parameter map even when the
     * model has no such dimension; such keys then skip validation because the model lookup returns
     * null, yet addQuery still turns their values into filters.
     */
    private final List<String> DIMENSIONS =  Arrays.asList(SysDimensionEnum.Entity.getNumber(),
            SysDimensionEnum.Account.getNumber(),
            SysDimensionEnum.Year.getNumber(),
            SysDimensionEnum.Period.getNumber(),
            SysDimensionEnum.BudgetPeriod.getNumber(),
            SysDimensionEnum.Version.getNumber(),
            SysDimensionEnum.Currency.getNumber(),
            SysDimensionEnum.DataType.getNumber(),
            SysDimensionEnum.ChangeType.getNumber(),
            SysDimensionEnum.AuditTrail.getNumber(),
            SysDimensionEnum.Metric.getNumber(),
            SysDimensionEnum.InternalCompany.getNumber(),
            SysDimensionEnum.Project.getNumber(),
            SysDimensionEnum.Scenario.getNumber(),
            SysDimensionEnum.Process.getNumber());
    /**
     * Readable member ids per system dimension, written by dataPower and consulted by powerDataMap
     * when rows are built; a null set means the dimension is not restricted, and dataPower fails
     * the request when a set is empty. dataPower is not called for model administrators.
     */
    private Set<Long> entityPermMembId = null;
    private Set<Long> accountPermMembId = null;
    private Set<Long> versionPermMembId = null;
    private Set<Long> auditTrailPermMembId = null;
    private Set<Long> changeTypePermMembId = null;
    private Set<Long> dataTypePermMembId = null;
    /**
     * Custom tree dimensions of the model, number to display name, loaded by UserDefineDataPower
     * and loaded again by getApiResult before getDataMap iterates it.
     */
    private Map<String, String> userDefine = null;
    /**
     * Becomes true through assPower when the caller is a model administrator; powerDataMap and
     * powerDataMapByUser then accept every member found in the dimension. Only assPower writes it
     * in this class.
     */
    private boolean power = false;
    /**
     * Taken from the "SpecificSymbol" request parameter; when true, checkMemberByBcm replaces a
     * "*" member with the leaf members of the dimension.
     */
    protected boolean SpecificSymbol = false;







    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        // The same result object carries either a message or the row list; getApiResult fills its
        // data when the query runs.
        ApiResult result = new ApiResult();
        try {

            // A null or empty map stops here with a message and no data.
            if (params == null || params.size() <= 0) {
                result.setMessage(ResManager.loadKDString("查询失败,参数为空。", "BudgetMemberOlapNewApi_4", "epm-eb-mservice"));
                return result;
            }

            // The model cache is resolved from the request parameters; without it no dimension or
            // member can be looked up, so the call stops.
            IModelCacheHelper modelContext = ControlRecordUtils.getModelCache(params);
            if (modelContext == null) {
                result.setMessage(ResManager.loadKDString("查询体系为空,请检查。", "BudgetMemberOlapNewApi_0", "epm-eb-mservice"));
                return result;
            }
            Model model = modelContext.getModelobj();
            Long modelId = model.getId();

            // Must run before checkMemberByBcm, which reads the flag to decide whether "*" expands
            // to leaf members.
            isSpecificSymbol(params);

            // 从参数中获取数据集
            long datasetId = 0;
            // 从业务模型中了获取上下文维度
            long businessModelId = 0;

            // 数据集信息
            Dataset dataset;

            // 判断体系是否以模型方式创建
            if (modelContext.getModelobj().isModelByEB()) {
                // For EB models the permission sets are loaded here, before member validation, and
                // datasetId and businessModelId stay 0, so the view lookups in checkMemberByBcm
                // use dataset 0.
                ApiResult apiResult = checkPowerByEB(modelId);
                if (apiResult != null) {
                    return apiResult;
                }
                // 创建虚拟数据集
                dataset = new Dataset(model.getId(), model.getNumber());
            } else {
                // 从参数中获取数据集
                Object dataSetNumber = params.get("dataSetNumber");
                // Without a dataset number the dataset and business model ids come from
                // ControlRecordUtils; when that map holds several entries, the loop leaves the ids
                // of the last entry iterated.
                if (dataSetNumber == null) {
                    Map<Long, Long> bussModlId = ControlRecordUtils.getBussModlId(params, modelContext);
                    if (bussModlId.size() <= 0) {
                        return ApiResult.fail(ResManager.loadKDString("查询业务模型失败，请检查。", "BudgetMemberOlapNewApi_2", "epm-eb-mservice"));
                    }
                    for (Map.Entry<Long, Long> entry : bussModlId.entrySet()) {
                        datasetId = entry.getKey();
                        businessModelId = entry.getValue();
                    }
                }
                // A string dataset number is resolved to its business model record; a non-null
                // value of another type takes neither branch and leaves both ids at 0.
                if (dataSetNumber instanceof String) {
                    String setNumber = (String) dataSetNumber;
                    DynamicObject businessmodel = ControlRecordUtils.businessmodel(setNumber, modelId);
                    if (businessmodel == null) {
                        return ApiResult.fail(ResManager.loadKDString("缺少业务管控范围。", "BudgetMemberOlapNewApi_3", "epm-eb-mservice"));
                    }
                    datasetId = businessmodel.getLong("id");
                    // 业务模型id
                    businessModelId = businessmodel.getLong("businessmodel");
                }

                // 获取数据集
                dataset = Dataset.of(BusinessDataServiceHelper.loadSingleFromCache(datasetId, "eb_dataset"));
                // Dataset.of is given the cached eb_dataset record for datasetId; a null result
                // ends the call with the business model failure message.
                if (dataset == null) {
                    return ApiResult.fail(ResManager.loadKDString("查询业务模型失败，请检查。", "BudgetMemberOlapNewApi_2", "epm-eb-mservice"));
                }
            }

            // 错误的维度成员信息
            Map<String, List<String>> messageMap = new HashMap<>(16);
            // checkMemberByBcm edits params in place and returns on the first bad dimension, so
            // messageMap then holds one key, which names the dimension in the message, and the
            // data is an empty list.
            if (!checkMemberByBcm(model, params, messageMap, modelContext, datasetId)) {
                if (messageMap.size() > 0) {
                    String dimension = messageMap.keySet().iterator().next();
                    result.setMessage(ResManager.loadResFormat("查询“%1”的成员失败，请检查。", "BudgetMemberOlapNewApi_1", "epm-eb-mservice", dimension));
                }
                result.setData(new LinkedList<>());
                return result;
            }

            // 取数查询命令
            SelectCommandInfo query  =new SelectCommandInfo();
            // 金额维度
            query.addMeasures("FMONEY");

            // 判断体系是否以模型方式创建
            if (modelContext.getModelobj().isModelByEB()) {
                // EB models: permissions were already checked above, so the query runs with isByEB
                // true and business model 0.
                getApiResult(params, modelContext, model, query, dataset, true, 0L, result);
                return result;
            } else {
                // Non-EB models: permissions are checked only now, after the members were
                // validated, and are scoped to the business model; a non-null result is the
                // failure to return.
                ApiResult apiResult = checkPowerByBGMD(modelId, businessModelId);
                if (apiResult == null) {
                    getApiResult(params, modelContext, model, query, dataset, false, businessModelId, result);
                    return result;
                } else {
                    return apiResult;
                }

            }

        } catch (Exception ex) {
            // Any exception is logged and only its message goes back in the result, with no data
            // set.
            log.error("BudgetMemberBalanceApi:error", ex);
            result.setMessage(ex.getMessage());
            return result;
        }
    }

    /**
     * Only a Boolean value changes the flag; a missing or differently typed parameter leaves the
     * field as it was.
     */
    private void isSpecificSymbol(Map<String,Object> params){
        Object symbol = params.get("SpecificSymbol");
        if(symbol instanceof Boolean){
            SpecificSymbol = (boolean)symbol;
        }
    }

    /**
     * Model administrators only get power set; anyone else must pass dataPower for the business
     * model, have at least one readable metric member, and have readable members in each custom
     * dimension that appears in the business model view entries. The first failure is returned;
     * null means access is allowed.
     */
    private ApiResult checkPowerByBGMD(Long modelId, long businessModelId) {

        // 权限校验
        // 判断模型管理员
        if (!isModelPer(modelId)) {

            // 业务模型权限控制
            ApiResult apiResult = dataPower(modelId,  businessModelId);
            if (apiResult != null) {
                return apiResult;
            }

            // A null set means metrics are unrestricted; an empty set means no metric member is
            // readable, which fails the request.
            Set<Long> metricPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Metric.getNumber(), modelId, businessModelId, 0L, DimMembPermType.READ, true);
            if (metricPermMembId != null && metricPermMembId.size() == 0) {
                return ApiResult.fail(ResManager.loadKDString("查询无度量维度权限,请检查。", "BudgetMemberOlapNewApi_5", "epm-eb-mservice"));
            }

            // Only the viewentry.dimension field of the business model is loaded; if no record is
            // found, the custom dimension check is skipped.
            QFilter qFilter = new QFilter("id", "=", businessModelId);

            // 查询业务模型维度信息
            DynamicObject load = BusinessDataServiceHelper.loadSingle("eb_businessmodel",
                    "viewentry.dimension",
                    qFilter.toArray());
            if (load != null) {
                DynamicObjectCollection objects = (DynamicObjectCollection) load.get("viewentry");
                ApiResult userDefineResult = UserDefineDataPower(modelId, businessModelId, objects);
                if (userDefineResult != null) {
                    return userDefineResult;
                }
            }
        } else {
            assPower();  //给power赋值为真
        }
        return null;
    }

    /**
     * The only place power is set to true.
     */
    public void assPower() {
        power = true;
    }

    /**
     * Same checks as checkPowerByBGMD but at model level: business model 0, every custom dimension
     * of the model, and no metric check.
     */
    private ApiResult checkPowerByEB(Long modelId) {
        if (!isModelPer(modelId)) {
            // 系统维度权限控制
            ApiResult apiResult = dataPower(modelId, 0L);
            if (apiResult != null) {
                return apiResult;
            }

            // 用户自定义维度权限控制
            ApiResult userDefineResult = UserDefineDataPower(modelId);
            if (userDefineResult != null) {
                return userDefineResult;
            }
        } else {
            assPower();  //给power赋值为真
        }
        return null;
    }

    /**
     * 判断模型管理员
     * @param modelId 模型id
     * @return  是否是模型管管理员
     */
    public boolean isModelPer(Long modelId) {
        return ControlRecordUtils.isModelPer(modelId);
    }

    /**
     * 用户参数中的维度成员是否存在
     * @param model 模型
     * @param valueMap 用户参数
     * @param messageMap 错误信息
     * @return 是否存在
     */
    private boolean checkMemberByBcm(Model model, Map<String, Object> valueMap, Map<String, List<String>> messageMap, IModelCacheHelper modelContext, Long datasetId) {
        // 去掉参数中无用的和错误的key
        valueMap.entrySet().removeIf(next -> !DIMENSIONS.contains(next.getKey()) &&
                model.getDimension(next.getKey()) == null &&
                !"model".equals(next.getKey()) &&
                !"dataSetNumber".equals(next.getKey()));

        // By now removeIf has dropped every key that is neither a listed system dimension, a model
        // dimension, "model" nor "dataSetNumber"; for example a key "foo" that the model lacks is
        // gone from params before any filter is built.
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            String key = entry.getKey();

            // 跳过判断业务体系编码和模型id
            if ("model".equals(key) || "dataSetNumber".equals(key)
                    || (model.isModelByEB() ? SysDimensionEnum.BudgetPeriod.getNumber().equals(key) :
                    Arrays.asList(SysDimensionEnum.Year.getNumber(),
                            SysDimensionEnum.Period.getNumber()).contains(key))) {
                // EB models skip BudgetPeriod, other models skip Year and Period; addQuery skips
                // the same keys, so these values are never validated and never become filters.
                continue;
            }

            // 获取对应维度
            Dimension dimension = model.getDimension(key);
            // Reached for system dimension keys the model does not define; their values stay in
            // params unchecked.
            if (dimension == null) {
                continue;
            }

            // 关联视图id
            Long defaultView = modelContext.getViewByDataSetAndDimNumber(datasetId, dimension.getNumber());
            // 维度参数为多成员
            if (entry.getValue() instanceof List) {
                // List values: existing members are gathered into a set, which also drops
                // duplicates, and unknown ones into messageList.
                List<String> messageList = new ArrayList<>(16);
                List<String> value = (List<String>) entry.getValue();
                // '*' 号处理
                List<String> collect = null ;
                Set<String> members = new HashSet<>(16);
                for (String member : value) {
                    // 判断 * 且传参是一个特殊符号类型
                    if(SpecificSymbol && "*".equals(member)){
                        // "*" expands to the leaf numbers of the dimension root in the dataset's
                        // view; the "*" string itself still goes through getMember below and lands
                        // in messageList when no member carries that number.
                        collect = getMemberLeaf(modelContext,dimension,defaultView);
                    }
                    Member dimensionMember = dimension.getMember(member);
                    if (dimensionMember == null) {
                        messageList.add(member);
                        continue;
                    }
                    members.add(member);
                }

                // Example: ["*", "X"] with X unknown becomes the leaf set, and X is dropped
                // silently because members is not empty.
                if(collect != null && collect.size() > 0){
                    members.addAll(collect);
                }
                // The list is replaced by a Set, so addQuery reads it through its Set branch.
                valueMap.put(key,members);

                // 用户参数中的维度成员都是错误的
                if (members.size() == 0) {
                    // Only reached when no listed member exists and "*" produced no leaves.
                    messageMap.put(key, messageList);
                    return false;
                }
                continue;
            }
            // Values that are neither a List nor a String are not checked here, and addQuery adds
            // no filter for them.
            if (entry.getValue() instanceof String) {
                // 维度参数为单成员
                String value = (String) entry.getValue();
                if(SpecificSymbol && "*".equals(value)){
                    // A single "*" becomes a List of leaf numbers, which addQuery reads through
                    // its List branch; an empty leaf list still replaces it.
                    valueMap.put(key,getMemberLeaf(modelContext,dimension,defaultView));
                    continue;
                }
                // An unknown single member fails the whole check and names that member in
                // messageMap.
                Member member = dimension.getMember(value);
                if (member == null) {
                    messageMap.put(key, Collections.singletonList(value));
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * 获取叶子节点
     * @param modelContext 模型缓存上下文
     * @param dimension 维度
     * @param viewId 视图id
     * @return 叶子节点集合
     */
    private List<String> getMemberLeaf(IModelCacheHelper modelContext, Dimension dimension, Long viewId) {
        Member member = modelContext.getMember(dimension.getNumber(), viewId, dimension.getNumber());
        List<Member> leaf = member.getLeaf();
        // The leaves come from the dimension root in the given view. The number is used both as
        // the dimension and as the root member.
        // An empty leaf list leaves the "*" entry without members.
        return leaf.stream().map(BaseCache::getNumber).collect(Collectors.toList());
    }

    // 自定义树形维度权限校验
    private ApiResult UserDefineDataPower(Long modelId, long businessModelId, DynamicObjectCollection objects) {
        // 取出所有自定义树形维度
        userDefine = getUserDefine(modelId);
        // A custom dimension is checked only when a view entry of the business model carries its
        // number, and then against the view the model cache ties to that business model and
        // dimension.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // 遍历所有自定义维度是否有权限
        for (Map.Entry<String, String> entry : userDefine.entrySet()) {
            // 遍历业务模型中存在的自定义维度
            for (DynamicObject object : objects) {
                // 判断业务模型维度是否是自定义维度
                DynamicObject dynamicObject = (DynamicObject) object.get("dimension");
                // Each view entry holds a dimension reference whose number is compared with the
                // custom dimension number.
                String number = dynamicObject.getString("number");
                if (entry.getKey().equals(number)) {
                    // 校验成员权限
                    Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, entry.getKey()), DimMembPermType.READ, true);
                    // A null set means unrestricted; an empty set stops at the first custom
                    // dimension without readable members, which the message names by its display
                    // name.
                    if (permMembIds != null && permMembIds.size() == 0) {
                        return ApiResult.fail(ResManager.loadResFormat("查询无 %1维度权限,请检查。", "BudgetMemberOlapNewApi_6", "epm-eb-mservice", entry.getValue()));
                    }
                }
            }
        }
        return null;
    }

    // 自定义树形维度权限 根据不同模型判断取值
    private ApiResult UserDefineDataPower(Long modelId) {
        userDefine = getUserDefine(modelId);
        // 遍历所有自定义维度是否有权限
        for (Map.Entry<String, String> entry : userDefine.entrySet()) {
            // Model-level variant: every custom dimension is checked with business model and view
            // both 0, without consulting any business model view.
            Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelId, 0L, 0L, DimMembPermType.READ, true);
            if (permMembIds != null && permMembIds.size() == 0) {
                return ApiResult.fail(ResManager.loadKDString("查询无 %1维度权限,请检查。", "BudgetMemberOlapNewApi_6", "epm-eb-mservice", entry.getValue()));
            }
        }
        return null;
    }


    private ApiResult dataPower(Long modelId, long businessModelId) {
        // Each of the six sets is loaded for the view the business model assigns to that
        // dimension, with business model 0 for EB models, and all are stored in the fields before
        // any check, so getDataMap can use them later.
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        // 组织
        entityPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, SysDimensionEnum.Entity.getNumber()), DimMembPermType.READ, true);
        // 科目
        accountPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Account.getNumber(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, SysDimensionEnum.Account.getNumber()), DimMembPermType.READ, true);

        // 版本
        versionPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Version.getNumber(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, SysDimensionEnum.Version.getNumber()), DimMembPermType.READ, true);

        // 线索
        auditTrailPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.AuditTrail.getNumber(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, SysDimensionEnum.AuditTrail.getNumber()), DimMembPermType.READ, true);

        // 变动类型
        changeTypePermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.ChangeType.getNumber(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, SysDimensionEnum.ChangeType.getNumber()), DimMembPermType.READ, true);

        // 数据类型
        dataTypePermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.DataType.getNumber(), modelId, businessModelId, modelCache.getViewByBusModelAndDimNumber(businessModelId, SysDimensionEnum.DataType.getNumber()), DimMembPermType.READ, true);

        // Checks run in the order entity, account, version, audit trail, change type, data type,
        // and the first empty set decides the message; null sets pass.
        if (entityPermMembId != null && entityPermMembId.size() == 0) {
            return ApiResult.fail(ResManager.loadKDString("查询无组织维度权限,请检查。", "BudgetMemberOlapNewApi_7", "epm-eb-mservice"));
        }

        if (accountPermMembId != null && accountPermMembId.size() == 0) {
            return ApiResult.fail(ResManager.loadKDString("查询无科目维度权限,请检查。", "BudgetMemberOlapNewApi_8", "epm-eb-mservice"));
        }

        if (versionPermMembId != null && versionPermMembId.size() == 0) {
            return ApiResult.fail(ResManager.loadKDString("查询无版本维度权限,请检查。", "BudgetMemberOlapNewApi_9", "epm-eb-mservice"));
        }

        if (auditTrailPermMembId != null && auditTrailPermMembId.size() == 0) {
            return ApiResult.fail(ResManager.loadKDString("查询无线索维度权限,请检查。", "BudgetMemberOlapNewApi_10", "epm-eb-mservice"));
        }

        if (changeTypePermMembId != null && changeTypePermMembId.size() == 0) {
            return ApiResult.fail(ResManager.loadKDString("查询无变动类型维度权限,请检查。", "BudgetMemberOlapNewApi_11", "epm-eb-mservice"));
        }

        if (dataTypePermMembId != null && dataTypePermMembId.size() == 0) {
            return ApiResult.fail(ResManager.loadKDString("查询无数据类型维度权限,请检查。", "BudgetMemberOlapNewApi_12", "epm-eb-mservice"));
        }
        return null;
    }

    private void getApiResult(Map<String, Object> valueMap, IModelCacheHelper modelContext, Model model, SelectCommandInfo query, Dataset dataset, boolean isByEB, long businessModelId, ApiResult result) {
        // 维度
        Set<String> dimension = new HashSet<>(16);

        // Turns the validated params into query filters; the dimension set it fills is local to
        // this call.
        addQuery(valueMap, query, dimension, isByEB);

        // 所有维度
        if (isByEB) {
            // EB models query all model dimensions and run the aggregation script before the
            // query, so the aggregate uses the filters just added.
            String[] dimensionNums = modelContext.getDimensionNums();
            query.addDims(dimensionNums);
            // 维度聚合
            aggregate(query, modelContext);
        } else {
            // Non-EB models query only the dimensions of the dataset.
            String[] dimensionNums = modelContext.getDimensionNums(dataset.getId());
            query.addDims(dimensionNums);
        }

        // 自定义维度
        userDefine = getUserDefine(modelContext.getModelobj().getId());
        log.info("BudgetMemberBalanceApi:query:" + query.getFilter() + "dataSetNumber:" + dataset.getNumber());

        // Rows with a null first key are dropped and the row count is capped before rows are
        // converted.
        List<MembersKey> membersKeys = filterResultNullData(ShrekOlapServiceHelper.queryData(model, dataset, query));
        log.info("BudgetMemberBalanceApi:membersKeys:" + membersKeys + "membersKeys:" + membersKeys.size());
        // 返回数据
        List<Map<String, Object>> dataMap = getDataMap(modelContext, membersKeys, isByEB, businessModelId, query);
        log.info("BudgetMemberBalanceApi:dataMap:" + dataMap + "dataMap:" + dataMap.size());
        result.setData(dataMap);
    }

    /**
     * 自定义树形维度
     * @param  modelId 模型id
     * @return  自定义树形维度
     */
    private Map<String ,String> getUserDefine(Long modelId) {
        return DimensionServiceHelper.getUserDefineDimensionNumAndNameByModel(modelId,true);
    }

    /**
     * 维度聚合
     */
    private void aggregate(SelectCommandInfo query, IModelCacheHelper modelContext) {
        AggregateExpr expr = new AggregateExpr();
        List<String> dimensions = query.getDimensions();
        List<DimensionFilterItem> filter = query.getFilter();

        // 维度数据
        Map<String,Set<String>> members = new HashMap<>(16);
        // Collects the filter members per dimension name; dimensions without a filter get a
        // default member set below.
        Set<String> set = null;
        for (DimensionFilterItem dim : filter) {
            set = new HashSet<>(16);
            set.addAll(dim.getValues());
            members.put(dim.getName(),set);
        }

        // The query dimensions here are all model dimensions, added by getApiResult before this
        // call.
        for (String dimension : dimensions) {
            if (SysDimensionEnum.Entity.getNumber().equals(dimension) ||
                    SysDimensionEnum.Account.getNumber().equals(dimension) ||
                    SysDimensionEnum.Year.getNumber().equals(dimension) ||
                    SysDimensionEnum.Period.getNumber().equals(dimension)) {
                // Entity, Account, Year and Period use setExpr, as does any dimension matched by
                // no branch below.
                setExpr(expr, members, dimension);
            } else if (SysDimensionEnum.Version.getNumber().equals(dimension)) {
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    // ACTUAL is added to the requested version members, and the set is the one
                    // stored in members, so a filter {"V1"} aggregates {"V1", "ACTUAL"}.
                    entry.add("ACTUAL");
                    expr.addMembers(dimension, entry);
                } else {
                    // 版本是特殊维度，未指定成员时使用默认成员
                    set = new HashSet<>(1);
                    // Without a version filter the aggregate covers VNone and ACTUAL.
                    set.add("VNone");
                    set.add("ACTUAL");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.Currency.getNumber().equals(dimension)) {
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    //  币种是特殊维度，未指定成员时使用默认成员
                    set = new HashSet<>(1);
                    set.add("CNone");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.InternalCompany.getNumber().equals(dimension)) {
                // 内部公司是特殊维度，未指定成员时使用默认成员
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    set = new HashSet<>(1);
                    set.add("ICNone");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.Scenario.getNumber().equals(dimension)) {
                // 情景是特殊维度，未指定成员时使用默认成员
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    set = new HashSet<>(1);
                    set.add("NoScenario");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.ChangeType.getNumber().equals(dimension)) {
                // 变动类型是特殊维度，未指定成员时使用默认成员
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    set = new HashSet<>(5);
                    set.add("CurrentPeriod");
                    set.add("ActualChanges");
                    set.add("EBChanges");
                    set.add("Execute");
                    set.add("Occupation");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.Process.getNumber().equals(dimension)) {
                // 流程是特殊维度，未指定成员时使用默认成员
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    set = new HashSet<>(1);
                    set.add("IRpt");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.AuditTrail.getNumber().equals(dimension)) {
                // 线索是特殊维度，未指定成员时使用默认成员
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    set = new HashSet<>(1);
                    set.add("ATTotal");
                    set.add("BudgetOccupation");
                    expr.addMembers(dimension, set);
                }
            } else if (SysDimensionEnum.DataType.getNumber().equals(dimension)) {
                // 数据类型是特殊维度，未指定成员时使用默认成员
                Set<String> entry = members.get(dimension);
                if (entry != null && entry.size() > 0) {
                    expr.addMembers(dimension, entry);
                } else {
                    set = new HashSet<>(2);
                    set.add("Budget");
                    set.add("Actual");
                    expr.addMembers(dimension, set);
                }
            } else {
                setExpr(expr, members, dimension);
            }
        }

        // 批量计算聚合
        List<IExpress> expresses = new ArrayList<>();
        expresses.add(expr);
        ScriptCommand command = ScriptCommand.getIntance(OlapServiceHelper.getOlapConnection(modelContext.getModelobj().getCubeNumber()));
        command.execute(modelContext.getModelobj().getId(), expresses);
    }

    /**
     * 设置维度聚合
     */
    private void setExpr(AggregateExpr expr, Map<String,Set<String>> members, String dimension) {
        // Requested members are used as given; otherwise the member whose number equals the
        // dimension number, the same root getMemberLeaf reads, so a dimension numbered D without a
        // filter aggregates {D}.
        Set<String> entry = members.get(dimension);
        if (entry != null && entry.size() > 0) {
            expr.addMembers(dimension, entry);
        } else {
            Set<String> set = new HashSet<>(1);
            set.add(dimension);
            expr.addMembers(dimension, set);
        }
    }

    /**
     * 正确的才放到查询条件中
     */
    private void addQuery(Map<String, Object> valueMap, SelectCommandInfo query, Set<String> dimension, boolean isModelByEB) {
        // Skips the same keys as checkMemberByBcm; every other key is recorded in dimension and
        // gets one filter when its value is a List, String or Set.
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            // 跳过业务体系编码和模型id
            if ("model".equals(key) || "dataSetNumber".equals(key)
                    || (isModelByEB ? SysDimensionEnum.BudgetPeriod.getNumber().equals(key)
                    : Arrays.asList(SysDimensionEnum.Year.getNumber(),
                    SysDimensionEnum.Period.getNumber()).contains(key))) {
                continue;
            }
            dimension.add(key);
            // 维度参数为多成员
            if (entry.getValue() instanceof List) {
                // Lists left at this point come from a single "*" expanded by checkMemberByBcm or
                // from system dimension keys the model lacks, whose values were not validated.
                List<String> value = (List<String>) entry.getValue();
                query.addFilter(key, value.toArray(new String[0]));
                continue;
            }
            if (entry.getValue() instanceof String) {
                // 维度参数为单成员
                String value = (String) entry.getValue();
                query.addFilter(key, new String[]{value});
                continue;
            }
            // Sets are the lists rewritten by checkMemberByBcm; a value of any other type leaves
            // the key without a filter.
            if (entry.getValue() instanceof Set) {
                // 维度参数为多成员
                Set<String> value = (Set<String>) entry.getValue();
                query.addFilter(key, value.toArray(new String[0]));
            }
        }
    }

    /**
     * 返回是数据
     * @param modelContext 模型缓存上下文
     * @param membersKeys 查询立方体得到的数据
     * @param isModelByEB 是否是模型方式
     * @param businessModelId 业务模型id
     * @return  返回是数据
     */
    private List<Map<String, Object>> getDataMap(IModelCacheHelper modelContext, List<MembersKey> membersKeys, boolean isModelByEB, long businessModelId, SelectCommandInfo query) {

        List<Map<String, Object>> dataList = new ArrayList<>(16);

        // 按体系类型区分的维度map
        Map<String, Member> dimYear = null;
        Map<String, Member> dimPeriod = null;
        Map<String, Member> dimBudgetPeriod = null;
        Map<String, Member> dimMetric = null;


        // One set unions the readable member ids of all custom dimensions; powerDataMapByUser
        // matches members against it by id.
        Set<Long> permMembIds = new HashSet<>(16);

        // 需要判断权限的维度map
        Map<String, Member> dimEntity = modelContext.getDimension(SysDimensionEnum.Entity.getNumber()).getAllMemberMap();
        Map<String, Member> dimAccount = modelContext.getDimension(SysDimensionEnum.Account.getNumber()).getAllMemberMap();
        if (isModelByEB) {
            // 年
            dimYear = modelContext.getDimension(SysDimensionEnum.Year.getNumber()).getAllMemberMap();
            // 期间
            dimPeriod = modelContext.getDimension(SysDimensionEnum.Period.getNumber()).getAllMemberMap();
        } else {
            // 预算期间
            dimBudgetPeriod = modelContext.getDimension(SysDimensionEnum.BudgetPeriod.getNumber()).getAllMemberMap();
            // 度量维
            dimMetric = modelContext.getDimension(SysDimensionEnum.Metric.getNumber()).getAllMemberMap();
        }

        // 版本
        Map<String, Member> dimVersion = modelContext.getDimension(SysDimensionEnum.Version.getNumber()).getAllMemberMap();
        // 币种
        Map<String, Member> dimCurrency = modelContext.getDimension(SysDimensionEnum.Currency.getNumber()).getAllMemberMap();
        // 线索
        Map<String, Member> dimAuditTrail = modelContext.getDimension(SysDimensionEnum.AuditTrail.getNumber()).getAllMemberMap();
        // 内部公司
        Map<String, Member> dimInternalCompany = modelContext.getDimension(SysDimensionEnum.InternalCompany.getNumber()).getAllMemberMap();
        // 数据类型
        Map<String, Member> dimDataType = modelContext.getDimension(SysDimensionEnum.DataType.getNumber()).getAllMemberMap();
        // 变动类型
        Map<String, Member> dimChangeType = modelContext.getDimension(SysDimensionEnum.ChangeType.getNumber()).getAllMemberMap();

        // 自定义维度
        Map<String,Map<String,Member>> projectMap = new HashMap<>(16);
        // Only custom dimensions found in the model get a member map; for non-administrators each
        // dimension's readable ids are added, EB models at model level and others through the
        // business model view.
        for (Map.Entry<String, String> entry : userDefine.entrySet()) {
            Dimension dimension = modelContext.getDimension(entry.getKey());
            if(dimension != null){
                projectMap.put(entry.getKey(),dimension.getAllMemberMap());
            }
            // 不是模型管管理
            if (!power) {
                if (isModelByEB) {
                    // 走体系 权限校验
                    Set<Long> membIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelContext.getModelobj().getId(), 0L, 0L, DimMembPermType.READ, true);
                    if (membIds != null) {
                        permMembIds.addAll(membIds);
                    } else if (dimension != null) {
                        // An unrestricted custom dimension allows all its members.
                        dimension.getAllMemberMap().values().forEach(m -> permMembIds.add(m.getId()));
                    }
                } else {
                    Set<Long> membIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelContext.getModelobj().getId(), businessModelId, modelContext.getViewByBusModelAndDimNumber(businessModelId, entry.getKey()), DimMembPermType.READ, true);
                    if (membIds != null) {
                        permMembIds.addAll(membIds);
                    } else if (dimension != null) {
                        dimension.getAllMemberMap().values().forEach(m -> permMembIds.add(m.getId()));
                    }
                }
            }
        }

        // 查询维度
        List<String> dimensions = query.getDimensions();
        // 遍历查询结果
        for (MembersKey membersKey : membersKeys) {
            Map<String, Object> objectMap = new HashMap<>(16);
            Object[] keys = membersKey.getKeys();
            int length = keys.length;
            for (int i = 0; i < length; i++) {
                if (i == 0) {
                    if (keys[0] instanceof String) {
                        // 判断是否是时间格式  匹配/OADate(...)/
                        String oaDate = getOADate((String) keys[0]);
                        if (StringUtils.isNotEmpty(oaDate)) {
                            Date date = oaDateToDate((String) keys[0]);
                            objectMap.put("amount", date);
                        } else {
                            objectMap.put("amount", keys[0]);
                        }
                    } else {
                        objectMap.put("amount", keys[0]);
                    }
                } else {
                    // 维度key值
                    if (keys[i] instanceof String) {
                        String key = (String) keys[i];
                        String dimNumber = dimensions.get(i - 1);
                        // Currency and internal company members are added without a permission
                        // check. A member number missing from its dimension map falls through to
                        // the later branches and finally to the custom dimension lookup, which
                        // adds an entry only when dimNumber is a custom dimension.
                        if (SysDimensionEnum.Entity.getNumber().equals(dimNumber) && dimEntity.get(key) != null) {
                            // 组织
                            powerDataMap(dimEntity, objectMap, key, SysDimensionEnum.Entity, entityPermMembId);
                        } else if (SysDimensionEnum.Account.getNumber().equals(dimNumber) && dimAccount.get(key) != null) {
                            // 科目
                            powerDataMap(dimAccount, objectMap, key, SysDimensionEnum.Account, accountPermMembId);
                        } else if (SysDimensionEnum.DataType.getNumber().equals(dimNumber) && dimDataType.get(key) != null) {
                            // 数据类型
                            powerDataMap(dimDataType, objectMap, key, SysDimensionEnum.DataType, dataTypePermMembId);
                        } else if (SysDimensionEnum.ChangeType.getNumber().equals(dimNumber) && dimChangeType.get(key) != null) {
                            // 变动类型
                            powerDataMap(dimChangeType, objectMap, key, SysDimensionEnum.ChangeType, changeTypePermMembId);
                        } else if (SysDimensionEnum.Version.getNumber().equals(dimNumber) && dimVersion.get(key) != null) {
                            // 版本
                            powerDataMap(dimVersion, objectMap, key, SysDimensionEnum.Version, versionPermMembId);
                        } else if (SysDimensionEnum.Currency.getNumber().equals(dimNumber) && dimCurrency.get(key) != null) {
                            // 币种
                            returnMap(objectMap, SysDimensionEnum.Currency.getNumber(), dimCurrency.get(key));
                        } else if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber) && dimAuditTrail.get(key) != null) {
                            // 线索
                            powerDataMap(dimAuditTrail, objectMap, key, SysDimensionEnum.AuditTrail, auditTrailPermMembId);
                        } else if (SysDimensionEnum.InternalCompany.getNumber().equals(dimNumber) && dimInternalCompany.get(key) != null) {
                            // 内部公司
                            returnMap(objectMap, SysDimensionEnum.InternalCompany.getNumber(), dimInternalCompany.get(key));
                        } else {
                            // 不固定维度中判断
                            // 期间年 和 预算期间
                            if (isModelByEB) {
                                // 期间
                                if (dimPeriod != null && dimYear != null) {
                                    // continue moves to the next key once the period or year
                                    // member is stored; an unmatched number falls through to the
                                    // custom dimension check.
                                    if (SysDimensionEnum.Period.getNumber().equals(dimNumber)) {
                                        if (dimPeriod.get(key) != null) {
                                            returnMap(objectMap, SysDimensionEnum.Period.getNumber(), dimPeriod.get(key));
                                            continue;
                                        }
                                    }
                                    // 年
                                    if (SysDimensionEnum.Year.getNumber().equals(dimNumber)) {
                                        if (dimYear.get(key) != null) {
                                            returnMap(objectMap, SysDimensionEnum.Year.getNumber(), dimYear.get(key));
                                            continue;
                                        }
                                    }
                                }

                            } else {

                                // 预算期间
                                if (dimBudgetPeriod != null && dimMetric != null) {
                                    // Non-EB rows map BudgetPeriod and Metric members the same
                                    // way, without a permission check.
                                    if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber)) {
                                        if (dimBudgetPeriod.get(key) != null) {
                                            returnMap(objectMap, SysDimensionEnum.BudgetPeriod.getNumber(), dimBudgetPeriod.get(key));
                                            continue;
                                        }
                                    }

                                    // 度量维
                                    if (SysDimensionEnum.Metric.getNumber().equals(dimNumber)) {
                                        if (dimMetric.get(key) != null) {
                                            returnMap(objectMap, SysDimensionEnum.Metric.getNumber(), dimMetric.get(key));
                                            continue;
                                        }
                                    }
                                }
                            }
                            // 判断自定义维度
                            powerDataMapByUser(permMembIds, projectMap, objectMap, key, dimNumber);
                        }
                    }
                }
            }

            // objectMap holds "amount" plus one entry per accepted member. With D query dimensions
            // an EB row is kept when it has D - 1 entries, i.e. D - 2 members, and a non-EB row
            // when it has D + 1 entries, i.e. all D members; for D = 10 that is 8 and 10 members.
            // A member hidden by permission lowers the count and drops the row.
            if (isModelByEB) {
                if (objectMap.size() == query.getDimensions().size() - 1) {
                    dataList.add(objectMap);
                }
            } else {
                if (objectMap.size() == query.getDimensions().size() + 1) {
                    dataList.add(objectMap);
                }
            }
        }

        return dataList;
    }

    /**
     * 将/OADate(天数)/ 字符串转换为时间
     */
    public static Date oaDateToDate(String date) {
        // A null input yields null.
        if (date == null)
            return null;

        String oaData = getOADate(date);
        // The text between the delimiters is parsed as days. getDataMap calls this only after
        // getOADate found a non-empty value; a string without the pattern would give new
        // BigDecimal a null and throw. Example: "/OADate(1.5)/" gives 1.5 × 86400000 = 129600000
        // ms, plus -2209190400000, so -2209060800000 ms.
        BigDecimal  time = new BigDecimal(oaData);
        // (天) * 一天的毫秒 + OA元年相对1970年1月1日的毫秒（东八区）
        time = time.multiply(new BigDecimal(24 * 60 * 60 * 1000)).add(new BigDecimal("-2209190400000"));
        // longValue drops any fraction of a millisecond.
        return new Date(time.longValue());

    }

    /**
     * 将/OADate(值)/ 字符串中的值提取出来
     * 原理就是：匹配  > /OADate( <   与   > )/ <之间的字符 ，非贪婪匹配 找到第一个符合匹配正则的字符
     */
    public static String getOADate(String date) {
        if (date == null) {
            return null;
        }
        // 用于匹配时间
        String rgex = "(?<=\\/OADate\\().*?(?=\\)/)";
        // Lookbehind and lookahead keep the delimiters out of the match: "x/OADate(45000)/" yields
        // "45000", and "/OADate()/" yields an empty string, which getDataMap treats as a plain
        // value.
        Pattern pattern = Pattern.compile(rgex);
        Matcher matcher = pattern.matcher(date);
        String time = null;
        // Only the first match is used; with no match the method returns null.
        while (matcher.find()) {
            time = matcher.group();
            break;
        }
        return time;
    }
    /**
     * 根据成员权限处理自定义维度
     */
    private void powerDataMapByUser(Set<Long> permMembIds, Map<String, Map<String, Member>> projectMap, Map<String, Object> objectMap, String memberNumber, String dimNumber) {
        // Only the entry whose key equals the row's dimension number can add a member; the others
        // are skipped.
        for (Map.Entry<String, Map<String, Member>> entry : projectMap.entrySet()) {
            Map<String, Member> entryValue = entry.getValue();
            // The dimNumber parameter is the dimension number taken from the query, and memberNumber
            // is the member number of the result cell.
            if (entry.getKey().equals(dimNumber)) {
                // 项目
                if (entryValue.get(memberNumber) != null) {
                    Member member = entryValue.get(memberNumber);
                    // Administrators get any member found; others only members whose id is in the
                    // union built in getDataMap, which holds every member of a custom dimension
                    // whose permission set was null.
                    if(power){
                        if (member != null) {
                            returnMap(objectMap, entry.getKey(), member);
                        }
                    }else {
                        if (permMembIds.contains(member.getId())) {
                            returnMap(objectMap, entry.getKey(), member);
                        }
                    }
                }
            }
        }
    }

    /**
     * The key is a member number, and sysDimension is whatever system dimension is being checked.
     */
    private void powerDataMap(Map<String, Member> dimMembers, Map<String, Object> objectMap, String key, SysDimensionEnum sysDimension, Set<Long> permMembIds) {
        Member member = dimMembers.get(key);
        // Model administrators skip member permission checks entirely. Other users see only
        // members whose id is in the permission set loaded by dataPower; a null set is no
        // restriction.
        if(power){
            if (member != null) {
                returnMap(objectMap, sysDimension.getNumber(), member);
            }
        }else {
            // getDataMap calls this only after checking that the member number exists in
            // dimMembers, so member is non-null here.
            if (permMembIds == null || permMembIds.contains(member.getId())) {
                returnMap(objectMap, sysDimension.getNumber(), member);
            }
        }
    }

    private void returnMap(Map<String, Object> objectMap, String key, Member member) {
        // Each accepted dimension becomes a two-entry map with name and number under the dimension
        // number; a later call with the same key replaces it.
        Map<String, String> memberMap = new HashMap<>(2);
        memberMap.put("name", member.getName());
        memberMap.put("number", member.getNumber());
        objectMap.put(key, memberMap);
    }

    /**
     * 过滤掉第一个为空的结果行
     */
    private List<MembersKey> filterResultNullData(List<MembersKey> olapDataList){
        // A null query result yields an empty list.
        if(olapDataList == null){
            return new ArrayList<>();
        }
        int count = 0;
        List<MembersKey> olapDataListFilter = new ArrayList<>();
        for(MembersKey membersKey : olapDataList){
            Object[] keys = membersKey.getKeys();
            // count is tested before each add, so at most 100001 rows are kept and the rest are
            // ignored.
            if(count > 100000){
                break;
            }
            // Index 0 is the value column that getDataMap reads as "amount"; rows whose key array
            // is null or whose value is null are dropped.
            if(keys != null && keys[0]  != null){
                olapDataListFilter.add(membersKey);
                count ++;
            }
        }
        return olapDataListFilter;
    }
}
