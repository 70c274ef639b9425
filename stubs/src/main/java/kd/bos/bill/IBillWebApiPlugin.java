// Stand-in for the host platform's custom web-API plug-in: the host hands the request parameters
// to doCustomService and returns its result to the caller.
package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

public interface IBillWebApiPlugin {
    ApiResult doCustomService(Map<String, Object> params);
}
