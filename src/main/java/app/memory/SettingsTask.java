package app.memory;

import android.content.res.Resources;

import java.util.ArrayList;

/**
 * Appends a 1,000,000-byte buffer every 250 ms, so about 4 MB more is held each second until the
 * stop flag is set.
 */
public final class SettingsTask implements Runnable {
    @Override
    public final void run() {
        // keeps allocating 1 MB buffers until a stop is requested
        while(!SettingsHolder.stopRequested) {
            try {
                ArrayList<byte[]> retainedBuffers = SettingsHolder.retainedBuffers;
                retainedBuffers.size();
                retainedBuffers.add(new byte[1000000]);
                Thread.sleep(250L); // 250ms sleep
            } catch (InterruptedException ie) {
                Resources resources = SettingsHolder.appResources;
                ie.getMessage();
            }
        }
    }
}
