package kd.epm.eb.model.utils;

import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.service.ServiceFactory;
import kd.epm.eb.common.cache.IModelCacheHelper;

public class DimMemberNumberUtil {

    /**
     * The number the code rule of the dimension's member tree gives a new member under the parent;
     * empty when the tree has no code rule. A read only looks at the number without taking it.
     */
    public static String getCodeNumber(IModelCacheHelper modelCache, String dimNumber, DynamicObject parent, boolean read) {
        // The code rule is looked up by the dimension's member tree entity, not by the dimension
        // number.
        String memberModel = modelCache.getDimension(dimNumber).getMemberModel();
        ICodeRuleService service = (ICodeRuleService) ServiceFactory.getService("ICodeRuleService");
        String number = read ? service.readNumber(memberModel, parent, null) : service.getNumber(memberModel, parent, null);
        // Callers get an empty string, never null.
        return number == null ? "" : number;
    }
}
