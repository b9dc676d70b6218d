package app.handler;

import app.camera3.CameraDevice;
import app.discovery.DeviceAuthPresenter;

/**
 * Timeout actions for devices that are installed (or cloud XVRs).
 */
public final class AuthCallback {

    /**
     * Runs when an installed device's shadow has not reported it authenticated within the
     * monitor's 40 seconds: its install state is reset and the list shows the result. No dialog,
     * since the authentication of installed devices starts without the user asking.
     */
    public static final class ForInstalled implements Runnable {
        public final DeviceAuthPresenter presenter;
        public final CameraDevice camera;

        public ForInstalled(DeviceAuthPresenter presenter, CameraDevice camera) {
            this.presenter = presenter;
            this.camera = camera;
        }

        @Override
        public final void run() {
            presenter.view.runOnUi(new Runnable() {
                @Override
                public void run() {
                    presenter.resetAuthState(camera, false);
                }
            });
        }
    }
}
