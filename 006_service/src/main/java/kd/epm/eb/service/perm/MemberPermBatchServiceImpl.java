/*
 * Imports data permissions for dimension members and member properties in batch, for users and
 * user groups of one model. initCache must run first, because doBatchSaveDataPerm reads the
 * modelId, bizModelId, modelCache and propCache fields it sets; baseParamsCheck validates the
 * request on its own. doBatchSaveDataPerm walks the request's permMap by dimension key and rejects
 * invalid keys, users and groups. It then calls validMemberPerm, which turns each row into number
 * and id keys and builds level indexes. doValidMemberPerm uses those indexes to resolve flags
 * against stored records, check give consistency and overlap, and build the records that are saved
 * per key.
 */
package kd.epm.eb.service.perm;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Sets;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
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
import kd.epm.eb.common.cache.impl.ViewMember;
import kd.epm.eb.common.cache.propertycache.MemberPropCacheService;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.ApplicationTypeEnum;
import kd.epm.eb.common.enums.BizModelEnum;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;
import kd.epm.eb.common.membpermlog.MembPermOpType;
import kd.epm.eb.common.permission.DimMembPermUtil;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.MembPermRecordUtil;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.enums.PermGroupEnum;
import kd.epm.eb.common.permission.membPerm.DimMemberPermChecker;
import kd.epm.eb.common.permission.membPerm.MemberItem;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.permission.pojo.PermDimGroup;
import kd.epm.eb.common.utils.DatasetServiceHelper;
import kd.epm.eb.common.utils.GlobalIdUtil;
import kd.epm.eb.common.utils.IDUtils;
import kd.epm.eb.common.utils.ModelServiceHelper;
import kd.epm.eb.common.utils.QFBuilder;
import kd.epm.eb.common.utils.UserUtils;
import kd.epm.eb.formplugin.perm.DimPermImportUtil;
import kd.epm.eb.model.utils.ModelUtil;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the per-import state in instance fields, so one instance works on the model last passed to
 * initCache; insertFlag, currentUserIsManager and the account maps are reset or reloaded inside
 * each doBatchSaveDataPerm call.
 */
public class MemberPermBatchServiceImpl implements DimMembPermBatchService {

    /**
     * Set by initCache from ModelCacheContext; it supplies dimensions, members, children and the
     * business model's view groups to both validation passes.
     */
    private IModelCacheHelper modelCache;
    /**
     * Set by initCache; property cells of a row are resolved through it by dimension number and
     * property number.
     */
    private MemberPropCache propCache;
    /**
     * Stays 0L until initCache sets it; every permission query, checker and saved record uses this
     * value rather than the request's model id.
     */
    private Long modelId = 0L;
    /**
     * For BGMD models this is the business model passed to initCache. For BG models it is the
     * annual budget business model, and it is left unchanged when none is found. Otherwise it is
     * 0L.
     */
    private Long bizModelId = 0L;
    /**
     * Set only by initCache; it decides whether single-dimension keys must also belong to the
     * business model's dimensions, and which error message a rejected key gets.
     */
    private boolean isBGMDModel;
    //是否新增
    private boolean insertFlag = false;
    //缓存一下科目维度数据
    private Map<String,Member> accountMemberMap = new HashMap<>(16);
    /**
     * Filled together with accountMemberMap by initAccountMemberMap, keyed by member id; it
     * resolves account members by id when stored records are read and id keys are turned back into
     * numbers.
     */
    private Map<Long,Member> accountIdMemberMap = new HashMap<>(16);
    /**
     * Recomputed in each doBatchSaveDataPerm call from the model's managers; when true,
     * validMemberPerm skips the check that the importer may grant the row's members.
     */
    private boolean currentUserIsManager = false;

    private final DimPermImportUtil dimPermImportUtil = DimPermImportUtil.getInstance();

    private final Log log = LogFactory.getLog(MemberPermBatchServiceImpl.class);

    /**
     * Runs the helper's generic checks first and the model-specific ones only when those pass.
     * Each failure here adds a message to baseErrorMsg, sets successSave to false and returns
     * false.
     */
    @Override
    public boolean baseParamsCheck(DimPermBatchRequest req, DimPermBatchResponse resp) {
        if (dimPermImportUtil.baseParamsCheck(req, resp)) {

            // These locals shadow the fields of the same name, so this check depends only on the
            // request and not on an earlier initCache call.
            Long modelId = req.getModelId();
            String bizModelNumber = req.getBizModelNumber();

            boolean isBGMDModel = ModelServiceHelper.isBGMDModel(modelId);

            if (isBGMDModel) {
                QFilter qFilter = new QFilter("model", "=", modelId);
                QFilter numberFilter = new QFilter("number", "=", bizModelNumber);
                // A null result means the model has no business model with the requested number;
                // that case is rejected below.
                DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("eb_businessmodel", "id", new QFilter[]{qFilter, numberFilter});

                if (dynamicObject == null) {
                    resp.getBaseErrorMsg().add(ResManager.loadKDString("业务模型为空或者不存在", "MemberPermBatchServiceImpl_0", "epm-eb-mservice", new Object[0]));
                    resp.setSuccessSave(false);
                    return false;
                }

                // Only BGMD models get the resolved business model id written back into the
                // request; for other models the request's bizModelId is left as it came.
                req.setBizModelId(dynamicObject.getLong("id"));
            }

            String permGroupEnum = req.getPermGroupEnum();
            // The value is compared as a string, so a null or any other group value fails and the
            // import is refused.
            if (!String.valueOf(PermGroupEnum.DATA.getValue()).equals(permGroupEnum)) {
                resp.getBaseErrorMsg().add(ResManager.loadKDString("导入管理权限时未正确设置permGroupEnum为D", "MemberPermBatchServiceImpl_1", "epm-eb-mservice", new Object[0]));
                resp.setSuccessSave(false);
                return false;
            }
            return true;
        }

        // The helper's own check failed; no message is added here, and the helper's result is
        // returned as is.
        return false;
    }

    /**
     * Handles each dimension key of permMap in turn and passes that key's records to
     * batchSavePermRecord before moving on. An exception in a later key therefore comes after
     * earlier keys were already handed over. Any exception is logged and answered with successSave
     * false.
     */
    @Override
    public DimPermBatchResponse doBatchSaveDataPerm(DimPermBatchRequest req, DimPermBatchResponse resp) {

        try{
            // Two maps are read from it, "user" and "group", each mapping the names used in the
            // request to ids.
            Map<String, Map<String, Long>> alluserAndGroupData = dimPermImportUtil.getAllUserAndGroupData();

            Set<String> baseErrorMsg = resp.getBaseErrorMsg();
            Map<String, Map<String, Map<String, Set<String>>>> errorMap = resp.getErrorMap();

            // The modelId field is tested here, so the check applies to the model given to
            // initCache.
            Set<Long> modelIds = ModelUtil.getModelIdsWithPerm("eb_dimmembdataperm", ApplicationTypeEnum.BGBD);

            // Reset on every call; it is set to true only in doValidMemberPerm when at least one
            // flag is written into a detail record.
            insertFlag = false;

            if(!modelIds.contains(modelId)){
                resp.setSuccessSave(false);
                baseErrorMsg.add(ResManager.loadKDString("当前用户没有当前导入体系的操作权限", "MemberPermBatchServiceImpl_2", "epm-eb-mservice", new Object[0]));
                return resp;
            }

            List<Dimension> dimensionList = modelCache.getDimensionList();

            Map<String, Long> userMap = alluserAndGroupData.get("user");
            Map<String, Long> groupMap = alluserAndGroupData.get("group");
            Long currentUserId = UserUtils.getUserId();

            // Starts as all dimension numbers of the model. For BGMD models it is replaced by the
            // business model's dimensions at each single-dimension key, and that replacement
            // carries over to later keys.
            Set<String> dimensionNumbers =dimensionList.stream().map(Dimension::getNumber).collect(Collectors.toSet());

            // A key with "#" is accepted only when it equals a group's dimension numbers joined by
            // "#" in the same order; for example "A#B" matches a group [A, B] but not [B, A].
            List<PermDimGroup> permControlDimGroup = DimMembPermUtil.getPermControlDimGroup(modelId, bizModelId);

            Set<Long> managersByModel = ModelServiceHelper.getManagersByModel(modelId, true, true);
            // Managers of the model bypass the give check on member-only rows in validMemberPerm.
            currentUserIsManager = managersByModel.contains(currentUserId);

            Map<String, Map<String, Map<String, List<DimPermPojo[]>>>> permMap = req.getPermMap();

            // An explicit iterator is used so rejected keys are removed from the request's own
            // permMap, not only skipped.
            Iterator<Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>>> iterator = permMap.entrySet().iterator();

            while (iterator.hasNext()) {

                // A new list for each key; both the user pass and the group pass append main
                // records to it, and it is saved once at the end of this iteration.
                List<DimMembPermRecord> permList = new ArrayList<>(10);

                Map.Entry<String, Map<String, Map<String, List<DimPermPojo[]>>>> next = iterator.next();
                String key = next.getKey();
                // The message is formatted with the key itself, which is empty here.
                if (StringUtils.isEmpty(key)) {
                    baseErrorMsg.add(String.format(ResManager.loadKDString("维度%1$s为空或者不存在，已跳过对应数据", "MemberPermBatchServiceImpl_3", "epm-eb-mservice", new Object[0]), key));
                    iterator.remove();
                    continue;
                }
                // A single-dimension key gives a one-element list; the same list scopes the
                // stored-record query and the save.
                List<String> dimNums = Arrays.asList(key.split("#"));

                if(key.contains("#")){
                    boolean contains = false;
                    for (PermDimGroup permDimGroup : permControlDimGroup) {
                        List<String> permDims = permDimGroup.getDimNums();
                        if(String.join("#",permDims).equals(key)){
                            contains = true;
                            break;
                        }
                    }

                    if(!contains){
                        baseErrorMsg.add(String.format(ResManager.loadKDString("授权维度组合%1$s在体系中不存在。", "MemberPermBatchServiceImpl_4", "epm-eb-mservice", new Object[0]), key));
                        iterator.remove();
                        continue;
                    }
                }else{
                    // For BGMD models only dimensions whose ids are in the business model's
                    // dataset dimensions count as valid single keys.
                    if(isBGMDModel){
                        DatasetServiceHelper instance = DatasetServiceHelper.getInstance();
                        List<kd.epm.eb.common.model.Dimension> bizModelDims = instance.listDimensionBybizmodelId(bizModelId);
                        Set<Long> ids = bizModelDims.stream().map(kd.epm.eb.common.model.Dimension::getId).collect(Collectors.toSet());
                        dimensionNumbers = dimensionList.stream().filter(v -> ids.contains(v.getId())).map(Dimension::getNumber).collect(Collectors.toSet());
                    }

                    if(!dimensionNumbers.contains(key)){
                        if(isBGMDModel){
                            baseErrorMsg.add(String.format(ResManager.loadKDString("授权维度%1$s不在对应业务模型内", "MemberPermBatchServiceImpl_6", "epm-eb-mservice", new Object[0]), key));
                        }else{
                            baseErrorMsg.add(String.format(ResManager.loadKDString("授权维度%1$s不在对应体系内", "MemberPermBatchServiceImpl_5", "epm-eb-mservice", new Object[0]), key));
                        }
                        iterator.remove();
                        continue;
                    }else{
                        // A dimension in the model is still refused unless it is one of the
                        // model's permission-controlled dimensions; this list is taken by model id
                        // only.
                        List<String> dimensions = DimMembPermUtil.getPermControlDim(modelId).stream().map(BaseCache::getNumber).collect(Collectors.toList());
                        if(!dimensions.contains(key)){
                            baseErrorMsg.add(String.format(ResManager.loadKDString("授权维度%1$s不在对应体系的授权维度中", "MemberPermBatchServiceImpl_21", "epm-eb-mservice", new Object[0]), key));
                            iterator.remove();
                            continue;
                        }
                    }
                }

                // The account maps are reloaded for each key that contains the account dimension,
                // so account lookups in both passes see the members of the current business model.
                boolean present = dimNums.stream().anyMatch(s -> SysDimensionEnum.Account.getNumber().equals(s));
                if (present) {
                    initAccountMemberMap();
                }

                Map<String, Map<String, List<DimPermPojo[]>>> value = next.getValue();
                // A key with no value stays in permMap with no error, and nothing is saved for it.
                if (value == null) {
                    continue;
                }
                // Shared by both calls below, so users and groups are read together by the single
                // stored-record query that follows.
                Set<Long> userOrGroupIds = new HashSet<>(16);
                Map<String, List<DimPermPojo[]>> userPermMap = value.get("user");
                Map<String, List<DimPermPojo[]>> groupPermMap = value.get("group");

                // The boolean argument marks the user map (true) or the group map (false); both
                // calls report into the same baseErrorMsg.
                dimPermImportUtil.validUserOrGroupExist(userMap, managersByModel, userOrGroupIds, userPermMap, true, baseErrorMsg, currentUserId);
                dimPermImportUtil.validUserOrGroupExist(groupMap, managersByModel, userOrGroupIds, groupPermMap, false, baseErrorMsg, currentUserId);

                // Stored records for these dimensions, model and business model, keyed by user or
                // group id; a missing entry means that user or group has no record yet.
                Map<Long, DimMembPermRecord> usersPermRecord = MembPermRecordUtil.getUsersPermRecord(modelId, bizModelId, dimNums, userOrGroupIds, PermGroupEnum.DATA);

                // errorMap is nested as dimension key, then "user" or "group", then the name, then
                // its messages.
                Map<String, Map<String, Set<String>>> dimensionErrorMap = errorMap.computeIfAbsent(key, v -> new HashMap<>(16));

                // Users are handled before groups; both append to the same permList and share the
                // stored records read above.
                this.validMemberPerm(usersPermRecord, permList, userPermMap, userMap, key, true, dimensionErrorMap);
                this.validMemberPerm(usersPermRecord, permList, groupPermMap, groupMap, key, false, dimensionErrorMap);
                MembPermRecordUtil.batchSavePermRecord(permList, dimNums, bizModelId, modelId, MembPermOpType.INTERFACE);
            }
        }catch (Exception e){
            log.error("MemberPermBatchServiceImplError:" + ExceptionUtils.getStackTrace(e),e);
            resp.setSuccessSave(false);
            return resp;
        }

        // Stays false if an exception stops processing, or if every row was rejected.
        if(insertFlag){
            resp.setSuccessSave(true);
        }

        return resp;
    }

    /**
     * First pass for one dimension key and one side (users or groups). For each name it reads
     * every row, removes invalid rows from the request list, and indexes the rest for
     * doValidMemberPerm. A row's number key joins, per dimension, the member or property number,
     * "!" and the category index, with "#" between cells. For example, member M1 plus property P1
     * gives "M1!m#P1!p", where m and p are the two category indexes; the id key is built the same
     * way from ids.
     */
    private void validMemberPerm(Map<Long, DimMembPermRecord> usersPermRecord, List<DimMembPermRecord> permList,
                                 Map<String, List<DimPermPojo[]>> userOrGroupPermMap, Map<String, Long> userOrGroupMap,
                                 String dimensionStr,boolean isUser,Map<String, Map<String, Set<String>>> errorMap) {

        // The request may carry only users or only groups for a key; the absent side has nothing
        // to process.
        if(userOrGroupPermMap == null){
            return;
        }

        Iterator<Map.Entry<String, List<DimPermPojo[]>>> iterator = userOrGroupPermMap.entrySet().iterator();
        //业务模型对应的视图
        Map<String, List<Long>> viewMap = modelCache.getViewGroupViewsByBusModel(bizModelId);

        Map<String,Set<String>> userOrGroupErrorMap;
        if(isUser){
            // The error map for this side is created on first use, so names get their message sets
            // under "user" or "group".
            userOrGroupErrorMap = errorMap.computeIfAbsent("user", v -> new HashMap<>(16));
        }else{
            userOrGroupErrorMap = errorMap.computeIfAbsent("group", v -> new HashMap<>(16));
        }

        String[] split = dimensionStr.split("#");
        // Built for the importing user with the give type over this key's dimensions; used only
        // for member-only rows when that user is not a manager.
        DimMemberPermChecker currentUserGivePermChecker = DimMembPermHelper.getPermChecker(modelId, bizModelId, Arrays.asList(split), UserUtils.getUserId(), DimMembPermType.GIVE);

        while (iterator.hasNext()){
            Map.Entry<String, List<DimPermPojo[]>> next = iterator.next();
            String key = next.getKey();
            // Created even when the name ends up with no errors, so every processed name appears
            // in the response's error map.
            Set<String> errorSet = userOrGroupErrorMap.computeIfAbsent(key, v -> new HashSet<>(16));

            Long userOrGroupId = userOrGroupMap.get(key);

            // Null when this user or group has no stored record; doValidMemberPerm then creates a
            // new main record for the first row it writes.
            DimMembPermRecord mainPermRecord = null;
            if (usersPermRecord != null) {
                mainPermRecord = usersPermRecord.get(userOrGroupId);
            }

            // Stored detail records of the main record, looked up below by id key to fill flags
            // the file leaves empty.
            Map<String, DimMembPermDetailRecord[]> refDetailRecordMap = dimPermImportUtil.getRefDetailRecordMap(mainPermRecord, false);

            // Number key to dimension to members; filled only for member-only rows and later used
            // to find parent and child rows among the file's rows.
            Map<String, Map<String, List<Member>>> allFileDataMemberMap = new HashMap<>(256);
            // Level combination (without the trailing "!") to the number keys of member-only rows
            // at that combination.
            Map<String, Set<String>> fileLevelKeyMap = new HashMap<>(256);
            // Number key to dimension to the long numbers of that row's members, or the property's
            // long number.
            Map<String, Map<String, Set<String>>> allFileRowDataMap = new HashMap<>(16);
            // "member" or "prop", then the permission key, then the level combination, then number
            // keys; it lets validRepeatPerm find rows with the same permissions at related levels.
            Map<String, Map<String, Map<String, Set<String>>>> allFilePermLevelMap = new HashMap<>(16);

            // Number keys accepted so far; a key that turns out to be duplicated is taken out
            // again, so only unique keys reach doValidMemberPerm.
            Set<String> needInsertNumberStr = new HashSet<>(16);
            // Keeps every duplicated key, so a third or later copy is still caught after the first
            // copy was removed from needInsertNumberStr.
            Set<String> repeatNumberStr = new HashSet<>(16);


            List<DimPermPojo[]> value = next.getValue();

            // Number key to the row; doValidMemberPerm iterates over it and also reads other rows'
            // give flags through it.
            Map<String, DimPermPojo[]> valueMap = new HashMap<>(16);
            // Number key to id key; passed on as numberIdMap.
            Map<String, String> idNumberMap = new HashMap<>(16);

            Iterator<DimPermPojo[]> valueIterator = value.iterator();
            //一行数据中任一维度无效时跳过整行
            rowLoop:
            while (valueIterator.hasNext()) {

                DimPermPojo[] dimPermPojos = valueIterator.next();

                // A null row is skipped without a message and stays in the list.
                if(dimPermPojos == null){
                    continue;
                }

                // Each row needs one cell per dimension of the key; for example, a key "A#B"
                // rejects a row with one cell.
                if (dimPermPojos.length != split.length) {
                    errorSet.add(ResManager.loadKDString("存在权限数据与授权维度不匹配数据，已跳过", "MemberPermBatchServiceImpl_7", "epm-eb-mservice", new Object[0]));
                    valueIterator.remove();
                    continue;
                }

                Map<String,MemberItem> memberItemMap = new HashMap<>(16);
                // Insertion order keeps the cells in dimension order.
                Map<String, List<Member>> dimensionMap = new LinkedHashMap<>(dimPermPojos.length);
                //基于当前导入的行数据 所有的成员/属性
                //key 维度 value 成员/属性
                Map<String, Set<String>> rowDataMap = new HashMap<>(16);
                // Only the first cell's flags are read; flags on later cells of the row have no
                // effect.
                Map<String, Boolean> permMap = new HashMap<>(4);
                // Holds every combination of cell levels for the row, built cell by cell through
                // connectLevelStr.
                Set<StringBuilder> groupLevelSet = new HashSet<>(16);

                StringBuilder idKey = new StringBuilder();
                StringBuilder permKey = new StringBuilder();
                // Cleared as soon as one cell is a property, so rows with properties skip the
                // importer's give check and are indexed under "prop".
                boolean needValidGive = true;

                StringBuilder numberKey = new StringBuilder();

                for (int i = 0; i < dimPermPojos.length; i++) {

                    DimPermPojo dimPermPojo = dimPermPojos[i];
                    Set<StringBuilder> tempLevelSet = new HashSet<>(16);

                    // A null cell drops the whole row without a message.
                    if (dimPermPojo == null) {
                        valueIterator.remove();
                        continue rowLoop;
                    }

                    if (i == 0) {
                        permMap.put("read", dimPermPojo.getRead());
                        permMap.put("write", dimPermPojo.getWrite());
                        permMap.put("give", dimPermPojo.getGive());
                        permMap.put("include", dimPermPojo.getInclude());
                    }

                    boolean isMember = dimPermPojo.isMember();
                    if (isMember) {
                        // One number can resolve to several members; the first supplies the id and
                        // number for the keys, while all of them contribute long numbers and
                        // levels.
                        List<Member> members = dimPermImportUtil.getMember(split[i], dimPermPojo.getNumber(), true, viewMap, modelCache, accountMemberMap);

                        if (CollectionUtils.isEmpty(members)) {
                            dimensionMap.clear();
                            rowDataMap.clear();
                            errorSet.add(String.format(ResManager.loadKDString("维度%1$s成员%2$s为空或者不存在", "MemberPermBatchServiceImpl_8", "epm-eb-mservice", new Object[0]), split[i], dimPermPojo.getNumber()));
                            valueIterator.remove();
                            continue rowLoop;
                        }

                        rowDataMap.put(split[i], members.stream().map(Member::getLongNumber).collect(Collectors.toSet()));
                        Member member = members.get(0);
                        idKey.append(member.getId()).append("!").append(RangeF7PropertyCataEnum.Member.getIndex()).append("#");
                        numberKey.append(member.getNumber()).append("!").append(RangeF7PropertyCataEnum.Member.getIndex()).append("#");

                        //缓存数据 用于后续权限数据校验
                        MemberItem memberItem = new MemberItem(true, member.getId());
                        memberItemMap.put(split[i],memberItem);

                        // Each member adds its level followed by "!" as one choice for this cell;
                        // for example, members at levels 3 and 4 give {"3!", "4!"}.
                        members.forEach(memb -> {
                            StringBuilder levelKey = new StringBuilder();
                            levelKey.append(memb.getLevel()).append("!");
                            tempLevelSet.add(levelKey);
                        });

                        dimensionMap.put(split[i], members);
                    }else{
                        // The account dimension only takes members; a property cell there rejects
                        // the row.
                        if(SysDimensionEnum.Account.getNumber().equals(split[i])){
                            dimensionMap.clear();
                            rowDataMap.clear();
                            errorSet.add(ResManager.loadKDString("维度科目不允许导入属性成员", "MemberPermBatchServiceImpl_9", "epm-eb-mservice", new Object[0]));
                            valueIterator.remove();
                            continue rowLoop;
                        }

                        needValidGive = false;
                        // A property cell is looked up by dimension and number, and a null result
                        // rejects the row.
                        CustomPropertyValue propertyValue = propCache.getPropertyValue(split[i], dimPermPojo.getNumber());
                        if(propertyValue == null){
                            dimensionMap.clear();
                            rowDataMap.clear();
                            errorSet.add(String.format(ResManager.loadKDString("维度%1$s属性%2$s为空或者不存在", "MemberPermBatchServiceImpl_10", "epm-eb-mservice", new Object[0]),split[i],dimPermPojo.getNumber()));
                            valueIterator.remove();
                            continue rowLoop;
                        }

                        rowDataMap.put(split[i], Sets.newHashSet(propertyValue.getLongNumber()));
                        idKey.append(propertyValue.getId()).append("!").append(RangeF7PropertyCataEnum.Property.getIndex()).append("#");
                        numberKey.append(propertyValue.getNumber()).append("!").append(RangeF7PropertyCataEnum.Property.getIndex()).append("#");

                        // Property cells always take part in the level combination as level 0.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append(0).append("!");
                        tempLevelSet.add(stringBuilder);
                    }

                    // The combined level strings keep a trailing "!", which is cut off wherever
                    // they are used as keys below.
                    dimPermImportUtil.connectLevelStr(groupLevelSet, tempLevelSet, true);
                }

                if(StringUtils.isEmpty(numberKey)){
                    continue;
                }

                // Cuts the trailing "#", giving the number key used in all later maps and
                // messages.
                String numberStr = numberKey.substring(0, numberKey.length() - 1);

                // On a duplicate, the first occurrence is removed from the insert set too. Both
                // rows end up skipped, not just the second one, and so do further copies.
                if(needInsertNumberStr.remove(numberStr) || repeatNumberStr.contains(numberStr)){
                    repeatNumberStr.add(numberStr);
                    errorSet.add(String.format(ResManager.loadKDString("维度%1$s存在%2$s重复数据", "MemberPermBatchServiceImpl_11", "epm-eb-mservice", new Object[0]), dimensionStr, numberStr));
                    valueIterator.remove();
                    continue;
                }

                // The key is recorded before the give check, so a later row with the same key is
                // still reported as a duplicate even if this row fails that check.
                needInsertNumberStr.add(numberStr);

                // Managers and rows containing a property skip this check; a failing row is
                // removed and not indexed.
                if(!currentUserIsManager && needValidGive){
                    if(!currentUserGivePermChecker.check(memberItemMap)){
                        errorSet.add(String.format(ResManager.loadKDString("当前用户没有%1$s数据的授权权限", "MemberPermBatchServiceImpl_12", "epm-eb-mservice", new Object[0]), numberStr));
                        valueIterator.remove();
                        continue;
                    }
                }

                // permKey joins read, write, give and include with "_", each taken from the row or
                // else from the stored detail for the id key. A value missing in both is appended
                // as "null"; for example read true, write false, give absent and include true
                // gives "true_false_null_true".
                if(StringUtils.isNotEmpty(idKey)){
                    String dataKey = idKey.substring(0, idKey.length() - 1);

                    if(permMap.get("read") != null){
                        permKey.append(permMap.get("read")).append("_");
                    }else{
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.READ);
                        permKey.append(permFromDatabase).append("_");
                    }

                    if(permMap.get("write") != null){
                        permKey.append(permMap.get("write")).append("_");
                    }else{
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.WRITE);
                        permKey.append(permFromDatabase).append("_");
                    }

                    if(permMap.get("give") != null){
                        permKey.append(permMap.get("give")).append("_");
                    }else{
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.GIVE);
                        permKey.append(permFromDatabase).append("_");
                    }

                    if(permMap.get("include") != null){
                        permKey.append(permMap.get("include"));
                    }else{
                        Boolean permFromDatabase = dimPermImportUtil.getPermFromDatabase(dataKey, refDetailRecordMap, DimMembPermType.DATAPERMEXTENDS);
                        permKey.append(permFromDatabase);
                    }

                    // Only rows that reach this point are kept for the second pass.
                    valueMap.put(numberStr, dimPermPojos);
                    idNumberMap.put(numberStr, dataKey);
                }

                // Rows are indexed by permission key and level combination, split between
                // member-only rows ("member") and rows with a property ("prop").
                if (rowDataMap.size() > 0) {
                    if(needValidGive){
                        Map<String, Map<String, Set<String>>> memberMap = allFilePermLevelMap.computeIfAbsent("member", v -> new HashMap<>(256));
                        Map<String, Set<String>> levelNumberMap = memberMap.computeIfAbsent(permKey.toString(), v -> new HashMap<>(16));

                        groupLevelSet.forEach(groupLevel -> {
                            String substring = groupLevel.substring(0, groupLevel.length() - 1);
                            Set<String> strings = levelNumberMap.computeIfAbsent(substring, v -> new HashSet<>(256));
                            // Registers the row key under this permission and level, as for
                            // property rows below.
                            strings.add(numberStr);
                        });

                        // Member-only rows are also indexed by number key and level so
                        // getCurrentRefRowMap can find their parents and children among the file's
                        // rows.
                        if (dimensionMap.size() > 0) {
                            allFileDataMemberMap.put(numberStr, dimensionMap);
                            groupLevelSet.forEach(groupLevel -> {
                                String substring = groupLevel.substring(0, groupLevel.length() - 1);
                                Set<String> levelKeys = fileLevelKeyMap.computeIfAbsent(substring, v -> new HashSet<>(256));
                                levelKeys.add(numberStr);
                            });
                        }
                    }else{
                        Map<String, Map<String, Set<String>>> propMap = allFilePermLevelMap.computeIfAbsent("prop", v -> new HashMap<>(256));
                        Map<String, Set<String>> levelNumberMap = propMap.computeIfAbsent(permKey.toString(), v -> new HashMap<>(16));

                        groupLevelSet.forEach(groupLevel -> {
                            String substring = groupLevel.substring(0, groupLevel.length() - 1);
                            Set<String> strings = levelNumberMap.computeIfAbsent(substring, v -> new HashSet<>(256));
                            strings.add(numberStr);
                        });
                    }

                    allFileRowDataMap.put(numberStr, rowDataMap);
                }
            }

            // Called once per name after all of its rows are indexed, so each row can be checked
            // against every other row of that name, whatever their order.
            doValidMemberPerm(dimensionStr, valueMap, mainPermRecord, permList, allFileDataMemberMap, fileLevelKeyMap, allFileRowDataMap, allFilePermLevelMap, refDetailRecordMap, viewMap, userOrGroupId, idNumberMap, errorSet, needInsertNumberStr);
        }
    }

    /**
     * Second pass for one name. It handles each row still in needInsertNumberStr: it resolves the
     * effective flags, rejects write without read, checks give against parents and children, and
     * for multi-dimension keys rejects overlapping rows. The flags are then written into detail
     * records under the main record, which is created when the name has none. The main record is
     * added to permList once, and only when at least one row was written.
     */
    private void doValidMemberPerm(String dimensionStr, Map<String, DimPermPojo[]> valueMap, DimMembPermRecord mainPermRecord,
                                   List<DimMembPermRecord> permList, Map<String, Map<String, List<Member>>> allFileDataMemberMap,
                                   Map<String, Set<String>> fileLevelKeyMap, Map<String, Map<String, Set<String>>> allFileRowDataMap,
                                   Map<String, Map<String, Map<String, Set<String>>>> allFilePermLevelMap,
                                   Map<String, DimMembPermDetailRecord[]> refDetailRecordMap,
                                   Map<String, List<Long>> viewMap, Long userOrGroupId, Map<String, String> numberIdMap,Set<String> errorSet,
                                   Set<String> needInsertNumberStr) {

        String[] split = dimensionStr.split("#");

        // Dimension objects in key order, needed by the helper reads of the stored record below.
        List<Dimension> dimensionList = new ArrayList<>(split.length);

        for (String dim : split) {
            dimensionList.add(modelCache.getDimension(dim));
        }

        // The stored permissions of this name are indexed in forms comparable to the file-side
        // maps, for validRepeatPerm and getCurrentRefRowMap.
        Map<String, Map<String, Map<String, Set<String>>>> dataPermMap = dimPermImportUtil.getRefPermMap(mainPermRecord, dimensionList, propCache, viewMap, accountIdMemberMap);
        Map<String, Map<String, Set<String>>>  dataMemberOrPropMap = dimPermImportUtil.getDataMemberOrProp(mainPermRecord, dimensionList, propCache, viewMap, accountIdMemberMap);
        Map<String, Map<String, Map<String, List<Member>>>>  dataLevelKeyMap = dimPermImportUtil.getDataLevelKeyMap(mainPermRecord, dimensionList, viewMap, accountIdMemberMap);

        // New detail rows get seq numbers after the existing ones. For example, with stored rows
        // up to seq 2 the first new one gets seq 3. Rows that replace an existing id key reuse its
        // stored records, and those are then re-put under their own seq.
        int seq = mainPermRecord == null ? 0 : mainPermRecord.getAllDetailRecords().keySet().stream().max(Integer::compare).orElse(-1) + 1;

        // The importing user, stamped as modifier on a main record created here.
        Long modifier = UserUtils.getUserId();
        boolean recordChanged = false;

        // valueMap is a HashMap, so rows are handled in hash order rather than file order, and new
        // seq numbers follow that order.
        for (Map.Entry<String, DimPermPojo[]> stringEntry : valueMap.entrySet()) {
            String numberKey = stringEntry.getKey();
            String dataIdKey = numberIdMap.get(numberKey);

            // valueMap still holds the first copy of a duplicated key, because the duplicate is
            // found after that copy was stored; this test drops it.
            if(!needInsertNumberStr.contains(numberKey)){
                continue;
            }

            DimPermPojo[] dimPermPojos = stringEntry.getValue();
            DimPermPojo dimPermPojo = dimPermPojos[0];

            Map<String,Boolean> permMap = new HashMap<>(4);

            // A row that sets none of read, write or give is skipped even when include is set.
            if(dimPermPojo.getRead() == null &&  dimPermPojo.getWrite() == null && dimPermPojo.getGive() == null ){
                errorSet.add(String.format(ResManager.loadKDString("%1$s读取、写入、授权权均为空，已跳过处理", "MemberPermBatchServiceImpl_13", "epm-eb-mservice", new Object[0]),numberKey));
                continue;
            }

            if(dimPermPojo.getRead() != null){
                permMap.put("read",dimPermPojo.getRead());
            }else{
                // A flag missing from the row falls back to the stored value for the same id key,
                // which may itself be null.
                permMap.put("read",dimPermImportUtil.getPermFromDatabase(dataIdKey,refDetailRecordMap,DimMembPermType.READ));
            }

            if(dimPermPojo.getWrite() != null){
                permMap.put("write",dimPermPojo.getWrite());
            }else{
                permMap.put("write",dimPermImportUtil.getPermFromDatabase(dataIdKey,refDetailRecordMap,DimMembPermType.WRITE));
            }

            // Stored give and include are read even when the row sets them, because they become
            // the values kept when give or include is not written.
            Boolean databaseGive = dimPermImportUtil.getPermFromDatabase(dataIdKey, refDetailRecordMap, DimMembPermType.GIVE);
            if(dimPermPojo.getGive() != null){
                permMap.put("give",dimPermPojo.getGive());
            }else{
                permMap.put("give", databaseGive);
            }

            Boolean databaseInclude = dimPermImportUtil.getPermFromDatabase(dataIdKey, refDetailRecordMap, DimMembPermType.DATAPERMEXTENDS);
            if(dimPermPojo.getInclude() != null){
                permMap.put("include",dimPermPojo.getInclude());
            }else{
                permMap.put("include",databaseInclude);
            }

            //校验是否有读取、写入逻辑
            Boolean read = permMap.get("read");
            Boolean write = permMap.get("write");

            // Write without read is refused, whether each value comes from the row or from
            // storage; for example write true from the file with read absent and no stored read
            // rejects the row.
            if (BooleanUtils.isTrue(write) && !BooleanUtils.isTrue(read)) {
                errorSet.add(String.format(ResManager.loadKDString("%1$s有写入权限没有读取权限，已跳过处理", "MemberPermBatchServiceImpl_14", "epm-eb-mservice", new Object[0]), numberKey));
                continue;
            }

            // A flag counts for writing when it has a value from the row or from storage; for
            // example a row setting only read true, with stored write false, writes write false
            // back again.
            boolean needInsertInclude = permMap.get("include")  != null;
            boolean needInsertRead =  permMap.get("read")  != null;
            boolean needInsertWrite =  permMap.get("write")  != null;
            boolean needInsertGive =  permMap.get("give")  != null;

            boolean containProp = false;
            // Stays true only when every cell is a property; such rows never write include.
            boolean isAllPropOrVir = true;

            //其他维度的层级（上级下级 递归校验）
            Map<String, List<Member>> currentMemberMap = new HashMap<>(split.length);
            Set<StringBuilder> groupLevelSet = new HashSet<>(16);

            for (int i = 0; i < dimPermPojos.length; i++) {
                DimPermPojo permPojo = dimPermPojos[i];
                Set<StringBuilder> tempLevelSet = new HashSet<>(16);

                if(permPojo.isMember()){
                    // Members are fetched again for each cell; their levels are combined as in the
                    // first pass, and currentMemberMap feeds the parent, child and overlap checks.
                    List<Member> members = dimPermImportUtil.getMember(split[i],permPojo.getNumber(),false,viewMap,modelCache,accountMemberMap);
                    isAllPropOrVir = false;
                    members.forEach(memb -> {
                        StringBuilder levelKey = new StringBuilder();
                        levelKey.append(memb.getLevel()).append("!");
                        tempLevelSet.add(levelKey);
                    });
                    currentMemberMap.put(split[i],members);
                }else{
                    containProp = true;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(0).append("!");
                    tempLevelSet.add(stringBuilder);
                }

                dimPermImportUtil.connectLevelStr(groupLevelSet,tempLevelSet,true);
            }

            if(isAllPropOrVir){
                needInsertInclude = false;
            }

            //仅含成员时校验授权权限的上下级一致性
            if(!containProp){
                if(split.length == 1){
                    if(needInsertGive){
                        boolean childCheck = true;
                        boolean parentCheck = true;

                        List<Member> children = new ArrayList<>(10);
                        // The single dimension is the whole key, so the member is looked up again
                        // by dimensionStr.
                        List<Member> members = dimPermImportUtil.getMember(dimensionStr, dimPermPojo.getNumber(), false, viewMap, modelCache, accountMemberMap);

                        Set<String> longNumberSet = new HashSet<>(16);

                        // When give is true, the members' children are collected to check below;
                        // otherwise the long number is kept so ancestors can be checked.
                        for (Member member : members) {
                            String longNumber = member.getLongNumber();
                            Boolean give = permMap.get("give");
                            if(BooleanUtils.isTrue(give)){
                                List<Member> tempChildren = modelCache.getChildren(member, false);
                                children.addAll(tempChildren);
                                longNumber = "";
                            }
                            if(StringUtils.isNotEmpty(longNumber)){
                                longNumberSet.add(longNumber);
                            }
                        }

                        Set<String> errorParentNumbers = new HashSet<>(16);

                        for (String longNumber : longNumberSet) {
                            // A long number is split on "!" into the numbers along its path, and
                            // the row's own number is skipped; for example, long number "A!B!C"
                            // for member C checks A and B.
                            String[] longNumberSplit = longNumber.split("!");
                            for (String s : longNumberSplit) {
                                if(StringUtils.equals(s,dimPermPojo.getNumber())){
                                    continue;
                                }

                                List<Member> parentMembers = dimPermImportUtil.getMember(dimensionStr, s, false, viewMap, modelCache, accountMemberMap);

                                String databaseKey = parentMembers.get(0).getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex();
                                // The parent's give comes from its own file row when there is one
                                // that sets give, otherwise from storage.
                                DimPermPojo[] dimPermPojoArr = valueMap.get(parentMembers.get(0).getNumber() + "!1");

                                Boolean parentPerm;
                                if(dimPermPojoArr != null && dimPermPojoArr.length == 1 && dimPermPojoArr[0] != null){
                                    if(dimPermPojoArr[0].getGive() != null){
                                        parentPerm =dimPermPojoArr[0].getGive();
                                    }else{
                                        parentPerm =dimPermImportUtil.getPermFromDatabase(databaseKey,refDetailRecordMap,DimMembPermType.GIVE);
                                    }
                                }else{
                                    parentPerm =dimPermImportUtil.getPermFromDatabase(databaseKey,refDetailRecordMap,DimMembPermType.GIVE);
                                }

                                // An ancestor with give true conflicts with this row's give not
                                // being true.
                                if(parentPerm != null && parentPerm.equals(true)){
                                    parentCheck = false;
                                    errorParentNumbers.add(s);
                                }
                            }
                        }

                        // The parent conflicts are only reported here; the give flag itself is
                        // dropped further down.
                        if(!parentCheck && CollectionUtils.isNotEmpty(errorParentNumbers)){
                            String join = String.join("、", errorParentNumbers);
                            errorSet.add(String.format(ResManager.loadKDString("维度成员%1$s与上级维度成员%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_15", "epm-eb-mservice", new Object[0]), dimPermPojo.getNumber(), join, DimMembPermType.GIVE.getName()));
                        }

                        Set<String> errorChildNumbers = new HashSet<>(16);

                        // A child with a file row conflicts when its give, from the row or from
                        // storage, is null or false; a child without a file row conflicts only
                        // when storage holds false.
                        for (Member child : children) {
                            DimPermPojo[] dimPermPojosArr = valueMap.get(child.getNumber() + "!1");
                            String databaseKey = child.getId() + "!" + RangeF7PropertyCataEnum.Member.getIndex();
                            if(dimPermPojosArr != null && dimPermPojosArr.length == 1 && dimPermPojosArr[0] != null){
                                Boolean childPerm;
                                if(dimPermPojosArr[0].getGive() != null){
                                    childPerm =dimPermPojosArr[0].getGive();
                                }else{
                                    childPerm =dimPermImportUtil.getPermFromDatabase(databaseKey,refDetailRecordMap,DimMembPermType.GIVE);
                                }

                                if(childPerm ==null || childPerm .equals(false)){
                                    childCheck = false;
                                    errorChildNumbers.add(child.getNumber());
                                }
                            }else{
                                Boolean childPerm =dimPermImportUtil.getPermFromDatabase(databaseKey,refDetailRecordMap,DimMembPermType.GIVE);
                                if(childPerm != null && childPerm .equals(false)){
                                    childCheck = false;
                                    errorChildNumbers.add(child.getNumber());
                                }
                            }
                        }

                        if(!childCheck && CollectionUtils.isNotEmpty(errorChildNumbers)){
                            String join = String.join("、", errorChildNumbers);
                            errorSet.add(String.format(ResManager.loadKDString("维度成员%1$s与下级维度成员%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_16", "epm-eb-mservice", new Object[0]), dimPermPojo.getNumber(), join, DimMembPermType.GIVE.getName()));
                        }

                        // On any conflict the row is still written, but give keeps its stored
                        // value instead of the imported one.
                        if(!childCheck || !parentCheck){
                            needInsertGive = false;
                        }
                    }
                }else{
                    if(needInsertGive){
                        //校验是上级还是下级
                        Map<String, Set<String>> refRowMap = dimPermImportUtil.getCurrentRefRowMap(allFileDataMemberMap, fileLevelKeyMap, currentMemberMap, dataLevelKeyMap, dataIdKey, groupLevelSet, split);
                        //授权
                        Boolean give = permMap.get("give");

                        // Give true is checked against child combinations and give false against
                        // parent combinations; the first conflict reports and stops the loop.
                        if(give){
                            Set<String> set = refRowMap.get("child");

                            if(CollectionUtils.isNotEmpty(set)){
                                for (String s : set) {
                                    // The set holds id keys, while valueMap is keyed by number
                                    // keys, so the id key is turned into its number key first.
                                    DimPermPojo[] dimPermPojosArr = valueMap.get(transIdToNumber(s, split, viewMap));

                                    if(dimPermPojosArr != null && dimPermPojosArr[0] != null){
                                        Boolean childGive = dimPermPojosArr[0].getGive();

                                        // A child row in the file with no give falls back to
                                        // storage, where null or false conflicts; a child row
                                        // setting false conflicts too.
                                        if(childGive == null){
                                            childGive = dimPermImportUtil.getPermFromDatabase(s, refDetailRecordMap, DimMembPermType.GIVE);
                                            if(childGive == null || childGive.equals(false)){
                                                errorSet.add(String.format(ResManager.loadKDString("维度组合%1$s与下级维度组合%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_17", "epm-eb-mservice", new Object[0]), numberKey, transIdToNumber(s, split, viewMap), DimMembPermType.GIVE.getName()));
                                                needInsertGive = false;
                                                break;
                                            }
                                        }else{
                                            if(!childGive){
                                                errorSet.add(String.format(ResManager.loadKDString("维度组合%1$s与下级维度组合%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_17", "epm-eb-mservice", new Object[0]), numberKey, transIdToNumber(s, split, viewMap), DimMembPermType.GIVE.getName()));
                                                needInsertGive = false;
                                                break;
                                            }
                                        }
                                    }else{
                                        // A child combination with no file row conflicts only when
                                        // storage holds false; null passes.
                                        Boolean childGive = dimPermImportUtil.getPermFromDatabase(s, refDetailRecordMap, DimMembPermType.GIVE);

                                        if(childGive != null && childGive.equals(false)){
                                            String errorNumber = transIdToNumber(s, split, viewMap);
                                            errorSet.add(String.format(ResManager.loadKDString("维度组合%1$s与下级维度组合%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_17", "epm-eb-mservice", new Object[0]), numberKey, errorNumber, DimMembPermType.GIVE.getName()));
                                            needInsertGive = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }else{
                            // A parent combination conflicts when its give, from the file row or
                            // from storage, is true.
                            Set<String> set = refRowMap.get("parent");

                            if(CollectionUtils.isNotEmpty(set)){
                                for (String s : set) {
                                    DimPermPojo[] dimPermPojosArr = valueMap.get(transIdToNumber(s, split, viewMap));

                                    if(dimPermPojosArr != null && dimPermPojosArr[0] != null){
                                        Boolean parentGive = dimPermPojosArr[0].getGive();

                                        if(parentGive == null){
                                            parentGive = dimPermImportUtil.getPermFromDatabase(s, refDetailRecordMap, DimMembPermType.GIVE);
                                            if(parentGive != null && parentGive.equals(true)){
                                                String errorNumber = transIdToNumber(s, split, viewMap);
                                                errorSet.add(String.format(ResManager.loadKDString("维度组合%1$s与上级维度组合%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_18", "epm-eb-mservice", new Object[0]), numberKey, errorNumber, DimMembPermType.GIVE.getName()));
                                                needInsertGive = false;
                                                break;
                                            }
                                        }else{
                                            if(parentGive){
                                                errorSet.add(String.format(ResManager.loadKDString("维度组合%1$s与上级维度组合%2$s的%3$s权限逻辑不一致", "MemberPermBatchServiceImpl_18", "epm-eb-mservice", new Object[0]), numberKey, transIdToNumber(s, split, viewMap), DimMembPermType.GIVE.getName()));
                                                needInsertGive = false;
                                                break;
                                            }
                                        }
                                    }else{
                                        Boolean parentGive = dimPermImportUtil.getPermFromDatabase(s, refDetailRecordMap, DimMembPermType.GIVE);
                                        if(parentGive != null && parentGive.equals(true)){
                                            String errorNumber = transIdToNumber(s, split, viewMap);
                                            errorSet.add(String.format(ResManager.loadKDString("当前维度组合与上级维度组合%1$s的%2$s权限逻辑不一致", "MemberPermBatchServiceImpl_19", "epm-eb-mservice", new Object[0]), errorNumber, DimMembPermType.GIVE.getName()));
                                            needInsertGive = false;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }


            // When give is not written, the map holds the stored value or false, so the overlap
            // check compares against what will actually remain stored.
            if(!needInsertGive){
                permMap.put("give", databaseGive != null && databaseGive);
            }

            if(!needInsertInclude){
                permMap.put("include", databaseInclude != null &&  databaseInclude);
            }

            // Only multi-dimension keys are checked for overlap; validRepeatPerm returns keys of
            // related rows or stored entries with the same permissions.
            if(split.length > 1){
                //校验重复数据
                Set<String> repeatPermKeys = dimPermImportUtil.validRepeatPerm(numberKey, permMap, currentMemberMap, allFileRowDataMap,
                        dataPermMap, dataMemberOrPropMap, allFilePermLevelMap, groupLevelSet, containProp);

                if(CollectionUtils.isNotEmpty(repeatPermKeys)){
                    StringBuilder stringBuilder = new StringBuilder();
                    for (String repeatPermKey : repeatPermKeys) {
                        // Empty keys are ignored, so a result holding only empty strings does not
                        // reject the row.
                        if(StringUtils.isNotEmpty(repeatPermKey)){
                            stringBuilder.append(repeatPermKey).append("、");
                        }
                    }

                    if(StringUtils.isNotEmpty(stringBuilder)){
                        errorSet.add(String.format(ResManager.loadKDString("维度成员%1$s与维度成员%2$s权限设置一致且成员间存在上下级关系，请检查。", "MemberPermBatchServiceImpl_20", "epm-eb-mservice", new Object[0]), numberKey, stringBuilder.substring(0, stringBuilder.length() - 1)));
                        continue;
                    }
                }
            }

            //构建存储结构
            if(needInsertRead || needInsertWrite || needInsertGive ){
                List<String> dimNums = new ArrayList<>(10);
                dimNums.addAll(Arrays.asList(split));
                // Short numbers of the key's dimensions, needed only when a new main record is
                // created.
                String dimShortNumsStr = DimMembPermUtil.getDimShortNumsStr(modelCache, dimNums, false);

                DimMembPermDetailRecord[] permDetailRecords;

                // The first written row of a name without a stored record creates the main record;
                // later rows in the same call reuse it, because the variable is reassigned.
                if(mainPermRecord == null){
                    long mainId = GlobalIdUtil.genGlobalLongId();
                    mainPermRecord = new DimMembPermRecord(mainId, modelId, dimShortNumsStr, userOrGroupId, bizModelId, PermGroupEnum.DATA, modifier,new Timestamp(TimeServiceHelper.now().getTime()));
                    // Each id key cell is "id!index"; one detail per dimension is made, all
                    // sharing the current seq, with the view id taken from a view member and 0
                    // otherwise.
                    String[] membOrPropIds = dataIdKey.split("#");
                    permDetailRecords = new DimMembPermDetailRecord[split.length];
                    for (int i=0;i<permDetailRecords.length;i++) {
                        long entryId = GlobalIdUtil.genGlobalLongId();
                        String membOrPropId = membOrPropIds[i];
                        String[] idSplit = membOrPropId.split("!");
                        boolean isMember = idSplit[1].contains(RangeF7PropertyCataEnum.Member.getIndex());
                        Long viewId =0L;
                        Member sourceMemberById = dimPermImportUtil.getSourceMemberById(split[i],IDUtils.toLong(idSplit[0]), modelCache,bizModelId,accountIdMemberMap);
                        if(isMember && sourceMemberById instanceof ViewMember){
                            viewId = ((ViewMember)sourceMemberById).getViewId();
                        }
                        permDetailRecords[i] = new DimMembPermDetailRecord(mainId,entryId, IDUtils.toLong(idSplit[0]),viewId,(byte)0,seq,isMember,i);
                    }
                }else{
                    // An existing combination reuses its stored detail records, so the imported
                    // flags overwrite them in place.
                    permDetailRecords = refDetailRecordMap.get(dataIdKey);
                    if(permDetailRecords == null){
                        permDetailRecords = new DimMembPermDetailRecord[split.length];
                        // A new combination under an existing main record gets fresh details built
                        // the same way as above, but linked to the stored main id.
                        String[] membOrPropIds = dataIdKey.split("#");
                        for (int i=0;i<permDetailRecords.length;i++) {
                            long entryId = GlobalIdUtil.genGlobalLongId();
                            String membOrPropId = membOrPropIds[i];
                            String[] idSplit = membOrPropId.split("!");
                            boolean isMember = idSplit[1].contains(RangeF7PropertyCataEnum.Member.getIndex());
                            Long viewId =0L;
                            Member sourceMemberById = dimPermImportUtil.getSourceMemberById(split[i],IDUtils.toLong(idSplit[0]),modelCache,bizModelId,accountIdMemberMap);
                            if(isMember && sourceMemberById instanceof ViewMember){
                                viewId = ((ViewMember)sourceMemberById).getViewId();
                            }
                            permDetailRecords[i] = new DimMembPermDetailRecord(mainPermRecord.getId(),entryId, IDUtils.toLong(idSplit[0]),viewId,(byte)0,seq,isMember,i);
                        }
                    }
                }

                // Each written flag is set on all detail records of the row through the helper.
                if(needInsertInclude){
                    insertFlag = true;
                    dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.DATAPERMEXTENDS, permMap.get("include"));
                }

                if(needInsertRead){
                    insertFlag = true;
                    dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.READ, permMap.get("read"));
                }

                if(needInsertWrite){
                    insertFlag = true;
                    dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.WRITE, permMap.get("write"));
                }

                if(needInsertGive){
                    insertFlag = true;
                    dimPermImportUtil.setDetailRecord(permDetailRecords, DimMembPermType.GIVE, permMap.get("give"));
                }

                recordChanged = true;
                // The detail map of a newly created main record may be null, so it is created and
                // attached before the first put.
                Map<Integer, DimMembPermDetailRecord[]> allDetailRecords = mainPermRecord.getAllDetailRecords();

                if(allDetailRecords == null){
                    allDetailRecords = new HashMap<>(16);
                    mainPermRecord.setAllDetailRecords(allDetailRecords);
                }

                allDetailRecords.put(permDetailRecords[0].getSeq(),permDetailRecords);
                // seq advances even when reused records kept their own seq, so new seq numbers can
                // skip values.
                seq++;
            }
        }

        // Only a record with inserts of its own is added.
        if(mainPermRecord !=null && recordChanged){
            permList.add(mainPermRecord);
        }
    }

    /**
     * Turns an id key such as "id!x#id!x" into a number key. For each part it strips the literal
     * "!1", finds the member by id in the matching dimension, and appends its number followed by
     * "!1". Parts whose id finds no member are left out, and the result is "" when none is found;
     * the result is used to look up valueMap and in error messages.
     */
    private String transIdToNumber(String key, String[] split, Map<String, List<Long>> viewMap) {
        StringBuilder stringBuilder = new StringBuilder();

        String[] idSplit = key.split("#");
        for (int i =0 ;i<idSplit.length;i++) {
            String idStr = idSplit[i];

            List<Member> memberById = dimPermImportUtil.getMemberById(modelCache.getDimension(split[i]), IDUtils.toLong(idStr.replace("!1","")), viewMap, accountIdMemberMap);
            if(CollectionUtils.isNotEmpty(memberById)){
                stringBuilder.append(memberById.get(0).getNumber()).append("!1").append("#");
            }
        }

        if(StringUtils.isNotEmpty(stringBuilder)){
            return stringBuilder.substring(0, stringBuilder.length() - 1);
        }else{
            return "";
        }
    }

    /**
     * 初始化科目维度的所有数据
     */
    private void initAccountMemberMap(){
        accountMemberMap.clear();
        accountIdMemberMap.clear();
        Set<Member> memberSet = new HashSet<>(16);

        Dimension dimension = modelCache.getDimension(SysDimensionEnum.Account.getNumber());

        //根据业务模型取科目维度成员
        if(ModelUtil.isEbOrBgModel(modelId)){
            memberSet.addAll(dimension.getAllMembers());
        }else{
            List<Long> datasetIds = DatasetServiceHelper.getInstance().getDataSetIdByBizModelId(bizModelId);
            for (Long datasetId : datasetIds) {
                memberSet.addAll(dimension.getAllMembersByDataSetId(datasetId));
            }
        }

        for (Member member : memberSet) {
            accountMemberMap.put(member.getNumber(),member);
            accountIdMemberMap.put(member.getId(),member);
        }

    }

    /**
     * Any parse failure is logged and answered with null instead of an exception.
     */
    @Override
    public DimPermBatchRequest parseObj(String json) {
        try {
            return JSONObject.parseObject(json, DimPermBatchRequest.class);
        }catch (Exception e){
            log.error("MemberPermBatchServiceImplParseObjError:" + ExceptionUtils.getStackTrace(e),e);
            return null;
        }
    }

    /**
     * Must run before doBatchSaveDataPerm with the model to import into; bizModel is used only for
     * BGMD models, and the business model id is derived for BG models.
     */
    @Override
    public void initCache(Long model, Long bizModel) {

        modelId = model;
        isBGMDModel = ModelServiceHelper.isBGMDModel(modelId);
        if(isBGMDModel){
            bizModelId = bizModel;
        }else if(ModelUtil.isBGModel(modelId)){
            //对应（年初预算） 用于后面查询数据
            QFBuilder qfBuilder = new QFBuilder();
            qfBuilder.add(new QFilter("model", "=", modelId));
            qfBuilder.add(new QFilter("number", "=", BizModelEnum.AUNNALBUDGET.getNumber()));
            // The annual budget business model is read by model and number; if it is missing,
            // bizModelId keeps its previous value.
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingle("eb_businessmodel", "id", qfBuilder.toArrays());
            if (dynamicObject != null) {
                bizModelId = dynamicObject.getLong("id");
            }
        }else{
            bizModelId = 0L;
        }

        // Both caches are fetched for the model just set, so a later initCache for another model
        // replaces them.
        modelCache = ModelCacheContext.getOrCreate(modelId);
        propCache = MemberPropCacheService.getOrCreate(modelId);

    }
}
