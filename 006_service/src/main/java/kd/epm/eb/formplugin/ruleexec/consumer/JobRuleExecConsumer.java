/*
 * Wraps one prepared command as a Runnable; its plan and log id must be set before run is called.
 */
package kd.epm.eb.formplugin.ruleexec.consumer;

import kd.epm.eb.formplugin.ruleexec.command.RuleExecCommand;

/**
 * Runs a plan on a pool thread.
 */
public class JobRuleExecConsumer implements Runnable {

    private final RuleExecCommand command;

    public JobRuleExecConsumer(RuleExecCommand command) {
        this.command = command;
    }

    @Override
    public void run() {
        command.doExecute();
    }
}
