package kd.epm.eb.ebBusiness.serviceHelper;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.epm.eb.common.cache.ModelCacheContext;
import kd.epm.eb.common.cache.impl.Dimension;
import kd.epm.eb.common.enums.SysDimensionEnum;

public class DimensionServiceHelper {

    /**
     * The user-defined dimensions of the model (members in the user-defined tree), number to name in
     * seq order; without the preset ones (such as Project) when excludePreset.
     */
    public static Map<String, String> getUserDefineDimensionNumAndNameByModel(Long modelId, boolean excludePreset) {
        // The linked map keeps the order of the model's dimension list.
        Map<String, String> dims = new LinkedHashMap<>();
        for (Dimension dimension : ModelCacheContext.getOrCreate(modelId).getDimensionList()) {
            // A dimension counts as user-defined when its members use Project's tree model. Preset
            // ones are dropped only when excludePreset is set.
            if (SysDimensionEnum.Project.getMemberTreemodel().equals(dimension.getMemberModel()) && !(excludePreset && dimension.isPreset())) {
                dims.put(dimension.getNumber(), dimension.getName());
            }
        }
        return dims;
    }
}
