// Stand-in for the host platform's item of a workflow approval record.
package kd.bos.workflow.component.approvalrecord;

public interface IApprovalRecordItem {

    String getBusinessKey();

    String getMessage();

    /** The time of the record, "yyyy-MM-dd HH:mm:ss". */
    String getTime();
}
