package app.sync;

import app.iot.IotShadowClient;
import app.mvp.BasePresenter;

/**
 * Posted on the IoT client's handler after one device entry of the shadow was stored: tells the
 * listening presenters that the shadow of that device changed.
 */
public final class DeviceUpdateTask implements Runnable {
    public final IotShadowClient client;
    public final String shadowId;
    public final Object device;
    public final int kind;

    public DeviceUpdateTask(IotShadowClient client, String shadowId, Object device, int kind) {
        this.client = client;
        this.shadowId = shadowId;
        this.device = device;
        this.kind = kind;
    }

    @Override
    public final void run() {
        for (Object listener : this.client.listeners) {
            if (listener instanceof BasePresenter) {
                ((BasePresenter) listener).onShadowUpdated(this.shadowId);
            }
        }
    }
}
