package com.lge.lglaundrymanager.model;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.laundry.LaundryMediator;
import app.dialog.DialogHelper;
import app.dialog.DialogType;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import toast.ToastUtils;

import java.io.IOException;
import java.text.DecimalFormat;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Detail sheet for one laundry device. It shows course prices, starts payment, and handles
 * reservation create and cancel.
 */
public class NewDeviceDetailView {
    private DeviceItem mDeviceItem;
    private Activity mActivity;
    private Context mContext;
    private Button mConfirmPayment;
    private View mDeviceDetailLayoutView;
    private String mStoreId;
    private StoreItem mStoreItem;
    private String mDeviceType = "";
    private String mDeviceName = "";
    private View mDivider4;
    private LinearLayout mKeplerAdditionalCourse;
    private Button mReserveDevice;
    private int currentOpType;
    private boolean mIsAdditionalPay = false;
    private enum ACTIVITY_TYPE {
        QR_SCAN,
        TOP_OFF,
        ADDITIONAL_PAY
    }
    /**
     * Fetches one monitoring snapshot for the current device. Failures and unsuccessful responses
     * are ignored without any feedback.
     */
    public void pollingDeviceInfo() {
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
                                // Drops the result once the sheet is hidden, so a late reply
                                // cannot redraw a sheet the user has closed.
                                if (mDeviceDetailLayoutView.getVisibility() != View.VISIBLE) return;
                                if (response.body() != null) {
                                    // The body can be read only once, so it is copied to a string
                                    // before parsing.
                                    String jsonString = response.body().string();
                                    JsonObject rootObj = new JsonParser().parse(jsonString).getAsJsonObject();
                                    JsonObject resultObj = rootObj.getAsJsonObject("result");
                                    JsonObject snapshotObj = resultObj.getAsJsonObject("snapshot");

                                    if (snapshotObj != null && mDeviceItem != null) {
                                        mDeviceItem.update(snapshotObj);
                                        // The snapshot is merged into the shared item first, and
                                        // the views are then redrawn on the UI thread from that
                                        // updated item.
                                        mActivity.runOnUiThread(() -> setDeviceDetailData(mDeviceItem));
                                    } else {LgeLog.e("NewDeviceDetailView", "Snapshot or mDeviceItem is null");}
                                } else {LgeLog.e("NewDeviceDetailView", "Response body is null");}
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {}
                });
    }
    public void register_Payment_OnClickListener() {
        mConfirmPayment.setOnClickListener(new OnSingleClickListener(true) {
            @Override
            public void onSingleClick(View v) {
                LgeLog.d("payment", "on device item's status : "
                        + (mDeviceItem != null ? mDeviceItem.getPayAvailable() : null));
                // With no device item, a toast is shown and the sheet stays open.
                if (mDeviceItem != null) {
                    Bundle data = new Bundle();
                    AnalyticsHelper.AnalyticsLogger.logEvent("pay", data);
                    Bundle params = new Bundle();
                    params.putString("name", mDeviceItem.getName());
                    params.putString("type1", mContext.getString(R.string.title_start_payment));
                    params.putString("type2", mDeviceItem.isWasher() ? mContext.getString(R.string.text_washer) : mContext.getString(R.string.text_dryer));
                    // The additional-pay flag chooses the extra-payment screen over the normal QR
                    // scan flow.
                    if (mIsAdditionalPay) {
                        startActivity(ACTIVITY_TYPE.ADDITIONAL_PAY);
                    } else {
                        startActivity(ACTIVITY_TYPE.QR_SCAN);
                    }
                    // Hiding the sheet after launching also makes any pending polling reply be
                    // discarded.
                    mDeviceDetailLayoutView.setVisibility(View.GONE);
                } else {
                    ToastUtils.show(mContext,
                            mContext.getString(R.string.no_available_device_payment),
                            Toast.LENGTH_SHORT);
                }
            }
        });
    }
    /**
     * The click handler is attached only if a device item exists at registration time. Otherwise
     * the button keeps whatever listener it had before.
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
                    // The type is stored as a fixed English "Washer" or "Dryer" whatever the UI
                    // language.
                    mDeviceName = mDeviceItem.getName();
                    mDeviceType = mDeviceItem.isWasher() ? "Washer" : "Dryer";
                    AddedMyItems items = PreferenceUtils.getMyItems();
                    // Any selected course means the device is in use, and this check wins over
                    // every reservation state below it.
                    if(!mDeviceItem.getCourseNum().equalsIgnoreCase("NOT_SELECTED")) {
                        DialogHelper.createAndShowDialog(mActivity,
                                DialogType.RESERVATION_DEVICE_OCCUPIED, null, (view4) -> {

                                }, null);
                    } else if (mDeviceItem.getReservedMode().equals("OFF") && LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) == -1) {
                        // At or above the ticket limit, only the restriction popup is shown and no
                        // confirmation is offered.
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
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1));
                            DialogHelper.createAndShowDialog(mActivity,
                                    DialogType.RESERVATION_CONFIRM,
                                    (view4) -> setDeviceDetailData(mDeviceItem),
                                    (view4)->getDeviceMonitoring(DialogType.RESERVATION_CONFIRM), data);
                        }
                    } else if (mDeviceItem.getReservedMode().equals("OFF") && LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1) {
                        // Reserve mode off but still reserved: delete the old data, then show the reservation popup
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, Delete Old Data and Reserved Popup");
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1));
                        // The stale entry is cleared in the order store and in the saved items,
                        // and the items are persisted, all before the confirm popup opens. A new
                        // reservation therefore starts from a clean state.
                        LaundryMediator.getInstance().getOrderStatusStore().deleteReservation(mDeviceItem.getDeviceId());
                        items.cancelReservation(mDeviceItem.getDeviceId());
                        PreferenceUtils.updateMyItems(items);
                        if (mDeviceItem.isWasher()) {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_세탁기");
                        } else {
                            sendScreenViewFBAnalytics("(카드뷰)견적예약전_건조기");
                        }
                        // Puts the button back in its unreserved state to match the data just
                        // deleted.
                        mReserveDevice.setText( R.string.common_button_reserve);
                        mReserveDevice.setEnabled(true);
                        // Payment is re-enabled only when currentOpType is 0.
                        if(currentOpType == 0)  mConfirmPayment.setEnabled(true);
                        DialogHelper.createAndShowDialog(mActivity,
                                DialogType.RESERVATION_CONFIRM,
                                (view4) -> setDeviceDetailData(mDeviceItem),
                                (view4)->getDeviceMonitoring(DialogType.RESERVATION_CONFIRM),
                                data);
                    } else if (mDeviceItem.getReservedMode().equals("ON") && LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1) {
                        // Reserve mode on and reserved: offer to cancel the reservation
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 4 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1));
                        if (LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) == -1) {
                            LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 5 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1));
                        } else {
                            DialogHelper.createAndShowDialog(mActivity,
                                    DialogType.RESERVATION_CANCEL_CONFIRM,
                                    (view4) -> setDeviceDetailData(mDeviceItem),
                                    (view4)->getDeviceMonitoring(DialogType.RESERVATION_CANCEL_CONFIRM),
                                    data);
                        }
                    } else {
                        // Other combinations, such as mode "ON" with no stored reservation, are
                        // only logged and show no dialog.
                        LgeLog.d("NewDeviceDetailView", "Main register_ReserveDevice_OnClickLitener, 6 items.isReserved =" + (LaundryMediator.getInstance().getOrderStatusStore().isStale(mDeviceItem.getDeviceId()) != -1));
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
    public void setCourseInfo(DeviceItem deviceItem) {
        // Six slots match the six course rows in the layout. Name, cost and row arrays share the
        // same index.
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

        // Each course fills one of six fixed rows, so the course list must have at most six
        // entries. Rows past the list length are never hidden here and keep their earlier
        // visibility.
        for (int index = 0; index < deviceItem.getCourseList().length; index++) {
            // The additional-course block follows mDeviceItem, not the deviceItem argument, and
            // gets the same result on every pass. With an empty course list it is not touched at
            // all.
            if(isKeplerModel(mDeviceItem)){
                mKeplerAdditionalCourse.setVisibility(View.VISIBLE);
                if(mDivider4 != null)
                    mDivider4.setVisibility(View.VISIBLE);
            }else{
                mKeplerAdditionalCourse.setVisibility((View.GONE));
                if(mDivider4 != null)
                    mDivider4.setVisibility(View.GONE);
            }
            costLayouts[index].setVisibility(View.VISIBLE);
            nameViews[index].setText(mContext.getString(deviceItem.getCourseList()[index]));
            String location = mDeviceItem.getLocale().getCountry();
            String symbol = "";
            if(mStoreItem != null && mStoreItem.getCurrencySymbol()!= null)
            {
                symbol = mStoreItem.getCurrencySymbol();
            }
            int fractionDigits = mDeviceItem.getCurrencyFractionDigits();
            // Prices arrive as integers in minor units and are scaled by the device's fraction
            // digits, so 350 with 2 digits becomes 3.50 and 12000 with 0 digits stays 12000.0.
            double courseCost = mDeviceItem.getCourseCostList()[index] / Math.pow(10, fractionDigits);
            // Builds the printf pattern from the same digit count, so 2 digits gives "%.2f" and
            // 3.50 prints as "3.50".
            String decimalPoint = "%." + Integer.toString(fractionDigits) + "f";
            LgeLog.d("NewDeviceDetailView", "Locale=" + location + ", Symbol=" + symbol + ", Price=" + courseCost + ", Fraction Digits=" + fractionDigits + ", Decimal Point=" + decimalPoint);
            if (deviceItem.getCourseCostList() == null) {
                costViews[index].setText("-");
            } else if (Build.VERSION.SDK_INT >= 24) {
                // Korean stores ignore the fraction digits and always print whole amounts with
                // thousands grouping, so 12000.0 prints as "12,000". This only happens on API 24
                // and above.
                if(location.equals("KR")) {
                    DecimalFormat df = new DecimalFormat("#,##0");
                    costViews[index].setText(symbol + df.format(courseCost));
                }
                else                               costViews[index].setText(symbol+String.format(decimalPoint, courseCost));
            } else {
                costViews[index].setText(symbol+String.format(decimalPoint, courseCost));
            }

            // Offline devices replace the price just written with "-" and get the dimmed colour,
            // so the price text never shows for them.
            if (!deviceItem.isOnline()) {
                costViews[index].setText("-");
                // Skipping here leaves only the colour unchanged; the "-" text has already been
                // set.
                if(mContext == null) continue;
                costViews[index].setTextColor(mContext.getResources().getColor(R.color.color_price_dim,null));
            }else{
                if(mContext == null) continue;
                costViews[index].setTextColor(mContext.getResources().getColor(R.color.app_bar_title_color,null));
            }

        }
    }

}
