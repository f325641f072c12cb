/*
 * Helpers that turn dp into pixels and read the screen size and status bar height from the
 * resources' display metrics.
 */
package com.lge.lglaundrymanager.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class DisplayUtils {
    public static int dpToPx(Context context, int dp) {
        // The result is rounded to the nearest pixel: 15 dp at density 1.5 is 22.5, which becomes
        // 23.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    public static int getStatusBarHeight(Activity activity) {
        // The platform's status bar dimension is looked up by name; 0 is returned when it is not
        // found.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }
}
