package kd.epm.eb.common.utils;

public class LogUtils {

    /**
     * The milliseconds since a System.nanoTime() reading.
     */
    public static long use(long beginNano) {
        // Integer division drops the part below one millisecond, so 1.9ms gives 1.
        return (System.nanoTime() - beginNano) / 1_000_000L;
    }
}
