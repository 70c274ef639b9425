package kd.epm.eb.formplugin.ruleexec.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import lombok.Getter;
import lombok.Setter;

/**
 * A row of a plan: the rule, and the members by dimension it runs on (none given: all).
 */
@Getter
public class RuleRow {

    private final RuleDto ruleDto;
    @Setter
    private Map<String, Set<String>> fillExecRange = new HashMap<>();

    public RuleRow(RuleDto ruleDto) {
        this.ruleDto = ruleDto;
    }
}
