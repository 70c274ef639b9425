package kd.epm.eb.common.utils.excelImport;

import java.io.Closeable;
import java.io.IOException;

public class POIUtils {

    /**
     * Closes the stream, if any, and ignores a failure to close.
     */
    public static void safeClose(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
            // nothing is left to do with a stream that does not close
        }
    }
}
