/*
 * Feeds push messages to LaundryFirebaseMessagingService by building it with Robolectric and
 * starting it with the intent a Firebase messaging delivery carries, then checks the posted
 * notification and what the service did for the message's code. deliver puts the alert text into
 * the aps JSON and the code, device US0001-W1 and store US0001 into the extra JSON. shown reads
 * the notification with id 0, and client reads this app's record on the AppHarness server by the
 * client id saved in preferences, so server-side effects such as the device push state can be
 * checked.
 */
package com.lge.lglaundrymanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.activity.NotificationsActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.activity.ui.aroundme.AroundMeFragment;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Push messages delivered to the app's messaging service as the host delivers them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {

    private static JsonObject client() throws Exception {
        JsonObject client = AppHarness.server().getClient(PreferenceUtils.getString("x-client-id", ""));
        // A missing record becomes an empty object, so the has() checks in the wait loop return
        // false instead of failing on null.
        return client == null ? new JsonObject() : client;
    }

    /** Starts the service with the message; the service stops itself once it has handled it. */
    private static LaundryFirebaseMessagingService deliver(String alert, String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, LaundryFirebaseMessagingService.class)
                .putExtra("from", "laundry").putExtra("aps", "{\"alert\":\"" + alert + "\"}")
                .putExtra("extra", "{\"code\":\"" + code + "\",\"deviceId\":\"US0001-W1\",\"storeId\":\"US0001\"}");
        // create() then startCommand(0, 1) runs onStartCommand once with the message; the service
        // is returned so a test can check whether it stopped itself.
        return Robolectric.buildService(LaundryFirebaseMessagingService.class, message).create().startCommand(0, 1).get();
    }

    private static Notification shown() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Only id 0 is read, and it is null until something is posted, which the idleUntil loops
        // rely on.
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void messagesNotifyAndActOnTheirCodes() throws Exception {
        // markerItemList is static; with it null the tap goes to NotificationsActivity, while
        // tapOpensTheStoreOnceAroundMeHasListedIt fills it first and gets the store screen.
        AroundMeFragment.markerItemList = null; // a new process: around-me not shown yet
        AppHarness.startAgreed(true, SmartMainActivity.class);
        // The stored 10 is the value the server record must show as the push time after "0000".
        AlarmStore.getInstance().putStoredValue("US0001-W1", 10, "alarm");

        // "0000": the notification, and the device's push switched off on the server with the alarm it had
        deliver("Washer 1 Washing is Complete", "0000");
        AppHarness.idleUntil(() -> shown() != null);
        assertEquals("Washer 1 Washing is Complete", shadowOf(shown()).getContentText().toString());
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("need_showing_notifications", false));
        // client() throws a checked exception the lambda cannot pass on, so it is wrapped in
        // AssertionError.
        AppHarness.idleUntil(() -> {
            try {
                return client().has("devicePush") && client().getAsJsonObject("devicePush").has("US0001-W1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject devicePush = client().getAsJsonObject("devicePush").getAsJsonObject("US0001-W1");
        assertEquals("off", devicePush.get("state").getAsString());
        assertEquals(10, devicePush.get("time").getAsInt());

        // "9999" with the Korean-alarm setting: the text is rewritten and the alarm cleared
        PreferenceUtils.putString("hidden_korean_alarm_support", "true");
        LaundryFirebaseMessagingService service = deliver("WM_GIANT_C Cycle will be done in 10 min", "9999");
        // The model name stays and the rest is replaced by the localized string with {min} filled
        // in: the 10 in "done in 10 min" becomes the 10 here.
        String expected = "WM_GIANT_C " + RuntimeEnvironment.getApplication().getString(R.string.noti_alarm_before_complete).replace("{min}", "10");
        // the notification is posted before the code is acted on: wait until the message is handled
        AppHarness.idleUntil(() -> shadowOf(service).isStoppedBySelf() && expected.equals(String.valueOf(shadowOf(shown()).getContentText())));
        // Reading 0 shows the alarm stored for US0001-W1 at the start was cleared by the "9999"
        // message.
        assertEquals(0, AlarmStore.getInstance().getValue("US0001-W1", "alarm"));
    }

    @Test
    public void tapOpensTheStoreOnceAroundMeHasListedIt() throws Exception {
        Activity main = AppHarness.startAgreed(true, SmartMainActivity.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7411);
        here.setLongitude(-73.9897);
        here.setTime(System.currentTimeMillis());
        // A simulated GPS fix gives around me a position to list stores from, which fills
        // markerItemList.
        shadowOf(main.getSystemService(LocationManager.class)).simulateLocation(here);
        main.findViewById(R.id.navigation_aroundme).performClick();
        AppHarness.idleUntil(() -> AroundMeFragment.markerItemList != null && !AroundMeFragment.markerItemList.isEmpty());

        deliver("WM_GIANT_C Washing is Complete", "0000");
        AppHarness.idleUntil(() -> shown() != null && NewStoreMainActivity.class.getName()
                .equals(shadowOf(shown().contentIntent).getSavedIntent().getComponent().getClassName()));
        // The message's storeId becomes the selected store once around me has listed it.
        assertEquals("US0001", LaundryMediator.getInstance().getSelectedStore().getStoreId());
    }
}
