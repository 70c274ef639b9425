package kd.epm.eb.service.openapi.mainsub.adjust.util;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.business.adjust.AdjustHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.dao.adjust.CompareDataPojo;
import kd.epm.eb.common.enums.FacTabFieldDefEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.model.DynamicInfoCollection;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.common.olapdao.OlapWriteOption;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.olap.service.OlapManager;
import kd.epm.eb.olap.service.request.QueryRequest;
import kd.epm.eb.olap.service.request.SaveRequest;

/**
 * Adjustment bills of main and sub models: a sub model's bill is taken over by its main model,
 * its members mapped to the main model, and the amounts after the adjustment written to the cube.
 * A cell of a bill row has the members of the header (data type, version, change type, currency),
 * of the row (entity, account, metric, budget period) and of the custom dimensions of the row's
 * dataset.
 */
public class MainSubAdjustBillUtil {

    /**
     * Every bill read here is of the plain adjustment entity.
     */
    private static final String BILL_ENTITY = "bgm_adjustbill";
    /**
     * Key under which addDim puts a cell's amount; saveDataToOlap takes it out again before
     * writing.
     */
    private static final String MONEY = FacTabFieldDefEnum.FIELD_MONEY.getField();
    /**
     * The lower-cased number of each dimension is the field name on the bill (header dims) or on
     * the row (row dims).
     */
    private static final SysDimensionEnum[] HEAD_DIMS = {SysDimensionEnum.DataType, SysDimensionEnum.Version,
            SysDimensionEnum.ChangeType, SysDimensionEnum.Currency};
    private static final SysDimensionEnum[] ROW_DIMS = {SysDimensionEnum.Entity, SysDimensionEnum.Account,
            SysDimensionEnum.Metric, SysDimensionEnum.BudgetPeriod};

    /**
     * The adjustment bill of the number (of any model and type); view: the caller only shows what
     * it makes of the bill. Fails when there is no such bill.
     */
    public static DynamicObject getAdjustBill(String billNumber, boolean view, boolean fromCache) {
        QFilter[] filters = new QFilter[]{new QFilter("billno", "=", billNumber)};
        // With fromCache, the platform's cached copy of the bill is read.
        DynamicObject bill = fromCache ? BusinessDataServiceHelper.loadSingleFromCache(BILL_ENTITY, filters)
                : BusinessDataServiceHelper.loadSingle(BILL_ENTITY, null, filters);
        if (bill == null) {
            throw new KDBizException(ResManager.loadResFormat("调整单%1不存在。", "MainSubAdjustBillUtil_0", "epm-eb-mservice", billNumber));
        }
        return bill;
    }

    /**
     * The main model that the sub model belongs to.
     */
    public static long getMainModelId(long subModelId) {
        String sql = "select m.fmodelid from t_eb_mainsubmodel m inner join t_eb_mainsubmodelentry e on e.fid = m.fid where e.fsubmodelid = ?";
        try (DataSet ds = DB.queryDataSet("getMainModelId", BgBaseConstant.epm, sql, new Object[]{subModelId})) {
            // Only the first row is used.
            if (ds.hasNext()) {
                return ds.next().getLong("fmodelid");
            }
        }
        // Reached when no row links the model as a sub model.
        throw new KDBizException(ResManager.loadResFormat("模型%1不是子体系模型。", "MainSubAdjustBillUtil_1", "epm-eb-mservice", subModelId));
    }

    /**
     * The version of the main model that receives the bills of its sub models.
     */
    public static long getReceiveVersion(long mainModelId) {
        try (DataSet ds = DB.queryDataSet("getReceiveVersion", BgBaseConstant.epm,
                "select freceiveversion from t_eb_mainsubmodel where fmodelid = ?", new Object[]{mainModelId})) {
            // Reads only the first row.
            return ds.next().getLong("freceiveversion");
        }
    }

    /**
     * The applier's contact on the bill.
     */
    public static void setUserInfo(Map<String, Object> userInfo, DynamicObject bill) {
        bill.set("phone", userInfo.get("phone"));
        bill.set("email", userInfo.get("email"));
    }

    /**
     * Dimension number to the view the business model uses for it.
     */
    public static Map<String, Long> getDimensionViewMap(long modelId, Long bizModelId) {
        // A copy, so callers can change the map without touching the cache.
        return new HashMap<>(ModelCacheContext.getOrCreate(modelId).getViewsByBusModel(bizModelId));
    }

    /**
     * The main model's member for a sub model's member: the member of the number in the main
     * model's view, else that of its nearest parent in the sub model's view. When none is found
     * the message names the sub member (subNumber) and null is given.
     */
    public static Member getParentMember(String number, String subNumber, Long mainViewId, Long subViewId, String dimNumber,
                                         IModelCacheHelper subCache, IModelCacheHelper mainCache, Set<String> rowErrors) {
        // For example, if sub member "C" has parent "B" in the sub view and the main view has "B"
        // but not "C", then "B" is returned.
        Member member = mainCache.getMember(dimNumber, mainViewId, number);
        if (member != null) {
            return member;
        }
        Member subMember = subCache.getMember(dimNumber, subViewId, number);
        // The recursion ends at a member with no parent, giving null and one error. The message
        // names subNumber, the member asked for first.
        if (subMember == null || StringUtils.isEmpty(subMember.getParentNumber())) {
            rowErrors.add(ResManager.loadResFormat("子体系的%1维度的%2成员编码在主体系中不存在", "MainSubAdjustBillUtil_2", "epm-eb-mservice", dimNumber, subNumber));
            return null;
        }
        return getParentMember(subMember.getParentNumber(), subNumber, mainViewId, subViewId, dimNumber, subCache, mainCache, rowErrors);
    }

    /**
     * The cells of the bill's rows (one per cell) with the amounts the cube holds now.
     */
    public static List<CompareDataPojo> getFinalDataByPeriodAndOrgByEnd(DynamicObject bill, DynamicInfoCollection customDims) {
        long modelId = bill.getLong("model.id");
        List<CompareDataPojo> result = new ArrayList<>();
        Map<Long, List<CompareDataPojo>> byDataset = new LinkedHashMap<>();
        for (DynamicObject row : bill.getDynamicObjectCollection("adjdetailentity")) {
            // Cells are keyed by member number, which the cube query uses.
            Map<String, String> members = cellMembers(bill, row, customDims, false);
            // Rows of the same cell share one entry. find scans the list, so the cost grows with
            // rows times cells.
            if (find(result, members) == null) {
                CompareDataPojo pojo = new CompareDataPojo();
                // The dataset follows the row's account, and there is one cube query per dataset.
                pojo.setDatasetId(AdjustHelper.getDatasetId(row.getLong("account.id")));
                pojo.setMemberMap(members);
                result.add(pojo);
                byDataset.computeIfAbsent(pojo.getDatasetId(), k -> new ArrayList<>()).add(pojo);
            }
        }
        for (Map.Entry<Long, List<CompareDataPojo>> entry : byDataset.entrySet()) {
            // Members are pooled per dimension across the dataset's cells, so the query can return
            // combinations that no row has. find skips those.
            Map<String, Set<String>> memberInfo = new HashMap<>();
            for (CompareDataPojo pojo : entry.getValue()) {
                pojo.getMemberMap().forEach((dim, number) -> memberInfo.computeIfAbsent(dim, k -> new HashSet<>()).add(number));
            }
            for (BGCell cell : OlapManager.getInstance().queryList(new QueryRequest(modelId, entry.getKey(), memberInfo))) {
                CompareDataPojo pojo = find(entry.getValue(), cell.getMemberMap());
                // Only BigDecimal values are taken; other cells keep the before value the entry
                // starts with.
                if (pojo != null && cell.getValue() instanceof BigDecimal) {
                    pojo.setBeforeValue((BigDecimal) cell.getValue());
                }
            }
        }
        return result;
    }

    /**
     * Adds the cell of each bill row to dimList (dimension number to member number, or member id
     * when byId); with distinct a cell already in the list is not added again.
     */
    public static void getDimQueryListByEnd(DynamicObject bill, DynamicInfoCollection customDims, List<Map<String, String>> dimList,
                                            boolean byId, boolean distinct) {
        for (DynamicObject row : bill.getDynamicObjectCollection("adjdetailentity")) {
            Map<String, String> members = cellMembers(bill, row, customDims, byId);
            // Map equality ignores key order, so distinct compares the dimension and member pairs
            // only.
            if (!distinct || !dimList.contains(members)) {
                dimList.add(members);
            }
        }
    }

    /**
     * The amount after the adjustment of each cell: the amount before plus those of its rows.
     */
    public static void calculateFMoney(DynamicObject bill, DynamicInfoCollection customDims, List<CompareDataPojo> finalData) {
        for (DynamicObject row : bill.getDynamicObjectCollection("adjdetailentity")) {
            // finalData must come from the same bill and customDims, so every row's cell is found.
            // Rows of one cell add up.
            CompareDataPojo pojo = find(finalData, cellMembers(bill, row, customDims, false));
            pojo.setAdjustValue(pojo.getAdjustValue().add(row.getBigDecimal("adjustdata")));
        }
        for (CompareDataPojo pojo : finalData) {
            // For example, before 100 with rows +30 and -10 gives an adjustment of 20 and an after
            // value of 120.
            pojo.setAfterValue(pojo.getBeforeValue().add(pojo.getAdjustValue()));
        }
    }

    /**
     * Puts the amount after the adjustment of each cell into the cell's entries of dimList.
     */
    public static void addDim(List<CompareDataPojo> finalData, DynamicInfoCollection customDims, List<Map<String, String>> dimList) {
        for (Map<String, String> members : dimList) {
            // dimList must be by number (byId false) to match finalData. toPlainString avoids
            // exponent notation, so 1E+3 is written as "1000".
            members.put(MONEY, find(finalData, members).getAfterValue().toPlainString());
        }
    }

    /**
     * Writes the amounts before and after the adjustment on the bill's rows and saves the bill:
     * audited, or only saved when it is just shown (view).
     */
    public static void updateBillInfoAfterChange(DynamicObject bill, List<CompareDataPojo> finalData, List<Map<String, String>> dimList,
                                                 DynamicInfoCollection customDims, boolean view) {
        for (DynamicObject row : bill.getDynamicObjectCollection("adjdetailentity")) {
            CompareDataPojo pojo = find(finalData, cellMembers(bill, row, customDims, false));
            row.set("beforedata", pojo.getBeforeValue());
            row.set("afterdata", pojo.getAfterValue());
        }
        // "A" when the bill is only shown, "C" otherwise, which is the audited status.
        bill.set("billstatus", view ? "A" : "C");
        SaveServiceHelper.save(new DynamicObject[]{bill});
    }

    /**
     * Writes the amounts of dimList to the cubes of the accounts' datasets; a cell in locked data
     * fails the save.
     */
    public static void saveDataToOlap(DynamicObject bill, List<Map<String, String>> dimList) {
        long modelId = bill.getLong("model.id");
        IModelCacheHelper modelCache = ModelCacheContext.getOrCreate(modelId);
        Map<Long, List<BGCell>> cells = new LinkedHashMap<>();
        for (Map<String, String> cell : dimList) {
            // A copy, so taking the amount out leaves the caller's map intact.
            Map<String, String> members = new LinkedHashMap<>(cell);
            // Every cell must carry MONEY, as addDim puts it.
            BigDecimal value = new BigDecimal(members.remove(MONEY));
            String account = members.get(SysDimensionEnum.Account.getNumber());
            // The account is looked up by number in the dimension's own tree (view 0), so dimList
            // must be by number.
            Long datasetId = modelCache.getMember(SysDimensionEnum.Account.getNumber(), 0L, account).getDatasetId();
            cells.computeIfAbsent(datasetId, k -> new ArrayList<>()).add(new BGCell(members, value));
        }
        OlapWriteOption option = new OlapWriteOption();
        // Locked data throws instead of being skipped. Datasets saved before the failing one are
        // not undone here.
        option.setDataLockThrowErr(true);
        for (Map.Entry<Long, List<BGCell>> entry : cells.entrySet()) {
            OlapManager.getInstance().saveList(new SaveRequest(modelId, entry.getKey(), entry.getValue()), option);
        }
    }

    private static Map<String, String> cellMembers(DynamicObject bill, DynamicObject row, DynamicInfoCollection customDims, boolean byId) {
        Map<String, String> members = new LinkedHashMap<>();
        for (SysDimensionEnum dim : HEAD_DIMS) {
            // Header members come from the bill, row members from the row.
            putMember(members, dim.getNumber(), bill.getDynamicObject(dim.getNumber().toLowerCase()), byId);
        }
        for (SysDimensionEnum dim : ROW_DIMS) {
            putMember(members, dim.getNumber(), row.getDynamicObject(dim.getNumber().toLowerCase()), byId);
        }
        // Custom dimensions depend on the dataset of the row's account.
        Long datasetId = AdjustHelper.getDatasetId(row.getLong("account.id"));
        for (Map<String, Object> info : AdjustHelper.getRowCustomDimInfo(customDims, bill.getLong("model.id"), datasetId)) {
            // The row field is the control key with every "adj" removed: for example, "adjcustom1"
            // gives "custom1".
            String field = ((String) info.get("controlkey")).replace("adj", "");
            putMember(members, (String) info.get("number"), row.getDynamicObject(field), byId);
        }
        return members;
    }

    private static void putMember(Map<String, String> members, String dimNumber, DynamicObject member, boolean byId) {
        // A missing member leaves its dimension out of the cell.
        if (member != null) {
            members.put(dimNumber, byId ? member.getString("id") : member.getString("number"));
        }
    }

    /**
     * Null when no entry has exactly these members.
     */
    private static CompareDataPojo find(List<CompareDataPojo> data, Map<String, String> members) {
        for (CompareDataPojo pojo : data) {
            if (pojo.getMemberMap().equals(members)) {
                return pojo;
            }
        }
        return null;
    }
}
