package kd.epm.eb.common.analysereport.pojo.section;

import java.util.Map;

/**
 * A request to execute a section: the section, the model, the member of each parameter dimension
 * (dimension number to member number) and the values of the dimension variables (dimension number
 * to variable name to member number).
 */
public class RptSectionExecParam {

    private Long rptSectionId;
    private Long modelId;
    /**
     * Null until set. For example, {"Entity": "E1"} runs the section for member E1.
     */
    private Map<String, String> dimParamsVal;
    /**
     * Null until set. For example, {"Entity": {"v1": "E1"}} gives variable v1 of Entity the member
     * E1.
     */
    private Map<String, Map<String, String>> dimVarsVal;

    public Long getRptSectionId() {
        return rptSectionId;
    }

    public void setRptSectionId(Long rptSectionId) {
        this.rptSectionId = rptSectionId;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public Map<String, String> getDimParamsVal() {
        return dimParamsVal;
    }

    public void setDimParamsVal(Map<String, String> dimParamsVal) {
        this.dimParamsVal = dimParamsVal;
    }

    public Map<String, Map<String, String>> getDimVarsVal() {
        return dimVarsVal;
    }

    public void setDimVarsVal(Map<String, Map<String, String>> dimVarsVal) {
        this.dimVarsVal = dimVarsVal;
    }
}
