// Stands in for the AWS IoT device SDK for Android: the callback of the connection status.
package com.amazonaws.mobileconnectors.iot;

public interface AWSIotMqttClientStatusCallback {

    enum AWSIotMqttClientStatus {
        Connecting,
        Connected,
        ConnectionLost,
        Reconnecting
    }

    void onStatusChanged(AWSIotMqttClientStatus status, Throwable throwable);
}
