package kd.epm.eb.common.utils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.epm.eb.common.model.BizModel;

public class CommonUtils {

    /**
     * The model of the given number (its shown number); a business error when there is none.
     */
    public static BizModel getModel(String modelNumber) {
        // The lookup is by shown number, and the business error names the number that was asked
        // for.
        DynamicObject model = QueryServiceHelper.queryOne("epm_model", "id", new QFilter("shownumber", "=", modelNumber).toArray());
        if (model == null) {
            throw new KDBizException(ResManager.loadResFormat("体系“%1”不存在。", "CommonUtils_0", "epm-eb-common", modelNumber));
        }
        // Only the id is read; the model object is built from it.
        return new BizModel(model.getLong("id"));
    }
}
