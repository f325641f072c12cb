package com.lge.lglaundrymanager.utils;

import android.app.Application;
import android.os.Bundle;

/**
 * The app's usage events (screen views, store and machine picks, payments). No analytics service
 * is bound here, so each event goes to the app log.
 */
public class AnalyticsHelper {
    public static class AnalyticsLogger {
        private static final String TAG = "Analytics";
        private static String appName;

        public static void initialize(Application application) {
            appName = application.getPackageName();
            LgeLog.i(TAG, "initialize " + appName);
        }

        public static void logEvent(String name, Bundle params) {
            StringBuilder sb = new StringBuilder(name);
            if (params != null) {
                for (String key : params.keySet()) {
                    sb.append(' ').append(key).append('=').append(params.get(key));
                }
            }
            LgeLog.i(TAG, sb.toString());
        }
    }
}
