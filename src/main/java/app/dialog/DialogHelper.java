/*
 * Builds and shows the app's modal alert dialogs from one custom layout,
 * `R.layout.new_dialog_tcb`. `buildDialog` maps a `DialogType` to title, message, button texts,
 * cancelability and an inflated view. It then hands these to `createDialog`, which fills the view,
 * hides absent parts and wires the buttons. Button clicks run the caller's listener, then dismiss
 * the dialog. `showDialog` and the click handlers keep the shared static `BaseActivity.sReadyFlag`
 * set while a dialog they track is showing. `createAndShowDialog` chains build, show, a landscape
 * width adjustment and a transparent window background, in that order.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.TextFormatUtils;
import ui.base.BaseActivity;

/**
 * Holds only static methods and is abstract, so it is used as a namespace and never instantiated.
 */
public abstract class DialogHelper {

    /**
     * Returns an unshown dialog; the caller must show it, either through `showDialog` so the ready
     * flag is set, or through `createAndShowDialog`. Listeners may be null, and the click handlers
     * check for that. `bundle` may be null only for types whose case does not read it.
     */
    public static AlertDialog buildDialog(
            DialogType type,
            Context context,
            final View.OnClickListener negativeBtnClickListener,
            final View.OnClickListener positiveBtnClickListener,
            final Bundle bundle) {
        PreferenceUtils.getString("lang_code", "en");
        String title = null;
        String message = null;
        View customView = null;
        // Button texts start non-null, and `createDialog` shows any button whose text is non-null.
        // A type that reaches the default case therefore gets both buttons shown, with no text set
        // by this code.
        String buttonNegative = "";
        String buttonPositive = "";
        // Dialogs stay non-cancelable unless a case sets this. With `false`, back presses and
        // outside touches cannot close the dialog, so one of its buttons must.
        boolean isCancelable = false;

        // A single inflater serves every case. Each case inflates a fresh view, so per-type view
        // tweaks affect only this dialog instance.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

        switch (type) {
            case NETWORK_UNAVAILABLE:
                title = context.getString(R.string.network_connection_error);
                message = context.getString(R.string.check_the_network_connection);
                buttonPositive = context.getString(R.string.common_button_refresh);
                buttonNegative = context.getString(R.string.wifi_settings);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case ERROR_SERVER_RESPONSE:
                title = context.getString(R.string.title_error_server);
                message = context.getString(R.string.dialog_server_error_desc);
                // A null text, as opposed to a string, is what makes `createDialog` hide the
                // negative button and its margin, giving a single-button dialog.
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case ERROR_RESTRICT_SET_RESERVE_RESPONSE:
                title = context.getString(R.string.machine_reservation);
                message = context.getString(R.string.unable_to_reserve_more);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case RESERVATION_CONFIRM:
                // Reads the saved items at build time, so the count shown is fixed when the dialog
                // is created and does not update while it is open.
                AddedMyItems myItems = PreferenceUtils.getMyItems();
                title = context.getString(R.string.machine_reservation);
                // Appends the remaining reservation count and a closing parenthesis to the
                // message. For example, a limit of 3 with 1 existing reservation yields the
                // message, a space, then "2)". Nothing here clamps the count, so more reservations
                // than the limit would print a negative number.
                message = context.getString(R.string.msg_reservation2) + " " +
                        (Constants.DEFAULT_RESERVATION_TICKETS - myItems.getReservationSize()) + ")";
                buttonNegative = context.getString(R.string.btn_cancel);
                // No positive button once the reservation limit is reached
                if (myItems.getReservationSize() < Constants.DEFAULT_RESERVATION_TICKETS) {
                    buttonPositive = context.getString(R.string.btn_ok);
                } else {
                    buttonPositive = null;
                }
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case ERROR_QRCODE_WRONG:
                title = "";
                message = context.getString(R.string.qrcode_failure_call_to_manager);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case ERROR_QRCODE_NOT_SUPPORT:
                title = "";
                message = context.getString(R.string.msg_error_not_support_qr);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case RESERVATION_DEVICE_OCCUPIED:
                // Title stays null here, so `createDialog` leaves the title view exactly as the
                // layout inflated it, rather than setting or showing it.
                message = context.getString(R.string.payment_is_being_please_reserve_another_machine);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case RESERVATION_CANCEL_CONFIRM:
                title = context.getString(R.string.title_cancel_reservation2);
                message = context.getString(R.string.msg_cancel_reservation2);
                buttonPositive = context.getString(R.string.btn_ok);
                buttonNegative = context.getString(R.string.btn_cancel);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case PAY_START_CONFIRM:
                // Dereferences `bundle` without a null check, so this type needs a non-null
                // bundle. The title comes from its "type1" entry, and a missing entry leaves the
                // title null.
                title = bundle.getString("type1");
                message = context.getString(R.string.msg_start);
                buttonPositive = context.getString(R.string.btn_ok);
                buttonNegative = context.getString(R.string.btn_cancel);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case THE_LATEST_VERSION_EXISTS_NOTI:
                title = context.getString(R.string.title_update_version);
                // Also requires a non-null bundle. A missing "update_msg" entry gives a null
                // message, which leaves the contents view untouched.
                message = bundle.getString("update_msg");
                buttonPositive = context.getString(R.string.btn_ok);
                buttonNegative = context.getString(R.string.btn_cancel);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case PERMISSION_NEED_GRANTED_OS13:
                message = context.getString(R.string.access_camera_in_settings);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.alert_location_setting);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case REQUIRE_PERMISSION_LOCATION:
                message = context.getString(R.string.alert_location);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.alert_location_setting);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case DELETE_NOTIFICATION_ALL:
                title = context.getString(R.string.delete_all_notifications);
                message = context.getString(R.string.do_you_want_to_delete_all_notifications);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.delete_all);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case DELETE_SEARCH_KEYWORD_ALL:
                title = context.getString(R.string.delete_all_recent_search_words);
                message = context.getString(R.string.do_you_want_to_delete_all_search_words);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.delete_all);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                break;

            case DELETE_NOTIFICATION_HAS_NOT:
                message = context.getString(R.string.no_notification_to_delete);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case CHANGE_COUNTRY:
                message = context.getString(R.string.msg_restart_app_country_change);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case SETTING_APP_PUSH:
                message = context.getString(R.string.alert_disable_push_notifications);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case REGISTER_FAVORITE_DEVICE_NOTI:
                title = context.getString(R.string.register_interested_device);
                message = context.getString(R.string.msg_register_favorite);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case REGISTER_FAVORITE_SOTRE_NOTI:
                title = context.getString(R.string.add_interested_store);
                message = context.getString(R.string.msg_register_favorite);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case UNREGISTER_FAVORITE_DEVICE_NOTI:
                title = context.getString(R.string.unregister_interested_device);
                message = context.getString(R.string.msg_unregister_favorite);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case UNREGISTER_FAVORITE_SOTRE_NOTI:
                title = context.getString(R.string.delete_interested_store);
                message = context.getString(R.string.msg_unregister_favorite);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case TITLE_CONTENTS_POSITIVE_BTN:
                message = context.getString(R.string.please_agree_to_the_terms_of_use_before_using_the_app);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case CHECK_COURSE_SETTING_WASHER:
                title = context.getString(R.string.title_no_payment_info);
                message = context.getString(R.string.msg_no_payment_washer);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                // Makes the extra `popup` view in the layout visible for this type only. The other
                // types leave that view as inflated.
                customView.findViewById(R.id.popup).setVisibility(View.VISIBLE);
                break;

            case CHECK_COURSE_SETTING_DRYER:
                title = context.getString(R.string.title_no_payment_info);
                message = context.getString(R.string.msg_no_payment_dryer);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                customView.findViewById(R.id.popup).setVisibility(View.VISIBLE);
                break;

            case PAYMENT_TIMEOUT:
                title = "";
                message = context.getString(R.string.payment_popup_not_proceed);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.close);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case PAYMENT_CANCEL:
                title = "";
                message = context.getString(R.string.payment_popup_canceled);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.close);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case CANCEL_PAYMENT_AND_EXIT:
                message = context.getString(R.string.payment_back_msg);
                buttonPositive = context.getString(R.string.payment_back_btn);
                buttonNegative = context.getString(R.string.btn_cancel);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case NEED_UPDATE_TERMS_AND_POLICY:
                title = context.getString(R.string.notice_for_terms_change_title);
                message = context.getString(R.string.notice_for_terms_change_content);
                buttonNegative = null;
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case MOVE_TO_MAP:
                title = context.getString(R.string.view_map);
                // The two-argument `getString` returns the empty default when "store_name" is
                // absent, but `bundle` itself must still be non-null.
                message = bundle.getString("store_name", "") + " " + context.getString(R.string.open_the_map_screen);
                buttonNegative = context.getString(R.string.btn_cancel);
                buttonPositive = context.getString(R.string.btn_ok);
                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                isCancelable = true;
                break;

            case WAITING_FOR_PAYMENT_COMPLETION:
                message = context.getString(R.string.payment_popup_waiting);
                // The only case that tolerates a null bundle. It also takes the positive text from
                // the bundle's "cancel" entry. If either is missing, both texts end up null,
                // `createDialog` hides the whole button area, and the dialog can only be closed by
                // cancelling, since it is cancelable.
                buttonPositive = (bundle != null) ? bundle.getString("cancel") : null;

                customView = inflater.inflate(R.layout.new_dialog_tcb, null);
                // Centers the message and starts the loading animation on this view before
                // `createDialog` fills it. The animation therefore runs from creation, not from
                // when the dialog is shown.
                TextView contents = (TextView) customView.findViewById(R.id.contents);
                contents.setGravity(Gravity.CENTER);
                LottieAnimationView laf = (LottieAnimationView) customView.findViewById(R.id.progress_circular_loading);
                laf.setVisibility(View.VISIBLE);
                laf.playAnimation();
                buttonNegative = null;
                title = "";
                isCancelable = true;
                break;


            // Unlisted types fall through with null title and message, no custom view and
            // cancelability on. `createDialog` then inflates the default layout and shows both
            // buttons, because their texts are still non-null.
            default:
                isCancelable = true;
                break;

        }

        // Passing `customView` matters: cases that changed the inflated view rely on
        // `createDialog` using it rather than inflating a new copy.
        return createDialog(context, title, message, buttonNegative, buttonPositive,
                negativeBtnClickListener, positiveBtnClickListener, customView, isCancelable);
    }

    /**
     * Builds the dialog; a null button text hides that button.
     */
    public static AlertDialog createDialog(final Context context,
                                                final String title,
                                                final String message,
                                                final String btnNegativeTxt,
                                                final String btnPositiveTxt,
                                                final View.OnClickListener negativeBtnClickListener,
                                                final View.OnClickListener positiveBtnClickListener,
                                                View dialogView,
                                                boolean isCancelable) {
        AlertDialog alertDialog;
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        Button btn_positive;
        Button btn_negative;

        View customView = null;
        // Callers calling `createDialog` directly may pass null, in which case the same layout is
        // inflated here. A supplied view must contain the same ids, since every lookup below
        // assumes them.
        if (dialogView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customView = inflater.inflate(R.layout.new_dialog_tcb, null);
        } else {
            customView = dialogView;
        }
        // A null title skips the title view entirely. A non-null title has its spaces replaced by
        // non-breaking ones before display, so the text does not break at spaces.
        if (title != null) {
            // The layout's title view must be findable under R.id.title, or
            // this lookup returns null and setText throws.
            TextView titleTextView = (TextView) customView.findViewById(R.id.title);
            titleTextView.setText(TextFormatUtils.replaceSpacesWithNbsp(title));
            titleTextView.setVisibility(View.VISIBLE);
        }
        alertDialogBuilder.setCancelable(isCancelable);

        // A null message leaves the contents view in its inflated state, neither filled nor shown.
        if (message != null) {
            TextView contentsTextView = (TextView) customView.findViewById(R.id.contents);
            contentsTextView.setText(message);
            contentsTextView.setVisibility(View.VISIBLE);
        }
        // The button row, both buttons and the spacer between them are looked up unconditionally.
        // The layout must provide all four ids even when a button will be hidden.
        LinearLayout btnLayout = (LinearLayout)customView.findViewById(R.id.button_area);
        btn_positive = (Button) customView.findViewById(R.id.btn_positive);
        btn_negative = (Button) customView.findViewById(R.id.btn_negative);
        View btnMargin = customView.findViewById(R.id.vBtnMargin);

        // The spacer `vBtnMargin` follows the negative button: it is shown only with it and
        // removed with it.
        if (btnNegativeTxt != null) {
            btn_negative.setText(btnNegativeTxt);
            btnLayout.setVisibility(View.VISIBLE);
            btn_negative.setVisibility(View.VISIBLE);
            btnMargin.setVisibility(View.VISIBLE);
        } else {
            btn_negative.setVisibility(View.GONE);
            btnMargin.setVisibility(View.GONE);
        }

        // The positive block runs after the negative one. A null positive text hides the whole
        // button_area only when the negative text is null too, so a dialog with only a negative
        // text still shows that button.
        if (btnPositiveTxt != null) {
            btn_positive.setText(btnPositiveTxt);
            btnLayout.setVisibility(View.VISIBLE);
            btn_positive.setVisibility(View.VISIBLE);
        } else {
            if (btnNegativeTxt == null) {
                btnLayout.setVisibility(View.GONE);
            }
            btn_positive.setVisibility(View.GONE);
        }

        // The view is set before `create()`. The click listeners are attached afterwards because
        // each lambda captures the created dialog so it can dismiss it.
        alertDialogBuilder.setView(customView);
        alertDialog = alertDialogBuilder.create();
        // Only visible buttons get listeners. A hidden button keeps whatever click behavior the
        // inflated layout gave it.
        if (btnNegativeTxt != null) {
            btn_negative.setOnClickListener(v -> onNegativeClick(negativeBtnClickListener, alertDialog, v));
        }
        if (btnPositiveTxt != null) {
            btn_positive.setOnClickListener(v -> onPositiveClick(positiveBtnClickListener, alertDialog, v));
        }
        return alertDialog;
    }

    /**
     * Runs the caller's listener first, so it sees the dialog still showing. Then it dismisses the
     * dialog and clears the ready flag. If the listener already dismissed the dialog,
     * `isShowing()` is false and the flag is not cleared here.
     */
    private static void onNegativeClick(
            View.OnClickListener negativeBtnClickListener,
            AlertDialog alertDialog, View v) {
        if (negativeBtnClickListener != null) {
            negativeBtnClickListener.onClick(v);
        }
        // Clearing `sReadyFlag` happens only on this button path. Closing a cancelable dialog by
        // back press or outside touch does not pass through here, so the flag stays set in that
        // case.
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            BaseActivity.sReadyFlag = false;
        }
    }

    /**
     * Mirrors `onNegativeClick`, with a debug log line after the caller's listener runs. The log
     * is written only when a listener was supplied.
     */
    private static void onPositiveClick(
            View.OnClickListener positiveBtnClickListener,
            AlertDialog alertDialog, View v) {
        if (positiveBtnClickListener != null) {
            positiveBtnClickListener.onClick(v);
            LgeLog.d("tap_positive_btn", "btn tapping");
        }
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
            BaseActivity.sReadyFlag = false;
        }
    }

    /**
     * Sets the shared ready flag before `show()`, so code reading the flag sees it set once the
     * dialog is up. The button handlers above are what clear it.
     */
    public static void showDialog(AlertDialog alertDialog) {
        BaseActivity.sReadyFlag = true;
        alertDialog.show();
    }

    /**
     * Convenience path: build, show, then adjust the window. The window changes come after
     * `show()` and act on the already showing dialog's window.
     */
    public static AlertDialog createAndShowDialog(Context context,
                                                  DialogType dialogType,
                                                  View.OnClickListener negativeBtnClickListener,
                                                  View.OnClickListener positiveBtnClickListener,
                                                  Bundle bundle) {
        AlertDialog dialog = buildDialog(dialogType, context, negativeBtnClickListener, positiveBtnClickListener, bundle);
        showDialog(dialog);
        LgeLog.d("size", "orientation : " + context.getResources().getConfiguration().orientation);
        // Only landscape gets an explicit width; other orientations keep the window's default
        // width.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            int height =  (int) (context.getResources().getDisplayMetrics().widthPixels*0.88);
            // The width is 88% of the display's `heightPixels`, truncated to an int. For example,
            // a `heightPixels` of 1080 gives 1080 × 0.88 = 950.4, so 950.
            int width = (int) (context.getResources().getDisplayMetrics().heightPixels*0.88);
            LgeLog.d("size", "\nsize : " + width   +"\n" + height);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = DisplayUtils.dpToPx(context, width);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            // This call sets the window to the pixel width computed above, with the height
            // wrapping the content.
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        // Replaces the default window background with a transparent one, so only the inflated
        // layout's own drawing is visible around the content. It runs for every orientation.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
