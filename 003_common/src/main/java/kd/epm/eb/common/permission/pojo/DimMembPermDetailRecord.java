/*
 * Holds one detail of a member permission record: the record that owns it, its entry id, its
 * member or property value with view, its permission bits, and its row seq and slot index within
 * that row. Only the owner id and the bits can change after construction.
 */
package kd.epm.eb.common.permission.pojo;

/**
 * One member (or property value) of a permission record with its permission bits.
 */
public class DimMembPermDetailRecord {

    private long mainId;
    private final long entryId;
    private final Long memberId;
    private final Long viewId;
    /**
     * Bits of DimMembPermType, e.g. 9 is READ (1) plus MANAGER (8).
     */
    private byte permVal;
    private final int seq;
    private final boolean isMember;
    private final int index;

    public DimMembPermDetailRecord(long mainId, long entryId, Long memberId, Long viewId, byte permVal, int seq,
                                   boolean isMember, int index) {
        this.mainId = mainId;
        this.entryId = entryId;
        this.memberId = memberId;
        this.viewId = viewId;
        this.permVal = permVal;
        this.seq = seq;
        this.isMember = isMember;
        this.index = index;
    }

    /**
     * Takes a Long but stores a long, so passing null throws NullPointerException.
     */
    public void setMainId(Long mainId) {
        this.mainId = mainId;
    }

    public long getEntryId() {
        return entryId;
    }

    public Long getMemberId() {
        return memberId;
    }

    public Long getViewId() {
        return viewId;
    }

    public boolean isMember() {
        return isMember;
    }

    public int getIndex() {
        return index;
    }

    public byte getPermVal() {
        return permVal;
    }

    public void setPermVal(byte permVal) {
        this.permVal = permVal;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * A copy with the same values.
     */
    public DimMembPermDetailRecord cloneObj() {
        // The copy carries the current mainId and permVal, not the ones it was constructed with.
        return new DimMembPermDetailRecord(mainId, entryId, memberId, viewId, permVal, seq, isMember, index);
    }
}
