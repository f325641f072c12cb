package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.DefaultPaymentDeviceInfoActivity;
import com.lge.lglaundrymanager.activity.SelectCourseActivity;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import androidx.core.content.ContextCompat;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;
import ui.base.LoadingDialog;

import okhttp3.ResponseBody;

import toast.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NewDeviceDetailView {

    private static String mCancelReservationID = null;

    private Context mContext;
    private Activity mActivity;

    private StoreItem mStoreItem;
    private DeviceItem mDeviceItem;
    private String mStoreId;
    private int currentOpType;          // 현재 사용자 조작 연산상태값
    private Button mReserveDevice, mFindDevice, mConfirmPayment;
    private TextView mIdleStatusText;
    private TextView mStatusText;
    private TextView mSelectedCourse, mSelectedCourseName;
    private TextView mCourseTimeGuideString;
    private ImageView mIdleIcon;
    private ConstraintLayout mReserveLayout, mFindDeviceLayout, mPaymentLayout;
    private LinearLayout device_alarm;
    private View vDimmingView;

    private void startPaymentWithoutQRScan() {
        LaundryMediator.getInstance().setSelectedDevice(mDeviceItem);
        LaundryMediator.getInstance().setSelectedStore(mStoreItem);

        /**
         * 예약된 제품을 선택하고 다시 결제 시도할 때 예약 제품이 아닌 경우 결제 시도 막음
         * 결제는 반드시 예약된 제품으로 진행 해야 함
         */
        if (mDeviceItem.getReservedMode().equals("ON")) {
            // The reserve check applies only when reservedMode is "ON". A device id that is
            // missing from the order status store means the device is reserved by someone else, so
            // payment stops here with a toast.
            if (LaundryMediator.getInstance().getOrderStatusStore().indexOf(mDeviceItem.getDeviceId()) == -1) {
                LgeLog.d("NewDeviceDetailView", "It is NOT my reserved Item.");
                ToastUtils.show(mContext, this.mContext.getString(R.string.payment_does_not_match_title), Toast.LENGTH_SHORT);
                return;
            } else {
                LgeLog.d("NewDeviceDetailView", "It's my reserved Item.");
            }
        }

        if (mDeviceItem.getPayAvailable()) {
            Intent intent;
            LgeLog.d("paymentAvailable", "v : " + mDeviceItem.getPayAvailable());
            // Version 3 devices go to course selection. Every other version opens the default
            // payment info screen.
            if (mDeviceItem.getVersion() == 3) {
                intent = new Intent(mActivity, SelectCourseActivity.class);
            } else {
                intent = new Intent(mActivity, DefaultPaymentDeviceInfoActivity.class);
            }

            // When FLAG_ACTIVITY_CLEAR_TOP is also set, Android ignores
            // FLAG_ACTIVITY_REORDER_TO_FRONT. CLEAR_TOP with SINGLE_TOP reuses an existing
            // instance of the target screen instead of stacking a new one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // The target screens read these two extras by these exact keys.
            intent.putExtra("deviceId", mDeviceItem.getDeviceId());
            intent.putExtra("storeId", mStoreItem.getStoreId());
            mActivity.startActivity(intent);
        } else {
            ToastUtils.show(mContext, this.mContext.getString(R.string.no_available_device_payment), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Clears every edge anchor so that the anchors set afterwards never combine with ones left
     * from the previous arrangement. Margins and bias are not touched. Null params are ignored.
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
        // The store is looked up lazily from the cache by mStoreId the first time it is needed.
        if (mStoreItem == null) {
            mStoreItem = LaundryMediator.getInstance().getStoreCache().getStore(mStoreId);
        }
        // A non-zero op type means a user operation is in progress. Reserve and find are hidden,
        // and pay is disabled and shows the preparing text.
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
                // With no device, the idle status simply mirrors the pay button text, which was
                // just set to preparing.
                mIdleStatusText.setText(mConfirmPayment.getText().toString());
            }
        } else {
            // The country falls back to "US" when none is stored. For PH, payment needs both PG
            // info and a non-empty PG type.
            String country = PreferenceUtils.getString("country_code", "US");

            if(country.equalsIgnoreCase("PH")) {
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
                // The constraints are rebuilt only outside landscape. In landscape the layout
                // file's constraints stay as they are.
                if (mContext.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                    ConstraintLayout.LayoutParams findParams = (ConstraintLayout.LayoutParams) mFindDeviceLayout.getLayoutParams();
                    ConstraintLayout.LayoutParams payParam = (ConstraintLayout.LayoutParams) mPaymentLayout.getLayoutParams();

                    // With reserve gone, find and pay sit side by side on one row. Otherwise find
                    // sits next to reserve and pay takes its own row below.
                    if(mReserveLayout.getVisibility()== View.GONE) {
                        LgeLog.d("NewDeviceDetailView", "update_btn_view : reserve gone");
                        unsetAllConstraint(findParams);
                        unsetAllConstraint(payParam);
                        // The same dimension serves as the bottom margin and as the gap between
                        // the two buttons.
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
                        findParams.startToEnd = R.id.layout_reserve;
                        findParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
                        // 0 is the value of PARENT_ID, so this pins find to the parent's end.
                        findParams.endToEnd = 0;
                        findParams.bottomToTop = R.id.layout_pay;
                        payParam.setMargins(0,0,0,0);
                        payParam.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
                        payParam.topToBottom = R.id.layout_find_device;
                    }
                    // Both arrangements anchor pay to the parent's end and bottom.
                    payParam.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID;
                    payParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                    // The changed params take effect only after they are set back on the views.
                    mFindDeviceLayout.setLayoutParams(findParams);
                    mPaymentLayout.setLayoutParams(payParam);
                }
            }
        }

        // Offline overrides any enabled state set above, whatever the op type is.
        if (mDeviceItem != null && !mDeviceItem.isOnline()) {
            mReserveDevice.setText(R.string.common_button_reserve);
            mReserveDevice.setEnabled(false);
            mReserveDevice.setTextColor(ContextCompat.getColor(mContext, R.color.textColorPrimaryFourth));
            mConfirmPayment.setEnabled(false);
            LgeLog.d("NewDeviceDetailView", "disabled_payment_btn12");
            mFindDevice.setEnabled(false);
            mReserveDevice.setTextColor(mActivity.getResources().getColor(R.color.textColorPrimaryFourth, null));
        }
        // Final visibility pass. For PH, reserve and pay are hidden when PG info is missing or
        // serializes to "{}". In other countries they are hidden when PG is disabled.
        if (mStoreItem != null) {

            if (PreferenceUtils.getString("country_code", "US").equals("PH")) {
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
        // Toggles the detail panel. The dimming view always follows the panel's visibility.
        int visible = device_alarm.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        device_alarm.setVisibility(visible);
        vDimmingView.setVisibility(visible);
    }

    /**
     * The favorite lookup is scoped to the current store id.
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

        // The request is asynchronous. All UI changes happen later in the callback.
        Call<ResponseBody> deviceMonitoringCall = NetworkModule.getInstance().communicateThinq2(mStoreId)
                .getDeviceMonitoring(mDeviceItem.getDeviceId());

        deviceMonitoringCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                LgeLog.e("[CRS] response, Response value =" + response.isSuccessful());
                if (response.isSuccessful()) {
                    try {
                        // The body can be read only once, so it is kept in bodyData.
                        String bodyData = response.body().string();
                        JsonObject jsonData = new JsonParser().parse(bodyData).getAsJsonObject();

                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Init mCancelReservationID");
                        // 예약된 기기 ID 리스트를 설정 값 진행 과정에서 제거
                        mCancelReservationID = null;
                        // 상태 업데이트 진행 - UI 관련된 변수 등 초기화
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Update mDeviceItem");
                        mDeviceItem.update(jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Update Background UI");

                        // 예약기기 UI 업데이트전 데이터 업데이트를 우선 진행
                        LaundryMediator.getInstance().getPaymentAlarms().updateSnapshot(mDeviceItem.getDeviceId(), jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"));

                        // 모니터링 데이터의 업데이트 진행
                        if (!mStoreItem.getWasherListAdapter().updateDevice(mDeviceItem.getDeviceId(), jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"))) {
                            // The dryer adapter is tried only when the washer adapter reports that
                            // it did not update the device.
                            mStoreItem.getDryerListAdapter().updateDevice(mDeviceItem.getDeviceId(), jsonData.getAsJsonObject("result").getAsJsonObject("snapshot"));
                        }
                        LgeLog.d("NewDeviceDetailView", "[CRS] response, Update Preference");
                        String deviceId = mDeviceItem.getDeviceId();
                        AddedMyItems addedMyItem = PreferenceUtils.getMyItems();
                        // The cancellation is persisted in three places: my items, the order
                        // status store and the reserved device list. After this, the payment check
                        // no longer treats the device as this user's reservation.
                        addedMyItem.cancelReservation(deviceId);
                        PreferenceUtils.updateMyItems(addedMyItem);
                        LaundryMediator.getInstance().getOrderStatusStore().remove(deviceId);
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
                        mStatusText.setText(mContext.getString(R.string.available_for_devicelist));
                        // The payment complete text appears only when the device is in the alarm
                        // store and its info reports pay done. Otherwise the text shows available
                        // or reserving.
                        if (AlarmStore.getInstance().contains(mDeviceItem) && mDeviceItem != null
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
                        // Redraws the whole detail view from the refreshed item.
                        setDeviceDetailData(mDeviceItem);

                    } catch (Exception e) {
                        // Any parse error or missing "result"/"snapshot" lands here. The dialog is
                        // closed and the view is redrawn from the item's current state.
                        ToastUtils.show(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                        LgeLog.e("[CRS], Occur Exception e=" + e.toString());
                        LoadingDialog.dismiss();
                        setDeviceDetailData(mDeviceItem);
                        e.printStackTrace();
                    }
                } else {
                    // An unsuccessful response gets the same handling as an exception.
                    ToastUtils.show(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
                    LgeLog.e("[CRS], Response is not successful");
                    LoadingDialog.dismiss();
                    setDeviceDetailData(mDeviceItem);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // On network failure the dialog is closed and a toast is shown, but unlike the
                // other error paths the view is not redrawn.
                LgeLog.e("NewDeviceDetailView", "[CRS], fail - " + t.getMessage());
                LoadingDialog.dismiss();
                ToastUtils.show(mContext, mContext.getString(R.string.msg_error_unset_reserve), Toast.LENGTH_LONG);
            }
        });
    }
}
