/*
 * Runnable that, for a camera whose displayCa flag is set, has the presenter authenticate it,
 * marks it attempted, redraws its row and rechecks IP conflicts against the listed cameras; the
 * whole list is refreshed at the end.
 */
package app.discovery;

import app.camera3.CameraDevice;

public final class CameraSetupTask implements Runnable {

    public final boolean forceFlag;
    public final CameraDevice camera;
    public final DeviceAuthPresenter presenter;

    public CameraSetupTask(DeviceAuthPresenter presenter, CameraDevice poCamera, boolean forceFlag) {
        this.presenter = presenter;
        camera = poCamera;
        this.forceFlag = forceFlag;
    }

    @Override
    public void run() {

        if (camera.displayCa) {

            // A true result returns at once, so this camera is not authenticated and the closing
            // adapter refresh is skipped too.
            if (presenter.resolveIpConflict(camera)) {
                return;
            }

            presenter.authenticateDevice2(camera, forceFlag);

            presenter.markAttempted(camera);

            presenter.view
                .getCameraAdapter()
                .updateItem(camera);

            presenter.markIpConflict(camera, presenter.view.getCameras());
        }

        presenter.view
            .getCameraAdapter()
            .refresh();
    }
}
