/*
 * Receives cloud messaging pushes for the app. A data payload with an "aps" entry is handed to the
 * main thread and turned into a local notification, and known alert texts can be swapped for
 * localized strings. Separately, the "extra" JSON drives alarm state. Code "0000" marks payment as
 * completed for the device, clears its alarms and sends a request that turns its device push off;
 * code "9999" stores a zero alarm value. When the network singleton does not exist yet, the
 * request waits for the security checker, whose callback installs the network module and then
 * sends it.
 */
package com.lge.lglaundrymanager.push;

import android.os.Handler;
import android.os.Looper;

import app.alarm.AlarmStore;
import ui.base.BaseActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.network.NetworkModuleInterface;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.securitychecker.AppSettings;
import com.lge.securitychecker.SecurityChecker;
import com.lge.securitychecker.SecurityCheckerCallbackIF;
import com.lge.securitychecker.SecurityCheckerNative;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaundryFirebaseMessagingService extends FirebaseMessagingService {

    private final String logTag = "LaundryFirebaseMessagingService";

    private SecurityCheckerCallback securityCallback;

    @Override
    public void onCreate() {
        super.onCreate();
        LgeLog.d(logTag, "onCreate()");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LgeLog.d(logTag, "onDestroy()");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LgeLog.d(logTag, "Message data payload From: " + remoteMessage.getFrom());
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LgeLog.d(logTag, "Message data payload: " + remoteMessage.getData());
            // The notification work is posted to the main looper while the rest of this method
            // continues on the messaging thread, so the display and the alarm handling below run
            // in no fixed order.
            new Handler(Looper.getMainLooper()).post(() -> handleAlertPayload(remoteMessage));
        }

        JsonObject extraObj = null;
        if(remoteMessage.getData().containsKey("extra")) {
            extraObj = new Gson().fromJson(remoteMessage.getData().get("extra"), JsonObject.class);
        }
        // All three keys must be present, even though only code and deviceId are read below.
        if(extraObj != null && extraObj.has("code")  && extraObj.has("deviceId") && extraObj.has("storeId")) {

            if("0000".equals(extraObj.get("code").getAsString())) {

                String deviceId = extraObj.get("deviceId").getAsString();
                // read before the alarms are removed, so prevTime carries the alarm that was set
                int storedAlarmValue = AlarmStore.getInstance().getStoredAlarm(deviceId);

                BaseActivity.notifyPaymentCompleted(deviceId);
                AlarmStore.getInstance().removeAllFor(deviceId);
                PreferenceUtils.removeAlarms(deviceId);

                JsonObject requestPushObj = new JsonObject();
                JsonObject pushobj = new JsonObject();

                // A negative stored value is sent as 0, for example -1 gives prevTime 0; any value
                // of zero or above is sent unchanged.
                final int stopPushAlarmValue = storedAlarmValue >= 0 ? storedAlarmValue : 0;
                pushobj.addProperty("prevTime", stopPushAlarmValue);
                pushobj.addProperty("devicePush", "off");
                requestPushObj.add("request", pushobj);
                // A null singleton means the network module has not been set up in this process.
                // The request is then handed to the security checker callback and is sent only
                // after a successful check.
                if(NetworkModule.getInstance() == null) {

                    AppSettings settings = new AppSettings.Builder(  SecurityChecker.AppType.LG_LAUNDRY_MANAGER).build();
                    securityCallback = new SecurityCheckerCallback(deviceId, requestPushObj);
                    SecurityChecker securityChecker = new SecurityCheckerNative(  getApplicationContext(), (SecurityCheckerCallbackIF)securityCallback, settings);
                    LgeLog.d(logTag,"SecurityChecker version: " + securityChecker.getVersion() + ", " + securityChecker.getBuildType());

                    new Handler(Looper.getMainLooper()).post(() -> verifySecurity(securityChecker));

                } else {

                    // Both the response and the failure are ignored, so the stop request is sent
                    // once with no retry.
                    Call<ResponseBody> stopResp = NetworkModule.getInstance().communicateThinq2().registerDevicePush(deviceId, requestPushObj);
                    stopResp.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {}

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {}
                    });
                }

            }
            else if("9999".equals(extraObj.get("code").getAsString())) {
                String deviceId = extraObj.get("deviceId").getAsString();
                // Code "9999" only resets the device's stored alarm value to 0; nothing is sent to
                // the server.
                AlarmStore.getInstance().putStoredValue(deviceId , 0, "alarm");
            }
        }

        if (remoteMessage.getNotification() != null) {
            LgeLog.d(logTag, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    @Override
    public void onNewToken(String token) {
        // Only logs the new token; NetworkUtils.registeringPush sends a token to the server, and
        // it fetches that token itself.
        super.onNewToken(token);
        LgeLog.d(logTag, "onNewToken ms : " + token);
    }

    /**
     * Builds the text and target ids for a local notification, and does nothing unless the data
     * has an "aps" JSON entry. With the hidden preference set to "true", the first word of the
     * alert is taken as a model name and known English alerts are replaced by localized strings;
     * otherwise the alert is shown as it is.
     */
    private void handleAlertPayload(RemoteMessage remoteMessage) {

        String message = null;
        String deviceId = null;
        String storeId = null;

        if (remoteMessage.getData().containsKey("aps")) {
            JsonObject payloadObj = new Gson().fromJson(remoteMessage.getData().get("aps"), JsonObject.class);

            if(PreferenceUtils.getString("hidden_korean_alarm_support", "false").equalsIgnoreCase("true")) {

                if(remoteMessage.getData().containsKey("extra")) {
                    String tempStr = " ";
                    if (!payloadObj.has("alert")) {
                        // A missing alert becomes the empty string, so split yields one empty
                        // element and model is empty, rather than get failing.
                        payloadObj.addProperty("alert", "");
                    }
                    String[] verStr = payloadObj.get("alert").getAsString().split(" ");
                    String model = verStr[0];

                    JsonObject extraPayload = new Gson().fromJson(remoteMessage.getData().get("extra"), JsonObject.class);

                    if("0000".equals(extraPayload.get("code").getAsString())) {
                        // For code "0000", an alert containing "Washing is Complete" becomes the
                        // model plus the localized text. For example, "WM1 Washing is Complete"
                        // gives "WM1 " followed by the washing-complete string.
                        if (payloadObj.get("alert").getAsString().contains("Washing is Complete")) {
                            tempStr = model + " " + getString(R.string.noti_washing_complete);
                            LgeLog.d(logTag, "onMessageReceived,  tempStr=" + tempStr);
                        } else if (payloadObj.get("alert").getAsString().contains("Drying is Complete")) {
                            tempStr = model + " " + getString(R.string.noti_drying_complete);
                            LgeLog.d(logTag, "onMessageReceived,  tempStr=" + tempStr);
                        } else {
                            tempStr = payloadObj.get("alert").getAsString();
                        }
                    } else {
                        if("9999".equals(extraPayload.get("code").getAsString())) {
                            if (payloadObj.get("alert").getAsString().contains("Cycle will be done in")) {
                                LgeLog.d(logTag, "onMessageReceived,  Cycle will be done in");

                                // The minutes are taken as the second-to-last word: "WM1 Cycle
                                // will be done in 10 min" splits into eight words, index 6 is
                                // "10", and that value then replaces {min} in the localized
                                // template.
                                String tempMin = verStr[verStr.length - 2];
                                LgeLog.d(logTag, "onMessageReceived,  tempMin=" + tempMin);

                                tempStr = model + " " + getString(R.string.noti_alarm_before_complete);
                                LgeLog.d(logTag, "onMessageReceived,  tempStr=" + tempStr);
                                LgeLog.d(logTag, "onMessageReceived,  tempStr=" + extraPayload.toString());

                                tempStr = tempStr.replace("{min}", tempMin);
                            } else {
                                tempStr = payloadObj.get("alert").getAsString();
                            }
                        } else {
                            tempStr = payloadObj.get("alert").getAsString();
                        }
                    }

                    message = tempStr;
                    // Unlike the default branch, these reads have no has() check, so here the
                    // extra JSON is expected to carry deviceId and storeId.
                    deviceId = extraPayload.get("deviceId").getAsString();
                    storeId = extraPayload.get("storeId").getAsString();
                } else {
                    // Without an "extra" entry the message is a single space and storeId and
                    // deviceId stay null, which the try block in NotificationHelper turns into its
                    // IntroActivity fallback.
                    message = " ";
                }

                NotificationHelper.showNotification(getApplicationContext(), message, storeId, deviceId);

            } else{
                if (payloadObj.has("alert")) {
                    message = payloadObj.get("alert").getAsString();
                }

                if (remoteMessage.getData().containsKey("extra")) {

                    JsonObject extraPayload = new Gson().fromJson(remoteMessage.getData().get("extra"), JsonObject.class);

                    // Missing ids become placeholder strings, not empty ones.
                    deviceId = extraPayload.has("deviceId") ? extraPayload.get("deviceId").getAsString() : "unknown device id";
                    storeId = extraPayload.has("storeId") ? extraPayload.get("storeId").getAsString() : "unknown store id";

                    NotificationHelper.showNotification(getApplicationContext(), message, storeId, deviceId);
                    return;
                }

                // No extra means empty ids, so a tap opens NotificationsActivity.
                NotificationHelper.showNotification(getApplicationContext(), message, "", "");
            }

        }
    }

    /**
     * Starts verification in the background; the result arrives in onVerifyDone of the callback
     * given to the checker.
     */
    private static void verifySecurity(SecurityChecker checker) {
        checker.verifyAsync();
    }

    /**
     * Carries the device id and the prepared stop request across the asynchronous security check.
     */
    public class SecurityCheckerCallback extends SecurityCheckerCallbackIF {

        String mDeviceId;
        JsonObject mBody;

        public SecurityCheckerCallback(String deviceId, JsonObject body) {
            mDeviceId =  deviceId;
            mBody = body;
        }

        /**
         * Only a SUCCESS result with a non-null object goes on. The object is used as the network
         * module: it is initialized with the application context and installed as the singleton
         * before the stored request is sent. Any other result leaves the singleton unset and drops
         * the request.
         */
        @Override
        public void onVerifyDone(Result result, Object obj) {
            LgeLog.d(logTag, "onVerifyDone() called, result: " + result.toString());

            if (result == Result.SUCCESS) {
                if (obj != null) {
                    NetworkModuleInterface nm = (NetworkModuleInterface) obj;
                    nm.init(getApplicationContext());
                    NetworkModule.setInstance(nm);

                    Call<ResponseBody> stopResp = NetworkModule.getInstance().communicateThinq2().registerDevicePush(mDeviceId, mBody);
                    stopResp.enqueue(new Callback<ResponseBody>() {

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        }
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {}
                    });
                }
            }
        }
    }

}
