package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.StateListener;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import toast.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.base.LoadingDialog;

public class NewDeviceDetailView {

    private static final String TAG = "NewDeviceDetailView";
    private Activity mActivity;
    private Context mContext;

    private TextView mRemainigPercentText;

    private String mStoreId;
    private StoreItem mStoreItem;

    private DeviceItem mDeviceItem;
    private String mDeviceType = "";
    private String mDeviceName = "";

    private ConstraintLayout mReserveLayout;
    private ConstraintLayout mFindDeviceLayout;

    private Button mConfirmPayment;

    private Boolean mIsSetAlarm = false;

    StateListener mCallback;
    private String FBAnalyticsScreen;

    private int currentOpType;
    private boolean isTimerRunning;

    private View mDeviceDetailLayoutView;
    private TextView mStatusText;
    private HashMap<Integer, Boolean> checkedStateMap;
    /**
     * Picks between setAlarm and changeAlarm by comparing the stored alarm time with the requested
     * one; prevAlarmTime stays -1 when no device is bound.
     */
    private void configureAlarm(boolean isAlarmEnabled, int time) {
        int prevAlarmTime = -1;
        if (mDeviceItem != null) {
            prevAlarmTime = AlarmStore.getInstance().getAlarmTime(mDeviceItem.getDeviceId());
        }
        LgeLog.d(TAG, "PrevAlarmTime : " + prevAlarmTime + ", time : " + time + ", isAlarmEnabled : " + isAlarmEnabled);
        if (isAlarmEnabled) {
            // A request no earlier than the remaining time cannot fire, so it is rejected and
            // alarmChecker is given the stored time back.
            if (prevAlarmTime != time) {
                if (mDeviceItem != null && mDeviceItem.getRemain() <= time) {
                    ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), 0);
                    alarmChecker(prevAlarmTime, false);
                    return;
                }
                // When either the stored or the requested time is not positive there is no
                // existing alarm to move, so the request goes through setAlarm rather than
                // changeAlarm.
                if (prevAlarmTime <= 0 || time <= 0) {
                    setAlarm(!isAlarmEnabled, time);
                } else {
                    changeAlarm(time, prevAlarmTime);
                }
                return;
            } else if (LaundryMediator.getInstance().getPaymentAlarms().contains(mDeviceItem.getDeviceId())) {
                changeAlarm(0, prevAlarmTime);
                return;
            }
        } else if (mDeviceItem != null && mDeviceItem.getRemain() <= time) {
            ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), 0);
            alarmChecker(prevAlarmTime, false);
            return;
        }
        // Reached when an enabled request keeps the stored time without a payment alarm, or a
        // disabled request is still ahead of the remaining time.
        setAlarm(!isAlarmEnabled, time);
    }


    /**
     * The TimerTask runs on the timer thread, so the poll is posted to the UI thread and runs only
     * while the detail layout exists and is visible.
     */
    private TimerTask createTask() {
        return new TimerTask() {
            public void run() {
                mActivity.runOnUiThread (new Runnable () {public void run() {
                if(mDeviceDetailLayoutView != null && getVisibility() == View.VISIBLE)
                {
                    isTimerRunning = true;
                    pollingDeviceInfo();
                }
                }});
            }
        };
    }

    private void ensurDeviceSettingsButton() {
        LgeLog.d(TAG, "ensurDeviceSettingsButton");

    }


    /**
     * An offline device gets a toast and no request. The body sent is
     * {"request":{"washerDryer":{"controlDataType":"FindDevice","controlDataValueLength":0}}}.
     */
    private void findDevice() {
        LgeLog.d(TAG, "Main findDevice " + mDeviceItem.getDeviceId());
        if (!mDeviceItem.isOnline()) {
            ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), 0);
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
        NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), mDeviceItem.getUserNo()).controlDevices(mDeviceItem.getDeviceId(), request).enqueue(new Callback<ResponseBody>() { 
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit gives a null body for unsuccessful responses; the catch turns that into
                // a log line so the dialog is still dismissed below.
                try {
                    LgeLog.e(TAG, "findDevice - " + response.body().string());
                } catch (Exception e) {
                    LgeLog.e(TAG, "findDevice - error" + e);
                }
                LoadingDialog.dismiss();
                // Analytics sits in its own try so a missing store or device field cannot escape
                // the callback.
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
                LgeLog.e(TAG, "findDevice fail - " + t.getMessage());
                LoadingDialog.dismiss();
            }
        });
    }

    
    /**
     * Returns the key of a true entry, or 0 when none is true, which cannot be told apart from key
     * 0. With several true entries the last one in HashMap order wins, which is not key order.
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
     * The pg info must be a JSON object of objects; only its top-level keys are returned, in
     * HashMap order.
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
     * true hides reserve and find, disables payment and sets the status text; an online but
     * unavailable device keeps its current status text. false restores the controls but leaves the
     * status text as it is.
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

    private void dialStorePhoneA(View view) {
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed.
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mStoreItem.getPhone()));
        mActivity.startActivity(phoneIntent);
    }

    private void dialStorePhoneB(View view) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mStoreItem.getPhone()));
        mActivity.startActivity(phoneIntent);
    }

    private void dialStorePhoneC(View view) {
        Intent phoneIntent = new Intent("android.intent.action.DIAL");
        phoneIntent.setData(Uri.parse("tel:" + mStoreItem.getPhone()));
        mActivity.startActivity(phoneIntent);
    }

    /**
     * Returning true consumes the touch so it does not reach views under the layout.
     */
    private boolean hideDetailLayoutOnTouch(View view, MotionEvent motionEvent) {
        mDeviceDetailLayoutView.setVisibility(View.GONE);
        mCallback.onSelectionChanged(true);
        return true;
    }

    /**
     * Always consumes, keeping touches from passing through to views beneath.
     */
    private static boolean consumeTouch(View view, MotionEvent motionEvent) {
        return true;
    }

    private void onFindDeviceClick(View view) {
        LgeLog.d("onClick:btn_FindDevice");
        mDeviceItem.getDeviceId();
        // Any device that is not a washer is recorded as "Dryer".
        mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
        mDeviceName = mDeviceItem.getName();
        findDevice();
    }

    private void onFindDeviceClick1(View view) {
        LgeLog.d("onClick:btn_FindDevice");
        mDeviceItem.getDeviceId();
        mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
        mDeviceName = mDeviceItem.getName();
        findDevice();
    }

    private void onCloseClick(View view) {
        mDeviceDetailLayoutView.setVisibility(View.GONE);
        mCallback.onSelectionChanged(true);
    }

    private void sendScreenViewFBAnalytics(String name) {
        // Logs only on a change of screen; an empty current name blocks logging and is never
        // replaced here.
        if (!FBAnalyticsScreen.isEmpty() && !FBAnalyticsScreen.equals(name)) {
            Bundle params = new Bundle();
            FBAnalyticsScreen = name;
            params.putString("screen_name", FBAnalyticsScreen);
            AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", params);
        }
    }

    /**
     * Sends {"request":{"prevTime":alarmTime,"devicePush":"on"}} for both setting and clearing;
     * isSetAlarm only decides what is stored locally once the server answers.
     */
    private void setAlarm(boolean isSetAlarm, int alarmTime) {
        LgeLog.d(TAG, "Main setAlarm, Start - isSetAlarm :" + isSetAlarm + ", alarmTime :" + alarmTime);
        JsonObject push = new JsonObject();
        JsonObject push_control = new JsonObject();
        push_control.addProperty("prevTime", alarmTime);
        push_control.addProperty("devicePush", "on");
        push.add("request", push_control);
        // Without an online device nothing is sent and no local alarm state changes.
        if (mDeviceItem == null || !mDeviceItem.isOnline()) {
            ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), 0);
        } else {
            LoadingDialog.show(mActivity, false);
            NetworkModule.getInstance().communicateThinq2().registerDevicePush(mDeviceItem.getDeviceId(), push).enqueue(new Callback<ResponseBody>() { 
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strRemainTime;
                    if (!response.isSuccessful()) {
                        ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), 0);
                        LoadingDialog.dismiss();
                        return;
                    }
                    mDeviceName = mDeviceItem.getName();
                    mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
                    if (isSetAlarm) {
                        // A set with time 0 is stored silently, with no toast.
                        if (alarmTime != 0) {
                            ToastUtils.show(mContext, mContext.getString(R.string.toast_notification_set), 0);
                        }
                        LaundryMediator.getInstance().getServicePhaseStore().addAlarm(new AlarmItem(mDeviceItem, alarmTime, "alarm", mStoreId));
                        LaundryMediator.getInstance().setVisible(true);
                        strRemainTime = Integer.toString(alarmTime);
                    } else {
                        ToastUtils.show(mContext, mContext.getString(R.string.toast_notification_cleared), 0);
                        LaundryMediator.getInstance().getServicePhaseStore().removeAlarm(mDeviceItem.getDeviceId());
                        strRemainTime = "0";
                    }
                    // A cleared alarm is kept as "0" in preferences but as -1 in AlarmStore,
                    // matching the -1 that configureAlarm treats as no alarm.
                    PreferenceUtils.putString("alarm_time", strRemainTime);
                    AlarmStore.getInstance().setAlarmTime(mDeviceItem.getDeviceId(), isSetAlarm ? alarmTime : -1, "alarm");
                    AlarmStore.getInstance().setStoreId(mDeviceItem.getDeviceId(), mStoreId);
                    (mDeviceItem.isWasher() ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();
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
                    ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), 0);
                }
            });
        }
    }

    /**
     * currentOpType: 1 when the store is closed today, 2 when it has set hours and is closed right
     * now, 0 otherwise.
     */
    private void setCurrentOpType() {
        if (!(this.mStoreItem == null || !DateUtil.isClosedToday(this.mStoreItem))) {
            LgeLog.d(TAG, "update_btn_view -> check day off true");
            this.currentOpType = 1;
        } else if (this.mStoreItem != null && this.mStoreItem.getOperationTime() != null) {
            // Only the first OperationTime entry is read; a null is24Hours is treated the same as
            // a 24-hour store.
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
     * Builds drawable names from state and time. A washer in "Rinsing" with 40 gives
     * ic_state_washer_rinsing and ic_fin_time_rinsing_40; a dryer ignores state and gives
     * ic_state_dryer and ic_fin_time_40.
     */
    private void setCustomProgress(int time, boolean isWasher, String state) {
        String strStateName;
        String strRemain;
        // Negative times are clamped to 0 so no name ends in a minus sign.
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
        // getIdentifier returns 0 when no drawable has that name, which the checks below rely on.
        int resId2 = mContext.getResources().getIdentifier(strStateName, "drawable", mContext.getPackageName());
        int resId_remain2 = mContext.getResources().getIdentifier(strRemain, "drawable", mContext.getPackageName());
        LgeLog.d(TAG, "setCustomProgress - resId = " + resId2 + ", resId_remain = " + resId_remain2);
        // A paused washer reuses the washing drawables, so no pause-specific images are looked up.
        if (isWasher && state.equalsIgnoreCase("pause")) {
            resId_remain2 = mContext.getResources().getIdentifier("ic_fin_time_washing_" + time, "drawable", mContext.getPackageName());
            resId2 = R.drawable.ic_state_washer_washing;
        }
        if (resId2 <= 0) {
            LgeLog.d(TAG, "setCustomProgress - resId = " + strStateName + " is wrong.");
            if (state.equalsIgnoreCase("END")) {
                if (isWasher) {
                    mContext.getResources().getIdentifier("ic_state_washer_washing", "drawable", mContext.getPackageName());
                } else {
                    mContext.getResources().getIdentifier("ic_state_dryer", "drawable", mContext.getPackageName());
                }
            } else {
                // With no state drawable for a state other than END, the percentage text is
                // blanked.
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

}
