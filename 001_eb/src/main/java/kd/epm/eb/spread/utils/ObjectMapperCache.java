/*
 * Keeps one Jackson ObjectMapper per class key in a concurrent map, creating it on first request
 * and reusing it afterwards.
 */
package kd.epm.eb.spread.utils;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.concurrent.ConcurrentHashMap;

public class ObjectMapperCache {

    private static final ConcurrentHashMap<Class<?>, ObjectMapper> CACHE = new ConcurrentHashMap<>();

    public static ObjectMapper getObjectMapper(Class<?> clazz) {
        return CACHE.computeIfAbsent(clazz, key -> new ObjectMapper());
    }
}
