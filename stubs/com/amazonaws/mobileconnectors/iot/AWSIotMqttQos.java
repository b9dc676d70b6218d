// Stand-in for the AWS IoT Device SDK for Android's AWSIotMqttQos: the MQTT quality of service.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0(0),
    QOS1(1);

    private final int value;

    AWSIotMqttQos(int value) {
        this.value = value;
    }

    public int asInt() {
        return value;
    }
}
