package app.camera;

import android.content.SharedPreferences;

import java.io.IOException;

import app.camera2.CameraDevice;

/**
 * Runnable that stores a focus mode in preferences and restarts the preview, pausing and resuming
 * any session around it.
 */
public final class SetFocusModeTask implements Runnable {

    public final CameraController controller;

    public final String focusMode;

    public SetFocusModeTask(CameraController controller, String focusMode) {

        this.controller = controller;
        this.focusMode = focusMode;

    }

    @Override
    public final void run() {
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            // Uses the same log text and busy guard as the camera switch task.
            controller.log("Switching Camera");

            if (CameraDevice.switchingCamera ||
                    CameraDevice.cameraBusy ||
                    controller.state.config == null) {
                controller.log("Switching camera failed/ignored.");
                return;
            }

            // Blocks other camera tasks until it is cleared at the end.
            CameraDevice.switchingCamera = true;
            boolean wasPreviewingBeforeSwitch;

            wasPreviewingBeforeSwitch = controller.state.config.device
                    .mStreaming;

            boolean wasRecordingBeforeSwitch;

            wasRecordingBeforeSwitch = controller.state.config.recorder.
                    isWatchdogRunning();

            // Captured before the teardown below clears sessionStarted.
            boolean wasStreamingBeforeSwitch = controller.sessionStarted;

            if (controller.sessionStarted) {
                controller.sessionStarted = false;
            }

            if (wasRecordingBeforeSwitch) {
                controller.cancelPending();
                controller.state.config.recorder.stopWatchdog();
            }

            if (wasPreviewingBeforeSwitch) {
                controller.stopOutput(true);
            }

            if (controller.live && wasStreamingBeforeSwitch) {
                controller.releaseSession();
            }

            // Put back so the resume step below treats the session as running.
            if (wasStreamingBeforeSwitch) {
                controller.sessionStarted = true;
            }

            try {

                CameraDevice device = controller.state.config.device;
                SharedPreferences preferences = device.prefs;
                if (preferences != null) {
                    // The new mode is only written to preferences; setPreviewMode(0) is assumed to
                    // pick it up from there.
                    preferences.edit().putString("focusMode", focusMode).commit();
                }
                device.startCamera(0);

                if (wasStreamingBeforeSwitch) {
                    if (controller.live) {
                        CameraController.resumeSession(controller);
                    } else if (!wasPreviewingBeforeSwitch
                            && wasRecordingBeforeSwitch) {
                        controller.state.config.recorder.beginRecording();
                        controller.cancelPending();
                    }
                }

            } catch (IOException ioe) {
                controller.log(ioe.toString());
            } finally {
                // Cleared however the block above ends.
                CameraDevice.switchingCamera = false;
            }
        }
    }
}
