package app.connection;

/**
 * Told by the IoT client once its MQTT connection is up and the shadow topics are subscribed.
 */
public interface ConnectionListener {
    void onConnected();
}
