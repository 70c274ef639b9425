package kd.epm.eb.common.utils.ApproveBill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Basic information of the people on a bill.
 */
public class BasicInfoHelper {

    /**
     * The user's id, number and name, with the phone and e-mail when contact is asked.
     */
    public static Map<String, Object> getUserInfoData(DynamicObject user, boolean contact) {
        // A capacity of 8 holds all five possible keys without a resize.
        Map<String, Object> info = new HashMap<>(8);
        info.put("id", user.getLong("id"));
        info.put("number", user.getString("number"));
        info.put("name", user.getString("name"));
        // Without contact the phone and email keys are absent, not null.
        if (contact) {
            info.put("phone", user.getString("phone"));
            info.put("email", user.getString("email"));
        }
        return info;
    }
}
