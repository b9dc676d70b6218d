package tasks;

import app.iot.IotShadowClient;

/**
 * Runs on the IoT client's handler thread. Kind 5: registers a presenter with the client, so shadow
 * updates (discovery data, device changes, connection) reach it from then on.
 */
public final class ShadowPostTask implements Runnable {
    public final int kind;
    public final Object client;
    public final Object target;

    public ShadowPostTask(int kind, Object client, Object target) {
        this.kind = kind;
        this.client = client;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void run() {
        ((IotShadowClient) this.client).listeners.add(this.target);
    }
}
