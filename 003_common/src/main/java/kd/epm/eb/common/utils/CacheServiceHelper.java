package kd.epm.eb.common.utils;

import kd.bos.cache.CacheFactory;

/**
 * Values the budgeting app shares through the platform's cache.
 */
public class CacheServiceHelper {

    private static final String REGION = "epm_eb";

    public static void remove(String key) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).remove(key);
    }
}
