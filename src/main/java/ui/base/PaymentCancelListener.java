/*
 * Key listener for the payment progress dialog. Releasing back shows a cancellation alert whose
 * negative button dismisses the progress dialog and finishes the activity. It returns true for
 * every key, so the dialog never handles keys itself.
 */
package ui.base;

import android.content.DialogInterface;
import android.view.KeyEvent;

import app.dialog.DialogType;

class PaymentCancelListener implements DialogInterface.OnKeyListener {
    final BaseActivity activity;

    PaymentCancelListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP shows one alert per back press.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.activity.showAlertDialog(DialogType.SHOW_PAYMENT_CANCELATION, null, view -> {
                activity.dismissProgressDialog();
                activity.finish();
            });
        }
        return true;
    }
}
