package kd.epm.eb.service.member;

import java.util.Map;

import kd.bos.entity.api.ApiResult;

/**
 * Micro-service: the members of a dimension that the current user may read or write.
 */
public interface MemberPermService {

    /**
     * The caller gets the outcome as an ApiResult.
     */
    ApiResult queryMemberPerm(Map<String, Object> params);
}
