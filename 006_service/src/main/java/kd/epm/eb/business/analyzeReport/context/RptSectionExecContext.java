package kd.epm.eb.business.analyzeReport.context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.epm.eb.common.cache.IModelCacheHelper;

/**
 * The run of report sections: the sections, their model and business model, the member of each
 * parameter dimension, the values of the dimension variables and whether a workbook is made.
 */
public class RptSectionExecContext {

    /**
     * These collections are never replaced; callers fill them through the getters before the run.
     * A key missing from a map means no value was given.
     */
    private final Map<String, String> paramDimValues = new HashMap<>();
    private final Map<String, String> dimVarValues = new HashMap<>();
    private final Collection<Long> rptSectionIds = new ArrayList<>();
    private Long modelId;
    private Long bizModelId;
    private IModelCacheHelper modelCacheHelper;
    /**
     * False by default, so no workbook is made unless it is set.
     */
    private boolean needWorkbook;

    /** Dimension number to the member number it takes. */
    public Map<String, String> getParamDimValues() {
        return paramDimValues;
    }

    /** Variable name to the member number it stands for. */
    public Map<String, String> getDimVarValues() {
        return dimVarValues;
    }

    public Collection<Long> getRptSectionIds() {
        return rptSectionIds;
    }

    public Long getModelId() {
        return modelId;
    }

    public void setModelId(Long modelId) {
        this.modelId = modelId;
    }

    public void setBizModelId(Long bizModelId) {
        this.bizModelId = bizModelId;
    }

    public void setModelCacheHelper(IModelCacheHelper modelCacheHelper) {
        this.modelCacheHelper = modelCacheHelper;
    }

    public boolean isNeedWorkbook() {
        return needWorkbook;
    }

    public void setNeedWorkbook(boolean needWorkbook) {
        this.needWorkbook = needWorkbook;
    }
}
