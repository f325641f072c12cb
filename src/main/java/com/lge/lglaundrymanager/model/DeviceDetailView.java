/*
 * Drives the detail card for one washer or dryer. The constructor binds every view once. After
 * that, setDeviceDetailData draws the card from a DeviceItem and ends by re-checking reservation
 * state. Button handlers send reservation, cancel, find-device and notification requests through
 * NetworkModule; they call StateListener.onDismiss before a request and onRefresh when it
 * finishes. Reserving and cancelling take two steps: a control request, then a monitoring poll two
 * seconds later that updates mDeviceItem, the shared LaundryMediator stores and preferences. While
 * that poll is pending, the static mReservationID or mCancelReservationID makes
 * setDeviceDetailData skip the device, so the card is not redrawn from the pre-request snapshot.
 */
package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.DefaultPaymentDeviceInfoActivity;
import com.lge.lglaundrymanager.activity.ScanQRCodeActivity;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.ReservedDeviceInfo;
import com.lge.lglaundrymanager.utils.StateListener;

import app.laundry.ui.MyLaundryAdapter;
import app.alarm.AlarmStore;
import app.dialog.DialogFactory;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import com.lge.lglaundrymanager.utils.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One instance wraps the views under R.id.device_detail_view in the given Activity. Its mutable
 * fields hold the device currently shown, the alarm spinner state and timing values used only in
 * log lines.
 */
public class DeviceDetailView {
    private static final String TAG = "DeviceDetailView";

    private static final int FULL_PERCENT = 100;
    /**
     * Used only for the two-second delay before the reservation and cancellation status polls.
     */
    private static final int SECOND_TO_MILLS = 1000;
    private static final int MINUTE_TO_MILLS = 60000;
    /**
     * Rounds progress down to a multiple of ten for the progress image step, for example 47
     * becomes 40.
     */
    private static final int CALC_NUMBER_10 = 10;

    private static final String Washer = "Washer";
    private static final String Dryer  = "Dryer";

    private static final int ALARM_0_MIN = 0;
    /**
     * TIME_ constants are positions in the alarm spinner, matching the order the items are added
     * in setWidgetProperties. ALARM_ constants are the matching lead times in minutes, sent to the
     * server and kept in AlarmStore.
     */
    private static final int TIME_NOT_INFORMED = 0;
    private static final int TIME_5_MIN = 1;
    private static final int TIME_10_MIN = 2;
    private static final int TIME_20_MIN = 3;
    private static final int TIME_30_MIN = 4;
    private static final int ALARM_5_MIN = 5;
    private static final int ALARM_10_MIN = 10;
    private static final int ALARM_20_MIN = 20;
    private static final int ALARM_30_MIN = 30;

    private final int min_5 = 5;
    private final int min_10 = 10;
    private final int min_20 = 20;
    private final int min_30 = 30;

    private Activity mActivity;
    private Context mContext;
    /**
     * Falls back to the mediator's selected store when the constructor gets null. It is used for
     * requests, preferences and favorites.
     */
    private String mStoreId;
    /**
     * Resolved once in the constructor. It supplies the currency symbol for prices and the washer
     * and dryer adapters that the status polls update.
     */
    private StoreItem mStoreItem;
    private View mDeviceDetailLayoutView;

    /**
     * The inner card consumes its own touches, so only taps outside it reach the outer layout's
     * hide handler.
     */
    private View mDeviceCard;

    private LinearLayout mFindDeviceLayout;
    private LinearLayout mPaymentLayout;

    /**
     * The price list and the guide text are shown in turn: the guide replaces the prices only when
     * this user's payment for the device is complete.
     */
    private LinearLayout mCostInfo;
    private LinearLayout mGuideText;
    private TextView mGuideTextContents;
    private ImageView mIdleIcon;
    private TextView mIdleStatusText;
    /**
     * The idle card is used for available or offline devices; the running card is used for busy
     * online ones.
     */
    private LinearLayout mDeviceCardIdle;
    private LinearLayout mDeviceCardRunning;
    private TextView mStatusText;
    private TextView mDeviceName_card;

    private TextView mSelectedCourse;
    private TextView mSelectedCourseName;
    private TextView mCourseTimeGuideString;
    private TextView mDoneAtText;
    private TextView mDoneAmPmText;
    private TextView mRemainigText;
    private TextView mRemainigPercentText;
    private ImageView mRemainImg;
    private ImageView mProgress;

    private ImageButton mFavoriteDevice;

    /**
     * Stays hidden for washers; it shows for dryers only when top-off is on, top-offs remain and
     * the device is in the payment alarm list.
     */
    private Button mButtonTopOff;

    private Button mReserveDevice;
    private Button mConfirmPayment;

    private ImageView mDeviceSettingsButtonView;

    private View mDivider4;
    private LinearLayout mKeplerAdditionalCourse;

    private LinearLayout mReserveLayout;
    private Button mFindDevice;
    private Button mQuickReserve;

    private Button mQuickStart;
    private Spinner mSpinnerAlarm;

    private ArrayAdapter<String> mArrayAdapter;
    /**
     * Kept as a field so code that moves the spinner can clear userSelect first and stop the
     * change from sending a request.
     */
    private SpinnerInteractionListener mSpinnerListener;

    /**
     * Tells a user pick from a selection made in code. onTouch sets userSelect, and onItemSelected
     * acts only while it is set and then clears it. setSelectedAlarmButtons and setPositionSpinner
     * clear it before calling setSelection, so a selection made in code never reaches
     * configureAlarm.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {
        boolean userSelect = false;

        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            LgeLog.d(TAG, "onTouch : " + motionEvent.getAction());
            userSelect = true;
            // Returning false leaves the touch to the spinner's own handling, so the dropdown
            // still opens.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LgeLog.d(TAG, "onItemSelected position : " + position + ", userSelect : " + userSelect);

            // The position is mapped to minutes and passed with the current alarm flag. For
            // example, position 2 calls configureAlarm(mIsSetAlarm, 10), and position 0 passes 0
            // to mean off.
            if (userSelect) {
                switch (position) {
                    case 0:
                        configureAlarm(mIsSetAlarm, ALARM_0_MIN);
                        break;
                    case TIME_5_MIN:
                        configureAlarm(mIsSetAlarm, ALARM_5_MIN);
                        break;
                    case TIME_10_MIN:
                        configureAlarm(mIsSetAlarm, ALARM_10_MIN);
                        break;
                    case TIME_20_MIN:
                        configureAlarm(mIsSetAlarm, ALARM_20_MIN);
                        break;
                    case TIME_30_MIN:
                        configureAlarm(mIsSetAlarm, ALARM_30_MIN);
                        break;
                }
            }

            // Cleared after every callback, so the next selection counts as the user's only if a
            // new touch comes first.
            userSelect = false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Host listener. Most request paths and the outside-tap handler call it without a null check,
     * so it must be set before the card is used.
     */
    StateListener mCallback;

    private String mDeviceType = "";
    private String mDeviceName = "";

    private AccessibilityManager accessibilityManager;
    /**
     * Last percentage announced to accessibility services. It changes only when an announcement is
     * actually made.
     */
    private long previousProgress = 0;

    /**
     * Static fields, shared by all instances: the device id whose reserve or cancel request was
     * accepted and whose follow-up poll is still pending. setDeviceDetailData ignores that device
     * until the poll clears the id, on success or failure.
     */
    private static String mReservationID;
    private static String mCancelReservationID;

    /**
     * Cancels this device's reservation. It first checks for a device id, an online device and a
     * ReservedMode of exactly "ON", then sends a reserved OFF control keyed CompleteReserve. On
     * result code 0000 it stores the id in mCancelReservationID and runs
     * checkCancelReservationStatus two seconds later. A non-0000 code, a parse error or a
     * transport failure shows the unset-reserve error and calls onRefresh.
     */
    private void cancelReserve() {
        if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e(TAG, "cancelReserve - mDeviceItem is null");
            return;
        }

        LgeLog.d(TAG, "cancelReserve " + mDeviceItem.getDeviceId());
        if (!mDeviceItem.isOnline()) {
            LgeLog.e(TAG, "cancelReserve - OFF LINE");
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                    Toast.LENGTH_SHORT);
            return;
        }

        // String equals is case-sensitive, so only "ON" passes; any other value gets the
        // no-reservation toast without a request.
        if (!mDeviceItem.getReservedMode().equals("ON")) {
            LgeLog.e(TAG, "cancelReserve - ReservedMode is OFF");
            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_no_reservation_info),
                    Toast.LENGTH_SHORT);
            return;
        }

        // The request has the shape {"request":{"washerDryer":{controlDataType:"reserved",
        // controlDataValueLength:3, controlData:"OFF", time:0}, "ctrlKey":"CompleteReserve"}}. It
        // is the same as in cancelReserve(RegisteredInfo), and setReserve uses the same shape with
        // ON.
        JsonObject base = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject washerDryer = new JsonObject();
        washerDryer.addProperty("controlDataType", "reserved");
        washerDryer.addProperty("controlDataValueLength", 3);
        washerDryer.addProperty("controlData", "OFF");
        washerDryer.addProperty("time", 0);
        request.add("washerDryer", washerDryer);

        request.addProperty("ctrlKey", "CompleteReserve");
        base.add("request", request);

        // Start of a timing window that only feeds the measurement log lines.
        test_Start_time = System.currentTimeMillis();

        // Called before the request is queued; each callback below then ends with onRefresh, or
        // hands off to the delayed poll, which ends with it.
        mCallback.onDismiss();
        NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), null)
                .controlDevices(mDeviceItem.getDeviceId(), base)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            LgeLog.e(TAG, "cancelReserve  onResponse");

                            String reserveResponse = "";
                            JSONObject responseObject = null;

                            // get Success case first
                            if (response.errorBody() == null) {
                                reserveResponse = response.body().string();
                                responseObject = new JSONObject(reserveResponse);
                            } else {
                                // a failed device communication returns its result in the error body
                                reserveResponse = response.errorBody().string();
                                responseObject = new JSONObject(reserveResponse);
                            }

                            // getString throws JSONException when resultCode is absent, which goes
                            // to the catch below with the same error toast and refresh.
                            String resultCode = responseObject.getString("resultCode");
                            if (!resultCode.equals("0000")) {
                                mCallback.onRefresh();
                                ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                                LgeLog.e(TAG, "resultCode is not 0000");
                                return;
                            }

                            LgeLog.e(TAG, "resultCode is 0000");

                            test_End_time = System.currentTimeMillis();
                            LgeLog.d(TAG, "cancelReserve Time measurement1 : " + (test_End_time - test_Start_time));

                            LgeLog.d(TAG, "cancelReserve mCancelReservationID : " + mDeviceItem.getDeviceId());
                            // Set before the delayed poll, so a setDeviceDetailData call for this
                            // device in the meantime returns early instead of drawing the
                            // pre-cancel state.
                            mCancelReservationID = mDeviceItem.getDeviceId();

                            // Handler() binds to the current thread's looper. Retrofit on Android
                            // delivers enqueue callbacks on the main thread, so the poll also runs
                            // on the UI thread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkCancelReservationStatus();
                                }
                            }, 2 * SECOND_TO_MILLS);
                        } catch (Exception e) {
                            mCallback.onRefresh();
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                            LgeLog.e(TAG, "Main cancelReserve - error" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.e(TAG, "Main cancelReserve fail - " + t.getMessage());
                        mCallback.onRefresh();
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Fetches a fresh monitoring snapshot, applies it to mDeviceItem, then acts on the dialog
     * type: RESERVATION_CONFIRM goes to setReserve, RESERVATION_CANCEL_CONFIRM goes to
     * cancelReserve, and any other type only updates the device. Because of this, the guards in
     * setReserve and cancelReserve test current device state rather than what the card last drew.
     * An unsuccessful response, a non-0000 result or an exception only logs; only a transport
     * failure calls onRefresh.
     */
    private void actionReservationWithPopupType(DialogType type) {
        // get & update device monitoring data
        NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring2(mDeviceItem.getDeviceId())
                .enqueue(new Callback<DeviceStatus>() {
                    @Override
                    public void onResponse(Call<DeviceStatus> call, Response<DeviceStatus> response) {
                        try {
                            test_End_time = System.currentTimeMillis();
                            LgeLog.d(TAG, "actionReservationwithPopupType, Time measurement1 : " + (test_End_time - test_Start_time));

                            if (!response.isSuccessful()) {
                                LgeLog.d(TAG, "actionReservationwithPopupType, Exception Case - response.isSuccessful() =" + response.isSuccessful());
                            } else {
                                DeviceStatus responseBody = response.body();

                                if (!"0000".equals(responseBody.getResultCode())) {
                                    LgeLog.d(TAG, "actionReservationwithPopupType, Exception Case - responseBody.getResultCode() =" + responseBody.getResultCode());
                                } else {
                                    // When the snapshot has no washerDryer entry, get returns null
                                    // and the chained getAsJsonObject throws. The catch below logs
                                    // it and no reserve or cancel action runs.
                                    if ((responseBody.getResult() != null) && (responseBody.getResult().getSnapshot() != null) && (responseBody.getResult().getSnapshot().get("washerDryer").getAsJsonObject() != null)) {
                                        LgeLog.d(TAG, "actionReservationwithPopupType, Snapshot update before, IsReserve =" + mDeviceItem.getIsReserve() + ", ReservedMode =" + mDeviceItem.getReservedMode());

                                        mDeviceItem.update(responseBody.getResult().getSnapshot());

                                        LgeLog.d(TAG, "actionReservationwithPopupType, Snapshot update after, IsReserve =" + mDeviceItem.getIsReserve() + ", ReservedMode =" + mDeviceItem.getReservedMode());

                                        test_End_time = System.currentTimeMillis();
                                        LgeLog.d(TAG, "actionReservationwithPopupType, Time measurement2 : " + (test_End_time - test_Start_time));
                                        // NONE_DIALOG_TYPE, used by UpdateStatusOfReservation,
                                        // reaches the final branch and so only refreshes
                                        // mDeviceItem.
                                        if (type == DialogType.RESERVATION_CONFIRM) {
                                            setReserve();
                                        } else if (type == DialogType.RESERVATION_CANCEL_CONFIRM) {
                                            LgeLog.d(TAG, "##### cancelReserve - DialogType.RESERVATION_CANCEL_CONFIRM");
                                            cancelReserve();
                                        } else {
                                            // This case only is refresh new device washerdryer status without reserve or cancel reservation
                                            LgeLog.d(TAG, "actionReservationwithPopupType, only refresh new device washerdryer status without reserve or cancel reservation");
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LgeLog.e(TAG, "actionReservationwithPopupType, error" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceStatus> call, Throwable t) {
                        LgeLog.e(TAG, "actionReservationwithPopupType, fail - " + t.getMessage());

                        mCallback.onRefresh();
                    }
                });
    }

    /**
     * Replaces an existing notification lead time with another one, or clears it when time is 0,
     * by sending registerDevicePush. On success it records the value in the service-phase adapter,
     * AlarmStore and the alarm_time preference, refreshes the washer or dryer list and resyncs the
     * spinner. HTTP errors show the connect-fail toast, and onRefresh runs in every outcome.
     */
    private void changeAlarm(int time, int prevTime) {
        LgeLog.d(TAG, "changeAlarm, Start - alarmTime :" + time);

        // getDefinedError returns a string resource id, where 0 means no error; a nonzero id
        // becomes the toast text and no request is sent.
        if (mDeviceItem.getDefinedError() != 0) {
            ToastUtils.showToast(mContext, mContext.getString(mDeviceItem.getDefinedError()),
                    Toast.LENGTH_SHORT);
            return;
        }

        JsonObject base = new JsonObject();
        JsonObject request = new JsonObject();
        // The new lead time in minutes goes under the key prevTime, the same key setAlarm uses.
        request.addProperty("prevTime", time);
        request.addProperty("devicePush", "on");
        base.add("request", request);

        mCallback.onDismiss();
        NetworkModule.getInstance().communicateThinq2().registerDevicePush(mDeviceItem.getDeviceId(), base)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            mDeviceName = mDeviceItem.getName();
                            mDeviceType = mDeviceItem.isWasher() ? Washer : Dryer;
                            // A nonzero time shows the set toast. A zero time shows the cleared
                            // toast unless prevTime was -1 or 0. For example, prevTime 10 and time
                            // 0 shows cleared, while prevTime -1 and time 0 shows nothing.
                            if (time != 0) {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_set),
                                        Toast.LENGTH_SHORT);
                            } else if (!((prevTime == -1 && time == 0) || (prevTime == 0 && time == 0))) {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_cleared),
                                        Toast.LENGTH_SHORT);
                            }

                            MyLaundryAdapter mServicePhaseStore = LaundryMediator.getInstance().getServicePhaseStore();
                            // The time is stored as given, including 0, whereas setAlarm stores -1
                            // in AlarmStore when it clears.
                            mServicePhaseStore.addItem(new AlarmItem(mDeviceItem, time, "alarm", mStoreId));
                            LaundryMediator.getInstance().setVisible(true);
                            AlarmStore.getInstance().putValue(mDeviceItem, time, "alarm");
                            AlarmStore.getInstance().putName(mDeviceItem.getDeviceId(), mStoreId);
                            PreferenceUtils.putString("alarm_time", Integer.toString(time));

                            if (mDeviceItem.isWasher()) {
                                LaundryMediator.getInstance().getWasherAdapter().notifyDataSetChanged();
                            } else {
                                LaundryMediator.getInstance().getDryerAdapter().notifyDataSetChanged();
                            }

                            // With time 0, no case of the switch in setSelectedAlarmButtons
                            // matches, so the spinner stays where the user left it.
                            setSelectedAlarmButtons(true, time);
                        } else {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                                    Toast.LENGTH_SHORT);
                        }

                        // Runs after both success and HTTP error, so the host always hears back
                        // once the request finishes.
                        mCallback.onRefresh();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mCallback.onRefresh();
                    }
                });
    }

    /**
     * Timing values used only in log lines. reservation_expired_time holds epoch seconds, written
     * by setReserve and read later by checkReservationStatus.
     */
    private long test_Start_time = 0;
    private long test_End_time = 0;
    private long reservation_expired_time = 0;

    /**
     * Compares this device's reservation with the server's list of registrations for this client.
     * A reserved entry for this device that the local order-status store also holds shows
     * my-reservation with both buttons enabled. A reserved entry the local store lacks is
     * cancelled on the server, and the card shows available. Entries of other types are skipped.
     * If no reserved entry matches, the local record is dropped and the card shows reserving with
     * both buttons disabled.
     */
    private void check_MyReservation_With_MyDevicesStatus() {
        NetworkModule.getInstance().communicateThinq2().getRegisteredInfoByClientId("all")
                .enqueue(new Callback<GetRegisteredInfoByClientId>() {
                    @Override
                    public void onResponse(Call<GetRegisteredInfoByClientId> call, Response<GetRegisteredInfoByClientId> response) {
                        if (!response.isSuccessful()) {
                            LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Exception Case - response.isSuccessful() =" + response.isSuccessful());
                            return;
                        }

                        GetRegisteredInfoByClientId responseBody = response.body();

                        if (!"0000".equals(responseBody.getResultCode())) {
                            LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Exception Case - responseBody.getResultCode() =" + responseBody.getResultCode());
                            return;
                        }

                        test_End_time = System.currentTimeMillis();
                        LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Time measurement1 : " + (test_End_time - test_Start_time));

                        GetRegisteredInfoByClientId.RegisteredInfo[] RegisteredInfoResult = responseBody.getResult();

                        // A null result list means no registrations at all; the toast is shown and
                        // the labels and buttons stay as they are.
                        if (RegisteredInfoResult == null) {
                            LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Exception Case - My devices don't exxist.");
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_no_reservation_info),
                                    Toast.LENGTH_SHORT);
                            return;
                        }

                        try {
                            boolean isFoundCompareItems = false;
                            for (GetRegisteredInfoByClientId.RegisteredInfo item : RegisteredInfoResult) {
                                LgeLog.hiddenPrivacyLog(TAG, "check_MyReservation_With_MyDevicesStatus, RegisteredInfo item getDeviceId() =" + item.getDeviceID());
                                LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, RegisteredInfo item =" + item.getType());
                                LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, mDeviceItem.getDeviceId() =" + mDeviceItem.getDeviceId());
                                // Check case Only Reserved type
                                AddedMyItems items = PreferenceUtils.getMyItems();
                                // Only reserved entries take part in the comparison; every other
                                // type is skipped.
                                if (item.getType().equalsIgnoreCase("reserved") == false) {
                                    LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, This type is not reserved so, continue");
                                } else {
                                    if (item.getDeviceID().equals(mDeviceItem.getDeviceId()) && item.getType().equalsIgnoreCase("reserved")) {
                                        // findIndexByStoreId is given a device id here; -1 means
                                        // the local order-status store has no reservation for the
                                        // device. The same test is used throughout the class to
                                        // decide whether a reservation is this user's.
                                        if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                                            LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, My Reserved Device!!!"); // case 1 in server have match my reserved item
                                            LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Senario 1");
                                            mReserveDevice.setText(R.string.cancel_reserve);
                                            mReserveDevice.setEnabled(true);
                                            mConfirmPayment.setEnabled(true);
                                            mStatusText.setText(mContext.getString(R.string.status_my_reservation));
                                            mIdleStatusText.setText(mContext.getString(R.string.status_my_reservation));
                                            mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));
                                            mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));
                                        } else {
                                            // case 2 in server have different my reserved item.
                                            LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Senario 2");
                                            // This starts the server cancel without waiting for
                                            // its result; the labels below are set at once, and
                                            // the request's own callback calls onRefresh later.
                                            cancelReserve(item);
                                            mReserveDevice.setText(R.string.common_button_reserve);
                                            mReserveDevice.setEnabled(true);
                                            mConfirmPayment.setEnabled(true);
                                            mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                                            // The idle label shows payment-complete only when
                                            // AlarmStore and the device's own information both
                                            // report the payment done; otherwise it shows
                                            // available.
                                            if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                                                mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                                            } else {
                                                mIdleStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                                            }
                                            mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                                            mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                                        }
                                        isFoundCompareItems = true;
                                    } else if (item.getDeviceID().equals(mDeviceItem.getDeviceId()) && !(item.getType().equalsIgnoreCase("reserved"))) {
                                        LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Other Reserved Device!!!"); // case 3 in server don't have my reserved item. but have another reserved item
                                        LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, Senario 3");
                                        LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                                        items.cancelReservation(mDeviceItem.getDeviceId());
                                        PreferenceUtils.updateMyItems(items);
                                        mReserveDevice.setText(R.string.common_button_reserve);
                                        mReserveDevice.setEnabled(false);
                                        mConfirmPayment.setEnabled(false);
                                        mStatusText.setText(mContext.getString(R.string.reserving));
                                        mIdleStatusText.setText(mContext.getString(R.string.reserving));
                                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                                        mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                                        isFoundCompareItems = true;
                                    }
                                }
                            }

                            // loadReserveinfo calls this method only when ReservedMode is ON.
                            // Reaching here therefore means the device reports a reservation that
                            // the server list does not tie to this client, so any local record is
                            // removed.
                            if (isFoundCompareItems == false) {
                                LgeLog.d(TAG, "check_MyReservation_With_MyDevicesStatus, can't search my Item");
                                LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                                AddedMyItems items = PreferenceUtils.getMyItems();
                                items.cancelReservation(mDeviceItem.getDeviceId());
                                PreferenceUtils.updateMyItems(items);
                                mStatusText.setText(mContext.getString(R.string.reserving));
                                mIdleStatusText.setText(mContext.getString(R.string.reserving));
                                mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                                mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                                mReserveDevice.setText(R.string.common_button_reserve);
                                mReserveDevice.setEnabled(false);
                                mConfirmPayment.setEnabled(false);
                            }
                        } catch (Exception e) {
                            LgeLog.e(TAG, "check_MyReservation_With_MyDevicesStatus - error" + e);
                        }
                    }

                    @Override
                    public void onFailure(Call<GetRegisteredInfoByClientId> call, Throwable t) {
                        LgeLog.e(TAG, "check_MyReservation_With_MyDevicesStatus, fail - " + t.getMessage());
                    }
                });
    }

    /**
     * Screens opened by startActivity. QR_SCAN starts the scanner, or skips it when a preference
     * says so. TOP_OFF and ADDITIONAL_PAY both open the payment device info screen and differ only
     * in the type extra.
     */
    enum ACTIVITY_TYPE {
        QR_SCAN, TOP_OFF, ADDITIONAL_PAY
    }

    /**
     * Result of comparing the stored total paid price with the selected course's cost. HIGH means
     * the course costs more than was paid, and LOW means it costs less.
     */
    private enum SELECTED_COURSE_PRICE {
        HIGH, SAME, LOW
    }

    /**
     * The device currently shown. It is null until the first setDeviceDetailData call, and
     * update() changes it in place with each snapshot fetched.
     */
    private DeviceItem mDeviceItem;

    /**
     * Reads total_paid_price from preferences, with "0" when the key is missing, and compares it
     * with the washer or dryer cost for the course resource id. For example, paid 3000 against a
     * course cost of 3500 gives HIGH, paid 3500 gives SAME and paid 4000 gives LOW. Long.valueOf
     * throws NumberFormatException when the stored text is not a number.
     */
    private SELECTED_COURSE_PRICE compareCoursePriceWithTotal(int selectedCourse) {
        long tpp = Long.valueOf(PreferenceUtils.getString("total_paid_price", "0"));
        if (mDeviceItem.isWasher()) {
            if (tpp > mDeviceItem.getWasherCostByCourseNm(selectedCourse)) {
                return SELECTED_COURSE_PRICE.LOW;
            } else if (tpp == mDeviceItem.getWasherCostByCourseNm(selectedCourse)) {
                return SELECTED_COURSE_PRICE.SAME;
            } else {
                return SELECTED_COURSE_PRICE.HIGH;
            }
        } else {
            if (tpp > mDeviceItem.getDryerCostByCourseNm(selectedCourse)) {
                return SELECTED_COURSE_PRICE.LOW;
            } else if (tpp == mDeviceItem.getDryerCostByCourseNm(selectedCourse)) {
                return SELECTED_COURSE_PRICE.SAME;
            } else {
                return SELECTED_COURSE_PRICE.HIGH;
            }
        }
    }

    /**
     * Turns a spinner pick into a request. The previous time comes from AlarmStore, or is -1
     * without a device item. A pick not below the remaining minutes is rejected with the
     * connect-fail toast and the spinner restored. Two nonzero times go through changeAlarm, and
     * everything else through setAlarm with isSetAlarm inverted. For example, with an alarm set at
     * 10, 45 minutes remaining and a pick of 20, the result is changeAlarm(20, 10).
     */
    private void configureAlarm(boolean isSetAlarm, int time) {
        int prevAlarmTime = -1;
        if (mDeviceItem != null) {
            prevAlarmTime = AlarmStore.getInstance()
                    .getStoredAlarm(mDeviceItem.getDeviceId());
        }

        LgeLog.d(TAG, "PrevAlarmTime : " + prevAlarmTime + ", time : " + time + ", isAlarmEnabled : " + isSetAlarm);
        if (isSetAlarm) {
            if (prevAlarmTime != time) {
                // Remaining minutes must be strictly greater than the lead time. With 5 minutes
                // left, picking 5 is rejected, because the notification would fall at or before
                // the present.
                if ((mDeviceItem != null) && (mDeviceItem.getRemain() <= time)) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                            Toast.LENGTH_SHORT);
                    setPositionSpinner(prevAlarmTime);
                    return;
                }

                // A move from 0 or -1 to a time, or from a time to 0, is not a change between two
                // nonzero times, so it goes to setAlarm(false, time).
                if (prevAlarmTime > 0 && time > 0) {
                    changeAlarm(time, prevAlarmTime);
                } else {
                    setAlarm(!isSetAlarm, time);
                }
            } else if (LaundryMediator.getInstance().getPaymentAlarms().containsDevice(mDeviceItem.getDeviceId())) {
                changeAlarm(0, prevAlarmTime);
            } else {
                setAlarm(!isSetAlarm, time);
            }
        } else {
            // No alarm is currently shown as set, so a valid pick turns into setAlarm(true, time)
            // after the same remaining-time check.
            if ((mDeviceItem != null) && (mDeviceItem.getRemain() <= time)) {
                ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                        Toast.LENGTH_SHORT);
                setPositionSpinner(prevAlarmTime);
                return;
            }

            setAlarm(!isSetAlarm, time);
        }
    }

    /**
     * Only writes a log line; it changes no state.
     */
    private void ensurDeviceSettingsButton() {
        LgeLog.d(TAG, "ensurDeviceSettingsButton");
    }

    /**
     * Sends a FindDevice control with no data. Unlike the reservation requests, it passes the
     * device's user number to communicateDevice. An offline device gets the connect-fail toast and
     * no request. The response is only logged, and onRefresh runs in both callbacks.
     */
    private void findDevice() {
        LgeLog.d(TAG, "Main findDevice " + mDeviceItem.getDeviceId());
        if (!mDeviceItem.isOnline()) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                    Toast.LENGTH_SHORT);
            return;
        }

        JsonObject base = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject washerDryer = new JsonObject();

        washerDryer.addProperty("controlDataType", "FindDevice");
        washerDryer.addProperty("controlDataValueLength", 0);
        request.add("washerDryer", washerDryer);
        base.add("request", request);

        mCallback.onDismiss();
        NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), mDeviceItem.getUserNo())
                .controlDevices(mDeviceItem.getDeviceId(), base)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            // On an HTTP error, Retrofit's body() is null, so this throws and the
                            // catch logs it; onRefresh below still runs.
                            LgeLog.e(TAG, "findDevice - " + response.body().string());
                        } catch (Exception e) {
                            LgeLog.e(TAG, "findDevice - error" + e);
                        }

                        mCallback.onRefresh();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.e(TAG, "findDevice fail - " + t.getMessage());
                        mCallback.onRefresh();
                    }
                });
    }

    boolean isSpeakButtonLongPressed = false;

    /**
     * Shorthand for the four-argument showDialog with no bundle.
     */
    public AlertDialog showDialog(DialogType dialogType, View.OnClickListener onPositiveClick, View.OnClickListener onNegativeClick) {
        return showDialog(dialogType, onPositiveClick, onNegativeClick, null);
    }

    /**
     * Cancels a reservation described by a server registration entry, which can belong to another
     * store. The device is looked up in that store's cached washer list, then its dryer list, to
     * get the model name that communicateDevice needs. The response is only logged, no local
     * record changes here, and onRefresh runs in both callbacks.
     */
    public void cancelReserve(GetRegisteredInfoByClientId.RegisteredInfo deleteItem) {
        if (deleteItem == null || deleteItem.getDeviceID().isEmpty()) {
            LgeLog.e(TAG, "RegisteredInfo.cancelReserve - deleteItem is null");
            return;
        }

        LgeLog.hiddenPrivacyLog(TAG, "RegisteredInfo.cancelReserve Start" + deleteItem.getDeviceID());
        JsonObject base = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject washerDryer = new JsonObject();
        washerDryer.addProperty("controlDataType", "reserved");
        washerDryer.addProperty("controlDataValueLength", 3);
        washerDryer.addProperty("controlData", "OFF");
        washerDryer.addProperty("time", 0);
        request.add("washerDryer", washerDryer);

        request.addProperty("ctrlKey", "CompleteReserve");
        base.add("request", request);

        // Uses the entry's own store id rather than mStoreId, for both the cache lookup and the
        // request.
        StoreItem item = LaundryMediator.getInstance().getStoreCache().findStore(deleteItem.getStoreID());

        DeviceItem tempdeleteItem = null;
        if (item.getWasherListAdapter().findDeviceById(deleteItem.getDeviceID()) != null) {
            tempdeleteItem = item.getWasherListAdapter().findDeviceById(deleteItem.getDeviceID());
        } else {
            tempdeleteItem = item.getDryerListAdapter().findDeviceById(deleteItem.getDeviceID());
        }

        // If neither list holds the device, the method returns before onDismiss or any request.
        if (tempdeleteItem == null) {
            LgeLog.d(TAG, "RegisteredInfo.cancelReserve ERROR");
            return;
        } else {
            LgeLog.hiddenPrivacyLog(TAG, "RegisteredInfo.cancelReserve tempdeleteItem.deviceID = " + tempdeleteItem.getDeviceId());
            LgeLog.d(TAG, "RegisteredInfo.cancelReserve tempdeleteItem.getModelNm = " + tempdeleteItem.getModelNm());
        }

        test_Start_time = System.currentTimeMillis();

        mCallback.onDismiss();
        NetworkModule.getInstance().communicateDevice(deleteItem.getStoreID(), tempdeleteItem.getModelNm(), null)
                .controlDevices(deleteItem.getDeviceID(), base)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            String jsonString;
                            jsonString = response.body().string();
                            LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve - " + jsonString);

                            test_End_time = System.currentTimeMillis();
                            LgeLog.d(TAG, "Main RegisteredInfo.cancelReserve Time measurement1 : " + (test_End_time - test_Start_time));
                        } catch (Exception e) {
                            LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve - error :" + e);
                        }

                        mCallback.onRefresh();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve fail - " + t.getMessage());
                        mCallback.onRefresh();
                    }
                });
    }

    /**
     * Creates the dialog for the type through DialogFactory and shows it, then makes the window
     * background transparent. Either click listener may be null; the favorite notices pass null
     * for the first one. The dialog is returned so a caller can keep or dismiss it.
     */
    public AlertDialog showDialog(DialogType dialogType, View.OnClickListener onPositiveClick, View.OnClickListener onNegativeClick, Bundle bundle) {
        AlertDialog dialog = DialogFactory.createDialog(dialogType, mActivity, onPositiveClick, onNegativeClick, bundle);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * The Activity must already contain R.id.device_detail_view, since every view is looked up
     * under it. mContext supplies strings, drawables, toasts and Glide. A null store id falls back
     * to the mediator's selected store before mStoreItem is resolved.
     */
    public DeviceDetailView(Activity mActivity, Context mContext, String strStoreId) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mStoreId = strStoreId;

        if (null == strStoreId) {
            this.mStoreId = LaundryMediator.getInstance().getSelectedStoreId();
        }

        mStoreItem = LaundryMediator.getInstance().getStoreCache().findStore(mStoreId);

        mDeviceDetailLayoutView = this.mActivity.findViewById(R.id.device_detail_view);

        setWidgetProperties();

        if (null != mContext) {
            // Kept so that progress changes can be announced only while accessibility is enabled.
            accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
    }

    /**
     * Refreshes reservation state in two steps. getDeviceMonitoring starts an async snapshot
     * fetch, which with NONE_DIALOG_TYPE only updates mDeviceItem. loadReserveinfo then redraws
     * buttons and labels straight away from the current mDeviceItem, without waiting for that
     * fetch. The log lines around them report whether the order-status store holds the device.
     */
    private void UpdateStatusOfReservation(String callerName) {
        if (mDeviceItem != null) {
            AddedMyItems items = PreferenceUtils.getMyItems();
            LgeLog.hiddenPrivacyLog(TAG, callerName + ", 1. items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d(callerName + ", 1 mDeviceItem is null!");
        }

        getDeviceMonitoring(DialogType.NONE_DIALOG_TYPE);

        if (mDeviceItem != null) {
            AddedMyItems items = PreferenceUtils.getMyItems();
            LgeLog.hiddenPrivacyLog(TAG, callerName + ", 2 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d(callerName + ", 2 mDeviceItem is null!");
        }

        loadReserveinfo();
    }

    /**
     * Binds every view under the detail layout and installs listeners once, at construction.
     * mDeviceItem is still null here, so the handlers that read it only work after
     * setDeviceDetailData has run.
     */
    private void setWidgetProperties() {
        LgeLog.e("Main setDeviceDetailProperties Start");

        // A touch on the area outside the card hides the whole panel and tells the host the
        // selection changed; returning true consumes the event.
        mDeviceDetailLayoutView.setOnTouchListener((view, motionEvent) -> {
            mDeviceDetailLayoutView.setVisibility(View.GONE);
            mCallback.onSelectionChanged(true);
            return true;
        });

        mDeviceCard = mDeviceDetailLayoutView.findViewById(R.id.device_card);
        // Consuming touches on the card keeps them from reaching the outer listener above, which
        // would close the panel.
        mDeviceCard.setOnTouchListener((view, motionEvent) -> true);

        mDeviceName_card = mDeviceDetailLayoutView.findViewById(R.id.device_name_card);

        mSelectedCourse = mDeviceDetailLayoutView.findViewById(R.id.selected_course);
        mSelectedCourseName = mDeviceDetailLayoutView.findViewById(R.id.lv_selected_course);

        mCourseTimeGuideString = mDeviceDetailLayoutView.findViewById(R.id.guide_str);
        mCostInfo = mDeviceDetailLayoutView.findViewById(R.id.layout_course_name_cost_frame);
        mGuideText = mDeviceDetailLayoutView.findViewById(R.id.guide_line);
        mGuideTextContents = mDeviceDetailLayoutView.findViewById(R.id.guide_text);

        SpinnerInteractionListener lstener = new SpinnerInteractionListener();
        mSpinnerListener = lstener;
        mSpinnerAlarm = mDeviceDetailLayoutView.findViewById(R.id.spinner_end_time);
        try {
            List<String> list = new ArrayList<String>();
            // Item order fixes the position mapping: 0 off, then 5, 10, 20 and 30 minutes at
            // positions 1 to 4, matching the TIME_ constants.
            list.add(mContext.getResources().getString(R.string.notification_off));

            list.add("5 " + mContext.getResources().getString(R.string.accessibility_min));
            list.add("10 " + mContext.getResources().getString(R.string.accessibility_min));
            list.add("20 " + mContext.getResources().getString(R.string.accessibility_min));
            list.add("30 " + mContext.getResources().getString(R.string.accessibility_min));

            mArrayAdapter = new ArrayAdapter<String>(mContext,
                    R.layout.alarm_spinner_item,
                    R.id.spinner_text,
                    list);
            mArrayAdapter.setDropDownViewResource(R.layout.alarm_spinner_item);
            mSpinnerAlarm.setAdapter(mArrayAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // One listener handles both touches and selections, so a touch can mark the selection that
        // follows as the user's.
        mSpinnerAlarm.setOnTouchListener(lstener);
        mSpinnerAlarm.setOnItemSelectedListener(lstener);

        mButtonTopOff = mDeviceDetailLayoutView.findViewById(R.id.add_laundry);
        mButtonTopOff.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LaundryMediator.getInstance().setSelectedStore(mStoreItem);
                startActivity(ACTIVITY_TYPE.TOP_OFF);
            }
        });

        mIdleIcon = mDeviceDetailLayoutView.findViewById(R.id.idle_state_icon);
        mIdleStatusText = mDeviceDetailLayoutView.findViewById(R.id.tv_status_idle_offline);

        mDeviceCardIdle = mDeviceDetailLayoutView.findViewById(R.id.device_card_idle);
        mDeviceCardRunning = mDeviceDetailLayoutView.findViewById(R.id.device_card_running);
        mStatusText = mDeviceDetailLayoutView.findViewById(R.id.tv_status);

        mKeplerAdditionalCourse = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_kepler);
        mDoneAtText = mDeviceDetailLayoutView.findViewById(R.id.tv_done_at);
        mDoneAmPmText = mDeviceDetailLayoutView.findViewById(R.id.done_am_pm);
        mRemainigText = mDeviceDetailLayoutView.findViewById(R.id.tv_remain);
        mRemainigPercentText = mDeviceDetailLayoutView.findViewById(R.id.tv_percent);
        mRemainImg = mDeviceDetailLayoutView.findViewById(R.id.img_remainTime);
        mProgress = mDeviceDetailLayoutView.findViewById(R.id.img_WasherDryer_Progress);

        mFavoriteDevice = mDeviceDetailLayoutView.findViewById(R.id.btn_favoriteDevice);
        // Toggles the device in the saved favorites. Adding stores type 4 plus 1 for a washer or 2
        // for a dryer, so 5 or 6, while removing passes 4. Each toggle saves the preferences,
        // shows a notice dialog whose second listener does nothing, and calls onCancel on the host
        // when one is set.
        mFavoriteDevice.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                LgeLog.d("onSingleClick of OnSingleClickListener in mFavoriteDevice");
                String deviceId = mDeviceItem.getDeviceId();
                LgeLog.hiddenPrivacyLog(TAG, "Register My Favorite StoreID : " + deviceId);

                mDeviceName = mDeviceItem.getName();
                mDeviceType = mDeviceItem.isWasher() ? Washer : Dryer;

                AddedMyItems items = PreferenceUtils.getMyItems();

                if (items.isFavoritDevice(deviceId) == false) {
                    LgeLog.d("Register My Favorite Device");
                    mFavoriteDevice.setSelected(true);
                    int type = 4;
                    if (mDeviceItem.isWasher()) {
                        type += 1;
                    } else {
                        type += 2;
                    }

                    items.addDevice(mStoreId, deviceId, type);
                    mDeviceType = !mDeviceItem.isWasher() ? Dryer : Washer;
                    PreferenceUtils.updateMyItems(items);

                    showDialog(DialogType.REGISTER_FAVORITE_DEVICE_NOTI, null, view -> {

                    });
                } else {
                    LgeLog.d("UnRegister My Favorite Device");
                    mFavoriteDevice.setSelected(false);
                    int type = 4;
                    items.removeDevice(mStoreId, deviceId, type);
                    PreferenceUtils.updateMyItems(items);

                    showDialog(DialogType.UNREGISTER_FAVORITE_DEVICE_NOTI, null, view -> {

                    });
                }

                StateListener callback = mCallback;
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        mFindDevice = mDeviceDetailLayoutView.findViewById(R.id.btn_find_Device);
        // Reads mDeviceItem without a null check, so it relies on setDeviceDetailData having run;
        // findDevice reads the same item again.
        mFindDevice.setOnClickListener(view -> {
            LgeLog.d("onClick:btn_FindDevice");
            mDeviceItem.getDeviceId();
            mDeviceType = mDeviceItem.isWasher() ? Washer : Dryer;
            mDeviceName = mDeviceItem.getName();
            findDevice();
        });

        mReserveLayout = mDeviceDetailLayoutView.findViewById(R.id.layout_reserve);
        mPaymentLayout = mDeviceDetailLayoutView.findViewById(R.id.layout_pay);
        mFindDeviceLayout = mDeviceDetailLayoutView.findViewById(R.id.layout_find_device);

        // The preferences hold "true" or "false" as text. Boolean.valueOf treats anything but a
        // case-insensitive "true" as false, so a missing key hides the reserve or payment layout.
        Boolean reserveButton = Boolean.valueOf(PreferenceUtils.getString("hidden_reservation", "false"));
        Boolean paymentButton = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false"));

        if (reserveButton) {
            mReserveLayout.setVisibility(View.VISIBLE);
        } else {
            mReserveLayout.setVisibility(View.GONE);
        }

        if (paymentButton) {
            mPaymentLayout.setVisibility(View.VISIBLE);
        } else {
            mPaymentLayout.setVisibility(View.GONE);
        }

        // Must follow the visibility settings above, because updateButtonLayout arranges the other
        // two buttons according to whether the reserve layout is GONE.
        updateButtonLayout();

        // Runs while mDeviceItem is still null, so getDeviceMonitoring and loadReserveinfo both
        // return before touching mReserveDevice, which is only looked up below.
        UpdateStatusOfReservation("setWidgetProperties");

        if (mDeviceItem != null) {
            AddedMyItems items = PreferenceUtils.getMyItems();
            LgeLog.d("setDeviceDetailProperties, after loadReserveinfo, 2 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d("setDeviceDetailProperties, after loadReserveinfo, 2 mDeviceItem is null!");
        }

        mReserveDevice = mDeviceDetailLayoutView.findViewById(R.id.btn_reserve);
        mConfirmPayment = mDeviceDetailLayoutView.findViewById(R.id.btn_pay);

        // Safe to register before any device is set, because the handler checks mDeviceItem for
        // null at click time.
        register_Payment_OnClickListener();

        mDivider4 = mDeviceDetailLayoutView.findViewById(R.id.device_detail_land_divider_4);

        mCloseButton = mDeviceDetailLayoutView.findViewById(R.id.btn_device_detail_close);
        // Closes the panel the same way as an outside tap, including the onSelectionChanged(true)
        // call.
        mCloseButton.setOnClickListener(view -> {
            mDeviceDetailLayoutView.setVisibility(View.GONE);
            mCallback.onSelectionChanged(true);
        });
    }

    /**
     * Opens the next screen for a button. QR_SCAN goes to startPaymentWithoutQRScan when
     * hidden_skip_qr_scan is "true"; otherwise it starts the scanner with the device id. TOP_OFF
     * and ADDITIONAL_PAY start the payment device info screen with type topOff or additionalPay,
     * the device and store ids, and a mid value read from the preference keyed by the store id.
     * FLAG_ACTIVITY_NEW_TASK is required when starting from the application context used there.
     */
    private void startActivity(ACTIVITY_TYPE activityType) {
        Intent intent ;
        switch (activityType) {
            case QR_SCAN:
                if (Boolean.valueOf(PreferenceUtils.getString("hidden_skip_qr_scan", "false"))) {
                    startPaymentWithoutQRScan();
                    return;
                }

                intent = new Intent(mContext, ScanQRCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("selectedDeviceId", mDeviceItem.getDeviceId());
                break;
            case TOP_OFF:
            case ADDITIONAL_PAY:
                intent = new Intent(mContext.getApplicationContext(), DefaultPaymentDeviceInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("type", activityType == ACTIVITY_TYPE.TOP_OFF ? "topOff":"additionalPay");
                intent.putExtra("deviceId", mDeviceItem.getDeviceId());
                intent.putExtra("mid", PreferenceUtils.getString(mStoreId,""));
                intent.putExtra("storeId", mStoreId);
                break;
            default:
                return;
        }
        mContext.startActivity(intent);
    }

    /**
     * Goes straight to payment without scanning. It records the device and store in the mediator,
     * then refuses a device whose ReservedMode is ON but which the order-status store does not
     * hold, showing the mismatch toast. The payment screen starts only when getPayAvailable is
     * true; otherwise the no-payment toast appears.
     */
    private void startPaymentWithoutQRScan() {
        LaundryMediator.getInstance().setSelectedDevice(mDeviceItem);
        LaundryMediator.getInstance().setSelectedStore(mStoreItem);
        if (mDeviceItem.getReservedMode().equals("ON")) {
            AddedMyItems items = PreferenceUtils.getMyItems();
            if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                LgeLog.d(TAG, "It's my reserved Item.");
            } else {
                LgeLog.d(TAG, "It is NOT my reserved Item.");
                ToastUtils.showToast(mContext, mContext.getString(R.string.payment_does_not_match_title),
                        Toast.LENGTH_SHORT);
                return;
            }
        }

        if (mDeviceItem.getPayAvailable()) {
            Intent intent = new Intent(mActivity, DefaultPaymentDeviceInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("deviceId", mDeviceItem.getDeviceId());
            intent.putExtra("storeId", mStoreItem.getStoreId());
            mActivity.startActivity(intent);
        } else {
            ToastUtils.showToast(mContext, mContext.getString(R.string.no_available_device_payment),
                    Toast.LENGTH_SHORT);
        }
    }

    /**
     * -1 is ConstraintLayout.LayoutParams.UNSET. Clearing all eight anchors first keeps
     * constraints from the other arrangement from surviving a switch between layouts.
     */
    private void unsetAllConstraint(ConstraintLayout.LayoutParams layoutParams) {
        if (layoutParams != null) {
            layoutParams.startToStart = -1;
            layoutParams.startToEnd = -1;
            layoutParams.topToTop = -1;
            layoutParams.topToBottom = -1;
            layoutParams.endToEnd = -1;
            layoutParams.endToStart = -1;
            layoutParams.bottomToTop = -1;
            layoutParams.bottomToBottom = -1;
        }
    }

    /**
     * Places the find-device and payment buttons according to whether the reserve layout is shown.
     * With reserve visible, find-device sits to the right of reserve and above payment, which
     * spans the bottom from the parent start. With reserve gone, find-device and payment share one
     * row. It returns early when a layout or the context is missing.
     */
    private void updateButtonLayout() {
        if ((mReserveLayout == null) || (mFindDeviceLayout == null) || (mPaymentLayout == null) || (mContext == null)) return;

        ConstraintLayout.LayoutParams findDeviceParam = (ConstraintLayout.LayoutParams) mFindDeviceLayout.getLayoutParams();
        ConstraintLayout.LayoutParams paymentParam = (ConstraintLayout.LayoutParams) mPaymentLayout.getLayoutParams();

        int reserveButton = mReserveLayout.getVisibility();
        boolean reserve = (reserveButton == View.GONE) ? false : true;

        unsetAllConstraint(findDeviceParam);
        unsetAllConstraint(paymentParam);

        // Resets all margins so the bottom margin of one arrangement and the end margin of the
        // other never apply together.
        findDeviceParam.setMargins(0, 0, 0, 0);
        if (reserve) {
            // bottom
            findDeviceParam.bottomMargin = mContext.getResources().getDimensionPixelSize(R.dimen.device_detail_button_margin);
            findDeviceParam.startToEnd = R.id.layout_reserve;
            findDeviceParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            findDeviceParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
            findDeviceParam.bottomToTop = R.id.layout_pay;
            paymentParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            paymentParam.topToBottom = R.id.layout_find_device;
        } else {
            // end
            findDeviceParam.setMarginEnd(mContext.getResources().getDimensionPixelSize(R.dimen.device_detail_button_margin));
            findDeviceParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
            findDeviceParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            findDeviceParam.endToStart = R.id.layout_pay;
            findDeviceParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            paymentParam.startToEnd = R.id.layout_find_device;
            paymentParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        }
        paymentParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
        paymentParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

        // Assigning the changed params back is what asks the parent to lay the buttons out again.
        mFindDeviceLayout.setLayoutParams(findDeviceParam);
        mPaymentLayout.setLayoutParams(paymentParam);
    }

    /**
     * Looks the device up under the current mStoreId in the saved items.
     */
    public boolean IsFavoriteDevice(String deviceID) {
        AddedMyItems items = PreferenceUtils.getMyItems();
        if (items.containDevice(mStoreId, deviceID)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Second step of cancelling, run two seconds after the OFF control. It fetches raw monitoring
     * JSON, clears mCancelReservationID and applies result.snapshot to mDeviceItem, the payment
     * alarm list and the store's washer or dryer adapter. It then removes the device from the
     * saved reservations, the order-status store and the reserved-device preference, resets the
     * labels to available, calls onRefresh and redraws. Each failure path also clears the id
     * before redrawing.
     */
    public void checkCancelReservationStatus() {
        NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring(mDeviceItem.getDeviceId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LgeLog.e("[CRS] response, Response value =" + response.isSuccessful());

                        if (!response.isSuccessful()) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve),
                                    Toast.LENGTH_LONG);
                            LgeLog.e("[CRS], Response is not successful");
                            // Cleared before setDeviceDetailData below, which would otherwise
                            // return early for this device and leave the card as it was.
                            mCancelReservationID = null;

                            mCallback.onRefresh();

                            setDeviceDetailData(mDeviceItem);
                            return;
                        }

                        try {
                            String jsonString;
                            jsonString = response.body().string();
                            JsonElement jsonStatusElement = new JsonParser().parse(jsonString);
                            JsonObject deviceMonitoringObjectData = jsonStatusElement.getAsJsonObject();

                            LgeLog.d(TAG, "[CRS] response, Init mCancelReservationID");
                            mCancelReservationID = null;

                            LgeLog.d(TAG, "[CRS] response, Update mDeviceItem");
                            mDeviceItem.update(deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"));

                            LgeLog.d(TAG, "[CRS] response, Update Background UI");
                            LaundryMediator.getInstance().getPaymentAlarms().updateDevice(mDeviceItem.getDeviceId(), deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            // updateItem returns false when the washer list lacks the device, and
                            // only then is the dryer list tried.
                            if (!mStoreItem.getWasherListAdapter().updateItem(mDeviceItem.getDeviceId(), deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"))) {
                                mStoreItem.getDryerListAdapter().updateItem(mDeviceItem.getDeviceId(), deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            }

                            LgeLog.d(TAG, "[CRS] response, Update Preference");
                            String deviceId = mDeviceItem.getDeviceId();
                            AddedMyItems items = PreferenceUtils.getMyItems();
                            items.cancelReservation(deviceId);
                            PreferenceUtils.updateMyItems(items);

                            LaundryMediator.getInstance().getOrderStatusStore().removeReservation(deviceId);

                            LgeLog.d(TAG, "[CRS] response, Remove New MyReservationListAdaper");
                            PreferenceUtils.removeReservedDevice(deviceId);

                            mReserveDevice.setText(R.string.common_button_reserve);
                            mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                            if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                                mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                            } else {
                                mIdleStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                            }
                            mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                            mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));

                            LgeLog.d(TAG, "[CRS] response, Dismiss Dialog");
                            mCallback.onRefresh();

                            LgeLog.d(TAG, "[CRS] response, Draw Total UI");
                            setDeviceDetailData(mDeviceItem);

                        } catch (Exception e) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve),
                                    Toast.LENGTH_LONG);
                            LgeLog.e("[CRS], Occur Exception e=" + e.toString());
                            mCancelReservationID = null;

                            mCallback.onRefresh();

                            setDeviceDetailData(mDeviceItem);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.e(TAG, "[CRS], fail - " + t.getMessage());
                        mCancelReservationID = null;

                        mCallback.onRefresh();
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve),
                                Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Second step of reserving, two seconds after the ON control. It fetches monitoring JSON,
     * clears mReservationID and updates mDeviceItem. The reservation counts as taken only when no
     * course is selected and the reserved mode reads anything but OFF; the device is then recorded
     * locally with its expiry and the card shows my-reservation. Otherwise, or on any error, the
     * set-reserve error toast appears, onRefresh runs and the card is redrawn.
     */
    public void checkReservationStatus() {
        NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring(mDeviceItem.getDeviceId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LgeLog.e("[RS] response, Response value =" + response.isSuccessful());

                        if (!response.isSuccessful()) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve),
                                    Toast.LENGTH_LONG);
                            LgeLog.e("[RS], Response is not successful");
                            mReservationID = null;

                            mCallback.onRefresh();

                            setDeviceDetailData(mDeviceItem);
                            return;
                        }

                        try {
                            String jsonString;
                            jsonString = response.body().string();
                            JsonElement jsonStatusElement = new JsonParser().parse(jsonString);
                            JsonObject deviceMonitoringObjectData = jsonStatusElement.getAsJsonObject();

                            LgeLog.d(TAG, "[RS] response, Init mReservationID");
                            mReservationID = null;

                            LgeLog.d(TAG, "[RS] response, Update mDeviceItem");
                            mDeviceItem.update(deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"));

                            // A selected course or an OFF reserved mode means the device did not
                            // take the reservation, so the else branch reports failure.
                            if (mDeviceItem.getCourse() == R.string.course_not_selected && mDeviceItem.getIsReservedMode().equals("OFF") == false) {
                                LgeLog.d(TAG, "[RS] response, Update Background UI");
                                LaundryMediator.getInstance().getPaymentAlarms().updateDevice(mDeviceItem.getDeviceId(), deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                                if (!mStoreItem.getWasherListAdapter().updateItem(mDeviceItem.getDeviceId(), deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"))) {
                                    mStoreItem.getDryerListAdapter().updateItem(mDeviceItem.getDeviceId(), deviceMonitoringObjectData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                                }

                                LgeLog.d(TAG, "[RS] response, Update Preference");
                                String deviceId = mDeviceItem.getDeviceId();
                                // Type is 16 plus 1 for a washer, giving 17, or plus 2 for a
                                // dryer, giving 18. The low bit then picks the washer list for the
                                // position lookup below: 17 & 1 is 1 and 18 & 1 is 0.
                                int type = 16;
                                if (mDeviceItem.isWasher()) {
                                    type += 1;
                                } else {
                                    type += 2;
                                }

                                mDeviceName = mDeviceItem.getName();
                                mDeviceType = mDeviceItem.isWasher() ? Washer : Dryer;

                                LgeLog.d(TAG, "[RS] response, Add to MyReservationListAdapter & expired time");
                                // The store's index in the cache and the device's position in its
                                // list are saved with the type and expiry, in both the
                                // order-status store and the ReservedDeviceInfo preference.
                                int storeCacheIndex = LaundryMediator.getInstance().getStoreCache().indexOfStore(mStoreId);
                                StoreItem storeItem = LaundryMediator.getInstance().getStoreCache().findStore(mStoreId);
                                int devicePos = ((type & 1) > 0) ? storeItem.getWasherListAdapter().indexOfDevice(deviceId) : storeItem.getDryerListAdapter().indexOfDevice(deviceId);

                                // Update RegisteredInfo
                                LaundryMediator.getInstance().getOrderStatusStore().updateOrAddDevice(deviceId, storeCacheIndex, type, devicePos);
                                // The end time is the epoch-second value setReserve computed when
                                // the request was sent, not the time of this poll.
                                LaundryMediator.getInstance().getOrderStatusStore().updateEndTime(deviceId, reservation_expired_time);

                                // Update ReservedDeviceInfo
                                LgeLog.d(TAG, "[RS] response, Add new MyReservationListAdapter");
                                PreferenceUtils.addReservedDevice(new ReservedDeviceInfo(deviceId, storeCacheIndex, type, devicePos, reservation_expired_time));

                                LgeLog.d(TAG, "[RS] response, Set Btn UI");
                                mReserveDevice.setText(R.string.cancel_reserve);
                                mStatusText.setText(mContext.getString(R.string.status_my_reservation));
                                mIdleStatusText.setText(mContext.getString(R.string.status_my_reservation));
                                mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));
                                mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));

                                LgeLog.d(TAG, "[RS] response, Dismiss Dialog");
                                mCallback.onRefresh();

                                LgeLog.d(TAG, "[RS] response, Draw Total UI");
                                setDeviceDetailData(mDeviceItem);

                            } else {
                                Log.e(TAG, "[RS] response, mDeviceItem.getCourse()=" +
                                        mContext.getString(mDeviceItem.getCourse()) + "/ mDeviceItem.getIsReservedMode() = " +
                                        mDeviceItem.getIsReservedMode());

                                mCallback.onRefresh();

                                setDeviceDetailData(mDeviceItem);

                                ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve),
                                        Toast.LENGTH_LONG);
                                return;
                            }
                        } catch (Exception e) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve),
                                    Toast.LENGTH_LONG);
                            LgeLog.e("[RS], Occur Exception e=" + e.toString());
                            mReservationID = null;

                            mCallback.onRefresh();

                            setDeviceDetailData(mDeviceItem);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.e(TAG, "[RS], fail - " + t.getMessage());
                        mReservationID = null;
                        mCallback.onRefresh();
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve),
                                Toast.LENGTH_LONG);
                    }
                });

    }

    /**
     * Entry point for a reservation action or a plain refresh. It returns without a request when
     * there is no device id; otherwise it starts the timing window and hands off to
     * actionReservationWithPopupType. The dialog buttons pass RESERVATION_CONFIRM or
     * RESERVATION_CANCEL_CONFIRM, and UpdateStatusOfReservation passes NONE_DIALOG_TYPE.
     */
    public void getDeviceMonitoring(final DialogType type) {
        if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e(TAG, "Main getDeviceMonitoring - mDeviceItem is null");
            return;
        }

        test_Start_time = System.currentTimeMillis();

        actionReservationWithPopupType(type);
    }

    /**
     * Recomputed on every setDeviceDetailData call. mIsSetAlarm also decides which branch
     * configureAlarm takes for the next spinner pick.
     */
    private Boolean mIsSetAlarm = Boolean.FALSE;
    private Integer mAlarmtime = 0;
    /**
     * Reset to false on each redraw and set true only when the paid total is below the selected
     * course's cost. While true, the pay button opens the additional-payment screen instead of the
     * start-payment dialog.
     */
    private boolean mIsAdditionalPay = false;

    public int getVisibility() {
        return mDeviceDetailLayoutView.getVisibility();
    }

    /**
     * Reservation is offered only for pay type "APP" devices whose model is not one of the two
     * isKeplerModel matches.
     */
    public boolean isAvailableReservation(DeviceItem deviceItem) {
        if (!deviceItem.getPayType().equals("APP")) {
            return false;
        }

        boolean kepler = isKeplerModel(deviceItem);
        return !kepler;
    }

    /**
     * Exact, case-sensitive match against two fixed model names; these models also show the extra
     * course row in setCourseInfo.
     */
    public boolean isKeplerModel(DeviceItem deviceItem) {
        return deviceItem.getModelNm().equals("F21KX_PAY") || deviceItem.getModelNm().equals("RH16KX_C");
    }

    /**
     * Sets the reserve and pay buttons and the status labels from mDeviceItem and the local
     * order-status store. An offline device gets both buttons disabled, and an ineligible one has
     * its reserve layout hidden. For an online, eligible device, the result depends on whether the
     * store holds the device and on ReservedMode. Only the ON cases fall through to
     * check_MyReservation_With_MyDevicesStatus for a server check; OFF and other values return
     * early.
     */
    public void loadReserveinfo() {
        if (mDeviceItem == null) {
            LgeLog.d("Main loadReserveinfo, mDeviceItem is null!");
            return;
        }

        LgeLog.d(TAG, "Main loadReserveinfo start");
        LgeLog.hiddenPrivacyLog(TAG, "Main loadReserveinfo Info, mDeviceItem.getDeviceId() =" + mDeviceItem.getDeviceId());
        LgeLog.d(TAG, "Main loadReserveinfo Info, mDeviceItem.getReservedMode() =" + mDeviceItem.getReservedMode());
        LgeLog.d(TAG, "Main loadReserveinfo Info, mDeviceItem.getPayType() =" + mDeviceItem.getPayType());
        // A defined error shows its toast and leaves the buttons and labels as they were.
        if (mDeviceItem.getDefinedError() != 0) {
            ToastUtils.showToast(mContext, mContext.getString(mDeviceItem.getDefinedError()),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (!mDeviceItem.isOnline()) {
            LgeLog.d("Main loadReserveinfo, mDeviceItem is offline");
            mReserveDevice.setText(R.string.common_button_reserve);
            mReserveDevice.setEnabled(false);
            mConfirmPayment.setEnabled(false);
        } else {
            // Returning here leaves the buttons' enabled states unchanged; only the reserve layout
            // is hidden and the row laid out again.
            if (!isAvailableReservation(mDeviceItem)) {
                mReserveLayout.setVisibility(View.GONE);
                updateButtonLayout();
                return;
            }

            mReserveLayout.setVisibility(View.VISIBLE);
            updateButtonLayout();

            LgeLog.d("Main loadReserveinfo, mDeviceItem is OnLine");
            AddedMyItems items = PreferenceUtils.getMyItems();

            LgeLog.d("Main loadReserveinfo, mReserveDevice.setEnabled(true)");
            if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                LgeLog.d("Main loadReserveinfo, items.isReserved(mDeviceItem.getDeviceId())=true");
                mReserveDevice.setText(R.string.cancel_reserve);

                mStatusText.setText(mContext.getString(R.string.status_my_reservation));
                mIdleStatusText.setText(mContext.getString(R.string.status_my_reservation));
                mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));
                mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));

                // Held locally and ON on the device: both buttons are enabled, and the method goes
                // on to the server check at the end.
                if (mDeviceItem.getReservedMode().equalsIgnoreCase("ON")) {
                    LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=ON");
                    mReserveDevice.setEnabled(true);
                    mConfirmPayment.setEnabled(true);
                    test_Start_time = System.currentTimeMillis();
                } else {
                    // Held locally but the device reports OFF: the local record is removed from
                    // the order-status store and saved items, and the card shows available again.
                    if (mDeviceItem.getReservedMode().equalsIgnoreCase("OFF")) {
                        LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=OFF");
                        LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                        items.cancelReservation(mDeviceItem.getDeviceId());
                        PreferenceUtils.updateMyItems(items);
                        mReserveDevice.setText(R.string.common_button_reserve);

                        mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                        if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                            mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        } else {
                            mIdleStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                        }
                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                        mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                    }
                    return;
                }
            } else {
                LgeLog.d("Main loadReserveinfo, items.isReserved=false");
                // ON on the device but not held locally, so it belongs to someone else: both
                // buttons are disabled and the label shows reserving, and the server check still
                // runs below.
                if (mDeviceItem.getReservedMode().equalsIgnoreCase("ON")) {
                    LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=ON");
                    mReserveDevice.setText(R.string.common_button_reserve);
                    mReserveDevice.setEnabled(false);
                    mConfirmPayment.setEnabled(false);
                    test_Start_time = System.currentTimeMillis();

                    mStatusText.setText(mContext.getString(R.string.reserving));
                    mIdleStatusText.setText(mContext.getString(R.string.reserving));
                    mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                    mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                } else if (mDeviceItem.getReservedMode().equalsIgnoreCase("OFF")) {
                    LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=OFF!!!");
                    mReserveDevice.setText(R.string.common_button_reserve);

                    // With no reservation, the buttons follow device state. An available device
                    // with no course selected enables both. One with a course selected and a
                    // nonzero pay amount enables only payment. The IMPOSSIBLE-with-zero-money
                    // case, and every other case, disables both.
                    if (mDeviceItem.getAvailable()) {
                        LgeLog.d("Main loadReserveinfo, mDeviceItem is available for reservation");
                        if (mDeviceItem.getIsReservedStatus().equalsIgnoreCase("IMPOSSIBLE") && mDeviceItem.getPayMoney() == 0) {
                            LgeLog.d("Main loadReserveinfo, mDeviceItem is status of Manager Mode");
                        } else {
                            if (mDeviceItem.getCourse() == R.string.course_not_selected) {
                                mReserveDevice.setEnabled(true);
                                mConfirmPayment.setEnabled(true);
                                return;
                            } else if (mDeviceItem.getPayMoney() != 0) {
                                mReserveDevice.setEnabled(false);
                                mConfirmPayment.setEnabled(true);
                                return;
                            }
                        }
                    } else {
                        LgeLog.d("Main loadReserveinfo, mDeviceItem is NOT available for reservation");
                    }

                    mReserveDevice.setEnabled(false);
                    mConfirmPayment.setEnabled(false);
                    return;
                } else {
                    // Any other ReservedMode value lands here. An empty one shows the
                    // not-supported toast; reserve is disabled but the pay button keeps its state.
                    if ((mDeviceItem.getReservedMode() == null) || mDeviceItem.getReservedMode().equalsIgnoreCase("")) {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.toast_reservation_not_support),
                                Toast.LENGTH_SHORT);
                    }
                    mReserveDevice.setEnabled(false);
                    return;
                }
            }

            check_MyReservation_With_MyDevicesStatus();
        }
    }

    /**
     * Pay button handler. It refuses when there is no device or payment is unavailable. When
     * mIsAdditionalPay is set it opens the additional-payment screen directly; otherwise it shows
     * PAY_START_CONFIRM, where the first listener only redraws and the second opens the QR_SCAN
     * flow. The bundle supplies the dialog's name and type texts.
     */
    public void register_Payment_OnClickListener() {
        mConfirmPayment.setOnClickListener(new OnSingleClickListener(true) {
            @Override
            public void onSingleClick(View v) {
                if (mDeviceItem == null || !mDeviceItem.getPayAvailable()) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.no_available_device_payment),
                            Toast.LENGTH_SHORT);
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("name", mDeviceItem.getName());
                bundle.putString("type1", mContext.getString(R.string.title_start_payment));
                bundle.putString("type2", mContext.getString(mDeviceItem.isWasher() ? R.string.text_washer : R.string.text_dryer));

                if (mIsAdditionalPay) {
                    startActivity(ACTIVITY_TYPE.ADDITIONAL_PAY);
                } else {
                    showDialog(DialogType.PAY_START_CONFIRM, view -> {
                        setDeviceDetailData(mDeviceItem);
                    }, view -> {
                        startActivity(ACTIVITY_TYPE.QR_SCAN);
                    }, bundle);
                }
            }
        });
    }

    /**
     * Installs the reserve button handler once a device item exists. The handler picks a dialog
     * from ReservedMode and whether the order-status store holds the device. Confirming calls
     * getDeviceMonitoring with that type, so the reserve or cancel is checked against a fresh
     * snapshot first, and the other button only redraws. OnSingleClickListener is given 2000L.
     */
    public void register_ReserveDevice_OnClickLitener() {
        LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, 1");

        if (mDeviceItem == null) {
            LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, mDeviceItem is null!!!!");
            return;
        }

        LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, mDeviceItem is not null");

        mReserveDevice.setOnClickListener(new OnSingleClickListener(true, 2000L) {
            @Override
            public void onSingleClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("type", mContext.getString(mDeviceItem.isWasher() ? R.string.text_washer : R.string.text_dryer));
                bundle.putString("name", mDeviceItem.getAlias());

                mDeviceName = mDeviceItem.getName();
                mDeviceType = mDeviceItem.isWasher() ? Washer : Dryer;

                AddedMyItems items = PreferenceUtils.getMyItems();

                if (mDeviceItem.getReservedMode().equals("OFF") && LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) == -1) {
                    // The test is >=, so reaching the configured number of saved reservations
                    // already blocks a new one, and the restriction dialog appears instead.
                    if (items.getReservationSize() >= Constants.DEFAULT_RESERVATION_TICKETS) {
                        LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, Restrict Popup");
                        LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, items.getReservationSize() =" + items.getReservationSize());
                        showDialog(DialogType.ERROR_RESTRICT_SET_RESERVE_RESPONSE, view -> {
                            setDeviceDetailData(mDeviceItem);
                        }, view -> {

                        });

                        return;
                    }

                    LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, Reserved Popup");
                    LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                    showDialog(DialogType.RESERVATION_CONFIRM, view -> {
                        setDeviceDetailData(mDeviceItem);
                    }, view -> {
                        getDeviceMonitoring(DialogType.RESERVATION_CONFIRM);
                    }, bundle);
                } else if (mDeviceItem.getReservedMode().equals("OFF") && LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                    // OFF on the device but held locally: the local record is removed first, so
                    // the new reservation starts from a clean state, and then the normal confirm
                    // dialog is shown.
                    LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, Delete Old Data and Reserved Popup");
                    LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                    LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                    items.cancelReservation(mDeviceItem.getDeviceId());
                    PreferenceUtils.updateMyItems(items);
                    mReserveDevice.setText(R.string.common_button_reserve);
                    mReserveDevice.setEnabled(true);
                    mConfirmPayment.setEnabled(true);
                    showDialog(DialogType.RESERVATION_CONFIRM, view -> {
                        setDeviceDetailData(mDeviceItem);
                    }, view -> {
                        getDeviceMonitoring(DialogType.RESERVATION_CONFIRM);
                    }, bundle);
                } else if (mDeviceItem.getReservedMode().equals("ON") && LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                    // ON and held locally: the cancel confirmation is offered. The inner re-check
                    // of the store repeats the outer condition.
                    LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, 4 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                    if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                        showDialog(DialogType.RESERVATION_CANCEL_CONFIRM, view -> {
                            setDeviceDetailData(mDeviceItem);
                        }, view -> {
                            getDeviceMonitoring(DialogType.RESERVATION_CANCEL_CONFIRM);
                        }, bundle);
                    } else {
                        LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, 5 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                    }
                } else {
                    LgeLog.d(TAG, "Main register_ReserveDevice_OnClickLitener, 6 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                }
            }
        });
    }

    public void setConfirmPaymentSelect(boolean enable) {
        mConfirmPayment.setEnabled(enable);
    }

    /**
     * Fills one course row per entry in the device's course list, with its name and price. A price
     * is divided by 10 to the power of the fraction digits: cost 350 with 2 digits becomes 3.50
     * and prints as "3.50" through "%.2f". A KR locale on API 24 and above uses "#,##0" instead,
     * so 3500 with 0 digits shows "3,500". Offline devices show "-" in the dim color.
     */
    public void setCourseInfo(DeviceItem deviceItem) {
        // set course list view
        View[] courseView = {
                (View) mDeviceDetailLayoutView.findViewById(R.id.tv_course_list1),
                (View) mDeviceDetailLayoutView.findViewById(R.id.tv_course_list2),
                (View) mDeviceDetailLayoutView.findViewById(R.id.tv_course_list3),
                (View) mDeviceDetailLayoutView.findViewById(R.id.tv_course_list4),
                (View) mDeviceDetailLayoutView.findViewById(R.id.tv_course_list5),
                (View) mDeviceDetailLayoutView.findViewById(R.id.tv_course_list6)
        };
        // Three arrays index the same six rows, so row idx always uses the same position in each
        // of them.
        TextView[] courseCostView = {
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit1),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit2),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit3),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit4),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit5),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit6)
        };
        TextView[] courseNmView = {
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit1),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit2),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit3),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit4),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit5),
                (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit6)
        };

        for (int idx = 0; idx < deviceItem.getCourseList().length; idx++) {
            // Additional pay course
            if (isKeplerModel(mDeviceItem)) {
                // Set the same way on every pass, since it depends only on the model and not on
                // idx.
                mKeplerAdditionalCourse.setVisibility(View.VISIBLE);
                if (mDivider4 != null) {
                    mDivider4.setVisibility(View.VISIBLE);
                }
            } else {
                mKeplerAdditionalCourse.setVisibility(View.GONE);
                if (mDivider4 != null) {
                    mDivider4.setVisibility(View.GONE);
                }
            }

            courseView[idx].setVisibility(View.VISIBLE);

            courseNmView[idx].setText(mContext.getString(deviceItem.getCourseList()[idx]));

            final Locale currency_locale = mDeviceItem.getLocale();
            String currency_symbol = mStoreItem.getCurrencySymbol();
            int currency_fraction_digits = mDeviceItem.getCurrencyFractionDigits();
            double currency_unit = Math.pow(10, currency_fraction_digits);
            double iCoursePrice = (double) mDeviceItem.getCourseCostList()[idx] / currency_unit;
            String currency_decimal_point = "%." + Integer.toString(currency_fraction_digits) + "f";
            LgeLog.d(TAG, "Locale=" + currency_locale.getCountry() +
                    ", Symbol=" + currency_symbol +
                    ", Price=" + iCoursePrice +
                    ", Fraction Digits=" + currency_fraction_digits +
                    ", Decimal Point=" + currency_decimal_point);

            if (deviceItem.getCourseCostList() == null) {
                courseCostView[idx].setText("-");
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (currency_locale.getCountry().equals("KR")) {
                    DecimalFormat formatter_kr = new DecimalFormat("#,##0");
                    courseCostView[idx].setText(currency_symbol + formatter_kr.format(iCoursePrice));
                } else {
                    courseCostView[idx].setText(currency_symbol + String.format(currency_decimal_point, iCoursePrice));
                }
            } else {
                courseCostView[idx].setText(currency_symbol + String.format(currency_decimal_point, iCoursePrice));
            }

            // The offline check runs after the price text is set, so it overrides that text with
            // "-" whatever the price was.
            if (!deviceItem.isOnline()) {
                courseCostView[idx].setText("-");
                if (mContext != null) {
                    courseCostView[idx].setTextColor(mContext.getResources().getColor(R.color.color_price_dim));
                }
            } else {
                if (mContext != null) {
                    courseCostView[idx].setTextColor(mContext.getResources().getColor(R.color.color_price));
                }
            }
        }
    }

    /**
     * Redraws the card for a device and makes it the current one. It first returns if a
     * reservation or cancellation poll is pending for this device id; in that case mDeviceItem is
     * not replaced either. It then syncs the favorite button and alarm spinner, and picks the idle
     * card for available or offline devices or the running card otherwise. It fills status, course
     * time or guide text, remaining time, progress and prices, and ends with
     * UpdateStatusOfReservation.
     */
    public void setDeviceDetailData(final DeviceItem deviceItem) {
        LgeLog.e(TAG, "setDeviceDetailData Start - deviceId=" + deviceItem.getDeviceId());
        LgeLog.e(TAG, "setDeviceDetailData Start - mReservationID=" + mReservationID);
        LgeLog.e(TAG, "setDeviceDetailData Start - mCancelReservationID=" + mCancelReservationID);

        if (mReservationID != null && mReservationID.equals("") == false) {
            if (mReservationID.equalsIgnoreCase(deviceItem.getDeviceId())) {
                LgeLog.e(TAG, "setDeviceDetailData, My Reservation Process is doing, so can't update UI");
                return;
            }
        }

        if (mCancelReservationID != null && mCancelReservationID != "") {
            if (mCancelReservationID.equalsIgnoreCase(deviceItem.getDeviceId())) {
                LgeLog.e(TAG, "setDeviceDetailData, My Reservation Process is doing, so can't update UI");
                return;
            }
        }

        mDeviceItem = deviceItem;
        String deviceId = deviceItem.getDeviceId();
        // Reset so the pay button uses the normal start-payment dialog unless the paid-item branch
        // below finds the selected course costs more than was paid.
        mIsAdditionalPay = false;

        AddedMyItems items = PreferenceUtils.getMyItems();
        mFavoriteDevice.setBackgroundResource(R.drawable.btn_favorite_device_common);
        if (items.isFavoritDevice(deviceId) == true) {
            mFavoriteDevice.setSelected(true);
        } else {
            mFavoriteDevice.setSelected(false);
        }

        // An alarm counts as set only when stored, positive and shorter than the remaining
        // minutes. For example, a 10-minute alarm with 8 minutes left is shown as off. When no
        // alarm is stored, mAlarmtime keeps its earlier value, but the spinner still goes to off
        // because the flag is false.
        mIsSetAlarm = AlarmStore.getInstance().hasAlarm(mDeviceItem);
        if (mIsSetAlarm) {
            mAlarmtime = AlarmStore.getInstance().getAlarm(mDeviceItem);
            if ((mAlarmtime) > 0) {
                if (mDeviceItem != null) {
                    if (mDeviceItem.getRemain() <= mAlarmtime) {
                        mIsSetAlarm = false;
                    }
                }
            } else {
                mIsSetAlarm = false;
            }
        }

        setSelectedAlarmButtons(mIsSetAlarm, mAlarmtime);

        mDeviceName_card.setText(mDeviceItem.getName());

        int cardViewMode;
        // Idle card for available or offline devices, running card otherwise; cardViewMode only
        // takes the values 1 and 2.
        if (mDeviceItem.getAvailable() || !mDeviceItem.isOnline()) {
            cardViewMode = 1;
        } else {
            cardViewMode = 2;
        }

        if (cardViewMode == 1) {
            mDeviceCardIdle.setVisibility(View.VISIBLE);
            mDeviceCardRunning.setVisibility(View.GONE);
            mCostInfo.setVisibility(View.VISIBLE);
            mGuideText.setVisibility(View.GONE);

            if (mDeviceItem.getAvailable()) {
                if (mDeviceItem.getCourse() != R.string.course_not_selected) {
                    // getMyPaidCourse gives a course resource id, with -1 treated as none
                    // recorded.
                    int mIsNonRefundSelect = PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId());

                    Log.e(TAG, "Guide Text Start ---------------------------------------------------------");
                    Log.e(TAG, "Guide Text: isPay : " + AlarmStore.getInstance().hasCompletePayment(mDeviceItem));
                    Log.e(TAG, "Guide Text: getIsPayStatus : " + mDeviceItem.getIsPayStatus());
                    Log.e(TAG, "Guide Text: mIsNonRefundSelect(\uacb0\uc81c\ud55c \ucf54\uc2a4) : " + mIsNonRefundSelect + ", \ucf54\uc2a4\uc774\ub984 : " + (mIsNonRefundSelect == -1 ? "\uc120\ud0dd\uc548\ub428" : mContext.getString(mIsNonRefundSelect)));
                    Log.e(TAG, "Guide Text: mIsNonRefundSelect(\uc9c0\uae08\uc120\ud0dd\ud55c \ucf54\uc2a4) : " + mDeviceItem.getCourse() + ", \ucf54\uc2a4\uc774\ub984 : " + mContext.getString(mDeviceItem.getCourse()));
                    Log.e(TAG, "Guide Text: --getPayMoney : " + mDeviceItem.getPayMoney());

                    // Treated as this user's payment only when AlarmStore has a completed payment
                    // and the device's own info agrees; the guide text then replaces the price
                    // list.
                    boolean isMyPaidItem = AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem.isPayDoneCheckByDeviceInfo();

                    if (isMyPaidItem) {
                        mCostInfo.setVisibility(View.GONE);
                        mGuideText.setVisibility(View.VISIBLE);

                        Log.e(TAG, "Guide Text: --total paid price : " + Long.valueOf(PreferenceUtils.getString("total_paid_price", "0")));
                        Log.e(TAG, "Guide Text: --selected course price is '" + compareCoursePriceWithTotal(mDeviceItem.getCourse()).name() + "'");
                        // HIGH means the selected course costs more than total_paid_price, so the
                        // pay button is enabled and sent to additional payment. SAME and LOW leave
                        // it disabled with a guide message.
                        if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.HIGH) {
                            Log.e(TAG, "Display Guide Text(0): Selected course's cost is greater than paid course's cost");
                            mGuideTextContents.setText(R.string.press_another_cycle_or_make_payment);
                            mConfirmPayment.setEnabled(true);
                            mIsAdditionalPay = true;

                        } else {
                            if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.SAME) {
                                Log.e(TAG, "Display Guide Text(1): Selected course's cost is same with paid course's cost");
                                mGuideTextContents.setText(
                                        String.format(
                                                mContext.getString(R.string.standby_des),
                                                mDeviceItem.isDryer() ? mContext.getString(R.string.dryer) : mContext.getString(R.string.washer)
                                        )
                                );
                            } else if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.LOW) {
                                Log.e(TAG, "Display Guide Text(2): Selected course's cost is less than paid course's cost");
                                mGuideTextContents.setText(R.string.please_run_the_machine_with_the_paid_cycle);
                            } else {
                                Log.e(TAG, "Display Guide Text(3)");
                                mGuideTextContents.setText(
                                        String.format(
                                                mContext.getString(R.string.standby_des),
                                                mDeviceItem.isDryer() ? mContext.getString(R.string.dryer) : mContext.getString(R.string.washer)
                                        )
                                );
                            }

                            Log.e(TAG, "End Guide Text");
                            mConfirmPayment.setEnabled(false);
                            mIsAdditionalPay = false;
                            Log.e(TAG, "Guide Text End---------------------------------------------------------");
                        }
                    } else {
                        // Not this user's payment, so any paid course recorded for the device is
                        // dropped.
                        if (mIsNonRefundSelect != -1) {
                            Log.e(TAG, "setDeviceDetailData: mIsNonRefundSelect : reset1 =" + mIsNonRefundSelect);
                            PreferenceUtils.removeMyPaidItemInfo(mDeviceItem.getDeviceId());
                        }
                        mCostInfo.setVisibility(View.VISIBLE);
                        mGuideText.setVisibility(View.GONE);
                    }

                    if (isMyPaidItem) {
                        mStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_purple));
                        mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_purple));
                    } else {
                        mStatusText.setText(mContext.getString(R.string.standby));
                        mIdleStatusText.setText(mContext.getString(R.string.standby));
                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_mint));
                        mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_mint));
                    }

                    mSelectedCourseName.setText(mContext.getString(R.string.course_selected));
                    mSelectedCourse.setText(mDeviceItem.getCourse());

                    mCourseTimeGuideString.setVisibility(View.GONE);

                    // Once a course is selected on an available device, a reservation can no
                    // longer be made.
                    mReserveDevice.setEnabled(false);
                } else {
                    mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                    if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                        mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                    } else {
                        mIdleStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                    }
                    mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                    mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));

                    // Washer estimate: wash time plus rinse time times rinse count, plus 6, plus 2
                    // for the delicate course or 6 otherwise. For example, wash 20 and rinse 5
                    // with 3 rinses on a normal course gives 20 + 15 + 6 + 6 = 47 minutes. Dryers
                    // use the regular-price course-2 time directly.
                    int courseTime = 0;
                    if (mDeviceItem.isWasher()) {
                        int rinseTime2DelCourse = (mDeviceItem.getCourse() == R.string.course_washer_delicate) ? 2 : 6;
                        courseTime = (mDeviceItem.getWashTime2() +
                                      mDeviceItem.getRinseTime2() * mDeviceItem.getNumberOfRinse2() + 6 +
                                      rinseTime2DelCourse);
                    } else {
                        // check max regular price cycle time : course2
                        courseTime = mDeviceItem.getRegularPriceCycleTimeCourse2();
                    }

                    LgeLog.e(TAG, "course_time=" + courseTime);

                    if (mDeviceItem.isWasher()) {
                        LgeLog.e(TAG, "getWashTime2=" + mDeviceItem.getWashTime2());
                        LgeLog.e(TAG, "getRinseTime2=" + mDeviceItem.getRinseTime2());
                        LgeLog.e(TAG, "getNumberOfRinse2=" + mDeviceItem.getNumberOfRinse2());
                    } else {
                        LgeLog.e(TAG, "getRegularPriceCycleTimeCourse2=" + mDeviceItem.getRegularPriceCycleTimeCourse2());
                    }

                    mSelectedCourseName.setText(mContext.getString(R.string.course_default));
                    // A zero or negative input shows "-" and hides the time guide rather than
                    // printing a meaningless estimate.
                    if (mDeviceItem.isWasher()) {
                        // check Zero Time
                        if ((mDeviceItem.getWashTime2() <= 0) || (mDeviceItem.getRinseTime2() <= 0) || (mDeviceItem.getNumberOfRinse2() <= 0)) {
                            mSelectedCourse.setText("-");
                            mCourseTimeGuideString.setVisibility(View.GONE);
                        } else {
                            mSelectedCourse.setText(Integer.toString(courseTime) + mContext.getString(R.string.time_min));
                            mCourseTimeGuideString.setVisibility(View.VISIBLE);
                        }

                    } else {
                        // check Zero Time
                        if (mDeviceItem.getRegularPriceCycleTimeCourse2() <= 0) {
                            mSelectedCourse.setText("-");
                            mCourseTimeGuideString.setVisibility(View.GONE);
                        } else {
                            mSelectedCourse.setText(Integer.toString(courseTime) + mContext.getString(R.string.time_min));
                            mCourseTimeGuideString.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // The idle card uses fixed ready images; the type icon and its accessibility text
                // follow washer or dryer.
                Glide.with(mContext).load(R.drawable.ic_state_ready).into(mProgress);
                Glide.with(mContext).load(R.drawable.ic_fin_outline).into(mRemainImg);

                if (mDeviceItem.isWasher()) {
                    Glide.with(mContext).load(R.drawable.ic_washer).into(mIdleIcon);
                    if (null != mContext) {
                        mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_washer_image));
                    }
                } else {
                    Glide.with(mContext).load(R.drawable.ic_dryer).into(mIdleIcon);
                    if (null != mContext) {
                        mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_dryer_image));
                    }
                }
            } else if (!mDeviceItem.isOnline()) {
                mStatusText.setText(R.string.device_state_offline);
                mIdleStatusText.setText(R.string.device_state_offline);
                mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));

                mSelectedCourseName.setText(mContext.getString(R.string.course_default));
                mSelectedCourse.setText("-");
                mCourseTimeGuideString.setVisibility(View.GONE);

                Glide.with(mContext).load(R.drawable.ic_state_offline).into(mProgress);
                Glide.with(mContext).load(R.drawable.ic_fin_outline).into(mRemainImg);

                Glide.with(mContext).load(R.drawable.ic_offline).into(mIdleIcon);

                if (mDeviceItem.isWasher()) {
                    if (null != mContext) {
                        mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_washer_image) + " " + mContext.getString(R.string.device_state_offline));
                    }
                } else {
                    if (null != mContext) {
                        mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_dryer_image) + " " + mContext.getString(R.string.device_state_offline));
                    }
                }
            }
        } else {
            if (cardViewMode == 2) {
                mDeviceCardIdle.setVisibility(View.GONE);
                mDeviceCardRunning.setVisibility(View.VISIBLE);

                // A running device resets total_paid_price to "0" and drops any recorded paid
                // course, so the next idle view starts with no payment.
                PreferenceUtils.putString("total_paid_price", "0");

                int mIsNonRefundSelect = PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId());
                Log.e(TAG, "setDeviceDetailData: mIsNonRefundSelect : reset2 =" + mIsNonRefundSelect);
                if (mIsNonRefundSelect != -1) {
                    Log.e(TAG, "setDeviceDetailData: mIsNonRefundSelect : reset1 =" + mIsNonRefundSelect);
                    PreferenceUtils.removeMyPaidItemInfo(mDeviceItem.getDeviceId());
                }

                // Lowercased with Locale.ROOT, so state names compare the same whatever the device
                // locale.
                String mPaymentStatus = mDeviceItem.getState().toLowerCase(Locale.ROOT);
                if (mDeviceItem.isWasher()) {
                    if (mPaymentStatus.equals("rinsing")) {
                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_purple));
                    } else if (mPaymentStatus.equals("spinning")) {
                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_mint));
                    } else {
                        mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background));
                    }

                    mButtonTopOff.setVisibility(View.GONE);
                } else {
                    mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_orange));

                    LgeLog.d(TAG, "setDeviceDetailData: mDeviceItem.getTopOffFunc()=" + mDeviceItem.getTopOffFunc());
                    // Top-off shows only when the function is not OFF, top-offs remain, and the
                    // device is in the payment alarm list.
                    if (!mDeviceItem.getTopOffFunc().equalsIgnoreCase("OFF")) {
                        if (mDeviceItem.getRemainTopOffCnt() > 0 && LaundryMediator.getInstance().getPaymentAlarms().containsDevice(mDeviceItem.getDeviceId())) {
                            LgeLog.d(TAG, "setDeviceDetailData: mButtonTopOff.setVisibility(View.VISIBLE)");
                            mButtonTopOff.setVisibility(View.VISIBLE);
                        } else {
                            LgeLog.d(TAG, "setDeviceDetailData: mButtonTopOff.setVisibility(View.GONE)");
                            mButtonTopOff.setVisibility(View.GONE);
                        }
                    } else {
                        mButtonTopOff.setVisibility(View.GONE);
                    }
                }

                mPaymentStatus = mPaymentStatus.substring(0, 1).toUpperCase() + mPaymentStatus.substring(1);
                mStatusText.setText(mContext.getString(mDeviceItem.getStateName()));
                if (mDeviceItem.getAvailable() && mDeviceItem.getCourse() != R.string.course_not_selected) {
                    mStatusText.setText(mContext.getString(R.string.standby));
                    mIdleStatusText.setText(mContext.getString(R.string.standby));
                    mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                    mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                }

                // ERROR_DE1 maps to the close-door string, and other errors use their own
                // resource. If the lookup throws IllegalArgumentException, the default error text
                // is used. Any error turns the labels gray and switches to the error images.
                if (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO) {
                    String errorString;
                    try {
                        if (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_DE1) {
                            errorString = mContext.getString(mDeviceItem.getErrorInfo().getResId());

                        } else {
                            errorString = mContext.getString(R.string.close_door);
                        }
                    } catch (IllegalArgumentException e) {
                        errorString = mContext.getString(R.string.error_default);
                    }

                    mStatusText.setText(errorString);
                    mIdleStatusText.setText(errorString);
                    mStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));
                    mIdleStatusText.setBackground(mContext.getDrawable(R.drawable.round_background_gray));

                    Glide.with(mContext).load(R.drawable.ic_state_error).into(mProgress);
                    Glide.with(mContext).load(R.drawable.ic_fin_outline).into(mRemainImg);
                    Glide.with(mContext).load(R.drawable.ic_error).into(mIdleIcon);

                    if (mDeviceItem.isWasher()) {
                        if (null != mContext) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_washer_image) + " " + mContext.getString(R.string.device_status_error_old));
                        }
                    } else {
                        if (null != mContext) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_dryer_image) + " " + mContext.getString(R.string.device_status_error_old));
                        }
                    }
                }
            } else {
                LgeLog.e(TAG, "WRONG card view mode!!");
            }
        }

        // The done-at time is now plus the remaining minutes, formatted as "h:mm a" in the US
        // locale and split on the space. For example, at 14:05 with 50 minutes left it shows
        // "2:55" and "PM".
        if (!mDeviceItem.getAvailable() && mDeviceItem.getRemain() > 0) {
            String[] dateWithAmPm;
            if (mDeviceItem.getRemain() > 0) {
                // remain is cast to long before the multiplication, so large minute counts do not
                // overflow int arithmetic.
                long doneAtMils = System.currentTimeMillis() + ((long) mDeviceItem.getRemain() * 60 * 1000);
                Date date = new Date(doneAtMils);
                SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.US);
                sdf.setTimeZone(TimeZone.getDefault());
                String dateText = sdf.format(date);
                dateWithAmPm = dateText.split(" ");
            } else {
                dateWithAmPm = new String[]{"Ready", "AM"};
            }

            mDoneAtText.setText(dateWithAmPm[0]);
            mDoneAmPmText.setText(dateWithAmPm[1]);

            // Hours are shown only when at least one whole hour remains; the accessibility text
            // adds the state name to the same values.
            if (mDeviceItem.getRemainHour() > 0) {
                mRemainigText.setText(mContext.getString(R.string.alarm_remain_time_hour_min, mDeviceItem.getRemainHour(), mDeviceItem.getRemainMin()));
                mRemainigText.setContentDescription(mContext.getString(R.string.accessibility_hour_left, mDeviceItem.getRemainHour(), mDeviceItem.getRemainMin(), mContext.getString(mDeviceItem.getStateName())));
            } else {
                mRemainigText.setText(mContext.getString(R.string.alarm_remain_time_min, mDeviceItem.getRemainMin()));
                mRemainigText.setContentDescription(mContext.getString(R.string.accessibility_min_left, mDeviceItem.getRemainMin(), mContext.getString(mDeviceItem.getStateName())));
            }

        } else {
            mDoneAtText.setText("- - : - -");
            mRemainigText.setText("-");
        }

        setCourseInfo(mDeviceItem);

        mRemainigPercentText.setText("");
        String string_state = mDeviceItem.getState();
        if (!string_state.equalsIgnoreCase("INITIAL")) {
            long progress = 0, progress2 = 0;
            // Elapsed minutes as a whole percent of the initial total, using integer division. For
            // example, initial 60 and remain 15 gives (45 × 100) / 60 = 75, which progress2 rounds
            // down to 70 for the image step.
            progress = ((long) ((mDeviceItem.getInitialMin()) - mDeviceItem.getRemain()) * 100) / mDeviceItem.getInitialMin();
            progress2 = (progress / 10) * CALC_NUMBER_10;

            LgeLog.d(TAG, "setWidgetProperties - setCustomProgress");
            LgeLog.d(TAG, "#IsWasher =" + mDeviceItem.isWasher() + ", #progress = " + (int) progress2 + ", #status = " + string_state);

            String strprogress = progress + "%";
            mRemainigPercentText.setText(strprogress);

            // set accessibility
            if (progress != previousProgress) {
                // Announces only a changed value while accessibility is on and the percent view
                // has accessibility focus. previousProgress changes only when an announcement is
                // made, so a change seen without focus can be announced on a later redraw.
                if (null != accessibilityManager && accessibilityManager.isEnabled()) {
                    if (mRemainigPercentText.isAccessibilityFocused()) {
                        previousProgress = progress;
                        mRemainigPercentText.announceForAccessibility(strprogress);
                    }
                }
            }

            String lowState = string_state.toLowerCase(Locale.ROOT);
            // Fully transparent text (#00000000) when the device is idle, offline or in error, so
            // the percent view keeps its place but shows nothing.
            if (mDeviceItem.getAvailable() || !mDeviceItem.isOnline() || mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO) {
                mRemainigPercentText.setTextColor(Color.parseColor("#00000000"));
            } else {
                if (mDeviceItem.isWasher()) {
                    if (lowState.equals("rinsing")) {
                        mRemainigPercentText.setTextColor(Color.parseColor("#404a82"));
                    } else if (lowState.equals("spinning")) {
                        mRemainigPercentText.setTextColor(Color.parseColor("#588c86"));
                    } else {
                        mRemainigPercentText.setTextColor(Color.parseColor("#3f546d"));
                    }
                } else {
                    mRemainigPercentText.setTextColor(Color.parseColor("#97694c"));
                }
            }
            // Receives the value rounded to a tens step, because the remaining-time images are
            // named per step.
            setCustomProgress((int) progress2, mDeviceItem.isWasher(), lowState);
        }
        // Runs on every redraw. It starts a fresh monitoring fetch that updates mDeviceItem and
        // reapplies the reservation buttons from the current data straight away.
        UpdateStatusOfReservation("setDeviceDetailData");
    }

    public void setDeviceSettingsButtonClickListener(View.OnClickListener onClickListener) {
        LgeLog.d(TAG, "setDeviceSettingsButtonClickListener");
        mDeviceSettingsButtonView.setOnClickListener(onClickListener);
    }

    /**
     * Must be called before the panel is shown or any button is used, since most paths call
     * mCallback without a null check.
     */
    public void setOnDeviceDetailEventListener(StateListener listener) {
        this.mCallback = listener;
    }

    /**
     * Moves the spinner to show an alarm without sending a request: userSelect is cleared first,
     * so the resulting onItemSelected is ignored. With enable set, 5, 10, 20 and 30 select
     * positions 1 to 4 and any other value leaves the selection alone; with enable cleared,
     * position 0 is selected.
     */
    void setSelectedAlarmButtons(boolean enable, int time) {
        LgeLog.d(TAG, "Main setSelectedAlarmButtons, isSetAlarm:" + enable + ", alarmtime=" + time);
        mSpinnerListener.userSelect = false;
        if (enable) {
            switch (time) {
                case ALARM_5_MIN:
                    mSpinnerAlarm.setSelection(TIME_5_MIN);
                    break;
                case ALARM_10_MIN:
                    mSpinnerAlarm.setSelection(TIME_10_MIN);
                    break;
                case ALARM_20_MIN:
                    mSpinnerAlarm.setSelection(TIME_20_MIN);
                    break;
                case ALARM_30_MIN:
                    mSpinnerAlarm.setSelection(TIME_30_MIN);
                    break;
                default:
                    break;
            }
        } else {
            mSpinnerAlarm.setSelection(TIME_NOT_INFORMED);
        }
    }

    /**
     * Changes only the id used for requests, preferences and favorites. mStoreItem, which supplies
     * the currency symbol and adapters, keeps the store resolved in the constructor.
     */
    public void setStoreId(String storeId) {
        mStoreId = storeId;
    }

    public void setVisibility(int visibility) {
        mDeviceDetailLayoutView.setVisibility(visibility);

        if (visibility == View.VISIBLE) {
            // The slide-in animation plays every time the panel is made visible, not only the
            // first time.
            mDeviceCard.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.translate_device_card));
        }
    }

    /**
     * Puts the spinner back to a stored lead time after a rejected pick. -1 (no device) and 0 map
     * to off, and any other value not among 5, 10, 20 and 30 leaves the selection unchanged.
     */
    private void setPositionSpinner(int prevAlarmTime) {
        mSpinnerListener.userSelect = false;
        switch (prevAlarmTime) {
            case 0:
            case -1:
                mSpinnerAlarm.setSelection(0);
                break;
            case 5:
                mSpinnerAlarm.setSelection(1);
                break;
            case 10:
                mSpinnerAlarm.setSelection(2);
                break;
            case 20:
                mSpinnerAlarm.setSelection(3);
                break;
            case 30:
                mSpinnerAlarm.setSelection(4);
                break;
        }
    }

    /**
     * Registers or clears a notification, sending alarmTime as prevTime. On success, isSetAlarm
     * true adds an alarm entry, saves the time and shows the set toast for a nonzero value; false
     * removes the device's entry, saves alarm_time "0" and shows the cleared toast. AlarmStore
     * gets alarmTime, or -1 when cleared, which configureAlarm later reads as the previous time.
     * Both branches then notify the washer or dryer adapter, resync the spinner and call onCancel
     * and onRefresh.
     */
    private void setAlarm(boolean isSetAlarm, int alarmTime) {
        LgeLog.d(TAG, "Main setAlarm, Start - isSetAlarm :" + isSetAlarm + ", alarmTime :" + alarmTime);

        // A defined error blocks only setting an alarm; clearing one is still sent.
        if ((mDeviceItem.getDefinedError() != 0) && (isSetAlarm)) {
            ToastUtils.showToast(mContext, mContext.getString(mDeviceItem.getDefinedError()),
                    Toast.LENGTH_SHORT);
            return;
        }

        JsonObject base = new JsonObject();
        JsonObject request = new JsonObject();
        request.addProperty("prevTime", alarmTime);
        request.addProperty("devicePush", "on");
        base.add("request", request);

        mCallback.onDismiss();
        NetworkModule.getInstance().communicateThinq2().registerDevicePush(mDeviceItem.getDeviceId(), base)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            mDeviceName = mDeviceItem.getName();
                            mDeviceType = mDeviceItem.isWasher() ? Washer : Dryer;
                            if (isSetAlarm) {
                                if (alarmTime != 0) {
                                    ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_set),
                                            Toast.LENGTH_SHORT);
                                }

                                MyLaundryAdapter mServicePhaseStore = LaundryMediator.getInstance().getServicePhaseStore();
                                mServicePhaseStore.addItem(new AlarmItem(mDeviceItem, alarmTime, "alarm", mStoreId));
                                LaundryMediator.getInstance().setVisible(true);
                                PreferenceUtils.putString("alarm_time", Integer.toString(alarmTime));
                            } else {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_cleared),
                                        Toast.LENGTH_SHORT);

                                LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(mDeviceItem.getDeviceId());
                                PreferenceUtils.putString("alarm_time", "0");
                            }

                            AlarmStore.getInstance().putValue(mDeviceItem, isSetAlarm ? alarmTime : -1, "alarm");
                            AlarmStore.getInstance().putName(mDeviceItem.getDeviceId(), mStoreId);

                            if (mDeviceItem.isWasher()) {
                                LaundryMediator.getInstance().getWasherAdapter().notifyDataSetChanged();
                            } else {
                                LaundryMediator.getInstance().getDryerAdapter().notifyDataSetChanged();
                            }

                            // Updated only after the server accepts the request, so a failed
                            // request leaves the next spinner pick taking the same configureAlarm
                            // branch.
                            mIsSetAlarm = isSetAlarm;
                            setSelectedAlarmButtons(mIsSetAlarm, alarmTime);

                            StateListener callback = mCallback;
                            if (callback != null) {
                                callback.onCancel();
                                callback.onRefresh();
                            }
                        } else {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                                    Toast.LENGTH_SHORT);
                            mCallback.onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        mCallback.onRefresh();
                    }
                });
    }

    /**
     * Picks drawables by building resource names at runtime and resolving them with getIdentifier,
     * which returns 0 when no drawable has that name. Washers use ic_state_washer_<state> and
     * ic_fin_time_<state>_<step>; dryers use ic_state_dryer and ic_fin_time_<step>. For example, a
     * washer rinsing at step 70 looks up ic_fin_time_rinsing_70. A missing name clears the percent
     * text or the remaining image, except in END, which falls back to the washing or dryer image
     * and step 100.
     */
    private void setCustomProgress(int progressResId, boolean isWasher, String lowStatus) {
        String strStateName = "";
        String strRemain = "";

        // A negative step, which comes from more minutes remaining than the initial total, is
        // clamped to 0 so the lookup builds a name ending in _0.
        if (progressResId < 0) {
            progressResId = 0;
        }

        if (isWasher) {
            strStateName = "ic_state_washer_" + lowStatus.toLowerCase();
            strRemain = "ic_fin_time_" + lowStatus.toLowerCase() + "_" + Integer.toString(progressResId);
        } else {
            strRemain = "ic_fin_time_" + Integer.toString(progressResId);
            strStateName = "ic_state_dryer";
        }

        LgeLog.d(TAG, "setCustomProgress - strStateName = " + strStateName + ", strRemain = " + strRemain);
        int resId = mContext.getResources().getIdentifier(strStateName, "drawable", mContext.getPackageName());
        int resId_remain = mContext.getResources().getIdentifier(strRemain, "drawable", mContext.getPackageName());

        LgeLog.d(TAG, "setCustomProgress - resId = " + resId + ", resId_remain = " + resId_remain);
        // A paused washer uses the washing images at the same step for both the state and the
        // remaining-time image.
        if (isWasher) {
            if (lowStatus.equalsIgnoreCase("pause")) {
                resId_remain = mContext.getResources().getIdentifier("ic_fin_time_washing_" + progressResId, "drawable", mContext.getPackageName());
                resId = R.drawable.ic_state_washer_washing;
            }
        }

        // 0 from getIdentifier means the name had no drawable, so the fallback below applies.
        if (resId > 0) {
            Glide.with(mContext).load(resId).into(mProgress);
        } else {
            LgeLog.d(TAG, "setCustomProgress - resId = " + strStateName + " is wrong.");

            if (!lowStatus.equalsIgnoreCase("END")) {
                mRemainigPercentText.setText("");
            } else {
                int completeResId = 0;
                if (isWasher) {
                    completeResId = mContext.getResources().getIdentifier("ic_state_washer_washing", "drawable", mContext.getPackageName());
                } else {
                    completeResId = mContext.getResources().getIdentifier("ic_state_dryer", "drawable", mContext.getPackageName());
                }

                Glide.with(mContext).load(completeResId).into(mProgress);
            }
        }

        if (resId_remain > 0) {
            Glide.with(mContext).load(resId_remain).into(mRemainImg);
        } else {
            LgeLog.d(TAG, "setCustomProgress - resId_remain = " + strRemain + " is wrong.");

            if (!lowStatus.equalsIgnoreCase("END")) {
                Glide.with(mContext).clear(mRemainImg);
            } else {
                int completeResId_remain = 0;
                if (isWasher) {
                    completeResId_remain = mContext.getResources().getIdentifier("ic_fin_time_washing_100", "drawable", mContext.getPackageName());
                } else {
                    completeResId_remain = mContext.getResources().getIdentifier("ic_fin_time_100", "drawable", mContext.getPackageName());
                }

                Glide.with(mContext).load(completeResId_remain).into(mRemainImg);
            }
        }
    }

    /**
     * Reserves the device for ten minutes. It checks for a device id, an online and available
     * device, a ReservedMode of exactly "OFF" and available payment, then sends a reserved ON
     * control with time 600 and reserveTime in epoch seconds. On result 0000 it stores the id in
     * mReservationID and runs checkReservationStatus two seconds later. Other codes, parse errors
     * and transport failures show the set-reserve error and call onRefresh.
     */
    private void setReserve() {
        LgeLog.d(TAG, "setReserve - Start");
        if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e(TAG, "setReserve - mDeviceItem is null or mDeviceItem.getDeviceId() is empty.");
            return;
        }

        LgeLog.hiddenPrivacyLog(TAG, "setReserve, mDeviceItem.getDeviceId() =  " + mDeviceItem.getDeviceId());
        AddedMyItems items = PreferenceUtils.getMyItems();
        LgeLog.d(TAG, "setReserve, 1 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));

        if (!mDeviceItem.isOnline()) {
            LgeLog.e(TAG, "setReserve, OFF Line");
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (!mDeviceItem.getAvailable()) {
            LgeLog.e(TAG, "setReserve, can't available");
            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_no_running_my_device),
                    Toast.LENGTH_SHORT);
            return;
        }

        // Any value other than "OFF", including lowercase or empty text, is refused with the
        // cannot-reserve toast.
        if (!mDeviceItem.getReservedMode().equals("OFF")) {
            LgeLog.e(TAG, "setReserve, ReservedMode is ON");
            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_cant_reservation),
                    Toast.LENGTH_SHORT);
            return;
        }

        if (!mDeviceItem.getPayAvailable()) {
            LgeLog.e(TAG, "setReserve, getPayAvailable is false, This Device is already waiting for payment ");
            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_cant_reservation),
                    Toast.LENGTH_SHORT);
            return;
        }

        // reservation expires 600 seconds from now (epoch seconds)
        reservation_expired_time = System.currentTimeMillis() / 1000 + 600;

        // The expiry above is whole seconds: for example, 1,000,000,000 ms gives 1,000,000 + 600 =
        // 1,000,600. It is sent as text in reserveTime, and checkReservationStatus later stores
        // the same value as the reservation end.
        JsonObject base = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject washerDryer = new JsonObject();
        washerDryer.addProperty("controlDataType", "reserved");
        washerDryer.addProperty("controlDataValueLength", 3);
        washerDryer.addProperty("controlData", "ON");
        washerDryer.addProperty("time", 600L);
        washerDryer.addProperty("reserveTime", String.valueOf(reservation_expired_time));
        request.add("washerDryer", washerDryer);

        request.addProperty("ctrlKey", "CompleteReserve");
        base.add("request", request);

        test_Start_time = System.currentTimeMillis();

        mCallback.onDismiss();
        NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), null)
                .controlDevices(mDeviceItem.getDeviceId(), base)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        try {
                            LgeLog.e(TAG, "setReserve  onResponse");

                            JSONObject responseObject = null;

                            if (response.errorBody() == null) {
                                responseObject = new JSONObject(response.body().string());
                            } else {
                                responseObject = new JSONObject(response.errorBody().string());
                            }

                            // Only 0000 counts as accepted. Even then the reservation is not
                            // recorded locally until the delayed poll confirms the device state.
                            if (!responseObject.getString("resultCode").equals("0000")) {
                                mCallback.onRefresh();
                                ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
                                LgeLog.e(TAG, "resultCode is not 0000");
                                return;
                            }

                            LgeLog.e(TAG, "resultCode is 0000");

                            test_End_time = System.currentTimeMillis();
                            LgeLog.d(TAG, "setReserve Time measurement1 : " + (test_End_time - test_Start_time));

                            Log.d(TAG, "Guide Reserve Start --------------Before CourseCheck ------------------------");
                            Log.d(TAG, "Guide Reserve: ReservedMode : " + mDeviceItem.getReservedMode());
                            Log.d(TAG, "Guide Reserve: --course : " + mContext.getString(mDeviceItem.getCourse()));
                            Log.d(TAG, "Guide Reserve End ---------------------------------------------------------");

                            LgeLog.d(TAG, "setReserve mReservationID : " + mDeviceItem.getDeviceId());
                            // Set before the delayed poll, so setDeviceDetailData leaves this
                            // device alone until checkReservationStatus clears it.
                            mReservationID = mDeviceItem.getDeviceId();

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    checkReservationStatus();
                                }
                            }, 2 * SECOND_TO_MILLS);
                        } catch (Exception e) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
                            LgeLog.e("Main setReserve - error", e);
                            mCallback.onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.e(TAG, "setReserve fail - " + t.getMessage());
                        mCallback.onRefresh();
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
                    }
                });
    }

    /**
     * Bound in setWidgetProperties; it hides the panel the same way an outside tap does.
     */
    private ImageButton mCloseButton;
}
