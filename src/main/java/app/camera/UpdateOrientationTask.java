package app.camera;

import app.camera2.CameraDevice;

/**
 * Runnable that reapplies the display orientation, restarting the preview around the change.
 */
public final class UpdateOrientationTask implements Runnable {

    public final CameraController controller;

    public UpdateOrientationTask(CameraController controller) {

        this.controller = controller;

    }
    @Override
    public final void run() {
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            controller.log("Updating orientation");

            if (CameraDevice.switchingCamera ||
                    CameraDevice.cameraBusy ||
                    controller.state.config == null) {
                controller.log("Camera is busy.");
                return;
            }

            CameraDevice device = controller.state.config.device;

            if (CameraDevice.camera != null) {
                // The preview is stopped before the orientation is changed and started again
                // afterwards.
                CameraDevice.camera.stopPreview();
                try {
                    CameraDevice.camera.setDisplayOrientation(device
                            .getDisplayOrientation());
                } catch (Exception e) {
                    // The preview restarts even when the orientation change fails.
                    e.printStackTrace();
                }
                CameraDevice.camera.startPreview();
            }
        }
    }
}
