/*
 * Turns text into gzip bytes and back. compress encodes the string as UTF-8 before gzipping.
 * uncompress returns the inflated bytes, which the caller decodes as UTF-8 to get the text back.
 * Any IOException becomes a KDException with the system error code.
 */
package kd.epm.eb.ebSpread.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

/**
 * Gzip of the spreadsheet JSON, the form it is stored and sent in.
 */
public class GZIPUtils {

    public static byte[] compress(String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The gzip stream must be closed before toByteArray so that its trailer is written; the
        // try-with-resources closes it first.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
        return out.toByteArray();
    }

    public static byte[] uncompress(byte[] data) {
        try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return gzip.readAllBytes();
        } catch (IOException e) {
            throw new KDException(e, BosErrorCode.systemError);
        }
    }
}
