/*
 * Runs the app's launch screen. It rejects rooted devices, runs a security verification, picks a
 * backend, fetches the current terms, privacy and (for country code "KR") personal-data versions,
 * loads registered stores, and then sends the user to the terms screen or to the next screen.
 * onCreate records how the app was launched, and the first window focus starts the security check;
 * its success callback installs the network module that every later request uses. The normal path
 * then runs the maintenance check, the route lookup, the terms lookups and initAllStores in turn,
 * while a widget or QR launch goes straight to the terms lookups. The terms callbacks share loaded
 * flags, version IDs and URLs held in fields, and whichever response completes the set calls
 * initAllStores once, which ends in startMainActivity2.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.CountryCodeModel;
import com.lge.lglaundrymanager.model.GetRegisteredInfoByClientId;
import com.lge.lglaundrymanager.model.MaintenanceModel;
import com.lge.lglaundrymanager.model.RegistUserClient;
import com.lge.lglaundrymanager.model.TermsResponse;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.network.NetworkModuleInterface;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.securitychecker.AppSettings;
import com.lge.securitychecker.SecurityChecker;
import com.lge.securitychecker.SecurityCheckerCallbackIF;
import com.lge.securitychecker.SecurityCheckerNative;

import androidx.core.splashscreen.SplashScreen;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;

import app.alarm.AlarmStore;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.iot.AwsIotService;
import app.laundry.LaundryMediator;
import app.security.RootingChecker;
import app.startup.StartupInitializer;
import ui.base.BaseActivity;
import ui.base.LoadingDialog;
import com.lge.lglaundrymanager.utils.ToastUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IntroActivity extends BaseActivity {

    /**
     * countryCode is filled by initSettings; every terms and routing step reads it, so those steps
     * must run after initSettings.
     */
    String countryLangCode;
    String countryCode;
    String languageCode;
    /**
     * Set by checkTerms on success; together with privacyLoaded and personalDataLoaded it decides
     * when initAllStores can run.
     */
    boolean termsLoaded = false;
    /**
     * Version ID and document URL of the current terms; the URL stays "" if the server sends no
     * URL list.
     */
    private String termsVersionId = "";
    private String termsUrl = "";

    /**
     * Holds any GetData reply other than "VERIFIED" or "DB Error".
     */
    private String serverVerifyResult = "";
    private boolean updateChecked = false;

    boolean privacyLoaded = false;
    private String privacyVersionId = "";
    private String privacyUrl = "";

    boolean personalDataLoaded = false;
    private String personalDataVersionId = "";
    private String personalDataUrl = "";
    private SecurityCheckerCallback securityCallback;
    /**
     * True until the first window focus starts verification, so verification starts once per
     * creation.
     */
    private boolean securityCheckPending = true;
    /**
     * Set from the "storeId" extra in onCreate; when the extra is absent getStringExtra gives null
     * and startMainActivity2 skips the store branch.
     */
    private String storeIdFromIntent = "";
    /**
     * Data URI of the launching intent as a string; the value "qrcode" sends the user to the
     * scanner after the terms check.
     */
    private String pendingAction = null;
    /**
     * True for a widget-configure launch or a "qrcode" data URI; it selects the shortened start
     * path in SecurityCheckerCallback.
     */
    private boolean qrCodeLaunch = false;
    private final int widgetRequestCode = 983;
    private final double referenceWidth = 1080.0;
    private final int referenceHeight = 480;
    /**
     * Request code for MaintenanceActivity; onActivityResult reacts only to results carrying this
     * code.
     */
    private final int maintenanceRequestCode = 4321;
    /**
     * Set by initAllStores so store loading and navigation happen once, even if the terms lookups
     * complete again, as after a second route check.
     */
    private boolean storesInitialized = false;

    /**
     * Static handle to the latest intro instance, set in initSettings and cleared in onDestroy.
     */
    public static Activity currentActivity;

    private final boolean debugMode = false;

    /**
     * Runs startAfterTermsDownloadAsync on a new thread because that method downloads text with
     * blocking I/O; the view argument is not read.
     */
    private void startTermsThread(Intent intent, View view) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                startAfterTermsDownloadAsync(intent);
            }
        }).start();
    }

    /**
     * Posts the app name and version to an update-check endpoint and sets updateChecked from the
     * reply: "VERIFIED" or "DB Error" mark the check as passed, and any other text is kept in
     * serverVerifyResult with updateChecked false. A null result, which any exception produces,
     * changes nothing.
     */
    private class GetData extends AsyncTask<String, Void, String> {
        /**
         * Keeps the text of the last exception raised in doInBackground.
         */
        String errorString = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (result != null) {
                Log.e("Intro", "##### onPostExecute Result : " + result);

                if (result.equals("VERIFIED") || result.equals("DB Error")) {
                    updateChecked = true;

                } else {
                    serverVerifyResult = result;
                    updateChecked = false;

                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            // params must hold the app name at index 0 and the version at index 1.
            String appName = params[0];
            String appVer = params[1];

            String webPage = "http://update-check.example:8080/aiot/poc_appversion/app_update_info.php";

            Log.e("Intro", "##### app : " + appName + "  ver : " + appVer);

            // Form body, e.g. app "laundry" and version "1.2" give "app=laundry&ver=1.2".
            String data = "app=" + appName + "&ver=" + appVer;

            try {
                URL url = new URL(webPage);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();


                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.connect();

                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data.getBytes("UTF-8"));
                outputStream.flush();
                outputStream.close();

                int responseStatusCode = conn.getResponseCode();

                InputStream inputStream;
                // A non-200 status reads the error stream, so the server's error text is still
                // returned as the result.
                if (responseStatusCode == HttpURLConnection.HTTP_OK) {
                    inputStream = conn.getInputStream();
                } else {
                    inputStream = conn.getErrorStream();
                }

                InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder sb = new StringBuilder();
                String line = null;

                // readLine drops line breaks, so the lines are joined directly.
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }

                bufferedReader.close();
                String outLog = sb.toString().trim();
                // Removes every double quote, so a quoted JSON string reply "VERIFIED" becomes
                // VERIFIED and matches the check in onPostExecute.
                outLog = outLog.replaceAll("\"", "");
                // The pattern matches the literal four characters backslash, r, backslash, n, and
                // each match becomes a real newline.
                outLog = outLog.replaceAll("\\\\r\\\\n", "\n");
                return outLog;
            } catch (Exception e) {
                errorString = e.toString();
                return null;
            }
        }
    }

    /**
     * Only the value 2 from updateAvailability() stores "false"; any other value stores "true".
     */
    private static void logUpdateInfo(AppUpdateInfo appUpdateInfo) {
        LgeLog.d("Intro", "appUpdateInfo.updateAvailability() : " + appUpdateInfo.updateAvailability());
        LgeLog.d("Intro", "appUpdateInfo.availableVersionCode()" + appUpdateInfo.availableVersionCode());

        String isLatestVersion = (appUpdateInfo.updateAvailability() == 2) ? "false" : "true";
        PreferenceUtils.putString("is_latest_version", isLatestVersion);

    }

    /**
     * Reads the whole document at urlString as UTF-8 and stores it under preferenceKey, with lines
     * joined without separators. On a bad URL, an I/O error or a security error nothing is
     * written, so the key keeps its previous value; both streams are closed in finally either way.
     * It blocks, so callers run it off the main thread.
     */
    private void downloadAndSaveText(String urlString, String preferenceKey) {
        InputStream inputStream = null;
        BufferedReader bufferedReader = null;

        try {
            URL url = new URL(urlString);
            inputStream = url.openStream();
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));

            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            PreferenceUtils.putString(preferenceKey, stringBuilder.toString());
        } catch (MalformedURLException e) {
            LgeLog.e("malformed url error", e);
        } catch (IOException e) {
            LgeLog.e("io error", e);
        } catch (SecurityException e) {
            LgeLog.e("security error", e);
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch (IOException e) {
                LgeLog.e("close exception :", e);
            }
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                LgeLog.e("close exception :", e);
            }
        }
    }

    /**
     * The splash keep-on-screen condition set in onCreate calls this; returning false lets the
     * splash screen leave at once.
     */
    private static boolean isLaunchBlocked() {
        return false;
    }

    /**
     * Subscribes to the IoT key-store provider's event stream and hands each JSON event to
     * handleDeviceEvent; it is started from a worker thread after the registered stores load.
     */
    private void subscribeDeviceEvents() {
        AwsIotService.getInstance(getApplicationContext()).getKeyStoreProvider()
                .subscribe(jsonObject ->
                        handleDeviceEvent(jsonObject)
                );
    }

    /**
     * Acts only on events carrying "type", "deviceId" and "data", and drops registration, update
     * and deletion events. For the rest it takes data.state.reported and pushes it, keyed by
     * device ID, to the payment alarms and to the service-phase store with the source tag "alarm".
     */
    private static void handleDeviceEvent(JsonObject jsonObject) {
        if (jsonObject.has("type") && jsonObject.has("deviceId") && jsonObject.has("data")) {
            String eventType = jsonObject.get("type").getAsString();
            if (eventType.equals("device_registered") || eventType.equals("device_updated") || eventType.equals("device_deleted")) {
                return;
            }
            String deviceId = jsonObject.get("deviceId").getAsString();
            JsonObject payload = jsonObject.getAsJsonObject("data")
                    .getAsJsonObject("state")
                    .getAsJsonObject("reported");
            LgeLog.d("type:" + eventType + " deviceId:" + deviceId);

            LaundryMediator.getInstance().getPaymentAlarms().updateDevice(deviceId, payload);
            LaundryMediator.getInstance().getServicePhaseStore().updateDevice(deviceId, payload, "alarm");
        }
    }

    /**
     * Decides where the user goes once terms info and stores are ready. Version IDs are compared
     * as numbers built from their digits alone: a stored "TOU-1.9" gives 19 and a current
     * "TOU-2.0" gives 20, and since 19 < 20 the terms count as changed. Any agreed version lower
     * than the current one leads to NewTermsActivity; otherwise the launch extras pick the widget,
     * store, QR or permission screen.
     */
    private void startMainActivity2() {
        LoadingDialog.dismiss();
        // MainActivity Start
        String agreeTermsVersion = PreferenceUtils.getString("agree_terms_version_id", "");
        String agreePrivacyVersion = PreferenceUtils.getString("agree_privacy_version_id", "");
        String agreePersonalDataVersion = PreferenceUtils.getString("agree_personal_data_version_id", "");

        long agreeTermsVersionInt = 0L;
        long agreePrivacyVersionInt = 0L;
        long agreePersonalDataVersionInt = 0L;

        String tmpTermsVersionId = termsVersionId;
        String tmpPrivacyVersionId = privacyVersionId;
        String tmpPersonalDataVersionId = personalDataVersionId;

        // Each current version ID must contain at least one digit, or Long.parseLong receives ""
        // and throws; e.g. "v2.3" becomes 23.
        final String termsVersionStr = tmpTermsVersionId.replaceAll("[^0-9]", "");
        final String privacyVersionStr = tmpPrivacyVersionId.replaceAll("[^0-9]", "");
        // Outside "KR" the personal-data version is fixed at 0, so it never counts as newer.
        final String personalDataVersionStr = (countryCode.equals("KR")) ? tmpPersonalDataVersionId.replaceAll("[^0-9]", "") : "0";

        final long termsVersion = Long.parseLong(termsVersionStr);
        final long privacyVersion = Long.parseLong(privacyVersionStr);
        final long personalDataVersion = Long.parseLong(personalDataVersionStr);

        // An empty stored ID means nothing was agreed yet and stays 0, which is lower than any
        // current version above 0.
        if (!agreeTermsVersion.equals("")) {
            agreeTermsVersionInt = Long.parseLong(agreeTermsVersion.replaceAll("[^0-9]", ""));
        }
        if (!agreePrivacyVersion.equals("")) {
            agreePrivacyVersionInt = Long.parseLong(agreePrivacyVersion.replaceAll("[^0-9]", ""));
        }
        if (countryCode.equals("KR") && !agreePersonalDataVersion.equals("")) {
            agreePersonalDataVersionInt = Long.parseLong(agreePersonalDataVersion.replaceAll("[^0-9]", ""));
        }

        LgeLog.d("Intro", "startMainActivity() Start");
        LgeLog.d("Intro", "startMainActivity() Start 0 agreeTermsVersion=" + agreeTermsVersion);
        LgeLog.d("Intro", "startMainActivity() Start 0 termsVersion=" + tmpTermsVersionId);
        LgeLog.d("Intro", "startMainActivity() Start 0 agreePrivacyVersion=" + agreePrivacyVersion);
        LgeLog.d("Intro", "startMainActivity() Start 0 privacyVersion=" + tmpPrivacyVersionId);
        if (countryCode.equals("KR")) {
            LgeLog.d("Intro", "startMainActivity() Start 0 agreePersonalDataVersion=" + agreePersonalDataVersion);
            LgeLog.d("Intro", "startMainActivity() Start 0 personalDataVersion=" + tmpPersonalDataVersionId);
        }
        String acceptTermsCountryCode = PreferenceUtils.getString("accept_the_terms_in_advance", "");
        String selectedCountryCode = PreferenceUtils.getString("country_code", "");
        // Set by a country change made with every term agreed: on the first start in that country
        // the current IDs are saved as agreed and count as agreed on this run too.
        if (!acceptTermsCountryCode.isEmpty() && acceptTermsCountryCode.equalsIgnoreCase(selectedCountryCode)) {
            LgeLog.d("Intro", "startMainActivity() ByPass Terms & Privacy by Selection Country");
            PreferenceUtils.putString("accept_the_terms_in_advance", ""); // 최초 한번만 Pass하도록 구현함.
            agreeTermsVersion = termsVersionId;
            agreePrivacyVersion = privacyVersionId;
            agreePersonalDataVersion = personalDataVersionId;
            agreeTermsVersionInt = termsVersion;
            agreePrivacyVersionInt = privacyVersion;
            agreePersonalDataVersionInt = personalDataVersion;
            // Stores the raw IDs rather than the digit strings, so the next launch strips them the
            // same way.
            PreferenceUtils.putString("agree_terms_version_id", tmpTermsVersionId);
            PreferenceUtils.putString("agree_privacy_version_id", tmpPrivacyVersionId);
            PreferenceUtils.putString("agree_personal_data_version_id", tmpPersonalDataVersionId);
        }

        // Check Terms & Privacy Ready
        LgeLog.d("Intro", "startMainActivity() Start 1");
        final Intent startMainActivity;
        // For "KR" the personal-data version also counts; elsewhere only terms and privacy are
        // compared.
        if (agreeTermsVersionInt < termsVersion || agreePrivacyVersionInt < privacyVersion ||
                (countryCode.equals("KR") && agreePersonalDataVersionInt < personalDataVersion)) {
            LgeLog.d("Intro", "startMainActivity() Start 6");
            LoadingDialog.dismiss();
            // These flags tell NewTermsActivity which documents changed and are passed as extras
            // along with the current IDs and URLs.
            final boolean isTermsChanged = (agreeTermsVersionInt < termsVersion);
            final boolean isPrivacyChanged = (agreePrivacyVersionInt < privacyVersion);
            final boolean isPersonalDataChanged = (countryCode.equals("KR") && agreePersonalDataVersionInt < personalDataVersion);
            Intent intent = new Intent(IntroActivity.this, NewTermsActivity.class);
            intent.putExtra("isTermsChanged", isTermsChanged);
            intent.putExtra("isPrivacyChanged", isPrivacyChanged);
            intent.putExtra("agree_terms_version_id", termsVersionId);
            intent.putExtra("agree_terms_url", termsUrl);
            intent.putExtra("agree_privacy_version_id", privacyVersionId);
            intent.putExtra("agree_privacy_url", privacyUrl);
            if (countryCode.equals("KR")) {
                intent.putExtra("isPersonalDataChanged", isPersonalDataChanged);
                intent.putExtra("agree_personal_data_version_id", personalDataVersionId);
                intent.putExtra("agree_personal_data_url", personalDataUrl);
            }

            // With no stored agreement at all, as on a first run, the terms screen opens right
            // away; if an older agreement exists, a dialog announces the update and its button
            // starts the same download-then-open step.
            if (agreeTermsVersion.equals("") && agreePrivacyVersion.equals("") &&
                    (!countryCode.equals("KR") || (countryCode.equals("KR") && agreePersonalDataVersion.equals("")))) {
                // Runs on a new thread because startAfterTermsDownload downloads the documents
                // before it starts the intent.
                new Thread(() -> startAfterTermsDownload(intent)).start();
            } else {
                DialogHelper.createAndShowDialog(IntroActivity.this,
                        DialogType.NEED_UPDATE_TERMS_AND_POLICY,
                        null,
                        (v) -> startTermsThread(intent, v),
                        null);
            }
        } else {
            LgeLog.d("Intro", "startMainActivity() Start 2");
            Bundle extras = getIntent().getExtras();
            // Widget launch: the widget ID goes back to the host with RESULT_OK, the intro
            // finishes, and FindLaundryLoungeActivity is still started below with the ID as a
            // string extra and a cleared task.
            if (extras != null && this.getIntent().hasExtra(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
                LgeLog.e("Intro", "##### Has widget Id : " + extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                startMainActivity = new Intent(this, FindLaundryLoungeActivity.class);
                startMainActivity.putExtra("widgetid", Integer.toString(extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID)));
                startMainActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                Intent widgetResultIntent = new Intent();
                widgetResultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID));
                this.setResult(RESULT_OK, widgetResultIntent);
                this.finish();
            } else if (this.storeIdFromIntent != null) {
                LgeLog.d("Intro", "startMainActivity() Start 5");
                startMainActivity = new Intent(this, NewStoreMainActivity.class);
                startMainActivity.putExtra("storeId", this.storeIdFromIntent);
                LaundryMediator.getInstance().setSelectedStore(LaundryMediator.getInstance().getStoreCache().findStore(this.storeIdFromIntent));
                PreferenceUtils.putString("previousactivity", "intro");
                this.storeIdFromIntent = null;
            } else if (this.pendingAction != null && this.pendingAction.equals("qrcode")) {
                LgeLog.d("Intro", "startMainActivity() Start 4");
                startMainActivity = new Intent(this, NewScanQRCodeActivity.class);
                PreferenceUtils.putString("previousactivity", "intro");
                this.pendingAction = null;
            } else {
                LgeLog.d("Intro", "startMainActivity() Start 3");
                // Default route when no launch extra applies.
                startMainActivity = new Intent(this, CheckPermissionActivity.class);
            }
            startActivity(startMainActivity);
            // Zero animations replace the transition.
            this.overridePendingTransition(0, 0);
            this.finish();
        }
    }

    /**
     * Prepares state that later steps read. It requests Play update info, which logUpdateInfo
     * handles; it stores the device locale's country as country_code only when none is stored; and
     * it derives the language and "lang-country" codes. Defaults for the hidden-menu flags are
     * written only when a flag is empty, so repeat calls keep earlier choices. It then publishes
     * this instance in currentActivity, enables LaundryMediator and runs StartupInitializer. It
     * runs on both start paths and again on every checkRouteUrl.
     */
    private void initSettings() {
        updateChecked = true;
        AppUpdateManagerFactory.create(activityContext).getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> logUpdateInfo(appUpdateInfo));

        Locale locale = getApplicationContext().getResources().getConfiguration().locale;

        if (PreferenceUtils.getString("country_code", "").equals("")) {
            PreferenceUtils.putString("country_code", locale.getCountry());
        }
        countryCode = PreferenceUtils.getString("country_code", "");
        languageCode = locale.getLanguage();
        // E.g. language "en" with stored country "US" gives "en-US"; the country comes from
        // preferences, so a country picked earlier wins over the locale.
        countryLangCode = languageCode + "-" + countryCode;
        PreferenceUtils.putString("lang_code", languageCode);
        PreferenceUtils.putString("country_lang_code", countryLangCode);

        if (PreferenceUtils.getString("hidden_applog", "").equals("")) {
            PreferenceUtils.putString("hidden_applog", "true");
        }
        if (PreferenceUtils.getString("hidden_reservation", "").equals("")) {
            PreferenceUtils.putString("hidden_reservation", "true");
        }
        if (PreferenceUtils.getString("hidden_mobilepay", "").equals("")) {
            PreferenceUtils.putString("hidden_mobilepay", "true");
        }

        if (PreferenceUtils.getString("hidden_mobilepaywocycleselection", "").equals("")) {
            PreferenceUtils.putString("hidden_mobilepaywocycleselection", "false");
        }

        if (PreferenceUtils.getString("hidden_mobilepaywopayment", "").equals("")) {
            PreferenceUtils.putString("hidden_mobilepaywopayment", "false");
        }

        if (PreferenceUtils.getString("hidden_skip_qr_scan", "").equals("")) {
            PreferenceUtils.putString("hidden_skip_qr_scan", "false");
        }
        if (PreferenceUtils.getString("hidden_payment_environment", "").equals("")) {
            PreferenceUtils.putString("hidden_payment_environment", "false");
        }

        currentActivity = this;
        LaundryMediator.getInstance().setEnabled(true);
        StartupInitializer.initialize(this);
        LgeLog.d("onCreate End");
    }

    /**
     * Asks the backend for the server state, sending the backend mode and the stored country,
     * which defaults to the country of Constants.LOCALE. HTTP 200 means a maintenance notice and
     * opens MaintenanceActivity; any other status or a network failure continues with
     * checkRouteUrl.
     */
    private void checkMaintenance() {
        NetworkModule.getInstance().checkMaintenance().getServerState(getBackendMode(), PreferenceUtils.getString("country_code", Constants.LOCALE.getCountry())).enqueue(new Callback<MaintenanceModel>() {
            @Override
            public void onFailure(Call<MaintenanceModel> call, Throwable t) {
                checkRouteUrl();
            }

            @Override
            public void onResponse(Call<MaintenanceModel> call, Response<MaintenanceModel> response) {
                if (response.code() == 200) {
                    openMaintenance(response.body());
                } else {
                    checkRouteUrl();
                }
            }
        });
    }

    /**
     * Opened for a result so onActivityResult can end the app or continue with checkRouteUrl.
     */
    private void openMaintenance(MaintenanceModel model) {
        Intent i = new Intent(this, MaintenanceActivity.class);
        i.putExtra("data", model);
        i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(i, maintenanceRequestCode);
    }

    // Runs a failed terms lookup again one second later, on the main thread.
    private void scheduleRetry(Runnable retry) {
        new Handler(Looper.getMainLooper()).postDelayed(retry, 1000);
    }

    /**
     * Looks up the current personal-data document; it is called only when the country code is
     * "KR".
     */
    private void checkPersonalData() {
        NetworkModule.getInstance().communicateEmp20().getTermsInfo("003", "SVC208:CUP_COMMLAUNDRY", "001").enqueue(new Callback<TermsResponse>() {
            @Override
            public void onFailure(Call<TermsResponse> call, Throwable t) {
                LgeLog.e("fail checkterms", t);
                // Failures and unsuccessful responses retry after one second with no limit, so
                // startup waits until the lookup succeeds.
                scheduleRetry(() -> checkPersonalData());
            }

            @Override
            public void onResponse(Call<TermsResponse> call, Response<TermsResponse> response) {

                if (response.isSuccessful()) {
                    personalDataLoaded = true;
                    TermsResponse model = response.body();
                    // Only the first URL in the list is kept; with a null or empty list the URL
                    // keeps its earlier value.
                    personalDataVersionId = model.getTermsID();
                    if (model.getTermUrlList() != null && model.getTermUrlList().length > 0) {
                        personalDataUrl = model.getTermUrlList()[0].getUrl();
                    }
                    // The flag was just set, so this check waits only on terms and privacy.
                    // Whichever lookup finishes last calls initAllStores, and storesInitialized
                    // stops later completions from calling it again.
                    if (privacyLoaded && termsLoaded && (!countryCode.equals("KR") || (countryCode.equals("KR") && personalDataLoaded))) {
                        if (!storesInitialized) {
                            initAllStores();
                        }
                    }
                    LgeLog.d("Intro", "checkPersonalData : " + personalDataVersionId + " termsUrl : " + personalDataUrl);
                } else {
                    LgeLog.e("checkTerms fail");
                    scheduleRetry(() -> checkPersonalData());
                }
            }
        });
    }

    /**
     * Follows the same flow as checkPersonalData for the privacy document: success fills
     * privacyVersionId and privacyUrl, and failure retries after a second.
     */
    private void checkPrivacyPolicy() {
        NetworkModule.getInstance().communicateEmp20().getTermsInfo("003", "SVC208:PRV_COMMLAUNDRY", "001").enqueue(new Callback<TermsResponse>() {
            @Override
            public void onFailure(Call<TermsResponse> call, Throwable t) {
                LgeLog.e("fail checkterms", t);
                scheduleRetry(() -> checkPrivacyPolicy());
            }

            @Override
            public void onResponse(Call<TermsResponse> call, Response<TermsResponse> response) {

                if (response.isSuccessful()) {
                    privacyLoaded = true;
                    TermsResponse model = response.body();
                    privacyVersionId = model.getTermsID();
                    if (model.getTermUrlList() != null && model.getTermUrlList().length > 0) {
                        privacyUrl = model.getTermUrlList()[0].getUrl();
                    }
                    // Outside "KR" personal data is not required, so terms and privacy alone
                    // complete the set.
                    if (privacyLoaded && termsLoaded && (!countryCode.equals("KR") || (countryCode.equals("KR") && personalDataLoaded))) {
                        if (!storesInitialized) {
                            initAllStores();
                        }
                    }
                    LgeLog.d("Intro", "privacyId : " + privacyVersionId + " privacysUrl : " + privacyUrl);
                } else {
                    LgeLog.e("checkTerms fail");
                    scheduleRetry(() -> checkPrivacyPolicy());
                }
            }
        });
    }

    /**
     * Follows the same flow for the terms of use, filling termsVersionId and termsUrl.
     */
    private void checkTerms() {
        NetworkModule.getInstance().communicateEmp20().getTermsInfo("003", "SVC208:TOU_COMMLAUNDRY", "001").enqueue(new Callback<TermsResponse>() {
            @Override
            public void onFailure(Call<TermsResponse> call, Throwable t) {
                LgeLog.e("fail checkterms", t);
                scheduleRetry(() -> checkTerms());
            }

            @Override
            public void onResponse(Call<TermsResponse> call, Response<TermsResponse> response) {
                if (response.isSuccessful()) {
                    termsLoaded = true;
                    TermsResponse model = response.body();
                    termsVersionId = model.getTermsID();
                    if (model.getTermUrlList() != null && model.getTermUrlList().length > 0) {
                        termsUrl = model.getTermUrlList()[0].getUrl();
                    }
                    // Completes the set only if privacy, and for "KR" personal data, already
                    // arrived.
                    if (privacyLoaded && termsLoaded && (!countryCode.equals("KR") || (countryCode.equals("KR") && personalDataLoaded))) {
                        if (!storesInitialized) {
                            initAllStores();
                        }
                    }
                    LgeLog.d("Intro", "termsId : " + termsVersionId + " termsUrl : " + termsUrl);
                } else {
                    LgeLog.e("Intro", "checkTerms fail");
                    scheduleRetry(() -> checkTerms());
                }
            }
        });
    }

    /**
     * Starts every lookup at once without waiting; their callbacks arrive in any order and meet
     * through the loaded flags. The argument is not read.
     */
    private void checkAllTerms(CountryCodeModel countryCodeModel) {
        checkTerms();
        checkPrivacyPolicy();
        if (countryCode.equals("KR")) {
            checkPersonalData();
        }
    }

    /**
     * Entry point used by checkRouteUrl once the backend URI has been chosen.
     */
    private void recheckAllTerms() {
        checkAllTerms(null);
    }

    /**
     * Reads the backend mode from the JSON stored under "preferences": an empty value gives "ST",
     * and otherwise the "backendMode" field is returned, e.g. {"backendMode":"QA"} gives "QA".
     * Stored JSON must contain that field.
     */
    private String getBackendMode() {
        final String preferences = PreferenceUtils.getString(
                "preferences",
                ""
        );

        if (TextUtils.isEmpty(preferences) || preferences == null) {
            return "ST";
        }

        JsonElement root = new JsonParser().parse(
                preferences
        );
        LgeLog.e("Intro", "PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER getCurrentServicePhase : " + root.getAsJsonObject().get("backendMode").getAsString());

        return root.getAsJsonObject().get("backendMode").getAsString();
    }

    /**
     * Calls initSettings first, then fetches the routing info and stores the backend base URI and
     * service phase before the terms lookups start. A network failure shows a server-error dialog
     * whose button closes the intro.
     */
    private void checkRouteUrl() {
        initSettings();

        try {
            NetworkModule.getInstance()
                    .communicateRoute()
                    .getRouteURL()
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LoadingDialog.dismiss();
                            LgeLog.e("SecurityChecker verification fail - " + t.getMessage(), t);

                            DialogHelper.createAndShowDialog(IntroActivity.this, DialogType.ERROR_SERVER_RESPONSE, null, (v) -> finish(), null);
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                LgeLog.e("sendDevice - " + String.valueOf(response.body()));
                                final JSONObject root;
                                // The JSON is read from the error body when there is one, so an
                                // error reply is still parsed for its resultCode.
                                if (response.errorBody() == null) {
                                    root = new JSONObject(response.body().string());
                                } else {
                                    root = new JSONObject(response.errorBody().string());
                                }

                                final String resultCode = root.getString("resultCode");

                                String uri = "";
                                // Only resultCode "0000" with a "uri" field yields a URI;
                                // otherwise uri stays "" and a fixed fallback is used below.
                                if (resultCode.equals("0000")) {
                                    if (root.getJSONObject("result").has("uri")) {
                                        uri = root.getJSONObject("result").getString("uri");
                                    }
                                } else {
                                    LgeLog.e("Intro", "tmp=" + root.toString());
                                }

                                // The hidden server-selection flag picks by backend mode: "QA"
                                // saves the returned URI or a test fallback with phase QA, "ST"
                                // always saves the fixed stage URI with phase ST, and other modes
                                // write neither. Without the flag, the returned URI or the
                                // production fallback is saved with phase OP.
                                if (PreferenceUtils.getString("hidden_selectconnectionserver", "false").equals("true")) {
                                    LgeLog.e("Intro", "PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER true");
                                    if (getBackendMode().equals("QA")) {
                                        LgeLog.e("Intro", "PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER QA");
                                        if (uri.isEmpty()) {
                                            uri = "https://backend-test.example";
                                        }
                                        PreferenceUtils.putString("thinq2Uri", uri);
                                        PreferenceUtils.putServicePhase("QA");
                                    } else if (getBackendMode().equals("ST")) {
                                        LgeLog.e("Intro", "PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER ST");
                                        PreferenceUtils.putString("thinq2Uri", "https://backend-stage.example");
                                        PreferenceUtils.putServicePhase("ST");
                                    }
                                } else {
                                    LgeLog.e("Intro", "PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER false");
                                    if (uri.isEmpty()) {
                                        uri = "https://backend.example";
                                    }
                                    PreferenceUtils.putString("thinq2Uri", uri);
                                    PreferenceUtils.putServicePhase("OP");
                                }

                            } catch (Exception e) {
                                // Parsing errors are only logged, and thinq2Uri keeps whatever
                                // value it had.
                                LgeLog.e("sendDevice - error", e);
                            }

                            // Runs whether or not parsing succeeded, so the terms lookups always
                            // start here.
                            recheckAllTerms();
                        }
                    });
        } catch (Exception e) {

        }
    }

    /**
     * Marks stores as initialized before anything else, so a repeated completion of the terms
     * lookups returns early. loadRegisteredStores is asynchronous, so startMainActivity2 runs
     * without waiting for its response.
     */
    private void initAllStores() {
        LgeLog.d("Intro", "on init all store");
        storesInitialized = true;
        loadRegisteredStores();
        LaundryMediator.getInstance().restoreStoreList();
        LaundryMediator.getInstance().updateLocationTracking();
        startMainActivity2();
    }

    /**
     * Saves the text of each current document under its "agree_" key, then opens the terms screen
     * and finishes; it must run off the main thread because of the downloads. Personal data is
     * fetched only for "KR".
     */
    private void startAfterTermsDownload(Intent intent) {
        downloadAndSaveText(termsUrl, "agree_terms");
        downloadAndSaveText(privacyUrl, "agree_privacy");
        if (countryCode.equals("KR")) {
            downloadAndSaveText(personalDataUrl, "agree_personal_data");
        }

        IntroActivity.this.startActivity(intent);
        IntroActivity.this.overridePendingTransition(0, 0);
        IntroActivity.this.finish();
    }

    /**
     * Does the same steps as startAfterTermsDownload; reached from the update dialog through
     * startTermsThread.
     */
    private void startAfterTermsDownloadAsync(Intent intent) {
        downloadAndSaveText(termsUrl, "agree_terms");
        downloadAndSaveText(privacyUrl, "agree_privacy");
        if (countryCode.equals("KR")) {
            downloadAndSaveText(personalDataUrl, "agree_personal_data");
        }

        IntroActivity.this.startActivity(intent);
        IntroActivity.this.overridePendingTransition(0, 0);
        IntroActivity.this.finish();
    }

    /**
     * Clears payment alarms, service-phase data and AlarmStore, then reloads the registered info
     * for all stores. Each entry registers its store ID and loads its device items, and after the
     * loop device-event subscription starts on a new thread. An unsuccessful response, a
     * resultCode other than "0000" or a null result list returns early, leaving the caches empty
     * and no subscription.
     */
    public void loadRegisteredStores() {
        // Clear cached data
        LaundryMediator.getInstance().getPaymentAlarms().clear();
        LaundryMediator.getInstance().getServicePhaseStore().clear();

        AlarmStore as = AlarmStore.getInstance();
        as.clear();

        NetworkModule.getInstance().communicateThinq2().getRegisteredInfoByClientId("all").enqueue(new Callback<GetRegisteredInfoByClientId>() {

            @Override
            public void onFailure(Call<GetRegisteredInfoByClientId> call, Throwable t) {
                LgeLog.e("loadStoreAlarm fail - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call<GetRegisteredInfoByClientId> call, Response<GetRegisteredInfoByClientId> response) {
                if (!response.isSuccessful()) {
                    return;
                }

                final GetRegisteredInfoByClientId model = response.body();
                if (!"0000".equals(model.getResultCode())) {
                    return;
                }

                final GetRegisteredInfoByClientId.RegisteredInfo[] infoArray = model.getResult();
                if (infoArray == null) {
                    return;
                }

                for (GetRegisteredInfoByClientId.RegisteredInfo info : infoArray) {
                    registerDevice(info.getStoreID());
                    LaundryMediator.getInstance().loadDeviceItemFromStoreId(info);
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        subscribeDeviceEvents();
                    }
                }).start();

            }
        });
    }

    /**
     * Fixes the activity to its current orientation. A landscape configuration at ROTATION_270
     * gives reverse landscape, and at ROTATION_0 or ROTATION_90 plain landscape. A portrait
     * configuration at ROTATION_180 gives reverse portrait. Any other configuration value gives
     * landscape.
     */
    protected void lockOrientation() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        int configOrientation = getResources().getConfiguration().orientation;
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (configOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_90) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else if (configOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (rotation != Surface.ROTATION_0 && rotation != Surface.ROTATION_270) {
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            }
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }

        setRequestedOrientation(orientation);
    }

    /**
     * Registers this client with the backend and stores the returned client ID under "x-client-id"
     * when resultCode is "0000"; failures and other codes are only logged. It runs alongside the
     * start path and nothing waits for it.
     */
    public void registerClient() {
        NetworkModule.getInstance()
                .communicateThinq2()
                .postRegisterUserClient()
                .enqueue(new Callback<RegistUserClient>() {

                    @Override
                    public void onFailure(Call<RegistUserClient> call, Throwable t) {
                        LgeLog.d("onFailure");

                    }

                    @Override
                    public void onResponse(Call<RegistUserClient> call, Response<RegistUserClient> response) {
                        LgeLog.d("onResponse");
                        if (response.isSuccessful()) {
                            try {
                                LgeLog.d("registeringClientStatus " + response.body().getResultCode());
                                if (response.body().getResultCode().equals("0000")) {
                                    PreferenceUtils.putString("x-client-id", response.body().getResult().getClientId());
                                }
                            } catch (Exception e) {
                                LgeLog.e("registeringClientStatus err", e);
                            }
                        } else {
                            LgeLog.w("onResponse: error - %s" + response.errorBody());
                        }
                    }
                });
    }

    /**
     * Handles the maintenance screen's result. Only RESULT_OK with data counts: a missing
     * "finish_app" extra defaults to true and ends the intro, while false carries on with
     * checkRouteUrl. Any other result leaves the intro on screen with no further step.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == maintenanceRequestCode && resultCode == RESULT_OK && data != null) {
            LgeLog.d("Intro", "has data : " + data.getBooleanExtra("finish_app", true));
            if (data.getBooleanExtra("finish_app", true)) {
                finish();
            } else {
                checkRouteUrl();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The splash screen has to be installed before super.onCreate.
        SplashScreen helper = SplashScreen.installSplashScreen(this);
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "스플래시");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);

        helper.setKeepOnScreenCondition(() -> isLaunchBlocked());

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        try{
            // Updates the security provider through Play services; a failure only prints the stack
            // trace and startup continues.
            ProviderInstaller.installIfNeeded(this);
        } catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // A NullPointerException from lockOrientation is caught so startup continues without a
        // locked orientation.
        try {
            lockOrientation();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        LaundryMediator.getInstance().init(this);
        // Only an explicit extra changes the mediator's stale flag, and its value is passed
        // through as given.
        if (getIntent().hasExtra("need_showing_notifications")) {
            LaundryMediator
                    .getInstance()
                    .setStale(
                            getIntent().getBooleanExtra(
                                    "need_showing_notifications",
                                    false
                            )
                    );
        }
        setContentView(R.layout.activity_intro);
        LgeLog.d("Intro", "<-- set content view now");
        // A widget-configure action takes the short start path, the same as a QR launch.
        if (AppWidgetManager.ACTION_APPWIDGET_CONFIGURE.equalsIgnoreCase(getIntent().getAction())) {
            qrCodeLaunch = true;
        }
        // Any data URI is kept as pendingAction, but only "qrcode" switches to the short path.
        if (this.getIntent().getData() != null) {
            this.pendingAction = this.getIntent().getData().toString();
            if ("qrcode".equals(this.pendingAction)) {
                qrCodeLaunch = true;
            }
        }
        this.storeIdFromIntent = this.getIntent().getStringExtra("storeId");
        securityCheckPending = true;
        // A rooted device gets a toast and the intro finishes before firstRun is written.
        if (RootingChecker.isRooted(getApplicationContext())) {
            ToastUtils.showToast(IntroActivity.this, getString(R.string.rooting_msg), Toast.LENGTH_LONG);
            IntroActivity.this.finish();
            return;
        }
        PreferenceUtils.putString("firstRun", "true");
    }

    /**
     * The first focus after onCreate starts the native security verification asynchronously, and
     * securityCheckPending stops later focus changes from starting it again. The outcome arrives
     * in SecurityCheckerCallback.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (securityCheckPending) {
            AppSettings settings = new AppSettings.Builder(SecurityChecker.AppType.LG_LAUNDRY_MANAGER).build();
            securityCallback = new SecurityCheckerCallback();
            SecurityChecker checker = new SecurityCheckerNative(getApplicationContext(), securityCallback, settings);
            LgeLog.v("SecurityChecker version: " + checker.getVersion() + ", " + checker.getBuildType() + "");
            LgeLog.d("start security module");
            checker.verifyAsync();
            securityCheckPending = false;
        }
    }

    /**
     * Continues startup after verification. It proceeds only on SUCCESS with a non-null result
     * object, which is cast to NetworkModuleInterface, initialized and installed as the
     * NetworkModule instance that every later request uses; the client ID is then requested. Any
     * other outcome stops the start sequence here.
     */
    public class SecurityCheckerCallback extends SecurityCheckerCallbackIF {
        @Override
        public void onVerifyDone(Result result, Object obj) {
            LgeLog.d("onVerifyDone() called, result: " + result.toString());
            if (result == Result.SUCCESS) {
                if (obj != null) {
                    NetworkModuleInterface nmi = (NetworkModuleInterface) obj;
                    nmi.init(IntroActivity.this.getApplicationContext());
                    NetworkModule.setInstance(nmi);
                    NetworkUtils networkUtils = new NetworkUtils(IntroActivity.this.getApplicationContext());
                    networkUtils.getClientID();
                    // A widget or QR launch skips the maintenance and route checks and goes
                    // straight to the terms checks, after the settings they read.
                    if (qrCodeLaunch) {
                        initSettings();
                        // The scanner looks the scanned store up in the store list, which no home
                        // loads on this path.
                        LaundryMediator.getInstance().loadStoresIfNeeded();
                        checkTerms();
                        LgeLog.d("####introQR#### checkTerms");
                        checkPrivacyPolicy();
                        LgeLog.d("####introQR#### checkPrivacyPolicy");
                        if (countryCode.equals("KR")) {
                            checkPersonalData();
                            LgeLog.d("####introQR#### checkPersonalData");
                        }
                    } else {
                        checkMaintenance();
                    }
                    // Runs on both paths, after the start step has been queued.
                    registerClient();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer intro instance
        // stays referenced.
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }
}
