package kd.epm.eb.common.params;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.epm.eb.common.constant.BgBaseConstant;
import kd.epm.eb.common.utils.convert.Convert;

public class ParamQueryServiceHelper {

    /**
     * Whether the parameter is switched on for the model; off when the model has no value for it.
     */
    public static boolean getBoolean(Long modelId, ParamEnum param) {
        String sql = "select fvalue from t_eb_modelparam where fmodelid = ? and fnumber = ?";
        // param.name() is the value matched against fnumber, so enum constants must keep the
        // parameter numbers exactly.
        try (DataSet ds = DB.queryDataSet("getModelParam", BgBaseConstant.epm, sql, new Object[]{modelId, param.name()})) {
            // Only the first row is read, and no row at all means off.
            return ds.hasNext() && Convert.toBool(ds.next().getString("fvalue"), false);
        }
    }
}
