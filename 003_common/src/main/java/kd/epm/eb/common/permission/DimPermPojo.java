package kd.epm.eb.common.permission;

/**
 * One cell of a permission import row: a member (or custom property value) of a dimension and the
 * permissions granted on it; a null flag leaves the stored value as it is.
 */
public class DimPermPojo {
    private String number;
    /**
     * A cell names a member unless this is set to false, in which case number is a custom property
     * value.
     */
    private boolean member = true;
    private String viewNumber;
    /**
     * The flags are boxed, so each has three states (true, false, null); unboxing one without a
     * null check fails on null.
     */
    private Boolean manager;
    private Boolean read;
    private Boolean write;
    private Boolean give;
    private Boolean include;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public boolean isMember() {
        return member;
    }

    public void setMember(boolean member) {
        this.member = member;
    }

    public String getViewNumber() {
        return viewNumber;
    }

    public void setViewNumber(String viewNumber) {
        this.viewNumber = viewNumber;
    }

    public Boolean getManager() {
        return manager;
    }

    public void setManager(Boolean manager) {
        this.manager = manager;
    }

    public Boolean getRead() {
        return read;
    }

    public void setRead(Boolean read) {
        this.read = read;
    }

    public Boolean getWrite() {
        return write;
    }

    public void setWrite(Boolean write) {
        this.write = write;
    }

    public Boolean getGive() {
        return give;
    }

    public void setGive(Boolean give) {
        this.give = give;
    }

    public Boolean getInclude() {
        return include;
    }

    public void setInclude(Boolean include) {
        this.include = include;
    }
}
