// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.FFmpeg (mobile-ffmpeg 4.4 ships native
// FFmpeg builds and is not served by any registry). This build has no FFmpeg, so every execution
// ends with a failure return code and says so in the last command output; nothing is faked.
package com.arthenica.mobileffmpeg;

import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicLong;

public class FFmpeg {

    public static final int RETURN_CODE_SUCCESS = 0;

    public static final int RETURN_CODE_CANCEL = 255;

    static final AtomicLong executionIdCounter = new AtomicLong(3000);

    private FFmpeg() {
    }

    /**
     * Runs the command on the shared thread pool and reports its return code to the callback on
     * the main thread.
     *
     * @return the id of this execution, usable with {@link #cancel(long)}
     */
    public static long executeAsync(final String command, final ExecuteCallback executeCallback) {
        final long executionId = executionIdCounter.incrementAndGet();
        new AsyncFFmpegExecuteTask(executionId, command, executeCallback)
            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return executionId;
    }

    /** Cancels the given execution; an execution that already ended is left as it is. */
    public static void cancel(final long executionId) {
        Config.cancel(executionId);
    }
}
