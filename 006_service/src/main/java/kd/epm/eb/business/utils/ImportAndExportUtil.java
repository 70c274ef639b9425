package kd.epm.eb.business.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import kd.bos.cache.CacheFactory;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * Files of imports and exports.
 */
public class ImportAndExportUtil {

    /**
     * Writes the workbook as a temporary xlsx file kept for that many seconds; its download URL.
     */
    public static String writeFile(Workbook workbook, String fileName, int expireSeconds) {
        // The whole workbook is held in memory before it goes to the temp file cache.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            workbook.write(out);
            return CacheFactory.getCommonCacheFactory().getTempFileCache()
                    .saveAsUrl(fileName + ".xlsx", new ByteArrayInputStream(out.toByteArray()), expireSeconds);
        } catch (IOException e) {
            // A write failure is rethrown unchecked, so callers need not declare IOException.
            throw new UncheckedIOException(e);
        }
    }
}
