/*
 * Builds the app's dialogs from a DialogType. createDialog picks the title, message, button
 * labels, cancelability and an optional custom layout for each type, then hands them to
 * buildAlertDialog, or for the progress type to createProgressDialog. buildAlertDialog fills a
 * layout by view ids and shows each part only when its text is non-null, and button clicks run the
 * caller's listener and then dismiss the dialog. Some types read extra values from the data
 * Bundle, so callers of those types must pass one; createAlertDialog passes null and suits only
 * types that do not read it.
 */
package app.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

public abstract class DialogFactory {
    /**
     * Returns a spinner dialog that cannot be dismissed by back or an outside touch; a positive
     * button is added only when both buttonTitle and listener are non-null.
     */
    public static ProgressDialog createProgressDialog(Activity activity, String msg, String buttonTitle, DialogInterface.OnClickListener listener) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        if (buttonTitle != null && listener != null) {
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonTitle, listener);
        }
        return dialog;
    }

    public static AlertDialog createAlertDialog(DialogType type, Activity activity, View.OnClickListener negativeClickListener, View.OnClickListener positiveClickListener) {
        return DialogFactory.createDialog(type, activity, negativeClickListener, positiveClickListener, null);
    }

    /**
     * A type without a case keeps the defaults: null title and message, cancelable, and
     * empty-string button labels, which buildAlertDialog still shows as blank buttons because only
     * null hides a button.
     */
    public static AlertDialog createDialog(DialogType type, Activity activity, View.OnClickListener negativeClickListener, View.OnClickListener positiveClickListener, Bundle data) {
        // Language code from preferences, defaulting to "en"; used only to choose the title format
        // for RESERVATION_CANCEL_CONFIRM.
        String lang = PreferenceUtils.getString("lang_code", "en");
        String title = null;
        String msg = null;
        String positiveText = "";
        String negativeText = "";
        boolean isCancelable = true;
        View customContentView = null;
        // Listeners pass through unchanged for every type; only the texts and layout vary.
        View.OnClickListener positiveClick = positiveClickListener;
        View.OnClickListener negativeClick = negativeClickListener;
        boolean isProgress = false;
        Context context = activity.getApplicationContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (type) {
            case ERROR_HUB_CONNECT: {
                title = activity.getString(R.string.connect_fail);
                msg = activity.getString(R.string.error_connect_hub);
                positiveText = activity.getString(R.string.btn_retry);
                negativeText = activity.getString(R.string.btn_cancel);
                isCancelable = false;
                break;
            }
            case FULL_PROGRESS: {
                // msg stays null and positiveText stays "", so the progress path below builds a
                // spinner with no message and no button.
                isProgress = true;
                isCancelable = true;
                break;
            }
            case ADD_LOCATION_CONFIRM: {
                title = activity.getString(R.string.nav_item_addLocation);
                positiveText = activity.getString(R.string.btn_ok);
                negativeText = activity.getString(R.string.btn_cancel);
                inflater = (LayoutInflater) activity.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Uses the generic dialog_layout and reveals its location_content section; data
                // must hold location_name and location_address, and msg stays null so the message
                // view remains hidden.
                customContentView = inflater.inflate(R.layout.dialog_layout, null);
                LinearLayout contentLayout = (LinearLayout) customContentView.findViewById(R.id.location_content);
                contentLayout.setVisibility(View.VISIBLE);
                TextView locNamtTv = (TextView) contentLayout.findViewById(R.id.location_name);
                TextView locAddressTv = (TextView) contentLayout.findViewById(R.id.location_address);
                locNamtTv.setText(data.getString("location_name"));
                locAddressTv.setText(data.getString("location_address"));
                isCancelable = false;
                break;
            }
            case ADD_LOCATION_NOTFOUND: {
                title = activity.getString(R.string.title_location_not);
                msg = activity.getString(R.string.msg_location_not_fount);
                positiveText = activity.getString(R.string.btn_retry);
                negativeText = activity.getString(R.string.btn_cancel);
                break;
            }
            case ERROR_RESTRICT_SET_RESERVE_RESPONSE: {
                // An empty title is non-null, so the title view is shown with no text rather than
                // hidden.
                title = "";
                msg = activity.getString(R.string.unable_to_reserve_more);
                // null hides the negative button, leaving a single confirm button.
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_favorite_noti_layout, null);
                break;
            }
            case ERROR_SERVER_RESPONSE: {
                title = activity.getString(R.string.title_error_server);
                msg = activity.getString(R.string.dialog_server_error_desc);
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_favorite_noti_layout, null);
                isCancelable = false;
                break;
            }
            case ERROR_QRCODE_NOT_SUPPORT: {
                title = "";
                msg = activity.getString(R.string.msg_error_not_support_qr);
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_favorite_noti_layout, null);
                isCancelable = false;
                break;
            }
            case CHECK_COURSE_SETTING_WASHER: {
                title = activity.getString(R.string.title_no_payment_info);
                msg = activity.getString(R.string.msg_no_payment_washer);
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_check_course_layout, null);
                isCancelable = false;
                break;
            }
            case CHECK_COURSE_SETTING_DRYER: {
                title = activity.getString(R.string.title_no_payment_info);
                msg = activity.getString(R.string.msg_no_payment_dryer);
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_check_course_layout, null);
                isCancelable = false;
                break;
            }
            case CHECK_PAYMENT_REG: {
                title = activity.getString(R.string.title_reg_payment);
                msg = activity.getString(R.string.msg_need_reg_payment);
                // "" rather than null, so the negative button is still shown, with a blank label.
                negativeText = "";
                positiveText = activity.getString(R.string.btn_ok);
                break;
            }
            case DELETE_LOCATION_CONFIRM: {
                title = activity.getString(R.string.title_delete_location_dialog);
                msg = activity.getString(R.string.msg_delete_location);
                positiveText = activity.getString(R.string.delete);
                negativeText = activity.getString(R.string.btn_cancel);
                break;
            }
            case REGISTER_FAVORITE_SOTRE_NOTI:
            case UNREGISTER_FAVORITE_SOTRE_NOTI:
            case REGISTER_FAVORITE_DEVICE_NOTI:
            case UNREGISTER_FAVORITE_DEVICE_NOTI: {
                // One case block serves four types; this chain picks the title and message, and
                // the rest is shared.
                if (type == DialogType.REGISTER_FAVORITE_SOTRE_NOTI) {
                    title = activity.getString(R.string.add_interested_store);
                    msg = activity.getString(R.string.msg_register_favorite);
                } else if (type == DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI) {
                    title = activity.getString(R.string.delete_interested_store);
                    msg = activity.getString(R.string.msg_unregister_favorite);
                } else if (type == DialogType.REGISTER_FAVORITE_DEVICE_NOTI) {
                    title = activity.getString(R.string.register_interested_device);
                    msg = activity.getString(R.string.msg_register_favorite);
                } else if (type == DialogType.UNREGISTER_FAVORITE_DEVICE_NOTI) {
                    title = activity.getString(R.string.unregister_interested_device);
                    msg = activity.getString(R.string.msg_unregister_favorite);
                }
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_favorite_noti_layout, null);
                break;
            }
            case THE_LATEST_VERSION_EXISTS_NOTI: {
                title = activity.getString(R.string.title_update_version);
                // The message comes from data under "update_msg"; a missing key leaves msg null
                // and the message view hidden.
                msg = data.getString("update_msg");
                customContentView = inflater.inflate(R.layout.dialog_update_version_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                isCancelable = false;
                break;
            }
            case RESERVATION_CONFIRM: {
                AddedMyItems myItem = PreferenceUtils.getMyItems();
                title = activity.getString(R.string.machine_reservation);
                // The message ends with the number of tickets left, the limit minus reservations
                // held, then ")"; with a limit of 3 and 1 held, the text ends " 2)".
                msg = activity.getString(R.string.msg_reservation2) + " " + (Constants.DEFAULT_RESERVATION_TICKETS - myItem.getReservationSize()) + ")";
                customContentView = inflater.inflate(R.layout.dialog_reservation_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                // The OK button appears only while tickets remain; once held reservations reach
                // the limit, only Cancel is shown.
                positiveText = null;
                if (myItem.getReservationSize() < Constants.DEFAULT_RESERVATION_TICKETS) {
                    positiveText = activity.getString(R.string.btn_ok);
                }
                break;
            }
            case RESERVATION_CANCEL_CONFIRM: {
                // For "ko" in any letter case the reservation type from data is prefixed to the
                // title; other languages use the resource title alone, so data is read only in
                // that branch.
                if (lang.equalsIgnoreCase("ko")) {
                    title = data.getString("type") + " " + activity.getString(R.string.title_cancel_reservation2);
                } else {
                    title = activity.getString(R.string.title_cancel_reservation2);
                }
                msg = activity.getString(R.string.msg_cancel_reservation2);
                customContentView = inflater.inflate(R.layout.dialog_reservation_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                break;
            }
            case PAY_START_CONFIRM: {
                // The title comes from data under "type1"; a missing key gives a null title, which
                // leaves the title view hidden.
                title = data.getString("type1");
                msg = activity.getString(R.string.msg_start);
                customContentView = inflater.inflate(R.layout.dialog_reservation_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                break;
            }
            case COPY_ADDRESS: {
                // getString with a default gives an empty title when the key is missing, but data
                // itself must be non-null.
                title = data.getString("store_name", "");
                msg = activity.getString(R.string.msg_copy_address);
                customContentView = inflater.inflate(R.layout.dialog_confirm_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                break;
            }
            case MOVE_TO_MAP: {
                title = data.getString("store_name", "");
                msg = activity.getString(R.string.open_the_map_screen);
                customContentView = inflater.inflate(R.layout.dialog_confirm_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                break;
            }
            case Mobile_ISP: {
                customContentView = inflater.inflate(R.layout.dialog_confirm_layout, null);
                // Title, message and button labels here are literal text, not string resources, so
                // they do not change with the app language.
                title = "mobile ISP";
                msg = "모바일 ISP 어플리케이션이 설치되어 있지 않습니다.\n 설치를 눌러 진행 해 주십시오.\n 취소를 누르면 결제가 취소됩니다.";
                negativeText = "취소";
                positiveText = "설치";
                break;
            }
            case CHANGE_COUNTRY: {
                title = activity.getString(R.string.title_activity_country);
                msg = activity.getString(R.string.msg_restart_app_country_change);
                customContentView = inflater.inflate(R.layout.dialog_reservation_layout, null);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                break;
            }
            case PERMISSION_NOT_GRANTED: {
                title = activity.getString(R.string.title_permission_not_granted);
                msg = activity.getString(R.string.msg_permission_not_granted);
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_favorite_noti_layout, null);
                break;
            }
            case ERROR_GCASH_TRANSACTION_RESPONSE: {
                title = activity.getString(R.string.title_error_transaction);
                // The message comes from data under "error_msg"; a missing key leaves msg null and
                // the message view hidden.
                msg = data.getString("error_msg");
                negativeText = null;
                positiveText = activity.getString(R.string.btn_ok);
                customContentView = inflater.inflate(R.layout.dialog_favorite_noti_layout, null);
                isCancelable = false;
                break;
            }
            case SHOW_EVENT_POPUP: {
                // No message is set, so only the title and the layout's own content appear.
                title = activity.getString(R.string.title_show_event_popup);
                customContentView = inflater.inflate(R.layout.dialog_event_popup_layout, null);
                negativeText = activity.getString(R.string.never_see_popup);
                positiveText = activity.getString(R.string.btn_ok);
                isCancelable = false;
                break;
            }
            case SHOW_PAYMENT_CANCELATION: {
                title = activity.getString(R.string.title_payment_cancelation);
                negativeText = activity.getString(R.string.btn_cancel);
                positiveText = activity.getString(R.string.btn_ok);
                msg = activity.getString(R.string.msg_payment_cancelation);
                customContentView = inflater.inflate(R.layout.dialog_confirm_layout, null);
                isCancelable = true;
                break;
            }
        }

        // The progress path uses only msg and positiveText; createProgressDialog makes the dialog
        // non-cancelable whatever isCancelable holds here.
        if (isProgress) {
            if (TextUtils.isEmpty(positiveText)) {
                return createProgressDialog(activity, msg, null, null);
            } else {
                return createProgressDialog(activity, msg, positiveText, null);
            }
        } else {
            return buildAlertDialog(activity, title, msg, negativeText, positiveText, negativeClick, positiveClick, customContentView, isCancelable);
        }
    }

    /**
     * Any supplied customContentView must contain views with ids title, msg, button_area,
     * btn_positive and btn_negative, since each is looked up and used without a null check. The
     * title and msg views are made visible only when their text is non-null, and each button and
     * the button area only when its label is non-null; otherwise they keep the visibility the
     * layout gives them.
     */
    public static AlertDialog buildAlertDialog(Activity activity, String title, String msg, String negativeButtonTitle, String positiveButtonTitle, View.OnClickListener negativeClickListener, View.OnClickListener positiveClickListener, View customContentView, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Without a custom view the generic dialog_layout is inflated and filled the same way.
        if (customContentView == null) {
            Context context = activity.getApplicationContext();
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            customContentView = inflater.inflate(R.layout.dialog_layout, null);
        }

        if (title != null) {
            TextView titleTv = (TextView) customContentView.findViewById(R.id.title);
            titleTv.setText(TextFormatUtils.replaceSpacesWithNbsp(title));
            titleTv.setVisibility(View.VISIBLE);
        }

        builder.setCancelable(cancelable);

        if (msg != null) {
            TextView msgTv = (TextView) customContentView.findViewById(R.id.msg);
            msgTv.setText(msg);
            msgTv.setVisibility(View.VISIBLE);
        }
        LinearLayout buttonArea = (LinearLayout) customContentView.findViewById(R.id.button_area);
        Button positiveButton = (Button) customContentView.findViewById(R.id.btn_positive);
        Button negativeButton = (Button) customContentView.findViewById(R.id.btn_negative);

        if (negativeButtonTitle != null) {
            negativeButton.setText(negativeButtonTitle);
            buttonArea.setVisibility(View.VISIBLE);
            negativeButton.setVisibility(View.VISIBLE);
        }

        if (positiveButtonTitle != null) {
            positiveButton.setText(positiveButtonTitle);
            buttonArea.setVisibility(View.VISIBLE);
            positiveButton.setVisibility(View.VISIBLE);
        }

        builder.setView(customContentView);
        // Click handlers are attached after create() because they capture the created dialog in
        // order to dismiss it.
        AlertDialog dialog = builder.create();

        if (negativeButtonTitle != null) {
            // A handler is installed only for a shown button; with a null listener the button
            // still dismisses the dialog.
            negativeButton.setOnClickListener( (v) -> {
                            onNegativeClick(negativeClickListener, dialog, v);
                });
        }

        if (positiveButtonTitle != null) {
            positiveButton.setOnClickListener( (v) -> {
                            onPositiveClick(positiveClickListener, dialog, v);
                });
        }

        return dialog;
    }

    /**
     * Runs the caller's listener first, while the dialog is still showing, then dismisses only if
     * it is still showing, so a listener that already dismissed it causes no second dismiss.
     */
    private static void onNegativeClick(View.OnClickListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onClick(v);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Same order as onNegativeClick: listener first, then dismiss if the dialog is still showing.
     */
    private static void onPositiveClick(View.OnClickListener listener, AlertDialog dialog, View v) {
        if (listener != null) {
            listener.onClick(v);
        }

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
