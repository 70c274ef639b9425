// Stand-in for the host platform's keys of a workflow task's result.
package kd.bos.workflow.api.constants;

public class WFTaskResultEnum {

    /** The audit decision of the task, e.g. "approve" or "reject". */
    public static final String auditType = "auditType";
}
