package kd.epm.eb.common.analysereport.pojo.section;

import java.util.Map;
import java.util.Set;

/**
 * The parameters a section takes: the dimensions whose member is given at run time, and per
 * dimension the dimension variables it uses.
 */
public class RptSectionDimParam {

    /**
     * Null until set. There is no empty default.
     */
    private Set<String> paramDimNums;
    /**
     * Keyed by dimension number, with the variable names used for each.
     */
    private Map<String, Set<String>> dimVars;

    public Set<String> getParamDimNums() {
        return paramDimNums;
    }

    public void setParamDimNums(Set<String> paramDimNums) {
        this.paramDimNums = paramDimNums;
    }

    public Map<String, Set<String>> getDimVars() {
        return dimVars;
    }

    public void setDimVars(Map<String, Set<String>> dimVars) {
        this.dimVars = dimVars;
    }
}
