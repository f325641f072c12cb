/*
 * Both show and dismiss post to the main looper, so the single static dialog is created, shown and
 * cleared only on the main thread, in the order the calls were made. A show while a dialog is
 * visible does nothing, and a dismiss always forgets the dialog so the next show builds a new one.
 */
package ui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.LgeLog;

/**
 * The app-wide dim spinner: one dialog at a time. Callers may show and dismiss it from any
 * thread; the work is posted to the main thread.
 */
public class LoadingDialog {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Accessed only from the posted runnables on the main thread, so it needs no lock.
     */
    private static Dialog dialog;

    public static void show(final Context context, final boolean cancelable) {
        mainHandler.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            // A finishing activity cannot host a new dialog window, so nothing is shown.
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            dialog = new Dialog(context);
            dialog.setContentView(R.layout.progress_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setCancelable(cancelable);
            dialog.show();
        });
    }

    public static void dismiss() {
        mainHandler.post(() -> {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    LgeLog.e("LoadingDialog", "dismiss - " + ex.getMessage());
                }
            }
            // The dialog is cleared even when it was not showing, so the next show uses its own
            // context.
            dialog = null;
        });
    }
}
