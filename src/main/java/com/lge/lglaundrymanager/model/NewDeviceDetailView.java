package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.laundry.ui.AlarmTypeAdapter;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import ui.BottomSheetState;
import ui.base.LoadingDialog;
import watch.DeviceWatchManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.NewBottomSheetListVIew;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.StateListener;

import java.util.HashMap;
import java.util.Timer;

import okhttp3.ResponseBody;
import org.json.JSONObject;

import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import android.annotation.SuppressLint;
import androidx.core.content.ContextCompat;
import com.bumptech.glide.Glide;
import app.alarm.AlarmStore;
import app.laundry.ui.MyLaundryAdapter;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONException;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lge.lglaundrymanager.utils.DateUtil;
import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import android.util.Log;
import com.lge.lglaundrymanager.activity.DefaultPaymentDeviceInfoActivity;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import app.dialog.DialogHelper;
import android.content.res.Configuration;
import com.google.gson.JsonParser;
import com.lge.lglaundrymanager.activity.SelectCourseActivity;
import com.lge.lglaundrymanager.utils.ReservedDeviceInfo;
import java.io.IOException;
import android.os.Build;
import com.lge.lglaundrymanager.utils.Constants;
import java.text.DecimalFormat;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import com.lge.lglaundrymanager.utils.ErrorCode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import android.view.animation.AnimationUtils;

/**
 * Detail panel for a single device in a store. It holds the view references and the device and
 * store items the actions below work on.
 *
 * Detail sheet for one laundry device. It shows course prices, starts payment, and handles
 * reservation create and cancel.
 *
 * Binds one DeviceItem to the device detail card. It chooses the idle, running, payment-result or
 * offline layout, and refreshes the alarm list, progress and accessibility texts.
 */
public class NewDeviceDetailView {
    private static final String TAG = "NewDeviceDetailView";
    /**
     * Receiver of selection-change and cancel events, set through setOnDeviceDetailEventListener.
     * setAlarm and the favorite toggle check it for null, but onCloseClick and
     * hideDetailLayoutOnTouch call it directly, so it must be set before the sheet can be closed.
     */
    StateListener mCallback;
    private ImageButton mCloseButton;
    private TextView mDeviceName_card;
    private ImageView mDeviceSettingsButtonView;

    private TextView mSelectedCourse;
    private TextView mSelectedCourseName;
    private TextView mRemainigText;
    private TextView mRemainigPercentText;
    private TextView mDoneAmPmText;
    private TextView mDoneAtText;

    /**
     * Device currently bound to the sheet. setDeviceDetailData assigns it, and the layout listener
     * sets it back to null whenever the sheet is not visible, so asynchronous callbacks that
     * arrive after the sheet closes find null here.
     */
    private DeviceItem mDeviceItem;

    private Spinner mSpinnerAlarm;
    private ArrayAdapter<String> mArrayAdapter;
    /**
     * Alarm-row adapter. setDeviceDetailData creates a new one on every bind, and alarmChecker
     * calls notifyDataSetChanged on it, so alarmChecker must not run before the first bind.
     */
    private AlarmTypeAdapter adapter;

    private LinearLayout mCostInfo;
    private LinearLayout mKeplerAdditionalCourse;

    private ImageView ivStatusIcon;
    private LinearLayout vStatusIcon;
    private TextView tvAlarm;

    private ConstraintLayout mReserveLayout;
    private ConstraintLayout mFindDeviceLayout;
    private ConstraintLayout mPaymentLayout;

    private LinearLayout mGuideText;
    private TextView mGuideTextContents;

    private View mDeviceCard;
    private LinearLayout mDeviceCardRunning;
    private LinearLayout mDeviceCardIdle;
    private LinearLayout mDeviceCardPaymentResult;
    private TextView mCourseTimeGuideString;
    private ImageView ivDevice;
    private ImageView ivError;
    private ImageView ivPause;
    private VideoView videoView;

    private LinearLayout layoutAlarmButton;
    /**
     * Whether the bound device has an active stored alarm. setDeviceDetailData recomputes it from
     * AlarmStore, setAlarm updates it only after the server accepts the request, and
     * configureAlarm receives it as isAlarmEnabled.
     */
    private Boolean mIsSetAlarm = false;

    private Button mQuickStart;
    private Button mConfirmPayment;

    private ImageButton mFavoriteDevice;

    /**
     * List inside the alarm panel that shows the five alarm rows built by alarmItems.
     */
    private NewBottomSheetListVIew listRoot;
    private Context mContext;
    private Activity mActivity;
    private View mDeviceDetailLayoutView;
    private String mStoreId;
    /**
     * Store the device belongs to, looked up in the mediator's store cache by mStoreId.
     * setDeviceDetailData looks it up again on every bind, and updateButtonLayout retries the
     * lookup when it is null.
     */
    private StoreItem mStoreItem;

    private Button mReserveDevice;
    private Button mQuickReserve;
    private Button mFindDevice;
    private Button mFindDevicePay;
    /**
     * Static, so shared by every instance: the id of a device whose reserve command succeeded but
     * has not yet been read back. setDeviceDetailData returns early for that device until
     * checkReservationStatus sets this to null, which it does on each of its exit paths.
     */
    private static String mReservationID;
    /**
     * Cancel counterpart of mReservationID: set when a cancel command returns "0000" and set to
     * null by checkCancelReservationStatus, which blocks redrawing that device in between.
     */
    private static String mCancelReservationID;
    private ImageView mIdleIcon;
    private TextView mIdleStatusText;
    private ProgressBar progressbar;
    private LinearLayout vProgressBg;
    private TextView mStatusText;
    private View mDivider4;
    /**
     * Minutes of the stored alarm, read in setDeviceDetailData only when AlarmStore holds a value,
     * so it can still carry a previous device's time; while mIsSetAlarm is false,
     * setSelectedAlarmButtons ignores it.
     */
    private Integer mAlarmtime = 0;

    /**
     * Millisecond timestamps taken around server calls; they feed only the "Time measurement" log
     * lines.
     */
    private long test_Start_time = 0;
    private long test_End_time = 0;
    /**
     * Reservation expiry in epoch seconds. setReserve sets it to the request time plus 600, and
     * checkReservationStatus stores it as the reservation's end time in the order-status store and
     * in the saved reserved-device record.
     */
    private long reservation_expired_time = 0;

    private final static  String Dryer ="Dryer";
    private final static String Washer ="Washer";
    private boolean mIsAdditionalPay = false;
    private Button mButtonTopOff;
    private String mDeviceType = "";
    private String mDeviceName = "";

    /**
     * Meanings of currentOpType; the methods compare currentOpType with the literals 0, 1 and 2
     * rather than with these names.
     */
    private final static int OPERATION_TYPE_NORMAL = 0;
    private final static int OPERATION_TYPE_DAYOFF = 1;
    private final static int OPERATION_TYPE_CLOSED = 2;

    boolean isSpeakButtonLongPressed = false;

    private final int min_5 = 5;
    private final int min_10 = 10;
    private final int min_20 = 20;
    private final int min_30 = 30;

    private static final int CALC_NUMBER_10 = 10;
    private static final int SECOND_TO_MILLS = 1000;
    /**
     * 60,000 milliseconds per minute, the same factor setDeviceDetailData writes as 60000L when
     * turning the remaining minutes into a finish time.
     */
    private static final int MINUTE_TO_MILLS = SECOND_TO_MILLS * 60;

    /**
     * Alarm minutes paired with their list positions: 0 is position 0, 5 is 1, 10 is 2, 20 is 3
     * and 30 is 4, the mapping setSelectedAlarmButtons and SpinnerInteractionListener spell out
     * with literals.
     */
    private static final int ALARM_0_MIN = 0;
    private static final int TIME_NOT_INFORMED = 0;
    private static final int ALARM_5_MIN = 5;
    private static final int TIME_5_MIN = 1;
    private static final int ALARM_10_MIN = 10;
    private static final int TIME_10_MIN = 2;
    private static final int ALARM_20_MIN = 20;
    private static final int TIME_20_MIN = 3;
    private static final int ALARM_30_MIN = 30;
    private static final int TIME_30_MIN = 4;

    private static final int FULL_PERCENT = 100;


    private LinearLayout device_alarm;
    private AccessibilityManager am;
    private BottomSheetDialog bottomSheetDialog;
    private View vDimmingView;
    /**
     * Alarm rows keyed by list position 0 to 4; each JSONObject holds "isChecked" and the display
     * label "alarmType". alarmItems replaces the map on every bind, and alarmChecker flips the
     * flags in place.
     */
    private HashMap<Integer, JSONObject> data;
    /**
     * Last screen name sent by sendScreenViewFBAnalytics; sending the same name again does
     * nothing.
     */
    private String FBAnalyticsScreen = "";
    /**
     * Last progress percent announced to the screen reader; it changes only when an announcement
     * is actually made.
     */
    private long previousProgress =0;

    /**
     * Device id the sheet is bound to, or empty when none. While it holds an id,
     * setDeviceDetailData ignores every other device, so another device can only be shown after
     * the sheet is hidden and the layout listener empties this field.
     */
    private String currentSelectedDeviceId = "";
    /**
     * Alarm list position to checked flag. It starts as {0: true}, the Off row, and each tap
     * replaces it with a single entry; the same map object is handed to every AlarmTypeAdapter.
     */
    private HashMap<Integer, Boolean> checkedStateMap = new HashMap<>();
    /**
     * Set to true by the first timer tick that actually polls and back to false whenever the timer
     * is cancelled; setVisibility schedules a task only while it is false.
     */
    private boolean isTimerRunning = false;
    /**
     * Polling timer; non-null only between setVisibility(VISIBLE) and the next hide, which cancels
     * it and sets it back to null so a second show cannot start a second timer.
     */
    Timer timer = null;
    private View vFooter;
    /**
     * 0 when the store is open, 1 when it is closed today, 2 when it is outside its opening hours;
     * set by setCurrentOpType, and the pay button is enabled only while it is 0.
     */
    private int currentOpType = 0;


    /**
     * Resolves the store, finds the sheet view and wires it. When the sheet is found,
     * setWidgetProperties runs now, while mDeviceItem is still null and currentOpType is still 0,
     * so its reservation steps only log; the real binding happens later in setDeviceDetailData.
     */
    public NewDeviceDetailView(Activity mActivity, Context mContext, String mStoreId) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mStoreId = mStoreId;
        // A null store id falls back to the store currently selected in LaundryMediator, and
        // mStoreItem below is looked up with the resolved id.
        if (mStoreId == null) {
            this.mStoreId = LaundryMediator.getInstance().getSelectedStoreId();
        }
        mStoreItem = LaundryMediator.getInstance().getStoreCache().findStore(this.mStoreId);
        // The sheet is looked up in the Activity's view tree; when it is absent no widgets are
        // wired, and the methods that touch widgets cannot be used on this instance.
        mDeviceDetailLayoutView = this.mActivity.findViewById(R.id.new_device_detail_view);
        if (mDeviceDetailLayoutView != null) {
            vFooter = mDeviceDetailLayoutView.findViewById(R.id.vFooter);
            // Tracks whether the detail sheet is shown; on dismiss, stops the timer and clears the selection
            mDeviceDetailLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    String message;
                    // onGlobalLayout fires on every layout pass, so this branch runs repeatedly
                    // while the sheet is hidden; thanks to the null check only the first pass
                    // cancels the timer, and later passes just clear fields that are already
                    // clear.
                    if (mDeviceDetailLayoutView.getVisibility() == View.VISIBLE) {
                        BottomSheetState.isShowing = true;
                        message = "showing bottom sheet";
                    } else {
                        BottomSheetState.isShowing = false;
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                            isTimerRunning = false;
                        }
                        // Hands DeviceWatchManager its own current entry to release, each time the
                        // sheet is found hidden.
                        DeviceWatchManager.getInstance(mContext).release(DeviceWatchManager.getInstance(mContext).current);
                        // Emptying the id lets the next setDeviceDetailData bind any device, and
                        // the null mDeviceItem makes the null checks in later callbacks skip their
                        // work.
                        currentSelectedDeviceId = "";
                        mDeviceItem = null;
                        message = "dismiss bottom sheet";
                    }
                    LgeLog.d("test_fcm_handler", message);
                }
            });
            setWidgetProperties();
        }
        // Position 0, the Off row, starts checked, so getCheckedPositions returns 0 until the user
        // taps another row.
        checkedStateMap.put(0, true);
        if (mContext != null) {
            // The AccessibilityManager is kept so setDeviceDetailData announces progress only
            // while accessibility is enabled.
            am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
    }

    /**
     * Refreshes the bound device's reservation view: it logs the local reservation flag, starts an
     * asynchronous snapshot refresh, logs again, then redraws the reservation buttons. Because
     * getDeviceMonitoring only enqueues a request, the second log and loadReserveinfo work on the
     * snapshot held before the refresh, not on the new one.
     */
    private void UpdateStatusOfReservation(String id) {
        if(mDeviceItem != null) {
            // The saved items are read but the result is not used; the logged flag comes from the
            // order-status store.
            PreferenceUtils.getMyItems();
            LgeLog.hiddenPrivacyLog("NewDeviceDetailView", id + ", 1. items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d(id + ", 1 mDeviceItem is null!");
        }

        // NONE_DIALOG_TYPE makes actionReservationWithPopupType update the snapshot without
        // reserving or cancelling.
        getDeviceMonitoring(DialogType.NONE_DIALOG_TYPE);

        if(mDeviceItem != null) {
            PreferenceUtils.getMyItems();
            LgeLog.hiddenPrivacyLog("NewDeviceDetailView", id + ", 2 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d(id + ", 2 mDeviceItem is null!");
        }

        loadReserveinfo();
    }

    /**
     * Reads the device's current snapshot and, once it arrives, applies it to mDeviceItem and
     * carries out the action the confirmed dialog asked for: RESERVATION_CONFIRM runs setReserve,
     * RESERVATION_CANCEL_CONFIRM runs cancelReserve, and any other type only refreshes. The checks
     * inside setReserve and cancelReserve therefore see fresh device state. Callers go through
     * getDeviceMonitoring, which first rejects a null device or an empty id.
     */
    private void actionReservationWithPopupType(DialogType type){
        Call<DeviceStatus> deviceStatusCall = NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring2(mDeviceItem.getDeviceId());
        deviceStatusCall.enqueue(new Callback<DeviceStatus>() {
            @Override
            public void onFailure(Call<DeviceStatus> call, Throwable t) {
                LgeLog.e(TAG, "actionReservationwithPopupType, fail - " + t.getMessage());
                // On a transport failure the loading dialog is dismissed and the device is left as
                // it was.
                LoadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<DeviceStatus> call, Response<DeviceStatus> response) {
                try {
                    // test_Start_time was set by getDeviceMonitoring, so this measures the
                    // monitoring round trip.
                    test_End_time = System.currentTimeMillis();
                    LgeLog.d(TAG, "actionReservationwithPopupType, Time measurement1 : " + (test_End_time - test_Start_time));
                    if (!response.isSuccessful()) {
                        LgeLog.d(TAG, "actionReservationwithPopupType, Exception Case - response.isSuccessful() =" + response.isSuccessful());
                        return;
                    }

                    final DeviceStatus responseBody = response.body();
                    // "0000" is the success result code checked throughout this file; any other
                    // code stops here without updating the device.
                    if (!"0000".equals(responseBody.getResultCode())) {
                        LgeLog.d(TAG, "actionReservationwithPopupType, Exception Case - responseBody.getResultCode() =" + responseBody.getResultCode());
                        return;
                    }

                    if(responseBody.getResult() != null && responseBody.getResult().getSnapshot() != null) {
                        // The snapshot is applied only when it holds a washerDryer entry, and then
                        // the whole snapshot, not just that entry, goes to DeviceItem.update;
                        // exceptions thrown while reading it are caught and logged below.
                        if(responseBody.getResult().getSnapshot().get("washerDryer").getAsJsonObject() != null) {
                            LgeLog.d(TAG, "actionReservationwithPopupType, Snapshot update before, IsReserve =" + mDeviceItem.getIsReserve() + ", ReservedMode =" + mDeviceItem.getReservedMode());
                            mDeviceItem.update(responseBody.getResult().getSnapshot());
                            LgeLog.d(TAG, "actionReservationwithPopupType, Snapshot update after, IsReserve =" + mDeviceItem.getIsReserve() + ", ReservedMode =" + mDeviceItem.getReservedMode());
                            test_End_time = System.currentTimeMillis();
                            LgeLog.d(TAG, "actionReservationwithPopupType, Time measurement2 : " + (test_End_time - test_Start_time));
                            // The dispatch runs only after the update, so setReserve and
                            // cancelReserve test online, available and reserved-mode state from
                            // the new snapshot.
                            if(type == DialogType.RESERVATION_CONFIRM) {
                                setReserve();
                            } else if(type == DialogType.RESERVATION_CANCEL_CONFIRM) {
                                LgeLog.d(TAG, "##### cancelReserve - DialogType.RESERVATION_CANCEL_CONFIRM");
                                cancelReserve();
                            } else {
                                LgeLog.d(TAG, "actionReservationwithPopupType, only refresh new device washerdryer status without reserve or cancel reservation");
                            }
                        }
                    }
                } catch (Exception e) {
                    LgeLog.e(TAG, "actionReservationwithPopupType, error" + e);
                }
            }
        });
    }

    /**
     * Sends the reservation-off control command for the bound device. It needs an online device
     * whose ReservedMode is exactly "ON"; otherwise a toast explains and nothing is sent. On a
     * "0000" result the loading dialog stays up, mCancelReservationID is set, and
     * checkCancelReservationStatus runs two seconds later to read the device back and finish the
     * UI; any other result, a parse error or a network failure dismisses the dialog with an error
     * toast.
     */
    private void cancelReserve() {
         if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e(TAG, "cancelReserve - mDeviceItem is null");
            return;
        }
         LgeLog.d(TAG, "cancelReserve " + mDeviceItem.getDeviceId());

         if(!mDeviceItem.isOnline()) {
            LgeLog.e(TAG, "cancelReserve - OFF LINE");
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
            return;
        } else if(!mDeviceItem.getReservedMode().equals("ON")) {
             LgeLog.e(TAG, "cancelReserve - ReservedMode is OFF");
             ToastUtils.showToast(mContext, mContext.getString(R.string.msg_no_reservation_info), Toast.LENGTH_SHORT);
             return;
         }

        // The resulting body is {"request": {"washerDryer": {"controlDataType": "reserved",
        // "controlDataValueLength": 3, "controlData": "OFF", "time": 0}, "ctrlKey":
        // "CompleteReserve"}}; setReserve sends the same shape with "ON", a 600-second time and a
        // reserveTime.
        JsonObject json = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject wmControl = new JsonObject();
        wmControl.addProperty("controlDataType", "reserved");
        wmControl.addProperty("controlDataValueLength", 3);
        wmControl.addProperty("controlData", "OFF");
        wmControl.addProperty("time", 0);

        request.add("washerDryer", wmControl);
        request.addProperty("ctrlKey", "CompleteReserve");

        json.add("request", request);
        test_Start_time = System.currentTimeMillis();
        LoadingDialog.show(mActivity, false);
        // The bound device's model name and this sheet's store id select the device service; the
        // third argument is null here, while findDevice passes the device's user number.
        Call<ResponseBody> call = NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), null).controlDevices(mDeviceItem.getDeviceId(), json);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e(TAG, "Main cancelReserve fail - " + t.getMessage());
                LoadingDialog.dismiss();
                ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LgeLog.e(TAG, "cancelReserve  onResponse");
                    // The error body is read when present, so a non-2xx reply that still carries
                    // JSON is judged by its resultCode; a body that is not JSON or lacks
                    // resultCode throws and lands in the catch below.
                    JSONObject resultObj = new JSONObject(
                            (response.errorBody()==null?response.body():response.errorBody()).string());
                    String resultCode = resultObj.getString("resultCode");
                    if (resultCode.equals("0000")) {
                        LgeLog.e(TAG, "resultCode is 0000" );
                        test_End_time = System.currentTimeMillis();
                        LgeLog.d(TAG, "cancelReserve Time measurement1 : " + (test_End_time - test_Start_time));
                        LgeLog.d(TAG, "cancelReserve mCancelReservationID : " + mDeviceItem.getDeviceId());
                        // From here until checkCancelReservationStatus clears it,
                        // setDeviceDetailData skips this device, so polling cannot redraw the card
                        // from a half-updated state.
                        mCancelReservationID = mDeviceItem.getDeviceId();
                        // On Android, Retrofit delivers this callback on the main thread, so the
                        // Handler posts the check to the main looper 2000 ms later; the loading
                        // dialog shown before the request is dismissed by that check.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                checkCancelReservationStatus();
                            }
                        }, 2000);
                        try {
                            final Bundle _bundle = new Bundle();
                            _bundle.putString("center_name", mStoreItem.getName());
                            _bundle.putString("center_id", mStoreItem.getStoreId());
                            _bundle.putString("wish_center", LaundryMediator.getInstance().isMyStore(mStoreItem.getStoreId()) ? "yes" : "no");
                            _bundle.putString("machine_sort", mDeviceItem.getDeviceType());
                            _bundle.putString("model_name", mDeviceItem.getModelNm());
                            _bundle.putString("machine_name", mDeviceItem.getName());
                            _bundle.putString("errorcode", mDeviceItem.getErrorInfo().name());
                            _bundle.putString("online", "" + mDeviceItem.isOnline());
                            _bundle.putString("status", mDeviceItem.getState());
                            // After a cancel the event carries reserve "POSSIBLE"; setReserve
                            // sends the same event with "IMPOSSIBLE".
                            _bundle.putString("reserve", "POSSIBLE");
                            AnalyticsHelper.AnalyticsLogger.logEvent("machine_reserve", _bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                        LgeLog.e(TAG, "resultCode is not 0000");
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                    LgeLog.e(TAG, "Main cancelReserve - error" + e);
                }
            }
        });
    }

    /**
     * Sends the same reservation-off command for a registration returned by the server rather than
     * for the bound device. The model name comes from the cached store's washer list, then its
     * dryer list; if neither holds the device, nothing is sent. Unlike the no-argument
     * cancelReserve it checks no online or ReservedMode state, shows no toast and schedules no
     * follow-up check: the reply is only logged and the loading dialog dismissed.
     * check_MyReservation_With_MyDevicesStatus uses it to drop a server reservation that has no
     * local order record.
     */
    public void cancelReserve(GetRegisteredInfoByClientId.RegisteredInfo deleteItem) {
        if (deleteItem == null || deleteItem.getDeviceID().isEmpty()) {
            LgeLog.e(TAG, "RegisteredInfo.cancelReserve - deleteItem is null");
            return;
        }
        LgeLog.hiddenPrivacyLog(TAG, "RegisteredInfo.cancelReserve Start" + deleteItem.getDeviceID());

        JsonObject json = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject wmControl = new JsonObject();
        wmControl.addProperty("controlDataType", "reserved");
        wmControl.addProperty("controlDataValueLength", 3);
        wmControl.addProperty("controlData", "OFF");
        wmControl.addProperty("time", 0);

        request.add("washerDryer", wmControl);
        request.addProperty("ctrlKey", "CompleteReserve");


        json.add("request", request);

        DeviceItem tempdeleteItem;
        // The registration's store must be in the store cache; its id, not this sheet's mStoreId,
        // also selects the service below.
        StoreItem tempstoreItem = LaundryMediator.getInstance().getStoreCache().findStore(deleteItem.getStoreID());
        if (tempstoreItem.getWasherListAdapter().findDeviceById(deleteItem.getDeviceID()) != null) {
            tempdeleteItem = tempstoreItem.getWasherListAdapter().findDeviceById(deleteItem.getDeviceID());
        } else {
            tempdeleteItem = tempstoreItem.getDryerListAdapter().findDeviceById(deleteItem.getDeviceID());
        }

        if (tempdeleteItem == null) {
            LgeLog.d(TAG, "RegisteredInfo.cancelReserve ERROR");
            return;
        } else {
            LgeLog.hiddenPrivacyLog(TAG, "RegisteredInfo.cancelReserve tempdeleteItem.deviceID = " + tempdeleteItem.getDeviceId());
            LgeLog.d(TAG, "RegisteredInfo.cancelReserve tempdeleteItem.getModelNm = " + tempdeleteItem.getModelNm());
        }

        test_Start_time = System.currentTimeMillis();
        LoadingDialog.show(mActivity, false);
        Call<ResponseBody> call = NetworkModule.getInstance().communicateDevice(deleteItem.getStoreID(), tempdeleteItem.getModelNm(), null).controlDevices(deleteItem.getDeviceID(), json);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve fail - " + t.getMessage());
                LoadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // The reply body is logged whatever its resultCode; no local store or
                    // preference is changed here.
                    LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve - " + response.body().string());
                    test_End_time = System.currentTimeMillis();
                    LgeLog.d(TAG, "Main RegisteredInfo.cancelReserve Time measurement1 : " + (test_End_time - test_Start_time));
                } catch (Exception e) {
                    LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve - error :" + e);
                }
                // Dismissed on every response, including one whose body could not be read.
                LoadingDialog.dismiss();
            }
        });
    }

    /**
     * Where the selected course's price falls relative to the total already paid: HIGH when the
     * course costs more than was paid, SAME when equal, LOW when less. HIGH is the case that
     * offers an additional payment.
     */
    private enum SELECTED_COURSE_PRICE {
        HIGH,
        SAME,
        LOW
    }

    /**
     * Redraws the alarm rows so exactly one is checked, shows its label in tvAlarm and, for a tap,
     * sends the choice to the server. Positions 1 to 4 check that row and make it the only entry
     * of checkedStateMap; 0 or less re-checks whatever row checkedStateMap records. The minutes
     * come from the row's label: "20 min" keeps only the digits "20", which become 20, while a
     * label with no digits leaves sel_alarm at 0. It needs data, tvAlarm and adapter, all set by
     * setDeviceDetailData.
     */
    private void alarmChecker(int selected_item, boolean isClicked) {

        LgeLog.d("alarm_list", "selected_item : " + selected_item);
        int sel_alarm = 0;
        try {
            // Every row is unchecked first, so the row checked below is the only one.
            for (int data_idx=0; data_idx<data.size();data_idx++) {
                data.get(data_idx).putOpt("isChecked", false);
                LgeLog.d("alarm_list", data.get(data_idx).toString());
            }

            int first_checked_idx = getCheckedPositions();
            // Position 0 does not force the Off row: after a tap on the 10-minute row, a later
            // alarmChecker(0, false) re-checks row 2, because checkedStateMap still holds {2:
            // true}.
            if (selected_item <= 0) {
                data.get(first_checked_idx).putOpt("isChecked", true);
                tvAlarm.setText(data.get(first_checked_idx).optString("alarmType"));

            } else {
                data.get(selected_item).putOpt("isChecked", true);
                tvAlarm.setText(data.get(selected_item).optString("alarmType"));
                // Only a positive position rewrites the map, leaving that row as its single entry.
                checkedStateMap.clear();
                checkedStateMap.put(selected_item, true);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        if (selected_item >= 0) {
            // The chosen position's label is parsed even for position 0, so only a negative
            // selected_item skips both the parse and the server call.
            String minuteStr = data.get(selected_item).optString("alarmType").replaceAll("[^0-9]", "");
            if (!minuteStr.equals("")) {
                sel_alarm = Integer.parseInt(minuteStr);
                LgeLog.d("NewDeviceDetailView", "sel_alarm : " + sel_alarm);
            }

            // Calls from setSelectedAlarmButtons pass false and only redraw; only a tap, through
            // onItemClick, passes true and reaches configureAlarm with the current mIsSetAlarm.
            if(isClicked){
                configureAlarm(mIsSetAlarm, sel_alarm);
            }
        }

        adapter.notifyDataSetChanged();

        try {

            Bundle bundle = new Bundle();
            bundle.putString("center_name", mStoreItem.getName());
            bundle.putString("center_id", mStoreItem.getStoreId());
            bundle.putString("wish_center", LaundryMediator.getInstance().isMyStore(mStoreItem.getStoreId()) ? "yes" : "no");

            bundle.putString("machine_sort", mDeviceItem.getDeviceType());
            bundle.putString("model_name", mDeviceItem.getModelNm());
            bundle.putString("machine_name", mDeviceItem.getName());
            // The analytics event is sent on every call, including redraws that were not taps; any
            // failure here, such as a null device, is printed and ignored.
            String log = data.get(selected_item).optString("alarmType");
            bundle.putString("alarm_type", log);
            AnalyticsHelper.AnalyticsLogger.logEvent("machine_alarm", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the five alarm rows in order: the Off label, then 5, 10, 20 and 30 followed by the
     * minute unit string, each unchecked. Positions 0 to 4 are the codes setSelectedAlarmButtons
     * maps minutes to, so the order cannot change without changing that mapping. The new map
     * replaces the data field and is also returned to the adapter constructor.
     */
    @SuppressLint("SuspiciousIndentation")
    private HashMap<Integer, JSONObject> alarmItems() {

        List<String> alarmItems = new ArrayList<>();
        data = new HashMap<>();
        alarmItems.add(mContext.getResources().getString(R.string.notification_off));
        alarmItems.add("5 " + mContext.getResources().getString(R.string.accessibility_min));
        alarmItems.add("10 "+mContext.getResources().getString(R.string.accessibility_min));
        alarmItems.add("20 "+mContext.getResources().getString(R.string.accessibility_min));
        alarmItems.add("30 "+mContext.getResources().getString(R.string.accessibility_min));

        for (int item_index = 0; item_index < alarmItems.size();item_index++){
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("isChecked", false);
                jsonObject.putOpt("alarmType", alarmItems.get(item_index));

            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            data.put(item_index, jsonObject);
        }
        return data;
    }

    /**
     * Changes an existing alarm on the server to alarmTime minutes, where preAlarmTime is the
     * value stored before the change. The request is {"request": {"prevTime": alarmTime,
     * "devicePush": "on"}}. On success it records an AlarmItem, stores alarmTime in AlarmStore and
     * preferences, refreshes the washer or dryer list and redraws the alarm rows; mIsSetAlarm is
     * left as it was. An offline or null device, a failed call or a non-2xx reply only shows the
     * connect-fail toast.
     */
    private void changeAlarm(final int alarmTime, final int preAlarmTime) {
        LgeLog.d("NewDeviceDetailView"
            , "changeAlarm, Start - alarmTime :" + alarmTime);

        com.google.gson.JsonObject request = new com.google.gson.JsonObject();
        com.google.gson.JsonObject payload = new com.google.gson.JsonObject();
        payload.addProperty("prevTime", alarmTime);
        payload.addProperty("devicePush", "on");
        request.add("request",payload);

        // No request is sent for a missing or offline device; the else branch at the end shows the
        // toast.
        if ((mDeviceItem != null) && mDeviceItem.isOnline()) {
            LoadingDialog.show(mActivity, false);


            NetworkModule.getInstance()
                    .communicateThinq2()
                    .registerDevicePush(mDeviceItem.getDeviceId(), request)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),Toast.LENGTH_SHORT);
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                mDeviceName = mDeviceItem.getName();
                                mDeviceType =  mDeviceItem.isWasher() ? "Washer" : "Dryer";

                                // A nonzero time shows "set"; a zero time shows "cleared" unless
                                // the previous value was -1 or 0, both of which mean no alarm was
                                // stored.
                                if(alarmTime != 0) {
                                    ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_set), Toast.LENGTH_SHORT);
                                } else {
                                    // No "cleared" toast when the alarm was already off
                                    if(preAlarmTime == -1 && alarmTime == 0){

                                    } else if(preAlarmTime == 0 && alarmTime == 0){

                                    } else {
                                        ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_cleared), Toast.LENGTH_SHORT);
                                    }
                                }
                                // The service-phase store receives an AlarmItem even when
                                // alarmTime is 0.
                                MyLaundryAdapter store 	= LaundryMediator.getInstance().getServicePhaseStore();

                                store.addItem(new AlarmItem(mDeviceItem, alarmTime, "alarm", mStoreId));
                                LaundryMediator.getInstance().setVisible(true);
                                // Unlike setAlarm, which stores -1 when clearing, this stores
                                // alarmTime as given, so clearing through changeAlarm leaves 0,
                                // which configureAlarm also treats as no alarm because it tests
                                // prevAlarmTime <= 0.
                                AlarmStore.getInstance().putStoredValue(mDeviceItem.getDeviceId(), alarmTime, "alarm");
                                AlarmStore.getInstance().putName(mDeviceItem.getDeviceId(),mStoreId);
                                // The "alarm_time" preference mirrors the last time sent, "0"
                                // included.
                                PreferenceUtils.putString("alarm_time", Integer.toString(alarmTime));
                                (mDeviceItem.isWasher() ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();

                                // Always passes true; for alarmTime 0, setSelectedAlarmButtons
                                // finds no matching row code and returns, so the rows keep their
                                // current marks.
                                setSelectedAlarmButtons(true, alarmTime);
                            } else {
                                ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                            }
                            LoadingDialog.dismiss();
                        }
                    });
        } else {
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail),Toast.LENGTH_SHORT);

        }
    }

    /**
     * Cross-checks the bound device's local reservation against every registration the server
     * holds for this client. A "reserved" registration for this device that also has a local
     * order-status record (scenario 1) shows the cancel button and the my-reservation status. One
     * without a local record (scenario 2) is cancelled on the server through
     * cancelReserve(RegisteredInfo), and the card shows the device as reservable. When no
     * registration matches, the local record is removed from the order-status store and the saved
     * items and both reserve and pay are disabled. loadReserveinfo calls it only when the device
     * is locally reserved and its ReservedMode is "ON".
     */
    private void check_MyReservation_With_MyDevicesStatus() {

        NetworkModule.getInstance()
            .communicateThinq2()
            .getRegisteredInfoByClientId("all")
            .enqueue(new Callback<GetRegisteredInfoByClientId>() {
                @Override
                public void onFailure(Call<GetRegisteredInfoByClientId> call, Throwable t) {

                    LgeLog.e("NewDeviceDetailView"
                        , "check_MyReservation_With_MyDevicesStatus, fail - " + t.getMessage());

                }

                @Override
                public void onResponse(Call<GetRegisteredInfoByClientId> call, Response<GetRegisteredInfoByClientId> response) {

                    boolean findMyItem = false;

                    // A non-2xx reply, like a non-"0000" code below, leaves the card as
                    // loadReserveinfo drew it.
                    if (!response.isSuccessful()) {
                        LgeLog.d("NewDeviceDetailView",
                            "check_MyReservation_With_MyDevicesStatus, Exception Case - "
                                +"response.isSuccessful() =" + response.isSuccessful());


                        return;
                    }

                    GetRegisteredInfoByClientId responseBody = response.body();

                    if (!"0000".equals(responseBody.getResultCode())) {
                        LgeLog.d("NewDeviceDetailView",
                            "check_MyReservation_With_MyDevicesStatus, Exception Case - "
                                +"responseBody.getResultCode() ="
                                + responseBody.getResultCode());
                        return;
                    }

                    test_End_time = System.currentTimeMillis();
                    LgeLog.d("NewDeviceDetailView",
                        "check_MyReservation_With_MyDevicesStatus, Time measurement1 : " + (test_End_time - test_Start_time));

                    GetRegisteredInfoByClientId.RegisteredInfo[] responseRes = responseBody.getResult();

                    // A missing result array shows the no-reservation toast and leaves the local
                    // records untouched.
                    if (responseRes == null) {
                        LgeLog.d("NewDeviceDetailView",
                            "check_MyReservation_With_MyDevicesStatus, Exception Case - My devices don't exxist.");
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_no_reservation_info), Toast.LENGTH_SHORT);
                        return;
                    }

                    try {
                        for (GetRegisteredInfoByClientId.RegisteredInfo item : responseRes) {

                            LgeLog.hiddenPrivacyLog("NewDeviceDetailView",
                                "check_MyReservation_With_MyDevicesStatus, RegisteredInfo "
                                    +"item getDeviceId() =" + 	item.getDeviceID());
                            LgeLog.d("NewDeviceDetailView",
                                "check_MyReservation_With_MyDevicesStatus, RegisteredInfo item ="
                                    + item.getType());
                            LgeLog.d("NewDeviceDetailView",
                                "check_MyReservation_With_MyDevicesStatus, mDeviceItem.getDeviceId() ="
                                    + mDeviceItem.getDeviceId());

                            AddedMyItems myItems = PreferenceUtils.getMyItems();

                            // Registrations of any other type are skipped, so only "reserved"
                            // entries can match the device.
                            if(!item.getType().equalsIgnoreCase("reserved")) {
                                LgeLog.d("NewDeviceDetailView",
                                    "check_MyReservation_With_MyDevicesStatus, This type is not reserved so, continue");
                            } else {

                                if( (item.getDeviceID().equals(mDeviceItem.getDeviceId())) && item.getType().equalsIgnoreCase("reserved")) {

                                    int orderPhase = LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId());
                                    // The order-status store is the local record of reservations
                                    // made from this app; an index of -1 means it holds none for
                                    // this device.
                                    if (orderPhase != -1) {
                                        // Reserved by me: Senario 1
                                        LgeLog.d("NewDeviceDetailView","check_MyReservation_With_MyDevicesStatus, My Reserved Device!!!");
                                        findMyItem = true;
                                        LgeLog.d("NewDeviceDetailView",
                                            "check_MyReservation_With_MyDevicesStatus, Senario 1");
                                        if (mDeviceItem.isWasher()) {
                                            sendScreenViewFBAnalytics("(\uce74\ub4dc\ubdf0)\uacac\uc801\uc608\uc57d\ub428_\uc138\ud0c1\uae30");
                                        } else {
                                            sendScreenViewFBAnalytics("(\uce74\ub4dc\ubdf0)\uacac\uc801\uc608\uc57d\ub428_\uac74\uc870\uae30");
                                        }

                                        mReserveDevice.setText(R.string.cancel_reserve);
                                        mReserveDevice.setTextColor(
                                            mActivity.getResources().getColor(R.color.round_background_orange,null)
                                        );
                                        mReserveDevice.setBackground(mContext
                                            .getDrawable(R.drawable.round_background_orange));

                                        Glide.with(mContext).load(R.drawable.ic_reservation_white).into(ivStatusIcon);
                                        vStatusIcon.setBackground(mContext.getDrawable(R.drawable.device_reservated_bg));
                                        vStatusIcon.setVisibility(View.VISIBLE);

                                        mReserveDevice.setEnabled(true);

                                        // Payment is re-enabled only while the store is open
                                        // (currentOpType 0).
                                        if (currentOpType == 0) {
                                            mConfirmPayment.setEnabled(true);

                                        }

                                        mStatusText.setText(mContext.getString(R.string.status_my_reservation));
                                        mIdleStatusText.setText(mContext.getString(R.string.status_my_reservation));

                                    } else {
                                        // Reserved, but not in the local order status: Senario 2
                                        findMyItem = true;
                                        LgeLog.d("NewDeviceDetailView",
                                            "check_MyReservation_With_MyDevicesStatus, Senario 2");

                                        // With no local order record the server registration is
                                        // cancelled, and the UI below switches to the unreserved
                                        // state at once, without waiting for that reply.
                                        cancelReserve(item);

                                        if (mDeviceItem.isWasher()) {
                                            sendScreenViewFBAnalytics("(\uce74\ub4dc\ubdf0)\uacac\uc801\uc608\uc57d\uc804_\uc138\ud0c1\uae30");
                                        } else {
                                            sendScreenViewFBAnalytics("(\uce74\ub4dc\ubdf0)\uacac\uc801\uc608\uc57d\uc804_\uac74\uc870\uae30");
                                        }
                                        mReserveDevice.setText(R.string.common_button_reserve);
                                        mReserveDevice.setEnabled(true);

                                        if (currentOpType == 0) {
                                            mConfirmPayment.setEnabled(true);
                                        }
                                        mStatusText.setText(mContext.getString(R.string.available_for_devicelist));

                                        // The idle text shows payment complete only when
                                        // AlarmStore records a completed payment and the device
                                        // itself reports it; otherwise it shows available or
                                        // reserving from isDeviceAvailable.
                                        if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem)) {
                                            if (mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                                                mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                                            } else {
                                                mIdleStatusText.setText(mDeviceItem.isDeviceAvailable() ? mContext.getString(R.string.available_for_devicelist) :
                                                    mContext.getString(R.string.reserving));
                                            }
                                        } else {
                                            mIdleStatusText.setText(mDeviceItem.isDeviceAvailable() ? mContext.getString(R.string.available_for_devicelist) :
                                                mContext.getString(R.string.reserving));
                                        }
                                    }

                                } else {

                                    // Reserved by someone else: Senario 3
                                    if( (item.getDeviceID().equals(mDeviceItem.getDeviceId())) && !item.getType().equalsIgnoreCase("reserved")) {
                                        findMyItem = true;
                                        LgeLog.d("NewDeviceDetailView",
                                            "check_MyReservation_With_MyDevicesStatus, Other Reserved Device!!!");
                                        LgeLog.d("NewDeviceDetailView",
                                            "check_MyReservation_With_MyDevicesStatus, Senario 3");

                                        LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                                        myItems.cancelReservation(mDeviceItem.getDeviceId());
                                        PreferenceUtils.updateMyItems(myItems);

                                        mReserveDevice.setText(R.string.common_button_reserve);
                                        mReserveDevice.setEnabled(false);
                                        mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));

                                        mConfirmPayment.setEnabled(false);
                                        LgeLog.d("NewDeviceDetailView","disabled_payment_btn6");

                                        mStatusText.setText(mContext.getString(R.string.reserving));
                                        mIdleStatusText.setText(mContext.getString(R.string.reserving));
                                    }

                                }

                            }

                        }
                        // No matching "reserved" registration means the local record no longer
                        // holds on the server, so it is removed from both the order-status store
                        // and the saved items, and reserve and pay are disabled.
                        if(findMyItem == false) {
                            LgeLog.d("NewDeviceDetailView",
                                "check_MyReservation_With_MyDevicesStatus, can't search my Item");

                            LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                            AddedMyItems myItems = PreferenceUtils.getMyItems();
                            myItems.cancelReservation(mDeviceItem.getDeviceId());
                            PreferenceUtils.updateMyItems(myItems);

                            mStatusText.setText(mContext.getString(R.string.reserving));
                            mIdleStatusText.setText(mContext.getString(R.string.reserving));

                            mReserveDevice.setText(R.string.common_button_reserve);
                            mReserveDevice.setEnabled(false);
                            mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));

                            mConfirmPayment.setEnabled(false);
                            LgeLog.d("NewDeviceDetailView","disabled_payment_btn5");
                        }
                    } catch(Exception e) {
                        LgeLog.e("NewDeviceDetailView","check_MyReservation_With_MyDevicesStatus - error" + e);
                    }
                }
            });

            // This runs right after the request is enqueued, so the description combines the icon
            // and status texts from before the reply; setDeviceDetailData sets it again on each
            // later bind.
            mDeviceDetailLayoutView.findViewById(R.id.rvDeviceStatus).setContentDescription(mIdleIcon.getContentDescription()+", "+mIdleStatusText.getText().toString());
    }

    /**
     * Compares the price of currentCourse with the total paid, read from the "total_paid_price"
     * preference (default "0"). Washers add the super-wash price when that option is on; dryers
     * use the course price alone. Example: paid 3000 against a washer course of 2500 plus 500
     * super wash gives 3000, SAME; with super wash off it is LOW, and against a 3500 course it is
     * HIGH. A stored value that is not a decimal whole number makes Long.valueOf throw
     * NumberFormatException.
     */
    private SELECTED_COURSE_PRICE compareCoursePriceWithTotal(int currentCourse) {
        // The running card resets this preference to "0", so once a device has run, any course
        // with a price above zero compares as HIGH, and a free one as SAME.
        long totalPrice =  Long.valueOf(PreferenceUtils.getString("total_paid_price", "0"));
        LgeLog.d("NewDeviceDetailView", "total_price : " + totalPrice + ", " + "currentCourse : " + mContext.getString(currentCourse));
        long cmp = 0;
        if (mDeviceItem.isWasher()) {
            cmp = mDeviceItem.getWasherCostByCourseNm(currentCourse);
            //addSuperWash add price
            if(mDeviceItem.isAddSuperWashOn()){
                LgeLog.d("NewDeviceDetailView","getAddSuperWashPrice() : " + mDeviceItem.getAddSuperWashPrice());
                cmp += mDeviceItem.getAddSuperWashPrice();
            }

            if (totalPrice > cmp) {
                LgeLog.d("NewDeviceDetailView", "total_price_washer_low : " + cmp);

                return SELECTED_COURSE_PRICE.LOW;
            } else if (totalPrice == cmp) {
                LgeLog.d("NewDeviceDetailView", "total_price_washer_same : " + cmp);
                return SELECTED_COURSE_PRICE.SAME;
            } else {
                LgeLog.d("NewDeviceDetailView", "total_price_washer_high : " + cmp);
                return SELECTED_COURSE_PRICE.HIGH;
            }
        } else {
            if (totalPrice > mDeviceItem.getDryerCostByCourseNm(currentCourse)) {
                LgeLog.d("NewDeviceDetailView", "total_price_dryer_low : " + mDeviceItem.getDryerCostByCourseNm(currentCourse));
                return SELECTED_COURSE_PRICE.LOW;
            } else if (totalPrice == mDeviceItem.getDryerCostByCourseNm(currentCourse)) {
                LgeLog.d("NewDeviceDetailView", "total_price_dryer_same : " + mDeviceItem.getDryerCostByCourseNm(currentCourse));
                return SELECTED_COURSE_PRICE.SAME;
            } else {
                LgeLog.d("NewDeviceDetailView", "total_price_dryer_high : " + mDeviceItem.getDryerCostByCourseNm(currentCourse));
                return SELECTED_COURSE_PRICE.HIGH;
            }
        }
    }
    /**
     * Decides which server request an alarm choice needs. With isAlarmEnabled true: a time equal
     * to the stored one is cleared through changeAlarm(0, prev) when the device has a payment
     * alarm, and otherwise falls through to setAlarm(false, time), which clears; a different time
     * is rejected if the device would finish first, goes to setAlarm(false, time) when either
     * value is 0 or less, and to changeAlarm otherwise. With isAlarmEnabled false, a time no
     * earlier than the remaining time is rejected, and anything else goes to setAlarm(true, time).
     * Example: enabled, stored 10, chosen 20, 45 minutes left gives changeAlarm(20, 10).
     */
    private void configureAlarm(boolean isAlarmEnabled, int time) {
        // -1 stands for no bound device; otherwise this is AlarmStore's stored value, which
        // setAlarm writes as -1 after a clear.
        int prevAlarmTime = -1;
        if (mDeviceItem != null) {
            prevAlarmTime = AlarmStore.getInstance().getStoredAlarm(mDeviceItem.getDeviceId());
        }
        LgeLog.d(TAG, "PrevAlarmTime : " + prevAlarmTime + ", time : " + time + ", isAlarmEnabled : " + isAlarmEnabled);
        if (isAlarmEnabled) {
            // A request no earlier than the remaining time cannot fire, so it is rejected and
            // the alarm buttons show the stored time again.
            if (prevAlarmTime != time) {
                if (mDeviceItem != null && mDeviceItem.getRemain() <= time) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                    setSelectedAlarmButtons(prevAlarmTime > 0, prevAlarmTime);
                    return;
                }
                // isAlarmEnabled is true here, so !isAlarmEnabled makes setAlarm take its clearing
                // branch, for example when the Off row (time 0) is chosen while an alarm is
                // active.
                if (prevAlarmTime <= 0 || time <= 0) {
                    setAlarm(!isAlarmEnabled, time);
                } else {
                    changeAlarm(time, prevAlarmTime);
                }
                return;
            } else if (LaundryMediator.getInstance().getPaymentAlarms().containsDevice(mDeviceItem.getDeviceId())) {
                changeAlarm(0, prevAlarmTime);
                return;
            }
        } else if (mDeviceItem != null && mDeviceItem.getRemain() <= time) {
            // Rejects an alarm that could not fire before the cycle ends, e.g. 20 minutes chosen
            // with 15 left, and redraws the rows from the stored value.
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
            setSelectedAlarmButtons(prevAlarmTime > 0, prevAlarmTime);
            return;
        }
        // Both remaining cases arrive here: a repeated time on a device without a payment alarm,
        // which clears, and a new alarm while none is set, which sets it.
        setAlarm(!isAlarmEnabled, time);
    }


    /**
     * Builds the polling task for the Timer. Timer runs it on its own thread, so it hops to the UI
     * thread before reading the sheet's visibility, and it polls only while the sheet is visible.
     */
    private TimerTask createTask() {
        return new TimerTask() {
            public void run() {
                mActivity.runOnUiThread (new Runnable () {public void run() {
                // The visibility check covers ticks that fire after the sheet is hidden but before
                // the timer has been cancelled.
                if(mDeviceDetailLayoutView != null && getVisibility() == View.VISIBLE)
                {
                    isTimerRunning = true;
                    pollingDeviceInfo();
                }
                }});
            }
        };
    }

    /**
     * Only writes a debug log.
     */
    private void ensurDeviceSettingsButton() {
        LgeLog.d(TAG, "ensurDeviceSettingsButton");

    }


    /**
     * Asks the bound device to identify itself with a "FindDevice" control command of value length
     * 0; an offline device gets the connect-fail toast instead. The reply is only logged, then the
     * loading dialog is dismissed and a "machine_find" analytics event is sent; analytics errors
     * are printed and ignored.
     */
    private void findDevice() {
        LgeLog.d(TAG, "Main findDevice " + mDeviceItem.getDeviceId());
        if (!mDeviceItem.isOnline()) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
            return;
        }
        JsonObject request = new JsonObject();
        JsonObject find_control = new JsonObject();
        JsonObject washerDryer_control = new JsonObject();
        washerDryer_control.addProperty("controlDataType", "FindDevice");
        washerDryer_control.addProperty("controlDataValueLength", 0);
        find_control.add("washerDryer", washerDryer_control);
        request.add("request", find_control);
        LoadingDialog.show(mActivity, false);
        // Unlike the reservation commands, this call passes the device's user number as the third
        // service argument.
        NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), mDeviceItem.getUserNo()).controlDevices(mDeviceItem.getDeviceId(), request).enqueue(new Callback<ResponseBody>() { 
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LgeLog.e(TAG, "findDevice - " + response.body().string());
                } catch (Exception e) {
                    LgeLog.e(TAG, "findDevice - error" + e);
                }
                LoadingDialog.dismiss();
                try {
                    Bundle params = new Bundle();
                    params.putString("center_name", mStoreItem.getName());
                    params.putString("center_id", mStoreItem.getStoreId());
                    params.putString("wish_center", LaundryMediator.getInstance().isMyStore(mStoreItem.getStoreId()) ? "yes" : "no");
                    params.putString("machine_sort", mDeviceItem.getDeviceType());
                    params.putString("model_name", mDeviceItem.getModelNm());
                    params.putString("machine_name", mDeviceItem.getName());
                    AnalyticsHelper.AnalyticsLogger.logEvent("machine_find", params);
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure only logs and dismisses the dialog; no toast is shown.
                LgeLog.e(TAG, "findDevice fail - " + t.getMessage());
                LoadingDialog.dismiss();
            }
        });
    }

    
    /**
     * Returns the key of a checked entry in checkedStateMap, or 0 when none is checked or the map
     * is empty. A HashMap's iteration order is unspecified, so with several true entries the last
     * one iterated wins; the map normally holds one entry, since construction puts {0: true} and
     * each tap clears it before adding the tapped row.
     */
    private int getCheckedPositions() {
        int result = 0;
        for (Map.Entry<Integer, Boolean> entry : checkedStateMap.entrySet()) {
            int key = entry.getKey();
            boolean value = entry.getValue();
            if (value == true) {
                result = key;
            }
        }
        return result;
    }

    /**
     * Lists the top-level keys of the store's PgInfo. Its string form is parsed by Gson as a map
     * of maps, so {"A": {...}, "B": {...}} yields [A, B] and "{}" yields an empty list, which
     * updateButtonLayout treats like a missing PgInfo. PgInfo must not be null; updateButtonLayout
     * checks that before calling.
     */
    private ArrayList<String> getPgType() {
        ArrayList<String> pgTypeList = new ArrayList<>();
        Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
        HashMap<String, HashMap<String, Object>> myMap = new Gson().fromJson(mStoreItem.getPgInfo().toString(), type);
        Set<String> keys = myMap.keySet();
        for (String key : keys) {
            pgTypeList.add(key);
        }
        return pgTypeList;
    }

    /**
     * Switches the action area between the closed-day state and the normal one; callers pass
     * currentOpType == 1. For true, the reserve and find areas are hidden and pay is disabled with
     * the "preparing" text, while mStatusText shows available or offline, and stays unchanged for
     * an online device that is not available. For false, both areas are shown and pay is enabled
     * with its normal text; later steps such as updateButtonLayout or loadReserveinfo may disable
     * it again.
     */
    private void holidayAndOfflineViewSetter(boolean z) {
        LgeLog.d(TAG, "device_status is holiday ? " + z);
        if (z) {
            mReserveLayout.setVisibility(View.GONE);
            mFindDeviceLayout.setVisibility(View.GONE);
            
            mConfirmPayment.setText(mContext.getString(R.string.preparing));
            mConfirmPayment.setEnabled(false);
            if (mDeviceItem.isDeviceAvailable()) {
                mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                return;
            } else if (mDeviceItem.isOnline()) {
                return;
            } else {
                mStatusText.setText(mContext.getString(R.string.device_state_offline));
                return;
            }
        }
        mReserveLayout.setVisibility(View.VISIBLE);
        mFindDeviceLayout.setVisibility(View.VISIBLE);
        
        mConfirmPayment.setText(mContext.getString(R.string.pay));
        mConfirmPayment.setEnabled(true);
    }

    /**
     * Opens the phone dialer with the store's number filled in; ACTION_DIAL does not place the
     * call itself. The running card's error state uses it for its inquire button.
     */
    private void dialStorePhoneA(View view) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mStoreItem.getPhone()));
        mActivity.startActivity(phoneIntent);
    }

    /**
     * Same dialer action, used by the pay-layout button when the running card finds the device
     * offline.
     */
    private void dialStorePhoneB(View view) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mStoreItem.getPhone()));
        mActivity.startActivity(phoneIntent);
    }

    /**
     * Same dialer action, used by the pay-layout button in the offline card.
     */
    private void dialStorePhoneC(View view) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mStoreItem.getPhone()));
        mActivity.startActivity(phoneIntent);
    }

    /**
     * Bound to the whole sheet: a touch that reaches it, meaning one outside the device card,
     * hides the sheet and tells the listener; returning true consumes the touch.
     */
    private boolean hideDetailLayoutOnTouch(View view, MotionEvent motionEvent) {
        mDeviceDetailLayoutView.setVisibility(View.GONE);
        mCallback.onSelectionChanged(true);
        return true;
    }

    /**
     * Bound to the device card: consuming every touch keeps touches on the card from reaching the
     * sheet's listener, which would close the sheet.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    /**
     * The device id that is read is discarded; only the name and type fields are set before
     * findDevice runs for the bound device.
     */
    private void onFindDeviceClick(View view) {
        LgeLog.d("onClick:btn_FindDevice");
        mDeviceItem.getDeviceId();
        mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
        mDeviceName = mDeviceItem.getName();
        findDevice();
    }

    /**
     * Same action for the find button inside the payment-result layout; the paid card restores
     * this handler after the offline layouts have replaced it with the dialer.
     */
    private void onFindDevicePayClick(View view) {
        LgeLog.d("onClick:btn_FindDevice");
        mDeviceItem.getDeviceId();
        mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
        mDeviceName = mDeviceItem.getName();
        findDevice();
    }

    /**
     * Hiding the sheet makes the layout listener stop polling and clear the bound device.
     */
    private void onCloseClick(View view) {
        mDeviceDetailLayoutView.setVisibility(View.GONE);
        mCallback.onSelectionChanged(true);
    }

    /**
     * FBAnalyticsScreen belongs to this instance, so a card redrawn every three seconds by polling
     * in the same state sends one event, not one per poll.
     */
    private void sendScreenViewFBAnalytics(String name) {
        // Logs only on a change of screen.
        if (!FBAnalyticsScreen.equals(name)) {
            Bundle params = new Bundle();
            FBAnalyticsScreen = name;
            params.putString("screen_name", FBAnalyticsScreen);
            AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", params);
        }
    }

    /**
     * Sets or clears the device's completion alarm on the server; the request is {"request":
     * {"prevTime": alarmTime, "devicePush": "on"}} in both cases. On success, setting adds an
     * AlarmItem and stores alarmTime, clearing removes the device's service-phase item and stores
     * -1, and both save "alarm_time", refresh the washer or dryer list, update mIsSetAlarm and
     * redraw the rows. An offline or null device gets the connect-fail toast without a request,
     * and a failed or non-2xx reply gets it after one.
     */
    private void setAlarm(boolean isSetAlarm, int alarmTime) {
        LgeLog.d(TAG, "Main setAlarm, Start - isSetAlarm :" + isSetAlarm + ", alarmTime :" + alarmTime);
        JsonObject push = new JsonObject();
        JsonObject push_control = new JsonObject();
        push_control.addProperty("prevTime", alarmTime);
        push_control.addProperty("devicePush", "on");
        push.add("request", push_control);
        if (mDeviceItem == null || !mDeviceItem.isOnline()) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
        } else {
            LoadingDialog.show(mActivity, false);
            NetworkModule.getInstance().communicateThinq2().registerDevicePush(mDeviceItem.getDeviceId(), push).enqueue(new Callback<ResponseBody>() { 
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strRemainTime;
                    if (!response.isSuccessful()) {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                        LoadingDialog.dismiss();
                        return;
                    }
                    mDeviceName = mDeviceItem.getName();
                    mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
                    if (isSetAlarm) {
                        // Setting with 0 minutes shows no toast.
                        if (alarmTime != 0) {
                            ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_set), Toast.LENGTH_SHORT);
                        }
                        LaundryMediator.getInstance().getServicePhaseStore().addItem(new AlarmItem(mDeviceItem, alarmTime, "alarm", mStoreId));
                        LaundryMediator.getInstance().setVisible(true);
                        strRemainTime = Integer.toString(alarmTime);
                    } else {
                        ToastUtils.showToast(mContext, mContext.getString(R.string.toast_notification_cleared), Toast.LENGTH_SHORT);
                        LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(mDeviceItem.getDeviceId());
                        strRemainTime = "0";
                    }
                    PreferenceUtils.putString("alarm_time", strRemainTime);
                    // -1 after a clear is what configureAlarm and setDeviceDetailData treat as no
                    // alarm.
                    AlarmStore.getInstance().putStoredValue(mDeviceItem.getDeviceId(), isSetAlarm ? alarmTime : -1, "alarm");
                    AlarmStore.getInstance().putName(mDeviceItem.getDeviceId(), mStoreId);
                    (mDeviceItem.isWasher() ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();
                    // The field changes only once the server has accepted the request, so a failed
                    // call leaves the previous state in place for the next configureAlarm.
                    NewDeviceDetailView.this.mIsSetAlarm = isSetAlarm;
                    setSelectedAlarmButtons(mIsSetAlarm, alarmTime);
                    StateListener callback = NewDeviceDetailView.this.mCallback;
                    if (callback != null) {
                        callback.onCancel();
                        LoadingDialog.dismiss();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LoadingDialog.dismiss();
                    ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                }
            });
        }
    }

    /**
     * Derives currentOpType from the store: 1 when DateUtil reports it closed today; otherwise,
     * when it has operation times and the first entry's is24Hours is present and not "true", 2 if
     * DateUtil reports it closed now and 0 if open; every other case, including a missing store, a
     * missing list or a 24-hour store, gives 0. Example: is24Hours "false" with isOpenNow false
     * gives 2. Only the first entry is read, so a non-null list needs at least one.
     */
    private void setCurrentOpType() {
        // Double negation: true only when the store exists and isClosedToday returns true.
        if (!(this.mStoreItem == null || !DateUtil.isClosedToday(this.mStoreItem))) {
            LgeLog.d(TAG, "update_btn_view -> check day off true");
            this.currentOpType = 1;
        } else if (this.mStoreItem != null && this.mStoreItem.getOperationTime() != null) {
            // True only when is24Hours is non-null and not "true" ignoring case, so a null value
            // counts as a 24-hour store.
            if (!(((StoreItem.OperationTime) this.mStoreItem.getOperationTime().get(0)).getIs24Hours() == null || ((StoreItem.OperationTime) this.mStoreItem.getOperationTime().get(0)).getIs24Hours().equalsIgnoreCase("true"))) {
                if (!DateUtil.isOpenNow(this.mStoreItem)) {
                    LgeLog.d(TAG, "update_btn_view -> check operation time true");
                    this.currentOpType = 2;
                    LgeLog.d(TAG, "disabled_payment_btn3");
                    return;
                }
                LgeLog.d(TAG, "update_btn_view -> check operation time false");
                this.currentOpType = 0;
            } else {
                LgeLog.d(TAG, "update_btn_view -> has not operation time");
                this.currentOpType = 0;
            }
        } else {
            LgeLog.d(TAG, "update_btn_view -> operation time is null");
            this.currentOpType = 0;
        }
    }

    /**
     * Builds drawable names for the progress state and finish-time images and looks them up by
     * name. A washer in state "washing" at 40 gives "ic_state_washer_washing" and
     * "ic_fin_time_washing_40"; a dryer at 40 gives "ic_state_dryer" and "ic_fin_time_40". A
     * paused washer looks up the washing images. When the state image is not found and the state
     * is not "END", the percent text is cleared; setDeviceDetailData writes the percent again
     * right after this call when the device has no error.
     */
    private void setCustomProgress(int time, boolean isWasher, String state) {
        String strStateName;
        String strRemain;
        // Negative times are clamped to 0, so a name ends in "_0" rather than a negative number.
        if (time < 0) {
            time = 0;
        }
        if (isWasher) {
            strStateName = "ic_state_washer_" + state.toLowerCase();
            strRemain = "ic_fin_time_" + state.toLowerCase() + "_" + Integer.toString(time);
        } else {
            strRemain = "ic_fin_time_" + Integer.toString(time);
            strStateName = "ic_state_dryer";
        }
        LgeLog.d(TAG, "setCustomProgress - strStateName = " + strStateName + ", strRemain = " + strRemain);
        int resId2 = mContext.getResources().getIdentifier(strStateName, "drawable", mContext.getPackageName());
        int resId_remain2 = mContext.getResources().getIdentifier(strRemain, "drawable", mContext.getPackageName());
        LgeLog.d(TAG, "setCustomProgress - resId = " + resId2 + ", resId_remain = " + resId_remain2);
        if (isWasher && state.equalsIgnoreCase("pause")) {
            resId_remain2 = mContext.getResources().getIdentifier("ic_fin_time_washing_" + time, "drawable", mContext.getPackageName());
            resId2 = R.drawable.ic_state_washer_washing;
        }
        // getIdentifier returns 0 when no resource of that name exists, so 0 or less means the
        // name built above has no drawable.
        if (resId2 <= 0) {
            LgeLog.d(TAG, "setCustomProgress - resId = " + strStateName + " is wrong.");
            if (state.equalsIgnoreCase("END")) {
                if (isWasher) {
                    mContext.getResources().getIdentifier("ic_state_washer_washing", "drawable", mContext.getPackageName());
                } else {
                    mContext.getResources().getIdentifier("ic_state_dryer", "drawable", mContext.getPackageName());
                }
            } else {
                mRemainigPercentText.setText("");
            }
        }
        if (resId_remain2 <= 0) {
            LgeLog.d(TAG, "setCustomProgress - resId_remain = " + strRemain + " is wrong.");
            if (state.equalsIgnoreCase("END")) {
                if (isWasher) {
                    mContext.getResources().getIdentifier("ic_fin_time_washing_100", "drawable", mContext.getPackageName());
                } else {
                    mContext.getResources().getIdentifier("ic_fin_time_100", "drawable", mContext.getPackageName());
                }
            }
        }
    }

  /**
   * Selects what startActivity opens: the default payment start (or the skip-scan flow), a top-off
   * payment, or an additional payment for a course that costs more than was paid.
   */
  private enum ACTIVITY_TYPE  {
    QR_SCAN,TOP_OFF,ADDITIONAL_PAY
  }



  /**
   * Sends the reservation-on control command that holds the bound device for 600 seconds. It
   * proceeds only for an online, available device whose ReservedMode is exactly "OFF" and which
   * accepts payment; each failed check shows its own toast. On a "0000" result the loading dialog
   * stays up, mReservationID is set, and checkReservationStatus runs two seconds later to confirm
   * the reservation and save it locally; any other result, a parse error or a failure dismisses
   * the dialog with an error toast. Callers reach it through the confirm dialog,
   * getDeviceMonitoring and actionReservationWithPopupType, so the checks use a fresh snapshot.
   */
  private void setReserve() {
    LgeLog.d("NewDeviceDetailView", "setReserve - Start");



    if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
      LgeLog.e("NewDeviceDetailView", "setReserve - mDeviceItem is null or mDeviceItem.getDeviceId() is empty.");
      return;
    } else {
      LgeLog.hiddenPrivacyLog("NewDeviceDetailView", "setReserve, mDeviceItem.getDeviceId() =  " + mDeviceItem.getDeviceId() );
    }

    // The saved items are read but unused; the logged flag comes from the order-status store.
    PreferenceUtils.getMyItems();

    LgeLog.d("NewDeviceDetailView", "setReserve, 1 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));

    if (!mDeviceItem.isOnline()) {
      LgeLog.e("NewDeviceDetailView", "setReserve, OFF Line");
      ToastUtils.showToast(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
      return;
    } else if (!mDeviceItem.getAvailable()) {
      LgeLog.e("NewDeviceDetailView", "setReserve, can't available");
      ToastUtils.showToast(mContext, mContext.getString(R.string.msg_no_running_my_device), Toast.LENGTH_SHORT);
      return;
    } else if (!mDeviceItem.getReservedMode().equals("OFF")) {
      LgeLog.e("NewDeviceDetailView", "setReserve, ReservedMode is ON");
      ToastUtils.showToast(mContext, mContext.getString(R.string.msg_cant_reservation), Toast.LENGTH_SHORT);
      return;
    } else if(!mDeviceItem.getPayAvailable()){
      LgeLog.e("NewDeviceDetailView", "setReserve, getPayAvailable is false, This Device is already waiting for payment ");
      ToastUtils.showToast(mContext, mContext.getString(R.string.msg_cant_reservation), Toast.LENGTH_SHORT);
      return;
    }

    // Epoch seconds, unlike the millisecond test timestamps.
    long current = System.currentTimeMillis() / 1000;

    // Kept in a field because checkReservationStatus, two seconds later, stores it with the
    // reservation; example: a request at second 1000 expires at second 1600.
    reservation_expired_time = current + 600;

    JsonObject command = new JsonObject();
    JsonObject request = new JsonObject();
    JsonObject controlInfo = new JsonObject();

    controlInfo.addProperty("controlDataType", "reserved");
    controlInfo.addProperty("controlDataValueLength", 3);
    controlInfo.addProperty("controlData", "ON");
    // The duration is sent as the number 600 and the expiry as a decimal string, e.g. "1600" for a
    // request at second 1000.
    controlInfo.addProperty("time", 600L);
    controlInfo.addProperty("reserveTime", String.valueOf(current + 600)); //10min (60*10)
    request.add("washerDryer", controlInfo);
    request.addProperty("ctrlKey", "CompleteReserve");
    command.add("request", request);

    test_Start_time = System.currentTimeMillis();

    LoadingDialog.show(mActivity, false);

    NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), null).controlDevices(mDeviceItem.getDeviceId(),command).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable e) {
        LgeLog.e("NewDeviceDetailView", "setReserve fail - " + e.getMessage());
        LoadingDialog.dismiss();
        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
      }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          LgeLog.e("NewDeviceDetailView", "setReserve  onResponse");
          JSONObject body;
          // Reads the error body when there is one, so a non-2xx reply is judged by its own
          // resultCode.
          if (response.errorBody() == null) {
            body = new JSONObject(response.body().string());
          } else {
            body = new JSONObject(response.errorBody().string());
          }
          String resultCode = body.getString("resultCode");

          if (resultCode.equals("0000")) {
            LgeLog.e("NewDeviceDetailView", "resultCode is 0000");

            test_End_time = System.currentTimeMillis();
            LgeLog.d("NewDeviceDetailView", "setReserve Time measurement1 : " + (test_End_time - test_Start_time));


            Log.d("NewDeviceDetailView", "Guide Reserve Start --------------Before CourseCheck ------------------------");
            Log.d("NewDeviceDetailView", "Guide Reserve: ReservedMode : " + mDeviceItem.getReservedMode());
            Log.d("NewDeviceDetailView", "Guide Reserve: --course : " + mContext.getString(mDeviceItem.getCourse()));
            Log.d("NewDeviceDetailView", "Guide Reserve End ---------------------------------------------------------");

            // Blocks setDeviceDetailData for this device until checkReservationStatus finishes, so
            // polling cannot redraw the card before the reservation is confirmed.
            mReservationID = mDeviceItem.getDeviceId();
            LgeLog.d("NewDeviceDetailView", "setReserve mReservationID : " + mDeviceItem.getDeviceId());

            // On Android, Retrofit delivers this callback on the main thread, so the Handler posts
            // the check to the main looper 2000 ms later.
            new Handler().postDelayed(new Runnable() {
              @Override
              public void run() {
                checkReservationStatus();
              }
            }, 2000);


            //analytics
            try {
              Bundle params = new Bundle();
              params.putString("center_name", mStoreItem.getName());
              params.putString("center_id", mStoreItem.getStoreId());
              params.putString("wish_center", (LaundryMediator.getInstance().isMyStore(mStoreItem.getStoreId())) ? "yes" : "no");
              params.putString("machine_sort", mDeviceItem.getDeviceType());
              params.putString("model_name", mDeviceItem.getModelNm());
              params.putString("machine_name", mDeviceItem.getName());
              params.putString("errorcode", mDeviceItem.getErrorInfo().name());
              params.putString("online", mDeviceItem.isOnline() + "");
              params.putString("status", mDeviceItem.getState());
              // Logged as "IMPOSSIBLE" now that the device is held; the cancel path logs
              // "POSSIBLE".
              params.putString("reserve", "IMPOSSIBLE");

              AnalyticsHelper.AnalyticsLogger.logEvent("machine_reserve",params);
            } catch (Exception e) {
              e.printStackTrace();
            }


          } else {
            LoadingDialog.dismiss();
            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
            LgeLog.e("NewDeviceDetailView", "resultCode is not 0000");
          }
        } catch (Exception e) {
          // A reply that cannot be read or parsed counts as a failed reservation.
          ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
          LgeLog.e("Main setReserve - error", e);
          LoadingDialog.dismiss();
        }
      }
    });
  }

  /**
   * Binds every fixed widget of the sheet and its click handlers, then sets the initial visibility
   * of the reserve and pay areas from two hidden-menu preferences and updateButtonLayout. It runs
   * once from the constructor, before any device is bound, so UpdateStatusOfReservation only logs
   * here, and the favorite, find and top-off handlers can do their work only after
   * setDeviceDetailData has set mDeviceItem.
   */
  private void setWidgetProperties() {
    LgeLog.e("Main setDeviceDetailProperties Start");
    // Touches on the sheet outside the card close it; see hideDetailLayoutOnTouch.
    mDeviceDetailLayoutView.setOnTouchListener((v, event) -> hideDetailLayoutOnTouch(v, event));
    mDeviceCard = mDeviceDetailLayoutView.findViewById(R.id.device_card);
    // The card consumes its own touches so they never reach the sheet's listener above.
    mDeviceCard.setOnTouchListener((v, event) -> consumeTouch(v, event));
    mDeviceName_card = mDeviceDetailLayoutView.findViewById(R.id.device_name_card);
    mSelectedCourse = mDeviceDetailLayoutView.findViewById(R.id.selected_course);
    mSelectedCourseName = mDeviceDetailLayoutView.findViewById(R.id.lv_selected_course);
    mCourseTimeGuideString = mDeviceDetailLayoutView.findViewById(R.id.guide_str);
    videoView = mDeviceDetailLayoutView.findViewById(R.id.screenVideoView);
    progressbar = mDeviceDetailLayoutView.findViewById(R.id.progressbar);
    mCostInfo = mDeviceDetailLayoutView.findViewById(R.id.layout_course_name_cost_frame);
    mGuideText = mDeviceDetailLayoutView.findViewById(R.id.guide_line);
    mGuideTextContents = mDeviceDetailLayoutView.findViewById(R.id.guide_text);
    listRoot = mDeviceDetailLayoutView.findViewById(R.id.listRoot);
    mReserveDevice = mDeviceDetailLayoutView.findViewById(R.id.btn_reserve);
    mConfirmPayment = mDeviceDetailLayoutView.findViewById(R.id.btn_pay);
    mDivider4 = mDeviceDetailLayoutView.findViewById(R.id.device_detail_land_divider_4);
    mCloseButton = mDeviceDetailLayoutView.findViewById(R.id.btn_device_detail_close);
    mButtonTopOff = mDeviceDetailLayoutView.findViewById(R.id.add_laundry);
    // Initial top-off handler; the running card replaces it with one that also logs analytics, and
    // the error state replaces it with the dialer.
    mButtonTopOff.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        LaundryMediator.getInstance().setSelectedStore(mStoreItem);
        NewDeviceDetailView.this.startActivity(ACTIVITY_TYPE.TOP_OFF);
      }
    });

    mIdleIcon  = mDeviceDetailLayoutView.findViewById(R.id.idle_state_icon);
    ivStatusIcon = mDeviceDetailLayoutView.findViewById(R.id.ivStatusIcon);
    mIdleStatusText = mDeviceDetailLayoutView.findViewById(R.id.tv_status_idle_offline);

    //New UI initialize
    ivDevice = mDeviceDetailLayoutView.findViewById(R.id.ivDevice);
    mDeviceCardIdle = mDeviceDetailLayoutView.findViewById(R.id.device_card_idle);
    mDeviceCardPaymentResult = mDeviceDetailLayoutView.findViewById(R.id.device_card_payment_result);
    mDeviceCardRunning = mDeviceDetailLayoutView.findViewById(R.id.device_card_running);
    vStatusIcon = mDeviceDetailLayoutView.findViewById(R.id.vStatusIcon);
    vProgressBg = mDeviceDetailLayoutView.findViewById(R.id.vProgressBg);
    mStatusText = mDeviceDetailLayoutView.findViewById(R.id.tv_status);
    mKeplerAdditionalCourse = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_kepler);
    mDoneAtText = mDeviceDetailLayoutView.findViewById(R.id.tv_done_at);
    mDoneAmPmText = mDeviceDetailLayoutView.findViewById(R.id.done_am_pm);
    mRemainigText  = mDeviceDetailLayoutView.findViewById(R.id.tv_remain);
    mRemainigPercentText  = mDeviceDetailLayoutView.findViewById(R.id.tv_percent);
    ivPause = mDeviceDetailLayoutView.findViewById(R.id.ivPause);
    ivError = mDeviceDetailLayoutView.findViewById(R.id.ivError);

    mFavoriteDevice = mDeviceDetailLayoutView.findViewById(R.id.btn_favoriteDevice);
    mFavoriteDevice.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {

        LgeLog.d("onSingleClick of OnSingleClickListener in mFavoriteDevice");
        String favoriteDeviceId = mDeviceItem.getDeviceId();
        LgeLog.hiddenPrivacyLog("NewDeviceDetailView", "Register My Favorite StoreID : " + favoriteDeviceId);
        mDeviceName = mDeviceItem.getName();
        mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";


        // Toggles the bound device in the saved favorites: a device not yet saved is added unless
        // the list is full, and a saved one is removed; each change is written back with
        // updateMyItems and confirmed with a dialog, and the listener's onCancel runs afterwards
        // in every case.
        AddedMyItems items = PreferenceUtils.getMyItems();

        if (!items.isFavoritDevice(favoriteDeviceId)) {
          // A full favorites list shows a toast and changes nothing.
          if (items.isFavoriteDeviceFull()) {
            ToastUtils.showToast(mContext, mContext.getString(R.string.max_favorite_devices), Toast.LENGTH_SHORT);
          } else {
            LgeLog.d("Register My Favorite Device");
            mFavoriteDevice.setSelected(true);
            // washer 1, dryer 2, offset by the favorite device base 4
            int deviceCategory = mDeviceItem.isWasher() ? 1 : 2;
            // Example: a washer is saved with 1 + 4 = 5 and a dryer with 2 + 4 = 6; removal below
            // passes the base 4 alone.
            int favoriteDeviceId1 = deviceCategory + 4;
            items.addDevice(mStoreId, favoriteDeviceId, favoriteDeviceId1);
            mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";

            PreferenceUtils.updateMyItems(items);


            DialogHelper.createAndShowDialog(mActivity, DialogType.REGISTER_FAVORITE_DEVICE_NOTI, null, (view1) -> {}, null);
          }
        } else {
          LgeLog.d("UnRegister My Favorite Device");
          mFavoriteDevice.setSelected(false);
          items.removeDevice(mStoreId, favoriteDeviceId, 4);
          PreferenceUtils.updateMyItems(items);
          DialogHelper.createAndShowDialog(mActivity, DialogType.UNREGISTER_FAVORITE_DEVICE_NOTI, null, (view1) -> {}, null);
        }

        if (mCallback != null) {
          mCallback.onCancel();
        }
      }
    });


    mFindDevice = (Button) mDeviceDetailLayoutView.findViewById(R.id.btn_find_Device);
    mFindDevice.setOnClickListener(v -> onFindDeviceClick(v));
    mFindDevicePay = (Button) mDeviceDetailLayoutView.findViewById(R.id.btn_find_device_pay);
    mFindDevicePay.setOnClickListener(v -> onFindDevicePayClick(v));

    mReserveLayout = mDeviceDetailLayoutView.findViewById(R.id.layout_reserve);
    mPaymentLayout = mDeviceDetailLayoutView.findViewById(R.id.layout_pay);
    mFindDeviceLayout = mDeviceDetailLayoutView.findViewById(R.id.layout_find_device);

    // Boolean.valueOf is true only for "true" ignoring case, so the reserve area is hidden unless
    // the stored flag reads "true"; then holidayAndOfflineViewSetter decides, with currentOpType
    // still 0 at this point.
    boolean isHiddenReservation = Boolean.valueOf(PreferenceUtils.getString("hidden_reservation", "false"));
    if (isHiddenReservation) {
      holidayAndOfflineViewSetter((currentOpType == 1));
    } else {
      mReserveLayout.setVisibility(View.GONE);
    }

    // Same parsing: the pay area is shown only when the "hidden_mobilepay" preference reads
    // "true".
    boolean isHiddenMobilePay = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false"));
    if (isHiddenMobilePay) {
      mPaymentLayout.setVisibility(View.VISIBLE);
    } else {
      mPaymentLayout.setVisibility(View.GONE);
    }

    // Runs after the preference checks so its own store, country and device rules can hide the
    // areas again.
    updateButtonLayout();

    // At construction mDeviceItem is null, so this only logs; setDeviceDetailData calls it again
    // once a device is bound.
    UpdateStatusOfReservation("setWidgetProperties");

    // Reports the local reservation flag after the refresh was started; with no device bound it
    // logs the null message.
    String reservInfoLoadString = "setDeviceDetailProperties, after loadReserveinfo, 2 mDeviceItem is null!";
    if (mDeviceItem != null) {
      PreferenceUtils.getMyItems();
      reservInfoLoadString = "setDeviceDetailProperties, after loadReserveinfo, 2 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1);
    }
    LgeLog.d(reservInfoLoadString);


    // Registered here and again on every setDeviceDetailData, because the paid card can replace
    // the pay button's handler.
    register_Payment_OnClickListener();

    mCloseButton.setOnClickListener(v -> onCloseClick(v));

  }
  /**
   * Starts the payment screen for the bound device. All three types open
   * DefaultPaymentDeviceInfoActivity with "deviceId", "storeId" and "mid", the preference stored
   * under the store id (empty when absent); TOP_OFF adds type "topOff", ADDITIONAL_PAY adds
   * "additionalPay", and QR_SCAN adds none. FLAG_ACTIVITY_NEW_TASK lets the start work from a
   * context that is not an Activity. QR_SCAN hands over to startPaymentWithoutQRScan instead when
   * the skip-scan preference reads "true".
   */
  private void startActivity(ACTIVITY_TYPE type) {
    Intent intent = null;
    switch (type) {
      case TOP_OFF: {
        intent = new Intent(mContext.getApplicationContext(), DefaultPaymentDeviceInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type","topOff");
        intent.putExtra("deviceId",mDeviceItem.getDeviceId());
        intent.putExtra("mid",PreferenceUtils.getString(mStoreId,""));
        intent.putExtra("storeId",mStoreId);
        break;
      }
      case ADDITIONAL_PAY: {
        LgeLog.d("NewDeviceDetailView", "additional_pay");
        intent = new Intent(mContext.getApplicationContext(), DefaultPaymentDeviceInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceId",mDeviceItem.getDeviceId());
        intent.putExtra("mid",PreferenceUtils.getString(mStoreId,""));
        intent.putExtra("storeId",mStoreId);
        intent.putExtra("type","additionalPay");
        break;
      }
      case QR_SCAN: {
        // the hidden menu's skip-QR setting pays without the scanner, choosing the course first
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_skip_qr_scan", "false"))) {
          startPaymentWithoutQRScan();
          return;
        }
        LgeLog.d("NewDeviceDetailView", "called_default_payment_activity");
        intent = new Intent(mContext.getApplicationContext(), DefaultPaymentDeviceInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("deviceId",mDeviceItem.getDeviceId());
        intent.putExtra("mid",PreferenceUtils.getString(mStoreId,""));
        intent.putExtra("storeId",mStoreId);
        break;
      }
    }
    // Every case assigns intent, so it is non-null here; the skip-scan return is the only path
    // that does not reach this line.
    mContext.startActivity(intent);
  }

    /**
     * Starts payment without the scan screen, after recording the device and store as selected in
     * LaundryMediator. A device in reserved mode "ON" may be paid only when the order-status store
     * holds it; otherwise a mismatch toast stops here. A device that accepts payment opens
     * SelectCourseActivity when its version is 3 and DefaultPaymentDeviceInfoActivity for any
     * other version, passing "deviceId" and "storeId"; one that does not shows the no-device
     * toast.
     */
    private void startPaymentWithoutQRScan() {
        LaundryMediator.getInstance().setSelectedDevice(mDeviceItem);
        LaundryMediator.getInstance().setSelectedStore(mStoreItem);

        /**
         * 예약된 제품을 선택하고 다시 결제 시도할 때 예약 제품이 아닌 경우 결제 시도 막음
         * 결제는 반드시 예약된 제품으로 진행 해야 함
         */
        if (mDeviceItem.getReservedMode().equals("ON")) {
            // An index of -1 means this app holds no order for the reserved device.
            if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) == -1) {
                LgeLog.d("NewDeviceDetailView", "It is NOT my reserved Item.");
                ToastUtils.showToast(mContext, this.mContext.getString(R.string.payment_does_not_match_title), Toast.LENGTH_SHORT);
                return;
            } else {
                LgeLog.d("NewDeviceDetailView", "It's my reserved Item.");
            }
        }

        if (mDeviceItem.getPayAvailable()) {
            Intent intent;
            LgeLog.d("paymentAvailable", "v : " + mDeviceItem.getPayAvailable());
            if (mDeviceItem.getVersion() == 3) {
                intent = new Intent(mActivity, SelectCourseActivity.class);
            } else {
                intent = new Intent(mActivity, DefaultPaymentDeviceInfoActivity.class);
            }

            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("deviceId", mDeviceItem.getDeviceId());
            intent.putExtra("storeId", mStoreItem.getStoreId());
            mActivity.startActivity(intent);
        } else {
            ToastUtils.showToast(mContext, this.mContext.getString(R.string.no_available_device_payment), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Clears all eight edge constraints so the constraints set afterwards do not combine with ones
     * from the XML or an earlier call; null parameters are ignored.
     */
    private void unsetAllConstraint(ConstraintLayout.LayoutParams params){
        if (params != null){
            params.startToStart = ConstraintLayout.LayoutParams.UNSET;
            params.startToEnd = ConstraintLayout.LayoutParams.UNSET;
            params.topToTop = ConstraintLayout.LayoutParams.UNSET;
            params.topToBottom = ConstraintLayout.LayoutParams.UNSET;
            params.endToEnd = ConstraintLayout.LayoutParams.UNSET;
            params.endToStart = ConstraintLayout.LayoutParams.UNSET;
            params.bottomToTop = ConstraintLayout.LayoutParams.UNSET;
            params.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        }
    }

    /**
     * 디바이스 상태에 따른 버튼 사이즈 및 문구를 셋팅하는 함수
     */
    private void updateButtonLayout() {
        // Applies its rules in order, each able to override the ones before: a closed or
        // outside-hours store shows "preparing" and disables pay; an open store enables pay,
        // except in country "PH" when the store has no PgInfo keys; in portrait the find and pay
        // buttons are re-laid out around the reserve area; an offline device disables reserve, pay
        // and find; and a store without PG enabled hides the reserve and pay areas.
        if (mStoreItem == null) {
            mStoreItem = LaundryMediator.getInstance().getStoreCache().findStore(mStoreId);
        }
        // currentOpType is 1 or 2 here; the idle status text then shows offline, available, or the
        // pay button's text when no device is bound.
        if (currentOpType != 0) {
            mReserveLayout.setVisibility(View.GONE);
            mFindDeviceLayout.setVisibility(View.GONE);
            mConfirmPayment.setText(mContext.getString(R.string.preparing));
            LgeLog.d("NewDeviceDetailView", "disabled_payment_btn1");
            mConfirmPayment.setEnabled(false);
            if (mDeviceItem != null) {
                if (!mDeviceItem.isOnline()) {
                    mIdleStatusText.setText(mContext.getString(R.string.device_state_offline));
                    mSelectedCourseName.setText(mContext.getString(R.string.course_default));
                    mSelectedCourse.setText("-");
                    mCourseTimeGuideString.setVisibility(View.INVISIBLE);
                    Glide.with(mContext)
                            .load(mDeviceItem.isDryer() ?
                                    R.drawable.ic_dry_device_dim_small : R.drawable.ic_wash_device_dim_small)
                            .into(mIdleIcon);
                } else {
                    if (mDeviceItem.isDeviceAvailable())
                        mIdleStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                }
            } else {
                mIdleStatusText.setText(mConfirmPayment.getText().toString());
            }
        } else {
            // The country code preference defaults to "US".
            String country = PreferenceUtils.getString("country_code", "US");

            if(country.equalsIgnoreCase("PH")) {
                // Short-circuit order matters: getPgType is reached only when getPgInfo is
                // non-null.
                if ((mStoreItem.getPgInfo() == null) || (getPgType().isEmpty())) {
                    LgeLog.d("NewDeviceDetailView", "disabled_payment_btn2");
                    mConfirmPayment.setEnabled(false);
                    mPaymentLayout.setVisibility(View.GONE);
                } else {
                    LgeLog.d("NewDeviceDetailView", "update_btn_view : pg info : not empty > " + mStoreItem.getStoreId() + " >>>> " + mStoreItem.getPgInfo().toString());
                    mConfirmPayment.setText(this.mContext.getString(R.string.pay));
                    mConfirmPayment.setEnabled(true);
                }
            } else {
                mConfirmPayment.setText(this.mContext.getString(R.string.pay));
                mConfirmPayment.setEnabled(true);
                mFindDevice.setEnabled(true);
            }

            if (mReserveLayout != null && mFindDeviceLayout != null && mPaymentLayout != null && mContext != null) {
                // Only portrait layouts are rearranged; landscape keeps the constraints from the
                // XML.
                if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    ConstraintLayout.LayoutParams findParams = (ConstraintLayout.LayoutParams) mFindDeviceLayout.getLayoutParams();
                    ConstraintLayout.LayoutParams payParam = (ConstraintLayout.LayoutParams) mPaymentLayout.getLayoutParams();

                    // Reserve hidden: find and pay sit side by side, find pinned to the parent's
                    // start and pay after it, each with a bottom margin of the
                    // list_scroll_button_translationX dimension, which also sets pay's left gap.
                    if(mReserveLayout.getVisibility()== View.GONE) {
                        LgeLog.d("NewDeviceDetailView", "update_btn_view : reserve gone");
                        unsetAllConstraint(findParams);
                        unsetAllConstraint(payParam);
                        findParams.setMargins(0,0,0,mContext.getResources().getDimensionPixelSize(R.dimen.list_scroll_button_translationX));
                        findParams.leftMargin = 0;
                        findParams.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        findParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        findParams.endToStart = R.id.layout_pay;
                        findParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        payParam.setMargins(0,0,0,mContext.getResources().getDimensionPixelSize(R.dimen.list_scroll_button_translationX));
                        payParam.leftMargin = mContext.getResources().getDimensionPixelSize(R.dimen.list_scroll_button_translationX);
                        payParam.startToEnd = R.id.layout_find_device;
                        payParam.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                    }else {
                        LgeLog.d("NewDeviceDetailView", "update_btn_view : 3 btn visible view");
                        unsetAllConstraint(findParams);
                        unsetAllConstraint(payParam);
                        // Reserve shown: find sits after the reserve area at the top, and pay
                        // spans the parent's width below find.
                        findParams.startToEnd = R.id.layout_reserve;
                        findParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        // 0 is the value of ConstraintLayout's PARENT_ID, so this ties find's end
                        // to the parent like the other parent constraints.
                        findParams.endToEnd = 0;
                        findParams.bottomToTop = R.id.layout_pay;
                        payParam.setMargins(0,0,0,0);
                        payParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        payParam.topToBottom = R.id.layout_find_device;
                    }
                    // Both branches end pay at the parent's end and bottom, and the new params
                    // take effect only through the setLayoutParams calls below.
                    payParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    payParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    mFindDeviceLayout.setLayoutParams(findParams);
                    mPaymentLayout.setLayoutParams(payParam);
                }
            }
        }

        // An offline device disables reserve, pay and find whatever was decided above.
        if (mDeviceItem != null && !mDeviceItem.isOnline()) {
            mReserveDevice.setText(R.string.common_button_reserve);
            mReserveDevice.setEnabled(false);
            mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
            mConfirmPayment.setEnabled(false);
            LgeLog.d("NewDeviceDetailView", "disabled_payment_btn12");
            mFindDevice.setEnabled(false);
            mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.textColorPrimaryFourth, null));
        }
        if (mStoreItem != null) {

            if (PreferenceUtils.getString("country_code", "US").equals("PH")) {
                // For "PH" a missing PgInfo or one that prints as "{}" hides reserve and pay;
                // other countries use the store's PG flag instead.
                if (mStoreItem.getPgInfo() == null || mStoreItem.getPgInfo().toString().equals("{}")) {
                    mReserveLayout.setVisibility(View.GONE);
                    mPaymentLayout.setVisibility(View.GONE);
                }
            }
            else {
                if (!mStoreItem.getIsPGEnable()) {
                    mReserveLayout.setVisibility(View.GONE);
                    mPaymentLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 자세히보기에 탭에 대한 설정
     */
    private void viewBottomSheet() {
        // Toggles the alarm panel and the dimming view together, so each is shown exactly when the
        // other is. Both views are looked up in setDeviceDetailData, so this works only after a
        // device has been bound.
        int visible = device_alarm.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        device_alarm.setVisibility(visible);
        vDimmingView.setVisibility(visible);
    }

    /**
     * True when the saved items contain this device under this sheet's store id; the favorite
     * button itself uses isFavoritDevice with the device id alone.
     */
    public boolean IsFavoriteDevice(String deviceId) {
        boolean returnValue = false;
        if (PreferenceUtils.getMyItems().containDevice(mStoreId, deviceId)) {
            returnValue = true;
        }
        return returnValue;
    }

    /**
     * 기기 모니터링 정보를 조회하여 예약 해제 상태를 화면과 설정에 반영한다.
     */
    public void checkCancelReservationStatus() {

        // Runs two seconds after a successful cancel command. Every exit path sets
        // mCancelReservationID back to null and dismisses the loading dialog; on the response
        // paths this happens before the final setDeviceDetailData, which would otherwise skip this
        // device. A readable reply updates the bound device, the payment alarms and the store's
        // washer list, or its dryer list when the washer list does not take it, then drops the
        // reservation from the saved items, the order-status store and the saved reserved devices,
        // and resets the reserve button.
        Call<ResponseBody> deviceMonitoringCall = NetworkModule.getInstance().communicateThinq2(mStoreId)
                .getDeviceMonitoring(mDeviceItem.getDeviceId());

        deviceMonitoringCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                LgeLog.e("[CRS] response, Response value =" + response.isSuccessful());
                if (response.isSuccessful()) {
                    try {
                        String bodyData = response.body().string();
                        JsonObject jsonData = new JsonParser().parse(bodyData).getAsJsonObject();

                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Init mCancelReservationID");
                        // 예약된 기기 ID 리스트를 설정 값 진행 과정에서 제거
                        mCancelReservationID = null;
                        // 상태 업데이트 진행 - UI 관련된 변수 등 초기화
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Update mDeviceItem");
                        // The snapshot is read from result.snapshot in the raw JSON; a reply
                        // without it throws into the catch below, which still unblocks and redraws
                        // the card.
                        mDeviceItem.update(jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Update Background UI");

                        // 예약기기 UI 업데이트전 데이터 업데이트를 우선 진행
                        LaundryMediator.getInstance().getPaymentAlarms().updateDevice(mDeviceItem.getDeviceId(), jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"));

                        // 모니터링 데이터의 업데이트 진행
                        if (!mStoreItem.getWasherListAdapter().updateItem(mDeviceItem.getDeviceId(), jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"))) {
                            // A false result from the washer list's updateItem sends the same
                            // snapshot to the dryer list.
                            mStoreItem.getDryerListAdapter().updateItem(mDeviceItem.getDeviceId(), jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                        }
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Update Preference");
                        String deviceId = mDeviceItem.getDeviceId();
                        AddedMyItems addedMyItem = PreferenceUtils.getMyItems();
                        // The local reservation lives in three places, all cleared here: the saved
                        // items, the order-status store and the saved reserved-device list.
                        addedMyItem.cancelReservation(deviceId);
                        PreferenceUtils.updateMyItems(addedMyItem);
                        LaundryMediator.getInstance().getOrderStatusStore().removeReservation(deviceId);
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Remove New MyReservationListAdaper");
                        PreferenceUtils.removeReservedDevice(deviceId);

                        // 파이어베이스 이벤트 전송 - 예약 취소
                        if (mDeviceItem.isWasher()) {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_세탁기");
                        } else {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_건조기");
                        }
                        // 예약 안된 상태 UI로 변경

                        mReserveDevice.setText(R.string.common_button_reserve);
                        // The idle status shows payment complete only when both AlarmStore and the
                        // device report it, and otherwise available or reserving from
                        // isDeviceAvailable.
                        mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                        if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null
                                && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                            mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        } else {
                            mIdleStatusText.setText(mDeviceItem.isDeviceAvailable() ?
                                    mContext.getString(R.string.available_for_devicelist) : mContext.getString(R.string.reserving));
                        }
                        mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.crew_purple, null));
                        mReserveDevice.setBackground(mContext.getDrawable(R.drawable.btn_selector_view));
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Dismiss Dialog");
                        LoadingDialog.dismiss();
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Draw Total UI");
                        // mCancelReservationID is already null, so this full redraw is not
                        // skipped.
                        setDeviceDetailData(mDeviceItem);

                    } catch (Exception e) {
                        mCancelReservationID = null;
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                        LgeLog.e("[CRS], Occur Exception e=" + e.toString());
                        LoadingDialog.dismiss();
                        setDeviceDetailData(mDeviceItem);
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                    LgeLog.e("[CRS], Response is not successful");
                    mCancelReservationID = null;
                    LoadingDialog.dismiss();
                    setDeviceDetailData(mDeviceItem);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure clears the block and dismisses the dialog but does not redraw
                // the card; the next poll does that.
                LgeLog.e("NewDeviceDetailView", "[CRS], fail - " + t.getMessage());
                mCancelReservationID = null;
                LoadingDialog.dismiss();
                ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
            }
        });
    }
    /**
     * Runs two seconds after a successful reserve command and confirms it from a fresh snapshot.
     * The reservation counts as held when the device shows no selected course and its
     * IsReservedMode is not "OFF"; then the payment alarms and the store's device list are
     * updated, the reservation is saved with its expiry in the order-status store, the
     * reserved-device preference and the saved items, and the card shows the my-reservation state.
     * Otherwise, or on any error, an error toast is shown. Every exit path clears mReservationID
     * and dismisses the loading dialog, and all but a network failure redraw the card.
     */
    public void checkReservationStatus() {
        NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring(mDeviceItem.getDeviceId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LgeLog.e("NewDeviceDetailView", "[RS], fail - " + e.getMessage());
                mReservationID = null;
                LoadingDialog.dismiss();
                ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LgeLog.e("[RS] response, Response value =" + response.isSuccessful());
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        JsonObject jsonMonitor = new JsonParser().parse(body).getAsJsonObject();
                        LgeLog.d("NewDeviceDetailView", "[RS] response, Init mReservationID");
                        // Cleared before any drawing so the setDeviceDetailData calls below are
                        // not skipped.
                        mReservationID = null;
                        LgeLog.d("NewDeviceDetailView", "[RS] response, Update mDeviceItem");
                        mDeviceItem.update(jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                        if (mDeviceItem.getCourse() == R.string.course_not_selected && !mDeviceItem.getIsReservedMode().equals("OFF")) {
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Update Background UI");
                            LaundryMediator.getInstance().getPaymentAlarms().updateDevice(mDeviceItem.getDeviceId(), jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            boolean isWasher = mStoreItem.getWasherListAdapter().updateItem(mDeviceItem.getDeviceId(),
                                    jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            if (!isWasher) {
                                mStoreItem.getDryerListAdapter().updateItem(mDeviceItem.getDeviceId(),
                                        jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            }

                            LgeLog.d("NewDeviceDetailView", "[RS] response, Update Preference");
                            // reservation flag 16 plus the device kind: 1 for a washer, 2 for a dryer
                            int uid = 16 + (mDeviceItem.isWasher() ? 1 : 2);
                            mDeviceName = mDeviceItem.getName();
                            mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Add to MyReservationListAdapter & expired time");
                            String deviceId = mDeviceItem.getDeviceId();
                            // The store's position in the store cache and the device's position in
                            // its washer or dryer list are saved with the reservation, alongside
                            // the uid.
                            int storeIndex = LaundryMediator.getInstance().getStoreCache().indexOfStore(mStoreId);
                            StoreItem storeItem = LaundryMediator.getInstance().getStoreCache().findStore(mStoreId);
                            // uid & 1 tells the lists apart: a washer's 17 is odd and gives 1, a
                            // dryer's 18 is even and gives 0.
                            int orderIndex = (uid & 1) > 0 ? storeItem.getWasherListAdapter().indexOfDevice(deviceId)
                                    : storeItem.getDryerListAdapter().indexOfDevice(deviceId);
                            LaundryMediator.getInstance().getOrderStatusStore().updateOrAddDevice(deviceId, storeIndex, uid, orderIndex);
                            // reservation_expired_time was set by setReserve as epoch seconds plus
                            // 600; the order-status record and the saved ReservedDeviceInfo get
                            // the same value.
                            LaundryMediator.getInstance().getOrderStatusStore().updateEndTime(deviceId, reservation_expired_time);
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Add new MyReservationListAdapter");
                            PreferenceUtils.addReservedDevice(
                                    new ReservedDeviceInfo(deviceId, storeIndex, uid, orderIndex, reservation_expired_time));
                            // the ticket limit counts the reservations held in the saved items
                            AddedMyItems myItems = PreferenceUtils.getMyItems();
                            // The uid 17 or 18 is the category stored with the device, as 5 or 6
                            // is for a favorite.
                            myItems.addDevice(mStoreId, deviceId, uid);
                            PreferenceUtils.updateMyItems(myItems);

                            LgeLog.d("NewDeviceDetailView", "[RS] response, Set Btn UI");
                            if (mDeviceItem.isWasher()) {
                                sendScreenViewFBAnalytics("(카드뷰)견적예약됨_세탁기");
                            } else {
                                sendScreenViewFBAnalytics("(카드뷰)견적예약됨_건조기");
                            }

                            mReserveDevice.setText(R.string.cancel_reserve);
                            mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.round_background_orange, null));
                            mReserveDevice.setBackground(mContext.getDrawable(R.drawable.round_background_orange));
                            Glide.with(mContext).load(R.drawable.ic_reservation_white).into(ivStatusIcon);
                            vStatusIcon.setBackground(mContext.getDrawable(R.drawable.device_reservated_bg));
                            vStatusIcon.setVisibility(View.VISIBLE);
                            mStatusText.setText(mContext.getString(R.string.status_my_reservation));
                            mIdleStatusText.setText(mContext.getString(R.string.status_my_reservation));

                            LgeLog.d("NewDeviceDetailView", "[RS] response, Dismiss Dialog");
                            LoadingDialog.dismiss();
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Draw Total UI");
                            setDeviceDetailData(mDeviceItem);
                        } else {
                            // Reached when the snapshot still shows a selected course or
                            // IsReservedMode "OFF": the reservation did not take hold, so the card
                            // is redrawn from the snapshot with an error toast.
                            Log.e("NewDeviceDetailView", "[RS] response, mDeviceItem.getCourse()=" + mContext.getString(mDeviceItem.getCourse()) + "/ mDeviceItem.getIsReservedMode() = "  + mDeviceItem.getIsReservedMode());
                            LoadingDialog.dismiss();
                            setDeviceDetailData(mDeviceItem);
                            ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
                        }
                    } catch (Exception e) {
                        mReservationID = null;
                        ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
                        LgeLog.e("[RS], Occur Exception e=" + e.toString());
                        LoadingDialog.dismiss();
                        setDeviceDetailData(mDeviceItem);
                        e.printStackTrace();
                    }
                } else {
                    mReservationID = null;
                    ToastUtils.showToast(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
                    LgeLog.e("[RS], Response is not successful");
                    LoadingDialog.dismiss();
                    setDeviceDetailData(mDeviceItem);
                }
            }
        });
    }
    /**
     * Returns the Activity given to the constructor, logging an error first when it is null.
     */
    public Activity getActivity() {
        if (mActivity == null) {
            Log.e("jane.doe", "The activity for detail view is null");
        }
        return mActivity;
    }

    public View getDeviceDetailLayoutView() {
        return mDeviceDetailLayoutView;
    }

    /**
     * Entry point for the reserve and cancel dialogs, and for UpdateStatusOfReservation with
     * NONE_DIALOG_TYPE. It rejects a missing device or an empty id, starts the latency timer and
     * hands over to actionReservationWithPopupType.
     */
    public void getDeviceMonitoring(DialogType type) {
        if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e("NewDeviceDetailView", "Main getDeviceMonitoring - mDeviceItem is null");
            return;
        }
        test_Start_time = System.currentTimeMillis();
        actionReservationWithPopupType(type);
    }

    /**
     * The sheet's current visibility; the polling task reads it to decide whether to poll.
     */
    public int getVisibility() {
        return mDeviceDetailLayoutView.getVisibility();
    }

    /**
     * A device can be reserved only when it is paid through the app (payType exactly "APP"), is
     * not one of the two models isKeplerModel names, and the store's reservation flag is anything
     * but exactly "false"; for example "FALSE" still allows it.
     */
    public boolean isAvailableReservation(DeviceItem item) {
        if (!item.getPayType().equals("APP")) {
            return false;
        }
        if (isKeplerModel(item)) {
            return false;
        }
        if (!mStoreItem.getIsReservationEnable().equals("false")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True for exactly two model names; such devices cannot be reserved and show the extra course
     * row in setCourseInfo.
     */
    public boolean isKeplerModel(DeviceItem item) {
        return item.getModelNm().equals("F21KX_PAY") || item.getModelNm().equals("RH16KX_C");
    }

    /**
     * INVISIBLE hides the footer but keeps its space in the layout.
     */
    public void ivVisibleFooter() {
        vFooter.setVisibility(View.INVISIBLE);
    }

    /**
     * Redraws the reserve and pay buttons from the bound device's reservation state. Offline
     * devices get disabled buttons, and devices that cannot be reserved get updateButtonLayout's
     * rules. For reservable devices, a local order-status record decides: held locally with
     * ReservedMode "ON" keeps the cancel button and goes on to
     * check_MyReservation_With_MyDevicesStatus; held locally but "OFF" drops the stale local
     * record; "ON" without a local record is another user's and disables both buttons; "OFF"
     * without one enables them by availability, course and payment. Every other path returns
     * before the server cross-check.
     */
    public void loadReserveinfo() {
        if (mDeviceItem == null) {
            LgeLog.d("Main loadReserveinfo, mDeviceItem is null!");
            return;
        }
        LgeLog.d("NewDeviceDetailView", "Main loadReserveinfo start");

        LgeLog.hiddenPrivacyLog("NewDeviceDetailView","Main loadReserveinfo Info, mDeviceItem.getDeviceId() =" + mDeviceItem.getDeviceId());
        LgeLog.d("NewDeviceDetailView","Main loadReserveinfo Info, mDeviceItem.getReservedMode() =" + mDeviceItem.getReservedMode());
        LgeLog.d("NewDeviceDetailView","Main loadReserveinfo Info, mDeviceItem.getPayType() =" + mDeviceItem.getPayType());

        if(!mDeviceItem.isOnline()) {
            LgeLog.d("Main loadReserveinfo, mDeviceItem is offline");
            // While the store is open the buttons are disabled directly; otherwise
            // holidayAndOfflineViewSetter decides from currentOpType.
            if (currentOpType == 0) {
                mReserveDevice.setText(R.string.common_button_reserve);
                mReserveDevice.setEnabled(false);
                mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                mConfirmPayment.setEnabled(false);
                LgeLog.d("NewDeviceDetailView", "disabled_payment_btn11");
                mFindDevice.setEnabled(false);
                mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.textColorPrimaryFourth, null));
            } else {
                boolean isOffline = currentOpType == 1;
                holidayAndOfflineViewSetter(isOffline);
            }
            return;
        }

        if(!isAvailableReservation(mDeviceItem)) { // 예약이 가능한 조건(결제 방법:App)이 아니면 예약할 수 없게
            LgeLog.d("NewDeviceDetailView", "isAvailable reserve? no (impossible : "+mDeviceItem.getIsReserve()+")");
            boolean isOffline = currentOpType == 1;
            holidayAndOfflineViewSetter(isOffline);
            mReserveDevice.setEnabled(false);
            mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
            // Re-applies the store, country and offline rules after the buttons were changed
            // above.
            updateButtonLayout();
            return;
        } else {
            mReserveDevice.setEnabled(true);
            LgeLog.d("NewDeviceDetailView", "isAvailable reserve? true (impossible : "+mDeviceItem.getIsReserve()+")");
            boolean isOffline = currentOpType == 1;
            holidayAndOfflineViewSetter(isOffline);
            // Grey text when the device reports its reserve state as "IMPOSSIBLE", purple
            // otherwise.
            mReserveDevice.setTextColor(mActivity.getResources().getColor(mDeviceItem.getIsReserve().equals("IMPOSSIBLE")? R.color.textColorPrimaryFourth: R.color.crew_purple, null));
            if(!mDeviceItem.isOnline()) {
                mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.textColorPrimaryFourth, null));
                mReserveDevice.setEnabled(false);
                mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
            }
            mReserveDevice.setBackground(mContext.getDrawable(R.drawable.btn_selector_view));
            updateButtonLayout();
        }

        LgeLog.d("Main loadReserveinfo, mDeviceItem is OnLine");
        AddedMyItems items = PreferenceUtils.getMyItems();
        LgeLog.d("Main loadReserveinfo, mReserveDevice.setEnabled(true)");

        // The order-status store, not the saved items, is the local proof of a reservation made
        // from this app.
        boolean isReserved = LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1;
        if (isReserved) {
            LgeLog.d("Main loadReserveinfo, items.isReserved(mDeviceItem.getDeviceId())=true");

            if(mDeviceItem.isWasher()) {
                sendScreenViewFBAnalytics("(카드뷰)견적예약됨_세탁기");

            } else {
                sendScreenViewFBAnalytics("(카드뷰)견적예약됨_건조기");
            }
            mReserveDevice.setText(R.string.cancel_reserve);
            mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.round_background_orange, null));
            mReserveDevice.setBackground(mContext.getDrawable(R.drawable.round_background_orange));
            Glide.with(mContext).load(R.drawable.ic_reservation_white).into(ivStatusIcon);
            vStatusIcon.setBackground(mContext.getDrawable(R.drawable.device_reservated_bg));
            vStatusIcon.setVisibility(View.VISIBLE);

            mStatusText.setText(mContext.getString(R.string.status_my_reservation));
            mIdleStatusText.setText(mContext.getString(R.string.status_my_reservation));

            if (mDeviceItem.getReservedMode().equalsIgnoreCase("ON")) {
                LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=ON");
                mReserveDevice.setEnabled(true);
                if (currentOpType == 0) {
                    mConfirmPayment.setEnabled(true);
                }

                test_Start_time = System.currentTimeMillis();
            } else {
                // The device reports it is no longer held, so the local record is stale and is
                // removed from the order-status store and the saved items before the reserve
                // button is shown.
                if (mDeviceItem.getReservedMode().equalsIgnoreCase("OFF")) {
                    LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=OFF");

                    LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                    items.cancelReservation(mDeviceItem.getDeviceId());
                    PreferenceUtils.updateMyItems(items);
                    if(mDeviceItem.isWasher()) {
                        sendScreenViewFBAnalytics("(카드뷰)견적예약전_세탁기");
                    } else {
                        sendScreenViewFBAnalytics("(카드뷰)견적예약전_건조기");
                    }
                    mReserveDevice.setText(R.string.common_button_reserve);
                    mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                    if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                        mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                    } else {
                        mIdleStatusText.setText(!mDeviceItem.isDeviceAvailable() ? mContext.getString(R.string.reserving) : mContext.getString(R.string.available_for_devicelist));
                    }
                }
                // Returns for "OFF" and for any other mode, so only the "ON" case reaches the
                // server cross-check at the end.
                return;
            }

        } else {
            vStatusIcon.setVisibility(View.GONE);
            LgeLog.d("Main loadReserveinfo, items.isReserved=false");

            // "ON" without a local record means another user holds the device: reserve and pay are
            // disabled and the status reads "reserving".
            if (mDeviceItem.getReservedMode().equalsIgnoreCase("ON")) {
                LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=ON");

                mReserveDevice.setText(R.string.common_button_reserve);
                mReserveDevice.setEnabled(false);
                mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                mConfirmPayment.setEnabled(false);
                LgeLog.d("NewDeviceDetailView", "disabled_payment_btn10");

                test_Start_time = System.currentTimeMillis();

                mStatusText.setText(mContext.getString(R.string.reserving));
                mIdleStatusText.setText(mContext.getString(R.string.reserving));

            } else if (mDeviceItem.getReservedMode().equalsIgnoreCase("OFF")) {
                LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=OFF!!!");
                mReserveDevice.setText(R.string.common_button_reserve);

                if (mDeviceItem.getAvailable()) {
                    LgeLog.d("Main loadReserveinfo, mDeviceItem is available for reservation");
                    // An available device reporting reserve status "IMPOSSIBLE" with no money paid
                    // is handled as manager mode: reserve and pay are disabled.
                    if (mDeviceItem.getIsReservedStatus().equalsIgnoreCase("IMPOSSIBLE") && mDeviceItem.getPayMoney() == 0) {
                        LgeLog.d("Main loadReserveinfo, mDeviceItem is status of Manager Mode");
                        mReserveDevice.setEnabled(false);
                        mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                        mConfirmPayment.setEnabled(false);

                        LgeLog.d("NewDeviceDetailView", "disabled_payment_btn9");
                    }
                    else if (mDeviceItem.getCourse() == R.string.course_not_selected) {
                        // No course selected yet: reserve is enabled, and pay as well while the
                        // store is open.
                        if(mDeviceItem.isWasher()) {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_세탁기");
                        } else {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_건조기");
                        }
                        mReserveDevice.setEnabled(true);
                        if (currentOpType == 0) {
                            mConfirmPayment.setEnabled(true);
                        }
                        return;
                    } else if(mDeviceItem.getPayMoney() == 0) {
                        mReserveDevice.setEnabled(true);
                        mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.clickable_words, null));
                        mConfirmPayment.setEnabled(true);
                        LgeLog.d("NewDeviceDetailView", "disabled_payment_btn8");
                        LgeLog.d("Main loadReserveinfo, mDeviceItem.getPayMoney() == 0");
                    } else {
                        mReserveDevice.setEnabled(true);
                        mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.clickable_words,null));
                        mConfirmPayment.setEnabled(true);
                        LgeLog.d("NewDeviceDetailView", "disabled_payment_btn20");
                    }
                } else {
                    // An unavailable device cannot be reserved; the pay button keeps what
                    // updateButtonLayout set above.
                    LgeLog.d("Main loadReserveinfo, mDeviceItem is NOT available for reservation");
                    mReserveDevice.setEnabled(false);
                    mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                    LgeLog.d("NewDeviceDetailView", "disabled_payment_btn7");
                }
                return;
            } else {
                // A mode that is neither "ON" nor "OFF" disables reserve; the not-supported toast
                // appears when the mode is empty.
                if (mDeviceItem.getReservedMode() == null ||  mDeviceItem.getReservedMode().equalsIgnoreCase("")) {
                    ToastUtils.showToast(mContext, mContext.getString(R.string.toast_reservation_not_support), Toast.LENGTH_SHORT);
                }
                mReserveDevice.setEnabled(false);
                mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                return;
            }
        }
        // Reached only when the device is held locally and reports "ON".
        check_MyReservation_With_MyDevicesStatus();
    }
    /**
     * Refreshes the bound device on every polling tick: it fetches the monitoring data, applies
     * result.snapshot to mDeviceItem and redraws the card. The reply is ignored if the sheet was
     * hidden meanwhile, and failures are ignored so the next tick retries. Each redraw ends in
     * UpdateStatusOfReservation, so every successful poll also starts a second monitoring request.
     */
    public void pollingDeviceInfo() {
        // Without a network module there is no poll this tick.
        if (NetworkModule.getInstance() == null) return;
        LgeLog.d("pollingForPayInfo", "self calling : " + mDeviceItem.getDeviceId()
                + "\n" + " store id : " + mStoreId + "\n"
                + " bottom sheet id : "+mDeviceDetailLayoutView.getId());
        NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring(mDeviceItem.getDeviceId())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            try {
                                // The sheet may have closed while the request was in flight, and
                                // once hidden the layout listener may already have cleared
                                // mDeviceItem.
                                if (mDeviceDetailLayoutView.getVisibility() != View.VISIBLE) return;
                                if (response.body() != null) {
                                    String jsonString = response.body().string();
                                    JsonObject rootObj = new JsonParser().parse(jsonString).getAsJsonObject();
                                    JsonObject resultObj = rootObj.getAsJsonObject("result");
                                    JsonObject snapshotObj = resultObj != null ? resultObj.getAsJsonObject("snapshot") : null;

                                    if (snapshotObj != null && mDeviceItem != null) {
                                        mDeviceItem.update(snapshotObj);
                                        // runOnUiThread runs the action at once when already on
                                        // the UI thread and posts it otherwise.
                                        mActivity.runOnUiThread(() -> setDeviceDetailData(mDeviceItem));
                                    } else {LgeLog.e("NewDeviceDetailView", "Snapshot or mDeviceItem is null");}
                                } else {LgeLog.e("NewDeviceDetailView", "Response body is null");}
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Failures are dropped silently; the timer tries again three seconds later.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {}
                });
    }
    /**
     * Sets the pay button's normal handler. With a bound device, a click logs a "pay" event, opens
     * the additional-payment screen when mIsAdditionalPay is set and the QR_SCAN path otherwise,
     * then hides the sheet; without one it shows the no-device toast. The paid card can replace
     * this handler, so setDeviceDetailData registers it again on each bind.
     */
    public void register_Payment_OnClickListener() {
        mConfirmPayment.setOnClickListener(new OnSingleClickListener(true) {
            @Override
            public void onSingleClick(View v) {
                LgeLog.d("payment", "on device item's status : "
                        + (mDeviceItem != null ? mDeviceItem.getPayAvailable() : null));
                if (mDeviceItem != null) {
                    Bundle data = new Bundle();
                    AnalyticsHelper.AnalyticsLogger.logEvent("pay", data);
                    Bundle params = new Bundle();
                    params.putString("name", mDeviceItem.getName());
                    params.putString("type1", mContext.getString(R.string.title_start_payment));
                    params.putString("type2", mDeviceItem.isWasher() ? mContext.getString(R.string.text_washer) : mContext.getString(R.string.text_dryer));
                    if (mIsAdditionalPay) {
                        startActivity(ACTIVITY_TYPE.ADDITIONAL_PAY);
                    } else {
                        startActivity(ACTIVITY_TYPE.QR_SCAN);
                    }
                    // The sheet is hidden only after startActivity, which still reads mDeviceItem;
                    // hiding leads the layout listener to clear it.
                    mDeviceDetailLayoutView.setVisibility(View.GONE);
                } else {
                    ToastUtils.showToast(mContext,
                            mContext.getString(R.string.no_available_device_payment),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }
    /**
     * Sets the reserve button's handler for the bound device; with no device it only logs. A click
     * chooses by state: a selected course shows the device-occupied dialog; "OFF" with no local
     * record checks the ticket limit and offers the reserve confirmation; "OFF" with a stale local
     * record removes it and offers the same confirmation; "ON" with a local record offers
     * cancellation. In each confirmation one button redraws the card and the other starts
     * getDeviceMonitoring with the dialog's type, which leads to setReserve or cancelReserve.
     */
    public void register_ReserveDevice_OnClickLitener() {
        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 1");
        if (mDeviceItem != null) {
            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, mDeviceItem is not null");
            mReserveDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle data = new Bundle();
                    data.putString("type", mContext.getString(mDeviceItem.isWasher() ? R.string.text_washer : R.string.text_dryer));
                    data.putString("name", mDeviceItem.getAlias());
                    mDeviceName = mDeviceItem.getName();
                    mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
                    AddedMyItems items = PreferenceUtils.getMyItems();
                    if(!mDeviceItem.getCourseNum().equalsIgnoreCase("NOT_SELECTED")) {
                        DialogHelper.createAndShowDialog(mActivity,
                                DialogType.RESERVATION_DEVICE_OCCUPIED, null, (view4) -> {

                                }, null);
                    } else if (mDeviceItem.getReservedMode().equals("OFF") && LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) == -1) {
                        // Example: with DEFAULT_RESERVATION_TICKETS reservations already saved, a
                        // further one shows the restriction dialog instead of the confirmation.
                        if (items.getReservationSize() >= Constants.DEFAULT_RESERVATION_TICKETS) {
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, Restrict Popup");
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, items.getReservationSize() =" + items.getReservationSize());
                            DialogHelper.createAndShowDialog(mActivity,
                                    DialogType.ERROR_RESTRICT_SET_RESERVE_RESPONSE,
                                    (view4) -> setDeviceDetailData(mDeviceItem),
                                    (view4)->{},
                                    null);
                        } else {
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, Reserved Popup");
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                            DialogHelper.createAndShowDialog(mActivity,
                                    DialogType.RESERVATION_CONFIRM,
                                    (view4) -> setDeviceDetailData(mDeviceItem),
                                    (view4)->getDeviceMonitoring(DialogType.RESERVATION_CONFIRM), data);
                        }
                    } else if (mDeviceItem.getReservedMode().equals("OFF") && LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                        // Reserve mode off but still reserved: delete the old data, then show the reservation popup
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, Delete Old Data and Reserved Popup");
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                        // The stale record is removed before the dialog opens, so even declining
                        // leaves the device without a local reservation.
                        LaundryMediator.getInstance().getOrderStatusStore().removeReservation(mDeviceItem.getDeviceId());
                        items.cancelReservation(mDeviceItem.getDeviceId());
                        PreferenceUtils.updateMyItems(items);
                        if (mDeviceItem.isWasher()) {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_세탁기");
                        } else {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_건조기");
                        }
                        mReserveDevice.setText( R.string.common_button_reserve);
                        mReserveDevice.setEnabled(true);
                        // Pay is re-enabled only while the store is open.
                        if(currentOpType == 0)  mConfirmPayment.setEnabled(true);
                        DialogHelper.createAndShowDialog(mActivity,
                                DialogType.RESERVATION_CONFIRM,
                                (view4) -> setDeviceDetailData(mDeviceItem),
                                (view4)->getDeviceMonitoring(DialogType.RESERVATION_CONFIRM),
                                data);
                    } else if (mDeviceItem.getReservedMode().equals("ON") && LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1) {
                        // Reserve mode on and reserved: offer to cancel the reservation
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 4 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                        if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) == -1) {
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 5 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                        } else {
                            DialogHelper.createAndShowDialog(mActivity,
                                    DialogType.RESERVATION_CANCEL_CONFIRM,
                                    (view4) -> setDeviceDetailData(mDeviceItem),
                                    (view4)->getDeviceMonitoring(DialogType.RESERVATION_CANCEL_CONFIRM),
                                    data);
                        }
                    } else {
                        // Any other combination, such as "ON" without a local record, only logs.
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 6 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(mDeviceItem.getDeviceId()) != -1));
                    }
                }
            });
        } else {
            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, mDeviceItem is null!!!!");
        }
    }
    public void setConfirmPaymentSelect(boolean select) {
        mConfirmPayment.setEnabled(select);
    }
    /**
     * Fills the course price list: one row per course, using up to the six row slots, each with
     * the course name and price. Prices are stored in minor units and divided by ten to the power
     * of the currency's fraction digits, then prefixed with the store's currency symbol; 2500 with
     * 2 digits becomes 25.00. On API 24 and later, a device whose locale country is "KR" uses
     * "#,##0" grouping instead, so 2500 with 0 digits shows 2,500. An offline device shows "-" in
     * a dimmed color. The course list may hold at most six entries, the number of slots.
     */
    public void setCourseInfo(DeviceItem deviceItem) {
        TextView[] costViews = new TextView[6];;

        View[] costLayouts = new View[6];
        View costLayout1 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_list1);
        View costLayout2 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_list2);
        View costLayout3 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_list3);
        View costLayout4 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_list4);
        View costLayout5 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_list5);
        View costLayout6 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_list6);

        costLayouts[0] =  costLayout1;
        costLayouts[1] =  costLayout2;
        costLayouts[2] =  costLayout3;
        costLayouts[3] =  costLayout4;
        costLayouts[4] =  costLayout5;
        costLayouts[5] =  costLayout6;

        TextView[] nameViews = new TextView[6];;
        TextView nameView1 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit1);
        TextView nameView2 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit2);
        TextView nameView3 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit3);
        TextView nameView4 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit4);
        TextView nameView5 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit5);
        TextView nameView6 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_name_unit6);

        TextView costView1 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit1);
        TextView costView2 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit2);
        TextView costView3 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit3);
        TextView costView4 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit4);
        TextView costView5 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit5);
        TextView costView6 = mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit6);

        nameViews[0] = nameView1;
        nameViews[1] = nameView2;
        nameViews[2] = nameView3;
        nameViews[3] = nameView4;
        nameViews[4] = nameView5;
        nameViews[5] = nameView6;

        costViews[0] = costView1;
        costViews[1] = costView2;
        costViews[2] = costView3;
        costViews[3] = costView4;
        costViews[4] = costView5;
        costViews[5] = costView6;

        // The extra course row and its divider are shown for the two models isKeplerModel names
        // and hidden for all others; the check repeats each iteration with the same result.
        for (int index = 0; index < deviceItem.getCourseList().length; index++) {
            if(isKeplerModel(mDeviceItem)){
                mKeplerAdditionalCourse.setVisibility(View.VISIBLE);
                if(mDivider4 != null)
                    mDivider4.setVisibility(View.VISIBLE);
            }else{
                mKeplerAdditionalCourse.setVisibility((View.GONE));
                if(mDivider4 != null)
                    mDivider4.setVisibility(View.GONE);
            }
            // Only rows that have a course are made visible here; rows past the list keep whatever
            // visibility they had.
            costLayouts[index].setVisibility(View.VISIBLE);
            nameViews[index].setText(mContext.getString(deviceItem.getCourseList()[index]));
            String location = mDeviceItem.getLocale().getCountry();
            String symbol = "";
            if(mStoreItem != null && mStoreItem.getCurrencySymbol()!= null)
            {
                symbol = mStoreItem.getCurrencySymbol();
            }
            int fractionDigits = mDeviceItem.getCurrencyFractionDigits();
            // Example: 1234 minor units with 2 fraction digits gives 1234 / 100 = 12.34.
            double courseCost = mDeviceItem.getCourseCostList()[index] / Math.pow(10, fractionDigits);
            // 2 fraction digits build "%.2f"; 0 digits build "%.0f", which prints a whole number.
            String decimalPoint = "%." + Integer.toString(fractionDigits) + "f";
            LgeLog.d("NewDeviceDetailView", "Locale=" + location + ", Symbol=" + symbol + ", Price=" + courseCost + ", Fraction Digits=" + fractionDigits + ", Decimal Point=" + decimalPoint);
            if (deviceItem.getCourseCostList() == null) {
                costViews[index].setText("-");
            } else if (Build.VERSION.SDK_INT >= 24) {
                if(location.equals("KR")) {
                    DecimalFormat df = new DecimalFormat("#,##0");
                    costViews[index].setText(symbol + df.format(courseCost));
                }
                else                               costViews[index].setText(symbol+String.format(decimalPoint, courseCost));
            } else {
                costViews[index].setText(symbol+String.format(decimalPoint, courseCost));
            }

            // Offline overrides the formatted price with "-"; the continue skips only the color
            // when no Context is set.
            if (!deviceItem.isOnline()) {
                costViews[index].setText("-");
                if(mContext == null) continue;
                costViews[index].setTextColor(mContext.getResources().getColor(R.color.color_price_dim,null));
            }else{
                if(mContext == null) continue;
                costViews[index].setTextColor(mContext.getResources().getColor(R.color.app_bar_title_color,null));
            }

        }
    }

    // This method is being used to bind data of selected device.
    public void setDeviceDetailData(DeviceItem deviceItem) {
        // Binds deviceItem to the sheet and redraws it. It returns unchanged while a reserve or
        // cancel for this device awaits its check, and while another device is bound. Otherwise it
        // records the device as selected, resets the additional-pay state, recomputes
        // currentOpType and rebuilds the alarm list, then picks a card: any error or running state
        // gives the running card; a device with a payment alarm gives the paid card while
        // available and the offline card when offline; any other device gives the idle card.
        // Remaining time, prices and progress follow, and UpdateStatusOfReservation closes the
        // bind.
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - deviceId=" + deviceItem.getDeviceId());
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - mReservationID=" + mReservationID);
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - mCancelReservationID=" + mCancelReservationID);

        // mStoreItem must be non-null on entry, since these logs read it before the lookup below.
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - getIsPGEnable = " + mStoreItem.getIsPGEnable());
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - getIsReservationEnable = " + mStoreItem.getIsReservationEnable());

        // Blocks redraws of a device whose reserve command awaits checkReservationStatus; that
        // check clears the id and then calls this method again.
        if (mReservationID != null && !mReservationID.equals("") && mReservationID.equalsIgnoreCase(deviceItem.getDeviceId())) {
            LgeLog.e(
                    "NewDeviceDetailView",
                    "setDeviceDetailData, My Reservation Process is doing, so can't update UI");
            return;
        }
        // Same block for a pending cancel; the fields are static, so a pending action started by
        // another instance blocks this one too.
        if (mCancelReservationID != null && mCancelReservationID != "" && mCancelReservationID.equalsIgnoreCase(deviceItem.getDeviceId())) {
            LgeLog.e(
                    "NewDeviceDetailView",
                    "setDeviceDetailData, My Reservation Process is doing, so can't update UI");
            return;
        }

        LgeLog.e("NewDeviceDetailView", "current selected device item : " + currentSelectedDeviceId);
        // A sheet bound to one device ignores data for another; hiding the sheet empties
        // currentSelectedDeviceId and allows a new device.
        if (!currentSelectedDeviceId.isEmpty() &&
                !currentSelectedDeviceId.equalsIgnoreCase(deviceItem.getDeviceId())) {
            LgeLog.e("NewDeviceDetailView", "not matched current selected device item : " +
                    "\ncurrent item : " + currentSelectedDeviceId +
                    "\nitem : " + deviceItem.getDeviceId());
            return;
        }

        mDeviceItem = deviceItem;
        LaundryMediator.getInstance().setSelectedDevice(mDeviceItem);
        currentSelectedDeviceId = deviceItem.getDeviceId();
        // Looked up again so a store id changed through setStoreId takes effect from here on.
        mStoreItem = LaundryMediator.getInstance().getStoreCache().findStore(mStoreId);
        String deviceId = mDeviceItem.getDeviceId();
        // Reset on every bind; the idle card sets it again when the selected course costs more
        // than was paid.
        mIsAdditionalPay = false;
        // Re-registered because the paid card may have replaced the pay button's handler on an
        // earlier bind.
        register_Payment_OnClickListener();

        // Must run before the card logic, which enables pay only while currentOpType is 0.
        setCurrentOpType();

        AddedMyItems myItems = PreferenceUtils.getMyItems();
        mFavoriteDevice.setBackgroundResource(R.drawable.btn_favorite_device_common);
        // The favorite mark is decided by isFavoritDevice with the device id alone.
        if (myItems.isFavoritDevice(deviceId)) {
            mFavoriteDevice.setSelected(true);
        } else {
            mFavoriteDevice.setSelected(false);
        }

        // The list's scroll position is saved before setAdapter resets it and restored right
        // after.
        int index = listRoot.getFirstVisiblePosition();
        View firstChildView = listRoot.getChildAt(0);
        int top = (firstChildView == null) ? 0 : firstChildView.getTop();

        // alarmItems rebuilds the rows; the adapter also gets the remaining minutes and the shared
        // checkedStateMap.
        adapter = new AlarmTypeAdapter(mContext, alarmItems(), mDeviceItem.getRemain(), checkedStateMap);

        listRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LgeLog.d("alarm_list", "real_selected_item : " + position);
                // The adapter position becomes a child index by subtracting the first visible
                // position; a row whose view is disabled, or that is scrolled away, only toggles
                // the panel.
                View childView = listRoot.getChildAt(position - listRoot.getFirstVisiblePosition());

                if (childView != null && childView.isEnabled()) {
                    checkedStateMap.clear();
                    checkedStateMap.put(position, true);
                    alarmChecker(position, true);
                }
                // Every tap toggles the panel, closing it after a choice.
                viewBottomSheet();
            }
        });

        listRoot.setAdapter(adapter);
        listRoot.setSelectionFromTop(index, top);


        // tvAlarm must be found before setSelectedAlarmButtons below, which writes the selected
        // label into it through alarmChecker.
        tvAlarm = mDeviceDetailLayoutView.findViewById(R.id.tvAlarm);
        layoutAlarmButton = mDeviceDetailLayoutView.findViewById(R.id.layout_alarm_button);

        layoutAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBottomSheet();
            }
        });


        // These two views are what viewBottomSheet toggles; their listeners are attached anew on
        // every bind.
        device_alarm = mDeviceDetailLayoutView.findViewById(R.id.device_alarm);
        vDimmingView = mDeviceDetailLayoutView.findViewById(R.id.dimmingView);
        vDimmingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBottomSheet();
            }
        });

        // Restore the stored alarm; it is dropped when the remaining time is already within it
        mIsSetAlarm = AlarmStore.getInstance().hasStoredValue(mDeviceItem.getDeviceId(), "alarm");
        // Example: a stored 20-minute alarm with 15 minutes left is shown as off, while with 45
        // left the 20-minute row is checked; a stored value of 0 or -1 is also shown as off.
        if (mIsSetAlarm) {
            mAlarmtime = AlarmStore.getInstance().getStoredAlarm(mDeviceItem.getDeviceId());
            if (mAlarmtime > 0) {
                if (mDeviceItem != null && mDeviceItem.getRemain() <= mAlarmtime) {
                    mIsSetAlarm = false;
                }
            } else {
                mIsSetAlarm = false;
            }
        }
        // With mIsSetAlarm false the time is ignored and the row recorded in checkedStateMap is
        // re-checked.
        setSelectedAlarmButtons(mIsSetAlarm, mAlarmtime);

        mDeviceName_card.setText(mDeviceItem.getName());
        mDeviceName_card.setContentDescription(mDeviceItem.getName()+", ");

        // A tap moves screen-reader focus to the name; the course row below does the same.
        mDeviceName_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceName_card.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        mDeviceDetailLayoutView.findViewById(R.id.rvSelCourse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeviceDetailLayoutView.findViewById(R.id.rvSelCourse).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        // card view modes
        final int CARDVIEW_DEVICE_REST = 0;
        final int CARDVIEW_DEVICE_IDLE = 1;
        final int CARDVIEW_DEVICE_RUNNING = 2;
        final int CARDVIEW_DEVICE_PAID = 3;
        final int CARDVIEW_DEVICE_OFFLINE = 4;

        // The initial value 0 has no case in the switch: a device with a payment alarm that is
        // unavailable, online and not running keeps it and reaches the default branch, which only
        // logs.
        int card_view_device_status = CARDVIEW_DEVICE_REST;// init value
        // Any error code selects the running card, whose error block shows the message and the
        // inquire button.
        if (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO) {
            // RUNNING 2
            card_view_device_status = CARDVIEW_DEVICE_RUNNING;
            LgeLog.d("NewDeviceDetailView", "device_status : CARDVIEW_DEVICE_RUNNING1");
        } else {
            // Devices with a payment alarm get the paid card while available, the running card in
            // a running state, and the offline card when offline.
            if (LaundryMediator.getInstance().getPaymentAlarms().containsDevice(mDeviceItem.getDeviceId())) {
                if (mDeviceItem.getAvailable()) {
                    // PAID 1
                    card_view_device_status = CARDVIEW_DEVICE_PAID;
                    LgeLog.d("NewDeviceDetailView", "device_status : CARDVIEW_DEVICE_PAY1");
                } else {
                    if (mDeviceItem.getStateName() == R.string.drying_ing
                            || mDeviceItem.getStateName() == R.string.washing_ing
                            || mDeviceItem.getStateName() == R.string.spinning_ing
                            || mDeviceItem.getStateName() == R.string.device_status_pause
                            || mDeviceItem.getStateName() == R.string.cooling_ing
                            || mDeviceItem.getStateName() == R.string.rinsing_ing) {
                        // RUNNING 2
                        card_view_device_status = CARDVIEW_DEVICE_RUNNING;
                        LgeLog.d("NewDeviceDetailView","device_status : CARDVIEW_DEVICE_RUNNING2");
                    } else if (!mDeviceItem.isOnline()) {
                        card_view_device_status = CARDVIEW_DEVICE_OFFLINE;
                        LgeLog.d("NewDeviceDetailView", "device_status : CARDVIEW_DEVICE_OFFLINE1");
                    }
                }
            } else {
                if (mDeviceItem.getAvailable()) {
                    // IDLE 1
                    card_view_device_status = CARDVIEW_DEVICE_IDLE;
                    LgeLog.d("NewDeviceDetailView", "device_status : CARDVIEW_DEVICE_IDLE1");
                } else {
                    // IDLE 2
                    card_view_device_status = CARDVIEW_DEVICE_IDLE;
                    LgeLog.d("NewDeviceDetailView", "device_status : CARDVIEW_DEVICE_IDLE2");
                }
            }

            // A running state overrides the paid and idle choices made above.
            if (mDeviceItem.getStateName() == R.string.drying_ing
                    || mDeviceItem.getStateName() == R.string.washing_ing
                    || mDeviceItem.getStateName() == R.string.spinning_ing
                    || mDeviceItem.getStateName() == R.string.device_status_pause
                    || mDeviceItem.getStateName() == R.string.cooling_ing
                    || mDeviceItem.getStateName() == R.string.rinsing_ing) {
                // RUNNING 2
                card_view_device_status = CARDVIEW_DEVICE_RUNNING;
            }
        }

        LgeLog.d("NewDeviceDetailView", "current_device_state_name : " + mDeviceItem.getState() + " / " + mDeviceItem.getStateName());
        // The status color and the error message are reset on each bind; the error block sets them
        // again.
        mStatusText.setTextColor(mActivity.getColor(R.color.black));
        mDeviceDetailLayoutView.findViewById(R.id.vErrorMsg).setVisibility(View.GONE);

        switch (card_view_device_status) {
            case CARDVIEW_DEVICE_IDLE: {

                LgeLog.e("NewDeviceDetailView","idle card view mode!!");

                mDeviceCardIdle.setVisibility(View.VISIBLE);
                mDeviceCardRunning.setVisibility(View.GONE);
                mDeviceCardPaymentResult.setVisibility(View.GONE);
                mCostInfo.setVisibility(View.VISIBLE);
                mGuideText.setVisibility(View.GONE);

                // Closed-day handling runs first, then pay is re-enabled while the store is open.
                holidayAndOfflineViewSetter(currentOpType == 1);

                if (currentOpType == 0) {
                    mConfirmPayment.setEnabled(true);
                }

                if (mDeviceItem.getAvailable()) {

                    // A course is already selected on the machine: the card shows it, plus
                    // guidance when a payment has been completed.
                    if (mDeviceItem.getCourse() != R.string.course_not_selected) {

                        // mIsNonRefundSelect 결제한 코스
                        int mIsNonRefundSelect = PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId());
                        Log.e("NewDeviceDetailView", "Guide Text Start ---------------------------------------------------------");
                        Log.e("NewDeviceDetailView", "Guide Text: isPay : " + AlarmStore.getInstance().hasCompletePayment(mDeviceItem));
                        Log.e("NewDeviceDetailView", "Guide Text: getIsPayStatus : " + mDeviceItem.getIsPayStatus());
                        Log.e("NewDeviceDetailView", "Guide Text: mIsNonRefundSelect(결제한 코스) : " + mIsNonRefundSelect + ", 코스이름 : " +
                                (mIsNonRefundSelect == -1 ? "선택안됨" : mContext.getString(mIsNonRefundSelect)));
                        Log.e("NewDeviceDetailView", "Guide Text: mIsNonRefundSelect(지금선택한 코스) : " + mDeviceItem.getCourse() + ", 코스이름 : " +
                                mContext.getString(mDeviceItem.getCourse()));
                        Log.e("NewDeviceDetailView", "Guide Text: --getPayMoney : " + mDeviceItem.getPayMoney());


                        // Guidance replaces the price list only when both AlarmStore and the
                        // device report the payment as done.
                        if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) &&
                                mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                            mCostInfo.setVisibility(View.GONE);
                            mGuideText.setVisibility(View.VISIBLE);

                            Log.e("NewDeviceDetailView", "Guide Text: --total paid price : " +
                                    Long.valueOf(PreferenceUtils.getString("total_paid_price", "0")));
                            Log.e("NewDeviceDetailView", "Guide Text: --selected course price is '" +
                                    compareCoursePriceWithTotal(mDeviceItem.getCourse()).name() + "'");

                            // HIGH means the selected course costs more than was paid, so pay
                            // stays enabled as an additional payment and the additional-pay layout
                            // opens the ADDITIONAL_PAY screen.
                            if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.HIGH) {
                                Log.e("NewDeviceDetailView", "Display Guide Text(0): Selected course's cost is greater than paid course's cost");
                                mGuideTextContents.setText(R.string.press_another_cycle_or_make_payment);

                                if (currentOpType == 0) {
                                    mConfirmPayment.setEnabled(true);
                                }
                                mIsAdditionalPay = true;
                                // 추가결제
                                mDeviceDetailLayoutView.findViewById(R.id.layout_find_device_additional_pay).setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        startActivity(ACTIVITY_TYPE.ADDITIONAL_PAY);
                                    }
                                });
                            } else {
                                if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.SAME) {
                                    Log.e("NewDeviceDetailView", "Display Guide Text(1): Selected course's cost is same with paid course's cost");
                                    mGuideTextContents.setText(String.format(mContext.getString(R.string.standby_des),
                                            mDeviceItem.isDryer() ? mContext.getString(R.string.dryer) : mContext.getString(R.string.washer)));

                                } else if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.LOW) {
                                    Log.e("NewDeviceDetailView", "Display Guide Text(2): Selected course's cost is less than paid course's cost");
                                    mGuideTextContents.setText(R.string.please_run_the_machine_with_the_paid_cycle);
                                } else {
                                    Log.e("NewDeviceDetailView", "Display Guide Text(3)");
                                    mGuideTextContents.setText(String.format(mContext.getString(R.string.standby_des),
                                            mDeviceItem.isDryer() ? mContext.getString(R.string.dryer) : mContext.getString(R.string.washer)));

                                }
                                Log.e("NewDeviceDetailView", "End Guide Text");

                                // For SAME and LOW nothing more is due, so pay is disabled and the
                                // additional-pay flag cleared.
                                mConfirmPayment.setEnabled(false);
                                LgeLog.d("NewDeviceDetailView", "disabled_payment_btn4");
                                mIsAdditionalPay = false;
                                Log.e("NewDeviceDetailView", "Guide Text End---------------------------------------------------------");
                            }
                            mStatusText.setText(mContext.getString(R.string.state_payment_complete));
                            mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        } else {
                            // No completed payment: a leftover paid-course record for the device
                            // is removed.
                            if (mIsNonRefundSelect != -1) {
                                Log.e("NewDeviceDetailView", "setDeviceDetailData: mIsNonRefundSelect : reset1 =" + mIsNonRefundSelect);
                                PreferenceUtils.removeMyPaidItemInfo(mDeviceItem.getDeviceId());
                            }
                            //결제한 항목이 없는 상태임.
                            mCostInfo.setVisibility(View.VISIBLE);
                            // With no payment the price list is shown and the guidance hidden.
                            mGuideText.setVisibility(View.GONE);

                            mStatusText.setText(mContext.getString(R.string.standby));
                            mIdleStatusText.setText(mContext.getString(R.string.standby));
                        }
                        mSelectedCourseName.setText(mContext.getString(R.string.course_selected));
                        mSelectedCourse.setText(mDeviceItem.getCourse());
                        mCourseTimeGuideString.setVisibility(View.INVISIBLE);
                        mReserveDevice.setEnabled(true);
                    } else {
                        mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                        if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) && mDeviceItem != null &&
                                mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                            mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        } else if (!mDeviceItem.isDeviceAvailable()) {
                            mIdleStatusText.setText(mContext.getString(R.string.reserving));
                        } else {
                            mIdleStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                        }
                        // Estimated minutes for the default course. A washer adds wash time, rinse
                        // time times rinse count, a fixed 6 and an extra term of 6, or 2 for the
                        // delicate course; a dryer uses its regular cycle time. Example: wash 20,
                        // rinse 8 done twice: 20 + 16 + 6 + 6 = 48 minutes.
                        int extraPower = 0;
                        int course_time = 0;
                        if (mDeviceItem.isWasher()) {
                            if (mDeviceItem.getCourse() == R.string.course_washer_delicate) {
                                extraPower = 2;
                            } else {
                                extraPower = 6;
                            }
                            course_time = mDeviceItem.getWashTime2()
                                    + (mDeviceItem.getRinseTime2() * mDeviceItem.getNumberOfRinse2())
                                    + 6
                                    + extraPower;
                        } else {
                            course_time = mDeviceItem.getRegularPriceCycleTimeCourse2();
                        }

                        LgeLog.e("NewDeviceDetailView", "course_time=" + course_time);

                        if (mDeviceItem.isWasher()) {
                            LgeLog.e("NewDeviceDetailView", "getWashTime2=" + mDeviceItem.getWashTime2());
                            LgeLog.e("NewDeviceDetailView", "getRinseTime2=" + mDeviceItem.getRinseTime2());
                            LgeLog.e("NewDeviceDetailView", "getNumberOfRinse2=" + mDeviceItem.getNumberOfRinse2());
                        } else {
                            LgeLog.e("NewDeviceDetailView", "getRegularPriceCycleTimeCourse2=" + mDeviceItem.getRegularPriceCycleTimeCourse2());
                        }
                        mSelectedCourseName.setText(mContext.getString(R.string.course_default));
                        if (mDeviceItem.isWasher()) {
                            // The estimate is shown only when all its inputs are positive;
                            // otherwise "-" appears and the guide line is hidden.
                            if (mDeviceItem.getWashTime2() > 0 && mDeviceItem.getRinseTime2() > 0 &&
                                    mDeviceItem.getNumberOfRinse2() > 0) {
                                mSelectedCourse.setText(Integer.toString(course_time) + mContext.getString(R.string.time_min));
                                mCourseTimeGuideString.setVisibility(View.VISIBLE);
                            } else {
                                mSelectedCourse.setText("-");
                                mCourseTimeGuideString.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            if (mDeviceItem.getRegularPriceCycleTimeCourse2() > 0) {
                                mSelectedCourse.setText(Integer.toString(course_time) + mContext.getString(R.string.time_min));
                                mCourseTimeGuideString.setVisibility(View.VISIBLE);
                            } else {
                                mSelectedCourse.setText("-");
                                mCourseTimeGuideString.setVisibility(View.INVISIBLE);
                            }
                        }
                    }

                    // show a machine image.
                    if(mDeviceItem.isWasher()) {
                        Glide.with(mContext).load(R.drawable.ic_wash_device_act_small).into(mIdleIcon);
                        if (mContext != null) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_washer_image));
                        }
                    } else {
                        Glide.with(mContext).load(R.drawable.ic_dry_device_act_small).into(mIdleIcon);
                        if (mContext != null) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_dryer_image));
                        }
                    }
                } else if (!mDeviceItem.isOnline()) {
                    // An unavailable device that is offline shows offline texts and the dimmed
                    // image; one that is unavailable but online keeps its earlier texts.
                    mStatusText.setText(R.string.device_state_offline);
                    mIdleStatusText.setText(R.string.device_state_offline);
                    mSelectedCourseName.setText(mContext.getString(R.string.course_default));
                    mSelectedCourse.setText("-");
                    mCourseTimeGuideString.setVisibility(View.INVISIBLE);

                    Glide.with(mContext).load(mDeviceItem.isDryer() ?
                            R.drawable.ic_dry_device_dim_small :
                            R.drawable.ic_wash_device_dim_small).into(mIdleIcon);

                    if (mDeviceItem.isWasher()) {
                        if (mContext != null) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_washer_image)
                                    + " " + mContext.getString(R.string.device_state_offline));
                        }
                    } else {
                        if (mContext != null) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_dryer_image)
                                    + " " + mContext.getString(R.string.device_state_offline));
                        }
                    }
                }

                break;
            }
            case CARDVIEW_DEVICE_RUNNING: {

                LgeLog.e("NewDeviceDetailView","running card view mode!!");

                mDeviceCardIdle.setVisibility(View.GONE);
                mDeviceCardPaymentResult.setVisibility(View.GONE);
                mDeviceCardRunning.setVisibility(View.VISIBLE);

                mButtonTopOff = (Button) mDeviceDetailLayoutView.findViewById(R.id.add_laundry);

                // The top-off handler is replaced on each running bind with one that also logs a
                // "dryer_add" event.
                mButtonTopOff.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        try {
                            Bundle bundle = new Bundle();
                            bundle.putString("center_name", mStoreItem.getName());
                            bundle.putString("center_id", mStoreItem.getStoreId());

                            boolean isMyStore = LaundryMediator.getInstance().isMyStore(mStoreItem.getStoreId());
                            bundle.putString("wish_center", isMyStore ? "yes" : "no");
                            bundle.putString("machine_sort", mDeviceItem.getDeviceType());
                            bundle.putString("model_name", mDeviceItem.getModelNm());
                            bundle.putString("machine_name", mDeviceItem.getName());
                            bundle.putString("status", mDeviceItem.getState());
                            AnalyticsHelper.AnalyticsLogger.logEvent("dryer_add", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        LaundryMediator.getInstance().setSelectedStore(mStoreItem);
                        startActivity(ACTIVITY_TYPE.TOP_OFF);
                    }
                });

                ivError.setVisibility(View.GONE);
                ivPause.setVisibility(View.GONE);
                mButtonTopOff.setVisibility(View.VISIBLE);
                mDeviceDetailLayoutView.findViewById(R.id.ivPauseBg).setVisibility(View.GONE);
                // Starts from a clean running state; pause, error and offline below hide or
                // replace parts of it.
                mRemainigPercentText.setVisibility(View.VISIBLE);

                // set running animation
                String videoPath = "android.resource://" + mContext.getPackageName() +
                        (mDeviceItem.getStateName() == R.string.drying_ing ?
                                "/raw/mp4_status_dry_drying" :
                                (mDeviceItem.getStateName() == R.string.washing_ing ?
                                        "/raw/mp4_status_wash_washing" :
                                        (mDeviceItem.getStateName() == R.string.spinning_ing ?
                                                "/raw/mp4_status_wash_spinning" :
                                                "/raw/mp4_status_wash_rinsing")));

                // The clip follows the state: drying, washing and spinning have their own clips,
                // and every other state, including cooling, pause and errors, plays the rinsing
                // clip. Example: washing_ing gives ".../raw/mp4_status_wash_washing".
                Uri videoUri = Uri.parse(videoPath);
                videoView.setVideoURI(videoUri);

                // AUDIOFOCUS_NONE keeps the video from requesting audio focus; the setter exists
                // from API 26 (O).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                }

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        LgeLog.d("video play", "failed");
                        return false;
                    }
                });

                // Playback starts once the clip is prepared and loops while the card shows it.
                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.setLooping(true); // loop video
                        mediaPlayer.start(); // start video
                    }
                });

                // A running cycle resets the total paid, so later price comparisons start from 0.
                PreferenceUtils.putString("total_paid_price", "0");

                // 선결제 완료된 코스가 있다면 삭제해야함.
                // mIsNonRefundSelect 결제한 코스 가져옴.
                int mIsNonRefundSelect = PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId());
                Log.e("NewDeviceDetailView", "setDeviceDetailData: mIsNonRefundSelect : reset2 =" + mIsNonRefundSelect);
                if (mIsNonRefundSelect != -1) {
                    Log.e("NewDeviceDetailView", "setDeviceDetailData: mIsNonRefundSelect : reset1 =" + mIsNonRefundSelect);
                    PreferenceUtils.removeMyPaidItemInfo(mDeviceItem.getDeviceId());
                }

                String loweredDeviceState = mDeviceItem.getState().toLowerCase(Locale.ROOT);
                String deviceState;

                // Top-off is offered only on dryers whose top-off function is not "OFF", with a
                // remaining top-off count above 0 and a payment alarm for the device; washers
                // never show it.
                if (!mDeviceItem.isWasher()) {
                    LgeLog.d("NewDeviceDetailView", "setDeviceDetailData: mDeviceItem.getTopOffFunc()=" + mDeviceItem.getTopOffFunc());
                    if (mDeviceItem.getTopOffFunc().equalsIgnoreCase("OFF")) {
                        mButtonTopOff.setVisibility(View.GONE);
                    } else {
                        // check whether topoff count is available and if the payment exists
                        if (mDeviceItem.getRemainTopOffCnt() > 0 &&
                                LaundryMediator.getInstance().getPaymentAlarms().containsDevice(mDeviceItem.getDeviceId())) {
                            LgeLog.d("NewDeviceDetailView", "setDeviceDetailData: mButtonTopOff.setVisibility(View.VISIBLE)");
                            mButtonTopOff.setVisibility(View.VISIBLE);
                        } else {
                            LgeLog.d("NewDeviceDetailView", "setDeviceDetailData: mButtonTopOff.setVisibility(View.GONE)");
                            mButtonTopOff.setVisibility(View.GONE);
                        }
                    }
                } else {
                    mButtonTopOff.setVisibility(View.GONE);
                }

                deviceState = Character.toUpperCase(loweredDeviceState.charAt(0)) +
                        loweredDeviceState.substring(1);

                mStatusText.setText(mContext.getString(mDeviceItem.getStateName()));

                LgeLog.d("NewDeviceDetailView", "setDeviceDetailData: mDeviceItem.getStateName() : " + mContext.getString(mDeviceItem.getStateName()));
                String fbAnalyticsScreenViewDeviceRunning = "";

                switch (mDeviceItem.getStateName()) {
                    case R.string.drying_ing:
                        fbAnalyticsScreenViewDeviceRunning = "(카드뷰)건조중_건조기";
                        break;
                    case R.string.washing_ing:
                        fbAnalyticsScreenViewDeviceRunning = "(카드뷰)세탁중_세탁기";
                        break;
                    case R.string.spinning_ing:
                        fbAnalyticsScreenViewDeviceRunning = "(카드뷰)탈수중_세탁기";
                        break;
                    case R.string.cooling_ing:
                        fbAnalyticsScreenViewDeviceRunning = "(카드뷰)쿨링중_건조기";
                        break;
                    case R.string.rinsing_ing:
                        fbAnalyticsScreenViewDeviceRunning = "(카드뷰)헹굼중_세탁기";
                        break;
                    default:
                        break;
                }

                if (!fbAnalyticsScreenViewDeviceRunning.isEmpty()) {
                    sendScreenViewFBAnalytics(fbAnalyticsScreenViewDeviceRunning);
                }
                // A paused device shows the pause overlay and hides top-off and the percent.
                if (mDeviceItem.getStateName() == R.string.device_status_pause) {
                    ivPause.setVisibility(View.VISIBLE);
                    mDeviceDetailLayoutView.findViewById(R.id.ivPauseBg).setVisibility(View.VISIBLE);
                    mButtonTopOff.setVisibility(View.GONE);
                    mRemainigPercentText.setVisibility(View.GONE);
                }

                // an available device with a selected course shows standby
                if (mDeviceItem.getAvailable() && mDeviceItem.getCourse() != R.string.course_not_selected) {
                    mStatusText.setText(mContext.getString(R.string.standby));
                    mIdleStatusText.setText(mContext.getString(R.string.standby));
                }

                if (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO) {
                    // 여기서 기기 진행상태가 에러인 경우를 처리합니다.
                    String errorType;
                    // The screen name embeds the ErrorCode's string form, so each error kind is
                    // logged as its own screen.
                    sendScreenViewFBAnalytics(mDeviceItem.isWasher() ?
                            String.format("(카드뷰)%s_세탁기", mDeviceItem.getErrorInfo()) :
                            String.format("(카드뷰)%s_건조기", mDeviceItem.getErrorInfo()));
                    try {
                        // ERROR_DE1 reads as the close-door text; any other code fills
                        // error_status_text with its name minus the "ERROR_" prefix, and a format
                        // failure falls back to error_default.
                        if (mDeviceItem.getErrorInfo() == ErrorCode.ERROR_DE1) {
                            errorType = mContext.getString(R.string.close_door);
                        } else {
                            errorType = mContext.getString(R.string.error_status_text, mDeviceItem.getErrorInfo().name().replace("ERROR_", ""));
                        }
                    } catch (IllegalArgumentException e) {
                        errorType = mContext.getString(R.string.error_default);
                    }

                    ivError.setVisibility(View.VISIBLE);
                    mRemainigPercentText.setVisibility(View.GONE);
                    // The detail line asks to close the door and press start for the door error,
                    // and to contact the manager for every other error.
                    mDeviceDetailLayoutView.findViewById(R.id.vErrorMsg).setVisibility(View.VISIBLE);
                    ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvError)).setText(errorType.equals(mContext.getString(R.string.close_door))?
                            mContext.getString(R.string.close_the_door_and_press_the_start_button):
                            mContext.getString(R.string.please_contact_the_manager));
                    mStatusText.setText(errorType);
                    mStatusText.setTextColor(mActivity.getColor(R.color.red));

                    if (mButtonTopOff == null) {
                        mButtonTopOff = (Button) mDeviceDetailLayoutView.findViewById(R.id.add_laundry);
                    }
                    // In the error state the top-off button becomes an inquire button that opens
                    // the dialer.
                    mButtonTopOff.setBackground(mActivity.getDrawable(R.drawable.new_dirty_blue_bg_eight));
                    mButtonTopOff.setTextColor(mActivity.getColor(R.color.white));
                    mButtonTopOff.setText(mActivity.getString(R.string.inquire));
                    mButtonTopOff.setVisibility(View.VISIBLE);
                    mButtonTopOff.setOnClickListener(view -> {
                        dialStorePhoneA(view);
                    });
                    LgeLog.d("NewDeviceDetailView", "setDeviceDetailData: error mDeviceItem.getStateName() : " + mContext.getString(mDeviceItem.getStateName()));
                    mIdleStatusText.setText(errorType);

                    if(mDeviceItem.isWasher()) {
                        if (mContext != null) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_washer_image)
                                    + " " + mContext.getString(R.string.device_status_error_old));
                        }
                    } else {
                        if (mContext != null) {
                            mIdleIcon.setContentDescription(mContext.getString(R.string.accessibility_dryer_image)
                                    + " " + mContext.getString(R.string.device_status_error_old));
                        }
                    }
                }

                // An offline running device switches to the payment-result layout with offline
                // texts, and the pay-layout button becomes an inquire button.
                if (!mDeviceItem.isOnline()) {
                    sendScreenViewFBAnalytics( mDeviceItem.isWasher() ?
                            "(카드뷰)오프라인_세탁기" :
                            "(카드뷰)오프라인_건조기");
                    mDeviceCardIdle.setVisibility(View.GONE);
                    mDeviceCardPaymentResult.setVisibility(View.VISIBLE);
                    mDeviceCardRunning.setVisibility(View.GONE);

                    // hide the find_device_additional_pay layout because it used in the payment result layout.
                    mDeviceDetailLayoutView.findViewById(R.id.layout_find_device_additional_pay).setVisibility(View.GONE);

                    if(mDeviceItem.isWasher()) {
                        ivDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_wash_device_act_small, null));
                        ivDevice.setContentDescription(mContext.getString(R.string.accessibility_washer_image));
                    } else {
                        ivDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dry_device_act_small, null));
                        ivDevice.setContentDescription(mContext.getString(R.string.accessibility_dryer_image));
                    }
                    mDeviceDetailLayoutView.findViewById(R.id.vMyPayed).setBackground(mActivity.getDrawable(R.drawable.device_offline_bg));
                    ((ImageView)mDeviceDetailLayoutView.findViewById(R.id.ivMyPayed)).setImageDrawable(mActivity.getDrawable(R.drawable.ic_nw_offline));
                    ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).setText(mActivity.getString(R.string.course));
                    ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseName)).setText(mDeviceItem.getCourse());
                    ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvDeviceStatus)).setText(mActivity.getString(R.string.device_state_offline));
                    mDeviceDetailLayoutView.findViewById(R.id.vCourse).setContentDescription(((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).getText() + ", " +
                            ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseName)).getText());
                    ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseDesc)).setText(mActivity.getString(R.string.disconnected_contact_store_manager));
                    mFindDevicePay.setBackground(mActivity.getDrawable(R.drawable.new_dirty_blue_bg_eight));
                    mFindDevicePay.setTextColor(mActivity.getColor(R.color.white));
                    mFindDevicePay.setText(mActivity.getString(R.string.inquire));

                    mFindDevicePay.setOnClickListener(view -> {
                        dialStorePhoneB(view);
                    });
                }
                break;
            }
            case CARDVIEW_DEVICE_PAID: {
                LgeLog.e("NewDeviceDetailView","paid card view mode!!");

                // The paid card reuses the payment-result layout with a green pay icon and a find
                // button.
                mDeviceCardIdle.setVisibility(View.GONE);
                mDeviceCardPaymentResult.setVisibility(View.VISIBLE);
                mDeviceCardRunning.setVisibility(View.GONE);

                if(mDeviceItem.isWasher()) {
                    ivDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_wash_device_act_small, null));
                    ivDevice.setContentDescription(mContext.getString(R.string.accessibility_washer_image));
                } else {
                    ivDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dry_device_act_small, null));
                    ivDevice.setContentDescription(mContext.getString(R.string.accessibility_dryer_image));
                }

                mDeviceDetailLayoutView.findViewById(R.id.vMyPayed).setBackground(mActivity.getDrawable(R.drawable.bg_circle_green));
                mDeviceDetailLayoutView.findViewById(R.id.ivMyPayed).setBackground(mActivity.getDrawable(R.drawable.ic_pay_white));
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseName)).setText(mDeviceItem.getCourse());
                mDeviceDetailLayoutView.findViewById(R.id.vCourse).setContentDescription(((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).getText() + ", " +
                        ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseName)).getText());
                mFindDevicePay.setBackground(mActivity.getDrawable(R.drawable.btn_selector_view));
                mFindDevicePay.setTextColor(mActivity.getColor(R.color.crew_purple));
                mFindDevicePay.setText(mActivity.getString(R.string.find_machine));
                // Restores the find handler that the offline layouts replace with the dialer.
                mFindDevicePay.setOnClickListener(v -> onFindDevicePayClick(v));
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvDeviceStatus)).setText(mActivity.getString(R.string.state_payment_complete));

                // Guidance appears only when the device reports the payment done and a paid-course
                // record exists for it.
                if (mDeviceItem.isPayDoneCheckByDeviceInfo() &&
                        PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId()) != -1) {
                    Log.e("NewDeviceDetailView", "Guide Text: --total paid price : " +
                            Long.valueOf(PreferenceUtils.getString("total_paid_price", "0")));
                    Log.e("NewDeviceDetailView", "Guide Text: --selected course price is '" +
                            compareCoursePriceWithTotal(mDeviceItem.getCourse()).name() + "'");

                    // 선택한 코스가 결제한 코스보다 비쌀 때(추가결제가 필요함.)
                    if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.HIGH) {
                        // The selected course costs more than was paid: the change-course icon,
                        // title and text appear with the additional-pay button.
                        Log.e("NewDeviceDetailView", "Display Guide Text(0): Selected course's cost is greater than paid course's cost");
                        sendScreenViewFBAnalytics(mDeviceItem.isWasher() ?
                                "(카드뷰)코스변경추가결제_세탁기" :
                                "(카드뷰)코스변경추가결제_건조기");
                        mDeviceDetailLayoutView.findViewById(R.id.ivChangeCourse).setVisibility(View.VISIBLE);
                        ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).setText(mContext.getString(R.string.change_cycle));
                        ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseDesc)).setText(mContext.getString(R.string.press_another_cycle_or_make_payment));
                        mDeviceDetailLayoutView.findViewById(R.id.layout_find_device_additional_pay).setVisibility(View.VISIBLE);
                        mDeviceDetailLayoutView.findViewById(R.id.btn_find_device_additional_pay).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Log.e("NewDeviceDetailView", "Guide Text: --on click additional pay");
                                startActivity(ACTIVITY_TYPE.ADDITIONAL_PAY);
                            }
                        });
                        // The pay button also leads to additional payment until the next bind
                        // registers the normal handler again.
                        mConfirmPayment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                startActivity(ACTIVITY_TYPE.ADDITIONAL_PAY);
                            }
                        });
                    }else {
                        if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.LOW) {
                            // 선결제코스보다 현재 세탁기/건조기에 등록한 코스가 더 낮은 값을 가질때
                            Log.e("NewDeviceDetailView", "Display Guide Text(1): Selected course's cost is same with paid course's cost");
                            sendScreenViewFBAnalytics(mDeviceItem.isWasher() ?
                                "(카드뷰)코스변경_세탁기" :
                                "(카드뷰)코스변경_건조기");
                            mDeviceDetailLayoutView.findViewById(R.id.ivChangeCourse).setVisibility(View.VISIBLE);
                            ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).setText(mContext.getString(R.string.change_cycle));
                            ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseDesc)).setText(mContext.getString(R.string.please_run_the_machine_with_the_paid_cycle));
                            mDeviceDetailLayoutView.findViewById(R.id.layout_find_device_additional_pay).setVisibility(View.GONE);
                        } else {
                            // 여기서 부터 결제가 된 상태가 된다.
                            Log.e("NewDeviceDetailView", "Display Guide Text(3)");
                            sendScreenViewFBAnalytics(mDeviceItem.isWasher() ?
                                    "(카드뷰)결제완료_세탁기" :
                                    "(카드뷰)결제완료_건조기");
                            // For SAME the course matches the payment, and the card asks the user
                            // to load laundry and press start.
                            mDeviceDetailLayoutView.findViewById(R.id.ivChangeCourse).setVisibility(View.GONE);
                            ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).setText(mContext.getString(R.string.course_selected));
                            ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseDesc)).setText(mContext.getString(R.string.put_the_laundry_in_and_press_the_start_button_on_the_machine));
                            mDeviceDetailLayoutView.findViewById(R.id.layout_find_device_additional_pay).setVisibility(View.GONE);
                        }
                    }
                }
                break;
            }
            case CARDVIEW_DEVICE_OFFLINE: {

                LgeLog.e("NewDeviceDetailView","offline card view mode!!");

                sendScreenViewFBAnalytics( mDeviceItem.isWasher() ?
                        "(카드뷰)오프라인_세탁기" :
                        "(카드뷰)오프라인_건조기");
                // The offline card shares the payment-result layout: offline icon and texts, with
                // the pay-layout button turned into an inquire button.
                mDeviceCardIdle.setVisibility(View.GONE);
                mDeviceCardPaymentResult.setVisibility(View.VISIBLE);
                mDeviceCardRunning.setVisibility(View.GONE);

                // hide the find_device_additional_pay layout because it used in the payment result layout.
                mDeviceDetailLayoutView.findViewById(R.id.layout_find_device_additional_pay).setVisibility(View.GONE);

                if(mDeviceItem.isWasher()) {
                    ivDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_wash_device_act_small, null));
                    ivDevice.setContentDescription(mContext.getString(R.string.accessibility_washer_image));
                } else {
                    ivDevice.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dry_device_act_small, null));
                    ivDevice.setContentDescription(mContext.getString(R.string.accessibility_dryer_image));
                }

                mDeviceDetailLayoutView.findViewById(R.id.vMyPayed).setBackground(mActivity.getDrawable(R.drawable.device_offline_bg));
                ((ImageView)mDeviceDetailLayoutView.findViewById(R.id.ivMyPayed)).setImageDrawable(mActivity.getDrawable(R.drawable.ic_nw_offline));
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).setText(mActivity.getString(R.string.course));
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseName)).setText(mDeviceItem.getCourse());
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvDeviceStatus)).setText(mActivity.getString(R.string.device_state_offline));
                mDeviceDetailLayoutView.findViewById(R.id.vCourse).setContentDescription(((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseTitle)).getText() + ", " +
                        ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseName)).getText());
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvCourseDesc)).setText(mActivity.getString(R.string.disconnected_contact_store_manager));
                mFindDevicePay.setBackground(mActivity.getDrawable(R.drawable.new_dirty_blue_bg_eight));
                mFindDevicePay.setTextColor(mActivity.getColor(R.color.white));
                mFindDevicePay.setText(mActivity.getString(R.string.inquire));

                mFindDevicePay.setOnClickListener(view -> {
                    dialStorePhoneC(view);
                });
                break;
            }
            default: {
                // error case
                LgeLog.e("NewDeviceDetailView", "WRONG card view mode!!");
                break;
            }
        }

        // Finish time and remaining time are shown only for an unavailable device with minutes
        // left; every other device shows placeholders.
        if (!mDeviceItem.getAvailable() && mDeviceItem.getRemain() > 0) {
            String strTime = "";
            String[] strSplit;

            if (mDeviceItem.getRemain() > 0) {
                // Example: 90 minutes left at 1:35 PM gives a finish time formatted "3:05 PM" in
                // the US locale, split into "3:05" and "PM".
                long currentTime = System.currentTimeMillis() + (mDeviceItem.getRemain() * 60000L);
                Date date = new Date(currentTime);
                SimpleDateFormat df = new SimpleDateFormat("h:mm a", Locale.US);
                df.setTimeZone(TimeZone.getDefault());
                strTime = df.format(date);
                strSplit = strTime.split(" ");
            } else {
                strSplit = new String[]{"Ready", "AM"};
            }
            mDoneAtText.setText(strSplit[0]);
            mDoneAmPmText.setText(strSplit[1]);

            // When getRemainHour is above 0 the hour-and-minute strings are used, otherwise the
            // minutes-only strings; both descriptions name the current state for screen readers.
            if (mDeviceItem.getRemainHour() > 0) {
                mRemainigText.setText(mContext.getString(R.string.remain_time_hour_min, mDeviceItem.getRemainHour(), mDeviceItem.getRemainMin()));
                mRemainigText.setContentDescription(mContext.getString(R.string.accessibility_hour_left, mDeviceItem.getRemainHour(), mDeviceItem.getRemainMin(), mContext.getString(mDeviceItem.getStateName())));
            } else {
                mRemainigText.setText(mContext.getString(R.string.remain_time_min, mDeviceItem.getRemainMin()));
                mRemainigText.setContentDescription(mContext.getString(R.string.accessibility_min_left, mDeviceItem.getRemainMin(), mContext.getString(mDeviceItem.getStateName())));
            }
        } else {
            mDoneAtText.setText("- - : - -");
            mRemainigText.setText("-");
        }

        // An offline device shows "-" in all six price slots without running setCourseInfo.
        if(mDeviceItem.isOnline()) {
            setCourseInfo(mDeviceItem);
        } else {
            TextView[] courses = {(TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit1),
                    (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit2),
                    (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit3),
                    (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit4),
                    (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit5),
                    (TextView) mDeviceDetailLayoutView.findViewById(R.id.tv_course_cost_unit6)};

            for (int i=0; i<6; i++) {
                TextView course = courses[i];
                if(course != null) {
                    course.setText("-");
                }
            }
        }

        // Cleared first; filled again below only for a device in progress without an error.
        mRemainigPercentText.setText("");

        // set a progress bar in IDLE & RUNNING status.
        String status = mDeviceItem.getState();
        // Progress is drawn when the state is anything but "INITIAL", or when an error device
        // still has minutes left.
        if (!status.equalsIgnoreCase("INITIAL") || (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO && mDeviceItem.getRemain() > 0))
        {
            // Example: 60 initial minutes with 27 left gives 33 elapsed, 33 * 100 / 60 = 55
            // percent in integer arithmetic, and 50 after rounding down to tens.
            long remain_minute = mDeviceItem.getInitialMin() - mDeviceItem.getRemain();
            long goal = mDeviceItem.getInitialMin();

            long percent = remain_minute * 100 / goal;

            // progress rounded down to a multiple of ten
            int percent_temp = (int) ((percent / 10) * 10);
            // The bar and the text use the exact percent; the progress images use the rounded one.
            int percent2 = percent_temp;
            LgeLog.d("NewDeviceDetailView", "setWidgetProperties - setCustomProgress");
            LgeLog.d("NewDeviceDetailView", "#IsWasher =" + mDeviceItem.isWasher() + ", #progress = " + percent2 + ", #status = " + status);
            progressbar.setProgressTintList(ColorStateList.valueOf(mContext.getResources().getColor(
                    mDeviceItem.isDryer() ? R.color.circle_progress_dryer_color: R.color.circle_progress_washer_color, null)));
            progressbar.setProgress((int) percent);
            String stateName = status.toLowerCase(Locale.ROOT);
            setCustomProgress(percent2, mDeviceItem.isWasher(), stateName);

            if (mDeviceItem.getErrorInfo() == ErrorCode.ERROR_NO) {
                String textPercent = percent + "%";
                mRemainigPercentText.setText(textPercent);
    
                // in the accessibility mode, announce the remaining percent when it's changed.
                if (percent != previousProgress) {
                    // An announcement is made only when the percent changed, a screen reader is on
                    // and the percent text has accessibility focus; previousProgress updates only
                    // then, so the next time it gains focus it is announced again.
                    if (am != null && am.isEnabled()) {
                        if (mRemainigPercentText.isAccessibilityFocused()) {
                            previousProgress = percent;
    
                            mRemainigPercentText.announceForAccessibility(textPercent);
                        }
                    }
                }
            }
        }

        // Screen readers read the status area and the payment-result icon as the image description
        // followed by the status text.
        mDeviceDetailLayoutView.findViewById(R.id.rvDeviceStatus).setContentDescription(
                mIdleIcon.getContentDescription() + ", " + mIdleStatusText.getText().toString());
        mDeviceDetailLayoutView.findViewById(R.id.rvPaymentResultIcon).setContentDescription(
                ivDevice.getContentDescription() + ", " +
                        ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvDeviceStatus)).getText().toString());

        // Each bind ends by refreshing the reservation view, which starts another monitoring
        // request and redraws the reserve and pay buttons.
        UpdateStatusOfReservation("setDeviceDetailData");
    };

    public void setDeviceSettingsButtonClickListener(View.OnClickListener listener) {
        LgeLog.d("NewDeviceDetailView", "setDeviceSettingsButtonClickListener");
        mDeviceSettingsButtonView.setOnClickListener(listener);
    }

    /**
     * Must be called before the sheet can be closed, since the close handlers call the listener
     * without checking it.
     */
    public void setOnDeviceDetailEventListener(StateListener listener) {
        mCallback = listener;
    }

    /**
     * Maps alarm minutes to row codes (5 to 1, 10 to 2, 20 to 3, 30 to 4) and marks that row
     * without contacting the server. An enabled alarm with any other time, such as 0 or 15,
     * returns without redrawing. A disabled alarm calls alarmChecker(0, false), which re-checks
     * the row recorded in checkedStateMap.
     */
    void setSelectedAlarmButtons(boolean isEnabled, int nAlarm) {
        LgeLog.d("NewDeviceDetailView", "Main setSelectedAlarmButtons, isSetAlarm:" + isEnabled + ", alarmtime=" + nAlarm);
        if(isEnabled) {
            // Map the alarm time in minutes to the alarm button index
            int nAlarmCode=-1;
            if (nAlarm == 5) {
                nAlarmCode = 1;
            } else if (nAlarm == 10) {
                nAlarmCode = 2;
            } else if (nAlarm == 20) {
                nAlarmCode = 3;
            } else if (nAlarm == 30) {
                nAlarmCode = 4;
            }else
                return;

            alarmChecker(nAlarmCode,false);
        }else {
            alarmChecker(0,false);
        }
    }

    /**
     * Only the id changes; mStoreItem is looked up again on the next setDeviceDetailData.
     */
    public void setStoreId(String storeId) {
        this.mStoreId = storeId;
    }

    /**
     * Shows or hides the sheet. Showing animates the card in, closes the alarm panel and dimming
     * view, and starts polling: a new Timer runs the task at once and then every 3000 ms. Hiding
     * cancels the timer; the layout listener does the same when the sheet is hidden by any other
     * route.
     */
    public void setVisibility(final int visibility) {
        LgeLog.e("NewDeviceDetailView", "Main onCLick : set visibility in");
        mDeviceDetailLayoutView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            LgeLog.e("NewDeviceDetailView", "Main onCLick : set visibility true");
            mDeviceCard.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.translate_device_card));
            if (device_alarm != null ){
                device_alarm.setVisibility(View.GONE);
            }
            if ( vDimmingView != null) {
                vDimmingView.setVisibility(View.GONE);

            }
            // An existing timer is kept, so showing twice does not start a second poller.
            if (timer == null) {
                timer = new Timer();
                if ( isTimerRunning != true) {
                    timer.schedule(createTask(), 0, 3000);
                }
            }
        }else {

            LgeLog.e("NewDeviceDetailView", "Main onCLick : set visibility false");
            if(timer!=null) {
                timer.cancel();
                timer = null;
                isTimerRunning=false;
            }

        }
    }

    /**
     * Spinner listener that turns only user-made selections into alarm requests: a touch sets
     * userSelect, and onItemSelected acts only while it is set, mapping positions 0 to 4 to 0, 5,
     * 10, 20 and 30 minutes for configureAlarm.
     */
    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        boolean userSelect =false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
			LgeLog.d("NewDeviceDetailView", "onTouch : " +event.getAction());
			// Returning false leaves the touch to the spinner, so it still opens.
			userSelect = true;
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LgeLog.d("NewDeviceDetailView", "onItemSelected position : " +position+", userSelect : "+userSelect);
            if(userSelect){
                if(position==0)
                {
                    configureAlarm(mIsSetAlarm,0);
                } else if (position ==1){
                    configureAlarm(mIsSetAlarm,5);
                } else if (position ==2){
                    configureAlarm(mIsSetAlarm,10);
                } else if (position ==3){
                    configureAlarm(mIsSetAlarm,20);
                } else if (position ==4){
                    configureAlarm(mIsSetAlarm,30);
                }
            }
            // Cleared after every selection, so a later programmatic selection is ignored until
            // the next touch.
            userSelect=false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }}
