// Stands in for the AWS IoT device SDK for Android (it can only reach AWS endpoints): its MQTT manager,
// handing on to Eclipse Paho. It dials tcp://<endpoint>:<port>, the port from the system property
// "laundry.mqtt.port" (default 1883), and needs the client's keystore as the real one does.
package com.amazonaws.mobileconnectors.iot;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class AWSIotMqttManager implements MqttCallback {

    static final String PORT_PROPERTY = "laundry.mqtt.port";

    private final String clientId;
    private final String endpoint;
    private int keepAlive = 300;
    private int maxAutoReconnectAttempts = 10;
    private int reconnectsLeft;
    private MqttClient client;
    private AWSIotMqttClientStatusCallback statusCallback;
    private final Map<String, AWSIotMqttQos> topicQos = new LinkedHashMap<>();
    private final Map<String, AWSIotMqttNewMessageCallback> topicCallbacks = new LinkedHashMap<>();

    public AWSIotMqttManager(String clientId, String endpoint) {
        this.clientId = clientId;
        this.endpoint = endpoint;
    }

    public void setKeepAlive(int seconds) {
        keepAlive = seconds;
    }

    public void setMaxAutoReconnectAttempts(int attempts) {
        maxAutoReconnectAttempts = attempts;
    }

    /** Connects off the caller's thread; the status arrives on the callback. */
    public void connect(KeyStore keyStore, AWSIotMqttClientStatusCallback callback) {
        if (keyStore == null) {
            throw new IllegalArgumentException("keyStore is null");
        }
        statusCallback = callback;
        reconnectsLeft = maxAutoReconnectAttempts;
        callback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connecting, null);
        new Thread(this::open, "iot-connect").start();
    }

    private synchronized void open() {
        try {
            if (client == null) {
                // Plain TCP with no TLS, and the keystore given to connect is only checked for
                // null, while the SDK opens a TLS connection authenticated with that keystore's
                // certificate.
                client = new MqttClient("tcp://" + endpoint + ":" + System.getProperty(PORT_PROPERTY, "1883"),
                        clientId, new MemoryPersistence());
                client.setCallback(this);
            }
            MqttConnectOptions options = new MqttConnectOptions();
            options.setKeepAliveInterval(keepAlive);
            options.setCleanSession(true);
            // a connect while connected keeps the connection and its subscriptions
            if (!client.isConnected()) {
                client.connect(options);
                // as the SDK does after a reconnect: the clean session lost them, so the topics are subscribed again
                for (String topic : new ArrayList<>(topicCallbacks.keySet())) {
                    subscribeToTopic(topic, topicQos.get(topic), topicCallbacks.get(topic));
                }
            }
        } catch (MqttException e) {
            connectionLost(e);
            return;
        }
        reconnectsLeft = maxAutoReconnectAttempts;
        statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Connected, null);
    }

    @Override
    public void connectionLost(Throwable cause) {
        if (reconnectsLeft-- > 0) {
            statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.Reconnecting, cause);
            // Reconnects at once on a new thread with no wait between attempts, unlike the SDK,
            // which backs off between its reconnect attempts.
            new Thread(this::open, "iot-reconnect").start();
        } else {
            statusCallback.onStatusChanged(AWSIotMqttClientStatusCallback.AWSIotMqttClientStatus.ConnectionLost, cause);
        }
    }

    public void subscribeToTopic(String topic, AWSIotMqttQos qos, AWSIotMqttNewMessageCallback callback) {
        topicQos.put(topic, qos);
        topicCallbacks.put(topic, callback);
        try {
            client.subscribe(topic, qos.asInt(), (t, message) -> callback.onMessageArrived(t, message.getPayload()));
        } catch (MqttException e) {
            throw new IllegalStateException("can't subscribe to " + topic, e);
        }
    }

    public void unsubscribeTopic(String topic) {
        topicQos.remove(topic);
        topicCallbacks.remove(topic);
        try {
            client.unsubscribe(topic);
        } catch (MqttException e) {
            throw new IllegalStateException("can't unsubscribe from " + topic, e);
        }
    }

    public void disconnect() {
        try {
            if (client != null && client.isConnected()) {
                client.disconnect();
            }
        } catch (MqttException e) {
            throw new IllegalStateException("can't disconnect", e);
        }
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }
}
