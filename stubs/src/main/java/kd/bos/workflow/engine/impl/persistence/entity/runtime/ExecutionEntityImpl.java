// Stand-in for the host platform's workflow execution: a process instance of table t_wf_procinst
// (host-workflow.sql) with its current node and the result of the last task done there.
package kd.bos.workflow.engine.impl.persistence.entity.runtime;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.workflow.api.AgentExecution;
import kd.bos.workflow.api.constants.WFTaskResultEnum;

public class ExecutionEntityImpl implements AgentExecution {
    private final Long processInstanceId;
    private final String businessKey;
    private final String currentActivityId;

    public ExecutionEntityImpl(Long processInstanceId) {
        this.processInstanceId = processInstanceId;
        try (DataSet ds = DB.query("select fbusinesskey, fcurrentactivityid from t_wf_procinst where fid = ?",
                new Object[]{processInstanceId})) {
            Row row = ds.hasNext() ? ds.next() : null;
            businessKey = row == null ? null : row.getString("fbusinesskey");
            currentActivityId = row == null ? null : row.getString("fcurrentactivityid");
        }
    }

    @Override
    public String getBusinessKey() {
        return businessKey;
    }

    public String getCurrentActivityId() {
        return currentActivityId;
    }

    @Override
    public Object getCurrentTaskResult(String key) {
        if (!WFTaskResultEnum.auditType.equals(key)) {
            return null;
        }
        try (DataSet ds = DB.query("select fauditresult from t_wf_task where fprocinstid = ? and factivityid = ? and fstate = 'done'"
                + " order by fid desc", new Object[]{processInstanceId, currentActivityId})) {
            return ds.hasNext() ? ds.next().getString("fauditresult") : null;
        }
    }
}
