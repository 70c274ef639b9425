package kd.epm.eb.common.shrek.controller;

import kd.bos.dataentity.entity.DynamicObject;
import kd.epm.eb.common.utils.ModelServiceHelper;

public class ShrekOlapServiceHelper {

    /**
     * Whether the model keeps one cube per dataset; the earlier EB models keep the model's own cube.
     */
    public static boolean needDMLOlap(DynamicObject model) {
        return !ModelServiceHelper.isEBModel(model);
    }
}
