package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.epm.eb.common.enums.RangeEnum;
import kd.epm.eb.common.utils.LogStats;

/**
 * A member tree (a dimension or one of its views), loaded on first use by init().
 */
public abstract class AbstractTree extends BaseCache {

    private static final long serialVersionUID = 1L;

    protected static final Log log = LogFactory.getLog(AbstractTree.class);

    /**
     * Ordered by seq, then by number with null numbers first.
     */
    private static final Comparator<Member> ORDER = Comparator.comparingInt(Member::getSeq)
            .thenComparing(Member::getNumber, Comparator.nullsFirst(Comparator.naturalOrder()));

    /**
     * Transient so a deserialized tree starts unloaded and loads again; volatile so a load done by
     * one thread is seen by others.
     */
    private transient volatile boolean init = false;
    private Lang lang;
    private Long version;
    private boolean hasAgg = false;
    private final Map<Lang, String> names = new HashMap<>();
    /**
     * Insertion order is kept, so iteration follows the order members were indexed.
     */
    private final Map<String, Member> refNumMember = new LinkedHashMap<>();
    private final Map<Long, Member> idMember = new HashMap<>();
    private final List<Member> roots = new ArrayList<>();

    /**
     * Loads the members when they are not loaded yet.
     */
    protected abstract void init();

    protected abstract String getTableName();

    protected abstract long getModelId();

    protected abstract long getDimensionId();

    /**
     * The number of the dimension the tree belongs to.
     */
    public abstract String getDimNum();

    /**
     * The dimension the members of this tree belong to.
     */
    protected abstract Dimension getOwnerDimension();

    public boolean isInit() {
        return init;
    }

    public void setInit(boolean init) {
        this.init = init;
    }

    /**
     * Runs once the members are loaded.
     */
    protected void afterInit() {
    }

    protected Member createMember() {
        return new Member();
    }

    public Lang getLang() {
        return lang;
    }

    public void setLang(Lang lang) {
        this.lang = lang;
    }

    public Long getVersion() {
        return version;
    }

    public void setVersion(Long version) {
        this.version = version;
    }

    public boolean isHasAgg() {
        return hasAgg;
    }

    public void setHasAgg(boolean hasAgg) {
        this.hasAgg = hasAgg;
    }

    /**
     * The name in each language loaded besides the model's own.
     */
    public Map<Lang, String> getNames() {
        return names;
    }

    /**
     * Links each member to its parent (parent id 0 or unknown: a root), in seq order, and indexes
     * the members by id and number.
     */
    protected void buildMemberTree(List<Member> members, LogStats stats) {
        // Clearing first makes a second build replace the earlier tree instead of merging into it.
        refNumMember.clear();
        idMember.clear();
        roots.clear();
        Dimension dimension = getOwnerDimension();
        for (Member member : members) {
            member.setDimension(dimension);
            member.setChildren(new ArrayList<>());
            // With duplicate ids the later member wins the id index, though both are still linked
            // into the tree below.
            idMember.put(member.getId(), member);
            addRefNumMember(member);
        }
        // A second pass is needed because a child may come before its parent in the list.
        for (Member member : members) {
            Member parent = member.getParentId() == null ? null : idMember.get(member.getParentId());
            // A parent id of null, unknown to this tree (as 0 normally is) or equal to the
            // member's own id makes a root.
            if (parent == null || parent == member) {
                roots.add(member);
            } else {
                parent.getChildren().add(member);
                member.setParentNumber(parent.getNumber());
            }
        }
        // Sorting runs after linking, once every child list is complete.
        roots.sort(ORDER);
        for (Member member : members) {
            member.getChildren().sort(ORDER);
        }
        stats.addInfo("tree built, roots = " + roots.size());
    }

    /**
     * Indexes a member by number.
     */
    protected void addRefNumMember(Member member) {
        // With duplicate numbers the later member replaces the earlier one.
        refNumMember.put(member.getNumber(), member);
    }

    /**
     * The members indexed by number so far (no loading).
     */
    public Map<String, Member> getRefMember() {
        return refNumMember;
    }

    public Member getMember(String number) {
        init();
        return refNumMember.get(number);
    }

    public Member getMember(Long id) {
        init();
        return idMember.get(id);
    }

    /**
     * The first root member.
     */
    public Member getRoot() {
        init();
        // The root with the lowest seq, then number.
        return roots.isEmpty() ? null : roots.get(0);
    }

    /**
     * Every member, each parent before its children.
     */
    public List<Member> getAllMembers() {
        init();
        List<Member> all = new ArrayList<>(idMember.size());
        for (Member root : roots) {
            // Members joined in a parent cycle are not below any root and so are left out.
            collect(root, all);
        }
        return all;
    }

    /**
     * The members by number, each parent before its children.
     */
    public Map<String, Member> getAllMemberMap() {
        Map<String, Member> map = new LinkedHashMap<>();
        for (Member member : getAllMembers()) {
            // With duplicate numbers the later member wins but keeps the first one's place.
            map.put(member.getNumber(), member);
        }
        return map;
    }

    private static void collect(Member member, List<Member> out) {
        out.add(member);
        for (Member child : member.getChildren()) {
            collect(child, out);
        }
    }

    /**
     * The members of a range around a member (RangeEnum index); empty when the number is unknown.
     */
    public List<Member> getMember(String number, int range) {
        Member member = getMember(number);
        RangeEnum rangeEnum = RangeEnum.getRangeByVal(range);
        if (member == null || rangeEnum == null) {
            return Collections.emptyList();
        }
        List<Member> result = new ArrayList<>();
        switch (rangeEnum) {
            case ONLY:
                result.add(member);
                break;
            case DIRECTSUB:
                result.add(member);
                result.addAll(member.getChildren());
                break;
            case DIRECTSUB_EXCLUDE:
                result.addAll(member.getChildren());
                break;
            case ALL:
                collect(member, result);
                break;
            case ALL_EXCLUDE:
                collect(member, result);
                // collect adds the member first, so index 0 is the member itself.
                result.remove(0);
                break;
            default:
                // Any other known range gives the leaves below the member.
                result.addAll(member.getLeaf());
                break;
        }
        return result;
    }

    /**
     * The ancestors of a member, the nearest first, after the member itself when asked.
     */
    public List<Member> getParents(Member member, boolean includeSelf) {
        init();
        List<Member> parents = new ArrayList<>();
        // Looking the member up by id here maps a member from another tree to this tree's member
        // of the same id.
        Member current = member == null ? null : idMember.get(member.getId());
        if (current != null && includeSelf) {
            parents.add(current);
        }
        while (current != null && current.getParentId() != null) {
            current = idMember.get(current.getParentId());
            // Stops at an unknown parent, or when a parent cycle leads back to a member already
            // listed.
            if (current == null || parents.contains(current)) {
                break;
            }
            parents.add(current);
        }
        return parents;
    }

    /**
     * The members under the same parent, with the member itself when asked.
     */
    public List<Member> getBrother(Member member, boolean includeSelf) {
        init();
        Member current = member == null ? null : idMember.get(member.getId());
        if (current == null) {
            return Collections.emptyList();
        }
        Member parent = current.getParentId() == null ? null : idMember.get(current.getParentId());
        // A copy, so removing the member does not change roots or the parent's children.
        List<Member> brothers = new ArrayList<>(parent == null ? roots : parent.getChildren());
        if (!includeSelf) {
            brothers.remove(current);
        }
        return brothers;
    }

    /**
     * All members below a member, after the member itself when asked.
     */
    public List<Member> getChildren(Member member, boolean includeSelf) {
        Member current = member == null ? null : getMember(member.getId());
        if (current == null) {
            return Collections.emptyList();
        }
        List<Member> result = new ArrayList<>();
        collect(current, result);
        if (!includeSelf) {
            // The member itself is always first, from collect.
            result.remove(0);
        }
        return result;
    }
}
