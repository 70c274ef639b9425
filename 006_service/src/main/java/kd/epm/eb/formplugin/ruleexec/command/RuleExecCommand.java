package kd.epm.eb.formplugin.ruleexec.command;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.olapdao.BGCell;
import kd.epm.eb.formplugin.ruleexec.entity.RuleCase;
import kd.epm.eb.formplugin.ruleexec.entity.RuleRow;
import kd.epm.eb.formplugin.ruleexec.service.RuleExecLogService;
import kd.epm.eb.olap.impl.bizrule.entity.RuleDto;
import kd.epm.eb.olap.service.biztemplate.CalcBizTemplate;
import kd.epm.eb.olap.service.request.AlgoCalcOption;
import kd.epm.eb.olap.service.request.AlgoCalcRequest;

/**
 * Runs the rows of a plan in order, each rule on its dataset's cube within the row's members, and
 * ends the run's log with the cells each rule changed. A released rule runs only when the command
 * is asked to push released rules to run. The run stops at the first rule that fails.
 */
public class RuleExecCommand {

    private static final Log log = LogFactory.getLog(RuleExecCommand.class);

    private RuleCase ruleCase;
    private Long taskLogId;
    private boolean releaseRulePushExecution;

    public void setRuleCase(RuleCase ruleCase) {
        this.ruleCase = ruleCase;
    }

    public void setTaskLogId(Long taskLogId) {
        this.taskLogId = taskLogId;
    }

    public void setReleaseRulePushExecution(boolean releaseRulePushExecution) {
        this.releaseRulePushExecution = releaseRulePushExecution;
    }

    /**
     * Runs the rows in list order. An empty list, or one where every rule is skipped, still ends
     * the log as done with an empty message.
     */
    public void doExecute() {
        StringBuilder message = new StringBuilder();
        boolean success = true;
        for (RuleRow row : ruleCase.getRowList()) {
            RuleDto rule = row.getRuleDto();
            // A rule whose status is true is skipped unless release-push execution was set. The
            // plan's allowDisable flag is not read here.
            if (rule.getStatus() && !releaseRulePushExecution) {
                continue;
            }
            try {
                // A fresh template for each rule, so nothing carries over from the previous rule's
                // run.
                CalcBizTemplate template = CalcBizTemplate.newInstance();
                // Makes doService return the changed cells, whose count goes into the message.
                template.setReturnChangeData(true);
                // Only the outer range map is copied, so the request cannot change the row's map;
                // the member sets inside are still shared.
                List<BGCell> cells = template.doService(new AlgoCalcRequest(ruleCase.getModelId(), rule.getDataSetId(), rule.getViewMap(),
                        new HashMap<>(row.getFillExecRange()), Collections.singletonList(rule), new AlgoCalcOption()));
                // For example, a rule numbered R01 that changed 12 cells adds "R01: 12 cells;".
                message.append(rule.getNumber()).append(": ").append(cells.size()).append(" cells;\n");
            } catch (Exception e) {
                log.error("ruleExec_error:", e);
                // The message ends at the failing rule; a null exception message is written as
                // "null".
                message.append(rule.getNumber()).append(": ").append(e.getMessage()).append('\n');
                success = false;
                // Later rules never run once one fails, and the log is marked failed.
                break;
            }
        }
        // Only exceptions thrown inside a rule's run are caught above. If this call throws, the
        // log stays running.
        RuleExecLogService.getInstance().endJobLog(taskLogId, success, message.toString());
    }
}
