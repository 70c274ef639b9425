package kd.epm.eb.common.utils.excelImport;

import java.io.Closeable;

import org.apache.commons.io.IOUtils;

public class POIUtils {

    /**
     * Closes the stream, if any, and ignores a failure to close.
     */
    public static void safeClose(Closeable closeable) {
        // A null argument does nothing.
        IOUtils.closeQuietly(closeable);
    }
}
