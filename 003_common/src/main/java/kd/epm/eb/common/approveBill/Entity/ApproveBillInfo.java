package kd.epm.eb.common.approveBill.Entity;

/**
 * An approval bill: its id, its parent bill (0 for a main bill) and whether it is a central bill.
 */
public class ApproveBillInfo {
    private final Long billId;
    /**
     * Boxed like billId and possibly null, so compare with equals rather than ==.
     */
    private final Long parentBillId;
    private final boolean centralBill;

    public ApproveBillInfo(Long billId, Long parentBillId, boolean centralBill) {
        this.billId = billId;
        this.parentBillId = parentBillId;
        this.centralBill = centralBill;
    }

    public Long getBillId() {
        return billId;
    }

    public Long getParentBillId() {
        return parentBillId;
    }

    public boolean isCentralBill() {
        return centralBill;
    }
}
