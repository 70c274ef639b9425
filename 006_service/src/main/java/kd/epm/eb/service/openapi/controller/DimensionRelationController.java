/*
 * Exposes two POST endpoints under the bgmd/relation mapping that hand the raw queryParam map to a
 * new DimensionRelationServiceImpl. One lists a model's enabled dimension relation schemes; the
 * other returns the member numbers that the chosen schemes allow.
 */
package kd.epm.eb.service.openapi.controller;

import java.util.Map;

import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.epm.eb.service.openapi.impl.DimensionRelationServiceImpl;

/**
 * @ClassName: DimensionRelationController
 * @Description: 维度关系查询
 */
@ApiController(value = "bgmd", desc = "")
@ApiMapping("relation")
public class DimensionRelationController {

	@ApiPostMapping(value = "/queryRelation", desc = "queryRelation")
	public CustomApiResult<Object> queryRelation(@ApiParam("queryParam") Map<String, Object> params) {
		CustomApiResult<Object> rst;
		// Any exception, including the KDBizException the service raises for a missing or unknown
		// number, becomes a fail result with code query-error and the exception message instead of
		// propagating to the caller.
		try {
			DimensionRelationServiceImpl dimensionService = new DimensionRelationServiceImpl();
			rst = CustomApiResult.success(dimensionService.queryRelation(params));
		} catch (Exception ex) {
			rst = CustomApiResult.fail("query-error", ex.getMessage());
		}
		return rst;
	}
	
	@ApiPostMapping(value = "/queryMember", desc = "queryMember")
	public CustomApiResult<Object> queryMember(@ApiParam("queryParam") Map<String, Object> params) {
		CustomApiResult<Object> rst;
		try {
			DimensionRelationServiceImpl dimensionService = new DimensionRelationServiceImpl();
			rst = CustomApiResult.success(dimensionService.queryMember(params));
		} catch (Exception ex) {
			rst = CustomApiResult.fail("query-error", ex.getMessage());
		}
		return rst;
	}
}
