package app.camera;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Log;

import app.camera2.CameraDevice;
import app.camera2.VideoRecorder;
import app.camera2.VideoRecorder2;
import session.CameraSession;

/**
 * Runnable that starts a recording session under CameraController.lock. With controller.live set
 * it builds a VideoRecorder and retries on failure; otherwise it drives the recorder owned by the
 * config.
 */
public final class StartSessionTask implements Runnable {

    public final CameraController controller;

    public final CameraDevice.RecordingEventListener listener;

    public final String key;

    public final boolean videoEnabled;

    public final boolean audioEnabled;

    public final boolean isLive;

    public final String profile;

    public final String outputPath;

    public StartSessionTask(CameraController controller,
                            String key,
                            CameraDevice.RecordingEventListener listener,
                            boolean isLive,
                            boolean audioEnabled,
                            boolean videoEnabled,
                            String profile,
                            String outputPath) {

        this.controller = controller;
        this.key = key;
        this.listener = listener;
        this.isLive = isLive;
        this.audioEnabled = audioEnabled;
        this.videoEnabled = videoEnabled;
        this.profile = profile;
        this.outputPath = outputPath;

    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void run() {
        // Everything below reads and writes controller and CameraDevice state, so it must hold the
        // shared lock like the other tasks.
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            controller.log("Starting Media Session");
            if (controller.state == null || controller.state.config == null)
                return;

            // Detect duplicate session
            if (controller.sessionStarted) {
                controller.log("Can't start session. Session has started!");
                return;
            }

            // Set before any setup so a second start posted meanwhile is refused; it is cleared
            // again only on the failure path.
            controller.sessionStarted = true;

            if (controller.live) {

                try {

                    VideoRecorder recorder = new VideoRecorder(key, listener, isLive);
                    // The new recorder is published as the current session before configuration,
                    // so it stays current even if the later steps throw.
                    CameraSession.current = recorder;
                    recorder.audioEnabled = audioEnabled;
                    recorder.videoEnabled = videoEnabled;
                    controller.state.config.device.setQualityLevel(profile, outputPath);
                    controller.state.config.start();
                    CameraController.resumeSession(controller);
                    // A successful start resets the failure count that the retry path below
                    // increments.
                    controller.retryCount = 0;

                } catch (Exception ex) {

                    try {

                        // This sleep runs while the lock is still held, so every other task waits
                        // the full second too.
                        Thread.sleep(1000);

                        // Cleanup previously allocated resources
                        controller.releaseSession();
                        // Must be cleared before reposting, or the reposted task would stop at the
                        // duplicate-session check.
                        controller.sessionStarted = false;

                        // The retry is a fresh task with identical arguments; it keeps being
                        // reposted on every failure, with no upper limit.
                        controller.post(new StartSessionTask(
                                controller,
                                this.key,
                                this.listener,
                                this.isLive,
                                this.audioEnabled,
                                this.videoEnabled,
                                this.profile,
                                this.outputPath));

                        // Post-increment compares the old value, so the error is first reported on
                        // the twelfth consecutive failure and on every failure after that.
                        if (controller.retryCount++ > 10) {
                            CameraDevice.writeCrashReport(Log.getStackTraceString(ex));
                        }

                    } catch (InterruptedException e) {

                        controller.log(e.toString());

                    }

                }

            }

            // The live path ends here whether it succeeded or failed; the rest applies only to the
            // non-live recorder.
            if (controller.live) return;

            VideoRecorder2 recorder = controller.state.config.recorder;
            recorder.listener = listener;
            recorder.key = key;

            recorder.audioDisabled = !audioEnabled;
            recorder.videoDisabled = !videoEnabled;

            // Only element 1 of the parsed profile is used, as the bit rate.
            int bitrate = VideoRecorder2.parseQualityParams(profile)[1];

            recorder.bitRate = bitrate;

            // Ensure the preview is not active before starting
            boolean wasPreviewingBeforeStart = controller.state.config.device
                    .mStreaming;

            // If watchdog is running, we don't start recording again
            boolean wasRecordingBeforeStart = controller.state.config.recorder.
                    isWatchdogRunning();

            // sessionStarted stays true on these early returns even though recording was not
            // begun.
            if (wasPreviewingBeforeStart || wasRecordingBeforeStart)
                return;

            controller.state.config.recorder.beginRecording();

            controller.cancelPending();
        }
    }

}
