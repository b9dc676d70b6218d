package app.callback;

import app.camera3.CameraDevice;
import app.discovery.DeviceAuthPresenter;

/**
 * Timeout actions of the discovery screen's credential login.
 */
public final class LookupCallback {

    /**
     * Runs when the device shadow has not answered the credentials sent by startAuthentication, or
     * the authentication request sent by authenticateDevice2, within the monitor's 40 seconds: the
     * device goes back to unauthenticated and the user is told that no response came.
     */
    public static final class ForAuthentication implements Runnable {
        public final DeviceAuthPresenter presenter;
        public final CameraDevice camera;

        public ForAuthentication(DeviceAuthPresenter presenter, CameraDevice camera) {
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
