package app.camera;

import android.hardware.Camera;

import java.io.IOException;

import app.camera2.CameraDevice;

/**
 * Runnable that toggles between camera 0 and 1, pausing any session or recording and resuming it
 * afterwards.
 */
public final class SwitchCameraTask implements Runnable {

    public final CameraController controller;

    public final int cameraId;

    public SwitchCameraTask(CameraController controller, int cameraId) {
        this.controller = controller;
        this.cameraId = cameraId;
    }

    @Override
    public final void run() {
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            controller.log("Switching Camera");

            // No request is made when a switch is already in progress, the camera is busy, or the
            // requested id is already active.
            if (CameraDevice.switchingCamera ||
                    CameraDevice.cameraBusy ||
                    controller.state.config == null ||
                    cameraId == controller.state.config.device.cameraId) {
                controller.log("Switching camera failed/ignored.");
                return;
            }

            // Set under the lock; it blocks other tasks until it is reset at the end.
            CameraDevice.switchingCamera = true;
            boolean wasPreviewingBeforeSwitch;

            wasPreviewingBeforeSwitch = controller.state.config.device
                    .mStreaming;

            boolean wasRecordingBeforeSwitch;

            wasRecordingBeforeSwitch = controller.state.config.recorder.
                    isWatchdogRunning();

            // Recorded before the teardown below because that teardown clears sessionStarted.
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

            // Restored so that a resumed session is still counted as started.
            if (wasStreamingBeforeSwitch) {
                controller.sessionStarted = true;
            }

            try {

                CameraDevice device = controller.state.config.device;
                // cameraId is ignored here: with more than one camera it just flips between 0 and
                // 1.
                if (Camera.getNumberOfCameras() != 1) {
                    device.cameraId = device.cameraId == 0 ? 1 : 0;
                    device.openCamera(device.cameraId);
                    device.startCamera(0);
                }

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
                // Reset whether the switch completed or threw.
                CameraDevice.switchingCamera = false;
            }
        }
    }
}
