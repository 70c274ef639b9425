package kd.epm.eb.common.utils.base;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    /**
     * The object as JSON text; null for null.
     */
    public static String getJsonString(Object value) {
        // Null stays null instead of becoming the text "null".
        return value == null ? null : JSON.toJSONString(value);
    }
}
