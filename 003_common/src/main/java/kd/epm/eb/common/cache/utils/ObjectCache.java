package kd.epm.eb.common.cache.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Shares one instance of each repeated value (member numbers, ids, codes) among the cached members.
 */
public class ObjectCache {

    private static final ObjectCache INSTANCE = new ObjectCache();

    /**
     * Strings and Longs share one map without clashing, because a String never equals a Long.
     * Entries are never removed, so the map grows with every distinct value.
     */
    private final Map<Object, Object> values = new ConcurrentHashMap<>();

    public static ObjectCache get() {
        return INSTANCE;
    }

    public String valueOf(String value) {
        // Returns the first instance stored for an equal value; later equal values are not kept.
        return value == null ? null : (String) values.computeIfAbsent(value, v -> v);
    }

    public Long valueOf(Long value) {
        return value == null ? null : (Long) values.computeIfAbsent(value, v -> v);
    }

    public Long valueOf(long value) {
        return valueOf(Long.valueOf(value));
    }
}
