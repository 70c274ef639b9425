package kd.epm.eb.olap.service.request;

import java.util.Map;
import java.util.Set;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * The cells of a dataset's cube on the members given by dimension (a dimension not given: all).
 */
@Getter
@AllArgsConstructor
public class QueryRequest {

    private final Long modelId;
    private final Long datasetId;
    /**
     * A dimension missing from this map is not filtered, so all its members are read.
     */
    private final Map<String, Set<String>> memberInfo;
}
