package kd.epm.eb.cube.dimension.entitys;

/**
 * The member a dimension-management action works on: a member of the dimension by its id, or a
 * member of a view by its view-member row id and the view.
 */
public class DimManagerInfo {

    private final long modelId;
    private final long dimensionId;
    /**
     * This is not final, because setMember may point the info at another row.
     */
    private long member;
    private final long viewId;
    /**
     * This is null when unset. A paste then skips the dataset check.
     */
    private Long dataset;

    public DimManagerInfo(long modelId, long dimensionId, long memberId) {
        // View id 0 means the dimension's own tree, so the member is a member id rather than a
        // view-member row id.
        this(modelId, dimensionId, memberId, 0L);
    }

    public DimManagerInfo(long modelId, long dimensionId, long viewMemberId, long viewId) {
        this.modelId = modelId;
        this.dimensionId = dimensionId;
        this.member = viewMemberId;
        this.viewId = viewId;
    }

    public long getModelId() {
        return modelId;
    }

    public long getDimensionId() {
        return dimensionId;
    }

    public long getMember() {
        return member;
    }

    /**
     * The Long is unboxed here, so null must not be passed.
     */
    public void setMember(Long member) {
        this.member = member;
    }

    public long getViewId() {
        return viewId;
    }

    public Long getDataset() {
        return dataset;
    }

    public void setDataset(Long dataset) {
        this.dataset = dataset;
    }
}
