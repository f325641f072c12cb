// Stands in for the maker's integrity checker library (com.lge.securitychecker): its checker. It checks
// that the app runs under the package its AppType names and, when it does, hands over a working
// network module (CheckedNetworkModule).
package com.lge.securitychecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lge.lglaundrymanager.utils.LgeLog;

public class SecurityCheckerNative implements SecurityChecker {

    private final Context context;
    private final SecurityCheckerCallbackIF callback;
    private final AppSettings settings;

    public SecurityCheckerNative(Context context, SecurityCheckerCallbackIF callback, AppSettings settings) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.settings = settings;
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @Override
    public String getBuildType() {
        return "release";
    }

    @Override
    public void verifyAsync() {
        // The answer comes later, on the main thread, as from the real library.
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean verified = settings.appType.packageName.equals(context.getPackageName());
            if (!verified) {
                LgeLog.e("SecurityChecker", "unexpected package " + context.getPackageName());
            }
            callback.onVerifyDone(
                    verified ? SecurityCheckerCallbackIF.Result.SUCCESS : SecurityCheckerCallbackIF.Result.FAILURE,
                    verified ? new CheckedNetworkModule() : null);
        });
    }
}
