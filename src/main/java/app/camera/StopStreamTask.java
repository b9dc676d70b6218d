package app.camera;

/**
 * Runnable that stops output under the shared lock without touching sessionStarted.
 */
public final class StopStreamTask implements Runnable {

    public final CameraController controller;

    public StopStreamTask(CameraController controller) {

        this.controller = controller;

    }

    @Override
    public final void run() {
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            controller.log("Stopping stream");
            controller.stopOutput(true);
        }
    }

}
