package kd.epm.eb.common.utils;

import kd.bos.db.DB;
import kd.bos.servicehelper.DBServiceHelper;
import kd.epm.eb.common.constant.BgBaseConstant;

public class CubeUtils {

    /**
     * Gives the model a new version, so that what was read of it before counts as changed.
     */
    public static void updateCubeVersion(Long modelId) {
        // A fresh global id is written as the version, so each call stores a new value.
        DB.execute(BgBaseConstant.epm, "update t_eb_model set fversion = ? where fid = ?",
                new Object[]{DBServiceHelper.genGlobalLongId(), modelId});
    }
}
