package kd.epm.eb.common.ebcommon.common.util;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class ThrowableHelper {

    /**
     * The stack trace of the throwable, with its causes, as text.
     */
    public static String toString(Throwable e) {
        // Each nested cause follows the top trace under its own "Caused by" line.
        return ExceptionUtils.getStackTrace(e);
    }
}
