package app.callback;

import app.camera3.CameraDevice;
import app.discovery.DeviceAuthPresenter;

/**
 * Timeout actions of the discovery screen's shadow authentication.
 */
public final class ShadowCallback {

    /**
     * Runs when the shadow has not reported the device authenticated within the monitor's 40
     * seconds after authenticateDevice2 sent the request: the device goes back to unauthenticated
     * and the user is told that no response came.
     */
    public static final class ForDeviceAuth implements Runnable {
        public final DeviceAuthPresenter presenter;
        public final CameraDevice camera;

        public ForDeviceAuth(DeviceAuthPresenter presenter, CameraDevice camera) {
            this.presenter = presenter;
            this.camera = camera;
        }

        @Override
        public final void run() {
            presenter.view.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.resetAuthState(camera, false);
                    presenter.view.showConnectionError();
                }
            });
        }
    }
}
