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

import toast.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDeviceDetailView {
    private static final String TAG = "NewDeviceDetailView";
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

    private DeviceItem mDeviceItem;

    private Spinner mSpinnerAlarm;
    private ArrayAdapter<String> mArrayAdapter;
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
    private Boolean mIsSetAlarm = false;

    private Button mQuickStart;
    private Button mConfirmPayment;

    private ImageButton mFavoriteDevice;

    private NewBottomSheetListVIew listRoot;
    private Context mContext;
    private Activity mActivity;
    private View mDeviceDetailLayoutView;
    private String mStoreId;
    private StoreItem mStoreItem;

    private Button mReserveDevice;
    private Button mQuickReserve;
    private Button mFindDevice;
    private Button mFindDevicePay;
    /**
     * These are static, so they are shared by every instance of this view.
     */
    private static String mReservationID;
    private static String mCancelReservationID;
    private ImageView mIdleIcon;
    private TextView mIdleStatusText;
    private ProgressBar progressbar;
    private LinearLayout vProgressBg;
    private TextView mStatusText;
    private View mDivider4;
    private Integer mAlarmtime = 0;

    private long test_Start_time = 0;
    private long test_End_time = 0;
    private long reservation_expired_time = 0;

    private final static  String Dryer ="Dryer";
    private final static String Washer ="Washer";
    private boolean mIsAdditionalPay = false;
    private Button mButtonTopOff;
    private String mDeviceType = "";
    private String mDeviceName = "";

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
     * 1000 * 60 = 60000 ms per minute.
     */
    private static final int MINUTE_TO_MILLS = SECOND_TO_MILLS * 60;

    /**
     * ALARM_* values are minutes, and each TIME_* value is the matching list position. For
     * example, 5 minutes is position 1 and 30 minutes is position 4. With MINUTE_TO_MILLS, 5
     * minutes is 5 * 60000 = 300000 ms.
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
    private HashMap<Integer, JSONObject> data;
    private String FBAnalyticsScreen = "";
    private long previousProgress =0;

    private String currentSelectedDeviceId = "";
    private HashMap<Integer, Boolean> checkedStateMap = new HashMap<>();
    private boolean isTimerRunning = false;
    Timer timer = null;
    private View vFooter;
    private int currentOpType = 0;


    public NewDeviceDetailView(Activity mActivity, Context mContext, String mStoreId) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mStoreId = mStoreId;
        // A null store id falls back to the store currently selected in LaundryMediator. Every
        // later lookup and request uses this.mStoreId.
        if (mStoreId == null) {
            this.mStoreId = LaundryMediator.getInstance().getCurrentStoreId();
        }
        mStoreItem = LaundryMediator.getInstance().getStoreCache().getStore(this.mStoreId);
        mDeviceDetailLayoutView = this.mActivity.findViewById(R.id.new_device_detail_view);
        // Without the detail layout in the activity, no widgets are bound and no visibility
        // tracking happens.
        if (mDeviceDetailLayoutView != null) {
            vFooter = mDeviceDetailLayoutView.findViewById(R.id.vFooter);
            // Tracks whether the detail sheet is shown; on dismiss, stops the timer and clears the selection
            mDeviceDetailLayoutView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    String message;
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
                        DeviceWatchManager.getInstance(mContext).release(DeviceWatchManager.getInstance(mContext).current);
                        currentSelectedDeviceId = "";
                        mDeviceItem = null;
                        message = "dismiss bottom sheet";
                    }
                    LgeLog.d("test_fcm_handler", message);
                }
            });
            setWidgetProperties();
        }
        // Index 0 starts checked, so one entry is always selected before the user picks one.
        checkedStateMap.put(0, true);
        // am stays null when no context is given.
        if (mContext != null) {
            am = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        }
    }

    /**
     * This logs whether the device is in the order status store before and after requesting
     * monitoring, then reloads the reservation info. The id only tags the log lines.
     */
    private void UpdateStatusOfReservation(String id) {
        if(mDeviceItem != null) {
            PreferenceUtils.getMyItems();
            LgeLog.hiddenPrivacyLog("NewDeviceDetailView", id + ", 1. items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().indexOfDevice(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d(id + ", 1 mDeviceItem is null!");
        }

        getDeviceMonitoring(DialogType.NONE_DIALOG_TYPE);

        if(mDeviceItem != null) {
            PreferenceUtils.getMyItems();
            LgeLog.hiddenPrivacyLog("NewDeviceDetailView", id + ", 2 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().indexOfDevice(mDeviceItem.getDeviceId()) != -1));
        } else {
            LgeLog.d(id + ", 2 mDeviceItem is null!");
        }

        loadReserveinfo();
    }

    /**
     * Requires mDeviceItem to be non-null. It fetches a fresh snapshot first, so that setReserve
     * or cancelReserve decides from current state rather than from the cached item.
     */
    private void actionReservationWithPopupType(DialogType type){
        Call<DeviceStatus> deviceStatusCall = NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring2(mDeviceItem.getDeviceId());
        deviceStatusCall.enqueue(new Callback<DeviceStatus>() {
            @Override
            public void onFailure(Call<DeviceStatus> call, Throwable t) {
                LgeLog.e(TAG, "actionReservationwithPopupType, fail - " + t.getMessage());
                LoadingDialog.dismiss();
            }

            @Override
            public void onResponse(Call<DeviceStatus> call, Response<DeviceStatus> response) {
                try {
                    // The time is measured from test_Start_time, which is set when a control
                    // request is started.
                    test_End_time = System.currentTimeMillis();
                    LgeLog.d(TAG, "actionReservationwithPopupType, Time measurement1 : " + (test_End_time - test_Start_time));
                    // An unsuccessful HTTP response or a result code other than "0000" returns
                    // without touching the item or the loading dialog.
                    if (!response.isSuccessful()) {
                        LgeLog.d(TAG, "actionReservationwithPopupType, Exception Case - response.isSuccessful() =" + response.isSuccessful());
                        return;
                    }

                    final DeviceStatus responseBody = response.body();
                    if (!"0000".equals(responseBody.getResultCode())) {
                        LgeLog.d(TAG, "actionReservationwithPopupType, Exception Case - responseBody.getResultCode() =" + responseBody.getResultCode());
                        return;
                    }

                    if(responseBody.getResult() != null && responseBody.getResult().getSnapshot() != null) {
                        if(responseBody.getResult().getSnapshot().get("washerDryer").getAsJsonObject() != null) {
                            LgeLog.d(TAG, "actionReservationwithPopupType, Snapshot update before, IsReserve =" + mDeviceItem.getIsReserve() + ", ReservedMode =" + mDeviceItem.getReservedMode());
                            mDeviceItem.update(responseBody.getResult().getSnapshot());
                            LgeLog.d(TAG, "actionReservationwithPopupType, Snapshot update after, IsReserve =" + mDeviceItem.getIsReserve() + ", ReservedMode =" + mDeviceItem.getReservedMode());
                            test_End_time = System.currentTimeMillis();
                            LgeLog.d(TAG, "actionReservationwithPopupType, Time measurement2 : " + (test_End_time - test_Start_time));
                            // Only these two dialog types act on the device. Any other type just
                            // refreshes mDeviceItem from the snapshot.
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
     * This cancels the reservation of the device currently shown. It is refused, with a toast,
     * when the device is offline or its reserved mode is not "ON", and no request is sent then.
     */
    private void cancelReserve() {
         if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e(TAG, "cancelReserve - mDeviceItem is null");
            return;
        }
         LgeLog.d(TAG, "cancelReserve " + mDeviceItem.getDeviceId());

         if(!mDeviceItem.isOnline()) {
            LgeLog.e(TAG, "cancelReserve - OFF LINE");
            ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
            return;
        } else if(!mDeviceItem.getReservedMode().equals("ON")) {
             LgeLog.e(TAG, "cancelReserve - ReservedMode is OFF");
             ToastUtils.show(mContext, mContext.getString(R.string.msg_no_reservation_info), Toast.LENGTH_SHORT);
             return;
         }

        // The body is {"request": {"washerDryer": {...}, "ctrlKey": "CompleteReserve"}}, where the
        // reserved setting is switched OFF with time 0.
        JsonObject json = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject wmControl = new JsonObject();
        wmControl.addProperty("controlDataType", "reserved");
        // The length is that of the controlData string: "OFF" has 3 characters, so changing one
        // requires changing the other.
        wmControl.addProperty("controlDataValueLength", 3);
        wmControl.addProperty("controlData", "OFF");
        wmControl.addProperty("time", 0);

        request.add("washerDryer", wmControl);
        request.addProperty("ctrlKey", "CompleteReserve");

        json.add("request", request);
        test_Start_time = System.currentTimeMillis();
        // The dialog is not cancelable; every failure branch below dismisses it.
        LoadingDialog.show(mActivity, false);
        Call<ResponseBody> call = NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), null).controlDevices(mDeviceItem.getDeviceId(), json);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e(TAG, "Main cancelReserve fail - " + t.getMessage());
                LoadingDialog.dismiss();
                ToastUtils.show(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LgeLog.e(TAG, "cancelReserve  onResponse");
                    JSONObject resultObj = new JSONObject(
                            (response.errorBody()==null?response.body():response.errorBody()).string());
                    String resultCode = resultObj.getString("resultCode");
                    if (resultCode.equals("0000")) {
                        LgeLog.e(TAG, "resultCode is 0000" );
                        test_End_time = System.currentTimeMillis();
                        LgeLog.d(TAG, "cancelReserve Time measurement1 : " + (test_End_time - test_Start_time));
                        LgeLog.d(TAG, "cancelReserve mCancelReservationID : " + mDeviceItem.getDeviceId());
                        // Static, so the id of the device whose cancellation is pending outlives
                        // this instance until the delayed status check reads it.
                        mCancelReservationID = mDeviceItem.getDeviceId();
                        // Retrofit on Android delivers callbacks on the main thread, so this
                        // Handler posts to the main looper. The status is read 2000 ms later
                        // rather than right away. On this success path the loading dialog is not
                        // dismissed, so it stays up through that check.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                checkCancelReservationStatus();
                            }
                        }, 2000);
                        // This has its own try so that an analytics failure after a successful
                        // cancel is only logged. It never reaches the outer catch, which would
                        // show the unset-reserve error toast.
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
                            // After a cancel the device is reported as reservable again.
                            _bundle.putString("reserve", "POSSIBLE");
                            AnalyticsHelper.AnalyticsLogger.logEvent("machine_reserve", _bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        LoadingDialog.dismiss();
                        ToastUtils.show(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                        LgeLog.e(TAG, "resultCode is not 0000");
                    }
                } catch (Exception e) {
                    LoadingDialog.dismiss();
                    ToastUtils.show(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                    LgeLog.e(TAG, "Main cancelReserve - error" + e);
                }
            }
        });
    }

    /**
     * This cancels a reservation known only by its registered info, for example one listed outside
     * the current device card.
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

        // The registered reservation can belong to a store other than the one on screen, so the
        // device is looked up in that store's cached washer list, then its dryer list. This is to
        // get the model name the control call needs.
        DeviceItem tempdeleteItem;
        StoreItem tempstoreItem = LaundryMediator.getInstance().getStoreCache().getStore(deleteItem.getStoreID());
        if (tempstoreItem.getWasherListAdapter().findDevice(deleteItem.getDeviceID()) != null) {
            tempdeleteItem = tempstoreItem.getWasherListAdapter().findDevice(deleteItem.getDeviceID());
        } else {
            tempdeleteItem = tempstoreItem.getDryerListAdapter().findDevice(deleteItem.getDeviceID());
        }

        // Nothing is sent for a device found in neither list, and no dialog has been shown yet at
        // this point.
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

            // Unlike the other cancelReserve, this path neither checks resultCode nor shows a
            // toast. The reply is only logged, and the dialog is dismissed on every outcome.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve - " + response.body().string());
                    test_End_time = System.currentTimeMillis();
                    LgeLog.d(TAG, "Main RegisteredInfo.cancelReserve Time measurement1 : " + (test_End_time - test_Start_time));
                } catch (Exception e) {
                    LgeLog.e(TAG, "Main RegisteredInfo.cancelReserve - error :" + e);
                }
                LoadingDialog.dismiss();
            }
        });
    }

}
