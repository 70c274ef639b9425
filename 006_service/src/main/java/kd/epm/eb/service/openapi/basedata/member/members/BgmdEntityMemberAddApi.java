/*
 * Web API plugin that adds members to the Entity dimension of a model. The request parameters are
 * serialized back to JSON, and the modelNumber and members entries are read from it. Each member
 * is converted by MemberApiUtils into a field map, and the dimension number is fixed to Entity, so
 * the caller cannot choose another dimension. MemberAddNewImpl performs the insert and shares the
 * LogStats object. The finally block logs those stats on every exit.
 */
package kd.epm.eb.service.openapi.basedata.member.members;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.enums.SysDimensionEnum;
import kd.epm.eb.common.utils.LogStats;
import kd.epm.eb.common.utils.base.JsonUtils;
import kd.epm.eb.cube.api.basedata.entity.member.Entity;
import kd.epm.eb.service.openapi.ApiConstant;
import kd.epm.eb.service.openapi.impl.MemberAddNewImpl;

public class BgmdEntityMemberAddApi implements IBillWebApiPlugin {
    private static final Log log = LogFactory.getLog(BgmdEntityMemberAddApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        LogStats stats = new LogStats("budget-api-log:");
        stats.addInfo("begin-MemberService-addNew.");
        try {
            String param = JsonUtils.getJsonString(params);
            if (param != null) {
                JSONObject js = JSON.parseObject(param);
                if (js != null) {
                    String modelNumber = js.getString(ApiConstant.MODEL_Number);
                    // A missing or empty members list reaches MemberApiUtils.trans, which turns
                    // null or empty input into an empty list.
                    List<Entity> members = JSON.parseArray(js.getString(ApiConstant.MEMBERS),Entity.class);

                    try {
                        Map<String,Object> newParams = new HashMap<>();
                        newParams.put(ApiConstant.MODEL_Number,modelNumber);
                        newParams.put(ApiConstant.DIMENSION_NUMBER,SysDimensionEnum.Entity.getNumber());
                        newParams.put(ApiConstant.MEMBERS,MemberApiUtils.trans(members));
                        MemberAddNewImpl.get(stats).addNew(newParams);
                        // The success result echoes the members as parsed from the request, not
                        // the stored records.
                        return ApiResult.success(members);
                    } catch (Exception e) {
                        // Only failures during conversion and the add are caught here, logged and
                        // returned as a fail result that carries the exception message. A JSON
                        // parse error above is not caught and propagates out of the method.
                        log.error(e);
                        return ApiResult.fail(e.getMessage());
                    }
                }
            }
            // Reached when the parameters yield no JSON string or no JSON object.
            return ApiResult.fail(ResManager.loadKDString("参数解析异常。", "MemberAddApiImpl_0", "epm-eb-mservice"));
        } finally {
            stats.addInfo("end-MemberService-addNew.");
            log.info(stats.toString());
        }
    }
}
