package com.lge.lglaundrymanager.model;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.ReservedDeviceInfo;

import app.alarm.AlarmStore;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import ui.base.LoadingDialog;
import toast.ToastUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDeviceDetailView {
    private Context mContext;
    private Activity mActivity;
    private DeviceItem mDeviceItem;
    private StoreItem mStoreItem;
    private View mDeviceDetailLayoutView;

    private Button mReserveDevice;
    private Button mConfirmPayment;
    private Button mFindDevice;

    private LinearLayout vStatusIcon;
    private ImageView ivStatusIcon;
    private TextView mStatusText, mIdleStatusText;
    private String mStoreId;
    private static String mReservationID;
    private int currentOpType;

    private long test_Start_time;
    private long reservation_expired_time;

    private String mDeviceType = "";
    private String mDeviceName = "";
    private View vFooter;
    public void checkReservationStatus() {
        // Polls the device snapshot after a reservation request. On success it records the
        // reservation and turns the button into a cancel button. Any other outcome shows the
        // reservation error toast and redraws the detail view from the current item.
        NetworkModule.getInstance().communicateThinq2(mStoreId).getDeviceMonitoring(mDeviceItem.getDeviceId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                LgeLog.e("NewDeviceDetailView", "[RS], fail - " + e.getMessage());
                LoadingDialog.dismiss();
                ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), 1);
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                LgeLog.e("[RS] response, Response value =" + response.isSuccessful());
                // Every outcome of this request dismisses the loading dialog, including failure,
                // an unsuccessful response, a rejected snapshot and a read error. A new path added
                // here must do the same or the dialog stays up.
                if (response.isSuccessful()) {
                    try {
                        String body = response.body().string();
                        JsonObject jsonMonitor = new JsonParser().parse(body).getAsJsonObject();
                        LgeLog.d("NewDeviceDetailView", "[RS] response, Init mReservationID");
                        // This field is static, so clearing it here resets the reservation id for
                        // every instance of this view, not just this one.
                        mReservationID = null;
                        LgeLog.d("NewDeviceDetailView", "[RS] response, Update mDeviceItem");
                        mDeviceItem.update(jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                        // The reservation counts as confirmed only when the refreshed snapshot
                        // shows no course selected and a reserved mode other than the exact string
                        // "OFF". Any other combination falls to the error toast below.
                        if (mDeviceItem.getCourse() == R.string.course_not_selected && !mDeviceItem.getIsReservedMode().equals("OFF")) {
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Update Background UI");
                            LaundryMediator.getInstance().getPaymentAlarms().updateSnapshot(mDeviceItem.getDeviceId(), jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            // updateDevice returning false means the washer list did not take the
                            // snapshot, so the dryer list is tried next.
                            boolean isWasher = mStoreItem.getWasherListAdapter().updateDevice(mDeviceItem.getDeviceId(),
                                    jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            if (!isWasher) {
                                mStoreItem.getDryerListAdapter().updateDevice(mDeviceItem.getDeviceId(),
                                        jsonMonitor.getAsJsonObject("result").getAsJsonObject("snapshot"));
                            }

                            LgeLog.d("NewDeviceDetailView", "[RS] response, Update Preference");
                            // reservation flag 16 plus the device kind: 1 for a washer, 2 for a dryer
                            int uid = 16 + (mDeviceItem.isWasher() ? 1 : 2);
                            mDeviceName = mDeviceItem.getName();
                            mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Add to MyReservationListAdapter & expired time");
                            String deviceId = mDeviceItem.getDeviceId();
                            int storeIndex = LaundryMediator.getInstance().getStoreCache().getStoreIndex(mStoreId);
                            StoreItem storeItem = LaundryMediator.getInstance().getStoreCache().getStore(mStoreId);
                            // uid is 17 for a washer and 18 for a dryer, so its low bit picks the
                            // list. For example, 17 & 1 = 1 reads the washer adapter, and 18 & 1 =
                            // 0 reads the dryer adapter.
                            int orderIndex = (uid & 1) > 0 ? storeItem.getWasherListAdapter().getDevicePosition(deviceId)
                                    : storeItem.getDryerListAdapter().getDevicePosition(deviceId);
                            // The in-memory order store and the saved preference get the same
                            // device id, store index, uid, position and expiry. Later lookups
                            // through getReservationIndex rely on this entry.
                            LaundryMediator.getInstance().getOrderStatusStore().addReservation(deviceId, storeIndex, uid, orderIndex);
                            LaundryMediator.getInstance().getOrderStatusStore().setReservationExpiredTime(deviceId, reservation_expired_time);
                            LgeLog.d("NewDeviceDetailView", "[RS] response, Add new MyReservationListAdapter");
                            PreferenceUtils.addReservedDevice(
                                    new ReservedDeviceInfo(deviceId, storeIndex, uid, orderIndex, reservation_expired_time));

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
                            Log.e("NewDeviceDetailView", "[RS] response, mDeviceItem.getCourse()=" + mContext.getString(mDeviceItem.getCourse()) + "/ mDeviceItem.getIsReservedMode() = "  + mDeviceItem.getIsReservedMode());
                            LoadingDialog.dismiss();
                            setDeviceDetailData(mDeviceItem);
                            ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), 1);
                        }
                    } catch (IOException e) {
                        ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), 1);
                        LgeLog.e("[RS], Occur Exception e=" + e.toString());
                        LoadingDialog.dismiss();
                        setDeviceDetailData(mDeviceItem);
                        e.printStackTrace();
                    }
                } else {
                    ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), 1);
                    LgeLog.e("[RS], Response is not successful");
                    LoadingDialog.dismiss();
                    setDeviceDetailData(mDeviceItem);
                }
            }
        });
    }
    /**
     * Logs when the activity is missing but still returns it, so callers can receive null.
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
     * Returns without any request when there is no item or its device id is empty. Otherwise the
     * start time is stamped before the reservation action runs.
     */
    public void getDeviceMonitoring(DialogType type) {
        if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
            LgeLog.e("NewDeviceDetailView", "Main getDeviceMonitoring - mDeviceItem is null");
            return;
        }
        test_Start_time = System.currentTimeMillis();
        actionReservationWithPopupType(type);
    }

    public int getVisibility() {
        return mDeviceDetailLayoutView.getVisibility();
    }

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

    public boolean isKeplerModel(DeviceItem item) {
        return item.getModelNm().equals("F21KX_PAY") || item.getModelNm().equals("RH16KX_C");
    }

    /**
     * INVISIBLE hides the footer but keeps its space in the layout, unlike GONE.
     */
    public void ivVisibleFooter() {
        vFooter.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the reserve, payment and find buttons and the status texts from the device state.
     * Checks run in order: online, reservability, then whether the local order store holds a
     * reservation for this device. That result is compared with the reserved mode the device
     * reports.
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

        // Offline devices stop here. With op type 0 all three buttons are disabled. With any other
        // op type the holiday/offline setter decides, and it gets true only for op type 1.
        if(!mDeviceItem.isOnline()) {
            LgeLog.d("Main loadReserveinfo, mDeviceItem is offline");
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

        // Items that cannot be reserved keep the reserve button disabled and grey, then return
        // before any reservation state is read.
        if(!isAvailableReservation(mDeviceItem)) { // 예약이 가능한 조건(결제 방법:App)이 아니면 예약할 수 없게
            LgeLog.d("NewDeviceDetailView", "isAvailable reserve? no (impossible : "+mDeviceItem.getIsReserve()+")");
            boolean isOffline = currentOpType == 1;
            holidayAndOfflineViewSetter(isOffline);
            mReserveDevice.setEnabled(false);
            mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
            updateButtonLayout();
            return;
        } else {
            mReserveDevice.setEnabled(true);
            LgeLog.d("NewDeviceDetailView", "isAvailable reserve? true (impossible : "+mDeviceItem.getIsReserve()+")");
            boolean isOffline = currentOpType == 1;
            holidayAndOfflineViewSetter(isOffline);
            // IMPOSSIBLE only greys the text here. The button itself stays enabled on this path.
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

        // An index of -1 from the order store means this app holds no reservation for the device.
        boolean isReserved = LaundryMediator.getInstance().getOrderStatusStore().getReservationIndex(mDeviceItem.getDeviceId()) != -1;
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

            // Reserved here and ON on the device means the reservation is still live. Cancel stays
            // available, and payment is enabled only for op type 0.
            if (mDeviceItem.getReservedMode().equalsIgnoreCase("ON")) {
                LgeLog.d("Main loadReserveinfo, mDeviceItem.getReservedMode()=ON");
                mReserveDevice.setEnabled(true);
                if (currentOpType == 0) {
                    mConfirmPayment.setEnabled(true);
                }

                test_Start_time = System.currentTimeMillis();
            } else {
                // Reserved here but OFF on the device means the reservation ended elsewhere. It is
                // dropped from the order store and the saved items, and the button reverts to
                // reserve.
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
                    if (AlarmStore.getInstance().hasAlarm(mDeviceItem) && mDeviceItem != null && mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                        mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                    } else {
                        mIdleStatusText.setText(!mDeviceItem.isDeviceAvailable() ? mContext.getString(R.string.reserving) : mContext.getString(R.string.available_for_devicelist));
                    }
                }
                // Any reserved mode other than ON returns here, so only the ON case reaches the
                // final check below.
                return;
            }

        } else {
            vStatusIcon.setVisibility(View.GONE);
            LgeLog.d("Main loadReserveinfo, items.isReserved=false");

            // ON on the device with no local reservation means the device is reserved but not
            // through this app's records. Reserve and payment are disabled and the status reads as
            // reserving.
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
                    // IMPOSSIBLE with a zero price is treated as manager mode, so both reserve and
                    // payment are disabled.
                    if (mDeviceItem.getIsReservedStatus().equalsIgnoreCase("IMPOSSIBLE") && mDeviceItem.getPayMoney() == 0) {
                        LgeLog.d("Main loadReserveinfo, mDeviceItem is status of Manager Mode");
                        mReserveDevice.setEnabled(false);
                        mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                        mConfirmPayment.setEnabled(false);

                        LgeLog.d("NewDeviceDetailView", "disabled_payment_btn9");
                    }
                    else if (mDeviceItem.getCourse() == R.string.course_not_selected) {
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
                    LgeLog.d("Main loadReserveinfo, mDeviceItem is NOT available for reservation");
                    mReserveDevice.setEnabled(false);
                    mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                    LgeLog.d("NewDeviceDetailView", "disabled_payment_btn7");
                }
                return;
            } else {
                // A mode that is neither ON nor OFF disables reserving. The not-supported toast
                // appears only when the mode is null or empty.
                if (mDeviceItem.getReservedMode() == null ||  mDeviceItem.getReservedMode().equalsIgnoreCase("")) {
                    ToastUtils.show(mContext, mContext.getString(R.string.toast_reservation_not_support), 0);
                }
                mReserveDevice.setEnabled(false);
                mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
                return;
            }
        }
        // Reached only when a local reservation exists and the device reports ON. Every other
        // branch above has already returned.
        check_MyReservation_With_MyDevicesStatus();
    }
}
