package kd.epm.eb.common.utils;

/**
 * The switches of the detailed logs: a method logs its full payloads only while the switch
 * "logSign:<class>:<method>" is set to true in the distributed cache.
 */
public class LogSignHelper {

    public static boolean needLog(String className, String method) {
        // A missing key or a non-Boolean value leaves logging off.
        return Boolean.TRUE.equals(CacheServiceHelper.get("logSign:" + className + ":" + method, Boolean.class));
    }
}
