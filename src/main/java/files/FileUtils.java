package files;

import java.io.File;
import java.io.IOException;

/**
 * File helpers for downloaded and queued files.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file, or a directory with everything in it. A missing file is not an error. */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    delete(child);
                }
            }
        }
        if (!file.delete()) {
            throw new IOException("Could not delete " + file.getPath());
        }
    }
}
