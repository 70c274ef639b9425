/*
 * Serves a web API call that returns amounts of the FMONEY measure from the OLAP cube, one map per
 * result cell, for the dimension members named in a JSON request. doCustomService parses the
 * "data" parameter and resolves the model. It can optionally prune unknown members, then checks
 * the caller's read permissions per dimension. EB models are aggregated and queried as a whole;
 * other models query one dataset found through a business model. The permission checks store
 * readable-member id sets and the power flag in instance fields, and userDefine is filled during
 * query building. getDataMap reads all of these to drop rows the caller may not see, so the steps
 * must run in this order within one call.
 */
package kd.epm.eb.service.openapi;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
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
import kd.epm.eb.common.cache.impl.Dataset;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.MembersKey;
import kd.epm.eb.common.cache.impl.Model;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.shrek.controller.ShrekOlapServiceHelper;
import kd.epm.eb.common.utils.DimensionViewServiceHelper;
import kd.epm.eb.common.utils.bgControlRecord.ControlRecordUtils;
import kd.epm.eb.ebBusiness.serviceHelper.DimensionServiceHelper;
import kd.epm.eb.ebBusiness.serviceHelper.OlapServiceHelper;

/**
 * Plugs into the bill web API through doCustomService. An instance keeps per-request state in its
 * fields, so each step depends on the fields that earlier steps of the same call have set.
 */
public class BudgetMemberBalanceApi implements IBillWebApiPlugin {

    private static final Log log = LogFactory.getLog(BudgetMemberBalanceApi.class);

    /**
     * The fifteen system dimension numbers. checkMemberByBcm keeps request keys in this list even
     * when the model has no such dimension. addQuery reads a value equal to one of these numbers
     * as "the whole dimension" and adds no filter for it.
     */
    private final List<String> DIMENSIONS = Arrays.asList(SysDimensionEnum.Entity.getNumber(),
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
     * 表权限
     */
    private Set<Long> entityPermMembId = null;

    /**
     * Readable Account member ids, set by dataPower. The same rule holds for every permission set
     * here: null means no restriction, because powerDataMap keeps any member, while an empty set
     * makes the request fail before any query runs.
     */
    private Set<Long> accountPermMembId = null;

    /**
     * Readable Version member ids from dataPower, checked per row in getDataMap unless power is
     * set.
     */
    private Set<Long> versionPermMembId = null;

    /**
     * Readable AuditTrail member ids from dataPower, filled even on the EB path, where the
     * business model id is 0.
     */
    private Set<Long> auditTrailPermMembId = null;

    /**
     * Readable ChangeType member ids. dataPower looks these up with the business model's
     * ChangeType view.
     */
    private Set<Long> changeTypePermMembId = null;

    /**
     * Readable DataType member ids from dataPower; null lets every DataType member through in
     * powerDataMap.
     */
    private Set<Long> dataTypePermMembId = null;

    /**
     * Readable Metric member ids. Only checkPowerByBGMD assigns this, so on the EB path it keeps
     * whatever value it already had.
     */
    private Set<Long> metricPermMembId = null;

    // 自定义维度
    private Map<String, String> userDefine = null;

    /**
     * 权限
     */
    private boolean power = false;

    /**
     * 自定义服务
     *
     * @param params 自定义业务参数
     * @return 查询结果
     */
    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        ApiResult result = null;
        try {
            // The request body is a JSON string under "data". A missing or blank value returns a
            // failure result rather than throwing.
            String param = (String) params.get("data");
            // 判断参数是否为空
            if (param == null || StringUtils.isBlank(param)) {
                result = ApiResult
                        .fail(ResManager.loadKDString("查询失败,参数为空。", "BudgetMemberBalanceApi_3", "epm-eb-mservice", new Object[0]));
                return result;
            }

            // The parsed keys are dimension numbers plus control keys such as "model",
            // "dataSetNumber", "checkMember" and "power". Each step strips the control keys it
            // consumes, so they are not taken as dimensions later.
            Map<String, Object> valueMap = SerializationUtils.fromJsonString(param, Map.class);
            //获取体系
            IModelCacheHelper modelContext = ControlRecordUtils.getModelCache(valueMap);
            // 是否有权限
            isPower(valueMap);
            // Every later step needs the model, so a null context stops the call with a failure.
            // By this point the "power" key has already been removed.
            if (modelContext == null) {
                result = ApiResult.fail(ResManager.loadKDString("查询体系为空,请检查。",
                        "BudgetMemberBalanceApi_0", "epm-eb-mservice", new Object[0]));
                return result;
            }
            Model model = modelContext.getModelobj();
            Long modelId = model.getId();
            // 维度成员控制
            checkMember(model, valueMap);
            // checkMember runs before the query is built because addQuery reads the values it
            // rewrites. Only FMONEY is selected as a measure, so keys[0] of every result row is
            // that amount.
            SelectCommandInfo query = new SelectCommandInfo();
            query.addMeasures("FMONEY");
            // EB models query a dataset built from the model's own id and number. Other models
            // need a dataset chosen through a business model, and their permissions are checked
            // per business model.
            if (modelContext.getModelobj().isModelByEB()) {
                ApiResult apiResult = checkPowerByEB(modelId);
                // A non-null result from checkPowerByEB is a failure message and ends the call.
                if (apiResult != null) {
                    return apiResult;
                }
                Dataset dataset = new Dataset(model.getId(), model.getNumber());
                return getApiResult(valueMap, modelContext, model, query, dataset, true, 0L);
            } else {
                // Without a dataSetNumber, the dataset and business model come from getBussModlId.
                // If it returns several pairs, the loop leaves the last one iterated. A
                // dataSetNumber that is present but not a String matches neither branch, so both
                // ids stay 0.
                Object dataSetNumber = valueMap.get("dataSetNumber");
                long datasetId = 0;
                long businessModelId = 0;
                //业务模型分录情况处理
                if (dataSetNumber == null) {
                    Map<Long, Long> bussModlId = ControlRecordUtils.getBussModlId(valueMap, modelContext);
                    if (bussModlId.isEmpty()) {
                        return ApiResult.fail(ResManager.loadKDString("查询业务模型失败，请检查。", "BudgetMemberBalanceApi_1", "epm-eb-mservice", new Object[0]));
                    }
                    for (Map.Entry<Long, Long> entry : bussModlId.entrySet()) {
                        datasetId = entry.getKey();
                        businessModelId = entry.getValue();
                    }
                }
                //页签分录情况处理
                if (dataSetNumber instanceof String) {
                    String setNumber = (String) dataSetNumber;
                    DynamicObject businessmodel = ControlRecordUtils.businessmodel(setNumber, modelId);
                    if (businessmodel == null) {
                        return ApiResult.fail(ResManager.loadKDString("缺少业务管控范围。", "BudgetMemberBalanceApi_2", "epm-eb-mservice", new Object[0]));
                    }
                    // The business model record gives the dataset id under "id" and the business
                    // model id under "businessmodel".
                    datasetId = businessmodel.getLong("id");
                    businessModelId = businessmodel.getLong("businessmodel");
                }
                // 获取数据集
                Dataset dataset = Dataset.of(BusinessDataServiceHelper.loadSingleFromCache(datasetId, "eb_dataset"));
                // If Dataset.of yields null for the cached eb_dataset record, the call returns the
                // same message as a failed business model lookup.
                if (dataset == null) {
                    return ApiResult.fail(ResManager.loadKDString("查询业务模型失败，请检查。", "BudgetMemberBalanceApi_1", "epm-eb-mservice", new Object[0]));
                }
                // Permissions are checked only after the dataset resolves. A null result means the
                // caller may read, and the query runs with the business model id used for views.
                ApiResult apiResult = checkPowerByBGMD(modelId, businessModelId);
                if (apiResult == null) {
                    return getApiResult(valueMap, modelContext, model, query, dataset, false, businessModelId);
                } else {
                    return apiResult;
                }
            }
        } catch (Exception ex) {
            // Any exception becomes a failed ApiResult that carries the exception message, so the
            // web API caller never receives a thrown error.
            log.error("BudgetMemberBalanceApi:error", ex);
            result = ApiResult.fail(ex.getMessage());
            return result;
        }
    }

    /**
     * 业务模型下的维度权限校验
     *
     * @param modelId
     * @param businessModelId
     */
    private ApiResult checkPowerByBGMD(Long modelId,
                                       long businessModelId) {
        // If ControlRecordUtils.isModelPer is true for the model, or power is already set, every
        // check is skipped and power becomes true. powerDataMap and powerDataMapByUser then keep
        // all members. Otherwise the checks run in order (system dimensions, Metric, custom
        // dimensions), and the first empty readable set returns its failure.
        if (!ControlRecordUtils.isModelPer(modelId) && !power) {
            //组织，科目，版本 等维度权限
            ApiResult apiResult = dataPower(modelId, businessModelId);
            if (apiResult != null) {
                return apiResult;
            }
            //度量维度权限
            Long viewId = DimensionViewServiceHelper.getViewIdByBusModelId(businessModelId, SysDimensionEnum.Metric.getNumber());
            metricPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Metric.getNumber(), modelId,
                    businessModelId, viewId, DimMembPermType.READ, true);
            if (metricPermMembId != null && metricPermMembId.isEmpty()) {
                return ApiResult
                        .fail(ResManager.loadKDString("查询无度量维度权限,请检查。", "BudgetMemberBalanceApi_4", "epm-eb-mservice", new Object[0]));
            }
            //自定义维度权限
            QFilter qFilter = new QFilter("id", "=", businessModelId);
            DynamicObject load = BusinessDataServiceHelper.loadSingle("eb_businessmodel",
                    "viewentry.dimension", qFilter.toArray());
            // If no business model record loads, the custom-dimension check is skipped and the
            // caller is allowed through.
            if (load != null) {
                DynamicObjectCollection objects = (DynamicObjectCollection) load.get("viewentry");
                ApiResult userDefineResult = UserDefineDataPower(modelId, businessModelId, viewId, objects);
                if (userDefineResult != null) {
                    return userDefineResult;
                }
            }

        } else {
            power = true;
        }
        return null;
    }

    private ApiResult checkPowerByEB(Long modelId) {
        // Uses the same gate as checkPowerByBGMD, but with business model id 0, no Metric check,
        // and a check over every custom dimension of the model.
        if (!ControlRecordUtils.isModelPer(modelId) && !power) {
            //组织，科目，版本 等维度权限
            ApiResult apiResult = dataPower(modelId, 0);
            if (apiResult != null) {
                return apiResult;
            }
            //自定义维度权限
            ApiResult userDefineResult = UserDefineDataPower(modelId, 0L, 0L);
            if (userDefineResult != null) {
                return userDefineResult;
            }
        } else {
            power = true;
        }
        return null;
    }

    /**
     * 成员过滤
     *
     * @param model
     * @param valueMap
     */
    private void checkMember(Model model, Map<String, Object> valueMap) {
        // A checkMember value that is not a Boolean is still removed but counts as false. Removing
        // the key stops addQuery from treating it as a dimension.
        boolean checkMember = false;
        Object check = valueMap.get("checkMember");
        if (check != null) {
            if (check instanceof Boolean) {
                checkMember = (Boolean) check;
            }
            valueMap.entrySet().removeIf(next -> "checkMember".equals(next.getKey()));
        }
        // Pruning runs only on request. Without it, an unknown member number goes straight into
        // the query filter.
        if (checkMember) {
            checkMemberByBcm(model, valueMap);
        }
    }

    /**
     * BCM成员控制
     *
     * @param model
     * @param valueMap
     */
    private void checkMemberByBcm(Model model, Map<String, Object> valueMap) {
        // Views are known only when dataSetNumber names a business model, and one business model
        // can have several views. Otherwise viewIds stays empty and getMember receives a null
        // view.
        Object dataSetNumber = valueMap.get("dataSetNumber");
        long businessModelId = 0;
        Map<String, Long> viewIds = Maps.newHashMap();
        if (dataSetNumber instanceof String) {
            String setNumber = (String) dataSetNumber;
            DynamicObject busModel = ControlRecordUtils.businessmodel(setNumber, model.getId());
            if (busModel != null) {
                businessModelId = busModel.getLong("businessmodel");
                viewIds = model.getViewsByBusModel(businessModelId); // 存在一个业务模型多个视图
            }
        }
        // Drops any key that is not a system dimension, not a model dimension, and not "model" or
        // "dataSetNumber", so unknown keys never reach the query.
        valueMap.entrySet()
                .removeIf(next -> !DIMENSIONS.contains(next.getKey()) && model.getDimension(next.getKey()) == null
                        && !"model".equals(next.getKey()) && !"dataSetNumber".equals(next.getKey()));
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            if (!"model".equals(key) && !"dataSetNumber".equals(key)) {
                // Mirrors the skips in addQuery: EB models ignore BudgetPeriod, and other models
                // ignore Year and Period, so those values are left unchecked.
                if (model.isModelByEB()) {
                    if (SysDimensionEnum.BudgetPeriod.getNumber().equals(key)) {
                        continue;
                    }
                } else {
                    if (SysDimensionEnum.Year.getNumber().equals(key) || SysDimensionEnum.Period.getNumber().equals(key)) {
                        continue;
                    }
                }
                Dimension dimension = model.getDimension(key);
                // A system dimension that the model lacks survives the removal above but is left
                // unchanged here.
                if (dimension == null) {
                    continue;
                }
                Long viewId = viewIds.get(dimension.getNumber());
                // Unknown members are removed from the list in place. If none remain, the list
                // becomes the single dimension number. For example, Entity with ["X"], where X is
                // unknown, becomes a list holding the Entity number, which addQuery reads as "no
                // filter".
                if (entry.getValue() instanceof List) {
                    List<String> value = (List<String>) entry.getValue();
                    for (Iterator<String> iterator = value.iterator(); iterator.hasNext(); ) {
                        String next = iterator.next();
                        Member member = dimension.getMember(viewId, next);
                        if (member == null) {
                            iterator.remove();
                        }
                    }
                    if (value.isEmpty()) {
                        value.add(key);
                        valueMap.put(key, value);
                    }
                } else if (entry.getValue() instanceof String) {
                    String value = (String) entry.getValue();
                    Member member = dimension.getMember(viewId, value);
                    if (member == null) {
                        valueMap.put(key, key);
                    }
                }
            }
        }
    }

    /**
     * 真实用户权限
     *
     * @param valueMap
     */
    private void isPower(Map<String, Object> valueMap) {
        // Only removes the key, so it is not read as a dimension. The power field is set only by
        // checkPowerByEB and checkPowerByBGMD.
        Object bcmPower = valueMap.get("power");
        if (bcmPower != null) {
            // The flag of the request grants no permission: only a model administrator reads without checks.
            valueMap.entrySet().removeIf(next -> "power".equals(next.getKey()));
        }
    }

    /**
     * 用户权限 自定义维度
     *
     * @param modelId
     * @param businessModelId
     * @param viewId
     * @param objects
     * @return
     */
    private ApiResult UserDefineDataPower(Long modelId, long businessModelId, Long viewId, DynamicObjectCollection objects) {
        // Also assigns the userDefine field, which getDataMap reads later. A custom dimension is
        // checked only when one of the business model's view entries names it. The first dimension
        // with an empty readable set fails, and its name is formatted into the message.
        userDefine = getUserDefine(modelId);
        for (Map.Entry<String, String> entry : userDefine.entrySet()) {
            for (DynamicObject object : objects) {
                // Each view entry's "dimension" reference carries the dimension number that is
                // matched against the custom dimension key.
                DynamicObject dynamicObject = (DynamicObject) object.get("dimension");
                String number = dynamicObject.getString("number");
                if (entry.getKey().equals(number)) {
                    Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelId,
                            businessModelId, viewId, DimMembPermType.READ, true);
                    if (permMembIds != null && permMembIds.isEmpty()) {
                        return ApiResult.fail(
                                ResManager.loadKDString("查询无“%s”维度权限，请检查。", "BudgetMemberBalanceApi_5", "epm-eb-mservice", new Object[]{entry.getValue()}));
                    }
                }
            }
        }
        return null;
    }

    /**
     * 用户权限 自定义维度
     *
     * @param modelId
     * @param businessModelId
     * @param viewId
     * @return
     */
    private ApiResult UserDefineDataPower(Long modelId, long businessModelId, Long viewId) {
        // Checks every custom dimension of the model with no view restriction. checkPowerByEB
        // calls this with business model 0 and view id 0, and the field userDefine is assigned
        // here as well.
        userDefine = getUserDefine(modelId);
        for (Map.Entry<String, String> entry : userDefine.entrySet()) {
            Set<Long> permMembIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelId,
                    businessModelId, viewId, DimMembPermType.READ, true);
            if (permMembIds != null && permMembIds.isEmpty()) {
                return ApiResult
                        .fail(ResManager.loadKDString("查询无“%s”维度权限，请检查。", "BudgetMemberBalanceApi_5", "epm-eb-mservice", new Object[]{entry.getValue()}));
            }
        }
        return null;
    }

    /**
     * 表结构默认维度权限
     *
     * @param modelId
     * @param businessModelId
     * @return
     */
    private ApiResult dataPower(Long modelId, long businessModelId) {
        // Only Entity and ChangeType are looked up with a business-model view; the other
        // dimensions pass a null view.
        Map<String, Long> viewIds = DimensionViewServiceHelper.getViewIdByBusModelId(businessModelId);
        //组织维度权限
        entityPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Entity.getNumber(), modelId,
                businessModelId, viewIds.get(SysDimensionEnum.Entity.getNumber()),
                DimMembPermType.READ, true);
        //科目维度权限
        accountPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Account.getNumber(), modelId,
                businessModelId, null, DimMembPermType.READ, true);
        //版本维度权限
        versionPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.Version.getNumber(), modelId,
                businessModelId, null, DimMembPermType.READ, true);
        //线索维度
        auditTrailPermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.AuditTrail.getNumber(), modelId,
                businessModelId, null, DimMembPermType.READ, true);
        //变动类型
        changeTypePermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.ChangeType.getNumber(), modelId,
                businessModelId, viewIds.get(SysDimensionEnum.ChangeType.getNumber()), DimMembPermType.READ, true);
        //数据类型
        dataTypePermMembId = DimMembPermHelper.getPermMembIds(SysDimensionEnum.DataType.getNumber(), modelId,
                businessModelId, null, DimMembPermType.READ, true);
        // All six sets are loaded before any is tested, so every field is filled even when the
        // call fails. The first empty set, in the order Entity, Account, Version, AuditTrail,
        // ChangeType, DataType, decides the message.
        if (entityPermMembId != null && entityPermMembId.isEmpty()) {
            return ApiResult
                    .fail(ResManager.loadKDString("查询无组织维度权限,请检查。", "BudgetMemberBalanceApi_6", "epm-eb-mservice", new Object[0]));
        }
        if (accountPermMembId != null && accountPermMembId.isEmpty()) {
            return ApiResult
                    .fail(ResManager.loadKDString("查询无科目维度权限,请检查。", "BudgetMemberBalanceApi_7", "epm-eb-mservice", new Object[0]));
        }
        if (versionPermMembId != null && versionPermMembId.isEmpty()) {
            return ApiResult
                    .fail(ResManager.loadKDString("查询无版本维度权限,请检查。", "BudgetMemberBalanceApi_8", "epm-eb-mservice", new Object[0]));
        }
        if (auditTrailPermMembId != null && auditTrailPermMembId.isEmpty()) {
            return ApiResult
                    .fail(ResManager.loadKDString("查询无线索维度权限,请检查。", "BudgetMemberBalanceApi_9", "epm-eb-mservice", new Object[0]));
        }
        if (changeTypePermMembId != null && changeTypePermMembId.isEmpty()) {
            return ApiResult
                    .fail(ResManager.loadKDString("查询无变动类型维度权限,请检查。", "BudgetMemberBalanceApi_10", "epm-eb-mservice", new Object[0]));
        }
        if (dataTypePermMembId != null && dataTypePermMembId.isEmpty()) {
            return ApiResult
                    .fail(ResManager.loadKDString("查询无数据类型维度权限,请检查。", "BudgetMemberBalanceApi_11", "epm-eb-mservice", new Object[0]));
        }
        return null;
    }

    /**
     * 开始查询
     *
     * @param valueMap
     * @param modelContext
     * @param model
     * @param query
     * @param dataset
     * @param isByEB
     * @param businessModelId
     * @return
     */
    private ApiResult getApiResult(Map<String, Object> valueMap, IModelCacheHelper modelContext,
                                   Model model, SelectCommandInfo query, Dataset dataset, boolean isByEB,
                                   long businessModelId) {
        // Collects the dimensions the request names, so the helpers below add only the ones still
        // missing from the query.
        Set<String> dimension = new HashSet<>(16);
        addQuery(valueMap, query, dimension, isByEB);
        // EB path: adds the fixed system dimensions, Process and Scenario, and every custom
        // dimension, then runs the aggregation before the query reads the cube. Non-EB path: adds
        // the dataset's own dimensions. Both paths set userDefine, which getDataMap needs.
        if (isByEB) {
            addQueryDim(query, dimension);
            processAndScenario(query, dimension);
            userDefine = getUserDefine(modelContext, query, dimension);
            aggregate(query, modelContext);
        } else {
            addQueryDim(query, dimension, dataset);
            userDefine = getUserDefine(modelContext.getModelobj().getId());
        }
        // Logs the filter list and the dataset number, which together identify the cube slice
        // being read.
        log.info("BudgetMemberBalanceApi:query:" + query.getFilter() + "dataSetNumber:" + dataset.getNumber());
        // Rows with no key array or a null amount are dropped, and at most 100,001 rows are kept
        // before they are mapped.
        List<MembersKey> membersKeys = filterResultNullData(
                ShrekOlapServiceHelper.queryData(model, dataset, query));
        // Uses query.getDimensions() to match each key position to its dimension, so the query
        // must not change after queryData.
        List<Map<String, Object>> dataMap = getDataMap(modelContext, membersKeys, isByEB, businessModelId, query);
        return ApiResult.success(dataMap);
    }

    /**
     * Adds each custom dimension that the request did not name to the query. Returns the model's
     * custom dimension numbers mapped to their names.
     */
    private Map<String, String> getUserDefine(IModelCacheHelper modelContext, SelectCommandInfo query, Set<String> dimension) {
        final Map<String, String> byModel = getUserDefine(modelContext.getModelobj().getId());
        if (!byModel.isEmpty()) {
            for (Map.Entry<String, String> entry : byModel.entrySet()) {
                if (!dimension.contains(entry.getKey())) {
                    query.addDims(entry.getKey());
                }
            }
        }
        return byModel;
    }

    private Map<String, String> getUserDefine(Long modelId) {
        return DimensionServiceHelper.getUserDefineDimensionNumAndNameByModel(modelId, true);
    }

    /**
     * 按查询维度及默认成员执行汇总
     *
     * @param query
     * @param modelContext
     */
    private void aggregate(SelectCommandInfo query, IModelCacheHelper modelContext) {
        // Builds one AggregateExpr over every query dimension and executes it as a script on the
        // model's cube. Members come from the query filters; a dimension without a filter gets
        // fixed default members or the dimension itself.
        AggregateExpr expr = new AggregateExpr();
        List<String> dimensions = query.getDimensions();
        List<DimensionFilterItem> filter = query.getFilter();
        Map<String, Set<String>> members = new HashMap<String, Set<String>>(16);
        Set<String> set = null;
        // Filter values are copied into new sets, so members added below, such as ACTUAL, never
        // change the query's own filters.
        for (DimensionFilterItem dim : filter) {
            set = new HashSet<String>(16);
            set.addAll(dim.getValues());
            members.put(dim.getName(), set);
        }
        for (String dimension : dimensions) {
            if (SysDimensionEnum.Entity.getNumber().equals(dimension)
                    || SysDimensionEnum.Account.getNumber().equals(dimension)
                    || SysDimensionEnum.Year.getNumber().equals(dimension)
                    || SysDimensionEnum.Period.getNumber().equals(dimension)) {
                setExpr(expr, members, dimension);
            } else if (SysDimensionEnum.Version.getNumber().equals(dimension)) {
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(1);
                    set.add("VNone");
                    set.add("ACTUAL");
                    expr.addMembers(dimension, set);
                } else {
                    entry.add("ACTUAL");
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.AuditTrail.getNumber().equals(dimension)) {
                // Unfiltered AuditTrail aggregates ATTotal and BudgetOccupation; a filtered one
                // uses its filter unchanged.
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(2);
                    set.add("ATTotal");
                    set.add("BudgetOccupation");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.DataType.getNumber().equals(dimension)) {
                // Unfiltered DataType aggregates Budget and Actual together.
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(2);
                    set.add("Budget");
                    set.add("Actual");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.Currency.getNumber().equals(dimension)) {
                // Currency, InternalCompany, Scenario and Process each fall back to one default
                // member when unfiltered.
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(1);
                    set.add("CNone");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.InternalCompany.getNumber().equals(dimension)) {
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(1);
                    set.add("ICNone");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.Scenario.getNumber().equals(dimension)) {
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(1);
                    set.add("NoScenario");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.ChangeType.getNumber().equals(dimension)) {
                // Unfiltered ChangeType aggregates five change-type members at once.
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(5);
                    set.add("CurrentPeriod");
                    set.add("ActualChanges");
                    set.add("EBChanges");
                    set.add("Execute");
                    set.add("Occupation");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else if (SysDimensionEnum.Process.getNumber().equals(dimension)) {
                Set<String> entry = members.get(dimension);
                if (entry == null || entry.isEmpty()) {
                    set = new HashSet<String>(1);
                    set.add("IRpt");
                    expr.addMembers(dimension, set);
                } else {
                    expr.addMembers(dimension, entry);
                }
            } else {
                // Every other dimension, custom ones included, goes through setExpr.
                setExpr(expr, members, dimension);
            }
        }
        List<IExpress> expresses = new ArrayList<>();
        expresses.add(expr);
        // The connection comes from the model's cube number, and execute is keyed by the model id.
        ScriptCommand command = ScriptCommand
                .getIntance(OlapServiceHelper.getOlapConnection(modelContext.getModelobj().getCubeNumber()));
        command.execute(modelContext.getModelobj().getId(), expresses);
    }

    /**
     * Uses the filtered members when there are any. Otherwise it uses a set holding only the
     * dimension number, so an unfiltered Entity is aggregated over the single member named by the
     * Entity number.
     */
    private void setExpr(AggregateExpr expr, Map<String, Set<String>> members, String dimension) {
        Set<String> entry = members.get(dimension);
        if (entry != null && entry.size() > 0) {
            expr.addMembers(dimension, entry);
        } else {
            Set<String> set = new HashSet<String>(1);
            set.add(dimension);
            expr.addMembers(dimension, set);
        }
    }

    /**
     * 补充未指定的系统维度
     *
     * @param query
     * @param dimension
     */
    private void addQueryDim(SelectCommandInfo query, Set<String> dimension) {
        // Adds each of the ten fixed system dimensions that the request did not name, without a
        // filter, so each comes back as a key column of every result row.
        if (!dimension.contains(SysDimensionEnum.Entity.getNumber())) {
            query.addDims(SysDimensionEnum.Entity.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.Account.getNumber())) {
            query.addDims(SysDimensionEnum.Account.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.Year.getNumber())) {
            query.addDims(SysDimensionEnum.Year.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.Period.getNumber())) {
            query.addDims(SysDimensionEnum.Period.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.Version.getNumber())) {
            query.addDims(SysDimensionEnum.Version.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.Currency.getNumber())) {
            query.addDims(SysDimensionEnum.Currency.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.AuditTrail.getNumber())) {
            query.addDims(SysDimensionEnum.AuditTrail.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.ChangeType.getNumber())) {
            query.addDims(SysDimensionEnum.ChangeType.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.InternalCompany.getNumber())) {
            query.addDims(SysDimensionEnum.InternalCompany.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.DataType.getNumber())) {
            query.addDims(SysDimensionEnum.DataType.getNumber());
        }
    }

    /**
     * Process and Scenario are added only on the EB path, after the fixed dimensions, which places
     * them later in the query's dimension order.
     */
    private void processAndScenario(SelectCommandInfo query, Set<String> dimension) {
        if (!dimension.contains(SysDimensionEnum.Process.getNumber())) {
            query.addDims(SysDimensionEnum.Process.getNumber());
        }
        if (!dimension.contains(SysDimensionEnum.Scenario.getNumber())) {
            query.addDims(SysDimensionEnum.Scenario.getNumber());
        }
    }

    /**
     * BCM
     *
     * @param query
     * @param dimension
     * @param dataset
     */
    private void addQueryDim(SelectCommandInfo query, Set<String> dimension, Dataset dataset) {
        // On the dataset path, the query takes exactly the dataset's dimensions, in dataset order,
        // after the ones the request named.
        List<String> dimensions = dataset.getDimensions();
        for (String number : dimensions) {
            if (!dimension.contains(number)) {
                query.addDims(number);
            }
        }
    }

    /**
     * 过滤
     *
     * @param valueMap
     * @param query
     * @param dimension
     */
    private void addQuery(Map<String, Object> valueMap, SelectCommandInfo query, Set<String> dimension, boolean isModelByEB) {
        // Each remaining request key becomes a query dimension, in map iteration order, and is
        // recorded in dimension. The value type decides whether a filter is added.
        for (Map.Entry<String, Object> entry : valueMap.entrySet()) {
            String key = entry.getKey();
            if ("model".equals(key) || "dataSetNumber".equals(key)) {
                continue;
            }
            // These skips match checkMemberByBcm: EB models ignore BudgetPeriod, and other models
            // ignore Year and Period even when the request sends them.
            if (isModelByEB) {
                if (SysDimensionEnum.BudgetPeriod.getNumber().equals(key)) {
                    continue;
                }
            } else {
                if (SysDimensionEnum.Year.getNumber().equals(key) || SysDimensionEnum.Period.getNumber().equals(key)) {
                    continue;
                }
            }
            dimension.add(key);
            query.addDims(key);
            // A list is filtered only if none of its items is a system dimension number. ["A","B"]
            // filters to A and B; a list holding a system dimension number adds the dimension
            // unfiltered.
            if (entry.getValue() instanceof List) {
                List<String> value = (List<String>) entry.getValue();
                if (isDimensionByEnum(value)) {
                    query.addFilter(key, value.toArray(new String[0]));
                }
            } else if (entry.getValue() instanceof String) {
                String value = (String) entry.getValue();
                if (!DIMENSIONS.contains(value)) {
                    query.addFilter(key, new String[]{value});
                }
            }
        }
    }

    /**
     * 获取数据
     *
     * @param modelContext
     * @param membersKeys
     * @param isModelByEB
     * @param businessModelId
     * @param query
     * @return
     */
    private List<Map<String, Object>> getDataMap(IModelCacheHelper modelContext, List<MembersKey> membersKeys,
                                                 boolean isModelByEB,
                                                 long businessModelId, SelectCommandInfo query) {
        // Turns each result row into a map of dimension number to Member, plus "amount". A row is
        // kept only when enough of its positions resolve to members the caller may read.
        List<Map<String, Object>> dataList = new ArrayList<>(16);
        Map<String, Member> dimYear = null;
        Map<String, Member> dimPeriod = null;
        Map<String, Member> dimBudgetPeriod = null;
        Map<String, Member> dimMetric = null;
        Map<String, Set<Long>> permMembIds = Maps.newHashMapWithExpectedSize(32);
        // Full member maps keyed by member number let each key in a result row resolve without
        // further lookups.
        Map<String, Member> dimEntity = modelContext.getDimension(SysDimensionEnum.Entity.getNumber()).getAllMemberMap();
        Map<String, Member> dimAccount = modelContext.getDimension(SysDimensionEnum.Account.getNumber()).getAllMemberMap();

        Map<String, Long> viewIds = Maps.newHashMap();
        // EB models resolve Year and Period. Other models resolve BudgetPeriod and Metric and load
        // the business model's views for the custom-dimension permission lookups.
        if (isModelByEB) {
            dimYear = modelContext.getDimension(SysDimensionEnum.Year.getNumber()).getAllMemberMap();
            dimPeriod = modelContext.getDimension(SysDimensionEnum.Period.getNumber()).getAllMemberMap();
        } else {
            dimBudgetPeriod = modelContext.getDimension(SysDimensionEnum.BudgetPeriod.getNumber()).getAllMemberMap();
            dimMetric = modelContext.getDimension(SysDimensionEnum.Metric.getNumber()).getAllMemberMap();
            viewIds = modelContext.getViewsByBusModel(businessModelId);
        }
        Map<String, Member> dimVersion = modelContext.getDimension(SysDimensionEnum.Version.getNumber()).getAllMemberMap();
        Map<String, Member> dimCurrency = modelContext.getDimension(SysDimensionEnum.Currency.getNumber()).getAllMemberMap();
        Map<String, Member> dimAuditTrail = modelContext.getDimension(SysDimensionEnum.AuditTrail.getNumber()).getAllMemberMap();
        Map<String, Member> dimInternalCompany = modelContext.getDimension(SysDimensionEnum.InternalCompany.getNumber()).getAllMemberMap();
        Map<String, Member> dimDataType = modelContext.getDimension(SysDimensionEnum.DataType.getNumber()).getAllMemberMap();
        Map<String, Member> dimChangeType = modelContext.getDimension(SysDimensionEnum.ChangeType.getNumber()).getAllMemberMap();
        Map<String, Map<String, Member>> projectMap = new HashMap<>(16);
        // Prepares a member map for each custom dimension in userDefine and, unless power is set,
        // its readable ids. A dimension the model does not return gets a permission entry but no
        // member map, so its keys never resolve.
        for (Map.Entry<String, String> entry : userDefine.entrySet()) {
            Dimension dimension = modelContext.getDimension(entry.getKey());
            if (dimension != null) {
                projectMap.put(entry.getKey(), dimension.getAllMemberMap());
            }
            if (!power) {
                Set<Long> permMemberIds;
                if (isModelByEB) {
                    permMemberIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelContext.getModelobj().getId(),
                            0L, null, DimMembPermType.READ, true);
                } else {
                    permMemberIds = DimMembPermHelper.getPermMembIds(entry.getKey(), modelContext.getModelobj().getId(),
                            businessModelId, viewIds.get(entry.getKey()), DimMembPermType.READ, true);
                }
                permMembIds.put(entry.getKey(), permMemberIds);
            }
        }

        List<String> dimensions = query.getDimensions();
        for (MembersKey membersKey : membersKeys) {
            Map<String, Object> objectMap = new HashMap<>(16);
            // keys[0] holds the amount and keys[i] is the member of dimensions.get(i - 1), so key
            // positions follow the order in which dimensions were added to the query.
            Object[] keys = membersKey.getKeys();
            for (int i = 0, length = keys.length; i < length; i++) {
                if (i == 0) {
                    objectMap.put("amount", keys[0]);
                } else {
                    // Keys that are not Strings add nothing. A key that does not resolve in its
                    // own dimension falls through the chain to powerDataMapByUser, which adds
                    // nothing unless the dimension is custom.
                    if (keys[i] instanceof String) {
                        String key = (String) keys[i];
                        String dimNumber = dimensions.get(i - 1);
                        if (SysDimensionEnum.Entity.getNumber().equals(dimNumber) && dimEntity.get(key) != null) {
                            powerDataMap(dimEntity, objectMap, key, SysDimensionEnum.Entity, entityPermMembId);
                        } else if (SysDimensionEnum.Account.getNumber().equals(dimNumber) && dimAccount.get(key) != null) {
                            powerDataMap(dimAccount, objectMap, key, SysDimensionEnum.Account, accountPermMembId);
                        }  else if (SysDimensionEnum.DataType.getNumber().equals(dimNumber) && dimDataType.get(key) != null) {
                            powerDataMap(dimDataType, objectMap, key, SysDimensionEnum.DataType, dataTypePermMembId);
                        } else if (SysDimensionEnum.ChangeType.getNumber().equals(dimNumber) && dimChangeType.get(key) != null) {
                            powerDataMap(dimChangeType, objectMap, key, SysDimensionEnum.ChangeType, changeTypePermMembId);
                        } else if (SysDimensionEnum.Version.getNumber().equals(dimNumber) && dimVersion.get(key) != null) {
                            powerDataMap(dimVersion, objectMap, key, SysDimensionEnum.Version, versionPermMembId);
                        } else if (SysDimensionEnum.Currency.getNumber().equals(dimNumber) && dimCurrency.get(key) != null) {
                            // Currency and InternalCompany members are added without a permission
                            // check.
                            objectMap.put(SysDimensionEnum.Currency.getNumber(), dimCurrency.get(key));
                        } else if (SysDimensionEnum.AuditTrail.getNumber().equals(dimNumber) && dimAuditTrail.get(key) != null) {
                            powerDataMap(dimAuditTrail, objectMap, key, SysDimensionEnum.AuditTrail, auditTrailPermMembId);
                        } else if (SysDimensionEnum.InternalCompany.getNumber().equals(dimNumber)
                                && dimInternalCompany.get(key) != null) {
                            objectMap.put(SysDimensionEnum.InternalCompany.getNumber(), dimInternalCompany.get(key));
                        } else if (isModelByEB) {
                            if (SysDimensionEnum.Period.getNumber().equals(dimNumber) && dimPeriod != null
                                    && dimPeriod.get(key) != null) {
                                objectMap.put(SysDimensionEnum.Period.getNumber(), dimPeriod.get(key));
                            } else if (SysDimensionEnum.Year.getNumber().equals(dimNumber) && dimYear != null
                                    && dimYear.get(key) != null) {
                                objectMap.put(SysDimensionEnum.Year.getNumber(), dimYear.get(key));
                            } else {
                                powerDataMapByUser(permMembIds, projectMap, objectMap, key, dimNumber);
                            }
                        } else if (SysDimensionEnum.BudgetPeriod.getNumber().equals(dimNumber) && dimBudgetPeriod != null
                                && dimBudgetPeriod.get(key) != null) {
                            objectMap.put(SysDimensionEnum.BudgetPeriod.getNumber(), dimBudgetPeriod.get(key));
                        } else if (SysDimensionEnum.Metric.getNumber().equals(dimNumber) && dimMetric != null
                                && dimMetric.get(key) != null) {
                            objectMap.put(SysDimensionEnum.Metric.getNumber(), dimMetric.get(key));
                        } else {
                            powerDataMapByUser(permMembIds, projectMap, objectMap, key, dimNumber);
                        }
                    }
                }
            }
            // The size test drops rows with any unresolved or unreadable member. A non-EB row
            // needs one entry per dimension plus amount, e.g. 12 entries for 11 dimensions; an EB
            // row needs the dimension count minus one, e.g. 10 for 11.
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
     * 用户自定义成员权限
     *
     * @param permMemIdMap
     * @param projectMap
     * @param objectMap
     * @param memberNumber
     * @param dimNumber
     */
    private void powerDataMapByUser(Map<String, Set<Long>> permMemIdMap, Map<String, Map<String, Member>> projectMap, Map<String, Object> objectMap, String memberNumber, String dimNumber) {
        // Adds a member only when dimNumber is a custom dimension whose member map holds
        // memberNumber. Without power, the member's id must be in that dimension's readable set,
        // and a null set lets it through.
        for (Map.Entry<String, Map<String, Member>> entry : projectMap.entrySet()) {
            Map<String, Member> entryValue = entry.getValue();
            if (entry.getKey().equals(dimNumber) && entryValue.get(memberNumber) != null) {
                Member member = entryValue.get(memberNumber);
                if (power) {
                    if (member != null) {
                        objectMap.put(entry.getKey(), member);
                    }
                } else {
                    Set<Long> permMembIds = permMemIdMap.get(entry.getKey());
                    if (permMembIds != null && !permMembIds.contains(member.getId())) {
                        continue;
                    }
                    objectMap.put(entry.getKey(), member);
                }
            }
        }
    }

    /**
     * 静态维度权限成员
     *
     * @param dimMembers
     * @param objectMap
     * @param key
     * @param sysDimension
     * @param permMembIds
     */
    private void powerDataMap(Map<String, Member> dimMembers, Map<String, Object> objectMap, String key,
                              SysDimensionEnum sysDimension, Set<Long> permMembIds) {
        // Callers pass only keys found in dimMembers, so member is non-null here. With power every
        // member is kept; otherwise a null set keeps it and a non-null set must contain its id.
        Member member = dimMembers.get(key);
        if (power) {
            if (member != null) {
                objectMap.put(sysDimension.getNumber(), member);
            }
        } else {
            if (permMembIds == null || permMembIds.contains(member.getId())) {
                objectMap.put(sysDimension.getNumber(), member);
            }
        }
    }

    /**
     * 为了过滤值为空的记录
     *
     * @param olapDataList 返回的数据列表
     * @return 过滤后的数据列表
     */
    private List<MembersKey> filterResultNullData(List<MembersKey> olapDataList) {
        // A null query result becomes an empty list, so getDataMap returns an empty success.
        if (olapDataList == null) {
            return new ArrayList<>();
        }

        int count = 0;
        List<MembersKey> olapDataListFilter = new ArrayList<>();
        for (MembersKey membersKey : olapDataList) {
            Object[] keys = membersKey.getKeys();
            // count counts only kept rows and is tested before each row, so the loop stops once
            // 100,001 rows are kept. Skipped rows do not count toward the limit.
            if (count > 100000) {
                break;
            }
            if (keys == null || keys[0] == null) {
                continue;
            }

            olapDataListFilter.add(membersKey);
            count++;
        }
        return olapDataListFilter;
    }

    /**
     * Returns false as soon as any value is a system dimension number, which addQuery reads as
     * "take the whole dimension". An empty list returns true.
     */
    private boolean isDimensionByEnum(List<String> value) {
        for (String dim : value) {
            if (DIMENSIONS.contains(dim)) {
                return false;
            }
        }
        return true;
    }


}
