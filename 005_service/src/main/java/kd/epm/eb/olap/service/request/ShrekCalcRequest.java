package kd.epm.eb.olap.service.request;

import java.util.Map;
import java.util.Set;

import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One rule for the OLAP server to calculate on a dataset's cube within a scope.
 */
@Getter
@AllArgsConstructor
public class ShrekCalcRequest {

    private final Long modelId;
    private final Long datasetId;
    private final Map<String, Set<String>> memberInfo;
    /**
     * Exactly one rule per request, unlike AlgoCalcRequest, which carries a list.
     */
    private final RuleDto rule;
    private final boolean addLog;
}
