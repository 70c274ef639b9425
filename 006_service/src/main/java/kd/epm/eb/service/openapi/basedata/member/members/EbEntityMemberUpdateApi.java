/*
 * Web API plugin that updates a single Entity dimension member by the same flow as
 * BgmdEntityMemberUpdateApi. The member comes from the member entry of the re-serialized request
 * JSON. It is converted by MemberApiUtils into a field map and wrapped in a one-element list under
 * the members key, the list shape that MemberUpdateImpl takes. The dimension number is fixed to
 * Entity. The shared LogStats object is logged in the finally block on every exit.
 */
package kd.epm.eb.service.openapi.basedata.member.members;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;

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
import kd.epm.eb.service.openapi.impl.MemberUpdateImpl;

public class EbEntityMemberUpdateApi implements IBillWebApiPlugin {
    private static final Log log = LogFactory.getLog(EbEntityMemberUpdateApi.class);

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        LogStats stats = new LogStats("budget-api-log:");
        stats.addInfo("begin-MemberService-update.");
        try {
            String param = JsonUtils.getJsonString(params);
            if (param != null) {
                JSONObject js = JSON.parseObject(param);
                if (js != null) {
                    String modelNumber = js.getString(ApiConstant.MODEL_Number);
                    // The key is the singular member. If parsing yields null, trans returns an
                    // empty map, so one empty map is still sent.
                    Entity member = JSON.parseObject(js.getString("member"), Entity.class);

                    try {
                        Map<String, Object> newParams = new HashMap<>();
                        newParams.put(ApiConstant.MODEL_Number, modelNumber);
                        newParams.put(ApiConstant.DIMENSION_NUMBER, SysDimensionEnum.Entity.getNumber());
                        List<Map<String, Object>> _members = Lists.newArrayList();
                        _members.add(MemberApiUtils.trans(member));
                        newParams.put(ApiConstant.MEMBERS, _members);
                        MemberUpdateImpl.get(stats).update(newParams);
                        // Returns the member exactly as received in the request.
                        return ApiResult.success(member);
                    } catch (Exception e) {
                        // Errors from conversion or the update become a fail result holding the
                        // exception message. Parse errors above lie outside this try and propagate
                        // out of the method.
                        return ApiResult.fail(e.getMessage());
                    }
                }
            }
            // Returned when the parameters produce no JSON string or no JSON object.
            return ApiResult.fail(ResManager.loadKDString("参数解析异常。", "MemberAddApiImpl_0", "epm-eb-mservice"));
        } finally {
            stats.addInfo("end-MemberService-update.");
            log.info(stats.toString());
        }
    }
}
