package kd.epm.eb.olap.service.request;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Rules to calculate on a dataset's cube within a scope of members by dimension.
 */
@Getter
@Setter
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class AlgoCalcRequest {

    private Long modelId;
    private Long datasetId;
    private Map<String, Long> viewMap;
    private Map<String, Set<String>> memberInfo;
    private List<RuleDto> rules;
    /**
     * The no-argument constructor gives a default option that filters no rules. The all-argument
     * constructor keeps whatever it is given, null included.
     */
    private AlgoCalcOption options = new AlgoCalcOption();
}
