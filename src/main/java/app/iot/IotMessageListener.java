package app.iot;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;

/**
 * Created by subscribe with the owning service, one per subscribe call.
 */
public final class IotMessageListener implements AWSIotMqttNewMessageCallback {
    public final AwsIotService service;
    public IotMessageListener(AwsIotService service) {
        this.service = service;
    }
}
