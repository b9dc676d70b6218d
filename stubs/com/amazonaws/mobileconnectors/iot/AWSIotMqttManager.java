// Stand-in for the AWS IoT Device SDK for Android's AWSIotMqttManager (the app was built with it;
// this project does not take it from a registry). It is a small MQTT client for AWS IoT over
// Eclipse Paho mqttv3: it connects with MQTT 3.1.1 over a WebSocket whose URL is signed with AWS
// Signature Version 4 from the caller's credentials, reports the connection state, subscribes and
// hands incoming messages to the topic's callback, and publishes strings. It keeps no offline
// queue and does not reconnect by itself. An endpoint that the in-process shadow service
// (iot.ShadowService) serves is reached in process, with the same credentials.
package com.amazonaws.mobileconnectors.iot;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;

import iot.ShadowService;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class AWSIotMqttManager {

    private static final Pattern ENDPOINT_PATTERN =
        Pattern.compile("^[\\w-]+(\\.[\\w-]+)*\\.iot\\.([\\w-]+)\\.amazonaws\\.com(\\.cn)?$");
    private static final String SERVICE_NAME = "iotdata";

    private enum ConnectionState { Connecting, Connected, Disconnected }

    private final String mqttClientId;
    private final String endpoint;
    private final String region;
    private final Map<String, AWSIotMqttNewMessageCallback> topicListeners = new ConcurrentHashMap<>();
    private int keepAlive = 300;
    private volatile ConnectionState connectionState = ConnectionState.Disconnected;
    private volatile MqttAsyncClient mqttClient;
    private AWSCredentialsProvider clientCredentialsProvider;
    private AWSIotMqttClientStatusCallback userStatusCallback;
    /** the thing of an in-process connection, and its client there */
    private volatile String localThing;
    private final ShadowService.Client localClient = new ShadowService.Client() {
        @Override
        public void deliver(String topic, byte[] payload) {
            messageArrived(topic, payload);
        }
    };

    /**
     * @param mqttClientId MQTT client id, unique per connection
     * @param endpoint     the account's AWS IoT data endpoint, e.g. abc-ats.iot.us-west-2.amazonaws.com
     */
    public AWSIotMqttManager(String mqttClientId, String endpoint) {
        if (mqttClientId == null || mqttClientId.isEmpty()) {
            throw new IllegalArgumentException("mqttClientId is null or empty");
        }
        if (endpoint == null) {
            throw new IllegalArgumentException("endpoint is null");
        }
        final Matcher matcher = ENDPOINT_PATTERN.matcher(endpoint);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("invalid AWS IoT endpoint: " + endpoint);
        }
        this.mqttClientId = mqttClientId;
        this.endpoint = endpoint;
        this.region = matcher.group(2);
    }

    /** Keep-alive interval in seconds. */
    public void setKeepAlive(int keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Connects on a thread of its own with credentials from the provider. While a connection is
     * being made or is up, the callback is only told the current state.
     */
    public void connect(AWSCredentialsProvider credentialsProvider,
                        final AWSIotMqttClientStatusCallback statusCallback) {
        if (credentialsProvider == null) {
            throw new IllegalArgumentException("credentials provider cannot be null");
        }
        if (statusCallback == null) {
            throw new IllegalArgumentException("status callback cannot be null");
        }
        clientCredentialsProvider = credentialsProvider;
        userStatusCallback = statusCallback;
        if (connectionState != ConnectionState.Disconnected) {
            statusCallback.onStatusChanged(connectionState == ConnectionState.Connected
                ? AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected
                : AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
            return;
        }
        connectionState = ConnectionState.Connecting;
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ShadowService.at(endpoint) != null) {
                    localConnect();
                } else {
                    mqttConnect();
                }
            }
        }, "Mqtt Connect Thread").start();
    }

    private void mqttConnect() {
        try {
            final String url = signedUrl(clientCredentialsProvider.getCredentials(), new Date());
            final MqttAsyncClient client = new MqttAsyncClient(url, mqttClientId, new MemoryPersistence());
            mqttClient = client;
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    connectionState = ConnectionState.Disconnected;
                    userStatusCallback.onStatusChanged(
                        AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    AWSIotMqttManager.this.messageArrived(topic, message.getPayload());
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            final MqttConnectOptions options = new MqttConnectOptions();
            options.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
            options.setCleanSession(true);
            options.setKeepAliveInterval(keepAlive);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken token) {
                    connectionState = ConnectionState.Connected;
                    userStatusCallback.onStatusChanged(
                        AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
                }

                @Override
                public void onFailure(IMqttToken token, Throwable exception) {
                    connectionLost(exception);
                }
            });
        } catch (MqttException | GeneralSecurityException | RuntimeException e) {
            connectionLost(e);
        }
    }

    private void messageArrived(String topic, byte[] payload) {
        for (Map.Entry<String, AWSIotMqttNewMessageCallback> entry : topicListeners.entrySet()) {
            if (MqttTopic.isMatched(entry.getKey(), topic)) {
                entry.getValue().onMessageArrived(topic, payload);
            }
        }
    }

    private void localConnect() {
        final AWSCredentials credentials = clientCredentialsProvider.getCredentials();
        final String token = credentials instanceof AWSSessionCredentials ? ((AWSSessionCredentials) credentials).getSessionToken() : "";
        localThing = ShadowService.at(endpoint).connect(credentials.getAWSAccessKeyId(), credentials.getAWSSecretKey(), token, localClient);
        if (localThing == null) {
            connectionLost(new AmazonClientException("Not authorized"));
            return;
        }
        connectionState = ConnectionState.Connected;
        userStatusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
    }

    private void connectionLost(Throwable cause) {
        connectionState = ConnectionState.Disconnected;
        userStatusCallback.onStatusChanged(
            AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, cause);
    }

    /** Subscribes to the topic filter; its messages go to the callback. */
    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        if (topic == null || topic.isEmpty()) {
            throw new IllegalArgumentException("topic is null or empty");
        }
        if (qos == null) {
            throw new IllegalArgumentException("QoS cannot be null.");
        }
        final MqttAsyncClient client = mqttClient;
        if (localThing != null) {
            topicListeners.put(topic, callback);
        } else if (client != null) {
            try {
                MqttTopic.validate(topic, true);
                client.subscribe(topic, qos.asInt());
            } catch (MqttException | IllegalArgumentException e) {
                throw new AmazonClientException("Client error when subscribing.", e);
            }
            topicListeners.put(topic, callback);
        }
    }

    /**
     * Publishes the string as UTF-8.
     *
     * @throws AmazonClientException when the client is not connected
     */
    public void publishString(String str, String topic, AWSIotMqttQos qos) {
        publishString(str, topic, qos, null, null);
    }

    /**
     * Publishes the string as UTF-8; the callback, if any, is told whether it was delivered.
     *
     * @throws AmazonClientException when the client is not connected
     */
    public void publishString(String str, String topic, AWSIotMqttQos qos,
                              final AWSIotMqttMessageDeliveryCallback callback, final Object userData) {
        if (str == null) {
            throw new IllegalArgumentException("publish string is null");
        }
        if (topic == null || topic.isEmpty()) {
            throw new IllegalArgumentException("topic is null or empty");
        }
        if (qos == null) {
            throw new IllegalArgumentException("QoS cannot be null.");
        }
        final MqttAsyncClient client = mqttClient;
        final String thing = localThing;
        if (connectionState == ConnectionState.Connected && thing != null) {
            ShadowService.at(endpoint).publish(thing, topic, str);
            if (callback != null) {
                callback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success, userData);
            }
            return;
        }
        if (connectionState != ConnectionState.Connected || client == null) {
            throw new AmazonClientException("Client is disconnected or not yet connected.");
        }
        try {
            client.publish(topic, str.getBytes(StandardCharsets.UTF_8), qos.asInt(), false, userData,
                new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken token) {
                        if (callback != null) {
                            callback.statusChanged(
                                AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Success, userData);
                        }
                    }

                    @Override
                    public void onFailure(IMqttToken token, Throwable exception) {
                        if (callback != null) {
                            callback.statusChanged(
                                AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Fail, userData);
                        }
                    }
                });
        } catch (MqttException e) {
            if (callback == null) {
                throw new AmazonClientException("Client error while publishing.", e);
            }
            callback.statusChanged(AWSIotMqttMessageDeliveryCallback.MessageDeliveryStatus.Fail, userData);
        }
    }

    /**
     * Closes the connection and forgets the subscriptions; the status callback is told the
     * connection is gone. Always returns true.
     */
    public boolean disconnect() {
        final MqttAsyncClient client = mqttClient;
        if (client != null && client.isConnected()) {
            try {
                client.disconnect(0);
            } catch (MqttException e) {
                throw new AmazonClientException("Client error when disconnecting.", e);
            }
        }
        if (localThing != null && ShadowService.at(endpoint) != null) {
            ShadowService.at(endpoint).disconnect(localClient);
        }
        localThing = null;
        topicListeners.clear();
        connectionState = ConnectionState.Disconnected;
        if (userStatusCallback != null) {
            userStatusCallback.onStatusChanged(
                AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, null);
        }
        return true;
    }

    /** The WebSocket URL of the endpoint, presigned with SigV4 (the session token is appended). */
    String signedUrl(AWSCredentials credentials, Date now) throws GeneralSecurityException {
        final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        final String amzDate = timeFormat.format(now);
        final String dateStamp = amzDate.substring(0, 8);
        final String scope = dateStamp + "/" + region + "/" + SERVICE_NAME + "/aws4_request";
        final String query = "X-Amz-Algorithm=AWS4-HMAC-SHA256"
            + "&X-Amz-Credential=" + encode(credentials.getAWSAccessKeyId() + "/" + scope)
            + "&X-Amz-Date=" + amzDate
            + "&X-Amz-SignedHeaders=host";
        final String canonicalRequest = "GET\n/mqtt\n" + query + "\nhost:" + endpoint + "\n\nhost\n" + hex(sha256(""));
        final String stringToSign = "AWS4-HMAC-SHA256\n" + amzDate + "\n" + scope + "\n" + hex(sha256(canonicalRequest));
        byte[] key = hmac(("AWS4" + credentials.getAWSSecretKey()).getBytes(StandardCharsets.UTF_8), dateStamp);
        key = hmac(key, region);
        key = hmac(key, SERVICE_NAME);
        key = hmac(key, "aws4_request");
        String url = "wss://" + endpoint + "/mqtt?" + query + "&X-Amz-Signature=" + hex(hmac(key, stringToSign));
        if (credentials instanceof AWSSessionCredentials) {
            url += "&X-Amz-Security-Token=" + encode(((AWSSessionCredentials) credentials).getSessionToken());
        }
        return url;
    }

    private static byte[] hmac(byte[] key, String data) throws GeneralSecurityException {
        final Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] sha256(String data) throws GeneralSecurityException {
        return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    /** RFC 3986 percent-encoding, as SigV4 requires. */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
