package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.enums.ApplicationTypeEnum;

public class ModelServiceHelper {

    /**
     * Whether the epm_model row is one of the earlier EB models.
     */
    public static boolean isEBModel(DynamicObject model) {
        return ApplicationTypeEnum.EB.getIndex().equals(model.getString("reporttype"));
    }
}
