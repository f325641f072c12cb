// Stands in for the AWS IoT device SDK for Android: the callback of a topic subscription.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttNewMessageCallback {
    void onMessageArrived(String topic, byte[] data);
}
