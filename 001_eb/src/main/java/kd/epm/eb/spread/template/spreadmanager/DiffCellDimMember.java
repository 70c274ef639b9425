package kd.epm.eb.spread.template.spreadmanager;

/**
 * The header member of a row of a difference analysis, and whether data was found for the row.
 */
public class DiffCellDimMember extends CellDimMember {

    private static final long serialVersionUID = 1L;

    /**
     * Starts false; only setRefreshed changes it.
     */
    private boolean refreshed;

    public DiffCellDimMember(String dimMemberNumber) {
        super(dimMemberNumber);
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    public void setRefreshed(boolean refreshed) {
        this.refreshed = refreshed;
    }
}
