package kd.epm.eb.ebSpread.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kd.epm.eb.ebSpread.model.IDimMember;

/**
 * A spreadsheet cell; its user object holds the dimension members that locate its value.
 */
public class Cell implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<IDimMember> userObject = new ArrayList<>();

    /**
     * Replaces the members and never appends. The members are copied in, so later changes to the
     * caller's list do not reach the cell.
     */
    public void setMemberToUserObject(List<? extends IDimMember> members) {
        userObject.clear();
        userObject.addAll(members);
    }

    /**
     * The live list: changes made through it change the cell.
     */
    public List<IDimMember> getMemberFromUserObject() {
        return userObject;
    }
}
