// Stand-in for the host platform's server time.
package kd.bos.servicehelper;

import java.util.Date;

public class TimeServiceHelper {
    public static Date now() {
        return new Date();
    }

    /** Server time in milliseconds. */
    public static long getTimeStamp() {
        return System.currentTimeMillis();
    }
}
