package kd.epm.eb.common.utils.base;

import com.alibaba.fastjson.JSON;

public class JsonUtils {

    public static String getJsonString(Object value) {
        return JSON.toJSONString(value);
    }
}
