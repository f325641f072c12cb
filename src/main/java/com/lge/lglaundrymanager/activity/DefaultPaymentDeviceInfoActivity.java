/*
 * Shows a washer or dryer's course and price, takes payment for it, and then sends a completion
 * control so the device runs. onCreate resolves the store and device from intent extras and shared
 * caches, initViews lays out one of four stages, and onResume starts a one-second
 * device-monitoring poll that keeps course and price current. A pay tap takes one of two paths.
 * With country code PH, a payment-method object runs the transaction and reports back through
 * onActivityResult. Otherwise an order is posted, a payment URL is opened in a webview, and the
 * order state is then polled until it settles. A success state goes through sendToDevice and
 * controlDevice to registerAlarm and the device detail screen, while shared fields such as price,
 * orderId, paymentState, needPolling, pollingActive and payEnabled decide which step runs next.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.icu.text.DecimalFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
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
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.ui.NewBottomSheetListVIew;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.SignalStrengthHelper;
import com.lge.lglaundrymanager.utils.TextFormatUtils;
import com.lge.lglaundrymanager.utils.ToastUtils;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.base.BaseActivity;
import ui.base.LoadingDialog;
import app.laundry.LaundryMediator;
import app.laundry.ui.MinuteSpinnerAdapter2;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.paymaya.BasePaymentMethod;
import app.paymaya.PaymentMethodFactory;
import app.paymaya.PaymentParams;
import app.iot.AwsIotService;
import app.alarm.AlarmStore;

/**
 * Implements View.OnClickListener so the pay button and the call-manager button can both be routed
 * to onClick, which tells them apart by view id.
 */
public class DefaultPaymentDeviceInfoActivity extends BaseActivity implements View.OnClickListener {

    private static final String COUNTRY_CODE = PreferenceUtils.getString("country_code", Locale.getDefault().getCountry()).toUpperCase();

    /**
     * Assigned to this in onCreate, so it holds the most recently created instance of this screen.
     */
    public static Activity instance;
    private AlertDialog cancelDialog;
    /**
     * Subscription to device events from the IoT key store provider, made at the end of onCreate
     * and disposed in onDestroy; each event goes to handleDeviceEvent.
     */
    private Disposable deviceEvents;
    private AlertDialog timeoutDialog;
    private AlertDialog waitingDialog;

    /**
     * Names of the PG modules the store offers, taken from the keys of pgInfo and filtered against
     * the supported-module string array. It is only filled when the country code is PH, so null
     * elsewhere, and each name's index doubles as the id of its radio button.
     */
    private ArrayList paymentModules;
    /**
     * Store PG configuration as a JSON object keyed by module name, each value a map of
     * parameters; an empty JsonObject stands in when the store has none.
     */
    private JsonElement pgInfo;
    /**
     * Created by PaymentMethodFactory on each PH pay tap and reused by startPaymentFlow and
     * onActivityResult for retries and results.
     */
    private BasePaymentMethod paymentMethod;

    /**
     * Gates order-state polling: processPaymentState returns at once when false, and the retry
     * paths in OrderStateCallback only reschedule while it is true. Timeout and user cancel clear
     * it.
     */
    boolean needPolling = true;
    /**
     * Count of successful order-state responses since the last onResume; a count of 1 marks the
     * first inquiry log and a count above 1 allows the last-inquiry log.
     */
    int pollingCount = 0;
    /**
     * Remaining top-off count seen when the sheet was bound; the device poll only refreshes the
     * top-off view when the device's count differs from it.
     */
    private int topOffRemaining = 0;
    /**
     * Five-minute timer that expires the waiting-for-payment state; recreated on each start
     * because a cancelled java.util.Timer cannot schedule again.
     */
    private Timer expiryTimer;
    private SignalStrengthHelper signalHelper;
    /**
     * Main-thread handler that turns message 1 into the server error dialog; sendUiMessage is the
     * way background callbacks reach it.
     */
    private PaymentMessageHandler messageHandler;
    private NetworkUtils networkUtils;

    private String storeId;
    private String deviceId = "";
    private String deviceTypeName = ""; // Washer, Dryer
    String orderId = "";
    /**
     * Last state string read from the order-state response; reset to "invalid" in onResume and
     * interpreted by processPaymentState.
     */
    String paymentState = "invalid";    // success, ing, failed, cancelled, invalid
    private String paymentCheck = "";

    private String shopPhone = "";
    private String shopEmail = "";
    /**
     * Amount in the currency's minor units; display divides it by ten to the power of the fraction
     * digits, so 1500 with 2 digits shows as 15.00.
     */
    private Long price;
    private String priceText;
    private TextView moneyText = null;
    private TextView topOffMoneyText = null;
    /**
     * Amount carried over from an earlier payment (intent extra "money" or webview result). When
     * above zero it replaces the device's own price in initViews and refreshPaymentView, and
     * resetPayEnabled sets it back to 0.
     */
    private Long extraMoney = 0L;
    private String storeName;

    private ImageView washerIcon;
    private ImageView dryerIcon;
    private ImageView errorIcon;
    private LinearLayout courseNameArea;
    private TextView courseNameText = null;
    private TextView shopNameText = null;
    private TextView dryerTitleText = null;
    private TextView washerTitleText = null;
    private RadioGroup paymentRadioGroup = null;
    private Button payButton = null;
    private Button secondaryButton = null;
    /**
     * Cleared in onPause, onDestroy and when a PH payment starts; while false, the
     * device-monitoring callbacks stop scheduling the next poll.
     */
    private boolean pollingActive = true;
    /**
     * False while the screen waits for an order result from the webview; onBackPressed only offers
     * the exit dialog while it is true, and setLayoutForStage only re-enables the pay button while
     * it is true.
     */
    private boolean payEnabled = true;
    /**
     * Set when a non-PH pay tap starts an order so that a layout refresh in the meantime does not
     * re-enable the pay button; cleared by resetPayEnabled and by the webview result.
     */
    private boolean payInProgress = false;
    /**
     * One-shot guard so an outstanding reservation is cancelled at most once between resumes;
     * onResume sets it back to true.
     */
    private boolean checkReservation = true;
    private LinearLayout topOffLayout;
    private ImageView arrowUpView, arrowDownView;
    private BottomSheetDialog topOffSheet;
    private NewBottomSheetListVIew topOffListView;
    private String courseNameExtra = "";
    private String coursePriceExtra = "";

    private LinearLayout selectCourseLayout;
    private View dividerThick;
    private LinearLayout courseLayout;
    private TextView courseTitleText;
    private View dividerThin;
    private LinearLayout coursePriceArea;
    private TextView priceTitleText;
    private LinearLayout paymentRecoveryGuide;
    private LinearLayout paymentErrorLayout;
    private RelativeLayout calltoManagerFooter;
    private Button calltoManagerButton;
    private TextView shopPhoneTextView;
    private LinearLayout payLayout;

    private String viewType = "";

    private AccessibilityManager accessibilityManager;

    /**
     * Chooses which sections setLayoutForStage shows: the course and price block, the top-off
     * minutes block, the error block with the call footer, or the additional-payment price block.
     */
    private enum PaymentStage {
        START_PAYMENT,
        TOP_OFF,
        PAYMENT_ERROR,
        ADDITIONAL_PAYMENT
    }

    /**
     * String resource id of the course name; it is shown on screen, passed to PaymentParams and
     * the webview, and stored with the paid item.
     */
    private int courseRes;
    /**
     * Price as sent in the last controlDevice call, recorded before the request so the success
     * branch can add or store it as the total paid.
     */
    private long lastChargedPrice = 0L;

    private DeviceItem deviceItem;
    private StoreItem storeItem;
    private boolean hiddenServerSelect = PreferenceUtils.getString("hidden_selectconnectionserver",
            "false").equals("true");

    /**
     * Set once the user checks a PG radio button; with more than one module setPayButtonEnabled
     * keeps the pay button disabled until it is true.
     */
    private boolean paymentModuleSelected = false;

    private AddedMyItems myItems;

    private MinuteSpinnerAdapter2 topOffAdapter = null;

    private TextView alarmText = null;

    /**
     * Shared timer whose tasks clear errorToastPending; together with lastErrorToastTime it limits
     * the wait toast to one per 20 seconds.
     */
    private Timer errorToastTimer = new Timer();
    private long lastErrorToastTime = 0L;
    private boolean errorToastPending = false;

    /**
     * Maps the checked radio button back to a module name: addPaymentRadioButtons gives each
     * button its list index as id, so the entry whose index equals the checked id is taken. The
     * name is stored in the "select_payment_info" preference that requestPaymentFlowPh reads, and
     * in the top-off view a choice also enables the pay button.
     */
    RadioGroup.OnCheckedChangeListener paymentModuleListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup rg, int radioButtonID) {

            // Reads the group's checked id rather than the radioButtonID argument; both refer to
            // the button just checked.
            int chkId = paymentRadioGroup.getCheckedRadioButtonId();

            String selectedPG = "";
            for (int i = 0; i < paymentModules.size(); i++) {
                if (i == chkId) {
                    selectedPG = (String) paymentModules.get(i);
                }
            }

            paymentModuleSelected = true;
            PreferenceUtils.putString("select_payment_info", selectedPG);

            if (viewType.equals("topOff"))
                setPayButtonEnabled(true);
        }
    };
    private String lastRequestId = "";
    /**
     * Request code for the payment webview, matched in onActivityResult to tell webview results
     * from PG results.
     */
    private final int webviewRequestCode = 2888;

    private void scrollUpClick(View v) {
        scrollUpList();
    }

    private void scrollDownClick(View v) {
        scrollDownList();
    }

    private LinearLayout spinnerDryMore;

    private void openTopOffSheetClick(View v) {
        openTopOffSheet();
    }

    /**
     * Builds a fresh bottom sheet each time it opens and returns early if one is already showing,
     * so taps cannot stack sheets. bindTopOffView must run before setupTopOffList because the
     * latter calls updateScrollArrows, which uses the arrow views and the adapter values set by
     * the former. The dismiss listener clears the field so the next tap builds a new sheet.
     */
    private void openTopOffSheet() {
        if (topOffSheet != null && topOffSheet.isShowing()) {
            return;
        }
        topOffSheet = createTopOffSheet();
        View view = createTopOffView();
        topOffSheet.setContentView(view);
        topOffSheet.setCanceledOnTouchOutside(true);
        bindTopOffView(view);
        setupTopOffList(view, topOffSheet);
        topOffSheet.show();
        topOffSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                topOffSheet = null;
            }
        });
    }

    /**
     * Parses pgInfo into a map of maps and returns the parameter map whose key matches the
     * selected module case-insensitively, so "card" matches a key "Card". With no match an empty
     * map is returned; if two keys differ only in case, the one iterated last wins.
     */
    private HashMap getPgParams(String selectedPg) {
        HashMap<String, Object> retPGInfo = new HashMap<>();

        Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
        }.getType();
        HashMap<String, HashMap<String, Object>> pgInfoMap = new Gson().fromJson(pgInfo.toString(), type);

        for (String pg : pgInfoMap.keySet()) {
            LgeLog.d("PaymentDeviceInfo", "selected PG=" + selectedPg + ", supported PG=" + pg + ", PG info=" + pgInfoMap.get(pg));

            if (selectedPg.toLowerCase().equals(pg.toLowerCase())) {
                retPGInfo = pgInfoMap.get(pg);

                for (String key : retPGInfo.keySet()) {
                    LgeLog.d("PaymentDeviceInfo", "PG params, key=" + key + ", value=" + retPGInfo.get(key).toString());
                }
            }
        }

        return retPGInfo;
    }

    /**
     * Wires views and shows the course, price and stage. setupPaymentModules runs before the first
     * setPayButtonEnabled call because the latter depends on paymentModules. When no device was
     * found the method returns after the store name, leaving the device icons hidden and no price
     * shown.
     */
    private void initViews() {

        NewBaseToolBar toolbar = (NewBaseToolBar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.pay);

        washerIcon = (ImageView) findViewById(R.id.ic_payment_washer);
        dryerIcon = (ImageView) findViewById(R.id.ic_payment_dryer);
        errorIcon = (ImageView) findViewById(R.id.ic_payment_error);

        washerIcon.setVisibility(View.GONE);
        dryerIcon.setVisibility(View.GONE);
        errorIcon.setVisibility(View.GONE);

        shopNameText = (TextView) findViewById(R.id.text_shop);

        dryerTitleText = (TextView) findViewById(R.id.title_dryer);
        washerTitleText = (TextView) findViewById(R.id.title_washer);

        selectCourseLayout = (LinearLayout) findViewById(R.id.vPlzSelectCourse);
        dividerThick = findViewById(R.id.divider_thick);
        courseLayout = (LinearLayout) findViewById(R.id.course_layout);
        courseNameArea = (LinearLayout) findViewById(R.id.course_name_area);
        courseTitleText = (TextView) findViewById(R.id.tv_course_title);
        courseNameText = (TextView) findViewById(R.id.tv_course_name);
        dividerThin = findViewById(R.id.divider_thin);
        coursePriceArea = (LinearLayout) findViewById(R.id.course_price_area);
        priceTitleText = (TextView) findViewById(R.id.tv_price_title);
        moneyText = (TextView) findViewById(R.id.tv_money);
        paymentRecoveryGuide = (LinearLayout) findViewById(R.id.payment_recovery_guide);
        topOffLayout = (LinearLayout) findViewById(R.id.topOff_layout);
        topOffMoneyText = (TextView) findViewById(R.id.tv_topoff_money);
        paymentErrorLayout = (LinearLayout) findViewById(R.id.payment_error_layout);
        calltoManagerFooter = (RelativeLayout) findViewById(R.id.footer_calltoManager);
        calltoManagerButton = (Button) findViewById(R.id.btn_calltoManager);
        shopPhoneTextView = (TextView) findViewById(R.id.shop_phone_number);
        payLayout = (LinearLayout) findViewById(R.id.pay_layout);
        payButton = (Button) findViewById(R.id.btn_common_pay);

        // setup Payment SDK modules
        setupPaymentModules();
        setPayButtonEnabled(false);

        shopNameText.setText(storeName);

        if (deviceItem == null) {
            return;
        }

        TextView titleText;
        // Dryers show the dryer overview and title; anything else is laid out as a washer.
        if (deviceItem.isDryer()) {
            findViewById(R.id.layout_washer_overview).setVisibility(View.GONE);
            findViewById(R.id.layout_dryer_overview).setVisibility(View.VISIBLE);
            dryerIcon.setVisibility(View.VISIBLE);
            washerTitleText.setVisibility(View.GONE);
            titleText = dryerTitleText;
        } else {
            findViewById(R.id.layout_washer_overview).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_dryer_overview).setVisibility(View.GONE);
            washerIcon.setVisibility(View.VISIBLE);
            dryerTitleText.setVisibility(View.GONE);
            titleText = washerTitleText;
        }
        titleText.setText(deviceItem.getAlias());

        // A hidden developer preference; when "true" the course is fixed to high temperature for
        // dryers or hot for washers, and the price comes from the first entry of the course cost
        // list.
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"))) {
            // Use a default cycle
            LgeLog.e("Payment, course=" + deviceItem.getCourse());
            LgeLog.e("Payment, money=" + deviceItem.getPayMoney());
            if (deviceItem.isDryer())
                courseRes = R.string.course_dryer_high_temp;
            else
                courseRes = R.string.course_washer_hot;

            // Example: with extraMoney 300 the price is 300; with extraMoney 0 and a cost list
            // starting at 250 the price is 250.
            price = extraMoney.longValue() > 0L ? extraMoney : Long.valueOf(deviceItem.getCourseCostList()[0]);

            LgeLog.e("Payment HardCoding, course=" + deviceItem.getCourse());
            LgeLog.e("Payment HardCoding, money=" + deviceItem.getPayMoney());
        } else {
            courseRes = deviceItem.getCourse();

            // Without the preference the price is the device's reported pay money unless a
            // carried-over amount is above zero.
            price = extraMoney.longValue() > 0L ? extraMoney : Long.valueOf(deviceItem.getPayMoney());
        }

        courseNameText.setText(getString(courseRes));
        LgeLog.d("PaymentDeviceInfo", "selected_course : " + courseRes);

        Locale currentLocale = deviceItem.getLocale();
        String currencySymbol = storeItem.getCurrencySymbol();
        int fractionDigits = deviceItem.getCurrencyFractionDigits();
        // Example: price 1500 with 2 fraction digits gives 15.0, printed with format "%.2f" as
        // "15.00"; with 0 digits the format is "%.0f".
        double priceValue = price / Math.pow(10, fractionDigits);
        String decimalFormat = "%." + Integer.toString(fractionDigits) + "f";
        LgeLog.d("PaymentDeviceInfo", "Locale=" + currentLocale.getCountry() +
                ", Symbol=" + currencySymbol +
                ", Price=" + priceValue +
                ", Fraction Digits=" + fractionDigits +
                ", Decimal Point=" + decimalFormat);

        // android.icu DecimalFormat needs API 24 (N). For KR it prints grouped whole numbers, so
        // 15000 becomes "15,000"; older devices and other countries use String.format with the
        // fraction digits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (currentLocale.getCountry().equals("KR")) {
                DecimalFormat formatter = new DecimalFormat("#,##0");
                moneyText.setText(currencySymbol + formatter.format(priceValue));
            } else {
                moneyText.setText(currencySymbol + String.format(decimalFormat, priceValue));
            }
        } else {
            moneyText.setText(currencySymbol +
                    String.format(decimalFormat, priceValue));
        }

        // A price text passed in the intent replaces the displayed price verbatim; the price field
        // used for payment is unchanged.
        if (!coursePriceExtra.equals("")) {
            moneyText.setText(coursePriceExtra);
        }

        // The course name extra is read as a numeric string resource id; a non-numeric value makes
        // Integer.parseInt throw NumberFormatException.
        if (!courseNameExtra.equals("")) {
            courseRes = Integer.parseInt(courseNameExtra);
            courseNameText.setText(getString(courseRes));
        }

        // Top-off screens build the minutes picker and show the computed price in the top-off
        // block; other screens choose the additional-payment or start-payment layout.
        if (viewType.equals("topOff")) {
            setupTopOff();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (currentLocale.getCountry().equals("KR")) {
                    DecimalFormat formatter = new DecimalFormat("#,##0");
                    topOffMoneyText.setText(currencySymbol + formatter.format(priceValue));
                } else {
                    topOffMoneyText.setText(currencySymbol + String.format(decimalFormat, priceValue));
                }
            } else {
                topOffMoneyText.setText(currencySymbol +
                        String.format(decimalFormat, priceValue));
            }
        } else {
            setLayoutForStage(viewType.equals("additionalPay") ? PaymentStage.ADDITIONAL_PAYMENT : PaymentStage.START_PAYMENT);
        }

        // Under the hidden preference the button is disabled when the price is 0, or when pay
        // status is IMPOSSIBLE with no course selected.
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"))) {
            if ((deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && (courseRes == R.string.course_not_selected)) ||
                    (price == 0))
                setPayButtonEnabled(false);
            else
                setPayButtonEnabled(true);
        } else {
            // If the order status store has an entry for this device id, the first pass cancels
            // the reservation instead of setting the button, which stays as the stage layout left
            // it; otherwise the button is disabled for IMPOSSIBLE status or a zero price.
            if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(deviceItem.getDeviceId()) != -1 && checkReservation) {
                checkReservation = false;
                cancelReservation();
            } else {
                if ((deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && (deviceItem.getCourse() == R.string.course_not_selected))
                        || (price == 0)
                        || deviceItem.getIsPayStatus().equals("IMPOSSIBLE"))
                    setPayButtonEnabled(false);
                else
                    setPayButtonEnabled(true);
            }
        }

        // The toolbar back button goes through onBackPressed, so it shows the same exit
        // confirmation.
        setupToolbar(toolbar);
        toolbar.setBackButtonOnClickListener(v -> onBackClick(v));
        calltoManagerButton.setOnClickListener(this);
    }

    /**
     * Turns off a pending reservation on the device before paying. It needs a device with a
     * non-empty id, online, with reserved mode "ON"; otherwise it logs and returns, showing the
     * connection toast only for an offline device. The control sets data type "reserved" to "OFF"
     * under ctrlKey "CompleteReserve".
     */
    private void cancelReservation() {
        if (deviceItem == null || deviceItem.getDeviceId().isEmpty()) {
            LgeLog.e("Home cancelReserveforPayment- mDeviceItem is null");
            return;
        }
        LgeLog.d("Home cancelReserve " + deviceItem.getDeviceId());
        if (!deviceItem.isOnline()) {
            LgeLog.e("Home cancelReserve - OFF LINE");
            ToastUtils.showToast(getApplicationContext(), getString(R.string.connect_fail), Toast.LENGTH_SHORT);
            return;
        }
        if (!deviceItem.getReservedMode().equals("ON")) {
            LgeLog.e("Home cancelReserve - ReservedMode is OFF");
            return;
        }
        ToastUtils.showToast(getApplicationContext(), getString(R.string.title_cancel_for_payment), Toast.LENGTH_SHORT);
        JsonObject controlParams = new JsonObject();
        JsonObject request = new JsonObject();
        JsonObject control = new JsonObject();
        control.addProperty("controlDataType", "reserved");
        control.addProperty("controlDataValueLength", 3);
        control.addProperty("controlData", "OFF");
        control.addProperty("time", 0);
        request.add("washerDryer", control);
        request.addProperty("ctrlKey", "CompleteReserve");
        controlParams.add("request", request);
        LoadingDialog.show(this, false);
        NetworkModule.getInstance().communicateDevice(storeId, deviceItem.getModelNm(), null)
                .controlDevices(deviceItem.getDeviceId(), controlParams)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {
                        // Lifecycle check first, so a late failure does not touch a finishing
                        // screen; the error dialog then finishes the screen from its button.
                        if (!isFinishing() && !isDestroyed()) {
                            LgeLog.e("Home cancelReserve fail - " + t.getMessage(), t.getMessage());
                            LoadingDialog.dismiss();
                            sendUiMessage(1);
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // The local reservation is cleared in saved my-items and in the order
                        // status store once the body is read; an exception in reading or updating
                        // shows the server error dialog instead.
                        try {
                            LgeLog.e("Home cancelReserve - " + ((ResponseBody) response.body()).string());
                            String deviceId = deviceItem.getDeviceId();
                            AddedMyItems myItems = PreferenceUtils.getMyItems();
                            myItems.cancelReservation(deviceId);
                            PreferenceUtils.updateMyItems(myItems);
                            LaundryMediator.getInstance().getOrderStatusStore().removeReservation(deviceId);
                        } catch (Exception e) {
                            LgeLog.e("Home cancelReserve - error", e);
                            sendUiMessage(1);
                        }
                        LoadingDialog.dismiss();
                    }
                });
    }

    private void onBackClick(View view) {
        onBackPressed();
    }


    /**
     * Sets section visibility for the stage, then decides the pay button by comparing the
     * displayed course name with the not-selected string. With a course selected the button is
     * enabled only while payEnabled is true and no order is in progress; with none it is disabled
     * and loses its click listener, so taps do nothing.
     */
    private void setLayoutForStage(PaymentStage stage) {
        LgeLog.d("PaymentDeviceInfo", "in set layout : " + stage + " / " + courseNameText.getText().toString());
        switch (stage) {
            case START_PAYMENT:
                if (!courseNameText.getText().toString().equals(getString(R.string.course_not_selected))) {
                    selectCourseLayout.setVisibility(View.GONE);
                } else {
                    selectCourseLayout.setVisibility(View.VISIBLE);
                }
                dividerThick.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.VISIBLE);
                paymentRecoveryGuide.setVisibility(View.VISIBLE);

                topOffLayout.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                paymentErrorLayout.setVisibility(View.GONE);
                calltoManagerFooter.setVisibility(View.GONE);

                break;

            case TOP_OFF:
                selectCourseLayout.setVisibility(View.GONE);
                dividerThick.setVisibility(View.VISIBLE);
                topOffLayout.setVisibility(View.VISIBLE);
                courseLayout.setVisibility(View.GONE);
                paymentRecoveryGuide.setVisibility(View.VISIBLE);

                paymentErrorLayout.setVisibility(View.GONE);
                calltoManagerFooter.setVisibility(View.GONE);

                // TOP_OFF enables the pay button through the PH-only path, which still needs a PG
                // choice when several modules exist.
                setPayButtonEnabled(true);

                break;

            case PAYMENT_ERROR:
                selectCourseLayout.setVisibility(View.GONE);
                dividerThick.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                dryerIcon.setVisibility(View.GONE);
                washerIcon.setVisibility(View.GONE);

                paymentErrorLayout.setVisibility(View.VISIBLE);
                calltoManagerFooter.setVisibility(View.VISIBLE);

                topOffLayout.setVisibility(View.GONE);
                courseLayout.setVisibility(View.GONE);
                paymentRecoveryGuide.setVisibility(View.GONE);
                // In PH the error stage also hides the PG selection area.
                if (PreferenceUtils.getString("country_code", "US").equals("PH")) {
                    payLayout.setVisibility(View.GONE);
                }

                setPayButtonEnabled(false);

                // A null phone is replaced by an empty string so the text view and the dial check
                // in onClick see "".
                if (shopPhone == null) {
                    shopPhone = "";
                }

                shopPhoneTextView.setText(shopPhone);

                break;

            case ADDITIONAL_PAYMENT:
                selectCourseLayout.setVisibility(View.GONE);
                dividerThick.setVisibility(View.GONE);
                courseLayout.setVisibility(View.VISIBLE);
                paymentRecoveryGuide.setVisibility(View.VISIBLE);

                // Additional payment shows only the price row, retitled, with the course row and
                // thin divider hidden.
                courseNameArea.setVisibility(View.GONE);
                dividerThin.setVisibility(View.GONE);

                priceTitleText.setText(getString(R.string.payment_type_additional));

                topOffLayout.setVisibility(View.GONE);
                errorIcon.setVisibility(View.GONE);
                paymentErrorLayout.setVisibility(View.GONE);
                calltoManagerFooter.setVisibility(View.GONE);
                break;
        }

        // The pay button is fetched again here if initViews has not set it yet.
        if (payButton == null) {
            payButton = (Button) findViewById(R.id.btn_common_pay);
        }
        if (!courseNameText.getText().toString().equals(getString(R.string.course_not_selected))) {
            if (payEnabled && !payInProgress) {
                setPayEnabled(payButton, true);
                payButton.setOnClickListener(this);
            }
        } else {
            setPayEnabled(payButton, false);
            payButton.setOnClickListener(null);
        }
    }

    /**
     * Charges one pay-money unit per selectable step and stores the result in price, so the
     * charged amount follows the chosen row. Example: pay money 250, position 2 gives price 750,
     * returned as 7.5 with 2 fraction digits.
     */
    private double computeTopOffPrice(int position) {
        int n = deviceItem.getCurrencyFractionDigits();
        price = (position + 1) * deviceItem.getPayMoney();
        return price / Math.pow(10, n);
    }

    /**
     * The offset converts the adapter position into an index among visible children. Taps on
     * disabled rows or rows not currently laid out are ignored. An Integer item becomes the
     * minutes label, the adapter marks the row, the price is recomputed and shown, and the sheet
     * is cancelled.
     */
    private void selectTopOffItem(int position, AdapterView parent, BottomSheetDialog dialog) {
        int offset = position - topOffListView.getFirstVisiblePosition();

        if (offset >= 0 && offset < topOffListView.getChildCount()) {
            View itemView = topOffListView.getChildAt(offset);
            if (itemView == null || !itemView.isEnabled()) {
                return;
            }

            Object item = ((MinuteSpinnerAdapter2) parent.getAdapter()).getItem(position);

            if (item instanceof Integer) {
                String topOffText = item + getString(R.string.time_min);
                alarmText.setText(topOffText);
            }

            topOffAdapter.setSelected(position);
            topOffMoneyText.setText(formatPrice(computeTopOffPrice(position)));

            dialog.cancel();
        }
    }

    /**
     * Formats an amount already in major units with the same rules as initViews: grouped whole
     * numbers for KR on API 24 and above, otherwise the store's symbol with the currency's
     * fraction digits.
     */
    private String formatPrice(double price)
    {
        Locale currentLocale = deviceItem.getLocale();
        String currencySymbol = storeItem.getCurrencySymbol();
        String returnValue = "";

        String formattedPrice = currencySymbol + String.format("%." + deviceItem.getCurrencyFractionDigits() + "f", price);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (currentLocale.getCountry().equals("KR")) {
                DecimalFormat formatter = new DecimalFormat("#,##0");
                returnValue = currencySymbol + formatter.format(price);
            } else {
                returnValue = formattedPrice;
            }
        } else {
            returnValue = formattedPrice;
        }

        return returnValue;
    }

    private BottomSheetDialog createTopOffSheet() {
        return new BottomSheetDialog(this, R.style.TransparentBottomSheetDialogTheme);
    }

    private View createTopOffView() {
        return LayoutInflater.from(this).inflate(R.layout.bottomsheet_layout_drymore, null);
    }

    /**
     * The click lambda captures the sheet so a valid selection can cancel it; the adapter is the
     * one built by setupTopOff.
     */
    private void setupTopOffList(View view, BottomSheetDialog dialog) {
        topOffListView = (NewBottomSheetListVIew) view.findViewById(R.id.listRoot);
        topOffListView.setOnItemClickListener((parent, child, position, id) -> selectTopOffItem(position, parent, dialog));
        topOffListView.setAdapter(topOffAdapter);
        updateScrollArrows();
    }

    /**
     * Records the remaining top-off count for the poll comparison and loads the adapter with that
     * count and the device's top-off time.
     */
    private void bindTopOffView(View view) {
        arrowUpView = (ImageView) view.findViewById(R.id.btnUp);
        arrowDownView = (ImageView) view.findViewById(R.id.btnDown);
        arrowUpView.setOnClickListener(v -> scrollUpClick(v));
        arrowDownView.setOnClickListener(v -> scrollDownClick(v));

        topOffRemaining = deviceItem.getRemainTopOffCnt();
        topOffAdapter.setValues(topOffRemaining, deviceItem.getTopOffTime());
    }

    /**
     * Sets both arrows to their active images, then dims the up arrow at the first row and the
     * down arrow when the last row is visible. Example: 5 rows give total 4, so a last visible
     * position of 4 dims the down arrow.
     */
    private void updateScrollArrows() {
        int firstVisible = topOffListView.getFirstVisiblePosition();
        int lastVisible = topOffListView.getLastVisiblePosition();
        int total = topOffListView.getCount() - 1;
        arrowUpView.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_act_purple_22_px));
        arrowDownView.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_act_purple_22_px));

        if (firstVisible <= 0) {
            arrowUpView.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_dim_gray_22_px));
        }

        if (lastVisible >= total) {
            arrowDownView.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_dim_gray_22_px));
        }
    }

    /**
     * Scrolls one row past the last visible one, or to the last row when already at the end, then
     * updates the arrows.
     */
    private void scrollDownList() {
        int last = topOffListView.getLastVisiblePosition();
        int total = topOffListView.getCount() - 1;


        if (last < total) {
            topOffListView.smoothScrollToPosition(last + 1);
        } else {
            topOffListView.smoothScrollToPosition(total);
        }

        updateScrollArrows();
    }

    /**
     * Scrolls one row above the first visible one, or to the top when already there.
     */
    private void scrollUpList() {
        int first = topOffListView.getFirstVisiblePosition();


        if (first > 0) {
            topOffListView.smoothScrollToPosition(first - 1);
        } else {
            topOffListView.smoothScrollToPosition(0);
        }
    }

    /**
     * Sub widget onClickListener
     */
    @Override
    public void onClick(View v) {
        // In PH the pay tap goes to the PG flow; elsewhere the button is disabled and
        // payInProgress set before the order request, so a second tap cannot post another order.
        // The call button opens the dialer, which needs the user to place the call, and is ignored
        // without a phone number.
        int id = v.getId();
        if (id == R.id.btn_common_pay) {
            if (PreferenceUtils.getString("country_code",
                    "US").equals("PH")) {
                LgeLog.d("PaymentDeviceInfo", "on tapping payment btn : PH");
                requestPaymentFlowPh();
            } else {
                LgeLog.d("PaymentDeviceInfo", "on tapping payment btn : not PH");
                setPayEnabled(payButton, false);
                payInProgress = true;
                requestOrder();
            }
        } else if (id == R.id.btn_calltoManager) {
            if (shopPhone != null && !"".equals(shopPhone)) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + shopPhone));
                startActivity(intent);
            }
        }
    }

    /**
     * Starts the payment through the selected PG module.
     */
    void requestPaymentFlowPh() {
        // Builds and starts a PG transaction. The request id is the device id from index 24
        // onward, an underscore and a 14-digit local timestamp, so a device id shorter than 24
        // characters makes substring throw.
        paymentMethod = PaymentMethodFactory.create();
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        deviceId = deviceItem.getDeviceId();
        deviceTypeName = deviceItem.isWasher() ? "Washer" : "Dryer";
        String modelName = deviceItem.getModelNm();
        String requestId = deviceItem.getDeviceId().substring(24, deviceId.length()) + "_" + dateFormat.format(new Date());

        // Hidden developer preference that skips the PG and sends the completion control straight
        // away with a fixed transaction id.
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywopayment", "false"))) {
            sendToDevice(storeId, deviceItem.getModelNm(), deviceId, "cnstest25m20012007151429014618", "ON");
            return;
        }

        if (paymentMethod == null) {
            LgeLog.d("PaymentDeviceInfo", "Payment method is null");
            return;
        }

        // Stops device-monitoring polling during the transaction; onResume turns it back on when
        // the screen returns.
        pollingActive = false;
        String selectedPg = PreferenceUtils.getString("select_payment_info", "");
        // The price goes in minor units together with the course name, store contact details, the
        // stored PG choice and that PG's parameters from getPgParams.
        PaymentParams params = new PaymentParams(price.longValue(), getString(courseRes), storeName, shopPhone, shopEmail,
                requestId, selectedPg, storeId, modelName, getPgParams(selectedPg));
        paymentMethod.loadParams(params);

        // Invalid parameters show the server error dialog, whose button closes the screen.
        if (!paymentMethod.isDataValid()) {
            LgeLog.d("PaymentDeviceInfo", "Payment data is not correct");
            sendUiMessage(1);
            return;
        }

        // The PG takes over here; its outcome comes back through onActivityResult with request
        // code 20000 or 40000.
        paymentMethod.initTransaction(this);
    }

    /**
     * PaymentTask
     */
    private void requestOrder() {

        // Posts a new order for the displayed course and price. Order type and item type are both
        // "T" for top-off, "O" for additional payment and "N" otherwise; payment method is "C" and
        // the price is sent as a string. priceText keeps that string for the payment URL request.
        JsonObject params = new JsonObject();
        JsonObject request = new JsonObject();
        LgeLog.d("PaymentDeviceInfo", "selected_course course: " + deviceItem.getCourse());
        LgeLog.d("PaymentDeviceInfo", "selected_course course list: " + deviceItem.getCourseList());
        LgeLog.d("PaymentDeviceInfo", "selected_course course num: " + deviceItem.getCourseNum());
        LgeLog.d("PaymentDeviceInfo", "selected_course course getter: " + deviceItem.getCourseNum());
        LgeLog.d("PaymentDeviceInfo", "selected_course get course: " + getString(deviceItem.getCourse()));
        request.addProperty("deviceId", deviceId);
        request.addProperty("course", deviceItem.getCourseNum());
        request.addProperty("price", String.valueOf(price));
        request.addProperty("orderType", (viewType.equals("topOff") ? "T" : (viewType.equals("additionalPay") ? "O" : "N")));
        request.addProperty("paymentMethod", "C");

        String itemType = viewType.equals("topOff") ? "T" : (viewType.equals("additionalPay") ? "O" : "N");
        request.addProperty("itemType", itemType);

        params.add("request", request);

        priceText = String.valueOf(price);

        // Re-parsing the params gives an independent copy, so the step and signal fields added for
        // the app log do not go into the order request.
        JsonObject response = JsonParser.parseString(params.toString()).getAsJsonObject();
        response.addProperty("step", "Start Payment");

        response.addProperty("wifiSignalStrength", signalHelper.getWifiRssi());
        response.addProperty("cellularSignalStrength", signalHelper.getCellSignalDbm());
        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(response.toString()));
        saveAppLog(response);

        LoadingDialog.show(this, false);
        try {
            // On a successful HTTP response the body is parsed on the UI thread; result code
            // "0000" passes the new order id and price to requestPaymentUrl on a separate thread,
            // and any other code re-enables the button and shows the error dialog.
            NetworkModule.getInstance().communicateThinq2().postOrder(params).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    if (!isFinishing() && !isDestroyed()) {
                        LoadingDialog.dismiss();

                        setPayEnabled(payButton, true);
                    }

                    sendUiMessage(1);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LoadingDialog.dismiss();
                    if (response.isSuccessful()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    String responseBody = ((ResponseBody) response.body()).string();
                                    JSONObject jsonObject = new JSONObject(responseBody);
                                    orderId = jsonObject.optJSONObject("result").optString("orderId");
                                    LgeLog.d("jdoe", "postOrder, orderId=" + orderId);

                                    if (jsonObject.optString("resultCode").equals("0000")) {
                                        Thread th = new Thread() {
                                            @Override
                                            public void run() {
                                                requestPaymentUrl(orderId, priceText);
                                            }
                                        };

                                        th.start();
                                    } else {
                                        setPayEnabled(payButton, true);
                                        sendUiMessage(1);
                                    }
                                } catch (Exception e) {
                                    sendUiMessage(1);
                                    e.printStackTrace();
                                }
                            }
                        });
                    } else {
                        try {
                            LgeLog.e("postOrder failed, " + " Error :" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        LoadingDialog.dismiss();

                        setPayEnabled(payButton, true);
                        sendUiMessage(1);
                    }
                }
            });
        } catch (Exception e) {
            // A synchronous exception while building or enqueueing the call is handled like a
            // failed response when the screen is still alive.
            if (!isFinishing() && !isDestroyed()) {
                LgeLog.d("api : v3/order exception > response : " + e.getMessage());
                LoadingDialog.dismiss();

                setPayEnabled(payButton, true);
                sendUiMessage(1);
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks the server for a payment page for the order. order_price is parsed as an int, so a
     * price string above Integer.MAX_VALUE or non-numeric makes Integer.parseInt throw
     * NumberFormatException. A readable success body's "result" string is opened as the webview
     * URL.
     */
    private void requestPaymentUrl(String merchant_uid, String order_price) {

        JsonObject params = new JsonObject();
        params.addProperty("merchant_uid", merchant_uid);
        params.addProperty("order_price", Integer.parseInt(order_price));

        LoadingDialog.show(this, false);

        NetworkModule.getInstance().communicateThinq2().postRequestPaymentUrl(params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isFinishing() && !isDestroyed()) {
                    LoadingDialog.dismiss();

                    setPayEnabled(payButton, true);
                }

                sendUiMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                LoadingDialog.dismiss();

                if (response.isSuccessful()) {
                    String responseBody = null;
                    try {
                        responseBody = ((ResponseBody) response.body()).string();
                    } catch (IOException e) {
                        sendUiMessage(1);
                        e.printStackTrace();
                        return;
                    }
                    try {
                        LoadingDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(responseBody);
                        // The network client id is passed along so the webview can identify the
                        // client.
                        openPaymentWebview(jsonObject.optString("result"), merchant_uid, networkUtils.getClientID());
                    } catch (JSONException e) {
                        sendUiMessage(1);
                        e.printStackTrace();
                    }
                }
                else {
                    // An unsuccessful response shows a toast, re-enables the button and raises the
                    // server error dialog.
                    ToastUtils.showToast(getApplicationContext(), "An error occurred while receiving the payment URL.", Toast.LENGTH_SHORT);
                    setPayEnabled(payButton, true);
                    sendUiMessage(1);
                }
            }
        });
    }

    /**
     * Opens the payment webview with the order, device and price details. CLEAR_TOP with
     * SINGLE_TOP reuses an existing webview instance if it is already on top, and the result
     * returns under webviewRequestCode.
     */
    private void openPaymentWebview(String url, String orderId, String clientID) {
        Intent intent = new Intent(this, NewPaymentWebview.class);
        intent.putExtra("url", url);
        intent.putExtra("orderId", orderId);
        intent.putExtra("clientId", clientID);
        intent.putExtra("storeId", storeId);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("modelName", deviceItem.getModelNm());
        intent.putExtra("baseUrl", clientID);
        intent.putExtra("money", price);
        intent.putExtra("course", courseRes);
        intent.putExtra("viewType", viewType);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        LgeLog.d("PaymentDeviceInfo", "open webview device_id : " + deviceId);
        startActivityForResult(intent, webviewRequestCode);
    }

    /**
     * By operator precedence the check is (available and washer) or dryer, so a dryer goes on to
     * the device control whatever its availability flag; a washer needs to be available. With no
     * qualifying device the PG flow is restarted.
     */
    private void onPaymentSuccess(String tid) {
        if (deviceItem != null && (deviceItem.getAvailable() && deviceItem.isWasher() || deviceItem.isDryer())) {
            LgeLog.d("PaymentDeviceInfo", "PAYMENT_SUCCESS : storeid=" + storeId + ", modelname=" + deviceItem.getModelNm() + ", deviceid=" + deviceId + ", tid=" + tid);
            sendToDevice(storeId, deviceItem.getModelNm(), deviceId, "", "ON");
        } else {
            LgeLog.d("PaymentDeviceInfo", "There is no payable device");
            startPaymentFlow();
        }
    }

    /**
     * Each of these three PG outcomes dismisses the loading dialog, posts the failed page to the
     * UI thread and finishes this screen.
     */
    private void onPaymentError(String e) {
        LoadingDialog.dismiss();

        runOnUiThread(this::openFailedPageOnError);
        finish();
    }

    private void onPaymentRejected(String e) {
        LoadingDialog.dismiss();

        runOnUiThread(this::openFailedPageOnRejected);
        finish();
    }

    private void onOrderFailed(String e) {
        LoadingDialog.dismiss();

        runOnUiThread(this::openFailedPageOnOrderFailed);
        finish();
    }

    /**
     * All three retry outcomes from the PG result restart payment processing through
     * startPaymentFlow.
     */
    private void retryPaymentFromWebview(String e) {
        startPaymentFlow();
    }

    private void retryPaymentFromFlow(String e) {
        startPaymentFlow();
    }

    private void retryPaymentFromBrowser(String e) {
        startPaymentFlow();
    }

    /**
     * The failed page is opened with an empty result code for each PG failure kind.
     */
    private void openFailedPageOnError() {
        openFailedPage("");
    }

    private void openFailedPageOnOrderFailed() {
        openFailedPage("");
    }

    private void openFailedPageOnRejected() {
        openFailedPage("");
    }

    /**
     * refresh
     */
    public void pollDeviceMonitoring() {
        // One step of a self-repeating poll: each response or failure schedules the next call one
        // second later while pollingActive is true, so clearing the flag ends the chain at its
        // next callback. The snapshot from result.snapshot updates deviceItem. Top-off screens
        // refresh only when the remaining count changed; other screens refresh after every
        // successful poll.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (NetworkModule.getInstance() == null) {
            return;
        }

        LgeLog.d("pollingForPayInfo", "self calling");
        NetworkModule.getInstance().communicateThinq2(storeId).getDeviceMonitoring(deviceId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (!isFinishing() && !isDestroyed()) {
                    // A failure after polling was stopped ends the chain silently; otherwise the
                    // wait toast is shown at most once per 20 seconds before retrying.
                    if (!pollingActive) return;
                    LgeLog.d("rroe", "결제 화면(기기 상태 확인) - onFailure()");

                    showErrorToast();

                    // Retry after a second.
                    pollDeviceDelayed(1000);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                if (!response.isSuccessful()) {
                    if (!pollingActive) return;
                    LgeLog.d("rroe", "결제 화면(기기 상태 확인) - Response Unsuccessful");

                    showErrorToast();

                    // Retry after a second.
                    pollDeviceDelayed(1000);
                    return;
                }

                // Any exception in parsing or updating is treated like a failed poll and retried
                // while polling is active.
                try {
                    String responseBody = ((ResponseBody) response.body()).string();
                    JsonParser parser = new JsonParser();
                    JsonObject json = parser.parse(responseBody).getAsJsonObject();

                    // update device item
                    deviceItem.update(json.getAsJsonObject("result").getAsJsonObject("snapshot"));

                    if (viewType.equals("topOff")) {
                        if (topOffRemaining != deviceItem.getRemainTopOffCnt()) {
                            runOnUiThread(() -> refreshTopOff());
                        }
                    } else {
                        runOnUiThread(() -> refreshPayment());
                    }

                    LgeLog.d("version_info", "value : " + deviceItem.getVersion());

                    // Restart polling after 1 second.
                    if (!pollingActive) return;
                    pollDeviceDelayed(1000);
                } catch (Exception e) {
                    if (pollingActive) {
                        LgeLog.d("rroe", "결제 화면(기기 상태 확인) - ResponseBody Exception: " + e.getMessage());

                        showErrorToast();

                        // Retry after a second.
                        pollDeviceDelayed(1000);
                    }
                    e.printStackTrace();
                }
            }

            private void refreshTopOff() {
                refreshPaymentView();
            }

            private void refreshPayment() {
                refreshPaymentView();
            }
        });
    }

    /**
     * setAlarm
     */
    private void registerAlarm() {
        // Registers the device push alarm after a successful device control. A non-zero defined
        // device error shows that error's string and stops without navigating. The request turns
        // push on with prevTime 0, and a failed call shows the server error dialog.
        LgeLog.d("PaymentDeviceInfo", "setAlarm, SetAlarm after Payment is completed");
        if (deviceItem.getDefinedError() != 0) {
            ToastUtils.showToast(activityContext, activityContext.getString(deviceItem.getDefinedError()), Toast.LENGTH_SHORT);
            return;
        }

        // Save device push alarm preferences.
        boolean turnOnAlarm = true;
        int time = 0;
        JsonObject params = new JsonObject();
        JsonObject request = new JsonObject();
        request.addProperty("prevTime", time);
        request.addProperty("devicePush", (turnOnAlarm ? "on" : "off"));
        params.add("request", request);
        NetworkModule.getInstance().communicateThinq2().registerDevicePush(deviceItem.getDeviceId(), params).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d("PaymentDeviceInfo", "setAlarm, Alarm request failed");
                sendUiMessage(1);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // An unsuccessful response shows the connection toast and error dialog, and the
                // code below still runs.
                if (!response.isSuccessful()) {
                    ToastUtils.showToast(activityContext, activityContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                    sendUiMessage(1);
                }

                String settedTime;
                if (turnOnAlarm) {
                    // Saves the alarm in the service phase store, preferences and AlarmStore,
                    // refreshes the washer or dryer list, then opens the device detail screen.
                    LaundryMediator.getInstance().getServicePhaseStore().addItem(new AlarmItem(deviceItem, time, "alarm", storeId));
                    LaundryMediator.getInstance().setVisible(true);
                    settedTime = Integer.toString(time);
                } else {
                    ToastUtils.showToast(activityContext, activityContext.getString(R.string.toast_notification_cleared), Toast.LENGTH_SHORT);
                    LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(deviceItem.getDeviceId());
                    settedTime = "0";
                }

                PreferenceUtils.putString("alarm_time", settedTime);
                AlarmStore.getInstance().putValue(deviceItem, (turnOnAlarm ? time : -1), "alarm");
                AlarmStore.getInstance().putName(deviceItem.getDeviceId(), storeId);
                (deviceItem.isWasher() ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();
                goToDeviceDetail();
            }
        });
    }

    /**
     * request order state
     */
    private void requestOrderState(final int count, final String orderId) {
        // Queries the server for the order state. The count is passed to OrderStateCallback, which
        // only processes a response when it is 0; each caller shown passes 0.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (NetworkModule.getInstance() == null) {
            return;
        }

        NetworkModule.getInstance().communicateThinq2().getOrderState(orderId).enqueue(new OrderStateCallback(this, count, orderId));
    }

    private void pollDeviceDelayed(int delayMillis) {
        // The Handler binds to the looper of the thread that calls this, and the runnable runs the
        // next device poll after the delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollDeviceMonitoring();
            }
        }, delayMillis);
    }

    private void refreshPaymentView() {
        // The "payment_cancel_fail" view type leaves the screen as it is; every other type
        // recomputes course and price the same way initViews does.
        if ("payment_cancel_fail".equals(viewType)) {
            LgeLog.d("PaymentDeviceInfo", "Payment Failure Return setWidget");

        } else {

            // Set price
            if (Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection",
                    "false"))) {
                // Use a default cycle.
                LgeLog.e("Payment, course=" + deviceItem.getCourse());
                LgeLog.e("Payment, money=" + deviceItem.getPayMoney());
                if (deviceItem.isDryer())
                    courseRes = R.string.course_dryer_high_temp;
                else
                    courseRes = R.string.course_washer_hot;

                price = extraMoney.longValue() > 0L ? extraMoney : Long.valueOf(deviceItem.getCourseCostList()[0]);

                LgeLog.e("Payment HardCoding, course=" + deviceItem.getCourse());
                LgeLog.e("Payment HardCoding, money=" + deviceItem.getPayMoney());
            } else {
                LgeLog.e("Payment real, course=" + deviceItem.getCourse());
                courseRes = deviceItem.getCourse();

                price = extraMoney.longValue() > 0L ? extraMoney : Long.valueOf(deviceItem.getPayMoney());
            }

            String deviceName = deviceItem.getAlias();
            // Each text is announced for accessibility only when it changes and the related view
            // or area has accessibility focus, then the text is updated.
            if (washerTitleText != null
                    && !washerTitleText.getText().toString().equalsIgnoreCase(deviceItem.getAlias())) {
                if (accessibilityManager != null && accessibilityManager.isEnabled()
                        && washerTitleText.isAccessibilityFocused()) {
                    courseNameText.announceForAccessibility(deviceName);
                }
            }
            if (washerTitleText != null) {
                washerTitleText.setText(deviceName);
            }

            String courseString1 = getString(courseRes);
            if (courseNameText != null
                    && !courseNameText.getText().toString().equalsIgnoreCase(courseString1)) {
                if (accessibilityManager != null && accessibilityManager.isEnabled()
                        && courseNameArea.isAccessibilityFocused()) {
                    if (courseTitleText != null) {
                        courseNameText.announceForAccessibility(courseTitleText.getText() + ", " + courseString1);
                    }
                }
            }
            if (courseNameText != null) {
                courseNameText.setText(getString(courseRes));
            }

            Locale currentLocale = deviceItem.getLocale();
            String currencySymbol = storeItem.getCurrencySymbol();
            int fractionDigits = deviceItem.getCurrencyFractionDigits();
            double priceValue = price / Math.pow(10, fractionDigits);
            String decimalFormat = "%." + Integer.toString(fractionDigits) + "f";
            LgeLog.d("PaymentDeviceInfo", "Locale=" + currentLocale.getCountry() +
                    ", Symbol=" + currencySymbol +
                    ", Price=" + priceValue +
                    ", Fraction Digits=" + fractionDigits +
                    ", Decimal Point=" + decimalFormat);

            if (moneyText != null) {
                String priceString1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (currentLocale.getCountry().equals("KR")) {
                        DecimalFormat formatter = new DecimalFormat("#,##0");
                        priceString1 = currencySymbol + formatter.format(priceValue);
                    } else {
                        priceString1 = currencySymbol + String.format(decimalFormat, priceValue);
                    }
                } else {
                    priceString1 = currencySymbol + String.format(decimalFormat, priceValue);
                }
                if (!moneyText.getText().toString().equalsIgnoreCase(priceString1)) {
                    if (accessibilityManager != null && accessibilityManager.isEnabled()
                            && coursePriceArea.isAccessibilityFocused()) {
                        if (priceTitleText != null) {
                            moneyText.announceForAccessibility(priceTitleText.getText() + ", " + priceString1);
                        }
                    }
                }
                moneyText.setText(priceString1);

            }

            // For top-off, setupTopOff rebuilds the adapter and resets the minutes label to the
            // device's top-off time, and the top-off price is set from the price just recomputed
            // from pay money.
            if (viewType.equals("topOff")) {
                courseTitleText.setText(getString(R.string.EXTRA_DRY));
                setupTopOff();

                String priceString2;
                if (topOffMoneyText != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        if (currentLocale.getCountry().equals("KR")) {
                            DecimalFormat formatter = new DecimalFormat("#,##0");
                            priceString2 = currencySymbol + formatter.format(priceValue);
                        } else {
                            priceString2 = currencySymbol + String.format(decimalFormat, priceValue);
                        }
                    } else {
                        priceString2 = currencySymbol + String.format(decimalFormat, priceValue);
                    }
                    if (!topOffMoneyText.getText().toString().equalsIgnoreCase(priceString2)) {
                        if (accessibilityManager != null && accessibilityManager.isEnabled()
                                && coursePriceArea.isAccessibilityFocused()) {
                            if (priceTitleText != null) {
                                topOffMoneyText.announceForAccessibility(priceTitleText.getText() + ", " + priceString2);
                            }
                        }
                        topOffMoneyText.setText(priceString2);
                    }
                }
            } else {
                // Other view types reapply the stage layout, which also re-evaluates the pay
                // button from the course text.
                setLayoutForStage(viewType.equals("additionalPay") ? PaymentStage.ADDITIONAL_PAYMENT : PaymentStage.START_PAYMENT);
            }

            // Check money status.
            boolean enable = true;

            if (Boolean.valueOf(PreferenceUtils.getString(
                    "hidden_mobilepaywocycleselection",
                    "false"))) {
                if ((deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && (courseRes == R.string.course_not_selected)) ||
                        (price == 0))
                    enable = false;
            } else {
                // The reservation branch returns before setPayButtonEnabled, leaving the button as
                // the stage layout set it until cancelReservation and a later refresh.
                if (LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(deviceItem.getDeviceId()) != -1 && checkReservation) {
                    checkReservation = false;
                    cancelReservation();
                    return;
                } else {
                    if ((deviceItem.getIsPayStatus().equals("IMPOSSIBLE") && (deviceItem.getCourse() == R.string.course_not_selected)) ||
                            (price == 0) ||
                            deviceItem.getIsPayStatus().equals("IMPOSSIBLE"))
                        enable = false;
                }
            }

            setPayButtonEnabled(enable);
        }
    }

    private void setupTopOff() {
        // Creates a new minutes adapter, switches to the TOP_OFF stage, shows the device's default
        // minutes as "<minutes><min label>" and makes the dry-more row open the picker sheet.
        alarmText = (TextView) findViewById(R.id.tvAlarm);

        topOffAdapter = new MinuteSpinnerAdapter2(this);
        setLayoutForStage(PaymentStage.TOP_OFF);

        String topOffText = deviceItem.getTopOffTime() + getString(R.string.time_min);
        alarmText.setText(topOffText);

        spinnerDryMore = (LinearLayout) findViewById(R.id.spinner_dry_more);
        spinnerDryMore.setOnClickListener(v -> openTopOffSheetClick(v));
    }

    /**
     * cancel
     */
    private void dismissCancelDialog(View v) {
        // Button handler for the payment-cancel dialog; only closes it.
        cancelDialog.dismiss();
    }


    /**
     * Save application log.
     * @param content log content.
     */
    final void saveAppLog(JsonObject content) {
        // Sends a diagnostic JSON record to the server without waiting; the outcome is only logged
        // and never changes the payment flow. It does nothing once the screen is finishing or the
        // network module is absent.
        if (isFinishing() || isDestroyed()) {
            return;
        }

        if (NetworkModule.getInstance() == null) {
            return;
        }

        NetworkModule.getInstance().communicateThinq2().saveAppLogToServer(content).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                LgeLog.d("PaymentDeviceInfo", t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                LgeLog.d("PaymentDeviceInfo", "saveAppLogToServer: onResponse");
                if (response.isSuccessful()) {
                    LgeLog.d("PaymentDeviceInfo", "saveAppLogToServer: success!!");

                    try {
                        String responseBody = ((ResponseBody) response.body()).string();
                        LgeLog.d("PaymentDeviceInfo", "saveAppLogToServer: result=" + TextFormatUtils.prettyPrintJson(responseBody));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                    catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    LgeLog.d("PaymentDeviceInfo", "saveAppLogToServer: failed");

                    try {
                        LgeLog.w("PaymentDeviceInfo", "saveAppLogToServer: errorBody=" + response.errorBody().string());
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Timer
     */
    private void stopExpiryTimer() {
        // Cancels the expiry timer if one exists; a cancelled Timer cannot be reused, so
        // startExpiryTimer creates a new one.
        LgeLog.d("jdoe", "timer is CLEAR");
        if (expiryTimer != null)
            expiryTimer.cancel();
    }

    /**
     * Starts the timer after which the payment page expires.
     */
    private void startExpiryTimer() {
        // Restarts the five-minute expiry: 300000 ms is 5 × 60 × 1000. TimerTask runs on the
        // Timer's own thread, so the timeout is posted to the main looper before it touches
        // dialogs and views.
        LgeLog.d("jdoe", "timer is START");

        stopExpiryTimer();
        expiryTimer = new Timer();
        TimerTask clearTask = new TimerTask() {
            @Override
            public void run() {
                LgeLog.d("jdoe", "This page is expired.");
                if (isFinishing() || isDestroyed()) {
                    return;
                }

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPaymentTimeout();
                    }
                }, 0L);
            }
        };

        // timeout=300000
        expiryTimer.schedule(clearTask, 300000L);
    }

    /**
     * setKeepScreenOn
     */
    private void setKeepScreenOn(int on) {
        // A value of 1 keeps the screen on; any other value clears the flag.
        if (on == 1) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /*
     * onPaymentTimeout
     */
    private void onPaymentTimeout() {
        // Stops order polling through needPolling, releases the screen and closes the waiting
        // dialog. It shows the timeout dialog unless one is already showing, then logs the state
        // reached and how many queries were made.
        setKeepScreenOn(0);

        if (waitingDialog != null)
            waitingDialog.dismiss();

        needPolling = false;

        // show alert
        if (!isFinishing() && !isDestroyed()) {
            if (timeoutDialog == null || timeoutDialog != null && !timeoutDialog.isShowing()) {
                timeoutDialog = DialogHelper.createAndShowDialog(
                        activityContext, DialogType.PAYMENT_TIMEOUT, null, this::dismissTimeoutDialog, null);
            }
        }

        JsonObject response = new JsonObject();
        response.addProperty("step", "Payment Timeout");
        response.addProperty("screenInfo", getClass().getName());
        response.addProperty("orderId", orderId);
        response.addProperty("state", paymentState);
        response.addProperty("pollingCnt", pollingCount);
        response.addProperty("wifiSignalStrength", signalHelper.getWifiRssi());
        response.addProperty("cellularSignalStrength", signalHelper.getCellSignalDbm());
        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(response.toString()));
        saveAppLog(response);
    }

    /**
     * Button handler for the timeout dialog; only closes it.
     */
    private void dismissTimeoutDialog(View v) {
        timeoutDialog.dismiss();
    }

    private void showWaitToast() {
        ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_wait_response), Toast.LENGTH_LONG);
    }

    final void showErrorToast() {
        // Throttles the wait toast to once per 20 seconds. Example: a first call with
        // lastErrorToastTime 0 shows the toast at time t; a call at t+5 s sets the pending flag
        // and schedules its clearing 15000 ms later; calls in between do nothing; the first call
        // at or after t+20 s shows the toast again.
        long now = System.currentTimeMillis();
        long elapsed = now - lastErrorToastTime;
        if (elapsed >= 20000L) {
            // The time elapsed since last toast is over 20 seconds.
            // Show the toast immediately and record the time.
            LgeLog.d("rroe", "showErrorToast, timer is expired. shows toast.");
            runOnUiThread(this::showWaitToast);
            lastErrorToastTime = now;
            errorToastPending = false;
        } else if (!errorToastPending) {
            LgeLog.d("rroe", "showErrorToast, timer isn't expired. no shows toast.");
            // Set error toast pending and schedule next task.
            errorToastPending = true;
            errorToastTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    errorToastPending = false;
                }
            }, 20000L - (now - lastErrorToastTime));
        }
    }

    /**
     * Dynamically add radio buttons to PG list depending on the supported PG modules.
     */
    private void addPaymentRadioButtons() {
        // One radio button per module, with the list index as its view id so paymentModuleListener
        // can map the checked id back to the name. A particular module name is shown under a
        // shorter label; the rest show as they are.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_side_margin);
        params.rightMargin = getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_side_margin);
        params.gravity = Gravity.TOP;

        for (int i = 0; i < paymentModules.size(); i++) {
            RadioButton pgRadioButton = new RadioButton(this);
            pgRadioButton.setTextAppearance(R.style.Type1315Pt);
            pgRadioButton.setText(((String) paymentModules.get(i)).equals("PayMaya") ? "Maya" : (CharSequence) paymentModules.get(i));
            pgRadioButton.setId(i);
            pgRadioButton.setLayoutParams(params);
            pgRadioButton.setButtonDrawable(R.drawable.custom_checkbox_payment);
            pgRadioButton.setMinHeight(getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_min_height));
            pgRadioButton.setPadding(getResources().getDimensionPixelSize(R.dimen.payment_module_radio_button_drawable_padding), 0, 0, 0);

            paymentRadioGroup.addView(pgRadioButton);
        }
    }

    /**
     * Keeps the screen on while waiting, closes any previous waiting dialog and creates the new
     * one on the UI thread; with showCancel the dialog gets a cancel button that calls
     * onUserCancel.
     */
    private void showPaymentWaiting(boolean showCancel) {
        setKeepScreenOn(1);

        if (waitingDialog != null)
            waitingDialog.dismiss();

        runOnUiThread(() -> showWaitingDialog(showCancel));
    }

    private void showWaitingDialog(boolean showCancel) {
        if (!isFinishing() && !isDestroyed()) {
            Bundle args = new Bundle();
            if (showCancel) {
                args.putString("cancel", activityContext.getString(R.string.btn_cancel));
            }
            waitingDialog = DialogHelper.createAndShowDialog(
                    activityContext, DialogType.WAITING_FOR_PAYMENT_COMPLETION, null, this::onUserCancel, args);
            // Not cancelable, so back and outside taps cannot close the wait; only the cancel
            // button or code dismisses it.
            waitingDialog.setCancelable(false);
        }
    }

    /**
     * Waits 2 seconds on the caller's looper, then queries the order state again with attempt 0.
     */
    final void pollOrderStateDelayed(String orderId) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                requestOrderState(0, orderId);
            }
        }, 2000L);
    }

    /**
     * Retries reading the previous payment amount after 2 seconds.
     */
    private void fetchMoneyDelayed(String orderId, String orderDate, String storeId, String modelName, String deviceId, String tid, String isPay) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                fetchPaymentMoney(orderId, orderDate, storeId, modelName, deviceId, tid, isPay);
            }
        }, 2000L);
    }

    /**
     * Retries the device control after 2 seconds on the main looper, so it can be called from any
     * thread.
     */
    private void controlDeviceDelayed(String storeId, String modelName, String deviceId, String tid, String isPay) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                controlDevice(storeId, modelName, deviceId, tid, isPay);
            }
        }, 2000L);
    }

    private void startPaymentFlow() {
        // Runs the PG payment with the stored method; the three callbacks handle order failure,
        // rejection and error, each leading to the failed page.
        LoadingDialog.show(this, false);

        paymentMethod.processPayment(
                e -> onOrderFailed((String) e),
                e -> onPaymentRejected((String) e),
                e -> onPaymentError((String) e));
    }

    /**
     * Null-safe wrapper: a missing view is logged instead of throwing.
     */
    private void setPayEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
        } else {
            Log.e("PaymentDeviceInfo", "Attempted to set enabled state on a null view");
        }
    }

    /**
     * When payEnabled is false, re-enables the pay button one second later and clears both the
     * waiting and in-progress flags. The carried-over amount is cleared either way, so later
     * refreshes use the device's own price.
     */
    private void resetPayEnabled() {
        if (!isFinishing() && !isDestroyed()) {
            if (!payEnabled) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        payEnabled = true;
                        payInProgress = false;
                        setPayEnabled(payButton, true);
                    }
                }, 1000L);
            }

            extraMoney = 0L;
        }
    }

    /**
     * Builds the common diagnostic record with step, screen, order id, state and query count; the
     * error field is added only when non-empty, and signal strengths are always added.
     */
    final JsonObject buildStepLog(String step, String error) {
        JsonObject response = new JsonObject();
        response.addProperty("step", step);
        response.addProperty("screenInfo", getClass().getName());
        response.addProperty("orderId", orderId);
        response.addProperty("state", paymentState);
        response.addProperty("pollingCnt", pollingCount);

        if (error != null && !error.isEmpty())
            response.addProperty("error", error);

        response.addProperty("wifiSignalStrength", signalHelper.getWifiRssi());
        response.addProperty("cellularSignalStrength", signalHelper.getCellSignalDbm());
        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(response.toString()));
        return response;
    }

    /**
     * Acts on the latest order state. "success" stops the expiry, waits 2 seconds on a worker
     * thread, then on the UI thread sends the completion control and logs a purchase event.
     * "failed" opens the failed page; "cancelled" or any state other than "ing" ends the wait;
     * "ing" keeps polling.
     */
    final void processPaymentState() {
        LgeLog.d("jdoe", "process payment by [" + paymentState + "] state");
        LgeLog.d("jdoe", "mIsNeedToPolling= " + needPolling);

        if (!needPolling) {
            return;
        }

        // Goto Main
        if (paymentState.equals("success")) {
            stopExpiryTimer();

            Thread paid = new Thread() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(2000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    } finally {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                sendToDevice(storeId, deviceItem.getModelNm(), deviceId, "", "ON");

                                try {
                                    String type = getIntent().getStringExtra("type");

                                    // Item type follows the same mapping as the order request: "T"
                                    // for top-off, "O" for additional payment, "N" otherwise.
                                    String item_type = "topOff".equals(type) ? "T"
                                            : "additionalPay".equals(type) ? "O" : "N";

                                    Bundle bundle = new Bundle();
                                    bundle.putString("center_name", storeItem.getName());
                                    bundle.putString("center_id", storeItem.getStoreId());
                                    bundle.putString("wish_center", LaundryMediator.getInstance().isMyStore(storeItem.getStoreId()) ? "yes" : "no");
                                    bundle.putString("machine_sort", deviceItem.getDeviceType());
                                    bundle.putString("model_name", deviceItem.getModelNm());
                                    bundle.putString("machine_name", deviceItem.getName());
                                    bundle.putString("machine_course", "" + deviceItem.getCourse());
                                    bundle.putString("course_price", "" + String.valueOf(price));
                                    bundle.putString("item_type", item_type);
                                    bundle.putString("center_name", storeItem.getName());

                                    AnalyticsHelper.AnalyticsLogger.logEvent("purchase", bundle);

                                } catch (Exception | ExceptionInInitializerError e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            };
            paid.start();
        } else {
            // Goto Failed
            if (paymentState.equals("failed")) {
                stopExpiryTimer();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openFailedPage("");
                    }
                });
            }

            // Canceled or Expired
            else if (paymentState.equals("cancelled") || !paymentState.equals("ing")) {
                stopExpiryTimer();
                // the waiting dialog has no button of its own: the screen is paid from again
                setKeepScreenOn(0);
                if (waitingDialog != null)
                    waitingDialog.dismiss();
            }

            // Continue to polling
            else {
                // While the order is still processing, a waiting dialog shown without a cancel
                // button is replaced by one with it. This path expects waitingDialog to exist,
                // which the callers set up before polling.
                if (((Button) waitingDialog.findViewById(R.id.btn_positive)).getVisibility() != View.VISIBLE)
                    showPaymentWaiting(true);

                if (needPolling) {
                    pollOrderStateDelayed(orderId);
                }
            }

            // Every non-success state re-enables the pay button a second later if it was held off
            // and clears the carried-over amount.
            resetPayEnabled();
        }

        // Example: a first query returning "ing" (count 1) and a second returning "success" (count
        // 2) logs a last inquiry; a first query already at "success" logs none.
        if (!paymentState.equals("ing") && pollingCount > 1) {
            JsonObject response = buildStepLog("Payment Last Inquiry", "");
            saveAppLog(response);
        }
    }

    /*
     * onUserCancel
     */
    private void onUserCancel(View v) {
        // Cancels on the user's request, stops the expiry timer and logs the state and query count
        // reached.
        cancelPaymentByUser();
        stopExpiryTimer();

        JsonObject response = new JsonObject();
        response.addProperty("step", "Payment User Cancel");
        response.addProperty("screenInfo", getClass().getName());
        response.addProperty("orderId", orderId);
        response.addProperty("state", paymentState);
        response.addProperty("pollingCnt", pollingCount);
        response.addProperty("wifiSignalStrength", signalHelper.getWifiRssi());
        response.addProperty("cellularSignalStrength", signalHelper.getCellSignalDbm());
        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(response.toString()));
        saveAppLog(response);
    }

    /**
     * Stops polling and records the order id as cancelled by the user, so onCreate does not resume
     * waiting for that same order when reopened with a pending payment check. The cancel dialog is
     * shown unless one is already showing.
     */
    private void cancelPaymentByUser() {
        setKeepScreenOn(0);

        if (waitingDialog != null)
            waitingDialog.dismiss();

        needPolling = false;
        PreferenceUtils.putString("userCanceledOrderId", orderId);

        if (!isFinishing() && !isDestroyed()) {
            if (cancelDialog == null || cancelDialog != null && !cancelDialog.isShowing()) {
                cancelDialog = DialogHelper.createAndShowDialog(
                        activityContext, DialogType.PAYMENT_CANCEL, null, this::dismissCancelDialog, null);
            }
        }
    }

    /**
     * Control device to pay
     */
    private void handlePaymentPrice(String storeId, String modelName, String deviceId, String tid, String isPay) {
        // A price at or below zero makes the amount come from the previous payment record, using
        // today's date as both order id and order date; any positive price goes straight to the
        // device control.
        LgeLog.d("jdoe", "checkIfPriceZero: price=" + price);

        if (price <= 0L) {
            String today = DateUtil.getTodayDate();
            String orderId = today;
            fetchPaymentMoney(orderId, today, storeId, modelName, deviceId, tid, isPay);
        }
        else {
            controlDevice(storeId, modelName, deviceId, tid, isPay);
        }
    }

    /**
     * Logs the destination and delegates to handlePaymentPrice.
     */
    private void sendToDevice(String storeId, String modelName, String deviceId, String tid, String isPay) {
        LgeLog.v("sendToDevice Start!");
        LgeLog.v("sendToDevice storeId=" + storeId + ", modelName=" + modelName + ", deviceId=" + deviceId + ", tid=" + tid + ", ispay=" + isPay);

        LgeLog.d("PaymentDeviceInfo", "send to device_id : " + this.deviceId);

        handlePaymentPrice(storeId, modelName, deviceId, tid, isPay);
    }

    /**
     * Reads the price of the previous payment and then controls the device.
     */
    private void fetchPaymentMoney(String orderId, String orderDate, String storeId, String modelName, String deviceId, String tid, String isPay) {
        // Reads the amount from the payment state response: a JSON array whose last element holds
        // one keyed object with "origin_price". Example: [{"k":{"origin_price":"500"}}] sets price
        // to 500 before the device control. Any failure retries after 2 seconds with no count
        // kept, showing the throttled wait toast.
        try {
            LoadingDialog.show(this, false);
            LgeLog.d("jdoe", "getMoneyFromPaymentStatus");
            NetworkModule.getInstance().communicateThinq2().getPaymentState(orderId, orderDate).enqueue(new Callback() {

                @Override
                public void onResponse(Call call, Response response) {
                    LgeLog.d("jdoe", "getMoneyFromPaymentStatus: onResponse");
                    if (response.isSuccessful()) {
                        LoadingDialog.dismiss();

                        LgeLog.d("jdoe", "getMoneyFromPaymentStatus: success!!");

                        try {
                            String responseBody = ((ResponseBody) response.body()).string();
                            LgeLog.d("jdoe", "getMoneyFromPaymentStatus: get PaymentState=" + TextFormatUtils.prettyPrintJson(responseBody));

                            JSONArray jsonArray = new JSONArray(responseBody);
                            JSONObject jsonObject = jsonArray.getJSONObject(jsonArray.length() - 1);
                            Iterator<String> iter = jsonObject.keys();
                            JSONObject settleInfo = jsonObject.getJSONObject(iter.next());

                            price = Long.valueOf(settleInfo.getString("origin_price"));
                            LgeLog.d("jdoe", "getMoneyFromPaymentStatus: origin_price=" + String.valueOf(price));

                            controlDevice(storeId, modelName, deviceId, tid, isPay);

                        } catch (Exception e) {
                            LgeLog.d("rroe", "결제 화면(이전 결제 조회) - ResponseBody Exception: " + e.getMessage());

                            showErrorToast();

                            // Retry
                            fetchMoneyDelayed(orderId, orderDate, storeId, modelName, deviceId, tid, isPay);
                            e.printStackTrace();
                        }
                    }
                    else {
                        LgeLog.d("jdoe", "getMoneyFromPaymentStatus: failed");
                        LgeLog.d("rroe", "결제 화면(이전 결제 조회) - Response Unsuccessful");

                        showErrorToast();

                        // Retry
                        fetchMoneyDelayed(orderId, orderDate, storeId, modelName, deviceId, tid, isPay);

                        try {
                            LgeLog.w("jdoe", "getMoneyFromPaymentStatus: errorBody=" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t)
                {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }

                    LgeLog.d("jdoe", t.getMessage());
                    LgeLog.d("rroe", "결제 화면(이전 결제 조회) - onFailure()");

                    showErrorToast();

                    // Retry
                    fetchMoneyDelayed(orderId, orderDate, storeId, modelName, deviceId, tid, isPay);
                }
            });
        } catch (Exception e) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            LgeLog.e("jdoe", e);
            LgeLog.d("rroe", "결제 화면(이전 결제 조회) - Exception: " + e.getMessage());

            showErrorToast();

            // Retry
            fetchMoneyDelayed(orderId, orderDate, storeId, modelName, deviceId, tid, isPay);
        }
    }

    /**
     * Sends the completed payment to the device.
     */
    private void controlDevice(String storeId, String modelName, String deviceId, String tid, String isPay) {
        // 1. Set the parameters.
        JsonObject params = new JsonObject();
        // Sends the "completePayment" control with isPay as control data and price as both money
        // and pay money, after logging the request. lastChargedPrice keeps the amount sent for the
        // success branch.
        JsonObject request = new JsonObject();
        JsonObject paymentControl = new JsonObject();
        paymentControl.addProperty("controlDataType", "completePayment");
        paymentControl.addProperty("controlDataValueLength", 3);
        paymentControl.addProperty("controlData", isPay);
        paymentControl.addProperty("moneyValue", price);
        paymentControl.addProperty("payMoney", price);

        lastChargedPrice = price;
        request.add("washerDryer", paymentControl);
        request.addProperty("ctrlKey", "CompletePayment");
        params.add("request", request);

        LgeLog.v("runDevices Start! : " + params.toString());

        JsonObject response = JsonParser.parseString(params.toString()).getAsJsonObject();
        response.addProperty("step", "Request Control Device");
        response.addProperty("screenInfo", getClass().getName());
        response.addProperty("orderId", orderId);
        response.addProperty("storeId", storeId);
        response.addProperty("deviceId", deviceId);
        response.addProperty("wifiSignalStrength", signalHelper.getWifiRssi());
        response.addProperty("cellularSignalStrength", signalHelper.getCellSignalDbm());
        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(response.toString()));
        saveAppLog(response);

        // 2. Make request.
        LoadingDialog.show(this, false);
        deviceTypeName = deviceItem.isWasher() ? "Washer" : "Dryer";

        // An empty order id is turned into null before it is passed to the control call.
        if (orderId != null && orderId.isEmpty()) {
            orderId = null;
        }

        try {
            NetworkModule.getInstance().communicateDevice(storeId, modelName, null).controlDevices(deviceId, orderId, params).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LgeLog.d("rroe", "결제 화면(기기 제어 요청) - onFailure()");

                    showErrorToast();

                    // Retry
                    controlDeviceDelayed(storeId, modelName, deviceId, tid, isPay);
                    saveAppLog(buildStepLog("Control Device Error", "onFailure"));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        LgeLog.d("PaymentDeviceInfo", "runDevices - " + response.body());

                        JSONObject jsonObject;

                        // The result code is read from the body, or from the error body when the
                        // server returned one.
                        if (response.errorBody() == null) {
                            jsonObject = new JSONObject(((ResponseBody) response.body()).string());
                        } else {
                            jsonObject = new JSONObject(response.errorBody().string());
                        }

                        // "0000" adds the charge to the running total for top-off and additional
                        // payment, or replaces the total for a normal payment, then registers the
                        // alarm, logs the response and resets the pay button.
                        if (jsonObject.getString("resultCode").equals("0000")) {
                            LoadingDialog.dismiss();

                            if (viewType.equalsIgnoreCase("topOff") || viewType.equalsIgnoreCase("additionalPay")) {
                                PreferenceUtils.updateTotalPaidPrice(lastChargedPrice);
                            } else {
                                PreferenceUtils.putString("total_paid_price", String.valueOf(lastChargedPrice));
                            }
                            registerAlarm();


                            JsonObject responseLog = JsonParser.parseString(jsonObject.toString()).getAsJsonObject();
                            responseLog.addProperty("step", "Response Control Device");
                            responseLog.addProperty("screenInfo", getClass().getName());

                            responseLog.addProperty("wifiSignalStrength", signalHelper.getWifiRssi());
                            responseLog.addProperty("cellularSignalStrength", signalHelper.getCellSignalDbm());
                            LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(responseLog.toString()));
                            saveAppLog(responseLog);

                            resetPayEnabled();
                        } else if (jsonObject.getString("resultCode").equals("3001")) {
                            LoadingDialog.dismiss();

                            saveAppLog(buildStepLog("Control Device Error", "resultCode : " + jsonObject.getString("resultCode")));
                            openFailedPage(jsonObject.getString("resultCode"));
                        }
                        else {
                            LgeLog.e("PaymentDeviceInfo", "tmp=" + jsonObject.toString());

                            LgeLog.d("rroe", "결제 화면(기기 제어 요청) - Response Unsuccessful");

                            showErrorToast();

                            // Retry
                            controlDeviceDelayed(storeId, modelName, deviceId, tid, isPay);
                            saveAppLog(buildStepLog("Control Device Error", "Response Unsuccessful"));
                        }
                    } catch (Exception e) {
                        LgeLog.d("rroe", "결제 화면(기기 제어 요청) - ResponseBody Exception: " + e.getMessage());

                        showErrorToast();

                        // Retry
                        controlDeviceDelayed(storeId, modelName, deviceId, tid, isPay);
                        saveAppLog(buildStepLog("Control Device Error", "ResponseBody Exception"));
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            if (isFinishing() || isDestroyed()) {
                return;
            }

            LgeLog.d("rroe", "결제 화면(기기 제어 요청) - Exception: " + e.getMessage());

            showErrorToast();

            // Retry
            controlDeviceDelayed(storeId, modelName, deviceId, tid, isPay);
            saveAppLog(buildStepLog("Control Device Error", "Exception"));
        }
    }

    /**
     * Created in onCreate on the main thread, so its messages are handled there; message 1 shows
     * the server error dialog, whose button finishes the screen.
     */
    class PaymentMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 1:
                    DialogHelper.createAndShowDialog(DefaultPaymentDeviceInfoActivity.this,
                            DialogType.ERROR_SERVER_RESPONSE, null, this::onExit, null);
                    break;
            }
        }

        private void onExit(View v) {
            DefaultPaymentDeviceInfoActivity.this.finish();
        }
    }

    /**
     * Handles one order-state response for the given attempt and order id; it holds the activity
     * reference passed in to reach its fields. Failures and unsuccessful responses retry only
     * while needPolling is true and are logged either way.
     */
    static class OrderStateCallback implements Callback {
        final DefaultPaymentDeviceInfoActivity paymentActivity;
        final int attempt;
        final String orderNumber;

        OrderStateCallback(DefaultPaymentDeviceInfoActivity defaultPaymentDeviceInfoActivity, int i, String str) {
            this.paymentActivity = defaultPaymentDeviceInfoActivity;
            this.attempt = i;
            this.orderNumber = str;
        }

        @Override
        public void onFailure(Call call, Throwable t) {
            if (paymentActivity.isFinishing() || paymentActivity.isDestroyed()) {
                return;
            }
            LgeLog.d("PaymentDeviceInfo", "get order state failed : " + t.getMessage());
            if (paymentActivity.needPolling) {
                LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - onFailure()");
                paymentActivity.showErrorToast();
                paymentActivity.pollOrderStateDelayed(orderNumber);
            }
            paymentActivity.saveAppLog(paymentActivity.buildStepLog("Payment Inquiry Error", "onFailure"));
        }

        @Override
        public void onResponse(Call call, Response response) {
            if (paymentActivity.isFinishing() || paymentActivity.isDestroyed()) {
                return;
            }
            if (response.isSuccessful()) {
                // Each successful response counts toward pollingCount, but only attempt 0 goes on
                // to parse the state.
                paymentActivity.pollingCount++;
                if (this.attempt == 0) {
                    new StateCheckThread(this, response).start();
                }
                return;
            }
            if (paymentActivity.needPolling) {
                LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - Response Unsuccessful");
                paymentActivity.showErrorToast();
                paymentActivity.pollOrderStateDelayed(this.orderNumber);
            }
            paymentActivity.saveAppLog(paymentActivity.buildStepLog("Payment Inquiry Error", "Response Unsuccessful"));
            try {
                LgeLog.w("onResponse: error :" + response.errorBody().string());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Waits one second off the main thread, then posts StateUpdateTask to the UI thread from
         * the finally block, so the update runs even if the sleep is interrupted.
         */
        static class StateCheckThread extends Thread {
            final OrderStateCallback callback;
            final Response response;

            StateCheckThread(OrderStateCallback callback, Response response) {
                this.callback = callback;
                this.response = response;
            }

            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {
                    if (this.callback.paymentActivity.needPolling) {
                        LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - Exception: " + e.getMessage());
                        this.callback.paymentActivity.showErrorToast();
                        this.callback.paymentActivity.pollOrderStateDelayed(this.callback.orderNumber);
                    }
                    this.callback.paymentActivity.saveAppLog(this.callback.paymentActivity.buildStepLog("Payment Inquiry Error", "Exception"));
                    e.printStackTrace();
                } finally {
                    this.callback.paymentActivity.runOnUiThread(new StateUpdateTask(this));
                }
            }

            /**
             * Parses the order-state body on the UI thread and drives processPaymentState.
             */
            static class StateUpdateTask implements Runnable {
                final StateCheckThread checkThread;

                StateUpdateTask(StateCheckThread stateCheckThread) {
                    this.checkThread = stateCheckThread;
                }

                @Override
                public void run() {
                    try {
                        String bodyString = ((ResponseBody) this.checkThread.response.body()).string();
                        LgeLog.d("PaymentDeviceInfo", "get order state : " + bodyString);
                        JSONObject responseJson = new JSONObject(bodyString);
                        // The body is a JSON object keyed by the order; the "state" of its first
                        // entry becomes paymentState.
                        String orderKey = (String) responseJson.keys().next();
                        JSONObject orderJson = responseJson.getJSONObject(orderKey);
                        this.checkThread.callback.paymentActivity.paymentState = orderJson.getString("state");
                        LgeLog.d("mroe", "getOrderState=" + this.checkThread.callback.paymentActivity.paymentState + ", orderId=" + this.checkThread.callback.paymentActivity.orderId);
                        // The first inquiry is logged only when it is not already a success.
                        if (this.checkThread.callback.paymentActivity.pollingCount == 1 && !this.checkThread.callback.paymentActivity.paymentState.equals("success")) {
                            this.checkThread.callback.paymentActivity.saveAppLog(this.checkThread.callback.paymentActivity.buildStepLog("Payment First Inquiry", ""));
                        }
                        // A successful order id is appended to the comma-separated
                        // "prePaymentOrderId" preference. Example: stored "A1" plus order "B2"
                        // becomes "A1,B2"; an empty preference becomes "B2".
                        if (this.checkThread.callback.paymentActivity.paymentState.equals("success")) {
                            String savedOrderIds = PreferenceUtils.getString("prePaymentOrderId", "");
                            if (savedOrderIds.length() != 0 && !savedOrderIds.equals("")) {
                                PreferenceUtils.putString("prePaymentOrderId", savedOrderIds + "," + this.checkThread.callback.paymentActivity.orderId);
                                LgeLog.d("PaymentDeviceInfo", "add prePaymentOrderId : " + PreferenceUtils.getString("prePaymentOrderId", ""));
                            } else {
                                PreferenceUtils.putString("prePaymentOrderId", this.checkThread.callback.paymentActivity.orderId);
                            }
                        }
                        this.checkThread.callback.paymentActivity.processPaymentState();
                    } catch (Exception e) {
                        if (this.checkThread.callback.paymentActivity.needPolling) {
                            LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - ResponseBody Exception: " + e.getMessage());
                            this.checkThread.callback.paymentActivity.showErrorToast();
                            this.checkThread.callback.paymentActivity.pollOrderStateDelayed(this.checkThread.callback.orderNumber);
                        }
                        this.checkThread.callback.paymentActivity.saveAppLog(this.checkThread.callback.paymentActivity.buildStepLog("Payment Inquiry Error", "ResponseBody Exception"));
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Returns null instead of throwing on invalid input, so "12a" and null both give null while
     * "12" gives 12.
     */
    public static Long parseLongOrNull(String str) {
        try {
            return Long.parseLong(str);
        } catch (NumberFormatException e) {
            System.err.println("Error converting string to Long: " + e.getMessage());
            return null;
        }
    }


    /**
     * Posts the message to the main-thread handler, creating it if needed, so callbacks on any
     * thread can raise the dialog; nothing is sent once the screen is finishing.
     */
    public void sendUiMessage(int msg) {
        if (isFinishing() || isDestroyed()) {
            return;
        }

        LgeLog.d("PaymentDeviceInfo", "sendMessageToUIHandler");
        if (messageHandler == null) {
            messageHandler = new PaymentMessageHandler();
        }
        messageHandler.sendEmptyMessage(msg);

    }

    /**
     * Opens the failed-payment screen with the store id and result code, then finishes this one.
     */
    private void openFailedPage(String resultCode) {
        Intent intent = new Intent(this, PaymentFailedActivity.class);
        intent.putExtra("storeId", storeId);
        intent.putExtra("resultCode", resultCode);
        startActivity(intent);
        finish();
    }

    /**
     * Receive event
     */
    private void handleDeviceEvent(JsonObject event) {
        // Ignores events lacking type, deviceId or data, and registration, update and deletion
        // notices. A state event for this screen's device updates it from data.state.reported and
        // refreshes the view on the UI thread, since events arrive on the subscriber's thread.
        if (!event.has("type") || !event.has("deviceId") || !event.has("data")) {
            return;
        }

        LgeLog.d("PaymentDeviceInfo", "json_data : " + event.toString());

        final String type = event.get("type").getAsString();
        if (type.equals("device_registered") || type.equals("device_updated") || type.equals("device_deleted")) {
            return;
        }

        final String deviceId = event.get("deviceId").getAsString();
        JsonObject reported = event.getAsJsonObject("data")
                                        .getAsJsonObject("state")
                                        .getAsJsonObject("reported");

        LgeLog.d("type:" + type + " deviceId:" + deviceId);
        if (deviceItem != null && deviceId.equals(deviceItem.getDeviceId())) {
            //Update device item.
            deviceItem.update(reported);
            runOnUiThread(() -> refreshPaymentViewOnUi());
        }
    }

    /**
     * Runnable target so the refresh runs on the UI thread.
     */
    private void refreshPaymentViewOnUi() {
        refreshPaymentView();
    }

    /**
     * Exit button handler of the cancel-and-exit dialog.
     */
    private void exitOnClick(View v) {
        finish();
    }

    /**
     * Looks for the device among the store's washers first, then its dryers; returns null when the
     * store is unknown or neither list has it.
     */
    private DeviceItem findDeviceItem(String deviceId) {
        if (storeItem == null) {
            return null;
        }
        DeviceItem item = storeItem.getWasherListAdapter().findDeviceById(deviceId);
        if (item != null) {
            return item;
        }
        return storeItem.getDryerListAdapter().findDeviceById(deviceId);
    }

    /**
     * Override methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the store is resolved before the PG modules are read from it, the device
        // is resolved before the layout is inflated, and initViews runs after setContentView.
        super.onCreate(savedInstanceState);
        this.getWindow().setStatusBarColor(
                ContextCompat.getColor(this, R.color.colorPrimaryDark));
        signalHelper = new SignalStrengthHelper(this);
        messageHandler = new PaymentMessageHandler();

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");

        storeId = intent.getStringExtra("storeId");
        if (storeId != null) {
            storeItem = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
            LaundryMediator.getInstance().setSelectedStore(storeItem);
        }

        if (intent.hasExtra("courseName")) {
            courseNameExtra = intent.getStringExtra("courseName");
        }
        if (intent.hasExtra("coursePrice")) {
            coursePriceExtra = intent.getStringExtra("coursePrice");
        }

        networkUtils = new NetworkUtils(getApplicationContext());

        LgeLog.d("PaymentDeviceInfo", "course_name : " + courseNameExtra + ", price : " + coursePriceExtra);

        // get intent value
        if (storeItem != null) {
            storeName = storeItem.getName() == null ? "" : storeItem.getName();
            shopEmail = storeItem.getEmail() == null ? "" : storeItem.getEmail();
            shopPhone = storeItem.getPhone() == null ? "" : storeItem.getPhone();
            pgInfo = storeItem.getPgInfo() == null ? new JsonObject() : storeItem.getPgInfo();

            LgeLog.d("PaymentDeviceInfo", "Device id=" + deviceId + ", Store id=" + storeId + ", PG Info=" + pgInfo.toString());

            if (PreferenceUtils.getString("country_code", "US").equals("PH")) {
                // For PH, modules not in the supported list are dropped. The i-- after each
                // removal keeps the next entry from being skipped: with ["A","B"] and A
                // unsupported, A is removed at i 0 and the loop checks B at i 0.
                if (!pgInfo.isJsonNull() && !pgInfo.toString().isEmpty()) {
                    paymentModules = getPaymentModuleNames();
                    ArrayList listSupportedPaymentModules = new ArrayList(Arrays.asList(getResources().getStringArray(R.array.supportedPaymentModules)));

                    for (int i = 0; i < paymentModules.size(); ++i) {
                        if (!listSupportedPaymentModules.contains(paymentModules.get(i))) {
                            ToastUtils.showToast(getApplicationContext(), "'" + (String) paymentModules.get(i) + "'를 통한 결제를 지원하지 않습니다.", Toast.LENGTH_SHORT);
                            paymentModules.remove(i);
                            i--;
                        }
                    }

                    // With no usable module a toast is shown and onBackPressed is called, which
                    // only offers the exit dialog while payEnabled is true; onCreate itself
                    // carries on.
                    if (paymentModules == null || paymentModules.isEmpty()) {
                        ToastUtils.showToast(getApplicationContext(), getString(R.string.msg_error_not_support_store_payment), Toast.LENGTH_SHORT);
                        onBackPressed();
                    }

                    LgeLog.d("PaymentDeviceInfo", "PG type list=" + paymentModules.toString());
                } else {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.msg_error_not_support_store_payment), Toast.LENGTH_SHORT);
                    onBackPressed();
                }
            }
        }

        // get final deviceItem
        deviceItem = findDeviceItem(deviceId);
        // Falls back to the device selected in the mediator when the store lists do not have it; a
        // device found here becomes the selected one.
        if (deviceItem == null) {
            if (LaundryMediator.getInstance().getSelectedDevice() != null) {
                deviceItem = LaundryMediator.getInstance().getSelectedDevice();
            }
        } else {
            LaundryMediator.getInstance().setSelectedDevice(deviceItem);
        }

        // View setup
        setContentView(R.layout.activity_payment_device_info_new);

        if (intent.hasExtra("type"))
            viewType = intent.getStringExtra("type");

        LgeLog.d("PaymentDeviceInfo", "ViewType : " + viewType);

        if (deviceItem != null) {
            LgeLog.d("PaymentDeviceInfo", "Payment, mDeviceItem.getDeviceId()=" + deviceItem.getDeviceId());
        } else {
            LgeLog.e("PaymentDeviceInfo", "Payment, mDeviceItem is null");
        }
        myItems = PreferenceUtils.getMyItems();
        initViews();
        deviceEvents = AwsIotService.getInstance(getApplicationContext()).getKeyStoreProvider().subscribe((event) -> {
            handleDeviceEvent((JsonObject) event);
        });
        instance = this;
        accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);

        // A "paymentCheck" preference of "true" means this screen was opened to resume a pending
        // payment, taking the order id and carried-over amount from the intent.
        paymentCheck = PreferenceUtils.getString("paymentCheck", "false");
        if (paymentCheck.equals("true")) {
            if (intent.hasExtra("orderId")) {
                String orderIdFromIntent = intent.getStringExtra("orderId");
                if (orderIdFromIntent.length() != 0 && !orderIdFromIntent.equals(""))
                    orderId = orderIdFromIntent;
            }
            if (intent.hasExtra("money")) {
                String paidMoneyFromIntent = intent.getStringExtra("money");
                if (paidMoneyFromIntent.length() != 0 && !paidMoneyFromIntent.equals(""))
                    extraMoney = parseLongOrNull(paidMoneyFromIntent);
            }

            LgeLog.d("failReason : " + intent.hasExtra("failReason"));

            if (intent.hasExtra("failReason")) {
                LgeLog.d("failReason : " + intent.getStringExtra("failReason"));
            }

            String userCanceledOrderId = PreferenceUtils.getString("userCanceledOrderId", "");
            LgeLog.d("jdoe", "Previous Payment Info: orderId=" + orderId + ", money=" + price + ", userCanceledOrderId=" + userCanceledOrderId);

            // Polling resumes unless the user cancelled this same order, for example "X" cancelled
            // and "X" received means no wait; otherwise the waiting dialog and expiry timer start,
            // the order state is queried and the check flag is cleared.
            if (!userCanceledOrderId.equals(orderId)) {
                if (waitingDialog == null || waitingDialog != null && !waitingDialog.isShowing()) {
                    showPaymentWaiting(false);
                    startExpiryTimer();
                }

                needPolling = true;
                requestOrderState(0, orderId);
                PreferenceUtils.putString("paymentCheck", "false");
            }
        }
    }

    /**
     * PH only. With no module list it does nothing; with several modules the button stays disabled
     * until one is chosen; with exactly one the requested state is applied. Non-PH buttons are
     * governed by setLayoutForStage and onClick.
     */
    private void setPayButtonEnabled(boolean enable) {
        if (!PreferenceUtils.getString("country_code", "US").equals("PH")) {
            return;
        }

        if (paymentModules == null) {
            return;
        }

        if (paymentModules.size() > 1) {
            if (!paymentModuleSelected) {
                setPayEnabled(payButton, false);
                return;
            }
        } else if (paymentModules.size() != 1) {
            return;
        }

        setPayEnabled(payButton, enable);
    }

    /**
     * Returns the module names from the keys of pgInfo, in that map's iteration order, which also
     * becomes the radio button order.
     */
    private ArrayList getPaymentModuleNames() {
        ArrayList retModuleNames = new ArrayList();
        Type type = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
        }.getType();
        HashMap<String, HashMap<String, Object>> pgInfoMap = new Gson().fromJson(pgInfo.toString(), type);

        for (String pgModule : pgInfoMap.keySet()) {
            retModuleNames.add(pgModule);
        }

        return retModuleNames;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LgeLog.d("PaymentDeviceInfo", "onDestroy");
        // Ends the device event subscription, closes the loading dialog, stops the device poll
        // chain and releases the screen.
        deviceEvents.dispose();

        LoadingDialog.dismiss();

        pollingActive = false;
        setKeepScreenOn(0);
    }

    @Override
    public void onPause() {
        // Pausing stops the device poll chain at its next callback and releases the screen;
        // onResume restarts it.
        super.onPause();
        LgeLog.d("PaymentDeviceInfo", "onPause");

        LoadingDialog.dismiss();

        pollingActive = false;
        setKeepScreenOn(0);
    }

    /**
     * Resets the query count, payment state and reservation check, then restarts device
     * monitoring.
     */
    @Override
    protected void onResume() {
        LgeLog.d("PaymentDeviceInfo", "onResume()");
        super.onResume();
        pollingActive = true;
        pollingCount = 0;
        paymentState = "invalid";
        checkReservation = true;

        pollDeviceMonitoring();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Request codes 20000 and 40000 carry PG results: success goes to onPaymentSuccess with
        // the transaction id, and the three retry outcomes restart the flow. For the webview, a
        // null intent means it closed without a result and the button is re-enabled.
        super.onActivityResult(requestCode, resultCode, intent);
        LgeLog.d("jdoe", "Payment Result: requestCode=" + requestCode + ", resultCode=" + resultCode + ", data=" + intent);

        if (requestCode == 20000 || requestCode == 40000) {
            paymentMethod.handleActivityResult(
                    requestCode, resultCode, intent,
                    tid -> onPaymentSuccess((String) tid),
                    e -> retryPaymentFromWebview((String) e),
                    e -> retryPaymentFromFlow((String) e),
                    e -> retryPaymentFromBrowser((String) e)
            );
        }

        // Return from webview
        if (requestCode == webviewRequestCode) {
            if (intent != null) {
                // Result code 200 means the webview already ran the device, so the screen goes
                // straight to device detail.
                if (resultCode == 200) {
                    LgeLog.d("jdoe", "Device run has already been completed in the webview.");
                    goToDeviceDetail();
                } else {
                    String failReason = intent.getStringExtra("failReason");
                    // Fail reason "3001" opens the failed page; any other result starts waiting
                    // for the order state with the returned amount and order id, holding the pay
                    // button and back press off meanwhile.
                    if ("3001".equals(failReason)) {
                        LgeLog.d("jdoe", "Control Device Error : " + failReason);

                        saveAppLog(buildStepLog("Control Device Error", "resultCode : " + failReason));
                        openFailedPage(failReason);
                    } else {
                        if (waitingDialog == null || waitingDialog != null && !waitingDialog.isShowing()) {
                            showPaymentWaiting(false);
                            startExpiryTimer();
                        }

                        extraMoney = intent.getLongExtra("money", 0L);
                        orderId = intent.getStringExtra("orderId");

                        needPolling = true;
                        payEnabled = false;
                        payInProgress = false;

                        setPayEnabled(payButton, false);

                        requestOrderState(0, orderId);
                    }
                }
            } else {
                LgeLog.d("jdoe", "Payment Result: data is null");

                needPolling = false;
                payEnabled = true;
                payInProgress = false;

                setPayEnabled(payButton, true);
            }
        }
    }

    /**
     * Records the paid course, stores a completion alarm with the selected device's remaining
     * time, notifies the payment alarms and opens the store main screen for this device. The
     * mediator's selected device must be non-null here. NEW_TASK with CLEAR_TOP and SINGLE_TOP
     * reuses an existing main screen, and this one finishes.
     */
    public void goToDeviceDetail() {
        LgeLog.e("PaymentDeviceInfo", "goToDeviceDetail ");
        Intent value = new Intent(this, NewStoreMainActivity.class);
        PreferenceUtils.putString("previousactivity", "intro");
        value.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        value.putExtra("deviceId", deviceId);
        value.putExtra("type", deviceItem.getDeviceType());

        value.putExtra("pay", "success");
        value.putExtra("payCourse", courseRes);
        PreferenceUtils.addMyPaidItemInfo(new MyPaidItem(deviceItem.getDeviceId(), courseRes));

        AlarmStore.getInstance().putValue(LaundryMediator.getInstance().getSelectedDevice(),
                (int) LaundryMediator.getInstance().getSelectedDevice().getRemain(), "completePayment");

        LaundryMediator.getInstance().getPaymentAlarms().onPaymentUpdate("completePayment", new AlarmItem(LaundryMediator.getInstance().getSelectedDevice(),
                (int) LaundryMediator.getInstance().getSelectedDevice().getRemain(), "completePayment", storeId));

        LaundryMediator.getInstance().setVisible(true);
        startActivity(value);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Never calls super, so back never closes the screen directly: while payEnabled is true it
        // shows the cancel-and-exit dialog, and otherwise the press is ignored.
        if (payEnabled) {
            DialogHelper.createAndShowDialog(this, DialogType.CANCEL_PAYMENT_AND_EXIT, null, this::exitOnClick, null);
        }
    }

    /**
     * Shows the PG selection for the supported payment modules.
     */
    void setupPaymentModules() {
        // PH only, and only with a module list: hides the recovery guide. Several modules show a
        // radio group for the user to choose; a single module hides the selection and stores that
        // module as the choice.
        if (!PreferenceUtils.getString("country_code", "US").equals("PH")) {
            return;
        }
        if (paymentModules == null) {
            return;
        }

        paymentRecoveryGuide.setVisibility(View.GONE);

        if (paymentModules.size() > 1) {
            paymentRadioGroup = (RadioGroup) findViewById(R.id.pay_radio_group);
            paymentRadioGroup.setOnCheckedChangeListener(paymentModuleListener);
            payLayout.setVisibility(View.VISIBLE);

            addPaymentRadioButtons();
        } else if (paymentModules.size() == 1) {
            payLayout.setVisibility(View.GONE);
            PreferenceUtils.putString("select_payment_info", (String) paymentModules.get(0));
        }
    }
}
