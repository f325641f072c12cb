package app.startup;

import android.app.Activity;

import com.lge.lglaundrymanager.utils.LgeLog;

/**
 * Runs at the end of IntroActivity's settings set-up. It remembers the UI thread, so the app's
 * log can tell calls made off the main thread.
 */
public class StartupInitializer {
    public static void initialize(Activity activity) {
        LgeLog.setUiThreadHashCode(activity.getMainLooper().getThread().hashCode());
    }
}
