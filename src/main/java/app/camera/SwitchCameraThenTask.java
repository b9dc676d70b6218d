package app.camera;

import java.io.IOException;

import app.camera2.CameraDevice;

/**
 * Runnable that applies a focus mode between optional callback hooks, pausing and resuming any
 * session.
 */
public final class SwitchCameraThenTask implements Runnable {

    public final CameraController controller;

    public final CameraController.CompletionCallback callback;

    public final String focusMode;

    public SwitchCameraThenTask(CameraController controller,
                                CameraController.CompletionCallback callback,
                                String focusMode) {

        this.controller = controller;
        this.callback = callback;
        this.focusMode = focusMode;

    }

    @Override
    public final void run() {
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            controller.log("Switching Camera");

            if (CameraDevice.switchingCamera ||
                    CameraDevice.cameraBusy ||
                    controller.state.config == null) {
                controller.log("Camera is busy. Can't take high res image.");
                return;
            }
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

            if (wasStreamingBeforeSwitch) {
                controller.sessionStarted = true;
            }

            try {

                if (callback != null) {
                    // Runs after the session has been paused and before the focus mode is changed.
                    callback.beforeRun();
                }

                CameraDevice device = controller.state.config.device;
                device.playFile(focusMode);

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
                if (callback != null) {
                    callback.afterRun();
                }
            }

        }
    }
}
