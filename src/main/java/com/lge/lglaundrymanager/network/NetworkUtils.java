/*
 * Wraps the app's network helpers: HMAC and SHA-256 signing utilities, a per-install client id,
 * random message ids, and a callback chain that sets up MQTT for a store. setMqttInfo starts the
 * chain. getMqttURL fetches the API and MQTT server URLs and saves them in store-keyed
 * preferences. setCertificate then posts a new key pair's PEM text, stores the returned
 * subscription, saves the certificate with the matching private key and connects to the saved MQTT
 * URL. registeringPush separately sends the messaging token and then turns on notification
 * settings. The static helpers need no instance, but getClientID needs an object built with a
 * Context, which opens the preference file it uses.
 */
package com.lge.lglaundrymanager.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import org.bouncycastle.operator.OperatorCreationException;
import app.iot.AwsIotService;
import app.iot.IotCertificates;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.model.GetCertificate;
import com.lge.lglaundrymanager.model.GetRouteUrl;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetworkUtils {

    private static final String TAG = "NetworkUtils";

    private Context mContext;
    /**
     * Delay in milliseconds before getMqttURL or setCertificate calls itself again after a null
     * body or a failed call; these retries have no count limit.
     */
    private static final int RETRY_TIMER = 1000;

    public NetworkUtils(Context mContext) {
        this.mContext = mContext;
        // Opens the preference file named after the package in private mode; getClientID reads and
        // writes the client id through these two fields, so they must be set before it is called.
        sPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        editor = sPrefs.edit();
    }

    /**
     * Signs the UTF-8 bytes of the message with the UTF-8 bytes of the key as an HMAC-SHA256
     * secret, and returns the 32-byte tag as Base64 without line breaks, which is 44 characters.
     * If the algorithm or key is rejected it returns the empty string; a null message or key
     * throws instead, because only those two exceptions are caught.
     */
    public static String getHMacSHA256(String _message, String _key) {
        String signString = "";
        try {
            SecretKeySpec key = new SecretKeySpec(_key.getBytes(StandardCharsets.UTF_8), "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(key);

            signString = Base64.encodeToString(mac.doFinal(_message.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            LgeLog.e( "Failed to generate HMAC : ", e);
        }
        return signString;
    }


    /**
     * Fetches the route URLs with the call flag set to true. A null body reschedules this same
     * call after RETRY_TIMER. A body whose result code is not "0000" ends the chain with nothing
     * saved and no retry.
     */
    public static void getMqttURL(Context context, String storeId) {
        Call<GetRouteUrl> req = NetworkModule.getInstance().communicateThinq2(true).getMqttUrl();
        req.enqueue(new Callback<GetRouteUrl>() {
            @Override
            public void onResponse(Call<GetRouteUrl> call, Response<GetRouteUrl> response) {

                LgeLog.d( "onResponse");
                if(response.body() == null) {
                    LgeLog.e("getMqttURL body is null !!");
                    new Handler().postDelayed(() -> getMqttURL(context, storeId), RETRY_TIMER);
                    return;
                }

                if(response.body().getResultCode().equals("0000")) {

                    String apiServer = response.body().getResult().getApiServer();
                    String mqttServer = response.body().getResult().getMqttServer();

                    LgeLog.d(TAG, "getMqttURL api server: " + apiServer);
                    LgeLog.d(TAG,"getMqttURL mqtt server : " + mqttServer);

                    // The keys carry the store id, so each store keeps its own servers;
                    // setCertificate reads the MQTT entry back, so both puts must happen before it
                    // is called.
                    PreferenceUtils.putString("api_server_url_"+storeId, apiServer);
                    PreferenceUtils.putString("mqtt_server_url_"+storeId, mqttServer);
                    setCertificate(context, storeId);
                }
            }

            @Override
            public void onFailure(Call<GetRouteUrl> call, Throwable t) {
                LgeLog.e("getMqttURL Netwok Fail ~");
                // Any transport failure also retries after one second, so the chain keeps going
                // until a body arrives.
                new Handler().postDelayed(() -> getMqttURL(context, storeId), RETRY_TIMER);
            }
        });
    }

    /**
     * Returns true whenever the host name lookup completes and false when it throws any exception.
     * On the main thread Android rejects the blocking lookup, and the catch turns that into false.
     */
    public static boolean isInternetAvailable() {
        try {
            return !InetAddress.getByName("google.com").equals("");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gets the current messaging token, wraps it as {"request":{"pushType":"GCM","pushId":token}}
     * and posts it for the store. If the token fetch fails, the failure is logged and nothing is
     * sent.
     */
    public static void registeringPush(Context context, String storeId) {
        LgeLog.d(TAG,"registering_push");
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()) {
                    Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                    return;
                }
                final String token = task.getResult();
                LgeLog.d( "onNewToken nu :"+ token);

                JsonObject requestObj = new JsonObject();
                JsonObject pushInfojObj = new JsonObject();

                pushInfojObj.addProperty("pushType","GCM");
                pushInfojObj.addProperty("pushId",token);
                requestObj.add("request",pushInfojObj);

                Call<ResponseBody> resp = NetworkModule.getInstance().communicateThinq2(storeId).registerPush(requestObj);
                resp.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Runs on any HTTP response, including error statuses, and passes the
                        // store id as the deviceId argument of setNotification; a transport
                        // failure skips the settings step without logging.
                        setNotification(storeId);

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });
            }
        });
    }


    /**
     * Enables all notification settings. The request has settingType "A", settingValue "Y" and a
     * settingDetail object that turns on daily, weekly and monthly reports, and it is sent through
     * the device call built with only the id. The result is logged but not acted on.
     */
    private static void setNotification(String deviceId) {
        JsonObject requestObj = new JsonObject();
        JsonObject settingDetailObj = new JsonObject();
        requestObj.addProperty("settingType", "A");
        requestObj.addProperty("settingValue", "Y");
        settingDetailObj.addProperty("dailyReport", "Y");
        settingDetailObj.addProperty("weeklyReport", "Y");
        settingDetailObj.addProperty("monthlyReport", "Y");
        requestObj.add("settingDetail", settingDetailObj);

        Call<ResponseBody> resp = NetworkModule.getInstance().communicateDevice(deviceId, null, null).putNotifications(requestObj);
        resp.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() != null) {
                        // string() consumes the response body, so it can be read only once here.
                        LgeLog.e("NetworkUtils", "set notification result : " + response.body().string());
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e("NetworkUtils", t.getMessage());
            }
        });
    }


    /**
     * Creates a fresh key pair and sends its PEM text under request.csr. If key generation fails,
     * the method logs and returns without retrying. A retry after a bad response calls this method
     * again, so each attempt uses a new key pair, and the certificate always meets the private key
     * captured by that same attempt's callback.
     */
    public static void setCertificate(Context context, String storeId) {

        JsonObject requestCSRObj = new JsonObject();
        JsonObject requestObj = new JsonObject();

        KeyPair keyPair;
        try {
            keyPair = IotCertificates.generateKeyPair();
            requestCSRObj.addProperty("csr", IotCertificates.toPemString(keyPair));
            requestObj.add("request", requestCSRObj);
        } catch (IOException | OperatorCreationException | NoSuchAlgorithmException e) {
            e.printStackTrace();
            LgeLog.e("setCertificate: exception " + e);
            return;
        }

        Call<GetCertificate> resp = NetworkModule.getInstance().communicateThinq2(storeId).postGetCertificate(requestObj);
        resp.enqueue(new Callback<GetCertificate>() {
            @Override
            public void onResponse(Call<GetCertificate> call, Response<GetCertificate> response) {

                LgeLog.d( "onResponse");
                if(!response.isSuccessful() || response.body() == null) {
                    LgeLog.d( "getCertificate fail or body is null");
                    new Handler().postDelayed(() -> setCertificate(context, storeId), RETRY_TIMER);
                    return;
                }

                String resultCode = response.body().getResultCode();
                // The null check comes before equals, so a body without a result code is ignored
                // instead of throwing; any code other than "0000" also stops here with no retry.
                if(resultCode != null && resultCode.equals("0000")) {

                    String subscription = response.body().getResult().getSubscription();
                    String certificate = response.body().getResult().getCertificatePem();

                    // Reads the MQTT URL that getMqttURL stored for this store; if none was
                    // stored, the empty default is passed to connect.
                    String mqttURL = PreferenceUtils.getString("mqtt_server_url_" + storeId, "");

                    LgeLog.d(TAG,"subscription : "+ subscription);
                    PreferenceUtils.putString("subscription_"+storeId, subscription);

                    try {
                        // The certificate is saved together with the private key before connect,
                        // so the connection can present it. Both calls use the singleton built
                        // from the application context, and an exception from either one is only
                        // logged.
                        AwsIotService.getInstance(context.getApplicationContext()).saveCertificate(certificate, keyPair.getPrivate(), storeId);
                        AwsIotService.getInstance(context.getApplicationContext()).connect(subscription,mqttURL);
                    } catch (Exception e) {
                        e.printStackTrace();
                        LgeLog.e("GetCertificate onResponse: exception " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call<GetCertificate> call, Throwable t) {
                // Unlike a bad response, a transport failure is not retried, which leaves the
                // store without an MQTT connection.
                LgeLog.e("postGetCertificate Netwok Fail ~");
            }
        });
    }


    /**
     * Entry point of the MQTT setup chain; the deviceId argument is used as the store id
     * throughout getMqttURL and setCertificate.
     */
    public static void setMqttInfo(Context context, String deviceId) {
        getMqttURL(context, deviceId);
    }

    private SharedPreferences sPrefs;
    private SharedPreferences.Editor editor;

    private static final int RADIX_HEX = 16;

    /**
     * Returns the SHA-256 digest of the UTF-8 bytes as 64 lowercase hex digits, or null if
     * anything throws, including on a null input. Adding 0x100 before formatting forces three hex
     * digits, so substring(1) keeps exactly two with any leading zero: byte 0x0a gives 10 + 256 =
     * 266, which formats as "10a" and is cut to "0a".
     */
    public String encodeSHA256(String data) {
        String encodeResult = null;
        try {
            MessageDigest sh = MessageDigest.getInstance("SHA-256");
            sh.update(data.getBytes(StandardCharsets.UTF_8));
            byte[] result = sh.digest();

            StringBuffer buff = new StringBuffer();

            for(byte b : result)
                buff.append(Integer.toString((b & 0xff) + 0x100, RADIX_HEX).substring(1));

            encodeResult = buff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return encodeResult;
    }

    /**
     * Returns a stable per-install id. If the stored value is missing or empty, a new id is made
     * from the SHA-256 of a random UUID plus a fixed suffix and committed at once, so later calls
     * read it back. Every call also copies the id into PreferenceUtils under "client id".
     */
    public String getClientID() {
        String clientId ="";
        String client = sPrefs.getString("x-client-id", "");
        if(TextUtils.isEmpty(client)) {
            try {
                clientId  = encodeSHA256(UUID.randomUUID().toString()+"laundry_crew_user");
                editor.putString("x-client-id", clientId);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            clientId = client;
        }

        PreferenceUtils.putString("client id", clientId);

        return clientId;
    }


    /**
     * Fills a 16-byte array with a random UUID's high and low 64 bits and returns it as URL-safe
     * Base64 without padding, which is 22 characters. Without NO_WRAP the encoder ends its output
     * with a line terminator, and trim removes it.
     */
    public String getMessageID() {
        UUID uuid = UUID.randomUUID();

        ByteBuffer buffer = ByteBuffer.wrap(new byte[16]);
        buffer.putLong(uuid.getMostSignificantBits());
        buffer.putLong(uuid.getLeastSignificantBits());
        ((Buffer) buffer).flip();

        return new String(Base64.encode(buffer.array(), Base64.URL_SAFE | Base64.NO_PADDING), StandardCharsets.UTF_8).trim();
    }
}
