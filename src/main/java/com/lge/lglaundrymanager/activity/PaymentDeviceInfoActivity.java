/*
 * Shows one washer or dryer with its course and price for the chosen store, lets the user pick a
 * payment module, and hands off to a payment screen or, under a hidden flag, sends the payment
 * command straight to the device. onCreate resolves the store and device from the Intent extras
 * and LaundryMediator, filters the module list, and calls initViews for the first render. While
 * the screen is resumed, a one-second poll and an IoT event subscription both feed
 * DeviceItem.update, then updateViews recomputes the price and the pay-button state on the UI
 * thread. The "select_payment_info" preference links the radio buttons, the button setup and
 * startPayment. A successful direct payment registers a push alarm and then opens
 * StoreMainActivity.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.MyPaidItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import app.laundry.ui.MinuteSpinnerAdapter;

import app.alarm.AlarmStore;

import ui.base.BaseActivity;

import app.dialog.DialogType;

import app.iot.AwsIotService;

import app.laundry.LaundryMediator;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import app.paymaya.PaymentParams;

import retrofit2.Call;
import io.reactivex.disposables.Disposable;
import retrofit2.Callback;
import retrofit2.Response;

import com.lge.lglaundrymanager.utils.ToastUtils;

public class PaymentDeviceInfoActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Static, so it is read once when the class loads: the stored "country_code" preference, or
     * the default locale's country, upper-cased. Later changes to the preference do not reach it.
     */
    private static final String countryCode = PreferenceUtils.getString("country_code", Locale.getDefault().getCountry()).toUpperCase();
    /**
     * Price in minor currency units; every display divides it by 10^fractionDigits. It stays null
     * until initViews or updateViews sets it, and in top-off mode onItemSelected multiplies it by
     * the chosen count.
     */
    private Long payMoney;
    /**
     * Subscription to the IoT key-store stream made in onCreate; onDestroy disposes it so events
     * stop reaching a dead activity.
     */
    private Disposable deviceEvents;
    private DeviceItem deviceItem;
    private StoreItem storeItem;
    private AddedMyItems myItems;
    private String deviceId = "";
    private String deviceKind = "";
    private String storeId, storeEmail = "";
    private String phoneNumber = "";
    private String storeName;
    /**
     * Per-module gateway settings as JSON, keyed by module name and read by getPgParams. It is an
     * empty object when the store has none, and it stays null when no store was resolved.
     */
    private JsonElement pgInfo;
    /**
     * Request code passed to startActivityForResult; onActivityResult only handles a canceled
     * result when it carries this code.
     */
    private static int paymentRequestCode = 11000;
    /**
     * Raw list of module-name strings in display order. It is null when no store was found, and
     * then setupPaymentButtons and setPayButtonsEnabled do nothing.
     */
    private ArrayList paymentModules;

    private RadioGroup paymentRadioGroup = null;
    private Button payButton = null, inicisSelectButton = null;
    private LinearLayout payTypeLayout = null;
    /**
     * Empty by default, and "topOff" switches to the top-off layout. onActivityResult may replace
     * it with the "type" extra of a canceled payment, for example "payment_cancel_fail", which
     * freezes updateViews.
     */
    private String viewType = "";

    private TextView moneyText = null, topOffMoneyText = null, courseNameText = null, storeNameText = null, dryerTitle = null, washerTitle = null;
    private TextView shopPhoneText;
    private ImageView washerIcon, dryerIcon, errorIcon;
    private LinearLayout topOffLayout, courseLayout, payLayout, errorLayout;
    private Button callManagerButton;
    private RelativeLayout footerLayout;

    /**
     * String resource id of the course name. It is shown as text and also compared with
     * R.string.course_not_selected to decide whether paying is possible.
     */
    private int courseResId;
    private Spinner topOffSpinner = null;
    private MinuteSpinnerAdapter topOffAdapter = null;

    private AccessibilityManager accessibilityManager;
    private TextView courseTitleText, priceTitleText;
    private LinearLayout courseNameArea, coursePriceArea;
    /**
     * Gates the one-second polling loop. onResume sets it; startPayment and onDestroy clear it, so
     * the next scheduled tick stops rescheduling.
     */
    private boolean isActive = true;

    /**
     * Holds the newest instance; onDestroy clears it only if it still points to this one, so an
     * older instance being destroyed cannot wipe a newer one.
     */
    public static Activity activeInstance;

    /**
     * One-shot guard that lets the course-not-selected dialog appear at most once per resume. It
     * is cleared on back, on payment launch and while a reservation is being cancelled.
     */
    private boolean canShowDialog = true;
    /**
     * Set when the course dialog was shown as a progress dialog, so a later render that finds the
     * device payable knows to dismiss it.
     */
    private boolean progressPending = false;
    /**
     * Lets cancelReservation run at most once per resume; onResume re-arms it.
     */
    private boolean reservationCheckPending = true;
    /**
     * Top-off count last used to build the spinner; the poll compares it with fresh device data to
     * decide whether to refresh the top-off view.
     */
    private int remainTopOffCount = 0;

    /**
     * Layout modes applied by showPaymentState: normal course payment, top-off with a count
     * spinner, and payment failure with the call-manager footer.
     */
    private enum PaymentState {
        START_PAYMENT, TOP_OFF, PAYMENT_ERROR
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logs a manual screen-view analytics event before the layout is inflated.
        Bundle eventParams = new Bundle();
        eventParams.putString("screen_name", "결제하기");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", eventParams);

        setContentView(R.layout.activity_payment_device_info);

        Intent i = getIntent();
        deviceId = i.getStringExtra("deviceId");

        storeId = i.getStringExtra("storeId");
        // Prefers the store already selected in LaundryMediator (both ternary branches yield the
        // same value). Only when none is selected is the storeId extra looked up in the store
        // cache, and the result then becomes the selected store.
        storeItem = LaundryMediator.getInstance().getSelectedStore() == null ? null : LaundryMediator.getInstance().getSelectedStore();
        if(storeItem == null && storeId != null) {
            storeItem = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
            LaundryMediator.getInstance().setSelectedStore(storeItem);
        }

        // Without a store, storeName stays null, pgInfo stays null and paymentModules stays null,
        // so no pay buttons are built later.
        if(storeItem != null) {
            storeName = storeItem.getName() == null ? "" : storeItem.getName();
            storeEmail = storeItem.getEmail() == null ? "" : storeItem.getEmail();
            phoneNumber = storeItem.getPhone() == null ? "" : storeItem.getPhone();
            pgInfo = storeItem.getPgInfo() == null ? new JsonObject() : storeItem.getPgInfo();
            LgeLog.d("PaymentDeviceInfo", "Device id=" + deviceId + ", Store id=" + storeId + ", PG Info=" + pgInfo.toString());

            // Starts from the hard-coded candidate list and keeps only names present in
            // R.array.supportedPaymentModules; each dropped name is announced with a toast.
            paymentModules = createPaymentModuleList();
            ArrayList<String> supportedPaymentTypeList = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.supportedPaymentModules)));
            // Example with [A, B] where A is unsupported: A is removed at index 0, B shifts to 0,
            // the decrement makes index -1, and the loop increment brings it back to 0 so B is
            // still checked.
            for(int index = 0; index < paymentModules.size(); index++) {
                    if(! supportedPaymentTypeList.contains(paymentModules.get(index))) {
                        ToastUtils.showToast(getApplicationContext(), "'" + (String) paymentModules.get(index) + "'를 통한 결제를 지원하지 않습니다." ,Toast.LENGTH_SHORT);
                        paymentModules.remove(index);
                        // the next module has moved into this index
                        index--;
                    }
            }

            // When every candidate was filtered out, onBackPressed finishes the activity. finish
            // only schedules the close, so the rest of onCreate still runs.
            if(paymentModules == null || paymentModules.isEmpty()) {
                ToastUtils.showToast(getApplicationContext(), getString(R.string.msg_error_not_support_store_payment) ,Toast.LENGTH_SHORT);
                onBackPressed();
            }

            LgeLog.d("PaymentDeviceInfo", "PG type list=" + paymentModules.toString());
        }

        // Searches the store's washer list, then its dryer list. If neither has the id, the device
        // already selected in LaundryMediator is used; a device found in the store becomes the
        // selected device.
        deviceItem = findDeviceItem(deviceId);

        if(deviceItem == null) {
            if(LaundryMediator.getInstance().getSelectedDevice() != null) {
                deviceItem = LaundryMediator.getInstance().getSelectedDevice();
            }

            // With no device at all the activity finishes, and initViews returns early, after only
            // the basic view setup, because deviceItem is null.
            if(deviceItem == null) {
                ToastUtils.showToast(this, "unavailable device data", Toast.LENGTH_SHORT);
                finish();
            }
        } else {
            LaundryMediator.getInstance().setSelectedDevice(deviceItem);
        }

        // The optional "type" extra picks the view mode; "topOff" is the only value this class
        // renders differently at start.
        if(i.hasExtra("type")) {
            viewType = i.getStringExtra("type");
        }

        LgeLog.d("PaymentDeviceInfo", "ViewType : " + viewType);

        if(deviceItem != null) {
            LgeLog.d("Payment, mDeviceItem.getDeviceId()=" + deviceItem.getDeviceId());
        } else {
            LgeLog.e("Payment, mDeviceItem is null");
        }

        // Loaded here but not reused by goToDeviceDetail, which reads a fresh copy from
        // preferences.
        myItems = PreferenceUtils.getMyItems();

        // Must follow the resolution of the store, device, modules and viewType above, because
        // initViews reads all of them to build the buttons and the first render.
        initViews();

        // Each value emitted by the key-store provider is cast to JsonObject and passed to
        // onDeviceUpdate, which applies only events for this device.
        deviceEvents = AwsIotService.getInstance(getApplicationContext()).getKeyStoreProvider().subscribe((v) -> {
            onDeviceUpdate((JsonObject) v);
        });

        // Published after the views are built, so holders of activeInstance see an initialized
        // screen.
        activeInstance = this;

        accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    @Override
    public void onBackPressed() {
        // Clearing the flag first stops any render still in flight from opening a dialog on a
        // finishing activity.
        canShowDialog = false;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing stops IoT callbacks, and clearing isActive makes the polling loop end at its
        // next tick instead of rescheduling.
        deviceEvents.dispose();
        isActive = false;
        if(activeInstance == this) {
            activeInstance = null;
        }
        LgeLog.d("PaymentDeviceInfo", "onDestroy");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_calltoManager:
                // Only a non-empty store phone opens the dialer. ACTION_DIAL fills in the number
                // but does not place the call.
                if(phoneNumber != null && !"".equals(phoneNumber)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
                    startActivity(intent);
                }
                break;
            case R.id.btn_select_pay:
            // All four pay-related buttons go through startPayment, which picks the target
            // activity from the view id.
            case R.id.btn_common_pay:
            case R.id.btn_inicis_pay:
            case R.id.btn_inicis_selection:
                startPayment(v.getId());
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        LgeLog.d("PaymentDeviceInfo", "onResume()");
        super.onResume();

        // Re-arms the per-visit flags, for example after returning from the payment screen, so
        // dialogs and the reservation check can run again. It then restyles the selection buttons
        // and restarts the poll; onResume also follows onCreate, so the first poll starts here.
        isActive = true;
        canShowDialog = true;
        reservationCheckPending = true;
        updateInicisButtons();
        pollDeviceMonitoring();
    }

    /**
     * Acts only when the stored module is "Inicis". It relies on payButton and inicisSelectButton
     * having been found in setupPaymentButtons' single-module "Inicis" branch.
     */
    void updateInicisButtons() {
        String paymentModuleName = PreferenceUtils.getString("select_payment_info", "");
        String inicisMoudleName = PreferenceUtils.getString("select_payment_inicis_info", "");

        if("Inicis".equals(paymentModuleName)) {
            inicisSelectButton.setVisibility(View.VISIBLE);

            // With no sub-module stored, the selection button is hidden and the pay button gets
            // the generic style; tapping it then opens SelectPaymentActivity (see startPayment).
            if("".equals(inicisMoudleName)) {
                payButton.setTextColor(Color.WHITE);
                payButton.setBackgroundResource(R.drawable.round_background_kg_etc);
                inicisSelectButton.setVisibility(View.GONE);
            } else if("카카오페이".equals(inicisMoudleName)) {
                payButton.setTextColor(Color.BLACK);
                payButton.setBackgroundResource(R.drawable.round_background_kakao);
            } else if("네이버페이".equals(inicisMoudleName)) {
                payButton.setTextColor(Color.WHITE);
                payButton.setBackgroundResource(R.drawable.round_background_npay);
            } else {
                payButton.setTextColor(Color.WHITE);
                payButton.setBackgroundResource(R.drawable.round_background_card);
            }

            // The label is the sub-module name plus a fixed suffix; with no sub-module the label
            // starts with the space before the suffix.
            payButton.setText(inicisMoudleName + " 결제");
        }
    }

    void startPayment(int viewId) {
        DateFormat dateFormatInput = new SimpleDateFormat("yyyyMMddHHmmss");

        // Refreshes deviceId from the device item, so the extras and the transaction id use the
        // resolved device rather than the raw Intent extra.
        deviceId = deviceItem.getDeviceId();
        deviceKind = deviceItem.isWasher() ? "Washer" : "Dryer";
        String modelName = deviceItem.getModelNm();
        // Drops the first 24 characters of the device id and appends "_" and a 14-digit local
        // timestamp. A 30-character id gives its last 6 characters plus the timestamp; an id
        // shorter than 24 characters throws StringIndexOutOfBoundsException.
        String lastTid = deviceItem.getDeviceId().substring(24, deviceId.length()) + "_" + dateFormatInput.format(new Date());

        // Under the hidden "hidden_mobilepaywopayment" flag no payment screen opens: a
        // completePayment "ON" command with a fixed tid goes straight to the device, and the flags
        // below are left unchanged.
        if(Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywopayment", "false"))) {
            sendPaymentToDevice(storeId, deviceItem.getModelNm(), deviceId, "cnstest25m20012007151429014618", "ON");
            return;
        }

        String paymentModuleName = PreferenceUtils.getString("select_payment_info", "");
        String inicisMoudleName = PreferenceUtils.getString("select_payment_inicis_info", "");
        Intent intent = null;

        // The Inicis pay button opens selection only when no sub-module is stored and otherwise
        // goes straight to ProcessPayment. The selection button always opens selection, the other
        // two go to ProcessPayment, and unknown ids return with nothing changed.
        switch (viewId) {
            case R.id.btn_inicis_pay:
                if("".equals(inicisMoudleName)) {
                    intent = new Intent(activityContext, SelectPaymentActivity.class);
                } else {
                    intent = new Intent(activityContext, ProcessPayment.class);
                }
                break;
            case R.id.btn_inicis_selection:
                intent = new Intent(activityContext, SelectPaymentActivity.class);
                break;
            case R.id.btn_select_pay:
                intent = new Intent(activityContext, ProcessPayment.class);
                break;
            case R.id.btn_common_pay:
                intent = new Intent(activityContext, ProcessPayment.class);
                break;
            default:
                return;
        }

        // Stops the poll and blocks dialogs while the payment screen is on top; onResume restores
        // both when the user comes back.
        isActive = false;
        canShowDialog = false;
        // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity instead of
        // stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        String selectedModuleName = paymentModuleName;
        // For "Inicis", the chosen sub-module name is sent as the module, while getPgParams still
        // looks up settings under the top-level name.
        if("Inicis".equals(paymentModuleName)) {
            selectedModuleName = inicisMoudleName;
        }

        // Bundles the price in minor units, the course name text, store contact data, the
        // transaction id, the module, the store, the model and the matching gateway settings into
        // one parcelable.
        PaymentParams params = new PaymentParams(payMoney, getString(courseResId), storeName, phoneNumber, storeEmail, lastTid, selectedModuleName, storeId, modelName, getPgParams(paymentModuleName));
        Bundle data = new Bundle();
        data.putParcelable("data", params);
        intent.putExtra("bundleInfo", data);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("storeId", storeId);
        intent.putExtra("money", payMoney);
        intent.putExtra("modelName", modelName);
        intent.putExtra("alias", deviceItem.getAlias());
        intent.putExtra("type", 10);
        // The outcome comes back in onActivityResult under paymentRequestCode.
        startActivityForResult(intent, paymentRequestCode);
    }

    /**
     * Parses pgInfo into a map from module name to settings and returns the settings whose key
     * equals pgType ignoring case, or an empty map when none match. For example, "payx" matches
     * key "PayX". If several keys match, the last in iteration order wins. This requires pgInfo to
     * be non-null, which needs a resolved store.
     */
    private HashMap getPgParams(String pgType) {
        HashMap pgParams = new HashMap<String, HashMap>();
        Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>(){}.getType();
        HashMap<String, HashMap<String, Object>> params = new Gson().fromJson(pgInfo.toString(), type);

        for(String key : params.keySet()) {
            LgeLog.d("PaymentDeviceInfo", "selected PG=" + pgType + ", supported PG=" + key + ", PG info=" + params.get(key));

            if(pgType.toLowerCase().equals(key.toLowerCase())) {
                pgParams = params.get(key);

                for(String pgKey : (Set<String>) pgParams.keySet()) {
                    LgeLog.d("PaymentDeviceInfo", "PG params, key=" + pgKey + ", value=" + pgParams.get(pgKey).toString());
                }
            }
        }

        return pgParams;
    }

    /**
     * Searches washers before dryers and returns null when there is no store or neither adapter
     * knows the id.
     */
    private DeviceItem findDeviceItem(String deviceId) {
        DeviceItem item = null;

        if(storeItem != null) {
            item = storeItem.getWasherListAdapter().findDeviceById(deviceId);

            if(item != null) {
                return item;
            } else {
                item = storeItem.getDryerListAdapter().findDeviceById(deviceId);
            }
        }

        return item;
    }

    /**
     * The order here sets the radio-button ids (index) and the default choice (index 0).
     */
    private ArrayList createPaymentModuleList() {
        ArrayList list = new ArrayList<>();

        list.add("PayMaya");
        list.add("GCash");

        return list;
    }

    /**
     * Sends {"request":{"washerDryer":{...},"ctrlKey":"CompletePayment"}}, where the inner object
     * carries the control type, ispay, the price twice under two keys, and the transaction id.
     */
    private void sendPaymentToDevice(final String storeId, final String modelName, final String deviceId, String tid, final String ispay) {
        LgeLog.v("sendToDevice Start!");
        LgeLog.v("sendToDevice storeId=" + storeId + ", modelName=" + modelName + ", deviceId=" + deviceId + ", ispay=" + ispay);
        LgeLog.v("sendToDevice tid=" + tid.toString());

        final JsonObject parentObject = new JsonObject();
        final JsonObject pObject = new JsonObject();
        final JsonObject wdObject = new JsonObject();

        wdObject.addProperty("controlDataType", "completePayment");
        wdObject.addProperty("controlDataValueLength", 3);
        wdObject.addProperty("controlData", ispay);
        wdObject.addProperty("moneyValue", payMoney);
        wdObject.addProperty("payMoney", payMoney);
        wdObject.addProperty("tid", tid);

        pObject.add("washerDryer", wdObject);
        pObject.addProperty("ctrlKey", "CompletePayment");
        parentObject.add("request", pObject);

        // The full-screen progress dialog opens before the call, and each callback and the catch
        // block below dismiss it.
        showProgressDialogAsync(DialogType.FULL_PROGRESS);

        deviceKind = deviceItem.isWasher() ? "Washer" : "Dryer";

        try {
            // An asynchronous Retrofit call; its callbacks run later, after this method has
            // returned.
            NetworkModule.getInstance().communicateDevice(storeId, modelName, null).controlDevices(deviceId, parentObject).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    dismissProgressDialog();
                    Intent intent = new Intent(PaymentDeviceInfoActivity.this.getApplicationContext(), StoreMainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("type", deviceItem.getDeviceType());
                    intent.putExtra("pay", "fail");
                    startActivity(intent);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    JSONObject reObj = null;

                    dismissProgressDialog();
                    try {
                        LgeLog.e("sendDevice - " + response.body());

                        // A non-2xx response carries its JSON in errorBody, so both paths parse an
                        // object expected to contain resultCode.
                        if(response.errorBody() == null) {
                            reObj = new JSONObject(((ResponseBody)response.body()).string());
                        } else {
                            reObj = new JSONObject(response.errorBody().string());
                        }

                        // Only resultCode "0000" counts as paid: the amount is added to the stored
                        // total and alarm registration starts. Any other code, or any parse error,
                        // is only logged.
                        if(reObj.getString("resultCode").equals("0000")) {
                            PreferenceUtils.updateTotalPaidPrice(PaymentDeviceInfoActivity.this.payMoney);
                            PaymentDeviceInfoActivity.this.registerAlarmAfterPayment();
                        } else {
                            LgeLog.e("tmp=" + reObj.toString());
                        }
                    } catch (Exception e) {
                        LgeLog.e("sendDevice - error", e);
                    }
                    // Finishes whatever the outcome; alarm registration continues asynchronously
                    // and opens StoreMainActivity from its own callback.
                    PaymentDeviceInfoActivity.this.finish();
                }
            });
        } catch (Exception e) {
            dismissProgressDialog();
            Intent intent = new Intent(getApplicationContext(), StoreMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("deviceId", deviceId);
            intent.putExtra("type", deviceItem.getDeviceType());
            intent.putExtra("pay", "fail");
            startActivity(intent);
        }
    }

    /**
     * A non-zero getDefinedError is used as a string resource id and shown as a toast, and no push
     * registration is attempted.
     */
    private void registerAlarmAfterPayment() {
        LgeLog.d("PaymentDeviceInfo", "setAlarm, SetAlarm after Payment is completed");
        if (this.deviceItem.getDefinedError() != 0) {

            ToastUtils.showToast(this.activityContext, this.activityContext.getString(this.deviceItem.getDefinedError()), Toast.LENGTH_SHORT);
        } else {
            JsonObject oldObj = new JsonObject();
            JsonObject newObj = new JsonObject();

            // Request body {"request":{"prevTime":0,"devicePush":"on"}} turns on device push for
            // this device.
            newObj.addProperty("prevTime", 0);
            newObj.addProperty("devicePush", "on");
            oldObj.add("request", newObj);
            NetworkModule.getInstance().communicateThinq2().registerDevicePush(this.deviceItem.getDeviceId(), oldObj).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LgeLog.d("PaymentDeviceInfo", "setAlarm, Alarm request failed");
                }

                @Override
                public void onResponse(Call call, Response response) {
                    if (response.isSuccessful()) {
                        boolean tempAlarmStatus = true;

                        if(tempAlarmStatus) {
                            // Records an "alarm" item with time 0 for this device and store, makes
                            // the alarm UI visible, and stores "alarm_time" as "0".
                            LaundryMediator.getInstance().getServicePhaseStore().addItem(new AlarmItem(PaymentDeviceInfoActivity.this.deviceItem, 0, "alarm", PaymentDeviceInfoActivity.this.storeId));
                            LaundryMediator.getInstance().setVisible(true);
                            PreferenceUtils.putString("alarm_time", Integer.toString(0));
                            LgeLog.d("++++ PaymentDeviceInfoActivity setAlarm");
                        } else {
                            ToastUtils.showToast(PaymentDeviceInfoActivity.this.activityContext, PaymentDeviceInfoActivity.this.activityContext.getString(R.string.toast_notification_cleared), Toast.LENGTH_SHORT);
                            LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(PaymentDeviceInfoActivity.this.deviceItem.getDeviceId());
                            PreferenceUtils.putString("alarm_time", "0");
                        }

                        // Stores 0 when the alarm status is on and -1 when it is off, then maps
                        // the device id to its store for later lookups.
                        AlarmStore.getInstance().putValue(PaymentDeviceInfoActivity.this.deviceItem, tempAlarmStatus ? 0 : -1, "alarm");
                        AlarmStore.getInstance().putName(PaymentDeviceInfoActivity.this.deviceItem.getDeviceId(), PaymentDeviceInfoActivity.this.storeId);

                        (PaymentDeviceInfoActivity.this.deviceItem.isWasher() ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();
                        // The washer or dryer adapter is refreshed first so the list reflects the
                        // new alarm before StoreMainActivity opens.
                        LgeLog.d("PaymentDeviceInfo", "setAlarm, start goToDeviceDetail");
                        PaymentDeviceInfoActivity.this.goToDeviceDetail();
                        LgeLog.d("PaymentDeviceInfo", "setAlarm, end goToDeviceDetail");
                    } else {
                        // A non-2xx push registration only shows a toast; the user is not
                        // navigated anywhere from here.
                        ToastUtils.showToast(PaymentDeviceInfoActivity.this.activityContext, PaymentDeviceInfoActivity.this.activityContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }

    /**
     * Reached only after a successful payment and push registration. It opens StoreMainActivity
     * with pay="success" and the course, and records the paid item.
     */
    public void goToDeviceDetail() {
        LgeLog.e("PaymentDeviceInfo", "goToDeviceDetail ");
        Intent intent = new Intent(getApplicationContext(), StoreMainActivity.class);
        PreferenceUtils.putString("previousactivity", "intro");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceItem.getDeviceType());
        intent.putExtra("pay", "success");
        intent.putExtra("payCourse", courseResId);
        PreferenceUtils.addMyPaidItemInfo(new MyPaidItem(deviceItem.getDeviceId(), courseResId));

        // Uses the remaining time of LaundryMediator's selected device, which onCreate set to this
        // device when it came from the store, cast to int.
        AlarmStore.getInstance().putValue(LaundryMediator.getInstance().getSelectedDevice(), (int) LaundryMediator.getInstance().getSelectedDevice().getRemain(), "completePayment");
        AlarmItem alarmItem = new AlarmItem(LaundryMediator.getInstance().getSelectedDevice(), (int) LaundryMediator.getInstance().getSelectedDevice().getRemain(), "completePayment", storeId);
        LaundryMediator.getInstance().getPaymentAlarms().onPaymentUpdate("completePayment", alarmItem);
        LaundryMediator.getInstance().setVisible(true);

        // Re-reads the items from preferences instead of using the myItems field, so changes
        // written since onCreate, such as cancelReservation's, are kept. The type code is 1 or 2
        // plus 0x10: 0x11 for a washer, 0x12 for a dryer.
        AddedMyItems myItems = PreferenceUtils.getMyItems();
        int addType = deviceItem.isWasher() ? 1:2;
        myItems.addDevice(storeId, deviceId, addType + 0x10);

        PreferenceUtils.updateMyItems(myItems);
        startActivity(intent);
    }

    /**
     * Binds the views, builds the pay buttons, then renders the device. Device-dependent work, the
     * toolbar listener and the accessibility views are all after the null-device return.
     */
    private void initViews() {
        BaseToolBar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pay);

        washerIcon = (ImageView) findViewById(R.id.ic_payment_washer);
        dryerIcon = (ImageView) findViewById(R.id.ic_payment_dryer);
        errorIcon = (ImageView) findViewById(R.id.ic_payment_error);

        washerIcon.setVisibility(View.GONE);
        dryerIcon.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);

        storeNameText = (TextView) findViewById(R.id.text_shop);
        courseNameText = (TextView) findViewById(R.id.tv_course_name);
        moneyText = (TextView) findViewById(R.id.tv_money);

        dryerTitle = (TextView) findViewById(R.id.title_dryer);
        washerTitle = (TextView) findViewById(R.id.title_washer);
        topOffMoneyText = (TextView) findViewById(R.id.tv_topoff_money);
        errorLayout = (LinearLayout) findViewById(R.id.payment_error_layout);
        footerLayout = (RelativeLayout) findViewById(R.id.footer_calltoManager);
        topOffLayout = (LinearLayout) findViewById(R.id.topOff_layout);
        courseLayout = (LinearLayout) findViewById(R.id.course_layout);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout);
        callManagerButton = (Button) findViewById(R.id.btn_calltoManager);
        shopPhoneText = (TextView) findViewById(R.id.shop_phone_number);

        // setupPaymentButtons must come first because setPayButtonsEnabled uses the payButton it
        // assigns; the buttons stay disabled until the device state is checked below.
        setupPaymentButtons();
        setPayButtonsEnabled(false);

        storeNameText.setText(storeName);

        // Without a device, only the title, store name and disabled buttons are set; the back
        // listener and everything after are skipped.
        if(deviceItem == null) return;

        // Only a dryer gets the dryer overview; every other device is shown as a washer.
        if(deviceItem != null && deviceItem.isDryer()) {
            findViewById(R.id.layout_washer_overview).setVisibility(View.GONE);
            findViewById(R.id.layout_dryer_overview).setVisibility(View.VISIBLE);

            dryerIcon.setVisibility(View.VISIBLE);
            washerTitle.setVisibility(View.GONE);
            dryerTitle.setText(deviceItem.getAlias());
        } else {
            findViewById(R.id.layout_washer_overview).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_dryer_overview).setVisibility(View.GONE);

            washerIcon.setVisibility(View.VISIBLE);
            dryerTitle.setVisibility(View.GONE);
            washerTitle.setText(deviceItem.getAlias());
        }

        // Under the hidden "hidden_mobilepaywocycleselection" flag, the course and price ignore
        // the machine's current selection: a fixed course string and the first entry of the cost
        // list.
        if(Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"))) {
            LgeLog.e("Payment, course=" + deviceItem.getCourse());
            LgeLog.e("Payment, money=" + deviceItem.getPayMoney());

            courseResId = deviceItem.isDryer() ? R.string.course_dryer_high_temp : R.string.course_washer_hot;
            payMoney = deviceItem.getCourseCostList()[0];
            LgeLog.e("Payment HardCoding, course=" + deviceItem.getCourse());
            LgeLog.e("Payment HardCoding, money=" + deviceItem.getPayMoney());
        } else {
            courseResId = deviceItem.getCourse();
            payMoney = deviceItem.getPayMoney();
        }

        // Price display: payMoney 1500 with 2 fraction digits gives 15.0, formatted "%.2f" as
        // "15.00". For KR on API 24+, "#,##0" gives grouped whole numbers, so 15000 with 0 digits
        // shows "15,000". android.icu.text.DecimalFormat needs API 24, hence the version check.
        courseNameText.setText(getString(courseResId));
        Locale locale = deviceItem.getLocale();
        String symbol = storeItem.getCurrencySymbol();
        int fractionDigit = deviceItem.getCurrencyFractionDigits();
        double money = payMoney / Math.pow(10, fractionDigit);
        String decimalPoints = "%." + Integer.toString(fractionDigit) + "f";
        LgeLog.d("PaymentDeviceInfo", "Locale=" + locale.getCountry() + ", Symbol=" + symbol + ", Price=" + money + ", Fraction Digits="
                + fractionDigit + ", Decimal Point=" + decimalPoints);

        if(Build.VERSION.SDK_INT >= 24) {
            if(locale.getCountry().equals("KR")) {
                DecimalFormat formatter = new DecimalFormat("#,##0");
                moneyText.setText(symbol + formatter.format(money));
            } else {
                moneyText.setText(symbol + String.format(decimalPoints, money));
            }
        } else {
            moneyText.setText(symbol + String.format(decimalPoints, money));
        }

        PaymentState nextState = PaymentState.START_PAYMENT;

        // Top-off mode builds the spinner from the remaining count and top-off time and first
        // shows the one-unit price. The spinner also reports its initial selection through
        // onItemSelected, which recomputes payMoney.
        if(viewType.equals("topOff")) {
            topOffSpinner = (Spinner)findViewById(R.id.spinner_topoff_time);
            topOffAdapter = new MinuteSpinnerAdapter(this);
            remainTopOffCount = deviceItem.getRemainTopOffCnt();
            topOffAdapter.buildTimes(remainTopOffCount, deviceItem.getTopOffTime());

            if(Build.VERSION.SDK_INT >= 24) {
                if(locale.getCountry().equals("KR")) {
                    DecimalFormat formatter = new DecimalFormat("#,##0");
                    topOffMoneyText.setText(symbol + formatter.format(money));
                } else {
                    topOffMoneyText.setText(symbol + String.format(decimalPoints, money));
                }
            } else {
                topOffMoneyText.setText(symbol + String.format(decimalPoints, money));
            }

            topOffSpinner.setAdapter(topOffAdapter);
            topOffSpinner.setOnItemSelectedListener(this);
            nextState = PaymentState.TOP_OFF;
        }

        // TOP_OFF enables the buttons inside showPaymentState; the checks below can disable them
        // again.
        showPaymentState(nextState);

        // Flag branch: a pay status of "IMPOSSIBLE" with no course shows a one-time alert and
        // disables paying; a zero price also disables it; otherwise paying is enabled.
        if(Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"))) {
            if(deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && courseResId == R.string.course_not_selected) {
                if(isDestroyed() == false && canShowDialog) {
                    canShowDialog = false;

                    if (deviceItem.isWasher()) {
                        showAlertDialog(DialogType.CHECK_COURSE_SETTING_WASHER, null, v -> onWasherCourseDialogConfirm(v));
                    } else {
                        showAlertDialog(DialogType.CHECK_COURSE_SETTING_DRYER, null, v -> onDryerCourseDialogConfirm(v));
                    }
                }
                setPayButtonsEnabled(false);
            } else if(payMoney == 0) {
                setPayButtonsEnabled(false);
            } else {
                setPayButtonsEnabled(true);
            }
        } else {
            // Normal branch, checked in order: a pending reservation on this device is cancelled
            // once per resume and leaves the buttons as they are. Next, "IMPOSSIBLE" with no
            // course shows the course dialog once. Next, a zero price or "IMPOSSIBLE" disables
            // paying. Otherwise paying is enabled.
            if(LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(deviceItem.getDeviceId()) != -1 && reservationCheckPending) {
                reservationCheckPending = false;
                canShowDialog = false;

                cancelReservation();
            } else if(deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && deviceItem.getCourse() == R.string.course_not_selected) {
                if(isDestroyed() == false && canShowDialog) {
                    canShowDialog = false;
                    progressPending = true;

                    if (deviceItem.isWasher()) {
                        showProgressDialogAsync(DialogType.CHECK_COURSE_SETTING_WASHER);
                    } else {
                        showProgressDialogAsync(DialogType.CHECK_COURSE_SETTING_DRYER);
                    }
                }
                setPayButtonsEnabled(false);
            } else if ((payMoney == 0) || deviceItem.getIsPayStatus().equals("IMPOSSIBLE")) {
                setPayButtonsEnabled(false);
            } else {
                // Closes the course-setting dialog shown on an earlier render once the device
                // turns payable, for example after a course is picked on the machine.
                if(canShowDialog == false && progressPending == true) {
                    dismissProgressDialog();
                }
                setPayButtonsEnabled(true);
            }
        }

        setupToolbar(toolbar);
        toolbar.setBackButtonOnClickListener(v -> onToolbarBackClick(v));
        callManagerButton.setOnClickListener(this);

        // Bound at the end of initViews; updateViews uses them only inside the checks that
        // accessibility is enabled.
        courseTitleText = findViewById(R.id.tv_course_title);
        priceTitleText = findViewById(R.id.tv_price_title);
        courseNameArea = findViewById(R.id.course_name_area);
        coursePriceArea = findViewById(R.id.course_price_area);
    }

    /**
     * Empty callbacks passed to the course dialogs, so confirming triggers no extra action here.
     */
    private static void onDryerCourseNotSelected(View view) {

    }

    private static void onWasherCourseNotSelected(View view) {

    }

    private void onToolbarBackClick(View view) {
        onBackPressed();
    }

    private static void onDryerCourseDialogConfirm(View view) {

    }

    private static void onWasherCourseDialogConfirm(View view) {

    }

    /**
     * Returns without sending when the device or its id is missing, when the device is offline
     * (with a connection-failure toast), or when its reserved mode is not "ON".
     */
    private void cancelReservation() {
        if(deviceItem == null || deviceItem.getDeviceId().isEmpty()) {
            LgeLog.e("Home cancelReserveforPayment- mDeviceItem is null");
            return;
        }

        LgeLog.d("Home cancelReserve " + deviceItem.getDeviceId());
        if(deviceItem.isOnline() == false) {
            LgeLog.e("Home cancelReserve - OFF LINE");
            ToastUtils.showToast(getApplicationContext(), getString(R.string.connect_fail), Toast.LENGTH_SHORT);
            return;
        }

        if(deviceItem.getReservedMode().equals("ON") == false) {
            LgeLog.e("Home cancelReserve - ReservedMode is OFF");
            return;
        }

        ToastUtils.showToast(getApplicationContext(), getString(R.string.title_cancel_for_payment), Toast.LENGTH_SHORT);

        final JsonObject parentObject = new JsonObject();
        JsonObject childObject = new JsonObject();
        JsonObject grandChildObject = new JsonObject();

        // Sends a "reserved" command with "OFF" and time 0 under ctrlKey "CompleteReserve" to end
        // the reservation before paying.
        grandChildObject.addProperty("controlDataType", "reserved");
        grandChildObject.addProperty("controlDataValueLength", 3);
        grandChildObject.addProperty("controlData", "OFF");
        grandChildObject.addProperty("time", 0);

        childObject.add("washerDryer", grandChildObject);
        childObject.addProperty("ctrlKey", "CompleteReserve");
        parentObject.add("request", childObject);

        showProgressDialogAsync(DialogType.FULL_PROGRESS);

        NetworkModule.getInstance().communicateDevice(storeId, deviceItem.getModelNm(), null).controlDevices(deviceItem.getDeviceId(), parentObject).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("Home cancelReserve fail - " + t.getMessage(), t.getMessage());
                dismissProgressDialog();
            }

            @Override
            public void onResponse(Call call, Response response) {
                String reservedDeviceId;

                // Clears the reservation from the stored items and the order-status store, then
                // re-allows dialogs. A null body, as on a non-2xx response, throws on string(),
                // which skips the cleanup and is only logged.
                try {
                    LgeLog.e("Home cancelReserve - " + ((ResponseBody)response.body()).string());

                    reservedDeviceId = deviceItem.getDeviceId();
                    AddedMyItems myItems = PreferenceUtils.getMyItems();
                    myItems.cancelReservation(reservedDeviceId);
                    PreferenceUtils.updateMyItems(myItems);
                    LaundryMediator.getInstance().getOrderStatusStore().removeReservation(reservedDeviceId);
                    canShowDialog = true;
                } catch(Exception e) {
                    LgeLog.e("Home cancelReserve - error", e);
                }
                dismissProgressDialog();
            }
        });
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectTopOffCount(position);

        Locale locale = deviceItem.getLocale();
        String symbol = storeItem.getCurrencySymbol();
        int fractionDigit = deviceItem.getCurrencyFractionDigits();

        payMoney = deviceItem.getPayMoney() * (position + 1);
        double money = payMoney / Math.pow(10, fractionDigit);
        String decimalPoints = "%." + Integer.toString(fractionDigit) + "f";
        String priceText = null;

        if(Build.VERSION.SDK_INT >= 24) {
            if(locale.getCountry().equals("KR")) {
                DecimalFormat formatter = new DecimalFormat("#,##0");
                priceText = symbol + formatter.format(money);
            } else {
                priceText = symbol + String.format(decimalPoints, money);
            }
            topOffMoneyText.setText(priceText);

            // When accessibility is on, the price is appended to the row text's content
            // description so a screen reader speaks it with the selected time.
            if(accessibilityManager != null && true == accessibilityManager.isEnabled()) {
                if(topOffSpinner == null) {
                    return;
                }

                try {
                    View mTextview = view.findViewById(R.id.spinnerText);
                    if(mTextview != null) {
                        if(mTextview.getContentDescription() != null) {
                            mTextview.setContentDescription(mTextview.getContentDescription().toString() + " " + priceText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            priceText = symbol + String.format(decimalPoints, money);
            topOffMoneyText.setText(priceText);

            if(accessibilityManager != null && true == accessibilityManager.isEnabled()) {
                try {
                    View mTextview = view.findViewById(R.id.spinnerText);
                    if(mTextview != null) {
                        if(mTextview.getContentDescription() != null) {
                            mTextview.setContentDescription(mTextview.getContentDescription().toString() + " " + priceText);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Records the selected index in the adapter, which keeps its own notion of the current row.
     */
    public void selectTopOffCount(int index) {
        topOffAdapter.setSelectedPosition(index);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 0 is Activity.RESULT_CANCELED. A canceled payment returning type
        // "payment_cancel_fail" switches to the error layout; replacing viewType also stops
        // updateViews from redrawing over it.
        if (resultCode == 0 && requestCode == paymentRequestCode) {
            if(data != null) {
                viewType = data.getStringExtra("type");

                if(viewType.equals("payment_cancel_fail")) {
                    showPaymentState(PaymentState.PAYMENT_ERROR);
                }
            }
        } else {
            // Any other outcome logs a purchase event. The item type is "T" for a top-off launch,
            // "O" for an additional pay and "N" otherwise, read from the launching Intent rather
            // than viewType. Exceptions, such as those from a null store, are only printed.
            try {
                String intentType = getIntent().getStringExtra("type");
                String itemType = "N";

                if ("topOff".equals(intentType)) {
                    itemType = "T";
                } else if ("additionalPay".equals(intentType)) {
                    itemType = "O";
                }

                Bundle eventParams = new Bundle();
                eventParams.putString("center_name", storeItem.getName());
                eventParams.putString("center_id", storeItem.getStoreId());
                eventParams.putString("wish_center", LaundryMediator.getInstance().isMyStore(storeItem.getStoreId()) ? "yes" : "no");

                eventParams.putString("machine_sort", deviceItem.getDeviceType());
                eventParams.putString("model_name", deviceItem.getModelNm());
                eventParams.putString("machine_name", deviceItem.getName());
                eventParams.putString("machine_course", "" + deviceItem.getCourse());
                eventParams.putString("course_price", "" + payMoney);
                eventParams.putString("item_type", itemType);
                eventParams.putString("center_name", storeItem.getName());
                AnalyticsHelper.AnalyticsLogger.logEvent("purchase", eventParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * With several modules, a radio group and one pay button are shown. With exactly one, that
     * module is stored as the selection and either the "Inicis" layout with its selection button
     * or the common layout is shown. With none, no button is assigned.
     */
    void setupPaymentButtons() {
        if(paymentModules == null) {
            return;
        }

        if(paymentModules.size() > 1) {
            payTypeLayout = (LinearLayout)findViewById(R.id.select_pay_layout);
            paymentRadioGroup = (RadioGroup)findViewById(R.id.pay_radio_group);

            findViewById(R.id.common_pay_layout).setVisibility(View.GONE);

            paymentRadioGroup.setOnCheckedChangeListener(checkedChangeListener);

            payButton = (Button)findViewById(R.id.btn_select_pay);
            payButton.setOnClickListener(this);

            payTypeLayout.setVisibility(View.VISIBLE);

            // Radio buttons are added after the listener is set; their ids equal their list index,
            // which the listener relies on.
            addPaymentRadioButtons();
        } else if(paymentModules.size() == 1) {
            savePaymentInfo();
            String info = PreferenceUtils.getString("select_payment_info", "");

            if("Inicis".equals(info)) {
                payTypeLayout = (LinearLayout)findViewById(R.id.inicis_pay_layout);
                payButton = (Button)findViewById(R.id.btn_inicis_pay);
                inicisSelectButton = (Button)findViewById(R.id.btn_inicis_selection);

                payButton.setOnClickListener(this);
                inicisSelectButton.setOnClickListener(this);

                findViewById(R.id.common_pay_layout).setVisibility(View.GONE);
            } else {
                payTypeLayout = (LinearLayout)findViewById(R.id.common_pay_layout);
                payButton = (Button)findViewById(R.id.btn_common_pay);

                payButton.setOnClickListener(this);
            }

            payTypeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With a single module, it is stored as the selection directly; no radio group is shown.
     */
    private void savePaymentInfo() {
        PreferenceUtils.putString("select_payment_info", (String) paymentModules.get(0));
    }

    private void addPaymentRadioButtons() {
        // One LayoutParams instance is shared by every radio button, so all get the same margins
        // and top gravity.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_top_margin);
        params.bottomMargin = getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_bottom_margin);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_side_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_side_margin);
        params.gravity = Gravity.TOP;

        for (int i = 0; i < paymentModules.size(); i++) {
            RadioButton rdbtn = new RadioButton(this);

            rdbtn.setText((CharSequence) paymentModules.get(i));
            rdbtn.setId(i);
            rdbtn.setLayoutParams(params);
            rdbtn.setButtonDrawable(R.drawable.button_checker);
            rdbtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_drawable_padding));
            rdbtn.setMinHeight(getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_min_height));
            // Padding is in raw pixels; setTextSize takes sp by default.
            rdbtn.setPadding(30, 0, 0, 0);
            rdbtn.setTextSize(15.0f);

            if(i == 0) {
                rdbtn.setChecked(true);
            }

            // Only the button at index 0 is checked, so each pass writes module 0, and the
            // preference matches the default checked button.
            PreferenceUtils.putString("select_payment_info", (String) (rdbtn.isChecked() ? paymentModules.get(i) : paymentModules.get(0)));
            paymentRadioGroup.addView(rdbtn);
        }
    }

    /**
     * Maps the checked button back to its module through id == index. It reads the group's current
     * checked id rather than the argument, and stores "" when no index matches, for example -1
     * when the group is cleared.
     */
    RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            checkedId = paymentRadioGroup.getCheckedRadioButtonId();
            String typeInfo = "";

            for(int i = 0; i < paymentModules.size(); i++) {
                if(i == checkedId) {
                    typeInfo = (String) paymentModules.get(i);
                }
            }

            PreferenceUtils.putString("select_payment_info", typeInfo);
        }
    };

    /**
     * Fetches the device snapshot and reschedules itself every 1000 ms while isActive. A failure,
     * a non-2xx response or an IOException shows the error dialog and ends the loop until the next
     * onResume.
     */
    public void pollDeviceMonitoring() {
        if (NetworkModule.getInstance() == null) {
                   return;
               }

        NetworkModule.getInstance().communicateThinq2(storeId).getDeviceMonitoring(deviceId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                showDialogSafely(DialogType.ERROR_SERVER_RESPONSE);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if(response.isSuccessful() == false) {
                    showDialogSafely(DialogType.ERROR_SERVER_RESPONSE);

                    return;
                }

                try {
                    String responseBody = ((ResponseBody)response.body()).string();
                    JsonObject jsonObject = new JsonParser().parse(responseBody).getAsJsonObject();

                    // The snapshot sits under result.snapshot in the response; DeviceItem.update
                    // applies it before any view is redrawn.
                    deviceItem.update(jsonObject.getAsJsonObject("result").getAsJsonObject("snapshot"));

                    // In top-off mode the views are redrawn only when the remaining top-off count
                    // changed, which avoids rebuilding the spinner every second; other modes
                    // redraw on each poll.
                    if(viewType.equals("topOff")) {
                        if(remainTopOffCount != deviceItem.getRemainTopOffCnt()) {
                            runOnUiThread(() -> refreshTopOff());
                        }
                    } else {
                        runOnUiThread(() -> refreshViews());
                    }
                } catch (IOException e) {
                    showDialogSafely(DialogType.ERROR_SERVER_RESPONSE);
                    return;
                }

                // poll again every second while the screen is active
                Handler handler = new Handler();
                // new Handler() binds to the current thread's looper; Retrofit on Android delivers
                // callbacks on the main thread, so the next poll is posted there.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(isActive) {
                            pollDeviceMonitoring();
                        }
                    }
                }, 1000);
            }

            // Both helpers delegate to updateViews; the call sites already run them on the UI
            // thread.
            private void refreshViews() {
                PaymentDeviceInfoActivity.this.updateViews();
            }

            private void refreshTopOff() {
                PaymentDeviceInfoActivity.this.updateViews();
            }
        });
    }

    /**
     * Re-renders from the latest device data with the same rules as initViews. It returns at once
     * in the payment-failure state so the error layout is not overwritten.
     */
    private void updateViews() {
        if("payment_cancel_fail".equals(viewType)) {
            LgeLog.d("PaymentDeviceInfo", "Payment Failure Return setWidget");
            return; // Prevent to update information on Failure Return
        }

        if(Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"))) {
            LgeLog.e("Payment, course=" + deviceItem.getCourse());
            LgeLog.e("Payment, money=" + deviceItem.getPayMoney());
            courseResId = deviceItem.isDryer() ? R.string.course_dryer_high_temp : R.string.course_washer_hot;
            payMoney = deviceItem.getCourseCostList()[0];
            LgeLog.e("Payment HardCoding, course=" + deviceItem.getCourse());
            LgeLog.e("Payment HardCoding, money=" + deviceItem.getPayMoney());
        } else {
            courseResId = deviceItem.getCourse();
            payMoney = deviceItem.getPayMoney();
        }

        {// update title
            String text = deviceItem.getAlias();

            if(washerTitle != null) {
                // Announces the alias only when it changed and the washer title holds
                // accessibility focus; the text is then set either way.
                if(washerTitle.getText().toString().equalsIgnoreCase(deviceItem.getAlias()) != true) {
                    if(accessibilityManager != null && true == accessibilityManager.isEnabled() && washerTitle.isAccessibilityFocused() == true) {
                        courseNameText.announceForAccessibility(text);
                    }
                }

                washerTitle.setText(text);
            }
        }

        {// update course
            String text = getString(courseResId);

            if(courseNameText != null) {
                // Speaks "course title, course name" only when the course changed and its area has
                // accessibility focus.
                if(courseNameText.getText().toString().equalsIgnoreCase(text) != true) {
                    if(accessibilityManager != null && true == accessibilityManager.isEnabled() && courseNameArea.isAccessibilityFocused() == true && courseTitleText != null) {
                        courseNameText.announceForAccessibility(courseTitleText.getText() + ", " + text);
                    }
                }
                courseNameText.setText(getString(courseResId));
            }
        }

        Locale locale = deviceItem.getLocale();
        String symbol = storeItem.getCurrencySymbol();
        int fractionDigit = deviceItem.getCurrencyFractionDigits();
        double money = payMoney / Math.pow(10, fractionDigit);
        String decimalPoints = "%." + Integer.toString(fractionDigit) + "f";
        LgeLog.d("PaymentDeviceInfo", "Locale=" + locale.getCountry() + ", Symbol=" + symbol + ", Price=" + money + ", Fraction Digits="
                + fractionDigit + ", Decimal Point=" + decimalPoints);

        {// update price
            String priceText = null;

            if(moneyText != null) {
                if(Build.VERSION.SDK_INT >= 24) {
                    if(locale.getCountry().equals("KR")) {
                        DecimalFormat formatter = new DecimalFormat("#,##0");
                        priceText = symbol + formatter.format(money);
                    } else {
                        priceText = symbol + String.format(decimalPoints, money);
                    }
                } else {
                    priceText = symbol + String.format(decimalPoints, money);
                }

                // Same price formatting as initViews; a change is spoken with the price title
                // while the price area has focus.
                if(moneyText.getText().toString().equalsIgnoreCase(priceText) != true) {
                    if(accessibilityManager != null && true == accessibilityManager.isEnabled() && coursePriceArea.isAccessibilityFocused() == true && priceTitleText != null) {
                        moneyText.announceForAccessibility(priceTitleText.getText() + ", " + priceText);
                    }
                }

                moneyText.setText(priceText);
            }
        }

        PaymentState nextState = PaymentState.START_PAYMENT;

        if(viewType.equals("topOff")) {
            if(topOffSpinner == null) {
                topOffSpinner = (Spinner)findViewById(R.id.spinner_topoff_time);
            }

            if(topOffAdapter == null) {
                topOffAdapter = new MinuteSpinnerAdapter(this);
            }

            remainTopOffCount = deviceItem.getRemainTopOffCnt();
            topOffAdapter.buildTimes(remainTopOffCount, deviceItem.getTopOffTime());
            String priceText = null;

            if(topOffMoneyText != null) {
                if(Build.VERSION.SDK_INT >= 24) {
                    if(locale.getCountry().equals("KR")) {
                        DecimalFormat formatter = new DecimalFormat("#,##0");
                        priceText = symbol + formatter.format(money);
                    } else {
                        priceText = symbol + String.format(decimalPoints, money);
                    }
                } else {
                    priceText = symbol + String.format(decimalPoints, money);
                }

                // The top-off price text is replaced only when it differs, and the announcement
                // depends on the course price area's focus.
                if(topOffMoneyText.getText().toString().equalsIgnoreCase(priceText) != true) {
                    if(accessibilityManager != null && true == accessibilityManager.isEnabled() && coursePriceArea.isAccessibilityFocused() == true && priceTitleText != null) {
                        topOffMoneyText.announceForAccessibility(priceTitleText.getText() + ", " + priceText);
                    }

                    topOffMoneyText.setText(priceText);
                }
            }

            // The adapter is rebuilt with the new count and reattached on each top-off refresh.
            topOffSpinner.setAdapter(topOffAdapter);
            topOffSpinner.setOnItemSelectedListener(this);
            nextState = PaymentState.TOP_OFF;
        }

        showPaymentState(nextState);

        // Same pay-button decision order as in initViews, but the flag branch's alert uses the
        // NotSelected callbacks.
        if(Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"))) {
            if(deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && courseResId == R.string.course_not_selected) {
                if(isDestroyed() == false && canShowDialog) {
                    canShowDialog = false;

                    if (deviceItem.isWasher()) {
                        showAlertDialog(DialogType.CHECK_COURSE_SETTING_WASHER, null, v -> onWasherCourseNotSelected(v));
                    } else {
                        showAlertDialog(DialogType.CHECK_COURSE_SETTING_DRYER, null, v -> onDryerCourseNotSelected(v));
                    }
                }

                setPayButtonsEnabled(false);
            } else if(payMoney == 0) {
                setPayButtonsEnabled(false);
            } else {
                setPayButtonsEnabled(true);
            }
        } else {
            if(LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(deviceItem.getDeviceId()) != -1 && reservationCheckPending) {
                reservationCheckPending = false;
                canShowDialog = false;

                cancelReservation();
            } else if(deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && deviceItem.getCourse() == R.string.course_not_selected) {
                if(isDestroyed() == false && canShowDialog) {
                    canShowDialog = false;
                    progressPending = true;

                    if (deviceItem.isWasher()) {
                        showProgressDialogAsync(DialogType.CHECK_COURSE_SETTING_WASHER);
                    } else {
                        showProgressDialogAsync(DialogType.CHECK_COURSE_SETTING_DRYER);
                    }
                }

                setPayButtonsEnabled(false);
            } else if((payMoney == 0) || deviceItem.getIsPayStatus().equals("IMPOSSIBLE")) {
                setPayButtonsEnabled(false);
            } else {
                if(canShowDialog == false && progressPending == true) {
                    dismissProgressDialog();
                }
                setPayButtonsEnabled(true);
            }
        }
    }

    /**
     * START_PAYMENT and TOP_OFF each show their own layout and hide the error parts; only TOP_OFF
     * also enables the buttons. PAYMENT_ERROR hides the device icons, course, top-off and pay
     * layouts, and shows the error with the store phone.
     */
    private void showPaymentState(PaymentState state) {
        switch (state) {
            case START_PAYMENT:
                courseLayout.setVisibility(View.VISIBLE);
                topOffLayout.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                break;

            case TOP_OFF:
                topOffLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                footerLayout.setVisibility(View.GONE);
                setPayButtonsEnabled(true);
                break;

            case PAYMENT_ERROR:
                errorIcon.setVisibility(View.VISIBLE);
                dryerIcon.setVisibility(View.GONE);
                washerIcon.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                footerLayout.setVisibility(View.VISIBLE);

                topOffLayout.setVisibility(View.GONE);
                courseLayout.setVisibility(View.GONE);
                payLayout.setVisibility(View.GONE);
                setPayButtonsEnabled(false);

                // A null phone is normalized to "" so the footer shows an empty number and the
                // dial button stays inert.
                if(phoneNumber == null) {
                    phoneNumber = "";
                }

                shopPhoneText.setText(phoneNumber);
                break;

            default:
                break;
        }
    }

    /**
     * With several modules, the button is also dimmed to alpha 0.5 when disabled. With one module
     * only the enabled state changes, and "Inicis" also toggles the selection button. With zero
     * modules nothing happens.
     */
    private void setPayButtonsEnabled(boolean enabled) {
        if(paymentModules == null) {
            return;
        }

        float alpha = enabled ? 1.0f : 0.5f;
        String paymentModuleName = PreferenceUtils.getString("select_payment_info", "");

        if(paymentModules.size() > 1) {
            payButton.setEnabled(enabled);
            payButton.setAlpha(alpha);
        } else if(paymentModules.size() == 1) {
            if("Inicis".equals(paymentModuleName)) {
                payButton.setEnabled(enabled);
                inicisSelectButton.setEnabled(enabled);
            } else {
                payButton.setEnabled(enabled);
            }
        }
    }

    /**
     * The error dialog's button leaves the screen through onBackPressed, which also blocks further
     * dialogs.
     */
    private void onErrorDialogBackClick(View view) {
        onBackPressed();
    }

    /**
     * Skips dialogs while finishing; a BadTokenException, thrown when the window token is no
     * longer valid, is logged instead of crashing.
     */
    private void showDialogSafely(DialogType dialogType) {
        if(isFinishing() == false) {
            try {
                showAlertDialog(dialogType, null, v -> onErrorDialogBackClick(v));
            } catch (WindowManager.BadTokenException e) {
                Log.e("PaymentDeviceInfo", "Failed to showDialog due to BadTokenException");
            }
        }
    }

    /**
     * Ignores events missing type, deviceId or data, and registration lifecycle events. Otherwise
     * it takes data.state.reported and applies it only when the id matches the current device.
     */
    private void onDeviceUpdate(JsonObject update) {
        if(update.has("type") == false || update.has("deviceId") == false || update.has("data") == false) {
            return;
        }

        String type = update.get("type").getAsString();

        if(type.equals("device_registered") || type.equals("device_updated") || type.equals("device_deleted")) {
            return;
        }

        String deviceId = update.get("deviceId").getAsString();
        JsonObject newData = update.getAsJsonObject("data").getAsJsonObject("state").getAsJsonObject("reported");

        LgeLog.d("type:" + type + " deviceId:" + deviceId);

        if(deviceItem != null && deviceId.equals(deviceItem.getDeviceId()) == true) {
            deviceItem.update(newData);
            // runOnUiThread posts the redraw when called off the main thread and runs it at once
            // when already on it.
            runOnUiThread(() -> refreshDeviceView());
        }
    }

    /**
     * Thin wrapper so the IoT path and the poll share updateViews.
     */
    private void refreshDeviceView() {
        updateViews();
    }
}
