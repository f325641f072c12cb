package app.iot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** A registered store's device updates, published by the stand-in broker, reaching the app's listeners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IotJobsTest {

    private static void start() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        AppHarness.reach(AppHarness.follow(launcher), SmartMainActivity.class);
    }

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
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").commit();
        start();
        String client = PreferenceUtils.getString("x-client-id", "");
        reserve(client, true);

        // the next start registers the store of the reserved washer: certificate, keystore, broker, topic
        start();
        AwsIotService iot = AwsIotService.getInstance(app);
        AppHarness.idleUntil(() -> iot.isConnected() && !iot.subscribedEndpoint.isEmpty());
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
    }
}
