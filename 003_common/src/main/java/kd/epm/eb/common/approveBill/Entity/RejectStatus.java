package kd.epm.eb.common.approveBill.Entity;

/**
 * How a report process stands in an approval bill's rejection: not rejected, rejected with an
 * opinion, or rejected and to be changed before the bill goes on.
 */
public enum RejectStatus {
    NOT_REJECT,
    REJECT,
    /**
     * Declaration order fixes ordinal(), so inserting or reordering changes any stored ordinal.
     */
    MUST_REJECT
}
