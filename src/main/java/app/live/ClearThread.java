/*
 * Deletes the stored capture data for the current phone uid on its own thread, so the caller is
 * not blocked by disk work. The still, thumbnail, image data and mp4 folders are removed on every
 * run. The metadata and stop event folders are removed only when the constructor flag is set.
 */
package app.live;

import java.io.File;
import java.io.IOException;

import files.FileUtils;

public final class ClearThread extends Thread {
    private final boolean clearMetadata;

    public ClearThread(boolean clearMetadata) {
        this.clearMetadata = clearMetadata;
    }

    @Override
    public final void run() {
        try {
            // All seven folder paths are resolved before any deletion. getDataDir creates a folder
            // it cannot find, and if one cannot be made the run ends before anything is deleted.
            final File metadataDir = MetadataQueue.getDataDir("metadata");
            final File stopEventDataDir = MetadataQueue.getDataDir("stopeventdata");
            final File stillDir = MetadataQueue.getDataDir("still");
            final File thumbDir = MetadataQueue.getDataDir("thumb");
            final File imageDataDir = MetadataQueue.getDataDir("imagedata");
            final File mp4 = MetadataQueue.getDataDir("mp4");
            final File mp4Files = MetadataQueue.getDataDir("mp4files");

            // With the flag off, queued metadata records survive, so they can still be uploaded
            // after the media is cleared.
            if (clearMetadata) {
                FileUtils.delete(metadataDir);
                FileUtils.delete(stopEventDataDir);
            }
            FileUtils.delete(stillDir);
            FileUtils.delete(thumbDir);
            FileUtils.delete(imageDataDir);
            FileUtils.delete(mp4);
            FileUtils.delete(mp4Files);
        } catch (IOException e) {
            // directories that cannot be created or deleted are left as they are
        }

    }
}
