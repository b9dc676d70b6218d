// Stand-in for the AWS IoT Device SDK for Android's AWSIotMqttMessageDeliveryCallback: told whether
// a published message was delivered.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttMessageDeliveryCallback {

    enum MessageDeliveryStatus {
        Success,
        Fail
    }

    void statusChanged(MessageDeliveryStatus status, Object userData);
}
