/*
 * Sets up the application process: it logs build and device details, points PreferenceUtils at the
 * application context, picks the service phase to store, initializes the analytics logger and then
 * registers lifecycle callbacks. The phase comes from a hidden preference flag and, when that flag
 * is on, from the "backendMode" field of a JSON string kept under the "preferences" key. These
 * steps must run in the order onCreate calls them, because the phase lookup reads preferences and
 * needs the context set first.
 */
package com.lge.lglaundrymanager;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

public class LLMApplication extends MultiDexApplication {
    private final String TAG = "LLMApplication";
    /**
     * Only creation and start are logged, each with the activity's class name relative to the
     * package; the other callbacks do nothing.
     */
    private final ActivityLifecycleCallbacks mActivityLifecycleCallback = new ActivityLifecycleCallbacks() {
        public void onActivityCreated(Activity activity, Bundle bundle) {
            LgeLog.d(LLMApplication.this.TAG, "activity created : " + activity.getLocalClassName());
        }

        public void onActivityDestroyed(Activity activity) {
        }

        public void onActivityPaused(Activity activity) {
        }

        public void onActivityResumed(Activity activity) {
        }

        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        }

        public void onActivityStarted(Activity activity) {
            LgeLog.d(LLMApplication.this.TAG, "activity started :" + activity.getLocalClassName());
        }

        public void onActivityStopped(Activity activity) {
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The ordering matters: init sets the PreferenceUtils context that the phase lookup relies
        // on, and the callbacks are registered last, so only activities created after setup are
        // logged.
        dumpAppInformation();
        init();
        registerActivityLifecycleCallbacks(this.mActivityLifecycleCallback);
    }

    public void onTerminate() {
        super.onTerminate();
    }

    private void init() {
        LgeLog.d("init PreferenceUtils context");
        PreferenceUtils.setContext(getApplicationContext());
        // Boolean.valueOf yields true only for "true" in any letter case; a missing key falls back
        // to "false", which forces the "OP" phase.
        if (!Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false")).booleanValue()) {
            PreferenceUtils.putServicePhase("OP");
        } else if (getCurrentServicePhase().equals("QA")) {
            PreferenceUtils.putServicePhase("QA");
        } else if (getCurrentServicePhase().equals("ST")) {
            PreferenceUtils.putServicePhase("ST");
        }
        AnalyticsHelper.AnalyticsLogger.initialize(this);
    }

    private void dumpAppInformation() {
        LgeLog.d("-----------------------------------------------------");
        LgeLog.d("-   app-id: " + BuildConfig.APPLICATION_ID);
        LgeLog.d("-  version: " + BuildConfig.VERSION_NAME + "(" + BuildConfig.VERSION_CODE + ")");
        LgeLog.d("-    model: " + Build.MANUFACTURER + " / " + Build.MODEL + " / Api-" + Build.VERSION.SDK_INT);
        LgeLog.d("-----------------------------------------------------");
    }

    private String getCurrentServicePhase() {
        // The stored value is parsed as a JSON object and its "backendMode" member is read as a
        // string, for example {"backendMode":"QA"} gives "QA".
        String preference = PreferenceUtils.getString("preferences", "");
        if (!TextUtils.isEmpty(preference)) {
            JsonElement element = new JsonParser().parse(preference);
            LgeLog.d("PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER check in network module: " + element.getAsJsonObject().get("backendMode").getAsString());
            return element.getAsJsonObject().get("backendMode").getAsString();
        }
        // An empty or missing preference string counts as "ST", so with the flag on and nothing
        // saved the phase becomes "ST".
        return "ST";
    }
}
