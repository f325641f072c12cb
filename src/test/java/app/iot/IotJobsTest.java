package app.iot;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import laundryserver.LaundryServer;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A registered store: the push token and settings reach the server, and its device updates, published by the stand-in broker, reaching the app's listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IotJobsTest {

    /** The washer's reservation as the store screen sets it for this client. */
    private static void reserve(String client, boolean on) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(AppHarness.server().getBaseUrl() + "/v3/devices/US0001-W1").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("x-client-id", client);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("{\"request\":{\"washerDryer\":{\"controlDataType\":\"reserved\",\"controlData\":\"" + (on ? "ON" : "OFF") + "\"}}}")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }

    private static String reservedMode(JsonObject event) {
        return event.getAsJsonObject("data").getAsJsonObject("state").getAsJsonObject("reported")
                .getAsJsonObject("washerDryer").get("reservedMode").getAsString();
    }

    @Test
    public void registeredStoreUpdatesArriveAlsoAfterALostConnection() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHarness.startAgreed(true, SmartMainActivity.class);
        String client = PreferenceUtils.getString("x-client-id", "");
        reserve(client, true);

        // the next start registers the store of the reserved washer: certificate, keystore, broker, topic
        AppHarness.startAgreed(true, SmartMainActivity.class);
        AwsIotService iot = AwsIotService.getInstance(app);
        AppHarness.idleUntil(() -> iot.isConnected() && !iot.subscribedEndpoint.isEmpty());
        // the registration also hands the messaging token and the notification settings to the server
        LaundryServer server = AppHarness.server();
        AppHarness.idleUntil(() -> server.getClient(client) != null && server.getClient(client).has("notificationSetting"));
        JsonObject registered = server.getClient(client);
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), registered.getAsJsonObject("push").get("pushId").getAsString());
        assertEquals("Y", registered.getAsJsonObject("notificationSetting").get("settingValue").getAsString());
        Thread.sleep(500);
        List<JsonObject> events = new CopyOnWriteArrayList<>();
        iot.getKeyStoreProvider().subscribe(events::add);
        reserve(client, false);
        AppHarness.idleUntil(() -> !events.isEmpty());
        assertEquals("US0001-W1", events.get(0).get("deviceId").getAsString());
        assertEquals("OFF", reservedMode(events.get(0)));

        // another connection under the app's client id takes the broker's session away; the app reconnects
        MqttClient other = new MqttClient("tcp://127.0.0.1:" + AppHarness.server().getMqttPort(),
                iot.subscribedEndpoint.split("/")[2], new MemoryPersistence());
        other.connect();
        AppHarness.idleUntil(() -> !other.isConnected());
        other.close();
        Thread.sleep(1000);
        reserve(client, true);
        AppHarness.idleUntil(() -> events.size() > 1);
        assertEquals("ON", reservedMode(events.get(events.size() - 1)));
        // leave the washer free and the broker quiet for the tests that follow in this JVM
        reserve(client, false);
        iot.disconnect(iot.subscribedEndpoint);
    }
}
