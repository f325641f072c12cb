/*
 * Wraps android.util.Log with overloads for the info, debug, error, warning and verbose levels,
 * each prefixing the message with the calling thread, source line, file and method. Every method
 * checks the constant sEnable first, and since it is false no call reaches Log or builds the
 * prefix. Empty or null messages are dropped, and an empty tag falls back to the default tag. The
 * UI thread is shown as MAIN only after setUiThreadHashCode has stored its hash.
 */
package com.lge.lglaundrymanager.utils;

import android.text.TextUtils;
import android.util.Log;

public class LgeLog {

    // Line number of caller. (0: here, 1:caller of this, 2:caller of e,w,d,i,v i.e. 2)
    private final static int REAL_METHOD_POS = 2;
    /**
     * Single-argument overloads log under the header joined to the tag, giving
     * "[LLM]LaundryManager".
     */
    private final static String TAG_HEADER = "[LLM]";
    private final static String TAG = "LaundryManager";

    /**
     * Enable or Disable logging
     */
    private final static boolean sEnable = false;

    public static void i(String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            Log.i(TAG_HEADER + TAG, prefix() + msg);
        }
    }

    public static void i(String tag, String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            // Unlike the single-argument form, the fallback tag here carries no header.
            if (TextUtils.isEmpty(tag)) tag = TAG;
            Log.i(tag, prefix() + msg);
        }
    }

    public static void d(String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            Log.d(TAG_HEADER + TAG, prefix() + msg);
        }
    }

    public static void d(String tag, String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            if (TextUtils.isEmpty(tag)) tag = TAG;
            Log.d(tag, prefix() + msg);
        }
    }

    public static void e(String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            Log.e(TAG_HEADER + TAG, prefix() + msg);
        }
    }

    public static void e(String tag, String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            if (TextUtils.isEmpty(tag)) tag = TAG;
            Log.e(tag, prefix() + msg);
        }
    }

    public static void w(String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            Log.w(TAG_HEADER + TAG, prefix() + msg);
        }
    }

    public static void w(String tag, String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            if (TextUtils.isEmpty(tag)) tag = TAG;
            Log.w(tag, prefix() + msg);
        }
    }

    public static void v(String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            Log.v(TAG_HEADER + TAG, prefix() + msg);
        }
    }

    public static void v(String tag, String msg) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            if (TextUtils.isEmpty(tag)) tag = TAG;
            Log.v(tag, prefix() + msg);
        }
    }

    /**
     * Only overload that passes a Throwable, so Log appends its stack trace after the message.
     */
    public static void e(String msg, Throwable t) {
        if(sEnable) {
            if (TextUtils.isEmpty(msg)) return;
            Log.e(TAG_HEADER + TAG, prefix() + msg, t);
        }
    }

    /**
     * Print log with caller's class, method, line
     */
    private static String prefix() {
        StackTraceElement[] sElements = (new Throwable()).getStackTrace();
        // Index 2 is right only while prefix is called directly by a public logging method;
        // another call layer in between would report that wrapper as the caller.
        StackTraceElement logCaller = sElements[REAL_METHOD_POS];
        // sMainHashCode stays 0 until it is set, so before then threads are shown by their names.
        String sThread = (sMainHashCode == Thread.currentThread().hashCode()) ? "MAIN" : Thread.currentThread().getName();
        // For example: "[Thread:MAIN] [Line:42] [Foo.java:onCreate] ".
        return "[Thread:" + sThread + "] [Line:" + logCaller.getLineNumber() + "] [" + logCaller.getFileName() + ":" + logCaller.getMethodName() + "] ";
    }

    private static int sMainHashCode; // hash code of the UI thread

    public static void setUiThreadHashCode(int hashCode) {
        sMainHashCode = hashCode;
    }

    /**
     * Both hiddenPrivacyLog overloads have empty bodies, so their messages are discarded whatever
     * sEnable holds.
     */
    public static void hiddenPrivacyLog(String msg) {
    }

    public static void hiddenPrivacyLog(String tag, String msg) {
    }

}
