package kd.epm.eb.common.openapi.entity;

import kd.bos.entity.api.ApiResult;

/**
 * Results of the budgeting app's open APIs and services.
 */
public class EBApiResult extends ApiResult {

    /**
     * This gives the same result as ApiResult.fail, typed as ApiResult rather than EBApiResult.
     */
    public static ApiResult fail(String message) {
        return ApiResult.fail(message);
    }
}
