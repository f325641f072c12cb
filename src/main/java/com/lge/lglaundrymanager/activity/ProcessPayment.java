/*
 * Runs one payment for a laundry device through a pluggable payment method, then tells the device
 * the payment is complete and returns to the store screen. onCreate and onNewIntent copy the
 * intent extras into fields, feed them to the processor from PaymentMethodFactory and start its
 * transaction. The outcome comes back through onActivityResult, which hands four callbacks to the
 * processor. Success leads through sendCompletePayment and setAlarmAfterPayment to
 * navigateToStore, while most failures call startPayment, whose callbacks finish with
 * RESULT_CANCELED. deviceItem, storeId, deviceId and money are shared by all these callbacks, and
 * the LaundryMediator singleton holds the selected store and device.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.BuildConfig;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.MyPaidItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.alarm.AlarmStore;
import app.dialog.DialogFactory;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import app.paymaya.BasePaymentMethod;
import app.paymaya.PaymentMethodFactory;
import app.paymaya.PaymentParams;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.base.BaseActivity;

/**
 * Activity driving the payment flow; it is also the click listener for the three close and done
 * buttons wired in bindViews.
 */
public class ProcessPayment extends BaseActivity implements View.OnClickListener {

    /**
     * Created lazily in onCreate or sendMessageToUiHandler; what 1 shows the server-response error
     * dialog and what 2 shows the transaction error dialog.
     */
    private MessageHandler messageHandler;
    /**
     * Holds the launching intent after loadIntentExtras, then is overwritten by the result intents
     * in the finish methods and by the navigation intent in navigateToStore.
     */
    private Intent intent;

    private String deviceId, modelName, deviceName, storeId;
    private String course;
    /**
     * Stays 0 when the "money" extra is absent; sent to the device as both moneyValue and payMoney
     * and added to the total paid price on success.
     */
    private long money = 0;

    /**
     * Replaced by a new factory instance on every onCreate and onNewIntent, so each delivery
     * restarts the transaction.
     */
    private BasePaymentMethod paymentProcessor;
    /**
     * Left as is when the intent has no "bundleInfo" bundle, and handed to loadParams unchanged.
     */
    private PaymentParams paymentData = null;

    private Button btnCloseFail;
    private LinearLayout failLayout;

    private Button btnCloseCancel;
    private LinearLayout cancelLayout;

    private Button btnDone;
    private LinearLayout successLayout;

    /**
     * Taken from the mediator's selected device the first time extras are loaded; on later loads
     * the field is pushed back to the mediator instead.
     */
    private DeviceItem deviceItem;
    /**
     * Set to "Washer" or "Dryer" before each result or completion request; navigateToStore
     * declares a local int of the same name that hides this field.
     */
    private String deviceType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_paymaya_menu);

        bindViews();

        // The processor must be created before loadIntentExtras, because that method ends by
        // calling loadParams on it.
        paymentProcessor = PaymentMethodFactory.create();

        loadIntentExtras();

        // The handler must exist before the invalid-data branch below posts message 1.
        if (messageHandler == null) {
            messageHandler = new MessageHandler();
        }
        if (paymentProcessor == null) {
            LgeLog.d("ProcessPayment", "Payment method is null");
            return;
        }
        // Invalid data posts message 1, whose dialog button finishes the activity, so no
        // transaction is started.
        if (paymentProcessor.isDataValid() == false) {
            LgeLog.d("ProcessPayment", "Payment data is not correct");
            // show alert dialog because of wrong data
            sendMessageToUiHandler(1, "");
            return;
        }
        // The activity is passed in so the processor can work with it; its outcome is delivered
        // later to onActivityResult.
        paymentProcessor.initTransaction(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets loadIntentExtras, which reads getIntent(), see the new
        // extras instead of those from the first launch.
        setIntent(intent);
        LgeLog.d("ProcessPayment", "process payment from onNewIntent");

        paymentProcessor = PaymentMethodFactory.create();

        loadIntentExtras();

        // Same checks as onCreate; no handler is created here, but sendMessageToUiHandler builds
        // one if needed.
        if (paymentProcessor == null) {
            LgeLog.d("ProcessPayment", "Payment method is null");
            return;
        }
        if (paymentProcessor.isDataValid() == false) {
            LgeLog.d("ProcessPayment", "Payment data is not correct");
            // show alert dialog because of wrong data
            sendMessageToUiHandler(1, "");
            return;
        }
        paymentProcessor.initTransaction(this);
    }

    // read intent extras and identify device and payment details
    private void loadIntentExtras() {
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        modelName = intent.getStringExtra("modelName");
        deviceName = intent.getStringExtra("deviceName");
        storeId = intent.getStringExtra("storeId");
        // getLongExtra falls back to 0, so a missing amount is charged as zero.
        money = intent.getLongExtra("money", 0);

        Bundle bInfo = intent.getBundleExtra("bundleInfo");
        if (bInfo != null) {
            paymentData = bInfo.getParcelable("data");
        }

        // Only fills the mediator's store when none is selected yet, looking the id up in the
        // store cache; an already selected store is kept.
        if (storeId != null &&
                LaundryMediator.getInstance().getSelectedStore() == null) {
            LaundryMediator
                    .getInstance()
                    .setSelectedStore(
                            LaundryMediator.getInstance()
                                    .getStoreCache()
                                    .findStore(storeId)
                    );
        }

        LgeLog.d("ProcessPayment", "getIntentValue :" + deviceId + "," + modelName + ","
                + deviceName + "," + storeId + "," + money);

        if(deviceItem == null) {
            if(LaundryMediator.getInstance().getSelectedDevice() != null) {
                deviceItem = LaundryMediator.getInstance().getSelectedDevice();
            }
        }
        else {
            LaundryMediator.getInstance().setSelectedDevice(deviceItem);
        }

        // getCourse yields a string resource id, resolved here to the course text.
        if(deviceItem != null)
            course = activityContext.getString(deviceItem.getCourse());

        paymentProcessor.loadParams(paymentData);
    }

    /**
     * Shows the full-screen progress dialog, then asks the processor to pay; all three callbacks
     * end the activity with a cancel result, so this path never reaches navigateToStore.
     */
    private void startPayment() {
        showProgressDialogAsync(DialogType.FULL_PROGRESS);

        paymentProcessor.processPayment(
                tid -> finishOnCancelFailure((String) tid),
                err -> finishOnPaymentFailure((String) err),
                errMsg -> finishAfterPaymentError((String) errMsg));
    }

    /**
     * Reports to the caller with RESULT_CANCELED plus deviceId and type "payment_cancel_fail"; the
     * message argument is not used.
     */
    private void finishOnCancelFailure(String msg) {
        dismissProgressDialog();
        intent = new Intent();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", "payment_cancel_fail");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Produces the same cancel result as finishOnCancelFailure.
     */
    private void finishOnPaymentFailure(String err) {
        dismissProgressDialog();
        intent = new Intent();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", "payment_cancel_fail");
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Sets the same cancel result as the other finish methods, then also requests the dismissable
     * popup with a no-op listener.
     */
    private void finishAfterPaymentError(String msg) {
        dismissProgressDialog();

        intent = new Intent();
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", "payment_cancel_fail");
        setResult(Activity.RESULT_CANCELED, intent);

        finish();
        showDismissableDialog(ProcessPayment::doNothing);
    }

    @Override
    protected void dismissProgressDialog() {
        // Posting to the main looper allows calls from network or processor callbacks on any
        // thread; a dismiss posted after showProgressDialogAsync runs after that show.
        new Handler(Looper.getMainLooper()).post(this::dismissProgressDialogNow);
    }

    /**
     * Dismiss failures, such as IllegalArgumentException when the window is already detached, are
     * only logged; the field is cleared in every case so the next show starts fresh.
     */
    private void dismissProgressDialogNow() {
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            try {
                try {
                    this.progressDialog.dismiss();
                } catch (IllegalArgumentException e3) {
                    LgeLog.d("IllegalArgumentException handling " + e3.toString());
                } catch (Exception e) {
                    LgeLog.d("Exception handling " + e.toString());
                }
            } finally {
                this.progressDialog = null;
            }
        }
        this.progressDialog = null;
    }

    // callback after successful payment includes transactionId
    private void onPaymentSuccess(String transactionId) {
        if (deviceItem != null &&
                ((deviceItem.getAvailable() && deviceItem.isWasher()) || deviceItem.isDryer())) {
            LgeLog.d("ProcessPayment", "PAYMENT_SUCCESS : storeid="
                    + storeId + ", modelname=" + modelName + ", deviceid=" + deviceId + ", tid="
                    + transactionId);
            // "ON" is sent as controlData in the completePayment request.
            sendCompletePayment(storeId, modelName, deviceId, "ON",
                    transactionId);
        } else {
            LgeLog.d("ProcessPayment", "There is no payable device");
            startPayment();
        }
    }

    /**
     * These three retry handlers ignore their argument and all call startPayment.
     */
    private void retryAfterCancel(String tid) {
        startPayment();
    }

    private void retryAfterError(String error) {
        startPayment();
    }

    private void retryAfterFailure(String errMsg) {
        startPayment();
    }

    /**
     * Built with the no-argument Handler constructor, so it uses the looper of the thread creating
     * it, normally the main thread from onCreate.
     */
    class MessageHandler extends Handler {
        MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                // Dialogs are shown only while the activity is not finishing; the negative button
                // closes the activity.
                if (isFinishing() == false) {
                    showAlertDialog(DialogType.ERROR_SERVER_RESPONSE,
                            null, view -> finishFromCancel(view));
                }
                break;
                case 2:
                if (isFinishing() == false) {
                    Bundle bundle = new Bundle();
                    // msg.obj is the resultMessage string passed to sendMessageToUiHandler, shown
                    // in the dialog under "error_msg".
                    bundle.putString("error_msg",
                            msg.obj.toString());
                    showAlertDialogWithBundle(
                            DialogType.ERROR_GCASH_TRANSACTION_RESPONSE,
                            null,
                            view -> finishFromClose(view),
                            bundle);
                }
                break;
            }
        }

        private void finishFromCancel(View view) {
            finish();
        }

        private void finishFromClose(View view) {
            finish();
        }
    }

    /**
     * Dismisses any current dialog first, so progressDialog only ever refers to one dialog.
     */
    private void showProgressDialogNow(DialogType dialogType) {
        dismissProgressDialogNow();

        progressDialog = DialogFactory.createAlertDialog(dialogType, this,
                null, null);
        progressDialog.show();

        // For FULL_PROGRESS the transparent background and custom layout are applied after show(),
        // replacing the factory's content.
        if (dialogType == DialogType.FULL_PROGRESS) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_dialog);
        }
    }

    // callback after payment page is closed
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LgeLog.d("ProcessPayment", "onActivityResult " + "requestCode : " + requestCode + ", " +
                "resultCode : " + resultCode);

        super.onActivityResult(requestCode, resultCode, data);


        deviceType = deviceItem.isWasher() ? "Washer" : "Dryer";

        paymentProcessor.handleActivityResult(requestCode, resultCode, data,
                tid -> onPaymentSuccess((String) tid),
                tid -> retryAfterCancel((String) tid),
                err -> retryAfterError((String) err),
                errMsg -> retryAfterFailure((String) errMsg));
    }



    /**
     * Runs only in debug builds while the "hidden_payment_environment" preference is not "true";
     * each call appends ",date storeId tid" to one comma-separated preference, so the list starts
     * with a comma when it was empty.
     */
    private void recordPaymentDebugLog(String tid) {
        if (BuildConfig.IsDebugMode && !Boolean.valueOf(PreferenceUtils.getString("hidden_payment_environment", "false"))) {
            String currentTransactionList = PreferenceUtils.getString("hidden_payment_transaction_data", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String date = dateFormat.format(new Date(System.currentTimeMillis()));
            currentTransactionList = currentTransactionList + "," + date + " " + storeId + " " + tid;
            PreferenceUtils.putString("hidden_payment_transaction_data", currentTransactionList);
        }
    }

    /**
     * Builds {"request":{"washerDryer":{...},"ctrlKey":"CompletePayment"}} carrying the state, the
     * amount twice and the transaction id, then sends it to the device.
     */
    private void sendCompletePayment(String srvId, String mdlName,
                                     String destId, String state, String transactionId) {
        JsonObject reqJson = new JsonObject();
        JsonObject requestBody = new JsonObject();

        JsonObject washerDryerObject = new JsonObject();
        washerDryerObject.addProperty("controlDataType",
                "completePayment");
        washerDryerObject.addProperty("controlDataValueLength", 3);
        washerDryerObject.addProperty("controlData", state);
        washerDryerObject.addProperty("moneyValue", money);
        washerDryerObject.addProperty("payMoney", money);
        washerDryerObject.addProperty("tid", transactionId);

        requestBody.add("washerDryer", washerDryerObject);
        requestBody.addProperty("ctrlKey", "CompletePayment");

        reqJson.add("request", requestBody);

        showProgressDialogAsync(DialogType.FULL_PROGRESS);

        deviceType = deviceItem.isWasher() ? "Washer" : "Dryer";

        // A transport failure removes the progress dialog and calls startPayment, which ends the
        // activity with a cancel result.
        NetworkModule.getInstance().communicateDevice(srvId, mdlName, null).controlDevices(destId, reqJson).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d("ProcessPayment", "onFailure sendToDevice failed,  Error :" + t.getMessage());
                dismissProgressDialog();
                startPayment();
            }

            @Override
            public void onResponse(Call call, Response response) {
                dismissProgressDialog();
                String responseString = null;

                // Success needs an HTTP success and a resultCode of "0000"; a missing body, bad
                // JSON or missing resultCode throws into the catch below and calls startPayment.
                if (response.isSuccessful()) {
                    try {
                        if (response.body() != null)
                            responseString = ((ResponseBody) response.body()).string();

                        LgeLog.d("ProcessPayment", "sendToDevice responseString :  " + responseString);

                        JSONObject resJson = null;

                        if (responseString != null)
                            resJson = new JSONObject(responseString);

                        if (resJson != null &&
                                "0000".equals(resJson.getString("resultCode"))) {
                            LgeLog.d("ProcessPayment", "sendToDevice Success!, resultCode success ");
                            // The paid total, the alarm and the debug record change only after the
                            // device confirms.
                            PreferenceUtils.updateTotalPaidPrice(money);
                            setAlarmAfterPayment();

                            recordPaymentDebugLog(transactionId);
                        } else {
                            LgeLog.e("ProcessPayment", "sendToDevice resultCode failure");

                            startPayment();
                        }
                    } catch (Exception e) {
                        LgeLog.e("Exception sendDevice - Exception : ", e);
                        startPayment();
                    }
                } else {
                    // The error body is read only for the log; startPayment runs whether or not
                    // that read succeeds.
                    try {
                        LgeLog.w("sendToDevice failed,  Error :" + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        LgeLog.w("sendToDevice failed Exception");
                    }

                    startPayment();
                }
            }
        });
    }

    // set alarm after payment is completed by calling device push
    private void setAlarmAfterPayment() {
        LgeLog.d("ProcessPayment", "setAlarm, SetAlarm after Payment is " + "completed");


        // A nonzero value is a string resource id shown as a toast; the method stops here, so
        // navigateToStore is not reached and the activity stays open.
        if (deviceItem.getDefinedError() != 0) {
            ToastUtils.showToast(activityContext,
                activityContext.getString(deviceItem.getDefinedError()),
                Toast.LENGTH_SHORT);
            return;
        }

        int alarmTime = 0;

        JsonObject reqJson = new JsonObject();
        JsonObject requestBody = new JsonObject();

        requestBody.addProperty("prevTime",
                alarmTime);
        requestBody.addProperty("devicePush",
                "on");

        reqJson.add("request", requestBody);

        Call reqCall = NetworkModule
                .getInstance().communicateThinq2()
                .registerDevicePush(deviceItem.getDeviceId(), reqJson);

        // Final copy of the alarm time used by the anonymous callback; its value is always 0.
        final int tempAlarmTime = alarmTime;
        reqCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d("ProcessPayment", "setAlarm, Alarm request " + "failed");
                showDismissableDialog(ProcessPayment::doNothing);
            }

            @Override
            public void onResponse(Call call,
                                   Response response) {
                // An HTTP failure only shows the connect_fail toast and leaves the activity open.
                if (!response.isSuccessful()) {
                    ToastUtils.showToast(activityContext,
                        activityContext.getString(R.string.connect_fail),
                        Toast.LENGTH_SHORT);
                    return;
                }

                ToastUtils.showToast(activityContext,
                        activityContext
                                .getString(R.string.toast_notification_set),
                        Toast.LENGTH_SHORT);

                // Records the alarm in the service phase store, the "alarm_time" preference ("0")
                // and AlarmStore, then refreshes the washer or dryer adapter that matches the
                // device.
                LaundryMediator
                        .getInstance()
                        .getServicePhaseStore()
                        .addItem(
                                new AlarmItem(deviceItem,
                                        tempAlarmTime,
                                        "alarm",
                                        storeId)
                        );

                LaundryMediator.getInstance().setVisible(true);
                // set remain time at the moment when the Alarm is setted
                PreferenceUtils.putString("alarm_time",
                        Integer.toString(tempAlarmTime));

                AlarmStore.getInstance().putValue(deviceItem,
                        tempAlarmTime,
                        "alarm");
                AlarmStore.getInstance().putName(
                        deviceItem.getDeviceId(),
                        storeId);

                (deviceItem.isWasher()
                        ? LaundryMediator.getInstance().getWasherAdapter()
                        : LaundryMediator.getInstance().getDryerAdapter()).refresh();

                navigateToStore();
            }
        });
    }

    /**
     * No-op used as a PopupWindow.OnDismissListener by method reference, since it matches
     * onDismiss() with no arguments.
     */
    private static void doNothing() {
    }

    /**
     * Fail, cancel and done buttons all route to this activity's onClick.
     */
    private void bindViews() {
        /* FAILED */
        failLayout = findViewById(R.id.fail_layout);
        btnCloseFail = findViewById(R.id.btn_close_fail);
        btnCloseFail.setOnClickListener(this);
        /* CANCELED */
        cancelLayout = findViewById(R.id.cancel_layout);
        btnCloseCancel = findViewById(R.id.btn_close_cancel);
        btnCloseCancel.setOnClickListener(this);
        /* SUCCESS */
        successLayout = findViewById(R.id.success_layout);
        btnDone = findViewById(R.id.btn_done);
        btnDone.setOnClickListener(this);
    }

    // provide alert dialog
    @Override
    public AlertDialog showAlertDialog(DialogType dialogType, View.OnClickListener positiveClick,
                                       View.OnClickListener negativeClick) {

        // Delegates with a null bundle, so dialogs without extra details go through one path.
        return showAlertDialogWithBundle(dialogType,
                positiveClick,
                negativeClick,
                null);
    }

    @Override
    public AlertDialog showAlertDialogWithBundle(DialogType dialogType,
                                             View.OnClickListener positiveClick,
                                             View.OnClickListener negativeClick,
                                             Bundle modelInfo) {

        AlertDialog dialog = DialogFactory.createDialog(dialogType, this,
                positiveClick, negativeClick, modelInfo);
        dialog.show();


        // The background is made transparent after show(), once the dialog's window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void showProgressDialogAsync(DialogType dialogType) {
        // Showing is posted to the main looper, matching dismissProgressDialog, so callers on any
        // thread stay in order.
        new Handler(Looper.getMainLooper()).post(() -> showProgressDialogNow(dialogType));
    }

    @Override
    public void onClick(View v) {
        // Both close buttons finish the activity, while done goes to the store screen through
        // navigateToStore.
        switch (v.getId()) {
            case R.id.btn_close_fail:
            case R.id.btn_close_cancel:
                finish();
                break;
            case R.id.btn_done:
                navigateToStore();
                break;
        }
    }

    /**
     * Skipped while finishing; a BadTokenException from an invalid window token is logged instead
     * of crashing.
     */
    private void showDismissableDialog(PopupWindow.OnDismissListener listener) {
        if (!isFinishing()) {
            try {
                showPopupOnUiThread(listener);
            } catch (WindowManager.BadTokenException e) {
                Log.e("ProcessPayment",
                        "Failed to showNetworkLostDialog due to BadTokenException");
            }
        }
    }

    @Override
    protected void onDestroy() {
        LgeLog.d("ProcessPayment", "onDestroy");
        super.onDestroy();
    }

    // record the paid device and return to the store screen
    public void navigateToStore() {
        intent = new Intent(getApplicationContext(), NewStoreMainActivity.class);
        PreferenceUtils.putString("previousactivity", "intro");
        // SINGLE_TOP with CLEAR_TOP reuses an existing NewStoreMainActivity and removes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", deviceItem.getDeviceType());
        intent.putExtra("pay", "success");
        intent.putExtra("payCourse", deviceItem.getCourse());

        // Saves the paid device and course, then stores the selected device's remaining time, cast
        // to int, under "completePayment" in AlarmStore and the payment alarms.
        PreferenceUtils.addMyPaidItemInfo(new MyPaidItem(deviceItem.getDeviceId(), deviceItem.getCourse()));
        AlarmStore
                .getInstance()
                .putValue(
                        LaundryMediator.getInstance().getSelectedDevice(),
                        (int) LaundryMediator.getInstance()
                                .getSelectedDevice().getRemain(), "completePayment");

        LaundryMediator.getInstance().getPaymentAlarms()
                .onPaymentUpdate("completePayment", new AlarmItem(
                        LaundryMediator.getInstance()
                                .getSelectedDevice(), (int) LaundryMediator
                        .getInstance().getSelectedDevice().getRemain(),
                        "completePayment", storeId));

        LaundryMediator.getInstance().setVisible(true);

        AddedMyItems myItems = PreferenceUtils.getMyItems();

        // The "country_code" preference, default "US", picks which payment info screen to close:
        // PaymentDeviceInfoActivity for "PH" and DefaultPaymentDeviceInfoActivity otherwise.
        if (PreferenceUtils.getString("country_code", "US").equals("PH")) {
            if (PaymentDeviceInfoActivity.activeInstance != null) {
                PaymentDeviceInfoActivity.activeInstance.finish();
            }
        } else {
            if (DefaultPaymentDeviceInfoActivity.instance != null) {
                DefaultPaymentDeviceInfoActivity.instance.finish();
            }
        }

        int deviceType = deviceItem.isWasher() ? 1
                : 2;
        // A washer is saved as type 1 + 4 = 5 and a dryer as 2 + 4 = 6 in the stored my-items
        // list.
        deviceType += 4;
        myItems.addDevice(storeId, deviceId, deviceType);

        PreferenceUtils.updateMyItems(myItems);

        // The store screen starts before this activity finishes, so it comes forward in its place.
        startActivity(intent);

        finish();
    }

    /**
     * Wraps resultMessage as msg.obj with msgType as what and posts it to the handler, creating
     * the handler first if onNewIntent ran without one.
     */
    public void sendMessageToUiHandler(int msgType, String resultMessage) {
        LgeLog.d("ProcessPayment", "sendMessageToUIHanlder");

        if (messageHandler == null) {
            messageHandler = new MessageHandler();
        }

        Message msg = this.messageHandler
                .obtainMessage(msgType, resultMessage);
        messageHandler.sendMessage(msg);
    }
}
