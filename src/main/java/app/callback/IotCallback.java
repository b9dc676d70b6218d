package app.callback;

/**
 * Result of a shadow publish: IotShadowClient.publish delivers 1 when the message was delivered
 * and 2 when delivery failed.
 */
public interface IotCallback {
    void onStatus(int status);
}
