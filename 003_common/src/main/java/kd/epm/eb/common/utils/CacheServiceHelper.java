package kd.epm.eb.common.utils;

import kd.bos.cache.CacheFactory;

/**
 * Values the budgeting app shares through the platform's cache.
 */
public class CacheServiceHelper {

    private static final String REGION = "epm_eb";

    /**
     * The value kept under the key, when it is of the type; else null.
     */
    public static <T> T get(String key, Class<T> type) {
        Object value = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static void remove(String key) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).remove(key);
    }
}
