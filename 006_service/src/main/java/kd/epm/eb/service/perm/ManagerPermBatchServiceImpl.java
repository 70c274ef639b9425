/*
 * Imports manager permissions in bulk for one model. initCache loads the model's dimension cache,
 * property cache and per-dimension view lookups; doBatchSaveDataPerm then checks that the caller
 * manages the model and walks the request dimension by dimension. For each dimension it validates
 * every user's and group's rows, merges them into existing or new manager permission records, and
 * saves that dimension's batch before moving on. Problems are filed in the response's error map by
 * dimension, by user or group and by number, while caller-level or whole-dimension problems go to
 * the base error list. validManagerPerm prunes the request's row lists in place, so the request is
 * changed by the call.
 */
package kd.epm.eb.service.perm;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.epm.eb.common.cache.DimMembPermHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.BaseCache;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.impl.View;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.perm.DimPermImportUtil;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

public class ManagerPermBatchServiceImpl implements DimMembPermBatchService {

    /**
     * Cache of the model's dimensions and members, set by initCache; doBatchSaveDataPerm
     * dereferences it, so initCache has to run first.
     */
    private IModelCacheHelper modelCache;

    /**
     * Custom property values of the model, set by initCache and used to resolve property rows by
     * dimension number and property number.
     */
    private MemberPropCache propCache;

    /**
     * Model id set by initCache; new main records take this value, while doBatchSaveDataPerm reads
     * the request's model id into a local of the same name for its own checks and loading.
     */
    private Long modelId;

    /**
     * Set true once any detail record is written or updated during one doBatchSaveDataPerm call;
     * that call resets it first and reports success only when it ends true.
     */
    private boolean insertFlag = false;

    private final DimPermImportUtil dimPermImportUtil = DimPermImportUtil.getInstance();

    private final Log log = LogFactory.getLog(ManagerPermBatchServiceImpl.class);

    /**
     * Dimension number to (view number to view id), rebuilt by cacheAllViewNumber; a member row's
     * view number must be found here when its dimension needs views.
     */
    private Map<String, Map<String, Long>> dimViewNumberIdMap = new HashMap<>(16);

    /**
     * Dimension number to (view number to view group number), filled together with the id map; the
     * group number becomes part of a member row's duplicate key.
     */
    private Map<String, Map<String, String>> dimViewGroupNumMap = new HashMap<>(16);

    @Override
    public DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest request, DimPermBatchResponse response) {

        try {

            // Keyed by "user" and "group", each mapping a number to its id; both maps are read
            // below.
            Map<String, Map<String, Long>> allUserAndGroupData = dimPermImportUtil.getAllUserAndGroupData();

            Set<String> baseErrorMsg = response.getBaseErrorMsg();

            // Errors are added to the response's own collections, so the caller sees them even
            // when this method returns early.
            Map<String, Map<String, Map<String, Set<String>>>> errorMap = response.getErrorMap();

            // 判断这次保存是否有数据
            insertFlag = false;

            Long modelId = request.getModelId();
            Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap = request.getPermMap();

            Map<String, Long> userMap = allUserAndGroupData.get("user");
            Map<String, Long> groupMap = allUserAndGroupData.get("group");

            List<Dimension> dimensionList = modelCache.getDimensionList();

            Long currentUserId = UserUtils.getUserId();

            Set<String> dimensionNumbers = dimensionList.stream().map(BaseCache::getNumber).collect(Collectors.toSet());
            Iterator<Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>>> iterator = permMap.entrySet().iterator();

            // The caller must be among the model's managers; otherwise no dimension is processed
            // and the whole save fails with one base error.
            Set<Long> managersByModel = ModelServiceHelper.getManagersByModel(modelId, true, true);
            if (!managersByModel.contains(currentUserId)) {
                response.setSuccessSave(false);
                baseErrorMsg.add(ResManager.loadKDString("当前用户没有当前导入体系的操作权限", "ManagerPermBatchServiceImpl_0",
                        "epm-eb-mservice", new Object[0]));
                return response;
            }

            while (iterator.hasNext()) {
                // A fresh list per dimension, so each dimension's records are saved in their own
                // batch at the end of the iteration; nothing in this method undoes earlier
                // dimensions' saves if a later one throws.
                List<DimMembPermRecord> permList = new ArrayList<>(10);

                Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>> next = iterator.next();
                String key = next.getKey();
                // Unknown dimensions and dimensions outside manager control are skipped with a
                // base error and removed from the request's map through the iterator.
                if (!dimensionNumbers.contains(key)) {
                    baseErrorMsg.add(String.format(ResManager.loadKDString("维度%1$s为空或者不存在，已跳过对应数据",
                            "ManagerPermBatchServiceImpl_1", "epm-eb-mservice", new Object[0]), key));
                    iterator.remove();
                    continue;
                }
                if (DimMembPermHelper.noCheckDimsOnManPerm.contains(key)) {
                    baseErrorMsg.add(String.format(ResManager.loadKDString("维度%1$s不在管理权控制范围内，已跳过对应数据",
                            "ManagerPermBatchServiceImpl_2", "epm-eb-mservice", new Object[0]), key));
                    iterator.remove();
                    continue;
                }


                Map<String, Map<String, List<DimPermPojo[]>>> value = next.getValue();

                // A dimension entry with no data is skipped without an error and saves nothing.
                if (value == null) {
                    continue;
                }

                // Passed in empty to both validation calls and then used as the id set for loading
                // existing records, so only ids collected there get their records loaded.
                Set<Long> userOrGroupIds = new HashSet<>(16);

                Map<String, List<DimPermPojo[]>> userPermMap = value.get("user");
                Map<String, List<DimPermPojo[]>> groupPermMap = value.get("group");

                dimPermImportUtil.validUserOrGroupExist(userMap, managersByModel, userOrGroupIds, userPermMap, true, baseErrorMsg, currentUserId);
                dimPermImportUtil.validUserOrGroupExist(groupMap, managersByModel, userOrGroupIds, groupPermMap, false, baseErrorMsg, currentUserId);


                List<String> dimNums = Lists.newArrayList(key);

                // Dimensions in View.NoViewDimNums skip the view lookup, and their member rows use
                // view id 0.
                boolean needValidView = !View.NoViewDimNums.contains(key);

                // Existing manager records for this one dimension, keyed by user or group id;
                // users and groups share the map because each looks up its own id.
                Map<Long, DimMembPermRecord> usersPermRecord = MembPermRecordUtil.getUsersPermRecord(modelId, 0L, dimNums, userOrGroupIds, PermGroupEnum.MANAGER);

                // 数据验证
                Map<String, Map<String, Set<String>>> dimensionErrorMap = errorMap.computeIfAbsent(key, v -> new HashMap<>(16));

                // Users first, then groups; both append the records they change to permList, which
                // is saved once for the dimension.
                validManagerPerm(usersPermRecord, permList, userPermMap, userMap, key, true, dimensionErrorMap, needValidView);
                validManagerPerm(usersPermRecord, permList, groupPermMap, groupMap, key, false, dimensionErrorMap, needValidView);

                // 批量保存处理
                MembPermRecordUtil.batchSavePermRecord(permList, dimNums, 0L, modelId, MembPermOpType.INTERFACE);
            }


        } catch (Exception e) {

            // Any exception, including a missing id during unboxing in validManagerPerm, ends the
            // whole call as a failure; errors already collected stay in the response.
            log.error("ManagerPermBatchServiceImplError:" + ExceptionUtils.getStackTrace(e), e);
            response.setSuccessSave(false);
            return response;
        }
        // Success is set only when some detail record was written; if none were, the flag is left
        // as it was.
        if (insertFlag) {
            response.setSuccessSave(true);
        }
        return response;
    }

    /**
     * @param permMap value -> List<DimPermPojo[]> 这里只是使用了第一个元素大小为1的 代表不存在引用关系
     */
    private void validManagerPerm(Map<Long, DimMembPermRecord> usersPermRecord, List<DimMembPermRecord> permList
            , Map<String, List<DimPermPojo[]>> permMap, Map<String, Long> userOrGroupMap, String dimensionNumber, boolean isUser,
                                  Map<String, Map<String, Set<String>>> errorMap, boolean needValidView) {

        // A missing user or group section means there is nothing to do for that side.
        if (permMap == null) {
            return;
        }

        Map<String, Set<String>> userOrGroupErrorMap;

        // Errors are filed under "user" or "group" and then under the user or group number, so
        // every number gets its own error set even if it ends up empty.
        if (isUser) {
            userOrGroupErrorMap = errorMap.computeIfAbsent("user", v -> new HashMap<>(16));
        } else {
            userOrGroupErrorMap = errorMap.computeIfAbsent("group", v -> new HashMap<>(16));
        }


        Iterator<Map.Entry<String, List<DimPermPojo[]>>> iterator = permMap.entrySet().iterator();
        Long modifierId = UserUtils.getUserId();

        while (iterator.hasNext()) {
            Map.Entry<String, List<DimPermPojo[]>> next = iterator.next();
            String userOrGroupNumber = next.getKey();

            Set<String> errorSet = userOrGroupErrorMap.computeIfAbsent(userOrGroupNumber, v -> new HashSet<>(16));

            // The number must be a key of userOrGroupMap: the id read next is unboxed to long, and
            // a missing key throws, which the caller's catch turns into a failed save.
            List<DimPermPojo[]> value = next.getValue();


            // 批量导入对象，要么是用户编码，要么是用户组编码
            long userOrGroupId = userOrGroupMap.get(userOrGroupNumber);

            // Stays null for a user or group with no existing manager record in this dimension
            // until the first kept row creates one; recordChanged decides whether the record is
            // handed back in permList.
            DimMembPermRecord mainPermRecord = null;
            boolean recordChanged = false;

            // The record found here sets the starting seq: existing seqs 0, 1 and 4 give 5, an
            // empty detail map gives 0, and no record gives 0.
            if (usersPermRecord != null) {
                mainPermRecord = usersPermRecord.get(userOrGroupId);
            }

            // 查看原数据最新的seq，保证新插入的seq继续增大
            int seq = mainPermRecord == null ? 0 : mainPermRecord.getAllDetailRecords().keySet().stream().max(Integer::compare).orElse(-1) + 1;

            // 根据存在的明细构造idKey --->> idKeyStr:{对象ID}!{类型}!{视图ID} : 数组
            Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = dimPermImportUtil.getRefDetailRecordMap(mainPermRecord, true);

            // Looked up once per user or group; member rows are resolved through it by view id and
            // number.
            Dimension dimension = modelCache.getDimension(dimensionNumber);

            // 真实插入的数据,防止数据重复
            Set<String> needInsertNumberStr = new HashSet<>(16);
            // needInsertNumberStr holds the keys still meant to be written; repeatNumberStr
            // remembers keys seen twice, so later copies stay rejected even after the key has left
            // needInsertNumberStr.
            Set<String> repeatNumberStr = new HashSet<>(16);

            // The first pass removes each rejected row from the request's list in place, so the
            // second pass sees only rows that passed these checks.
            Iterator<DimPermPojo[]> dataIterator = value.iterator();

            // 视图分组缓存
            Map<String, String> viewGroupMap = dimViewGroupNumMap.get(dimensionNumber);
            // 视图id缓存
            Map<String, Long> numberIdMap = dimViewNumberIdMap.get(dimensionNumber);


            while (dataIterator.hasNext()) {

                DimPermPojo[] dimPermPojos = dataIterator.next();
                // Only single-element arrays are accepted; null or multi-element entries are
                // dropped without an error.
                if (dimPermPojos == null || dimPermPojos.length != 1) {
                    dataIterator.remove();
                    continue;
                }
                DimPermPojo dimPermPojo = dimPermPojos[0];

                Boolean manager = dimPermPojo.getManager();

                String number = dimPermPojo.getNumber();

                boolean isMember = dimPermPojo.isMember();

                String viewNumber = dimPermPojo.getViewNumber();

                // Stays 0 for property rows and for dimensions that need no view.
                Long viewId = 0L;

                // 需要校验视图的维度类型处理
                if (needValidView && isMember) {
                    // Member rows in view dimensions need a view number known for this dimension;
                    // otherwise the row is rejected with an error.
                    if (numberIdMap == null || !numberIdMap.containsKey(viewNumber)) {

                        errorSet.add(
                                String.format(
                                        ResManager.loadKDString("维度%1$s视图%2$s为空或者不存在",
                                                "ManagerPermBatchServiceImpl_10", "epm-eb-mservice", new Object[0]),
                                        dimensionNumber, viewNumber
                                ));

                        dataIterator.remove();
                        continue;
                    }
                    viewId = numberIdMap.get(viewNumber);
                }

                String numberStr = "";

                // Rows whose manager flag is not true are dropped without an error, so they
                // neither grant nor take away anything.
                if (BooleanUtils.isTrue(manager)) {
                    if (isMember) {
                        Member member = dimension.getMember(viewId, number);

                        // Members with the COSMIC_INVISIBLE source count as missing. On this
                        // branch the row is removed but numberStr stays empty, so the duplicate
                        // check below is skipped.
                        if (member == null || MemberSourceEnum.COSMIC_INVISIBLE.getIndex().equals(member.getSource())) {
                            errorSet.add(
                                    String.format(
                                            ResManager.loadKDString("维度%1$s成员%2$s为空或者不存在",
                                                    "ManagerPermBatchServiceImpl_3", "epm-eb-mservice", new Object[0]),
                                            dimensionNumber, number
                                    ));
                            dataIterator.remove();

                        } else {
                            String viewGroupNumber = "";
                            if (viewGroupMap != null && viewGroupMap.containsKey(viewNumber)) {
                                viewGroupNumber = viewGroupMap.get(viewNumber);
                            }
                            // Member key is number, member category index and view group number,
                            // so the same member number under views of one group is a duplicate
                            // while different groups are not; with no group entry the key ends in
                            // "&".
                            numberStr = number + "!" + RangeF7PropertyCataEnum.Member.getIndex() + "&" + viewGroupNumber;

                        }
                    } else {

                        // Property rows are refused outright in the Account dimension, before the
                        // property cache is consulted.
                        if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {
                            errorSet.add(ResManager.loadKDString("维度科目不允许导入属性成员",
                                    "ManagerPermBatchServiceImpl_4", "epm-eb-mservice", new Object[0]));

                            dataIterator.remove();
                            continue;
                        }

                        CustomPropertyValue propertyValue = propCache.getPropertyValue(dimensionNumber, number);

                        if (propertyValue == null) {
                            errorSet.add(
                                    String.format(
                                            ResManager.loadKDString("维度%1$s中不存在属性%2$s",
                                                    "ManagerPermBatchServiceImpl_5", "epm-eb-mservice", new Object[0]),
                                            dimensionNumber, number
                                    ));
                            dataIterator.remove();
                        } else if (SysDimensionEnum.Account.getNumber().equals(dimensionNumber)) {

                            errorSet.add(String.format(
                                    ResManager.loadKDString("维度%1$s不允许导入属性成员",
                                            "ManagerPermBatchServiceImpl_6", "epm-eb-mservice", new Object[0]),
                                    dimensionNumber
                            ));

                            dataIterator.remove();
                        } else {
                            // The property key carries no view group, so the same property number
                            // given twice is always a duplicate.
                            numberStr = number + "!" + RangeF7PropertyCataEnum.Property.getIndex();
                        }
                    }
                } else {
                    dataIterator.remove();
                }

                if (StringUtils.isNotEmpty(numberStr)) {
                    // A second row with the same key removes the key from the set, so neither copy
                    // is inserted: both are dropped and the duplicate is reported. Further copies
                    // are dropped too.
                    if (needInsertNumberStr.remove(numberStr) || repeatNumberStr.contains(numberStr)) {
                        repeatNumberStr.add(numberStr);
                        errorSet.add(
                                String.format(
                                        ResManager.loadKDString("维度%1$s存在%2$s重复数据",
                                                "ManagerPermBatchServiceImpl_7", "epm-eb-mservice", new Object[0]),
                                        dimensionNumber, number
                                ));
                        dataIterator.remove();
                    } else {
                        needInsertNumberStr.add(numberStr);
                    }
                }

            }

            // Second pass: rebuilds each kept row's number key, matching the first pass's key, and
            // its id key, matching the key form of refDetailRecordMap.
            for (DimPermPojo[] dimPermPojos : value) {
                DimPermPojo dimPermPojo = dimPermPojos[0];

                boolean isMember = dimPermPojo.isMember();
                String currentNumber = dimPermPojo.getNumber();

                String viewNumber = dimPermPojo.getViewNumber();
                // The view lookup cannot miss here, because the first pass removed member rows
                // with unknown views.
                Long viewId = needValidView && isMember ? numberIdMap.get(viewNumber) : 0L;
                String viewGroupNumber = viewGroupMap != null && viewGroupMap.containsKey(viewNumber) ? viewGroupMap.get(viewNumber) : "";

                String numberKeyStr, idKeyStr;

                if (isMember) {
                    Member member = modelCache.getMember(dimensionNumber, viewId, currentNumber);
                    numberKeyStr = currentNumber + "!" + RangeF7PropertyCataEnum.Member.getIndex() + "&" + viewGroupNumber;
                    idKeyStr = member.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex() + "!" + viewId;
                } else {
                    CustomPropertyValue propertyValue = propCache.getPropertyValue(dimensionNumber, currentNumber);
                    numberKeyStr = currentNumber + "!" + RangeF7PropertyCataEnum.Property.getIndex();
                    // Property rows have no view, so the id key always ends in "!0" and the detail
                    // row keeps view id 0.
                    idKeyStr = propertyValue.getId() + "!" + RangeF7PropertyCataEnum.Property.getIndex() + "!0";
                }

                // 是否不需要新插入
                if (!needInsertNumberStr.contains(numberKeyStr)) {
                    // The first copy of a duplicated key, still in the list, is left out here.
                    continue;
                }

                long entryId = GlobalIdUtil.genGlobalLongId();

                // split[0] is the member or property id taken back out of the id key.
                String[] split = idKeyStr.split("!");

                DimMembPermDetailRecord[] permDetailRecords;

                // An existing record either gains a new detail at seq or, when a detail with the
                // same id, category and view exists, gets the manager bit OR-ed into its first
                // element's value; other bits and elements stay as they are, and a bit already set
                // changes nothing.
                if (mainPermRecord != null) {
                    // 判断mainperm/maindetailrecord是否存在
                    permDetailRecords = refDetailRecordMap.get(idKeyStr);
                    if (permDetailRecords == null) {
                        permDetailRecords = new DimMembPermDetailRecord[1];
                        permDetailRecords[0] = new DimMembPermDetailRecord(mainPermRecord.getId(), entryId, IDUtils.toLong(split[0]),
                                viewId, DimMembPermType.MANAGER.getDivNum(), seq, isMember, 0);
                    } else {
                        // 已经存在 有引用关系  需要更改的 只有第一层的 bit权限值
                        byte permVal = permDetailRecords[0].getPermVal();
                        permVal |= DimMembPermType.MANAGER.getDivNum();
                        permDetailRecords[0].setPermVal(permVal);
                    }
                } else {
                    // 为空，主表和明细表都需要新建
                    // 先生成主表索引
                    long mainId = GlobalIdUtil.genGlobalLongId();
                    // The first kept row for a user or group without a record creates the main
                    // record, with the dimension short number wrapped in "!", the model id from
                    // initCache, the current user as modifier and the current time; later rows for
                    // that user or group take the branch above.
                    mainPermRecord = new DimMembPermRecord(mainId, modelId, "!" + dimension.getShortNumber() + "!"
                            , userOrGroupId, 0L, PermGroupEnum.MANAGER, modifierId, new Timestamp(TimeServiceHelper.now().getTime()));

                    permDetailRecords = new DimMembPermDetailRecord[1];
                    permDetailRecords[0] = new DimMembPermDetailRecord(mainId, entryId, IDUtils.toLong(split[0]),
                            viewId, DimMembPermType.MANAGER.getDivNum(), seq, isMember, 0);
                }

                insertFlag = true;
                recordChanged = true;

                // The array is stored under its first element's seq: a new detail under the
                // current seq, an updated one back under its own. seq advances on every write, so
                // starting at 5, an update then a new detail puts the new one at 6.
                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();
                if (allDetailRecords == null) {
                    allDetailRecords = new HashMap<>(16);
                    mainPermRecord.setAllDetailRecords(allDetailRecords);
                }
                allDetailRecords.put(permDetailRecords[0].getSeq(), permDetailRecords);
                seq += 1;

            }

            // Only records that gained or changed a detail are returned for saving, so a user or
            // group whose rows were all rejected causes no write.
            if (mainPermRecord != null && recordChanged) {
                // 收集起来批量保存
                permList.add(mainPermRecord);
            }
        }
    }

    @Override
    public boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse dimPermBatchResponse) {

        // The shared check runs first and records its own errors in the response.
        if (dimPermImportUtil.baseParamsCheck(request, dimPermBatchResponse)) {

            String permGroupEnum = request.getPermGroupEnum();
            // The request must state the manager group value as a string. This check runs only
            // when the shared base check passed; if the base check failed, this method returns
            // false.
            if (!String.valueOf(PermGroupEnum.MANAGER.getValue()).equals(permGroupEnum)) {
                // A wrong group marks the response failed and adds a base error before returning.
                dimPermBatchResponse.setSuccessSave(false);
                dimPermBatchResponse.getBaseErrorMsg().add(ResManager.loadKDString("导入管理权限时未正确设置permGroupEnum为M",
                        "ManagerPermBatchServiceImpl_9", "epm-eb-mservice", new Object[0]));
                return false;
            }
            return true;
        }

        return false;
    }


    @Override
    public DimPermBatchRequest parseObj(String json) {
        try {
            // Any parse failure is logged and null is returned, so callers must check for null
            // before using the request.
            return JSONObject.parseObject(json, DimPermBatchRequest.class);
        } catch (Exception e) {
            log.error("MemberPermBatchServiceImplParseObjError:" + ExceptionUtils.getStackTrace(e), e);
            return null;
        }
    }

    @Override
    public void initCache(Long model, Long bizModel) {
        // Must run before doBatchSaveDataPerm: it sets the model id and both caches and rebuilds
        // the view maps for that model.
        modelId = model;
        modelCache = ModelCacheContext.getOrCreate(modelId);
        propCache = MemberPropCacheService.getOrCreate(modelId);
        // 视图号码和id的缓存
        cacheAllViewNumber();
    }

    private void cacheAllViewNumber() {
        // Both maps are cleared first so views of a previously cached model do not carry over into
        // this one.
        dimViewNumberIdMap.clear();
        dimViewGroupNumMap.clear();

        // Loads every dimension view of the model with its id, its number, its dimension number
        // and its view group number.
        DynamicObject[] dimensionViews = BusinessDataServiceHelper.load("eb_dimensionview", "id,number,dimension.number,viewgroup.number"
                , new QFilter("model", "=", modelId).toArray());

        for (DynamicObject dynamicObject : dimensionViews) {
            String dimensionNumber = dynamicObject.getString("dimension.number");
            // Views are grouped by dimension number; a view number repeated within one dimension
            // keeps the last row's id and group.
            Map<String, Long> numberIdMap = dimViewNumberIdMap.computeIfAbsent(dimensionNumber, v -> new HashMap<>(16));
            numberIdMap.put(dynamicObject.getString("number"), dynamicObject.getLong("id"));

            Map<String, String> viewGroupMap = dimViewGroupNumMap.computeIfAbsent(dimensionNumber, v -> new HashMap<>(16));
            viewGroupMap.put(dynamicObject.getString("number"), dynamicObject.getString("viewgroup.number"));
        }
    }

}
