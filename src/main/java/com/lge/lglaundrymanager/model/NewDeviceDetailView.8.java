package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.NewBottomSheetListVIew;
import com.lge.lglaundrymanager.utils.AnalyticsLogger;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.ui.AlarmTypeAdapter;
import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Binds one DeviceItem to the device detail card. It chooses the idle, running, payment-result or
 * offline layout, and refreshes the alarm list, progress and accessibility texts.
 */
public class NewDeviceDetailView {
    /**
     * These are static, so a reservation in progress blocks updates for that device id in every
     * instance.
     */
    private static String mReservationID;
    private static String mCancelReservationID;
    private Activity mActivity;
    private Context mContext;
    private DeviceItem mDeviceItem;
    private StoreItem mStoreItem;

    private enum ACTIVITY_TYPE {
        QR_SCAN,
        TOP_OFF,
        ADDITIONAL_PAY
    }

    /**
     * The result of comparing the selected course's price with the total already paid.
     */
    private enum SELECTED_COURSE_PRICE {
        HIGH,
        SAME,
        LOW
    }

    /* Idle View */
    private ImageView mIdleIcon;
    private TextView mIdleStatusText;
    private TextView mSelectedCourseName;
    private TextView mSelectedCourse;
    private TextView mCourseTimeGuideString;
    private Button mReserveDevice;
    /* Running View */
    private TextView mStatusText;
    private TextView mRemainigText;
    private TextView mDoneAtText;

    /* Paid View */
    private Button mFindDevicePay;

    private Button mButtonTopOff;
    private TextView mDoneAmPmText;
    private ImageButton mFavoriteDevice;

    private TextView mDeviceName_card;

    private TextView mRemainigPercentText;

    private LinearLayout mDeviceCardIdle;
    private ProgressBar progressbar;
    private Button mConfirmPayment;
    private LinearLayout mCostInfo;
    private View vDimmingView;
    private VideoView videoView;
    private ImageView ivPause;
    private ImageView ivError;
    private ImageView ivDevice;
    private LinearLayout mDeviceCardPaymentResult;
    private LinearLayout mDeviceCardRunning;
    private TextView mGuideTextContents;
    private LinearLayout mGuideText;

    /**
     * Reset to false on each bind and set true only for an idle device whose selected course costs
     * more than the amount paid.
     */
    private boolean mIsAdditionalPay;

    /* Alarm items setup */
    private View mDeviceDetailLayoutView;
    private TextView tvAlarm;
    private Boolean mIsSetAlarm = false;
    private LinearLayout device_alarm;
    private LinearLayout layoutAlarmButton;
    private AlarmTypeAdapter adapter;
    private NewBottomSheetListVIew listRoot;

    private Integer mAlarmtime;
    private String mStoreId;

    private int currentOpType;

    /**
     * An empty string means no device is selected yet; it must never be null.
     */
    private String currentSelectedDeviceId;

    /**
     * Maps an alarm list position to its checked state. It is shared with the adapter and holds at
     * most one entry after a tap.
     */
    private HashMap<Integer, Boolean> checkedStateMap;
    private AccessibilityManager am;
    /**
     * The last percentage announced to accessibility services.
     */
    private long previousProgress;

    // This method is being used to bind data of selected device.
    public void setDeviceDetailData(DeviceItem deviceItem) {
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - deviceId=" + deviceItem.getDeviceId());
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - mReservationID=" + mReservationID);
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - mCancelReservationID=" + mCancelReservationID);

        // mStoreItem is read here before it is re-fetched from the store cache below, so it must
        // already be set on entry, and these logs show the store from the previous bind.
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - getIsPGEnable = " + mStoreItem.getIsPGEnable());
        LgeLog.e(
                "NewDeviceDetailView",
                "setDeviceDetailData Start - getIsReservationEnable = " + mStoreItem.getIsReservationEnable());

        // Updates for a device whose reservation or cancellation is in flight are dropped, so the
        // reservation flow's screen is not overwritten. Both ids are static, so this applies to
        // every instance of this view.
        if (mReservationID != null && !mReservationID.equals("") && mReservationID.equalsIgnoreCase(deviceItem.getDeviceId())) {
            LgeLog.e(
                    "NewDeviceDetailView",
                    "setDeviceDetailData, My Reservation Process is doing, so can't update UI");
            return;
        }
        if (mCancelReservationID != null && mCancelReservationID != "" && mCancelReservationID.equalsIgnoreCase(deviceItem.getDeviceId())) {
            LgeLog.e(
                    "NewDeviceDetailView",
                    "setDeviceDetailData, My Reservation Process is doing, so can't update UI");
            return;
        }

        LgeLog.e("NewDeviceDetailView", "current selected device item : " + currentSelectedDeviceId);
        // Once a device is selected, updates for any other device id are ignored. An empty id
        // means nothing is selected yet, and any device is accepted. The id must not be null,
        // because isEmpty() is called on it.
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
        // The store is re-read from the cache by mStoreId on every bind, so the payment and
        // reservation flags follow the cache rather than the value held from an earlier bind.
        mStoreItem = LaundryMediator.getInstance().getStoreCache().getStore(mStoreId);
        String deviceId = mDeviceItem.getDeviceId();
        mIsAdditionalPay = false;

        setCurrentOpType();

        AddedMyItems myItems = PreferenceUtils.getMyItems();
        mFavoriteDevice.setBackgroundResource(R.drawable.btn_favorite_device_common);
        if (myItems.isFavoritDevice(deviceId)) {
            mFavoriteDevice.setSelected(true);
        } else {
            mFavoriteDevice.setSelected(false);
        }

        // The scroll position is captured before the adapter is replaced and restored after
        // setAdapter, so rebinding on each device update does not jump the alarm list back to the
        // top. With no visible child, the offset is 0.
        int index = listRoot.getFirstVisiblePosition();
        View firstChildView = listRoot.getChildAt(0);
        int top = (firstChildView == null) ? 0 : firstChildView.getTop();

        // A new adapter is made on each bind with the current remaining time. The checked-state
        // map carries the selection over.
        adapter = new AlarmTypeAdapter(mContext, alarmItems(), mDeviceItem.getRemain(), checkedStateMap);

        listRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LgeLog.d("alarm_list", "real_selected_item : " + position);
                // getChildAt takes an index among the visible children, so the first visible
                // position is subtracted. For example, position 5 with first visible 3 is child 2.
                // The child is null when the row is off screen.
                View childView = listRoot.getChildAt(position - listRoot.getFirstVisiblePosition());

                if (childView != null && childView.isEnabled()) {
                    // Only one alarm can be checked: the map is cleared before the new position is
                    // stored. viewBottomSheet runs even when the tapped row is disabled.
                    checkedStateMap.clear();
                    checkedStateMap.put(position, true);
                    alarmChecker(position, true);
                }
                viewBottomSheet();
            }
        });

        listRoot.setAdapter(adapter);
        listRoot.setSelectionFromTop(index, top);


        // The listeners are re-registered on every bind; each setOnClickListener replaces the
        // previous one, so they do not stack.
        tvAlarm = mDeviceDetailLayoutView.findViewById(R.id.tvAlarm);
        layoutAlarmButton = mDeviceDetailLayoutView.findViewById(R.id.layout_alarm_button);

        layoutAlarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewBottomSheet();
            }
        });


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
        if (mIsSetAlarm) {
            mAlarmtime = AlarmStore.getInstance().getStoredAlarm(mDeviceItem.getDeviceId());
            // A stored alarm of zero or less counts as no alarm. A stored alarm is also dropped
            // when the remaining time is already at or under it. For example, remain 10 with alarm
            // 15 clears it.
            if (mAlarmtime > 0) {
                if (mDeviceItem != null && mDeviceItem.getRemain() <= mAlarmtime) {
                    mIsSetAlarm = false;
                }
            } else {
                mIsSetAlarm = false;
            }
        }
        setSelectedAlarmButtons(mIsSetAlarm, mAlarmtime);

        mDeviceName_card.setText(mDeviceItem.getName());
        mDeviceName_card.setContentDescription(mDeviceItem.getName()+", ");

        mDeviceName_card.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the name sends a focus event so accessibility services move to it.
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

        int card_view_device_status = CARDVIEW_DEVICE_REST;// init value
        // An error takes precedence over payment and availability, and its details are shown
        // inside the running card.
        if (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO) {
            // RUNNING 2
            card_view_device_status = CARDVIEW_DEVICE_RUNNING;
            LgeLog.d("NewDeviceDetailView", "device_status : CARDVIEW_DEVICE_RUNNING1");
        } else {
            if (LaundryMediator.getInstance().getPaymentAlarms().hasPayment(mDeviceItem.getDeviceId())) {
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

            // This second check runs after the payment branch and turns PAID, IDLE or OFFLINE into
            // RUNNING for any of the six running states, pause included. The list must stay in
            // step with the one in the payment branch above.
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
        // The red error color and the error message are reset on every bind, because only the
        // error branch sets them and they would otherwise persist from a previous bind.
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

                holidayAndOfflineViewSetter(currentOpType == 1);

                // The confirm button is enabled here only for op type 0; for other op types it
                // keeps the state left by an earlier bind.
                if (currentOpType == 0) {
                    mConfirmPayment.setEnabled(true);
                }

                if (mDeviceItem.getAvailable()) {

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


                        // Payment counts as complete only when both the local AlarmStore record
                        // and the device info confirm it.
                        if (AlarmStore.getInstance().hasCompletePayment(mDeviceItem) &&
                                mDeviceItem.isPayDoneCheckByDeviceInfo()) {
                            mCostInfo.setVisibility(View.GONE);
                            mGuideText.setVisibility(View.VISIBLE);

                            Log.e("NewDeviceDetailView", "Guide Text: --total paid price : " +
                                    Long.valueOf(PreferenceUtils.getString("total_paid_price", "0")));
                            Log.e("NewDeviceDetailView", "Guide Text: --selected course price is '" +
                                    compareCoursePriceWithTotal(mDeviceItem.getCourse()).name() + "'");

                            // The selected course is compared with the "total_paid_price"
                            // preference. HIGH offers an additional payment. SAME, LOW and any
                            // other result disable the confirm button and clear the additional-pay
                            // flag.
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

                                mConfirmPayment.setEnabled(false);
                                LgeLog.d("NewDeviceDetailView", "disabled_payment_btn4");
                                mIsAdditionalPay = false;
                                Log.e("NewDeviceDetailView", "Guide Text End---------------------------------------------------------");
                            }
                            mStatusText.setText(mContext.getString(R.string.state_payment_complete));
                            mIdleStatusText.setText(mContext.getString(R.string.state_payment_complete));
                        } else {
                            // With no completed payment, any stored paid course is removed so a
                            // later bind does not treat it as paid.
                            if (mIsNonRefundSelect != -1) {
                                Log.e("NewDeviceDetailView", "setDeviceDetailData: mIsNonRefundSelect : reset1 =" + mIsNonRefundSelect);
                                PreferenceUtils.removeMyPaidItemInfo(mDeviceItem.getDeviceId());
                            }
                            //결제한 항목이 없는 상태임.
                            mCostInfo.setVisibility(View.VISIBLE);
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
                        // The washer course time is wash + rinse * number of rinses + 6 + extra,
                        // where extra is 2 for delicate and 6 otherwise. For example, wash 20,
                        // rinse 5 and 2 rinses give 20 + 10 + 6 + 6 = 42 minutes. Dryers use the
                        // regular cycle time directly.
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
                        // A time is shown only when wash time, rinse time and rinse count are all
                        // positive. Otherwise "-" is shown. INVISIBLE rather than GONE keeps the
                        // guide's layout space.
                        if (mDeviceItem.isWasher()) {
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

                mButtonTopOff.setOnClickListener(new OnSingleClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        // An analytics failure is caught so the top-off screen still opens.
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
                            AnalyticsLogger.Companion.logEvent("dryer_add", bundle);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                        // The store is published to the mediator before the top-off screen starts.
                        LaundryMediator.getInstance().setSelectedStore(mStoreItem);
                        startActivity(ACTIVITY_TYPE.TOP_OFF);
                    }
                });

                ivError.setVisibility(View.GONE);
                ivPause.setVisibility(View.GONE);
                mButtonTopOff.setVisibility(View.VISIBLE);
                mDeviceDetailLayoutView.findViewById(R.id.ivPauseBg).setVisibility(View.GONE);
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

                Uri videoUri = Uri.parse(videoPath);
                videoView.setVideoURI(videoUri);

                // setAudioFocusRequest exists from API 26. AUDIOFOCUS_NONE keeps the looping
                // animation from taking audio focus from other apps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    videoView.setAudioFocusRequest(AudioManager.AUDIOFOCUS_NONE);
                }

                videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        LgeLog.d("video play", "failed");
                        // Returning false leaves the error unhandled, so VideoView falls back to
                        // its default error handling.
                        return false;
                    }
                });

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Looping and start are set in onPrepared because the MediaPlayer is only
                        // usable once it is prepared.
                        mediaPlayer.setLooping(true); // loop video
                        mediaPlayer.start(); // start video
                    }
                });

                // Entering the running card resets the total paid price to "0" and drops any
                // stored paid course, so the price comparison starts fresh for the next payment.
                PreferenceUtils.putString("total_paid_price", "0");

                // 선결제 완료된 코스가 있다면 삭제해야함.
                // mIsNonRefundSelect 결제한 코스 가져옴.
                int mIsNonRefundSelect = PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId());
                Log.e("NewDeviceDetailView", "setDeviceDetailData: mIsNonRefundSelect : reset2 =" + mIsNonRefundSelect);
                if (mIsNonRefundSelect != -1) {
                    Log.e("NewDeviceDetailView", "setDeviceDetailData: mIsNonRefundSelect : reset1 =" + mIsNonRefundSelect);
                    PreferenceUtils.removeMyPaidItemInfo(mDeviceItem.getDeviceId());
                }

                // getState() must be non-empty here, because charAt(0) throws on an empty string.
                String loweredDeviceState = mDeviceItem.getState().toLowerCase(Locale.ROOT);
                String deviceState;

                if (!mDeviceItem.isWasher()) {
                    LgeLog.d("NewDeviceDetailView", "setDeviceDetailData: mDeviceItem.getTopOffFunc()=" + mDeviceItem.getTopOffFunc());
                    // The top-off button is shown only for dryers whose top-off function is not
                    // "OFF", that have remaining top-off count, and that have a payment. Washers
                    // never show it. getTopOffFunc() must not be null.
                    if (mDeviceItem.getTopOffFunc().equalsIgnoreCase("OFF")) {
                        mButtonTopOff.setVisibility(View.GONE);
                    } else {
                        // check whether topoff count is available and if the payment exists
                        if (mDeviceItem.getRemainTopOffCnt() > 0 &&
                                LaundryMediator.getInstance().getPaymentAlarms().hasPayment(mDeviceItem.getDeviceId())) {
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
                // This runs after the top-off visibility has been decided, so a paused device
                // always hides top-off and the percentage, whatever was set above.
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

                // The error handling comes last in the running card, so its status text, red color
                // and inquire button override everything set before it. The new click listener
                // replaces the top-off listener set above.
                if (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO) {
                    // 여기서 기기 진행상태가 에러인 경우를 처리합니다.
                    String errorType;
                    sendScreenViewFBAnalytics(mDeviceItem.isWasher() ?
                            String.format("(카드뷰)%s_세탁기", mDeviceItem.getErrorInfo()) :
                            String.format("(카드뷰)%s_건조기", mDeviceItem.getErrorInfo()));
                    // A malformed format in the localized error string raises an
                    // IllegalFormatException, which is an IllegalArgumentException, so the default
                    // error text is used instead. Other errors show the enum name without its
                    // "ERROR_" prefix.
                    try {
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
                    mDeviceDetailLayoutView.findViewById(R.id.vErrorMsg).setVisibility(View.VISIBLE);
                    ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvError)).setText(errorType.equals(mContext.getString(R.string.close_door))?
                            mContext.getString(R.string.close_the_door_and_press_the_start_button):
                            mContext.getString(R.string.please_contact_the_manager));
                    mStatusText.setText(errorType);
                    mStatusText.setTextColor(mActivity.getColor(R.color.red));

                    if (mButtonTopOff == null) {
                        mButtonTopOff = (Button) mDeviceDetailLayoutView.findViewById(R.id.add_laundry);
                    }
                    mButtonTopOff.setBackground(mActivity.getDrawable(R.drawable.new_dirty_blue_bg_eight));
                    mButtonTopOff.setTextColor(mActivity.getColor(R.color.white));
                    mButtonTopOff.setText(mActivity.getString(R.string.inquire));
                    mButtonTopOff.setVisibility(View.VISIBLE);
                    mButtonTopOff.setOnClickListener(view -> {
                        onErrorInquireClick(view);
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

                // A running device that goes offline switches to the payment-result layout with
                // offline visuals. This check follows the error handling, so its layout visibility
                // wins.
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
                        onRunningOfflineInquireClick(view);
                    });
                }
                break;
            }
            case CARDVIEW_DEVICE_PAID: {
                LgeLog.e("NewDeviceDetailView","paid card view mode!!");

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
                ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvDeviceStatus)).setText(mActivity.getString(R.string.state_payment_complete));

                // The course guide is rewritten only when the device info confirms payment and a
                // paid course is stored. Otherwise the title and description keep whatever the
                // layout last showed.
                if (mDeviceItem.isPayDoneCheckByDeviceInfo() &&
                        PreferenceUtils.getMyPaidCourse(mDeviceItem.getDeviceId()) != -1) {
                    Log.e("NewDeviceDetailView", "Guide Text: --total paid price : " +
                            Long.valueOf(PreferenceUtils.getString("total_paid_price", "0")));
                    Log.e("NewDeviceDetailView", "Guide Text: --selected course price is '" +
                            compareCoursePriceWithTotal(mDeviceItem.getCourse()).name() + "'");

                    // 선택한 코스가 결제한 코스보다 비쌀 때(추가결제가 필요함.)
                    if (compareCoursePriceWithTotal(mDeviceItem.getCourse()) == SELECTED_COURSE_PRICE.HIGH) {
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
                        // For a costlier course, the confirm button is also rebound to the
                        // additional-payment screen.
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
                    onOfflineInquireClick(view);
                });
                break;
            }
            default: {
                // error case
                LgeLog.e("NewDeviceDetailView", "WRONG card view mode!!");
                break;
            }
        }

        // The finish time is shown only for a busy device with time remaining. The remaining time
        // is in minutes, and 60000L makes the product a long, avoiding int overflow. For example,
        // 45 minutes at 2:30 PM formats as "3:15 PM".
        if (!mDeviceItem.getAvailable() && mDeviceItem.getRemain() > 0) {
            String strTime = "";
            String[] strSplit;

            if (mDeviceItem.getRemain() > 0) {
                long currentTime = System.currentTimeMillis() + (mDeviceItem.getRemain() * 60000L);
                Date date = new Date(currentTime);
                // Locale.US keeps the AM/PM markers in a fixed form, so splitting on the space
                // yields the time and the marker as two parts.
                SimpleDateFormat df = new SimpleDateFormat("h:mm a", Locale.US);
                df.setTimeZone(TimeZone.getDefault());
                strTime = df.format(date);
                strSplit = strTime.split(" ");
            } else {
                strSplit = new String[]{"Ready", "AM"};
            }
            mDoneAtText.setText(strSplit[0]);
            mDoneAmPmText.setText(strSplit[1]);

            if (mDeviceItem.getRemainHour() > 0) {
                mRemainigText.setText(mContext.getString(R.string.remain_time_hour_min, mDeviceItem.getRemainHour(), mDeviceItem.getRemainMin()));
                mRemainigText.setContentDescription(mContext.getString(R.string.accessibility_hour_left, mDeviceItem.getRemainHour(), mDeviceItem.getRemainMin(), mContext.getString(mDeviceItem.getStateName())));
            } else {
                mRemainigText.setText(mContext.getString(R.string.remain_time_min, mDeviceItem.getRemainMin()));
                mRemainigText.setContentDescription(mContext.getString(R.string.accessibility_min_left, mDeviceItem.getRemainMin(), mContext.getString(mDeviceItem.getStateName())));
            }
        } else {
            // Placeholders are used for an available device or one with no time left.
            mDoneAtText.setText("- - : - -");
            mRemainigText.setText("-");
        }

        if(mDeviceItem.isOnline()) {
            setCourseInfo(mDeviceItem);
        } else {
            // An offline device shows "-" for all six cost labels instead of course prices. Labels
            // missing from the layout are skipped.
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

        // The percentage is cleared first and filled only by the error-free progress branch below.
        mRemainigPercentText.setText("");

        // set a progress bar in IDLE & RUNNING status.
        String status = mDeviceItem.getState();
        // Progress is shown for every state except INITIAL. An INITIAL device shows it only when
        // it has an error and time remaining.
        if (!status.equalsIgnoreCase("INITIAL") || (mDeviceItem.getErrorInfo() != ErrorCode.ERROR_NO && mDeviceItem.getRemain() > 0))
        {
            long remain_minute = mDeviceItem.getInitialMin() - mDeviceItem.getRemain();
            long goal = mDeviceItem.getInitialMin();

            // Elapsed minutes are multiplied by 100 before dividing, so integer division keeps the
            // percentage. For example, initial 60 and remain 15 give 45 * 100 / 60 = 75. Dividing
            // first would give 45 / 60 = 0.
            long percent = remain_minute * 100 / goal;

            // progress rounded down to a multiple of ten
            int percent_temp = (int) ((percent / 10) * 10);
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
                    if (am != null && am.isEnabled()) {
                        if (mRemainigPercentText.isAccessibilityFocused()) {
                            previousProgress = percent;
    
                            mRemainigPercentText.announceForAccessibility(textPercent);
                        }
                    }
                }
            }
        }

        // These descriptions are composed after every branch, so they carry the final icon and
        // status texts. ivDevice keeps the description from an earlier bind when this bind did not
        // set one.
        mDeviceDetailLayoutView.findViewById(R.id.rvDeviceStatus).setContentDescription(
                mIdleIcon.getContentDescription() + ", " + mIdleStatusText.getText().toString());
        mDeviceDetailLayoutView.findViewById(R.id.rvPaymentResultIcon).setContentDescription(
                ivDevice.getContentDescription() + ", " +
                        ((TextView)mDeviceDetailLayoutView.findViewById(R.id.tvDeviceStatus)).getText().toString());

        // The reservation status is refreshed last, after the card has been rebuilt for the new
        // device state.
        UpdateStatusOfReservation("setDeviceDetailData");
    };
}
