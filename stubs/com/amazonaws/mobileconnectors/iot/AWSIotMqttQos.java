// Stands in for the AWS IoT device SDK for Android (can only reach AWS endpoints): its MQTT quality of service.
package com.amazonaws.mobileconnectors.iot;

public enum AWSIotMqttQos {
    QOS0,
    QOS1;

    int asInt() {
        return this == QOS0 ? 0 : 1;
    }
}
