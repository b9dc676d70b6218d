/*
 * Player that wraps an ExoPlayerImpl. For rtmps URLs it first starts an asynchronous FFmpeg job
 * that copies the live FLV stream without re-encoding to FLV over local UDP. It then rewrites the
 * source URL to that UDP address before handing it to the delegate. Other calls forward to the
 * delegate, and release also cancels the FFmpeg task.
 */
package app.player;

import com.arthenica.mobileffmpeg.FFmpeg;

import app.device.tasks.DownloadSuccessCallback;

public final class FfmpegPlayer extends AbstractPlayer implements StreamConfig.StreamCallback {
    public PlayerEventListener listener;
    public StreamConfig stream = null;
    public final PlayerBackend delegate;

    public FfmpegPlayer(ExoPlayerImpl player) {
        delegate = player;
    }

    @Override
    public void stop() {
        // Stopping fully releases both the FFmpeg task and the delegate.
        release();
    }

    @Override
    public void setErrorReporter(ErrorReporter analytics) {
        errorReporter = analytics;
        delegate.setErrorReporter(analytics);
    }

    @Override
    public void prepare(media.MediaSource src, PlayerEventListener getListener) {
        listener = getListener;

        // RTMPS streams are relayed by FFmpeg to a local UDP endpoint that the delegate plays
        if (((String) src.url).substring(0, 5).contentEquals("rtmps")) {
            final StreamConfig streamConfig = new StreamConfig();
            stream = streamConfig;

            streamConfig.inputUrl = (String) src.url;

            final String command;

            streamConfig.outputUrl = "udp://127.0.0.1:1234";
            // Input and output use low-delay and no-buffer flags. "-c copy" remuxes without
            // decoding.
            command = "-vsync 0 -frame_drop_threshold 1.0 -max_delay 0 -fflags nobuffer " +
                "-flags low_delay -f live_flv -i " + toCommandArgument(streamConfig.inputUrl) +
                " -c copy " +
                "-fflags flush_packets -flush_packets 1 -flags low_delay -tune zerolatency " +
                "-muxdelay 0 -muxpreload 0 -threads 0 -f flv " +
                streamConfig.outputUrl;
            streamConfig.callback = this;

            final DownloadSuccessCallback callback = new DownloadSuccessCallback(18, streamConfig);

            // The returned id is kept so release() can cancel this execution.
            final long taskId = FFmpeg.executeAsync(command, callback);

            streamConfig.taskId = taskId;
            // The caller's MediaSource is changed in place, so it holds the UDP address
            // afterwards.
            src.url = stream.outputUrl;
        } else {
            src.url = (String) src.url;
        }

        delegate.prepare(src, getListener);
    }

    /**
     * Percent-encodes control characters, space, DEL and both quote marks so the URL stays one
     * command token. For example "a b" becomes "a%20b" and '"' becomes "%22".
     */
    private static String toCommandArgument(String url) {
        final StringBuilder builder = new StringBuilder(url.length());
        for (int i = 0; i < url.length(); i++) {
            final char c = url.charAt(i);
            if (c <= ' ' || c == 0x7F || c == '"' || c == '\'') {
                builder.append(String.format("%%%02X", (int) c));
            } else {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    @Override
    public boolean isReady() {
        return delegate.isReady();
    }

    @Override
    public void setVisibility(int visibility) {
        delegate.setVisibility(visibility);
    }

    @Override
    public void release() {
        // stream is never cleared, so a later release cancels the same task id again.
        if (stream != null) {
            FFmpeg.cancel(stream.taskId);
        }

        delegate.release();
        listener = null;
    }

    @Override
    public int getState() {
        return delegate.getState();
    }
}
