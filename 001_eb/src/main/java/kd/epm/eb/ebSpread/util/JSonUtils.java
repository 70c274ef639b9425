package kd.epm.eb.ebSpread.util;

import com.alibaba.fastjson.JSON;

public class JSonUtils {

    /**
     * One JSON member, "key":value, with the value written as JSON.
     */
    public static String toJSON(String key, Object value) {
        // Both parts are quoted and escaped: key "a" with value 1 gives "a":1, with no braces
        // around it.
        return JSON.toJSONString(key) + ":" + JSON.toJSONString(value);
    }
}
