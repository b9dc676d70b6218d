package app.handler;

import app.camera3.CameraDevice;
import app.discovery.DeviceAuthPresenter;

/**
 * UI-thread tasks that follow a device shadow update.
 */
public final class DeviceUpdateTask {

    /**
     * Posted by onShadowUpdated once the shadow of one device has been processed: the device's row
     * and the list are refreshed with its new state.
     */
    public static final class ForDeviceUpdated implements Runnable {
        public final DeviceAuthPresenter presenter;
        public final String shadowId;

        public ForDeviceUpdated(DeviceAuthPresenter presenter, String shadowId) {
            this.presenter = presenter;
            this.shadowId = shadowId;
        }

        @Override
        public final void run() {
            CameraDevice camera = presenter.findDeviceByName(shadowId);
            if (camera != null) {
                presenter.view.getCameraAdapter().notifyDataSetChanged();
            }
            presenter.view.refreshList();
        }
    }
}
