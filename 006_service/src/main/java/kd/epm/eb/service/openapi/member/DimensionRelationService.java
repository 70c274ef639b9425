package kd.epm.eb.service.openapi.member;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Open API service of dimension relations: the enabled relation schemes of a model, and the members
 * of a dimension that chosen schemes allow.
 */
public interface DimensionRelationService {

    List<Map<String, Object>> queryRelation(Map<String, Object> params);

    /**
     * Members allowed by several of the chosen schemes come back once, since the result is a set.
     */
    Set<String> queryMember(Map<String, Object> params);
}
