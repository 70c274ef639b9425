package kd.epm.eb.olap.impl.bizrule.entity;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.algo.olap.LeafFeature;
import kd.epm.eb.common.rule.ruleFunction.RuleFunction;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * A business rule ready to run: its formula "member = expression" and what was read from it.
 */
@Getter
@Setter
@ToString
public class RuleDto {

    private Long id;
    private String number;
    private String formulaString;
    /**
     * Set from the stored text by LeafFeature.valueOf.
     */
    private LeafFeature leafFeature;
    private Long dataSetId;
    private Long mainDimensionId;
    /** The view of each dimension the rule's members are taken from. */
    private Map<String, Long> viewMap;
    /** The members written, by dimension. */
    private Map<String, Set<String>> leftMembers;
    /** The members of each right-side reference, by its member key and dimension. */
    private Map<String, Map<String, Set<String>>> rightMembers;
    /**
     * One item per key of rightMembers, each holding that key.
     */
    private List<RuleRightItemDto> ruleRightItemDto;
    /** The period offsets of the formula, by dimension. */
    private Map<String, Integer> offsetMap;
    /**
     * Left null for rules read by RuleCacheService.
     */
    private List<RuleFunction> functions;
    /** Whether the rule is released. */
    private Boolean status;
}
