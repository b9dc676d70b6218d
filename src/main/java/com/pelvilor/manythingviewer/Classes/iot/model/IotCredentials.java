package com.pelvilor.manythingviewer.Classes.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * The temporary AWS session credentials a link carries for the MQTT connection to the IoT endpoint.
 * Sensitive: keep out of logs.
 */
public class IotCredentials {

    @SerializedName("accessKeyId")
    private String accessKeyId;

    @SerializedName("secretAccessKey")
    private String secretAccessKey;

    @SerializedName("sessionToken")
    private String sessionToken;

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getSecretAccessKey() {
        return secretAccessKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }
}
