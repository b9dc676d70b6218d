// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.AsyncFFmpegExecuteTask (not served by
// any registry): runs one FFmpeg command off the main thread and hands its return code to the
// callback. Without the native library the command fails with Config's "not available" result.
package com.arthenica.mobileffmpeg;

import android.os.AsyncTask;

public class AsyncFFmpegExecuteTask extends AsyncTask<Void, Integer, Integer> {
    private final long executionId;
    private final String command;
    private final ExecuteCallback executeCallback;

    public AsyncFFmpegExecuteTask(final long executionId, final String command,
                                  final ExecuteCallback executeCallback) {
        this.executionId = executionId;
        this.command = command;
        this.executeCallback = executeCallback;
    }

    @Override
    protected Integer doInBackground(final Void... unused) {
        return Config.execute(executionId, command);
    }

    @Override
    protected void onPostExecute(final Integer returnCode) {
        if (executeCallback != null) {
            executeCallback.apply(executionId, returnCode);
        }
    }
}
