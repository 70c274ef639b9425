// Stand-in for the host platform's workflow execution given to business callbacks.
package kd.bos.workflow.api;

public interface AgentExecution {

    String getBusinessKey();

    /** A result of the task just completed, by key (WFTaskResultEnum). */
    Object getCurrentTaskResult(String key);
}
