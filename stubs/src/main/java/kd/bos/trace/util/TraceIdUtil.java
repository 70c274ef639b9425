// Stand-in for the host platform's trace ids: a trace id is written as hexadecimal.
package kd.bos.trace.util;

public class TraceIdUtil {
    /** The number a hexadecimal trace id stands for; 0 for none. */
    public static long hexToId(String hex) {
        return hex == null || hex.isEmpty() ? 0L : Long.parseUnsignedLong(hex, 16);
    }
}
