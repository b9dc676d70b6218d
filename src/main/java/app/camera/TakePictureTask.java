package app.camera;

import app.camera2.CameraDevice;
import app.camera2.PictureSaver;

import java.io.IOException;

/**
 * Runnable that switches to preview mode 1 and takes a full picture through PictureSaver, pausing
 * and resuming any session.
 */
public final class TakePictureTask implements Runnable {

    public final CameraController controller;

    public TakePictureTask(CameraController controller) {
        this.controller = controller;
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

            // switchingCamera is not set here, so other tasks are not locked out during the
            // capture.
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

                CameraDevice device = controller.state.config.device;
                device.startCamera(1);

                PictureSaver ps = new PictureSaver(device);
                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                CameraDevice.camera.takePicture(null, null, ps);

                // The session resumes right away, without waiting for the picture callback to
                // finish.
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
            }
        }
    }
}
