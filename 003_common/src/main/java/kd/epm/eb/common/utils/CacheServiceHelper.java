package kd.epm.eb.common.utils;

import kd.bos.cache.CacheFactory;
import kd.epm.eb.common.cache.ModelCacheContext;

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
        // A missing key and a value of another type both give null.
        return type.isInstance(value) ? type.cast(value) : null;
    }

    public static void remove(String key) {
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(REGION).remove(key);
    }

    /**
     * Drops what is cached of an entity's objects.
     */
    public static void clearEntityCache(String entityNumber) {
        // The entity number is used as the region, so this empties that whole region rather than
        // one key of epm_eb.
        CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(entityNumber).removeAll();
    }

    /**
     * Drops the cached models before an upgrade reads them, so that each is read again.
     */
    public static void clearCacheByScenVer() {
        ModelCacheContext.removeAllModel();
    }
}
