// Stand-in for the host platform's temporary-file cache: the content is written to a file under the
// system temp directory and its URL is returned for download.
package kd.bos.cache;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import kd.bos.db.DB;

public class TempFileCache {
    TempFileCache() {
    }

    /** Saves the stream as a file of that name and returns its URL; the timeout (s) is not enforced. */
    public String saveAsUrl(String name, InputStream in, int timeout) {
        try {
            Path dir = Files.createDirectories(Path.of(System.getProperty("java.io.tmpdir"), "tempfile",
                    Long.toString(DB.genGlobalLongId())));
            Path file = dir.resolve(name);
            Files.copy(in, file, StandardCopyOption.REPLACE_EXISTING);
            return file.toUri().toString();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
