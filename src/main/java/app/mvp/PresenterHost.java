package app.mvp;

import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics2;
import app.camera3.CameraDevice;
import app.connection.ConnectionContext;
import app.iot.IotShadowClient;
import app.links.LinkRequestFactory;

/**
 * What the screens of one cloud-adapter setup share: the request factory, the connection to the
 * adapter's IoT shadow, the cloud adapter being set up and the analytics. The host activity builds
 * one and hands it to every presenter.
 */
public class PresenterHost {
    public final LinkRequestFactory requestFactory;
    public final ConnectionContext iotClient;
    public final CameraDevice cloudAdapter;
    public final Analytics2 analytics;
    /** Set once the adapter has answered the hello action, so later screens skip the handshake. */
    public boolean helloReceived;
    /** The cameras listed on the discovery screen, handed on to the install screen. */
    public List<CameraDevice> cameras = new ArrayList<>();

    public PresenterHost(LinkRequestFactory requestFactory, ConnectionContext iotClient, CameraDevice cloudAdapter, Analytics2 analytics) {
        this.requestFactory = requestFactory;
        this.iotClient = iotClient;
        this.cloudAdapter = cloudAdapter;
        this.analytics = analytics;
    }

    public CameraDevice getCloudAdapter() {
        return cloudAdapter;
    }

    public List<CameraDevice> getCameras() {
        return cameras;
    }

    /**
     * Closes the shadow connection when the host goes away.
     */
    public void destroy() {
        IotShadowClient client = (IotShadowClient) iotClient;
        client.listener = null;
        client.connected = false;
        if (client.mqttClient != null) {
            client.mqttClient.disconnect();
        }
    }
}
