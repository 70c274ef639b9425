// Stand-in for the host platform's JSON utility: the host's JSON serialisation (SerializationUtils).
package kd.bos.util;

import java.io.IOException;

import kd.bos.dataentity.serialization.SerializationUtils;

public class JSONUtils {
    public static String toString(Object value) throws IOException {
        return SerializationUtils.toJsonString(value);
    }

    public static <T> T cast(String json, Class<T> type) throws IOException {
        return SerializationUtils.fromJsonString(json, type);
    }
}
