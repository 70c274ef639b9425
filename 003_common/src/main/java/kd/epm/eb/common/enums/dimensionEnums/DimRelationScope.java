package kd.epm.eb.common.enums.dimensionEnums;

/**
 * Where a dimension relation applies (epm_dimensionrelation.affectrange): the whole model, or the
 * business models it names.
 */
public enum DimRelationScope {
    /**
     * Stored as the string codes "1" and "2", not as the names.
     */
    MODEL("1"), BIZMODEL("2");

    private final String index;

    DimRelationScope(String index) {
        this.index = index;
    }

    public String getIndex() {
        return index;
    }
}
