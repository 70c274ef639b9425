// Stand-in for the host platform's workflow service: tasks kept in table t_wf_task (host-workflow.sql).
package kd.bos.servicehelper.workflow;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;

public class WorkflowServiceHelper {

    /** The open task of the business object that the user is to handle; null when there is none. */
    public static Long getTaskIdByBusinessKeyAndUserId(String businessKey, Long userId) {
        try (DataSet ds = DB.query("select fid from t_wf_task where fbusinesskey = ? and fassigneeid = ? and fstate = 'open'"
                + " order by fid desc", new Object[]{businessKey, userId})) {
            return ds.hasNext() ? ds.next().getLong("fid") : null;
        }
    }
}
