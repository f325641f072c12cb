package com.lge.lglaundrymanager.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.CheckPermissionActivity;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.NotificationsActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** Push: the token reaching the server, and messages delivered to the app's messaging service as the host delivers them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {

    private static Activity start(Class<? extends Activity> until) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
        return AppHarness.reach(AppHarness.follow(launcher), until);
    }

    private static JsonObject client() throws Exception {
        return AppHarness.server().clientState(PreferenceUtils.getString("x-client-id", ""));
    }

    private static void deliver(String alert, String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, LaundryFirebaseMessagingService.class)
                .putExtra("from", "laundry").putExtra("aps", "{\"alert\":\"" + alert + "\"}")
                .putExtra("extra", "{\"code\":\"" + code + "\",\"deviceId\":\"US0001-W1\",\"storeId\":\"US0001\"}");
        Robolectric.buildService(LaundryFirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    private static Notification shown() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void grantingPermissionsRegistersTheTokenWithNotificationSettings() throws Exception {
        Activity permission = start(CheckPermissionActivity.class);
        permission.findViewById(R.id.btn_check_permission_ok).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(permission).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        permission.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        AppHarness.idleUntil(() -> {
            try {
                return client().has("notificationSetting");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject push = client().getAsJsonObject("push");
        assertEquals(FirebaseMessaging.getInstance().getToken().getResult(), push.get("pushId").getAsString());
        assertEquals("GCM", push.get("pushType").getAsString());
        assertEquals("Y", client().getAsJsonObject("notificationSetting").get("settingValue").getAsString());
    }

    @Test
    public void messagesNotifyAndActOnTheirCodes() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        start(SmartMainActivity.class);
        AlarmStore.getInstance().putStoredValue("US0001-W1", 10, "alarm");

        // "0000": the notification, and the device's push switched off on the server with the alarm it had
        deliver("Washer 1 Washing is Complete", "0000");
        AppHarness.idleUntil(() -> shown() != null);
        assertEquals("Washer 1 Washing is Complete", shadowOf(shown()).getContentText().toString());
        Intent tap = shadowOf(shown().contentIntent).getSavedIntent();
        assertEquals(NotificationsActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("need_showing_notifications", false));
        AppHarness.idleUntil(() -> {
            try {
                return client().getAsJsonObject("devicePush").has("US0001-W1");
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JsonObject devicePush = client().getAsJsonObject("devicePush").getAsJsonObject("US0001-W1");
        assertEquals("off", devicePush.get("state").getAsString());
        assertEquals(10, devicePush.get("time").getAsInt());

        // "9999" with the Korean-alarm setting: the text is rewritten and the alarm cleared
        PreferenceUtils.putString("hidden_korean_alarm_support", "true");
        deliver("WM_GIANT_C Cycle will be done in 10 min", "9999");
        String expected = "WM_GIANT_C " + RuntimeEnvironment.getApplication().getString(R.string.noti_alarm_before_complete).replace("{min}", "10");
        AppHarness.idleUntil(() -> expected.equals(String.valueOf(shadowOf(shown()).getContentText())));
        assertEquals(0, AlarmStore.getInstance().getValue("US0001-W1", "alarm"));
    }
}
