package kd.epm.eb.formplugin.perm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.entity.property.CustomPropertyValue;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.enums.dimensionEnums.MemberSourceEnum;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;

/**
 * Checks and key building shared by the member permission imports. A row of a data-permission
 * import is keyed by ids ("id!type#id!type", type 1 member, 2 property) or by numbers
 * ("number!type#..."); its level key joins the levels of its members ("2!3", a property counts 0);
 * its permission key joins read, write, give and include ("true_false_null_true").
 */
public class DimPermImportUtil {

    private static final DimPermImportUtil INSTANCE = new DimPermImportUtil();

    public static DimPermImportUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Every user ("user") and user group ("group"), number to id.
     */
    public Map<String, Map<String, Long>> getAllUserAndGroupData() {
        // Callers look the maps up by the keys 'user' and 'group'.
        Map<String, Map<String, Long>> data = new HashMap<>(2);
        data.put("user", numberIds("bos_user"));
        data.put("group", numberIds("bos_usergroup"));
        return data;
    }

    private Map<String, Long> numberIds(String entity) {
        Map<String, Long> ids = new HashMap<>(16);
        // Every row of the entity is read with no filter. A duplicate number keeps the id read
        // last.
        for (DynamicObject row : QueryServiceHelper.query(entity, "id, number", null)) {
            ids.put(row.getString("number"), row.getLong("id"));
        }
        return ids;
    }

    /**
     * Drops from the rows the users or groups that do not exist, and the users who are model
     * managers or the current user (their permissions are not imported), with a message; the ids of
     * the others are added to ids.
     */
    public void validUserOrGroupExist(Map<String, Long> numberIds, Set<Long> managers, Set<Long> ids,
                                      Map<String, List<DimPermPojo[]>> permMap, boolean isUser, Set<String> baseErrorMsg, Long currentUserId) {
        // With no rows of this kind there is nothing to check and nothing to add to ids.
        if (permMap == null) {
            return;
        }
        // An explicit iterator lets rejected numbers be removed from permMap while looping.
        Iterator<String> numbers = permMap.keySet().iterator();
        while (numbers.hasNext()) {
            String number = numbers.next();
            Long id = numberIds.get(number);
            String error = null;
            // A missing number is reported first. The manager and current-user checks apply to
            // users only, so groups are checked only for existence.
            if (id == null) {
                error = isUser ? ResManager.loadKDString("用户%1$s不存在，已跳过对应数据", "DimPermImportUtil_0", "epm-eb-formplugin")
                        : ResManager.loadKDString("用户组%1$s不存在，已跳过对应数据", "DimPermImportUtil_1", "epm-eb-formplugin");
            } else if (isUser && managers.contains(id)) {
                error = ResManager.loadKDString("用户%1$s是体系管理员，已跳过对应数据", "DimPermImportUtil_2", "epm-eb-formplugin");
            } else if (isUser && id.equals(currentUserId)) {
                error = ResManager.loadKDString("不能给当前用户%1$s授权，已跳过对应数据", "DimPermImportUtil_3", "epm-eb-formplugin");
            }
            if (error == null) {
                ids.add(id);
            } else {
                // The texts carry %1$s, filled with the user or group number.
                baseErrorMsg.add(String.format(error, number));
                numbers.remove();
            }
        }
    }

    /**
     * Whether the request names a model that exists and carries permission rows; a message in the
     * response when not.
     */
    public boolean baseParamsCheck(DimPermBatchRequest request, DimPermBatchResponse response) {
        String error = null;
        // A null request, a null model id or a model missing from epm_model fails before the rows
        // are looked at.
        if (request == null || request.getModelId() == null
                || !QueryServiceHelper.exists("epm_model", request.getModelId())) {
            error = ResManager.loadKDString("体系为空或者不存在", "DimPermImportUtil_4", "epm-eb-formplugin");
        } else if (request.getPermMap() == null || request.getPermMap().isEmpty()) {
            error = ResManager.loadKDString("导入的权限数据为空", "DimPermImportUtil_5", "epm-eb-formplugin");
        }
        if (error != null) {
            // Failure is reported in the response as well as by the return value.
            response.setSuccessSave(false);
            response.getBaseErrorMsg().add(error);
            return false;
        }
        return true;
    }

    /**
     * The detail rows of a record by key: "id!type#id!type" over the dimensions of the row (type 1
     * member, 2 property), each id followed by "!viewId" when withView.
     */
    public Map<String, DimMembPermDetailRecord[]> getRefDetailRecordMap(DimMembPermRecord record, boolean withView) {
        Map<String, DimMembPermDetailRecord[]> map = new HashMap<>(16);
        if (record == null) {
            return map;
        }
        for (DimMembPermDetailRecord[] row : record.getAllDetailRecords().values()) {
            // When two rows have the same key, the later one replaces the earlier.
            map.put(idKey(row, withView), row);
        }
        return map;
    }

    private String idKey(DimMembPermDetailRecord[] row, boolean withView) {
        StringBuilder key = new StringBuilder();
        for (DimMembPermDetailRecord detail : row) {
            // Example: member 10 then property value 20 give '10!m#20!p', where m and p are the
            // Member and Property indexes. With views 5 and 0 this becomes '10!m!5#20!p!0'.
            key.append(key.length() > 0 ? "#" : "").append(detail.getMemberId()).append("!")
                    .append(detail.isMember() ? RangeF7PropertyCataEnum.Member.getIndex() : RangeF7PropertyCataEnum.Property.getIndex());
            if (withView) {
                key.append("!").append(detail.getViewId());
            }
        }
        return key.toString();
    }

    /**
     * The members of a number in the dimension: the account member of the business model, or the
     * member in each view of the business model's view group of the dimension (the dimension itself
     * when it has none); without the invisible members when visibleOnly.
     */
    public List<Member> getMember(String dimNumber, String number, boolean visibleOnly, Map<String, List<Long>> viewMap,
                                  IModelCacheHelper modelCache, Map<String, Member> accountMemberMap) {
        List<Member> members = new ArrayList<>(2);
        // Account members come from the account map by number, whatever the views.
        if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
            addMember(members, accountMemberMap.get(number), visibleOnly);
            return members;
        }
        // Each listed view is searched, and a member found in several views is added once per
        // view.
        for (Long viewId : getViews(dimNumber, viewMap)) {
            addMember(members, modelCache.getMember(dimNumber, viewId, number), visibleOnly);
        }
        return members;
    }

    /**
     * The members of an id in the dimension, looked up as getMember does.
     */
    public List<Member> getMemberById(Dimension dimension, Long id, Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        List<Member> members = new ArrayList<>(2);
        if (SysDimensionEnum.Account.getNumber().equals(dimension.getNumber())) {
            // Lookups by id always keep invisible members.
            addMember(members, accountIdMemberMap.get(id), false);
            return members;
        }
        for (Long viewId : getViews(dimension.getNumber(), viewMap)) {
            addMember(members, dimension.getTree(viewId).getMember(id), false);
        }
        return members;
    }

    private List<Long> getViews(String dimNumber, Map<String, List<Long>> viewMap) {
        List<Long> views = viewMap == null ? null : viewMap.get(dimNumber);
        // A missing view list and an empty one both fall back to view 0 alone.
        return views == null || views.isEmpty() ? Collections.singletonList(0L) : views;
    }

    private void addMember(List<Member> members, Member member, boolean visibleOnly) {
        // Null lookups are never added. Invisible members are dropped only when visibleOnly is
        // set.
        if (member != null && !(visibleOnly && MemberSourceEnum.COSMIC_INVISIBLE.getIndex().equals(member.getSource()))) {
            members.add(member);
        }
    }

    /**
     * The member of an id as a permission detail row keeps it: the account member, else the member
     * in the business model's view of the dimension (a view member), else in the dimension.
     */
    public Member getSourceMemberById(String dimNumber, Long id, IModelCacheHelper modelCache, Long bizModelId,
                                      Map<Long, Member> accountIdMemberMap) {
        if (SysDimensionEnum.Account.getNumber().equals(dimNumber)) {
            return accountIdMemberMap.get(id);
        }
        // Any view of the business model is searched, not a given list of views.
        return modelCache.getMemberByAnyView(bizModelId, dimNumber, id);
    }

    /**
     * Joins each level key so far with each level of the next dimension ("2!" and "3!" give
     * "2!3!"); with join false the levels are only added.
     */
    public void connectLevelStr(Set<StringBuilder> groupLevelSet, Set<StringBuilder> tempLevelSet, boolean join) {
        // The first dimension has nothing to join with, so its levels are copied in as they are.
        if (!join || groupLevelSet.isEmpty()) {
            for (StringBuilder level : tempLevelSet) {
                // The builders are copied, so later appends do not change tempLevelSet's builders.
                // StringBuilder compares by identity, so a set may hold the same text twice.
                groupLevelSet.add(new StringBuilder(level));
            }
            return;
        }
        // Every pair is joined, so 2 keys and 3 levels give 6 joined keys.
        Set<StringBuilder> joined = new HashSet<>(16);
        for (StringBuilder group : groupLevelSet) {
            for (StringBuilder level : tempLevelSet) {
                joined.add(new StringBuilder(group).append(level));
            }
        }
        // The set is replaced in place so the caller's set holds the joined keys.
        groupLevelSet.clear();
        groupLevelSet.addAll(joined);
    }

    /**
     * The stored permission of a row by its id key; null when the row is not stored.
     */
    public Boolean getPermFromDatabase(String idKey, Map<String, DimMembPermDetailRecord[]> refDetailRecordMap, DimMembPermType permType) {
        DimMembPermDetailRecord[] records = refDetailRecordMap.get(idKey);
        // Only the first detail is read, since setDetailRecord sets every detail alike.
        if (records == null || records.length == 0 || records[0] == null) {
            return null;
        }
        return hasBit(records[0].getPermVal(), permType);
    }

    /**
     * Sets or clears the permission bit on every detail of a row.
     */
    public void setDetailRecord(DimMembPermDetailRecord[] records, DimMembPermType permType, Boolean value) {
        for (DimMembPermDetailRecord record : records) {
            // Example: value 0b0101 with mask 0b0010 gives 0b0111 when set and 0b0101 when
            // cleared. A null value clears the bit.
            int permVal = Boolean.TRUE.equals(value) ? record.getPermVal() | permType.getDivNum() : record.getPermVal() & ~permType.getDivNum();
            // Narrowing to byte keeps the low eight bits only.
            record.setPermVal((byte) permVal);
        }
    }

    /**
     * The stored rows by kind ("member", or "prop" when a property is in it), permission key and
     * level key: their number keys.
     */
    public Map<String, Map<String, Map<String, Set<String>>>> getRefPermMap(DimMembPermRecord record, List<Dimension> dimensions,
            MemberPropCache propCache, Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        Map<String, Map<String, Map<String, Set<String>>>> map = new HashMap<>(2);
        for (StoredRow row : getStoredRows(record, dimensions, propCache, viewMap, accountIdMemberMap)) {
            // Rows with any property value go under 'prop' and the others under 'member'.
            // validRepeatPerm looks up the same kinds.
            Map<String, Set<String>> levels = map.computeIfAbsent(row.hasProp ? "prop" : "member", v -> new HashMap<>(16))
                    .computeIfAbsent(row.permKey, v -> new HashMap<>(16));
            for (String level : row.levels) {
                // A row with several level keys is listed under each of them.
                levels.computeIfAbsent(level, v -> new HashSet<>(16)).add(row.numberKey);
            }
        }
        return map;
    }

    /**
     * The stored rows by number key: their member long numbers or property value long numbers by
     * dimension.
     */
    public Map<String, Map<String, Set<String>>> getDataMemberOrProp(DimMembPermRecord record, List<Dimension> dimensions,
            MemberPropCache propCache, Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        Map<String, Map<String, Set<String>>> map = new HashMap<>(16);
        for (StoredRow row : getStoredRows(record, dimensions, propCache, viewMap, accountIdMemberMap)) {
            // A later row with the same number key replaces the earlier one.
            map.put(row.numberKey, row.longNumbers);
        }
        return map;
    }

    /**
     * The stored rows made of members only, by level key and id key: their members by dimension.
     */
    public Map<String, Map<String, Map<String, List<Member>>>> getDataLevelKeyMap(DimMembPermRecord record, List<Dimension> dimensions,
            Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        Map<String, Map<String, Map<String, List<Member>>>> map = new HashMap<>(16);
        // With no property cache, rows holding a property value are dropped and only member rows
        // remain.
        for (StoredRow row : getStoredRows(record, dimensions, null, viewMap, accountIdMemberMap)) {
            for (String level : row.levels) {
                // A row is listed by its id key under each level key it has.
                map.computeIfAbsent(level, v -> new HashMap<>(16)).put(row.idKey, row.members);
            }
        }
        return map;
    }

    /**
     * A stored detail row resolved against the current members: its keys, its kind, and its long
     * numbers, members and level keys by dimension.
     */
    private static class StoredRow {
        private String idKey;
        private String numberKey;
        private String permKey;
        private boolean hasProp;
        private final Map<String, Set<String>> longNumbers = new HashMap<>(4);
        private final Map<String, List<Member>> members = new HashMap<>(4);
        /**
         * levelSet holds keys with a trailing '!' while they are being joined, and levels holds
         * them trimmed.
         */
        private final Set<StringBuilder> levelSet = new HashSet<>(4);
        private final Set<String> levels = new HashSet<>(4);
    }

    /**
     * The detail rows of a record whose members and property values still exist; with no property
     * cache, the rows made of members only.
     */
    private List<StoredRow> getStoredRows(DimMembPermRecord record, List<Dimension> dimensions, MemberPropCache propCache,
                                          Map<String, List<Long>> viewMap, Map<Long, Member> accountIdMemberMap) {
        List<StoredRow> rows = new ArrayList<>(16);
        if (record == null) {
            return rows;
        }
        rowLoop:
        for (DimMembPermDetailRecord[] details : record.getAllDetailRecords().values()) {
            // Details are matched to dimensions by position, so a row of a different length is
            // skipped.
            if (details.length != dimensions.size()) {
                continue;
            }
            StoredRow row = new StoredRow();
            StringBuilder numberKey = new StringBuilder();
            for (int i = 0; i < details.length; i++) {
                Dimension dimension = dimensions.get(i);
                Set<StringBuilder> levels = new HashSet<>(4);
                String sep = i == 0 ? "" : "#";
                if (details[i].isMember()) {
                    List<Member> members = getMemberById(dimension, details[i].getMemberId(), viewMap, accountIdMemberMap);
                    // A member no longer found drops the whole row, not just this dimension.
                    if (members.isEmpty()) {
                        continue rowLoop;
                    }
                    Set<String> longNumbers = new HashSet<>(4);
                    for (Member member : members) {
                        longNumbers.add(member.getLongNumber());
                        // A member found in several views may sit at several levels, which gives
                        // the row several level keys.
                        levels.add(new StringBuilder().append(member.getLevel()).append("!"));
                    }
                    row.members.put(dimension.getNumber(), members);
                    row.longNumbers.put(dimension.getNumber(), longNumbers);
                    // The number key uses the number of the first member found.
                    numberKey.append(sep).append(members.get(0).getNumber()).append("!").append(RangeF7PropertyCataEnum.Member.getIndex());
                } else {
                    // With no property cache every row holding a property value is dropped.
                    CustomPropertyValue value = propCache == null ? null : propCache.getPropertyValue(dimension.getNumber(), details[i].getMemberId());
                    if (value == null) {
                        continue rowLoop;
                    }
                    row.hasProp = true;
                    row.longNumbers.put(dimension.getNumber(), new HashSet<>(Collections.singleton(value.getLongNumber())));
                    numberKey.append(sep).append(value.getNumber()).append("!").append(RangeF7PropertyCataEnum.Property.getIndex());
                    // A property value counts as level 0.
                    levels.add(new StringBuilder("0!"));
                }
                // Example: {2!} joined with {3!, 4!} gives {2!3!, 2!4!}.
                connectLevelStr(row.levelSet, levels, true);
            }
            // The permission comes from the first detail only.
            byte permVal = details[0].getPermVal();
            // Example: read and include only give 'true_false_false_true'. Stored rows never give
            // 'null', so a file key holding 'null' matches no stored key.
            row.permKey = hasBit(permVal, DimMembPermType.READ) + "_" + hasBit(permVal, DimMembPermType.WRITE) + "_"
                    + hasBit(permVal, DimMembPermType.GIVE) + "_" + hasBit(permVal, DimMembPermType.DATAPERMEXTENDS);
            row.idKey = idKey(details, false);
            row.numberKey = numberKey.toString();
            for (StringBuilder level : row.levelSet) {
                // The trailing '!' is dropped, so '2!3!' becomes '2!3'. The String set also merges
                // duplicate texts.
                row.levels.add(level.substring(0, level.length() - 1));
            }
            rows.add(row);
        }
        return rows;
    }

    private boolean hasBit(byte permVal, DimMembPermType permType) {
        // True when any bit of the permission's mask is set in the value.
        return (permVal & permType.getDivNum()) != 0;
    }

    /**
     * The rows of the file and the stored rows with the same permissions as the row of numberKey
     * whose members are all above or all below its members (property values equal): their number
     * keys.
     */
    public Set<String> validRepeatPerm(String numberKey, Map<String, Boolean> permMap, Map<String, List<Member>> currentMemberMap,
                                       Map<String, Map<String, Set<String>>> allFileRowDataMap,
                                       Map<String, Map<String, Map<String, Set<String>>>> dataPermMap,
                                       Map<String, Map<String, Set<String>>> dataMemberOrPropMap,
                                       Map<String, Map<String, Map<String, Set<String>>>> allFilePermLevelMap,
                                       Set<StringBuilder> groupLevelSet, boolean containProp) {
        Set<String> repeats = new HashSet<>(16);
        // The outer map is copied, so the current row's members replace its dimensions without
        // changing the file map.
        Map<String, Set<String>> current = new HashMap<>(allFileRowDataMap.getOrDefault(numberKey, Collections.emptyMap()));
        currentMemberMap.forEach((dim, members) -> {
            Set<String> longNumbers = new HashSet<>(4);
            members.forEach(member -> longNumbers.add(member.getLongNumber()));
            current.put(dim, longNumbers);
        });
        // A permission missing from permMap gives 'null' in its place, in the same order as stored
        // keys.
        String permKey = permMap.get("read") + "_" + permMap.get("write") + "_" + permMap.get("give") + "_" + permMap.get("include");
        String kind = containProp ? "prop" : "member";
        // File rows are compared with file data and stored rows with stored data, both under the
        // same kind and permission key.
        addRelated(repeats, numberKey, current, groupLevelSet, allFilePermLevelMap, kind, permKey, allFileRowDataMap);
        addRelated(repeats, numberKey, current, groupLevelSet, dataPermMap, kind, permKey, dataMemberOrPropMap);
        return repeats;
    }

    private void addRelated(Set<String> repeats, String numberKey, Map<String, Set<String>> current, Set<StringBuilder> groupLevelSet,
                            Map<String, Map<String, Map<String, Set<String>>>> permLevelMap, String kind, String permKey,
                            Map<String, Map<String, Set<String>>> rowDataMap) {
        // With no rows of this kind and permission key there is nothing to compare.
        Map<String, Set<String>> levels = permLevelMap.getOrDefault(kind, Collections.emptyMap()).get(permKey);
        if (levels == null) {
            return;
        }
        levels.forEach((level, keys) -> {
            // Rows whose levels cannot be above or below are skipped before long numbers are
            // compared.
            if (!isLevelComparable(level, groupLevelSet)) {
                return;
            }
            for (String key : keys) {
                Map<String, Set<String>> other = rowDataMap.get(key);
                // The current row is skipped. Covering either way counts, so rows above, below or
                // equal are all reported.
                if (!key.equals(numberKey) && other != null && (covers(other, current) || covers(current, other))) {
                    repeats.add(key);
                }
            }
        });
    }

    /**
     * The rows of the file and the stored rows of members whose members are all below ("child") or
     * all above ("parent") those of the current row: their id keys.
     */
    public Map<String, Set<String>> getCurrentRefRowMap(Map<String, Map<String, List<Member>>> allFileDataMemberMap,
                                                        Map<String, Set<String>> fileLevelKeyMap,
                                                        Map<String, List<Member>> currentMemberMap,
                                                        Map<String, Map<String, Map<String, List<Member>>>> dataLevelKeyMap,
                                                        String dataIdKey, Set<StringBuilder> groupLevelSet, String[] split) {
        // File rows and stored rows are merged by id key. A stored row replaces a file row with
        // the same key.
        Map<String, Map<String, List<Member>>> candidates = new HashMap<>(16);
        fileLevelKeyMap.forEach((level, keys) -> {
            if (isLevelComparable(level, groupLevelSet)) {
                for (String key : keys) {
                    Map<String, List<Member>> members = allFileDataMemberMap.get(key);
                    if (members != null) {
                        // A file row lacking a member in any listed dimension gets a null key and
                        // is skipped below.
                        candidates.put(getIdKey(members, split), members);
                    }
                }
            }
        });
        dataLevelKeyMap.forEach((level, rows) -> {
            if (isLevelComparable(level, groupLevelSet)) {
                candidates.putAll(rows);
            }
        });
        Map<String, Set<String>> current = toLongNumbers(currentMemberMap);
        Map<String, Set<String>> refRows = new HashMap<>(2);
        refRows.put("child", new HashSet<>(16));
        refRows.put("parent", new HashSet<>(16));
        candidates.forEach((idKey, members) -> {
            // dataIdKey is the current row's own key.
            if (idKey == null || idKey.equals(dataIdKey)) {
                return;
            }
            Map<String, Set<String>> other = toLongNumbers(members);
            // Child is tested first, so an equal row counts as a child, not a parent.
            if (covers(current, other)) {
                refRows.get("child").add(idKey);
            } else if (covers(other, current)) {
                refRows.get("parent").add(idKey);
            }
        });
        return refRows;
    }

    private String getIdKey(Map<String, List<Member>> members, String[] split) {
        StringBuilder key = new StringBuilder();
        for (String dim : split) {
            List<Member> list = members.get(dim);
            if (list == null || list.isEmpty()) {
                return null;
            }
            // The key uses the first member's id, with dimensions in split order.
            key.append(key.length() > 0 ? "#" : "").append(list.get(0).getId()).append("!").append(RangeF7PropertyCataEnum.Member.getIndex());
        }
        return key.toString();
    }

    private Map<String, Set<String>> toLongNumbers(Map<String, List<Member>> members) {
        Map<String, Set<String>> longNumbers = new HashMap<>(4);
        members.forEach((dim, list) -> {
            Set<String> set = new HashSet<>(4);
            list.forEach(member -> set.add(member.getLongNumber()));
            longNumbers.put(dim, set);
        });
        return longNumbers;
    }

    /**
     * Whether in every dimension of upper some long number of lower is at or below one of upper.
     */
    private boolean covers(Map<String, Set<String>> upper, Map<String, Set<String>> lower) {
        // Both sides must name the same dimensions, and an empty side never covers.
        if (upper.isEmpty() || !upper.keySet().equals(lower.keySet())) {
            return false;
        }
        for (Map.Entry<String, Set<String>> entry : upper.entrySet()) {
            // Every dimension must match, not just one.
            if (!isAtOrBelow(lower.get(entry.getKey()), entry.getValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty lowers never matches.
     */
    private boolean isAtOrBelow(Collection<String> lowers, Collection<String> uppers) {
        for (String lower : lowers) {
            for (String upper : uppers) {
                // The '!' keeps 'A!BC' from counting as below 'A!B'.
                if (lower.equals(upper) || lower.startsWith(upper + "!")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Whether a level key is all at or above, or all at or below, one of the level keys of a row.
     */
    private boolean isLevelComparable(String level, Set<StringBuilder> groupLevelSet) {
        // Example: '2!3' is comparable with a row key '1!3' or '2!5', but not with '1!5', which is
        // higher in one dimension and lower in the other.
        String[] levels = level.split("!");
        for (StringBuilder group : groupLevelSet) {
            // split drops the trailing '!' left on untrimmed keys, so '2!3!' compares as '2!3'.
            String[] own = group.toString().split("!");
            // Keys of a different dimension count never compare.
            if (own.length != levels.length) {
                continue;
            }
            boolean above = true;
            boolean below = true;
            for (int i = 0; i < own.length; i++) {
                int diff = Integer.parseInt(levels[i]) - Integer.parseInt(own[i]);
                above &= diff <= 0;
                below &= diff >= 0;
            }
            if (above || below) {
                return true;
            }
        }
        return false;
    }
}
