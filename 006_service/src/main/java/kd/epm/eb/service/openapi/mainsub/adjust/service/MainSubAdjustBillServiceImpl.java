/*
 * Copies an adjustment bill from a sub model into its main model and then applies it there. The
 * requested sub bill is loaded, and a new bill of the same entity type is filled with main-model
 * ids found by matching member numbers: first the header dimensions, then the budget periods, then
 * the detail rows merged by their resolved dimension combination. Only when no detail row reports
 * a mapping error are the sub bill's attachments copied, the new bill saved, reloaded by its new
 * id and passed to the adjustment steps, which write OLAP data unless the request is a view. Any
 * mapping failure ends in a KDBizException before this class saves anything.
 */
package kd.epm.eb.service.openapi.mainsub.adjust.service;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.model.Pair;
import kd.epm.eb.common.utils.ApproveBill.BasicInfoHelper;
import kd.epm.eb.common.utils.CollectionUtils;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.service.openapi.adjust.util.AdjustBillUtil;
import kd.epm.eb.service.openapi.mainsub.adjust.dto.MainSubAdjustBillRequestDto;
import kd.epm.eb.service.openapi.mainsub.adjust.dto.MainSubAdjustBillResponseDto;
import kd.epm.eb.service.openapi.mainsub.adjust.util.MainSubAdjustBillUtil;

/**
 * The class has no fields and keeps all state local to each call, so nothing is carried from one
 * request to the next.
 */
public class MainSubAdjustBillServiceImpl implements MainSubAdjustBillService {
    /**
     * The view flag goes both to the bill lookup and to the later adjustment, where true skips the
     * OLAP write.
     */
    @Override
    public MainSubAdjustBillResponseDto createMainSubAdjustBill(MainSubAdjustBillRequestDto requestDto) {
        String subBillNumber = requestDto.getSubBillNumber();
        boolean view = requestDto.isView();
        //1-查询调整单信息
        DynamicObject dynamicObject = MainSubAdjustBillUtil.getAdjustBill(subBillNumber, view, false);
        return doCreateMainSubAdjustBill(dynamicObject, view);
    }

    /**
     * Builds and persists the main-model bill from the loaded sub bill and returns its id, number
     * and status. Model, bizmodel, id and billtype are set before the code rule service is called,
     * and it receives this half-filled bill.
     */
    private MainSubAdjustBillResponseDto doCreateMainSubAdjustBill(DynamicObject subDynamicObject, boolean view) {
        String billtype = subDynamicObject.getString("billtype");
        long subModelId = subDynamicObject.getLong("model.id");
        // The main model comes from the sub model, and the business model on each side is found by
        // the sub bill's business model number, so both sides are matched through that same
        // number.
        long mainModelId = MainSubAdjustBillUtil.getMainModelId(subModelId);
        //业务模型编码
        String bizNumber = subDynamicObject.getString("bizmodel.number");

        QFilter mainModelQFilter = new QFilter("model", "=", mainModelId);
        QFilter subModelQFilter = new QFilter("model", "=", subModelId);
        QFilter numberFilter = new QFilter("number", "=", bizNumber);
        //主体系业务模型
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", "id", new QFilter[]{mainModelQFilter, numberFilter});
        //子体系业务模型
        DynamicObject subBizModelDy = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", "id", new QFilter[]{subModelQFilter, numberFilter});
        long mainBizModelId = dynamicObject.getLong("id");
        Long subBizModelId = subBizModelDy.getLong("id");

        Set<String> entryErrorMsg = null;
        // 调整单主键ID
        long id = GlobalIdUtil.genGlobalLongId();
        // The new bill reuses the sub bill's entity type but gets a fresh global id, so it is a
        // separate record and not the sub bill under its old key.
        DynamicObject mainDynamicObject = new DynamicObject(subDynamicObject.getDynamicObjectType());
        //模型缓存
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(mainModelId);
        //set模型
        mainDynamicObject.set("model", mainModelId);
        mainDynamicObject.set("bizmodel", mainBizModelId);

        mainDynamicObject.set("id", id);
        mainDynamicObject.set("billtype", billtype);

        ICodeRuleService service = (ICodeRuleService) ServiceFactory.getService("ICodeRuleService");
        // The entity name depends on the main model and on billtype read as an int, so billtype
        // must parse as an integer; the same name is used again to reload the saved bill.
        String entityName = AdjustBillUtil.getPageEntityName(mainModelId, Integer.parseInt(billtype));
        String billNumber = service.getNumber(entityName, mainDynamicObject, null);
        mainDynamicObject.set("billno", billNumber);
        Long userId = UserUtils.getUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingle(userId, "bos_user");
        Map<String, Object> userInfoData = BasicInfoHelper.getUserInfoData(user, true);
        MainSubAdjustBillUtil.setUserInfo(userInfoData, mainDynamicObject);
        mainDynamicObject.set("applier", userId);
        mainDynamicObject.set("applydate", new Date());
        // The sub bill's adjustment rule is not carried over, so the main bill is saved without
        // one.
        mainDynamicObject.set("adjustrule", null);

        // 获取维度视图id
        Map<String, Long> dimensionViewMap = MainSubAdjustBillUtil.getDimensionViewMap(mainModelId, mainBizModelId);
        //数据类型
        String subDataTypeNumber = subDynamicObject.getString(SysDimensionEnum.DataType.getNumber().toLowerCase() + ".number");
        // Data type and currency are looked up with view 0, while change type uses the main
        // business model's dimension view. Each lookup uses the sub bill's member number, and a
        // miss aborts with the dimension and number in the message.
        Member dataTypeMember = modelCache.getMember(SysDimensionEnum.DataType.getNumber(), 0L, subDataTypeNumber);
        if (dataTypeMember == null) {
            throw new KDBizException(ResManager.loadResFormat("\u4e3b\u4f53\u7cfb\u7684%1\u7ef4\u5ea6\u7684%2\u6210\u5458\u7f16\u7801\u4e0d\u5b58\u5728", "", "", new Object[]{SysDimensionEnum.DataType.getNumber(), subDataTypeNumber}));
        }
        mainDynamicObject.set(SysDimensionEnum.DataType.getNumber().toLowerCase(), dataTypeMember.getId());
        //预算期间
        setBudgetPeriod(mainDynamicObject, subDynamicObject, mainModelId);
        //版本
        long receiveVersion = MainSubAdjustBillUtil.getReceiveVersion(mainModelId);
        // The version is not copied from the sub bill; the main model's receive version is used
        // instead.
        mainDynamicObject.set("version", receiveVersion);
        //变动类型
        String subChangeTypeNumber = subDynamicObject.getString(SysDimensionEnum.ChangeType.getNumber().toLowerCase() + ".number");
        Member changeTypeMember = modelCache.getMember(SysDimensionEnum.ChangeType.getNumber(), dimensionViewMap.get(SysDimensionEnum.ChangeType.getNumber()), subChangeTypeNumber);
        if (changeTypeMember == null) {
            throw new KDBizException(ResManager.loadResFormat("\u4e3b\u4f53\u7cfb\u7684%1\u7ef4\u5ea6\u7684%2\u6210\u5458\u7f16\u7801\u4e0d\u5b58\u5728", "", "", new Object[]{SysDimensionEnum.ChangeType.getNumber(), subChangeTypeNumber}));
        }
        mainDynamicObject.set(SysDimensionEnum.ChangeType.getNumber().toLowerCase(), changeTypeMember.getId());
        //币别
        String subCurrencyNumber = subDynamicObject.getString(SysDimensionEnum.Currency.getNumber().toLowerCase() + ".number");
        Member currencyMember = modelCache.getMember(SysDimensionEnum.Currency.getNumber(), 0L, subCurrencyNumber);
        if (currencyMember == null) {
            throw new KDBizException(ResManager.loadResFormat("\u4e3b\u4f53\u7cfb\u7684%1\u7ef4\u5ea6\u7684%2\u6210\u5458\u7f16\u7801\u4e0d\u5b58\u5728", "", "", new Object[]{SysDimensionEnum.Currency.getNumber(), subCurrencyNumber}));
        }
        mainDynamicObject.set(SysDimensionEnum.Currency.getNumber().toLowerCase(), currencyMember.getId());
        mainDynamicObject.set("adjustreason", subDynamicObject.getString("adjustreason"));
        // Detail rows are built last because they are laid out per budget period, and
        // setBudgetPeriod has already added those periods to the bill. The returned set holds the
        // mapping errors from every row, not only the first one.
        entryErrorMsg = buildEntryData(mainDynamicObject, subDynamicObject, subModelId, mainModelId, mainBizModelId, subBizModelId);
        // Attachments are looked up by the sub bill id and copied under the new id before the bill
        // itself is saved.
        if (CollectionUtils.isEmpty(entryErrorMsg)) {
            MainSubAdjustBillResponseDto responseDto = new MainSubAdjustBillResponseDto();
            //获取附件
            Map<Object, DynamicObject> subAttachmentMap = BusinessDataServiceHelper.loadFromCache("bos_attachment", new QFilter[]{new QFilter("finterid", "=", subDynamicObject.getString("id"))});
            //保存附件
            saveAttachment(id, subAttachmentMap);

            // The bill is saved and then reloaded by id, so the adjustment works on the stored
            // bill under its page entity.
            SaveServiceHelper.save(new DynamicObject[]{mainDynamicObject});
            DynamicObject loadSingle = BusinessDataServiceHelper.loadSingle(id, AdjustBillUtil.getPageEntityName(mainModelId, Integer.parseInt(billtype)));
            //调整
            adjust(loadSingle, mainModelId, mainBizModelId, view);
            // The status returned is whatever billstatus the reloaded object holds after adjust
            // has run on it.
            responseDto.setBillStatus(loadSingle.getString("billstatus"));
            responseDto.setBillNumber(billNumber);
            responseDto.setId(id);
            return responseDto;
        } else {
            // The errors are joined with semicolons in no fixed order because they come from a
            // HashSet, and a message that several rows produce appears only once.
            throw new KDBizException(String.join(";", entryErrorMsg));
        }
    }

    /**
     * 保存附件
     */
    private void saveAttachment(long id, Map<Object, DynamicObject> subAttachmentMap) {
        // Each attachment of the sub bill is cloned property by property into a new bos_attachment
        // object. An empty map still leads to a save call, with an empty array.
        List<DynamicObject> dynamicObjects = new ArrayList<>(subAttachmentMap.size());

        Long userId = UserUtils.getUserId();
        for (DynamicObject dynamicObject : subAttachmentMap.values()) {
            DataEntityPropertyCollection properties = dynamicObject.getDynamicObjectType().getProperties();
            DynamicObject object = BusinessDataServiceHelper.newDynamicObject("bos_attachment");
            for (IDataEntityProperty property : properties) {
                object.set(property.getName(), dynamicObject.get(property.getName()));
            }
            // These overrides follow the property copy so the clone gets its own id, points at the
            // new bill through finterid, and is stamped with the current user and time instead of
            // the source's values.
            object.set("id", GlobalIdUtil.genGlobalLongId());
            object.set("finterid", id);
            object.set("fcreatemen", userId);
            object.set("fmodifymen", userId);
            object.set("fcreatetime", new Date());
            object.set("fmodifytime", new Date());
            dynamicObjects.add(object);
        }
        SaveServiceHelper.save(dynamicObjects.toArray(new DynamicObject[0]));
    }

    /**
     * 调整
     */
    private void adjust(DynamicObject doc, long modelId, long bizModelId, boolean view) {
        // Order matters here. The final data per period and org is read first, dimList is filled
        // with the full dimension combinations, amounts are calculated into that data, and addDim
        // then adds it to dimList before the bill is updated.
        List<Map<String, String>> dimList = new ArrayList<>(10);
        //读取自定义维度
        DynamicInfoCollection customDimInfoList = AdjustHelper.buildCustomDimInfo(modelId, bizModelId);

        List<CompareDataPojo> finalDataByPeriodAndOrg = MainSubAdjustBillUtil.getFinalDataByPeriodAndOrgByEnd(doc, customDimInfoList);

        // 获取完整维度组合
        MainSubAdjustBillUtil.getDimQueryListByEnd(doc, customDimInfoList, dimList, false, false);

        // 计算
        MainSubAdjustBillUtil.calculateFMoney(doc, customDimInfoList, finalDataByPeriodAndOrg);

        //添加
        MainSubAdjustBillUtil.addDim(finalDataByPeriodAndOrg, customDimInfoList, dimList);
        // Only the bill update and the OLAP write are wrapped here. An exception from them is
        // rethrown as a KDBizException that carries just its message, without the original as
        // cause.
        try {
            MainSubAdjustBillUtil.updateBillInfoAfterChange(doc, finalDataByPeriodAndOrg, dimList, customDimInfoList, view);
            // In view mode the bill info is still updated, but nothing is written to OLAP.
            if (!view) {
                MainSubAdjustBillUtil.saveDataToOlap(doc, dimList);
            }
        } catch (Exception exception) {
            throw new KDBizException(exception.getMessage());
        }
    }

    /**
     * 设置预算期间
     */
    private void setBudgetPeriod(DynamicObject mainDynamicObject, DynamicObject subDynamicObject, long mainModelId) {
        // Each budget period row of the sub bill is matched by number to a budget period member of
        // the main model, and the sub bill's order is kept. The first number without a match
        // aborts with a KDBizException naming the dimension and the number.
        QFilter modelQFilter = new QFilter("model", "=", mainModelId);
        DynamicObjectCollection budgetperiods = subDynamicObject.getDynamicObjectCollection("budgetperiods");
        DynamicObjectCollection mainBudgetPeriods = mainDynamicObject.getDynamicObjectCollection("budgetperiods");
        DynamicObjectType dynamicObjectType = mainBudgetPeriods.getDynamicObjectType();
        for (DynamicObject budgetperiod : budgetperiods) {
            String number = budgetperiod.getString("fbasedataid.number");
            QFilter qFilter = new QFilter("number", "=", number);
            //主体系预算期间成员
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(SysDimensionEnum.BudgetPeriod.getMemberTreemodel(), new QFilter[]{modelQFilter, qFilter});
            if (dynamicObject == null) {
                throw new KDBizException(ResManager.loadResFormat("\u5b50\u4f53\u7cfb\u7684%1\u7ef4\u5ea6\u7684%2\u6210\u5458\u7f16\u7801\u5728\u4e3b\u4f53\u7cfb\u4e2d\u4e0d\u5b58\u5728", "", "", new Object[]{SysDimensionEnum.BudgetPeriod.getNumber(), number}));
            } else {
                long id = dynamicObject.getLong("id");
                // Each new multi-select row gets its own pkId and carries both the member object
                // and its id, in fbasedataid and fbasedataid_id.
                DynamicObject budgetPeriod = new DynamicObject(dynamicObjectType);
                budgetPeriod.set("pkId", GlobalIdUtil.genGlobalLongId());
                budgetPeriod.set("fbasedataid", dynamicObject);
                budgetPeriod.set("fbasedataid_id", id);
                mainBudgetPeriods.add(budgetPeriod);
            }
        }
    }

    /**
     * 构建分录数据 相同维度金额合并
     */
    private Set<String> buildEntryData(DynamicObject mainDynamicObject, DynamicObject subDynamicObject, long subModelId, long mainModelId, long mainBizModelId, Long subBizModelId) {

        // 获取维度视图id
        Map<String, Long> dimensionViewMap = MainSubAdjustBillUtil.getDimensionViewMap(mainModelId, mainBizModelId);
        //子体系维度视图
        Map<String, Long> subDimensionViewMap = MainSubAdjustBillUtil.getDimensionViewMap(subModelId, subBizModelId);

        //主体系模型
        IModelCacheHelper parentModelCache = ModelCacheContext.getOrCreate(mainModelId);
        //子体系模型
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(subModelId);
        //子体系自定义维度
        DynamicInfoCollection subCustomDims = AdjustHelper.buildCustomDimInfo(subDynamicObject.getLong("model.id"), subDynamicObject.getLong("bizmodel.id"));
        //主体系自定义维度
        DynamicInfoCollection mainCustomDims = AdjustHelper.buildCustomDimInfo(mainModelId, mainBizModelId);
        // Each sub row becomes a key made of main-model member ids, such as
        // entity!11_account!22_metric!33_budgetperiod!44_adjcustomdim1!55. Rows with equal keys
        // are merged by summing adjustdata, and the result is emitted per budget period once all
        // rows have been checked.
        DynamicObjectCollection adjdetailentity = subDynamicObject.getDynamicObjectCollection("adjdetailentity");
        DynamicObjectCollection mainDetailEntity = mainDynamicObject.getDynamicObjectCollection("adjdetailentity");
        // The LinkedHashMap keeps keys in first-seen order, and that order becomes the row order
        // inside each budget period.
        Map<String, Pair<String, BigDecimal>> entryMap = new LinkedHashMap<>(adjdetailentity.size());
        // collectGroupNum gathers the group numbers of every row that took part in a merge, and
        // adjExplain keeps each key's non-empty explanations.
        Set<String> collectGroupNum = new HashSet<>(16);
        Map<String, List<String>> adjExplain = new HashMap<>(16);
        Set<String> entryErrorMsg = new HashSet<>(16);
        //调整单分录明细
        for (DynamicObject dynamicObject : adjdetailentity) {

            // rowErrorMsg is passed to getParentMember so that failures to resolve entity, account
            // or custom members can be recorded for this row.
            Set<String> rowErrorMsg = new HashSet<>(16);
            StringBuilder stringBuilder = new StringBuilder();
            //纬度信息拼接
            String entityNumber = dynamicObject.getString("entity.number");
            // Entity and account numbers are mapped from the sub model's view to the main model's
            // view by getParentMember, with the same number passed as both of its first two
            // arguments.
            Member entityMember = MainSubAdjustBillUtil.getParentMember(entityNumber, entityNumber, dimensionViewMap.get(SysDimensionEnum.Entity.getNumber()), subDimensionViewMap.get(SysDimensionEnum.Entity.getNumber()), SysDimensionEnum.Entity.getNumber(), modelCache, parentModelCache, rowErrorMsg);
            if (entityMember != null) {
                stringBuilder.append("entity").append("!").append(entityMember.getId()).append("_");
            }

            String accountNumber = dynamicObject.getString("account.number");
            Member accountMember = MainSubAdjustBillUtil.getParentMember(accountNumber, accountNumber,
                    dimensionViewMap.get(SysDimensionEnum.Account.getNumber()),
                    subDimensionViewMap.get(SysDimensionEnum.Account.getNumber()), SysDimensionEnum.Account.getNumber(), modelCache, parentModelCache, rowErrorMsg);
            if (accountMember != null) {
                stringBuilder.append("account").append("!").append(accountMember.getId()).append("_");
            }

            String subMetricNumber = dynamicObject.getString("metric.number");
            // The metric is resolved directly in the main model by the sub row's number with view
            // 0, and a miss records an error for the row.
            Member metricMember = parentModelCache.getMember(SysDimensionEnum.Metric.getNumber(), 0L, subMetricNumber);
            if (metricMember != null) {
                stringBuilder.append("metric").append("!").append(metricMember.getId()).append("_");
            } else {
                rowErrorMsg.add(ResManager.loadResFormat("\u4e3b\u4f53\u7cfb\u7684%1\u7ef4\u5ea6\u7684%2\u6210\u5458\u7f16\u7801\u4e0d\u5b58\u5728", "", "", new Object[]{SysDimensionEnum.Metric.getNumber(), subMetricNumber}));
            }

            String periodNumber = dynamicObject.getString("budgetperiod.number");
            Dimension bpDimension = parentModelCache.getDimension(SysDimensionEnum.BudgetPeriod.getNumber());
            // The budget period is resolved in the main dimension under its view. Its id becomes
            // the fourth key segment, which the emit loop later reads back by position.
            Member bpMember = bpDimension.getMember(dimensionViewMap.get(SysDimensionEnum.BudgetPeriod.getNumber()), periodNumber);
            stringBuilder.append("budgetperiod").append("!").append(bpMember.getId()).append("_");

            // A row that already has errors is skipped before its custom dimensions are handled,
            // and its messages are collected so that all failing rows can be reported together.
            if (rowErrorMsg.size() > 0) {
                //收集问题行
                entryErrorMsg.addAll(rowErrorMsg);
                continue;
            }
            //自定义维度
            if (accountMember != null) {
                //子体系数据集
                Long subDatasetId = AdjustHelper.getDatasetId(dynamicObject.getLong("account.id"));
                //行上维度
                DynamicInfoCollection subRowCustomDims = AdjustHelper.getRowCustomDimInfo(subCustomDims, subDynamicObject.getLong("model.id"), subDatasetId);
                //主体系数据集
                Long mainDatasetId = accountMember.getDatasetId();
                // Custom dimensions depend on the dataset. The sub side's dataset comes from the
                // sub row's account id and the main side's from the mapped main account member, so
                // the two sides may expose different sets of custom dimensions.
                DynamicInfoCollection mainRowCustomDims = AdjustHelper.getRowCustomDimInfo(mainCustomDims, mainModelId, mainDatasetId);

                // controlkey values look like adjcustomdimN, where N is the 1-based position in
                // the model's full list of custom dimension numbers. For example, adjcustomdim2
                // maps to the second entry of dimensionList.
                List<Object> customDimKeys = subRowCustomDims.getAllValOfOneProp("controlkey");
                List<Object> dimensionList = subCustomDims.getAllValOfOneProp("number");
                List<Object> mainCustomDimKeys = mainRowCustomDims.getAllValOfOneProp("controlkey");
                List<Object> mainDimensionList = mainCustomDims.getAllValOfOneProp("number");
                Map<String, String> memberMap = new HashMap<>(customDimKeys.size());
                // memberMap ends up keyed by dimension number. For example, a sub row with
                // customdim2.number = M1, where the second sub dimension is D, yields D -> M1.
                for (Object dimKey : customDimKeys) {
                    String key = (String) dimKey;
                    int index = Integer.parseInt(key.replace("adjcustomdim", ""));

                    //子体系维度
                    String dimension = (String) dimensionList.get(index - 1);
                    //子体系成员
                    String memberNumber = dynamicObject.getString(key.replace("adj", "") + ".number");
                    memberMap.put(dimension, memberNumber);
                }
                //主体系自定义维度（数据集下）
                for (Object mainCustomDimKey : mainCustomDimKeys) {
                    String key = (String) mainCustomDimKey;
                    // Main keys are matched to sub members by dimension number, not by position.
                    // So dimension D at customdim2 in the sub model can fill adjcustomdim3 of the
                    // main model if that is where D sits.
                    int index = Integer.parseInt(key.replace("adjcustomdim", ""));

                    String dimensionStr = (String) mainDimensionList.get(index - 1);

                    Dimension dimension = parentModelCache.getDimension(dimensionStr);
                    //从自定义维度取子体系维度的成员编码如果没取到就赋默认值
                    String subMemberNumber = memberMap.get(dimensionStr);
                    // A main dimension that the sub row leaves out, or gives an empty number,
                    // takes that dimension's none member under the main view. Otherwise the sub
                    // number is mapped like entity and account, and a failure is recorded in
                    // rowErrorMsg.
                    if (StringUtils.isNotEmpty(subMemberNumber)) {
                        Member parentMember = MainSubAdjustBillUtil.getParentMember(subMemberNumber, subMemberNumber, dimensionViewMap.get(dimensionStr), subDimensionViewMap.get(dimensionStr), dimensionStr, modelCache, parentModelCache, rowErrorMsg);
                        if (parentMember != null) {
                            stringBuilder.append(mainCustomDimKey).append("!").append(parentMember.getId()).append("_");
                        }
                    } else {
                        //为空取默认值
                        stringBuilder.append(mainCustomDimKey).append("!").append(dimension.getMember(dimensionViewMap.get(dimensionStr), dimension.getNoneNumber()).getId()).append("_");
                    }
                }
            }

            // rowErrorMsg is checked again because the custom member mapping above may have added
            // errors after the first check.
            if (CollectionUtils.isEmpty(rowErrorMsg)) {
                //拼接字符去除最后一个"_"
                String memberStr = stringBuilder.substring(0, stringBuilder.length() - 1);
                Pair<String, BigDecimal> entry = entryMap.get(memberStr);
                //调整金额
                BigDecimal adjustdata = dynamicObject.getBigDecimal("adjustdata");

                // Merge rule example: rows with group g1 amount 100 and group g2 amount 50 on the
                // same key become one pair ("collect", 150), and both g1 and g2 enter
                // collectGroupNum. A key seen for the first time keeps its own group number.
                Pair<String, BigDecimal> pair;
                //合并金额
                if (entry == null) {
                    pair = new Pair<>(dynamicObject.getString("groupnum"), adjustdata);
                } else {
                    collectGroupNum.add(entry.getKey());
                    collectGroupNum.add(dynamicObject.getString("groupnum"));
                    pair = new Pair<>("collect", adjustdata.add(entry.getValue()));
                }
                // Only non-empty explanations are kept, so a merged key where just one row had an
                // explanation still passes that explanation on.
                if (StringUtils.isNotEmpty(dynamicObject.getString("adjexplain"))) {
                    List<String> explain = adjExplain.computeIfAbsent(memberStr, e -> Lists.newArrayList());
                    explain.add(dynamicObject.getString("adjexplain"));
                    adjExplain.put(memberStr, explain);
                }
                entryMap.put(memberStr, pair);
            } else {
                entryErrorMsg.addAll(rowErrorMsg);
            }
        }
        // Rows are emitted only when no row failed; otherwise the detail collection stays empty
        // and the error set is returned.
        if (CollectionUtils.isEmpty(entryErrorMsg)) {
            int seq = 1;
            DynamicObjectCollection budgetperiods = mainDynamicObject.getDynamicObjectCollection("budgetperiods");
            int periodOrder = 1;
            // The outer loop follows the bill's budget periods in order and each pass scans every
            // key, so rows come out grouped by period. seq runs across all periods, while rowNum
            // restarts for each period.
            for (DynamicObject budgetperiod : budgetperiods) {
                int rowNum = 0;

                for (Map.Entry<String, Pair<String, BigDecimal>> pairEntry : entryMap.entrySet()) {
                    DynamicObject dynamicObject = new DynamicObject(mainDetailEntity.getDynamicObjectType());
                    dynamicObject.set("seq", seq);
                    String key = pairEntry.getKey();
                    String[] memberSplit = key.split("_");
                    // Index 3 is the budget period segment when entity, account and metric were
                    // all appended before it. A key whose period id matches none of the bill's
                    // periods produces no row.
                    String budgetPeriodStr = memberSplit[3];
                    String[] bpSplit = budgetPeriodStr.split("!");
                    //每种预算期间生成一组值
                    if (IDUtils.toLong(bpSplit[1]) != budgetperiod.getLong("fbasedataid_id")) {
                        continue;
                    }
                    for (String memberStr : memberSplit) {
                        String[] split = memberStr.split("!");
                        if (split.length == 2) {
                            //entity account budgetperiod metric 不需要去掉"adj"
                            if ("entity".equals(split[0]) || "account".equals(split[0]) || "metric".equals(split[0]) || "budgetperiod".equals(split[0])) {
                                dynamicObject.set(split[0], IDUtils.toLong(split[1]));
                            } else {
                                dynamicObject.set(split[0].replace("adj", ""), IDUtils.toLong(split[1]));
                            }
                        }
                    }
                    // The row is added before its amount and group are set; the later set calls
                    // still change the same object held in the collection.
                    mainDetailEntity.add(dynamicObject);
                    Pair<String, BigDecimal> pair = pairEntry.getValue();
                    dynamicObject.set("adjustdata", pair.getValue());
                    String groupKey = pair.getKey();
                    // A group number is shown as "collect" whenever it took part in any merge. For
                    // example, an unmerged key whose row shares group g1 with a merged key is also
                    // shown as "collect".
                    String groupNum = collectGroupNum.contains(groupKey) ? "collect" : groupKey;
                    List<String> list = adjExplain.get(key);
                    //仅有一条调整说明时才带出
                    if (CollectionUtils.isNotEmpty(list) && list.size() == 1) {
                        dynamicObject.set("adjexplain", list.get(0));
                    }
                    dynamicObject.set("groupnum", groupNum);
                    // ordersign is rowNum:periodOrder. For example, the first row of the second
                    // budget period gets 0:2, while seq keeps counting on from the previous
                    // period.
                    dynamicObject.set("ordersign", rowNum + ":" + periodOrder);
                    rowNum++;
                    seq++;
                }
                periodOrder++;
            }

        }

        // The caller saves the bill only when this set is empty.
        return entryErrorMsg;
    }
}
