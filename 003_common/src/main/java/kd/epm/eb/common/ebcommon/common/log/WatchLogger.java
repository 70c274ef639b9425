package kd.epm.eb.common.ebcommon.common.log;

import kd.bos.logging.Log;

/**
 * A log that writes how long a step took: startWatch when it begins, infoEnd when it ends; a
 * logger made with watching off writes nothing.
 */
public class WatchLogger {

    private final Log log;
    private final boolean info;
    /**
     * Each thread keeps its own start time, so one logger can time steps running on several
     * threads at once.
     */
    private final ThreadLocal<Long> start = new ThreadLocal<>();

    WatchLogger(Log log, boolean info) {
        this.log = log;
        this.info = info;
    }

    public void startWatch() {
        start.set(System.currentTimeMillis());
    }

    public void infoEnd(String msg) {
        Long begin = start.get();
        if (info) {
            // Without a startWatch on this thread, the time is shown as 0ms.
            log.info("{} use {}ms", msg, begin == null ? 0 : System.currentTimeMillis() - begin);
        }
    }
}
