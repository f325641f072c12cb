package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.DefaultPaymentDeviceInfoActivity;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.NewBottomSheetListVIew;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.StateListener;

import app.dialog.DialogHelper;
import app.dialog.DialogType;

import app.laundry.LaundryMediator;

import ui.base.LoadingDialog;

import okhttp3.ResponseBody;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import toast.ToastUtils;

/**
 * Detail panel for a single device in a store. It holds the view references and the device and
 * store items the actions below work on.
 */
public class NewDeviceDetailView {
  /**
   * Static, so it is shared by every instance. It is set only after a reservation request returns
   * "0000".
   */
  private static String mReservationID;
  private View mDeviceDetailLayoutView;
  private String mDeviceType = "";
  private String mStoreId;
  private String mDeviceName = "";
  private ImageButton mCloseButton;
  private View mDeviceCard;
  private TextView mDeviceName_card;
  private TextView mSelectedCourse;
  private TextView mSelectedCourseName;

  private VideoView videoView;
  private TextView mCourseTimeGuideString;

  private ProgressBar progressbar;

  private LinearLayout mGuideText;
  private LinearLayout mCostInfo;
  private TextView mGuideTextContents;
  private Button mReserveDevice;
  private Button mConfirmPayment;
  private View mDivider4;
  private NewBottomSheetListVIew listRoot;
  private DeviceItem mDeviceItem;
  private StoreItem mStoreItem;
  private long test_Start_time;
  private long test_End_time;

  private ImageView mIdleIcon,ivStatusIcon;
  private TextView mIdleStatusText;

  //new UI
  private ImageView ivDevice, ivPause, ivError;
  private LinearLayout mDeviceCardIdle, mDeviceCardRunning, mDeviceCardPaymentResult;
  private LinearLayout vProgressBg;
  private LinearLayout vStatusIcon;
  private TextView mStatusText;
  private TextView mDoneAtText;
  private TextView mDoneAmPmText;
  private TextView mRemainigText;
  private TextView mRemainigPercentText;
  private LinearLayout mKeplerAdditionalCourse;

  private ConstraintLayout mPaymentLayout;
  private ConstraintLayout mFindDeviceLayout;

  private ConstraintLayout mReserveLayout;
  private ImageButton mFavoriteDevice;
  private Button mButtonTopOff;
  private long reservation_expired_time;


  private Activity mActivity;
  private Context mContext;
  StateListener mCallback;
  private int currentOpType;
  private Button mFindDevice;
  private Button mFindDevicePay;

  private enum ACTIVITY_TYPE  {
    QR_SCAN,TOP_OFF,ADDITIONAL_PAY
  }



  /**
   * Sends a ten-minute reservation for mDeviceItem. Each failed precondition (no item or empty id,
   * offline, not available, reserved mode other than "OFF", pay not available) shows a toast and
   * returns before any request or loading dialog.
   */
  private void setReserve() {
    LgeLog.d("NewDeviceDetailView", "setReserve - Start");



    if (mDeviceItem == null || mDeviceItem.getDeviceId().isEmpty()) {
      LgeLog.e("NewDeviceDetailView", "setReserve - mDeviceItem is null or mDeviceItem.getDeviceId() is empty.");
      return;
    } else {
      LgeLog.hiddenPrivacyLog("NewDeviceDetailView", "setReserve, mDeviceItem.getDeviceId() =  " + mDeviceItem.getDeviceId() );
    }

    PreferenceUtils.getMyItems();

    LgeLog.d("NewDeviceDetailView", "setReserve, 1 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().indexOfReservation(mDeviceItem.getDeviceId()) != -1));

    if (!mDeviceItem.isOnline()) {
      LgeLog.e("NewDeviceDetailView", "setReserve, OFF Line");
      ToastUtils.show(mContext, mContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
      return;
    } else if (!mDeviceItem.getAvailable()) {
      LgeLog.e("NewDeviceDetailView", "setReserve, can't available");
      ToastUtils.show(mContext, mContext.getString(R.string.msg_no_running_my_device), Toast.LENGTH_SHORT);
      return;
    } else if (!mDeviceItem.getReservedMode().equals("OFF")) {
      LgeLog.e("NewDeviceDetailView", "setReserve, ReservedMode is ON");
      ToastUtils.show(mContext, mContext.getString(R.string.msg_cant_reservation), Toast.LENGTH_SHORT);
      return;
    } else if(!mDeviceItem.getPayAvailable()){
      LgeLog.e("NewDeviceDetailView", "setReserve, getPayAvailable is false, This Device is already waiting for payment ");
      ToastUtils.show(mContext, mContext.getString(R.string.msg_cant_reservation), Toast.LENGTH_SHORT);
      return;
    }

    // Epoch seconds, not milliseconds. The reservation window below is 600 s (60 * 10).
    long current = System.currentTimeMillis() / 1000;

    // Kept in the same seconds unit as reserveTime. For example, current 1,700,000,000 gives
    // 1,700,000,600.
    reservation_expired_time = current + 600;

    JsonObject command = new JsonObject();
    JsonObject request = new JsonObject();
    JsonObject controlInfo = new JsonObject();

    controlInfo.addProperty("controlDataType", "reserved");
    controlInfo.addProperty("controlDataValueLength", 3);
    controlInfo.addProperty("controlData", "ON");
    controlInfo.addProperty("time", 600L);
    // "time" is the duration as a number, while "reserveTime" is the absolute expiry as a decimal
    // string.
    controlInfo.addProperty("reserveTime", String.valueOf(current + 600)); //10min (60*10)
    request.add("washerDryer", controlInfo);
    request.addProperty("ctrlKey", "CompleteReserve");
    command.add("request", request);

    // Milliseconds, only for the round-trip time logged on success.
    test_Start_time = System.currentTimeMillis();

    // Every failure path below dismisses this dialog. The success path leaves it showing.
    LoadingDialog.show(mActivity, false);

    NetworkModule.getInstance().communicateDevice(mStoreId, mDeviceItem.getModelNm(), null).controlDevices(mDeviceItem.getDeviceId(),command).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onFailure(Call<ResponseBody> call, Throwable e) {
        LgeLog.e("NewDeviceDetailView", "setReserve fail - " + e.getMessage());
        LoadingDialog.dismiss();
        ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
      }

      @Override
      public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        try {
          LgeLog.e("NewDeviceDetailView", "setReserve  onResponse");
          JSONObject body;
          // An error body is parsed as JSON too, so a server error still yields its resultCode. A
          // body that is not JSON, or has no resultCode, lands in the catch and shows the error
          // toast.
          if (response.errorBody() == null) {
            body = new JSONObject(response.body().string());
          } else {
            body = new JSONObject(response.errorBody().string());
          }
          String resultCode = body.getString("resultCode");

          // Only "0000" counts as success. Any other code dismisses the dialog and shows the error
          // toast.
          if (resultCode.equals("0000")) {
            LgeLog.e("NewDeviceDetailView", "resultCode is 0000");

            test_End_time = System.currentTimeMillis();
            LgeLog.d("NewDeviceDetailView", "setReserve Time measurement1 : " + (test_End_time - test_Start_time));


            Log.d("NewDeviceDetailView", "Guide Reserve Start --------------Before CourseCheck ------------------------");
            Log.d("NewDeviceDetailView", "Guide Reserve: ReservedMode : " + mDeviceItem.getReservedMode());
            Log.d("NewDeviceDetailView", "Guide Reserve: --course : " + mContext.getString(mDeviceItem.getCourse()));
            Log.d("NewDeviceDetailView", "Guide Reserve End ---------------------------------------------------------");

            // Recorded only after the server accepts the reservation.
            mReservationID = mDeviceItem.getDeviceId();
            LgeLog.d("NewDeviceDetailView", "setReserve mReservationID : " + mDeviceItem.getDeviceId());

            // Handler() binds to the Looper of the thread running this callback, and the status
            // check runs 2000 ms later on that thread.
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
              params.putString("reserve", "IMPOSSIBLE");

              AnalyticsHelper.AnalyticsLogger.logEvent("machine_reserve",params);
            } catch (Exception e) {
              e.printStackTrace();
            }


          } else {
            LoadingDialog.dismiss();
            ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
            LgeLog.e("NewDeviceDetailView", "resultCode is not 0000");
          }
        } catch (Exception e) {
          ToastUtils.show(mContext, mContext.getString(R.string.msg_error_set_reserve), Toast.LENGTH_LONG);
          LgeLog.e("Main setReserve - error", e);
          LoadingDialog.dismiss();
        }
      }
    });
  }

  /**
   * Binds every child view of mDeviceDetailLayoutView and attaches listeners, so the layout must
   * already be set. The click handlers read mDeviceItem when tapped, not when bound.
   */
  private void setWidgetProperties() {
    LgeLog.e("Main setDeviceDetailProperties Start");
    mDeviceDetailLayoutView.setOnTouchListener((v, event) -> handleDetailTouch(v, event));
    mDeviceCard = mDeviceDetailLayoutView.findViewById(R.ViewIds.device_card);
    mDeviceCard.setOnTouchListener((v, event) -> handleDeviceCardTouch(v, event));
    mDeviceName_card = mDeviceDetailLayoutView.findViewById(R.ViewIds.device_name_card);
    mSelectedCourse = mDeviceDetailLayoutView.findViewById(R.ViewIds.selected_course);
    mSelectedCourseName = mDeviceDetailLayoutView.findViewById(R.ViewIds.lv_selected_course);
    mCourseTimeGuideString = mDeviceDetailLayoutView.findViewById(R.ViewIds.guide_str);
    videoView = mDeviceDetailLayoutView.findViewById(R.ViewIds.screenVideoView);
    progressbar = mDeviceDetailLayoutView.findViewById(R.ViewIds.progressbar);
    mCostInfo = mDeviceDetailLayoutView.findViewById(R.ViewIds.layout_course_name_cost_frame);
    mGuideText = mDeviceDetailLayoutView.findViewById(R.ViewIds.guide_line);
    mGuideTextContents = mDeviceDetailLayoutView.findViewById(R.ViewIds.guide_text);
    listRoot = mDeviceDetailLayoutView.findViewById(R.ViewIds.listRoot);
    mReserveDevice = mDeviceDetailLayoutView.findViewById(R.ViewIds.btn_reserve);
    mConfirmPayment = mDeviceDetailLayoutView.findViewById(R.ViewIds.btn_pay);
    mDivider4 = mDeviceDetailLayoutView.findViewById(R.ViewIds.device_detail_land_divider_4);
    mCloseButton = mDeviceDetailLayoutView.findViewById(R.ViewIds.btn_device_detail_close);
    mButtonTopOff = mDeviceDetailLayoutView.findViewById(R.ViewIds.add_laundry);
    mButtonTopOff.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {
        // The selected store is set before the activity launch in the next line.
        LaundryMediator.getInstance().setSelectedStore(mStoreItem);
        NewDeviceDetailView.this.startActivity(ACTIVITY_TYPE.TOP_OFF);
      }
    });

    mIdleIcon  = mDeviceDetailLayoutView.findViewById(R.ViewIds.idle_state_icon);
    ivStatusIcon = mDeviceDetailLayoutView.findViewById(R.ViewIds.ivStatusIcon);
    mIdleStatusText = mDeviceDetailLayoutView.findViewById(R.ViewIds.tv_status_idle_offline);

    //New UI initialize
    ivDevice = mDeviceDetailLayoutView.findViewById(R.ViewIds.ivDevice);
    mDeviceCardIdle = mDeviceDetailLayoutView.findViewById(R.ViewIds.device_card_idle);
    mDeviceCardPaymentResult = mDeviceDetailLayoutView.findViewById(R.ViewIds.device_card_payment_result);
    mDeviceCardRunning = mDeviceDetailLayoutView.findViewById(R.ViewIds.device_card_running);
    vStatusIcon = mDeviceDetailLayoutView.findViewById(R.ViewIds.vStatusIcon);
    vProgressBg = mDeviceDetailLayoutView.findViewById(R.ViewIds.vProgressBg);
    mStatusText = mDeviceDetailLayoutView.findViewById(R.ViewIds.tv_status);
    mKeplerAdditionalCourse = mDeviceDetailLayoutView.findViewById(R.ViewIds.tv_course_cost_kepler);
    mDoneAtText = mDeviceDetailLayoutView.findViewById(R.ViewIds.tv_done_at);
    mDoneAmPmText = mDeviceDetailLayoutView.findViewById(R.ViewIds.done_am_pm);
    mRemainigText  = mDeviceDetailLayoutView.findViewById(R.ViewIds.tv_remain);
    mRemainigPercentText  = mDeviceDetailLayoutView.findViewById(R.ViewIds.tv_percent);
    ivPause = mDeviceDetailLayoutView.findViewById(R.ViewIds.ivPause);
    ivError = mDeviceDetailLayoutView.findViewById(R.ViewIds.ivError);

    mFavoriteDevice = mDeviceDetailLayoutView.findViewById(R.ViewIds.btn_favoriteDevice);
    mFavoriteDevice.setOnClickListener(new OnSingleClickListener() {
      @Override
      public void onSingleClick(View v) {

        LgeLog.d("onSingleClick of OnSingleClickListener in mFavoriteDevice");
        // Assumes mDeviceItem is set by the time the button can be tapped.
        String favoriteDeviceId = mDeviceItem.getDeviceId();
        LgeLog.hiddenPrivacyLog("NewDeviceDetailView", "Register My Favorite StoreID : " + favoriteDeviceId);
        mDeviceName = mDeviceItem.getName();
        mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";


        AddedMyItems items = PreferenceUtils.getMyItems();

        // Toggles the favourite. A device not yet saved is added unless the list is full, and a
        // saved one is removed. Both changes are persisted before the dialog is shown.
        if (!items.isFavoritDevice(favoriteDeviceId)) {
          if (items.isFavoriteDeviceFull()) {
            ToastUtils.show(mContext, mContext.getString(R.string.max_favorite_devices), Toast.LENGTH_SHORT);
          } else {
            LgeLog.d("Register My Favorite Device");
            mFavoriteDevice.setSelected(true);
            // washer 1, dryer 2, offset by the favorite device base 4
            int deviceCategory = mDeviceItem.isWasher() ? 1 : 2;
            // Washer gives 1 + 4 = 5, dryer gives 2 + 4 = 6.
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

        // Runs in all three branches, including when the list was full and nothing changed.
        if (mCallback != null) {
          mCallback.onCancel();
        }
      }
    });


    mFindDevice = (Button) mDeviceDetailLayoutView.findViewById(R.ViewIds.btn_find_Device);
    mFindDevice.setOnClickListener(v -> onFindDeviceClick(v));
    mFindDevicePay = (Button) mDeviceDetailLayoutView.findViewById(R.ViewIds.btn_find_device_pay);
    mFindDevicePay.setOnClickListener(v -> onFindDevicePayClick(v));

    mReserveLayout = mDeviceDetailLayoutView.findViewById(R.ViewIds.layout_reserve);
    mPaymentLayout = mDeviceDetailLayoutView.findViewById(R.ViewIds.layout_pay);
    mFindDeviceLayout = mDeviceDetailLayoutView.findViewById(R.ViewIds.layout_find_device);

    // The preference is stored as a string. Only "true" (any case) enables this branch, and a
    // missing key reads as "false". When enabled, the reservation area is set by
    // holidayAndOfflineViewSetter; otherwise it is hidden.
    boolean isHiddenReservation = Boolean.valueOf(PreferenceUtils.getString("hidden_reservation", "false"));
    if (isHiddenReservation) {
      // The boolean passed is whether currentOpType equals 1.
      holidayAndOfflineViewSetter((currentOpType == 1));
    } else {
      mReserveLayout.setVisibility(View.GONE);
    }

    // Same string rule: only "true" shows the payment layout.
    boolean isHiddenMobilePay = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false"));
    if (isHiddenMobilePay) {
      mPaymentLayout.setVisibility(View.VISIBLE);
    } else {
      mPaymentLayout.setVisibility(View.GONE);
    }

    // Runs after both the reservation and payment layouts have had their visibility decided.
    updateButtonLayout();

    UpdateStatusOfReservation("setWidgetProperties");

    // The default message covers a null mDeviceItem, so logging needs no separate branch.
    String reservInfoLoadString = "setDeviceDetailProperties, after loadReserveinfo, 2 mDeviceItem is null!";
    if (mDeviceItem != null) {
      PreferenceUtils.getMyItems();
      reservInfoLoadString = "setDeviceDetailProperties, after loadReserveinfo, 2 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().indexOfReservation(mDeviceItem.getDeviceId()) != -1);
    }
    LgeLog.d(reservInfoLoadString);


    register_Payment_OnClickListener();

    mCloseButton.setOnClickListener(v -> onCloseClick(v));

  }
  /**
   * All three types open DefaultPaymentDeviceInfoActivity with deviceId, mid and storeId. The
   * "type" extra is "topOff" or "additionalPay", and it is absent for QR_SCAN. Every enum value is
   * handled, so intent is never null at the launch.
   */
  private void startActivity(ACTIVITY_TYPE type) {
    Intent intent = null;
    switch (type) {
      case TOP_OFF: {
        // The intent is built from the application context. FLAG_ACTIVITY_NEW_TASK is required for
        // a launch from a non-Activity context.
        intent = new Intent(mContext.getApplicationContext(), DefaultPaymentDeviceInfoActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
            | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("type","topOff");
        intent.putExtra("deviceId",mDeviceItem.getDeviceId());
        // mid is read from preferences keyed by the store id, and falls back to an empty string
        // when nothing is stored.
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
    mContext.startActivity(intent);
  }

}
