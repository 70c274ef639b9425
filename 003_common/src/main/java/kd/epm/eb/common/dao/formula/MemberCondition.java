package kd.epm.eb.common.dao.formula;

import java.io.Serializable;

/**
 * One condition of a member range: a member, the range around it (a RangeEnum index), the view it
 * was chosen in, and whether the range is removed from the others instead of added.
 */
public class MemberCondition implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String number;
    /**
     * The RangeEnum index and the view id are both held as text.
     */
    private final String range;
    private final String viewId;
    /**
     * A Boolean that may be null, since the constructor accepts null. Check it before unboxing.
     */
    private final Boolean removeBoolean;

    public MemberCondition(String number, String range, String viewId, Boolean removeBoolean) {
        this.number = number;
        this.range = range;
        this.viewId = viewId;
        this.removeBoolean = removeBoolean;
    }

    public String getNumber() {
        return number;
    }

    public String getRange() {
        return range;
    }

    public String getViewId() {
        return viewId;
    }

    public Boolean getRemoveBoolean() {
        return removeBoolean;
    }
}
