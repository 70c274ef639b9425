package kd.epm.eb.common.utils;

import com.alibaba.fastjson.JSON;

public class JSONUtils {

    /**
     * The object as JSON text.
     */
    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }
}
