package app.iot;

import android.os.Handler;
import android.os.Looper;

import com.amazonaws.mobileconnectors.iot.AWSIotMqttNewMessageCallback;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/**
 * Created by subscribe with the owning service, one per subscribe call.
 */
public final class IotMessageListener implements AWSIotMqttNewMessageCallback {
    public final AwsIotService service;
    public IotMessageListener(AwsIotService service) {
        this.service = service;
    }

    /**
     * Hands each device event, a UTF-8 JSON object, to the service's subscribers on the main thread,
     * since they update views.
     */
    @Override
    public void onMessageArrived(String topic, byte[] data) {
        JsonObject event = JsonParser.parseString(new String(data, StandardCharsets.UTF_8)).getAsJsonObject();
        new Handler(Looper.getMainLooper()).post(() -> service.keyStoreProvider.onNext(event));
    }
}
