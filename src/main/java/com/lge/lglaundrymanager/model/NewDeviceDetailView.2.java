package com.lge.lglaundrymanager.model;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;
import app.laundry.ui.AlarmTypeAdapter;
import app.laundry.ui.MyLaundryAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import toast.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.base.LoadingDialog;

public class NewDeviceDetailView {


    private TextView mStatusText;
    private TextView mIdleStatusText;
    private ImageView mIdleIcon; // Icon for Status Area
    private Button mReserveDevice; // Reserve Button
    private Button mConfirmPayment; // Payment Button

    private Context mContext;
    private Activity mActivity;
    private DeviceItem mDeviceItem;
    private StoreItem mStoreItem;
    private LinearLayout vStatusIcon;
    private View mDeviceDetailLayoutView;
    private AlarmTypeAdapter adapter;
    private HashMap<Integer, JSONObject> data;
    private String mStoreId;
    private long test_Start_time;
    private long test_End_time;
    private HashMap<Integer, Boolean> checkedStateMap;
    private TextView tvAlarm;
    private Boolean mIsSetAlarm = false;
    private String mDeviceType = "";
    private String mDeviceName = "";

    /**
     * The names describe the course cost relative to the paid total, not the total itself.
     */
    private enum SELECTED_COURSE_PRICE {
        HIGH,
        SAME,
        LOW
    }

    private ImageView ivStatusIcon;
    private int currentOpType; // Current operation type, 0 is idle

    /**
     * selected_item is a key into data. All items are unchecked first, then exactly one is
     * checked: the given key, or the getCheckedPositions result when the key is 0 or below.
     */
    private void alarmChecker(int selected_item, boolean isClicked) {

        LgeLog.d("alarm_list", "selected_item : " + selected_item);
        int sel_alarm = 0;
        try {
            for (int data_idx=0; data_idx<data.size();data_idx++) {
                data.get(data_idx).putOpt("isChecked", false);
                LgeLog.d("alarm_list", data.get(data_idx).toString());
            }

            int first_checked_idx = getCheckedPositions();
            if (selected_item <= 0) {
                data.get(first_checked_idx).putOpt("isChecked", true);
                tvAlarm.setText(data.get(first_checked_idx).optString("alarmType"));

            } else {
                data.get(selected_item).putOpt("isChecked", true);
                tvAlarm.setText(data.get(selected_item).optString("alarmType"));
                // For a positive selection, checkedStateMap is reduced to that one key. Selections
                // of 0 or below leave it untouched.
                checkedStateMap.clear();
                checkedStateMap.put(selected_item, true);
            }
        } catch (JSONException e) {
            // putOpt only throws JSONException here for invalid values, so it is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }

        if (selected_item >= 0) {
            // Keeps only the digits of the label: "20 min" gives 20. A label with no digits leaves
            // sel_alarm at 0.
            String minuteStr = data.get(selected_item).optString("alarmType").replaceAll("[^0-9]", "");
            if (!minuteStr.equals("")) {
                sel_alarm = Integer.parseInt(minuteStr);
                LgeLog.d("NewDeviceDetailView", "sel_alarm : " + sel_alarm);
            }

            if(isClicked){
                // Only clicked selections reach configureAlarm; other calls just refresh the
                // checked item, label and analytics.
                configureAlarm(mIsSetAlarm, sel_alarm);
            }
        }

        // The adapter is notified only after the map holds the new checked state.
        adapter.notifyDataSetChanged();

        // Analytics sits in its own catch-all try, so a logging failure never undoes the selection
        // already applied above.
        try {

            Bundle bundle = new Bundle();
            bundle.putString("center_name", mStoreItem.getName());
            bundle.putString("center_id", mStoreItem.getStoreId());
            bundle.putString("wish_center", LaundryMediator.getInstance().isMyStore(mStoreItem.getStoreId()) ? "yes" : "no");

            bundle.putString("machine_sort", mDeviceItem.getDeviceType());
            bundle.putString("model_name", mDeviceItem.getModelNm());
            bundle.putString("machine_name", mDeviceItem.getName());
            String log = data.get(selected_item).optString("alarmType");
            bundle.putString("alarm_type", log);
            AnalyticsHelper.AnalyticsLogger.logEvent("machine_alarm", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SuspiciousIndentation")
    private HashMap<Integer, JSONObject> alarmItems() {

        List<String> alarmItems = new ArrayList<>();
        // Each call replaces data with a new map whose keys run 0..4 in list order: 0 is the off
        // item, 1 to 4 are 5, 10, 20 and 30 minutes. alarmChecker loops keys 0 to size-1, so the
        // keys must stay contiguous from 0.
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

    private void changeAlarm(final int alarmTime, final int preAlarmTime) {
        LgeLog.d("NewDeviceDetailView"
            , "changeAlarm, Start - alarmTime :" + alarmTime);

        com.google.gson.JsonObject request = new com.google.gson.JsonObject();
        com.google.gson.JsonObject payload = new com.google.gson.JsonObject();
        // alarmTime goes out unchanged, 0 included, and devicePush is always "on"; only the server
        // result decides what happens locally.
        payload.addProperty("prevTime", alarmTime);
        payload.addProperty("devicePush", "on");
        request.add("request",payload);

        // Nothing is sent for a missing or offline device; only the failure toast is shown, with
        // no loading dialog.
        if ((mDeviceItem != null) && mDeviceItem.isOnline()) {
            // The dialog is shown before queueing; both callbacks dismiss it.
            LoadingDialog.show(mActivity, false);


            NetworkModule.getInstance()
                    .communicateThinq2()
                    .registerDevicePush(mDeviceItem.getDeviceId(), request)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            ToastUtils.show(mContext, mContext.getString(R.string.connect_fail),Toast.LENGTH_SHORT);
                            LoadingDialog.dismiss();
                        }

                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (response.isSuccessful()) {
                                mDeviceName = mDeviceItem.getName();
                                mDeviceType =  mDeviceItem.isWasher() ? "Washer" : "Dryer";

                                // Nonzero alarmTime always shows the "set" toast. For zero,
                                // preAlarmTime -1 or 0 shows nothing, while any other value shows
                                // "cleared" (e.g. preAlarmTime 10 to 0).
                                if(alarmTime != 0) {
                                    ToastUtils.show(mContext, mContext.getString(R.string.toast_notification_set), Toast.LENGTH_SHORT);
                                } else {
                                    // No "cleared" toast when the alarm was already off
                                    if(preAlarmTime == -1 && alarmTime == 0){

                                    } else if(preAlarmTime == 0 && alarmTime == 0){

                                    } else {
                                        ToastUtils.show(mContext, mContext.getString(R.string.toast_notification_cleared), Toast.LENGTH_SHORT);
                                    }
                                }
                                // Local alarm state is written only after a successful response:
                                // service phase list, AlarmStore keyed by device id, and the last
                                // value in "alarm_time".
                                MyLaundryAdapter store 	= LaundryMediator.getInstance().getServicePhaseStore();

                                store.addItem(new AlarmItem(mDeviceItem, alarmTime, "alarm", mStoreId));
                                LaundryMediator.getInstance().setVisible(true);
                                AlarmStore.getInstance().putStoredValue(mDeviceItem.getDeviceId(), alarmTime, "alarm");
                                AlarmStore.getInstance().putName(mDeviceItem.getDeviceId(),mStoreId);
                                PreferenceUtils.putString("alarm_time", Integer.toString(alarmTime));
                                (mDeviceItem.isWasher() ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();

                                // Runs after the stores are updated and the washer or dryer list
                                // is refreshed.
                                setSelectedAlarmButtons(true, alarmTime);
                            } else {
                                // A non-success response leaves every local alarm store unchanged.
                                ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                            }
                            LoadingDialog.dismiss();
                        }
                    });
        } else {
            ToastUtils.show(mContext, mContext.getString(R.string.connect_fail),Toast.LENGTH_SHORT);

        }
    }

    /**
     * Asks the server for every registration of this client and sets the reserve and payment
     * buttons and both status texts for mDeviceItem from the "reserved" entries. A reservation
     * that matches the local order store is shown as mine. A server-only reservation is cancelled
     * and shown as available. No match clears the local reservation and disables both buttons.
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

                    // On a failed response or a result code other than "0000", the method returns
                    // before touching any view, so the buttons keep their earlier state.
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

                    // The elapsed time since test_Start_time is only logged.
                    test_End_time = System.currentTimeMillis();
                    LgeLog.d("NewDeviceDetailView",
                        "check_MyReservation_With_MyDevicesStatus, Time measurement1 : " + (test_End_time - test_Start_time));

                    GetRegisteredInfoByClientId.RegisteredInfo[] responseRes = responseBody.getResult();

                    // A null result means this client has nothing registered. A toast is shown and
                    // the buttons are left as they were, unlike the no-match path below.
                    if (responseRes == null) {
                        LgeLog.d("NewDeviceDetailView",
                            "check_MyReservation_With_MyDevicesStatus, Exception Case - My devices don't exxist.");
                        ToastUtils.show(mContext, mContext.getString(R.string.msg_no_reservation_info), Toast.LENGTH_SHORT);
                        return;
                    }

                    // Any exception in the loop is only logged, so the views may keep a mix of old
                    // and new states.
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

                            // The match is case-insensitive; entries of any other type never set
                            // findMyItem.
                            if(!item.getType().equalsIgnoreCase("reserved")) {
                                LgeLog.d("NewDeviceDetailView",
                                    "check_MyReservation_With_MyDevicesStatus, This type is not reserved so, continue");
                            } else {

                                if( (item.getDeviceID().equals(mDeviceItem.getDeviceId())) && item.getType().equalsIgnoreCase("reserved")) {

                                    // indexOf gives -1 when this device has no entry in the local
                                    // order status store.
                                    int orderPhase = LaundryMediator.getInstance().getOrderStatusStore().indexOf(mDeviceItem.getDeviceId());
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

                                        // The payment button is only enabled while the device is
                                        // idle (currentOpType 0). Otherwise it keeps whatever
                                        // state it had.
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

                                        // The server holds a reservation that this app does not
                                        // track, so it is cancelled and the device is shown as
                                        // reservable.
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

                                        // "Payment complete" needs both AlarmStore and the device
                                        // info to agree. Otherwise the text falls back to
                                        // available or reserving.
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

                                        LaundryMediator.getInstance().getOrderStatusStore().remove(mDeviceItem.getDeviceId());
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
                        // No reserved entry for this device was found. The local order entry and
                        // the saved reservation are dropped so that local state follows the
                        // server.
                        if(findMyItem == false) {
                            LgeLog.d("NewDeviceDetailView",
                                "check_MyReservation_With_MyDevicesStatus, can't search my Item");

                            LaundryMediator.getInstance().getOrderStatusStore().remove(mDeviceItem.getDeviceId());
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

            // This runs right after the request is queued, before its callback, so the content
            // description uses the status text as it is now, not the text the response will set.
            mDeviceDetailLayoutView.findViewById(R.id.rvDeviceStatus).setContentDescription(mIdleIcon.getContentDescription()+", "+mIdleStatusText.getText().toString());
    }

    /**
     * Compares the saved paid total with the course cost. LOW means the total is above the cost,
     * SAME equal, HIGH below. Example: total 4000, washer course 3500 gives LOW; with a 500 super
     * wash surcharge the cost is 4000, which gives SAME.
     */
    private SELECTED_COURSE_PRICE compareCoursePriceWithTotal(int currentCourse) {
        // A missing preference counts as 0. A non-numeric value makes Long.valueOf throw
        // NumberFormatException.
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




}
