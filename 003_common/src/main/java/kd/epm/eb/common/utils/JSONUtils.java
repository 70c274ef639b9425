package kd.epm.eb.common.utils;

import kd.epm.eb.common.utils.base.JsonUtils;

public class JSONUtils {

    /**
     * The object as JSON text.
     */
    public static String toString(Object value) {
        return JsonUtils.getJsonString(value);
    }
}
