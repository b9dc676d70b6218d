// Stand-in for the AWS IoT Device SDK for Android's AWSIotMqttNewMessageCallback: receives the
// messages of a subscribed topic.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {

    void onMessageArrived(String topic, byte[] data);
}
