/*
 * Holds one member's attributes plus its tree links: the child list and the owning dimension.
 * AbstractTree.buildMemberTree sets the dimension, gives each member a fresh child list and fills
 * in the parent number. The children are then sorted by seq, and by number for equal seq. Most
 * other fields are plain values set by the loader.
 */
package kd.epm.eb.common.cache.impl;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * One member of a dimension or view tree; its children are kept in seq order.
 */
public class Member extends BaseCache {

    private static final long serialVersionUID = 1L;

    private String simpleName;
    private String showNumber;
    private String longNumber;
    private Long parentId;
    private String parentNumber;
    private String aggType;
    private String storageType;
    private int level;
    private int seq;
    private Long creator;
    private String source;
    private boolean disable;
    /**
     * Members start enabled and not disabled; the two flags are set independently.
     */
    private boolean enable = true;
    private String accountDirection;
    private String datatype;
    private boolean hasAgg;
    private String use;
    private boolean noLeafStorage;
    private String auditTrailUse;
    /**
     * Dimension.getAllMembersByDataSetId groups members by this value, so members without a
     * dataset fall together under a null key.
     */
    private Long datasetId;
    private boolean hasPeriodDistribution;
    private Long refViewId;
    /**
     * Transient, so a deserialized member has no dimension, and ModelCacheHelper then returns null
     * or empty results for it.
     */
    private transient Dimension dimension;
    /**
     * Starts empty; a child list set to null is treated as a leaf by isLeaf.
     */
    private List<Member> children = new ArrayList<>();

    public String getSimpleName() {
        return simpleName;
    }

    public void setSimpleName(String simpleName) {
        this.simpleName = simpleName;
    }

    public String getShowNumber() {
        return showNumber;
    }

    public void setShowNumber(String showNumber) {
        this.showNumber = showNumber;
    }

    /**
     * The numbers from the root down to this member, joined with "!".
     */
    public String getLongNumber() {
        return longNumber;
    }

    public void setLongNumber(String longNumber) {
        this.longNumber = longNumber;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    /**
     * Package-private, so only classes in this package set it, such as the tree builder when it
     * links a child to its parent.
     */
    void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getAggType() {
        return aggType;
    }

    public void setAggType(String aggType) {
        this.aggType = aggType;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public int getLevel() {
        return level;
    }

    /**
     * A null level is stored as 0.
     */
    public void setLevel(Integer level) {
        this.level = level == null ? 0 : level;
    }

    public int getSeq() {
        return seq;
    }

    /**
     * A null seq is stored as 0, which sorts the member before positive seqs among its siblings.
     */
    public void setSeq(Integer seq) {
        this.seq = seq == null ? 0 : seq;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setAccountDirection(String accountDirection) {
        this.accountDirection = accountDirection;
    }

    public String getDatatype() {
        return datatype;
    }

    public void setDatatype(String datatype) {
        this.datatype = datatype;
    }

    public void setHasAgg(boolean hasAgg) {
        this.hasAgg = hasAgg;
    }

    public void setUse(String use) {
        this.use = use;
    }

    public void setNoLeafStorage(boolean noLeafStorage) {
        this.noLeafStorage = noLeafStorage;
    }

    public void setAuditTrailUse(String auditTrailUse) {
        this.auditTrailUse = auditTrailUse;
    }

    /**
     * The dataset of an account member; null for other members.
     */
    public Long getDatasetId() {
        return datasetId;
    }

    public void setDatasetId(Long datasetId) {
        this.datasetId = datasetId;
    }

    public void setHasPeriodDistribution(boolean hasPeriodDistribution) {
        this.hasPeriodDistribution = hasPeriodDistribution;
    }

    public void setRefViewId(Long refViewId) {
        this.refViewId = refViewId;
    }

    /**
     * Left out of JSON output.
     */
    @JsonIgnore
    public Dimension getDimension() {
        return dimension;
    }

    public void setDimension(Dimension dimension) {
        this.dimension = dimension;
    }

    public List<Member> getChildren() {
        return children;
    }

    public void setChildren(List<Member> children) {
        this.children = children;
    }

    public boolean isLeaf() {
        return children == null || children.isEmpty();
    }

    /**
     * The leaf members below this one; the member itself when it is a leaf.
     */
    @JsonIgnore
    public List<Member> getLeaf() {
        // Walks down depth-first; for example, a member with leaf child B and child C, whose only
        // child is D, gives [B, D].
        List<Member> leaves = new ArrayList<>();
        if (isLeaf()) {
            leaves.add(this);
        } else {
            for (Member child : children) {
                leaves.addAll(child.getLeaf());
            }
        }
        return leaves;
    }

    @Override
    public String toString() {
        // Returns the number, which may be null.
        return getNumber();
    }
}
