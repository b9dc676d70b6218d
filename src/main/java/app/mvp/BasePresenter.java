package app.mvp;

import app.analytics.Analytics2;
import app.camera3.CameraDevice;
import app.connection.ConnectionContext;
import app.iot.IotShadowClient;
import app.links.LinkRequestFactory;
import io.reactivex.disposables.CompositeDisposable;
import tasks.ShadowPostTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the setup presenters: holds the view and the shared host, and the subscriptions it
 * disposes when it is stopped. The hooks below do nothing unless a presenter overrides them.
 */
public class BasePresenter<V extends ViewContract> implements Presenter, app.connection.ConnectionListener {
    public final V view;
    public final PresenterHost host;
    public final CompositeDisposable disposables = new CompositeDisposable();

    public BasePresenter(V view, PresenterHost host) {
        this.view = view;
        this.host = host;
        // hears the adapter's shadow (messages, discovery data, the connection) while it lives
        if (host != null && host.iotClient instanceof IotShadowClient) {
            IotShadowClient client = (IotShadowClient) host.iotClient;
            client.handler.post(new ShadowPostTask(5, client, this));
        }
    }

    @Override
    public void start() {
        onStart();
    }

    @Override
    public void pause() {
    }

    @Override
    public void stop() {
        detach();
    }

    /** Disposes every subscription; nothing can be added afterwards. */
    public void detach() {
        disposables.dispose();
        if (host != null && host.iotClient instanceof IotShadowClient) {
            IotShadowClient client = (IotShadowClient) host.iotClient;
            client.handler.post(() -> client.listeners.remove(this));
        }
    }

    public void onStart() {
    }

    public void onRefresh() {
    }

    /** A message on one of the adapter shadow's topics. */
    public void onShadowMessage(String topic, String message) {
    }

    /** The shadow of the device with this id changed. */
    public void onShadowUpdated(String shadowId) {
    }

    public void onDeviceUpdate(CameraDevice device) {
    }

    public void fetchDiscoveryData() {
    }

    /** The IoT connection is up and the shadow topics are subscribed. */
    @Override
    public void onConnected() {
    }

    /** The cloud adapter was found and linked to the account. */
    public void onAdapterFound() {
    }

    public PresenterHost getHost() {
        return host;
    }

    public ConnectionContext getConnection() {
        return host.iotClient;
    }

    public LinkRequestFactory getRequestFactory() {
        return host.requestFactory;
    }

    public Analytics2 getAnalytics() {
        return host.analytics;
    }

    /** The cloud adapter being set up. */
    public CameraDevice getDevice() {
        return host.cloudAdapter;
    }

    /** Event properties naming the cloud adapter. */
    public JSONObject eventParams() {
        JSONObject params = new JSONObject();
        try {
            params.put("cloudid", getDevice().name);
        } catch (JSONException e) {
            e.toString();
        }
        return params;
    }

    public boolean isHelloReceived() {
        return host.helloReceived;
    }

    public void markHelloReceived() {
        host.helloReceived = true;
    }
}
