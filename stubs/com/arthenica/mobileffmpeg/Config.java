// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.Config (not served by any registry).
// It keeps the last command output. No FFmpeg is bundled: an execution returns
// RETURN_CODE_UNSUPPORTED (1, FFmpeg's generic failure code) with an output that says why, unless
// it was cancelled first, which returns 255 as the library does.
package com.arthenica.mobileffmpeg;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Config {

    public static final String TAG = "mobile-ffmpeg";

    static final int RETURN_CODE_UNSUPPORTED = 1;

    private static final Set<Long> cancelled = Collections.synchronizedSet(new HashSet<Long>());
    private static volatile String lastCommandOutput = "";

    private Config() {
    }

    static int execute(final long executionId, final String command) {
        final int returnCode;
        if (cancelled.remove(executionId)) {
            returnCode = FFmpeg.RETURN_CODE_CANCEL;
            lastCommandOutput = "";
        } else {
            returnCode = RETURN_CODE_UNSUPPORTED;
            lastCommandOutput = "FFmpeg is not available in this build; command not run: " + command;
        }
        return returnCode;
    }

    static void cancel(final long executionId) {
        cancelled.add(executionId);
    }

    public static String getLastCommandOutput() {
        return lastCommandOutput;
    }

    public static void printLastCommandOutput(final int logPriority) {
        Log.println(logPriority, TAG, lastCommandOutput);
    }
}
