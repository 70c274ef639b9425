package kd.epm.eb.formplugin.perm;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.permission.DimPermBatchRequest;
import kd.epm.eb.common.permission.DimPermBatchResponse;
import kd.epm.eb.common.permission.DimPermPojo;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;
import kd.epm.eb.common.permission.pojo.DimMembPermRecord;
import kd.epm.eb.common.enums.dimensionEnums.RangeF7PropertyCataEnum;

/**
 * Checks and key building shared by the member permission imports.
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
        Map<String, Map<String, Long>> data = new HashMap<>(2);
        data.put("user", numberIds("bos_user"));
        data.put("group", numberIds("bos_usergroup"));
        return data;
    }

    private Map<String, Long> numberIds(String entity) {
        Map<String, Long> ids = new HashMap<>(16);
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
        if (permMap == null) {
            return;
        }
        Iterator<String> numbers = permMap.keySet().iterator();
        while (numbers.hasNext()) {
            String number = numbers.next();
            Long id = numberIds.get(number);
            String error = null;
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
        if (request == null || request.getModelId() == null
                || !QueryServiceHelper.exists("epm_model", request.getModelId())) {
            error = ResManager.loadKDString("体系为空或者不存在", "DimPermImportUtil_4", "epm-eb-formplugin");
        } else if (request.getPermMap() == null || request.getPermMap().isEmpty()) {
            error = ResManager.loadKDString("导入的权限数据为空", "DimPermImportUtil_5", "epm-eb-formplugin");
        }
        if (error != null) {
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
            StringBuilder key = new StringBuilder();
            for (DimMembPermDetailRecord detail : row) {
                key.append(key.length() > 0 ? "#" : "").append(detail.getMemberId()).append("!")
                        .append(detail.isMember() ? RangeF7PropertyCataEnum.Member.getIndex() : RangeF7PropertyCataEnum.Property.getIndex());
                if (withView) {
                    key.append("!").append(detail.getViewId());
                }
            }
            map.put(key.toString(), row);
        }
        return map;
    }
}
