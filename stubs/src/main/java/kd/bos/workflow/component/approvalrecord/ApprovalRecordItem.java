// Stand-in for the host platform's approval record item that the workflow hands to record plug-ins.
package kd.bos.workflow.component.approvalrecord;

public class ApprovalRecordItem implements IApprovalRecordItem {
    private final String businessKey;
    private final String message;
    private final String time;

    public ApprovalRecordItem(String businessKey, String message, String time) {
        this.businessKey = businessKey;
        this.message = message;
        this.time = time;
    }

    @Override
    public String getBusinessKey() {
        return businessKey;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String getTime() {
        return time;
    }
}
