package kd.epm.eb.common.ebcommon.common.log;

import kd.bos.logging.LogFactory;

public class BcmLogFactory {

    /**
     * A log that times the steps of the class, written at info level when info is on.
     */
    public static WatchLogger getWatchLogInstance(boolean info, Class<?> type) {
        // Each call returns a new WatchLogger; none is shared.
        return new WatchLogger(LogFactory.getLog(type), info);
    }
}
