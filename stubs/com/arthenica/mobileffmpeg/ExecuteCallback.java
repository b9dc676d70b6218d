// Stand-in for mobile-ffmpeg's com.arthenica.mobileffmpeg.ExecuteCallback (mobile-ffmpeg 4.4 is
// not served by any registry): the result callback of an asynchronous FFmpeg execution.
package com.arthenica.mobileffmpeg;

public interface ExecuteCallback {

    /**
     * @param executionId id of the execution that completed
     * @param returnCode  0 on success, 255 on cancel, other values on error
     */
    void apply(long executionId, int returnCode);
}
