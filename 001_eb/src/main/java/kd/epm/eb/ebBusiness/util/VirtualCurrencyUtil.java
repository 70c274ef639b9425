package kd.epm.eb.ebBusiness.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.epm.eb.common.enums.SysDimensionEnum;

/**
 * The currencies behind the virtual currency members of an entity.
 */
public class VirtualCurrencyUtil {

    /**
     * The entity member and its parent: the first carries the entity currency (EC), the second
     * the parent currency (PC), each in its "currency" property. An entity without a parent is its
     * own parent.
     */
    public static List<DynamicObject> getVirtualCurr(Object orgId) {
        // Empty when no entity member has that id; otherwise always exactly two entries.
        List<DynamicObject> result = new ArrayList<>(2);
        DynamicObject org = BusinessDataServiceHelper.loadSingle(orgId, SysDimensionEnum.Entity.getMemberTreemodel());
        if (org != null) {
            result.add(org);
            DynamicObject parent = org.getDynamicObject("parent");
            // For a root entity the same object fills both places, so its own currency serves as
            // both EC and PC.
            result.add(parent != null ? parent : org);
        }
        return result;
    }
}
