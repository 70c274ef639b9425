package kd.epm.eb.formplugin.ruleexec.service;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.epm.eb.common.utils.UserUtils;

/**
 * The log of the runs of rules (eb_ruleexeclog).
 */
public class RuleExecLogService {

    private static final RuleExecLogService INSTANCE = new RuleExecLogService();

    public static RuleExecLogService getInstance() {
        return INSTANCE;
    }

    /**
     * Starts the log of a run: running, by the current user, from now.
     */
    public Long createJonLog(Long modelId, String name) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("eb_ruleexeclog");
        log.set("model", modelId);
        log.set("name", name);
        // "1" means running; endJobLog sets "2" for done and "3" for failed.
        log.set("status", "1");
        log.set("creator", UserUtils.getUserId());
        log.set("starttime", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
        // The id is read after the save.
        return log.getLong("id");
    }

    /**
     * Ends the log of a run: done or failed, with what was run.
     */
    public void endJobLog(Long logId, boolean success, String message) {
        // logId must name a log made by createJonLog.
        DynamicObject log = BusinessDataServiceHelper.loadSingle(logId, "eb_ruleexeclog");
        log.set("status", success ? "2" : "3");
        log.set("endtime", new Date());
        log.set("message", message);
        // An update rather than a save, since the row already exists.
        SaveServiceHelper.update(log);
    }
}
