package kd.epm.eb.formplugin.ruleexec.entity;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A plan to run in the background, and the log of the run.
 */
@Getter
@AllArgsConstructor
public class RuleCaseExecContext {

    private final RuleCase ruleCase;
    /**
     * Id of the eb_ruleexeclog row for this run.
     */
    private final Long logId;
}
