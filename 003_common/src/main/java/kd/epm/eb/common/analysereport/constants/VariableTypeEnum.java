package kd.epm.eb.common.analysereport.constants;

/**
 * The kinds of analysis-report objects and the entity each is kept in.
 */
public enum VariableTypeEnum {
    RptSection("eb_rptsection");

    /**
     * The entity name for each kind, for example eb_rptsection for RptSection.
     */
    private final String metadata;

    VariableTypeEnum(String metadata) {
        this.metadata = metadata;
    }

    public String getMetadata() {
        return metadata;
    }
}
