/*
 * Decides whether a user's detail rows for one dimension key grant a kind of permission on a
 * combination of members or property values, given by dimension number. check tries the rows in
 * turn and stops at the first one that covers every dimension of the key. The model cache supplies
 * the dimension trees for checks on the hierarchy, and the property cache the members that hold a
 * property value.
 */
package kd.epm.eb.common.permission.membPerm;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.cache.impl.AbstractTree;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.cache.impl.Member;
import kd.epm.eb.common.cache.propertycache.entity.MemberPropCache;
import kd.epm.eb.common.permission.enums.DimMembPermType;
import kd.epm.eb.common.permission.pojo.DimMembPermDetailRecord;

/**
 * Whether a user's permission records of one dimension key grant a kind of permission on a member
 * combination: some detail row with the permission bit covers every dimension, a member by itself
 * (or, with DATAPERMEXTENDS, below it in the row's view), a property value by the members holding it.
 */
public class DimMemberPermChecker {

    private final IModelCacheHelper modelCache;
    private final MemberPropCache propCache;
    private final List<String> dimNums;
    /**
     * One array per detail row; slot i holds the detail for dimNums.get(i).
     */
    private final Collection<DimMembPermDetailRecord[]> rows;
    private final DimMembPermType permType;

    public DimMemberPermChecker(IModelCacheHelper modelCache, MemberPropCache propCache, List<String> dimNums,
                                Collection<DimMembPermDetailRecord[]> rows, DimMembPermType permType) {
        this.modelCache = modelCache;
        this.propCache = propCache;
        this.dimNums = dimNums;
        this.rows = rows;
        this.permType = permType;
    }

    public boolean check(Map<String, MemberItem> items) {
        for (DimMembPermDetailRecord[] row : rows) {
            // Only slot 0's permVal decides whether the row carries the bit; e.g. permVal 3 (READ
            // 1 + WRITE 2) checked for WRITE gives 3 & 2 = 2, so the row is tried. Rows whose
            // length differs from the number of dimensions are skipped.
            if (row.length == dimNums.size() && row[0] != null && (row[0].getPermVal() & permType.getDivNum()) != 0 && covers(row, items)) {
                return true;
            }
        }
        return false;
    }

    private boolean covers(DimMembPermDetailRecord[] row, Map<String, MemberItem> items) {
        for (int i = 0; i < row.length; i++) {
            MemberItem item = items.get(dimNums.get(i));
            DimMembPermDetailRecord detail = row[i];
            // A dimension missing from items, or an empty slot, fails the whole row.
            if (item == null || detail == null || !covers(modelCache.getDimension(dimNums.get(i)), detail, row[0].getPermVal(), item)) {
                return false;
            }
        }
        return true;
    }

    private boolean covers(Dimension dimension, DimMembPermDetailRecord detail, byte permVal, MemberItem item) {
        // An exact match of kind and id covers the item, including the granted member itself.
        if (item.isMember() == detail.isMember() && item.getId().equals(detail.getMemberId())) {
            return true;
        }
        if (!item.isMember()) {
            return false;
        }
        if (!detail.isMember()) {
            // A property-value detail covers a member when that member holds the value in the
            // detail's view.
            for (Member member : propCache.getMembersByPropValues(dimension.getId(), detail.getViewId(), detail.getMemberId())) {
                if (member.getId().equals(item.getId())) {
                    return true;
                }
            }
            return false;
        }
        // A member below the granted one counts only when the row's bits include DATAPERMEXTENDS
        // (16).
        if ((permVal & DimMembPermType.DATAPERMEXTENDS.getDivNum()) == 0) {
            return false;
        }
        AbstractTree tree = dimension.getTree(detail.getViewId());
        Member granted = tree.getMember(detail.getMemberId());
        Member member = tree.getMember(item.getId());
        // The trailing "!" keeps out members that merely share a prefix: "A!B" covers "A!B!C" but
        // not "A!BC".
        return granted != null && member != null && member.getLongNumber().startsWith(granted.getLongNumber() + "!");
    }
}
