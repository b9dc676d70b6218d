package app.camera;

/**
 * Runnable that ends a started session, releasing it for live mode or stopping the recorder
 * watchdog otherwise.
 */
public final class StopSessionTask implements Runnable {

    public final CameraController controller;

    public StopSessionTask(CameraController controller) {

        this.controller = controller;

    }
    @Override
    public final void run() {
        synchronized (CameraController.lock) {
            if (!controller.running)
                return;

            controller.log("Stopping Media Session");

            if (controller.state == null || controller.state.config == null)
                return;

            // Detect invalid session
            if (!controller.sessionStarted) {
                controller.log("Can't stop session. Session has stopped");
                return;
            }

            // Cleared before stopping output so a failure below does not leave the session marked
            // as started.
            controller.sessionStarted = false;

            controller.stopOutput(true);

            if (controller.live) {
                controller.releaseSession();
            }

            if (controller.live) return;

            // Checked again after stopOutput, which may have changed the controller state.
            if (controller.state == null || controller.state.config == null)
                return;

            CameraController.cancelPending();
            controller.state.config.recorder.stopWatchdog();

        }
    }
}
