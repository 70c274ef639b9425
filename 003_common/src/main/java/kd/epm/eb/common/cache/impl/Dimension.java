package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * A dimension of a model with its member tree and its views.
 */
public class Dimension extends AbstractDimension {

    private static final long serialVersionUID = 1L;

    /**
     * Preset dimensions whose members can be disabled (members of other dimensions can be too).
     */
    public static final Collection<String> DISABLE_DIMS = Collections.unmodifiableList(Arrays.asList(
            SysDimensionEnum.Entity.getNumber(), SysDimensionEnum.Account.getNumber()));

    private int seq;
    private final Map<Long, View> views = new LinkedHashMap<>();

    /**
     * Whether the member language table of the tree entity carries a simple name.
     */
    public static boolean hasSimpleName(String memberModel) {
        // True only for the account, entity and project member models.
        return SysDimensionEnum.Account.getMemberTreemodel().equals(memberModel)
                || SysDimensionEnum.Entity.getMemberTreemodel().equals(memberModel)
                || SysDimensionEnum.Project.getMemberTreemodel().equals(memberModel);
    }

    /**
     * Boxed from an int field, so never null.
     */
    public Integer getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * The number of the dimension's "none" member: its short number and "None" (as VNone, CNone).
     */
    public String getNoneNumber() {
        // A null short number gives "nullNone".
        return getShortNumber() + "None";
    }

    @Override
    public String getDimNum() {
        return getNumber();
    }

    @Override
    protected Dimension getOwnerDimension() {
        // The dimension is itself its own member tree.
        return this;
    }

    /**
     * Account members grouped by their dataset, built on first use from the tree.
     */
    private transient Map<Long, List<Member>> datasetScheme;

    @Override
    protected void clearScheme() {
        // Dropping the map makes the next getAllMembersByDataSetId rebuild it from the tree.
        datasetScheme = null;
    }

    /**
     * The members of an account dataset.
     */
    public synchronized Collection<Member> getAllMembersByDataSetId(Long datasetId) {
        // Built once under the dimension's lock; members without a dataset are grouped under the
        // null key.
        if (datasetScheme == null) {
            Map<Long, List<Member>> scheme = new LinkedHashMap<>();
            for (Member member : getAllMembers()) {
                scheme.computeIfAbsent(member.getDatasetId(), k -> new ArrayList<>()).add(member);
            }
            datasetScheme = scheme;
        }
        // An unknown dataset gets a new empty list, which is not stored.
        return datasetScheme.getOrDefault(datasetId, new ArrayList<>());
    }

    public void addView(View view) {
        views.put(view.getId(), view);
    }

    /**
     * The view of the given id; null when the dimension has none of that id.
     */
    public View getView(Long viewId) {
        return views.get(viewId);
    }

    public Collection<View> getViews() {
        return views.values();
    }

    /**
     * The tree of a view, or the dimension's own tree for view id null or 0. A view not loaded yet is
     * loaded by its id, which fails when no view has that id.
     */
    public AbstractTree getTree(Long viewId) {
        // Null and 0 both mean the dimension's own tree.
        if (viewId == null || viewId == 0L) {
            return this;
        }
        View view = getView(viewId);
        if (view == null) {
            // An unknown id is registered as a new View, so later calls reuse it instead of
            // creating another.
            view = new View(viewId);
            view.setModel(getModel());
            view.setDimension(this);
            addView(view);
        }
        return view;
    }

    /**
     * A member by number in the given view (view id 0: the dimension itself).
     */
    public Member getMember(Long viewId, String number) {
        // getTree never returns null, so null here only means the number is not in that tree.
        return getTree(viewId).getMember(number);
    }

    /**
     * The members of the given numbers in the view (view id 0: the dimension), those that exist.
     */
    public List<Member> getMemberByNumbers(long viewId, List<String> numbers) {
        List<Member> members = new ArrayList<>();
        for (String number : numbers) {
            Member member = getMember(viewId, number);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }

    /**
     * The members of the given ids, those of the dimension that exist.
     */
    public List<Member> getStructOfMember(Collection<Long> memberIds) {
        List<Member> members = new ArrayList<>();
        for (Long id : memberIds) {
            // Looks the id up in the dimension's own tree, never in a view.
            Member member = getMember(id);
            if (member != null) {
                members.add(member);
            }
        }
        return members;
    }
}
