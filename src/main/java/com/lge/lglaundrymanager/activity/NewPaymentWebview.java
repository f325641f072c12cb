/*
 * Runs a payment page inside a WebView and, alongside it, polls the server for the order's state
 * until the order reports success, failure or cancellation. initFromIntent reads the order, store,
 * device and price from the launching intent, loads the page and schedules the first inquiry; each
 * reply goes from pollOrderState to handlePaymentResult, which either polls again after 2 seconds
 * or moves on. On success, sendToDevice, checkPriceZero and requestCompletePayment send a
 * completePayment command to the machine, and a "0000" reply leads to setAlarmAfterPayment, which
 * registers device push and finishes with result 200. The fields orderId, price, paymentState and
 * pollCount feed the step logs sent to the server, and once active turns false the inquiry error
 * paths stop scheduling retries.
 */
package com.lge.lglaundrymanager.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.SignalStrengthHelper;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

import app.alarm.AlarmStore;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import app.paymaya.BasePaymentMethod;
import app.paymaya.PaymentMethodFactory;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.base.BaseActivity;
import ui.base.LoadingDialog;

public class NewPaymentWebview extends BaseActivity {
    private WebView webView;
    private WebSettings webSettings;
    private PaymentMessageHandler uiHandler;
    private BasePaymentMethod paymentUrlParser;
    private String orderId, clientId, storeId, deviceId, modelName, viewType;
    /**
     * Starts as "invalid" and is reset to it in onResume; handlePaymentResult overwrites it with
     * the state of the first reply entry, and buildStepLog reports it.
     */
    private String paymentState = "invalid";
    /**
     * Read from the "money" extra with a default of 0. checkPriceZero treats any value of 0 or
     * below as unknown and reloads it from the payment history before the device command is built.
     */
    private Long price;
    private int course;
    private DeviceItem device;
    private StoreItem store;
    private SignalStrengthHelper signalReader;

    /**
     * True until setResultAndFinish or onDestroy runs; after that, failed or pending inquiries are
     * no longer rescheduled, so polling winds down.
     */
    private boolean active = true;
    /**
     * Counts only HTTP-successful order-state replies; it is reported as pollingCnt and reset to 0
     * in onResume.
     */
    private int pollCount = 0;
    /**
     * Used only to clear toastCooldown once the 20-second toast window ends; onDestroy cancels it.
     */
    private java.util.Timer timer = new java.util.Timer();
    /**
     * Wall-clock time of the last wait toast. Starting at 0 lets the first error show a toast at
     * once.
     */
    private long lastErrorToastTime = 0L;
    /**
     * True while a cooldown task is pending, so repeated errors inside one window schedule only
     * one task.
     */
    private boolean toastCooldown = false;
    /**
     * Copy of price taken when the completePayment command is built, so the stored totals match
     * the amount that was sent.
     */
    private long paidPrice = 0L;

    /**
     * Chooses how to finish payment. For example, price 0 queries today's payment history (today
     * as both start and end) to recover the amount, while price 1500 goes straight to
     * requestCompletePayment.
     */
    private void checkPriceZero(String storeId, String modelName, String deviceId, String tid, String isPay) {
        LgeLog.d("jdoe", "checkIfPriceZero: price=" + price);
        if (price <= 0) {
            String today = DateUtil.getTodayDate();
            fetchMoneyFromPaymentStatus(today, today, storeId, modelName, deviceId, tid, isPay);
        } else {
            requestCompletePayment(storeId, modelName, deviceId, tid, isPay);
        }
    }

    /**
     * The reply is an object keyed by order id. Each entry's value object gets its key copied into
     * an "orderId" field and is stored under "0", "1", and so on, in the order keys() yields them.
     * Only entry "0" decides what happens next.
     */
    private void handlePaymentResult(JSONObject data) {
        HashMap<String, JSONObject> result = new HashMap();
        int count = 0;
        for (Iterator<String> it = data.keys(); it.hasNext(); ) {
            String orderId = it.next();
            try {
                // put returns the same JSONObject, so the stored value is the entry with orderId
                // added. A key whose value is not an object throws, is skipped and does not
                // advance count.
                result.put(String.valueOf(count), data.getJSONObject(orderId).put("orderId", orderId));
                LgeLog.d("WebView", "payment_result key data : " + data.getJSONObject(orderId));
                count++;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // An empty reply means the server has no result yet. The method polls again while active
        // and does nothing once the screen is closing.
        if (result.isEmpty()) {
            if (active) {
                retryInquiry(orderId);
            }
            return;
        }
        // optString returns "" for a missing state, which matches none of the branches below and
        // leads to another poll.
        String mPaymentState = result.get(String.valueOf(0)).optString("state").trim();
        paymentState = mPaymentState;

        LgeLog.d("jdoe",  "payment_result : orderId - "+orderId+"\ndata : "
                +data.toString());
        LgeLog.d("jdoe",  "payment_result : getMapsId - "+result.get(String.valueOf(0)).optString("orderId")
                +"\n state : "+mPaymentState);

        // The reply must belong to this screen's order. A different id in the first entry is
        // handled like a pending state.
        if (orderId.equals(result.get(String.valueOf(0)).optString("orderId"))) {
            if (mPaymentState.equals("success")) {
                sendLogToServer(buildStepLog("WebView Last Inquiry",""));
                // Successful order ids are kept as a comma-separated list. For example, stored "A"
                // plus new order "B" becomes "A,B".
                String sPrePaymentOrderId = PreferenceUtils.getString("prePaymentOrderId", "");
                if (sPrePaymentOrderId.length() == 0 || sPrePaymentOrderId.equals("")) {
                    PreferenceUtils.putString("prePaymentOrderId", orderId);
                }else{
                    PreferenceUtils.putString("prePaymentOrderId", sPrePaymentOrderId + "," + orderId);
                    LgeLog.d("WebView", "add prePaymentOrderId : "+ PreferenceUtils.getString("prePaymentOrderId", ""));
                }
                // tid is passed empty and "ON" becomes the controlData of the completePayment
                // command.
                sendToDevice(storeId, modelName, deviceId, "","ON");
                return;
            } else if (mPaymentState.equals("failed") || mPaymentState.equals("cancelled")) {
                sendLogToServer(buildStepLog("WebView Last Inquiry",""));
                // A failed or cancelled payment closes the screen with result code 202 and the
                // order id, without any device command.
                finishWithResult(202, orderId);
                return;
            }
            else if(!active) {
                return;
            }
            else {
                // Any other state, such as pending, is polled again after 2 seconds.
                retryInquiry(orderId);
            }
        }
        else {
            if(!active) {
                return;
            }
            else {
                retryInquiry(orderId);
            }
        }

    }

    /**
     * Searches washers first, then dryers. It returns null when no store was resolved from the
     * intent.
     */
    private DeviceItem findDeviceById(String deviceId) {
        if (store != null) {
            DeviceItem selectedDevice = store.getWasherListAdapter().findDeviceById(deviceId);
            if (selectedDevice != null) {
                return selectedDevice;
            }
            return store.getDryerListAdapter().findDeviceById(deviceId);
        }
        return null;
    }

    /**
     * Shows a blocking loading dialog, then reads the origin price of the latest payment in the
     * given date range into price before completing payment. An unsuccessful response, a parse
     * error or a transport failure shows the throttled wait toast and repeats the same query after
     * 2 seconds.
     */
    private void fetchMoneyFromPaymentStatus(String start, String end, String storeId,
                                             String modelName, String deviceId, String tid, String isPay) {
        try{
            LoadingDialog.show(NewPaymentWebview.this, false);
            LgeLog.d("jdoe", "getMoneyFromPaymentStatus");

            Call<ResponseBody> paymentStatusCall = NetworkModule.getInstance().communicateThinq2().getPaymentState(start, end);
            paymentStatusCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    LgeLog.d("jdoe", "getMoneyFromPaymentStatus: onResponse");

                    if(response.isSuccessful()) {
                        LoadingDialog.dismiss();
                        LgeLog.d("jdoe", "getMoneyFromPaymentStatus: success!!");
                        try {
                            String resultStr = response.body().string();
                            LgeLog.d("jdoe", "getMoneyFromPaymentStatus: get PaymentState="+TextFormatUtils.prettyPrintJson(resultStr));

                            JSONArray arrayResults = new JSONArray(resultStr);
                            // The last array element is taken as the latest payment. The first key
                            // of that element leads to the payment details; for example,
                            // [{"k":{"origin_price":"3000"}}] sets price to 3000. An empty array
                            // throws and goes to the retry path.
                            JSONObject jObjResult = arrayResults.getJSONObject(arrayResults.length()-1);
                            JSONObject jObjLists = jObjResult.getJSONObject(jObjResult.keys().next());
                            price = Long.valueOf(jObjLists.getString("origin_price"));

                            LgeLog.d("jdoe", "getMoneyFromPaymentStatus: origin_price=" +String.valueOf(price));
                            // Proceeds only after price has been replaced, so the command carries
                            // the recovered amount.
                            requestCompletePayment(storeId, modelName, deviceId, tid, isPay);
                        } catch (Exception e) {
                            LgeLog.d("rroe", "웹뷰 화면(이전 결제 조회) - ResponseBody Exception: " + e.getMessage());
                            showErrorToast();
                            retryFetchPayment(start, end, storeId, modelName, deviceId, tid, isPay);
                            e.printStackTrace();
                        }
                    } else {
                        LgeLog.d("jdoe", "getMoneyFromPaymentStatus: failed");
                        LgeLog.d("rroe", "웹뷰 화면(이전 결제 조회) - Response Unsuccessful");
                        showErrorToast();
                        retryFetchPayment(start, end, storeId, modelName, deviceId, tid, isPay);
                        try {
                            LgeLog.w("jdoe", "getMoneyFromPaymentStatus: errorBody="+ response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (isFinishing() || isDestroyed()) {
                        return;
                    }
                    LgeLog.d("jdoe", t.getMessage());
                    LgeLog.d("rroe", "웹뷰 화면(이전 결제 조회) - onFailure()");
                    showErrorToast();
                    retryFetchPayment(start, end, storeId, modelName, deviceId, tid, isPay);
                }
            });
        }
        catch(Exception e) {
            // Guards a synchronous failure while building or enqueueing the call; a closing screen
            // schedules no retry.
            if (isFinishing() || isDestroyed()) {
                return;
            }
            LgeLog.e("jdoe", e);
            LgeLog.d("rroe", "웹뷰 화면(이전 결제 조회) - Exception: " + e.getMessage());
            showErrorToast();
            retryFetchPayment(start, end, storeId, modelName, deviceId, tid, isPay);
        }
    }

    /**
     * Makes one order-state inquiry. Every error path retries through retryInquiry only while
     * active, and writes a "WebView Inquiry Error" step log whether or not it retries.
     */
    private void pollOrderState(String orderId) {
        if(isFinishing() || isDestroyed()) {
            // Records why polling stopped, because this path leaves no other trace.
            sendLogToServer(buildStepLog("WebView Inquiry Not Called", "Cause isFinishing or isDestroyed true"));
            return;
        }

        // Without a network module there is no call to make and no retry is scheduled, so polling
        // ends here.
        if (NetworkModule.getInstance() == null) {
            return;
        }

        Call<ResponseBody> orderStateCall = NetworkModule.getInstance().communicateThinq2().getOrderState(orderId);
        orderStateCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                if(response.isSuccessful()) {
                    // Counts only HTTP-successful replies; transport failures and error statuses
                    // are not included in pollingCnt.
                    pollCount++;
                    try {
                        String result = response.body().string();

                        JSONObject data = new JSONObject(result);
                        LgeLog.d("jdoe", "payment_result success > response : " + result);
                        // runOnUiThread keeps handlePaymentResult on the main thread, where it
                        // writes preferences, posts Handlers and may finish the activity.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handlePaymentResult(data);
                            }
                        });
                    } catch (Exception e) {
                        // After the screen has closed, a bad body is only printed, but the step
                        // log below is still sent.
                        if(!active) {
                            e.printStackTrace();
                        } else {
                            LgeLog.d("rroe", "웹뷰 화면(결제 결과 확인) ResponseBody Exception: " + e.getMessage());
                            showErrorToast();
                            retryInquiry(orderId);
                            e.printStackTrace();
                        }
                        sendLogToServer(buildStepLog("WebView Inquiry Error","ResponseBody Exception"));

                    }
                } else {
                    // An error status is retried with the same 2-second delay as a pending state,
                    // and only while active.
                    if(active) {
                        LgeLog.d("rroe", "웹뷰 화면(결제 결과 확인) - Response Unsuccessful");
                        showErrorToast();
                        retryInquiry(orderId);
                    }
                    sendLogToServer(buildStepLog("WebView Inquiry Error","Response Unsuccessful"));

                    try {
                        LgeLog.w("jdoe", "onResponse: error :" + response.errorBody().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isFinishing() || isDestroyed()) {
                    return;
                }
                LgeLog.w("jdoe", "api error onFailure :" + t.getMessage());

                if(active) {
                    LgeLog.d("rroe", "웹뷰 화면(결제 결과 확인) - onFailure()");
                    showErrorToast();
                    retryInquiry(orderId);
                }
                sendLogToServer(buildStepLog("WebView Inquiry Error", "onFailure"));
            }
        });
    }

    /**
     * Shown only through showErrorToast, which limits it to one toast per 20 seconds.
     */
    private void showWaitToast() {
        ToastUtils.showToast(getApplicationContext(), getString(R.string.toast_wait_response), Toast.LENGTH_LONG);
    }

    /**
     * Collects the step name, screen class, order id, last payment state, poll count and current
     * Wi-Fi and cellular signal readings into one log object. The error field is added only when
     * the error text is non-empty. signalReader must already exist, which onCreate ensures before
     * anything logs.
     */
    private JsonObject buildStepLog(String step, String error) {
        JsonObject jobject = new JsonObject();

        jobject.addProperty("step", step);
        jobject.addProperty("screenInfo", getClass().getName());
        jobject.addProperty("orderId", orderId);
        jobject.addProperty("state", paymentState);
        jobject.addProperty("pollingCnt", pollCount);
        if(error !=null && !error.isEmpty()) {
            jobject.addProperty("error", error);
        }
        jobject.addProperty("wifiSignalStrength", signalReader.getWifiRssi());
        jobject.addProperty("cellularSignalStrength", signalReader.getCellSignalDbm());

        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(jobject.toString()));
        return jobject;
    }

    /**
     * The Handler is bound to the calling thread's looper, and the delay is a fixed 2 seconds with
     * no attempt limit here. Callers decide whether to retry; pollOrderState itself stops once the
     * activity is finishing.
     */
    private void retryInquiry(String orderId) {
        new android.os.Handler().postDelayed(() -> pollOrderState(orderId), 2000);
    }

    /**
     * Repeats the payment-history query after 2 seconds, unless the activity is finishing or
     * destroyed by then.
     */
    private void retryFetchPayment(String start, String end, String storeId, String modelName,
                                   String deviceId, String tid, String isPay) {
        new android.os.Handler().postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                fetchMoneyFromPaymentStatus(start, end, storeId, modelName, deviceId, tid, isPay);
            }
        }, 2000);
    }

    /**
     * Uses the main looper explicitly, so the retry is delivered on the main thread whichever
     * thread scheduled it.
     */
    private void retryControlDevice(String storeId, String modelName, String deviceId, String tid, String isPay) {
        new android.os.Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (!isFinishing() && !isDestroyed()) {
                requestCompletePayment(storeId, modelName, deviceId, tid, isPay);
            }
        }, 2000);
    }

    /**
     * Builds a request of the form {"request":{"washerDryer":{...},"ctrlKey":"CompletePayment"}},
     * where washerDryer carries isPay as controlData and price as both moneyValue and payMoney. It
     * then sends that request to the device for this order. tid is not part of the request. Error
     * results other than 3001, and failures, retry the whole call every 2 seconds.
     */
    private void requestCompletePayment(final String storeId, final String modelName, final String deviceId, String tid, String isPay) {
        JsonObject obj_root = new JsonObject();
        JsonObject obj_request = new JsonObject();
        JsonObject obj_washerDryer = new JsonObject();

        obj_washerDryer.addProperty("controlDataType", "completePayment");
        obj_washerDryer.addProperty("controlDataValueLength", 3);
        obj_washerDryer.addProperty("controlData", isPay);

        obj_washerDryer.addProperty("moneyValue", price);
        obj_washerDryer.addProperty("payMoney", price);
        // Taken here, before the call, so a later change to price does not alter what is recorded
        // after success.
        paidPrice = price;
        obj_request.add("washerDryer", obj_washerDryer);
        obj_request.addProperty("ctrlKey", "CompletePayment");
        obj_root.add("request", obj_request);
        LgeLog.v("runDevices Start! : " + obj_root.toString());

        // The request is copied by re-parsing, so the log fields added below do not leak into the
        // body sent to the device.
        JsonObject requestLog = JsonParser.parseString(obj_root.toString()).getAsJsonObject();
        requestLog.addProperty("step", "Request Control Device");
        requestLog.addProperty("screenInfo", getClass().getName());
        requestLog.addProperty("orderId", orderId);
        requestLog.addProperty("storeId", storeId);
        requestLog.addProperty("deviceId", deviceId);
        requestLog.addProperty("wifiSignalStrength", signalReader.getWifiRssi());
        requestLog.addProperty("cellularSignalStrength", signalReader.getCellSignalDbm());

        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(requestLog.toString()));
        sendLogToServer(requestLog);

        LoadingDialog.show(NewPaymentWebview.this, false);
        // An empty order id is sent as no order id
        if (orderId != null && orderId.isEmpty()) {
            // The field itself is cleared, so later step logs and the result intent carry null
            // instead of "".
            orderId = null;
        }
        try {
            NetworkModule.getInstance().communicateDevice(storeId, modelName, null)
                    .controlDevices(deviceId, orderId, obj_root)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                LgeLog.d("WebView", "runDevices - " + response.body());

                                JSONObject obj;
                                // When the server returns an error body, it is parsed the same way
                                // as a normal body, so its resultCode still decides the branch.
                                if (response.errorBody() == null) {
                                    obj = new JSONObject(response.body().string());
                                } else {
                                    obj = new JSONObject(response.errorBody().string());
                                }
                                // "0000" means the device accepted payment. For top-off and
                                // additional payments, paidPrice is handed to
                                // updateTotalPaidPrice; for other view types, total_paid_price is
                                // overwritten with paidPrice.
                                if (obj.getString("resultCode").equals("0000")) {
                                    LoadingDialog.dismiss();
                                    if (viewType.equalsIgnoreCase("topOff") ||
                                            viewType.equalsIgnoreCase("additionalPay")) {
                                        PreferenceUtils.updateTotalPaidPrice(paidPrice);
                                    } else {
                                        PreferenceUtils.putString("total_paid_price", String.valueOf(paidPrice));
                                    }
                                    // The activity closes only after push registration, so
                                    // finishing is left to setAlarmAfterPayment.
                                    setAlarmAfterPayment();

                                    JsonObject responseLog = JsonParser.parseString(obj.toString()).getAsJsonObject();
                                    responseLog.addProperty("step", "Response Control Device");
                                    responseLog.addProperty("screenInfo", getClass().getName());
                                    responseLog.addProperty("wifiSignalStrength", signalReader.getWifiRssi());
                                    responseLog.addProperty("cellularSignalStrength", signalReader.getCellSignalDbm());

                                    LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(responseLog.toString()));
                                    sendLogToServer(responseLog);
                                } else if(obj.getString("resultCode").equals("3001")) {
                                    sendLogToServer(buildStepLog("Control Device Error","resultCode : " + obj.getString("resultCode")));
                                    setResultAndFinish(RESULT_CANCELED, orderId, obj.getString("resultCode"));
                                } else {
                                    LgeLog.e("WebView", "tmp=" + obj.toString());
                                    LgeLog.d("rroe", "웹뷰 화면(기기 제어 요청) - Response Unsuccessful");
                                    showErrorToast();
                                    // Any other result code repeats the same command after 2
                                    // seconds with the same price and isPay.
                                    retryControlDevice(storeId, modelName, deviceId, tid, isPay);
                                    sendLogToServer(buildStepLog("Control Device Error","Response Unsuccessful"));
                                }
                            } catch (Exception e) {
                                LgeLog.d("rroe", "웹뷰 화면(기기 제어 요청) - ResponseBody Exception: " + e.getMessage());
                                showErrorToast();
                                retryControlDevice(storeId, modelName, deviceId, tid, isPay);
                                sendLogToServer(buildStepLog("Control Device Error","ResponseBody Exception"));
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LgeLog.d("rroe", "웹뷰 화면(기기 제어 요청) - onFailure()");
                            showErrorToast();
                            retryControlDevice(storeId, modelName, deviceId, tid, isPay);
                            sendLogToServer(buildStepLog("Control Device Error","onFailure"));
                        }
                    });
        } catch (Exception e) {
            // Retries a synchronous failure only while the activity is alive.
            if (!isFinishing() && !isDestroyed()) {
                LgeLog.d("rroe", "웹뷰 화면(기기 제어 요청) - Exception: " + e.getMessage());
                showErrorToast();
                retryControlDevice(storeId, modelName, deviceId, tid, isPay);
                sendLogToServer(buildStepLog("Control Device Error","Exception"));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void sendLogToServer(JsonObject result) {
        if (NetworkModule.getInstance() == null) {
            return;
        }

        try {
            NetworkModule.getInstance().communicateThinq2().saveAppLogToServer(result)
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            LgeLog.d("WebView", "saveAppLogToServer: onResponse");
                            if(response.isSuccessful()) {
                                LgeLog.d("WebView", "saveAppLogToServer: success!!");
                                try {
                                    String resultStr = response.body().string();
                                    LgeLog.d("WebView", "saveAppLogToServer: result="+ TextFormatUtils.prettyPrintJson(resultStr));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                LgeLog.d("WebView", "saveAppLogToServer: failed");
                                try {
                                    LgeLog.w("WebView", "saveAppLogToServer: errorBody="+ response.errorBody().string());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (isFinishing() || isDestroyed()) {
                                return;
                            }
                            LgeLog.d("WebView", t.getMessage());
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressLint("HandlerLeak")
    class PaymentMessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    DialogHelper.createAndShowDialog(NewPaymentWebview.this, DialogType.ERROR_SERVER_RESPONSE, null,
                            v -> exitOnCancel(v), null);
                    break;
                default:
                    break;
            }
        }

        private void exitOnCancel(View v) {
            finishWithResult(RESULT_CANCELED, orderId);
        }
    }

    /**
     * Posts a code to the UI handler and does nothing once the activity is finishing. The handler
     * is created here if onCreate has not yet made it.
     */
    private void sendUiMessage(int msg) {
        if (this.isFinishing() || this.isDestroyed()) {
            return;
        }
        LgeLog.d("WebView", "sendMessageToUIHandler");
        if (uiHandler == null) {
            uiHandler = new PaymentMessageHandler();
        }

        uiHandler.sendEmptyMessage(msg);
    }

    /**
     * Logs the target and then defers to checkPriceZero. tid appears only in the log line and is
     * not forwarded into the command.
     */
    private void sendToDevice(String storeId, String modelName, String deviceId, String tid, String isPay) {
        LgeLog.v("sendToDevice Start!");
        LgeLog.v("sendToDevice storeId" + "=" + storeId + ", modelName" + "=" + modelName + ", deviceId" + "=" + deviceId +
                ", tid" + "=" + tid + ", ispay" + "=" + isPay);
        LgeLog.d("WebView", "send to device_id : " + this.deviceId);
        checkPriceZero(storeId, modelName, deviceId, tid, isPay);
    }

    /**
     * Runs after the device accepts payment. A device with a defined error shows that error's
     * string resource and returns without finishing the screen. Otherwise it registers push for
     * the device, records an alarm entry and finishes with result 200.
     */
    private void setAlarmAfterPayment() {
        LgeLog.d("WebView", "setAlarm" + ", " + "SetAlarm after Payment is completed");

        if (device.getDefinedError() != 0) {
            ToastUtils.showToast(activityContext, activityContext.getString(device.getDefinedError()), Toast.LENGTH_SHORT);
            return;
        }

        JsonObject obj_root = new JsonObject();
        JsonObject obj_request = new JsonObject();
        // prevTime 0 with devicePush "on" asks for notifications for this device.
        obj_request.addProperty("prevTime", 0);
        obj_request.addProperty("devicePush", "on");
        obj_root.add("request", obj_request);

        NetworkModule.getInstance().communicateThinq2()
                .registerDevicePush(device.getDeviceId(), obj_root)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // A failed registration shows a connection toast and queues the error
                        // dialog, yet still records the alarm and finishes below.
                        if (!response.isSuccessful()) {
                            ToastUtils.showToast(activityContext, activityContext.getString(R.string.connect_fail),
                                    Toast.LENGTH_SHORT);
                            sendUiMessage(1);
                        }
                        if (true) {

                            // Adds an alarm item with time 0 for this device and store and makes
                            // the service-phase display visible.
                            LaundryMediator.getInstance().getServicePhaseStore()
                                    .addItem(new AlarmItem(device, 0, "alarm", storeId));
                            LaundryMediator.getInstance().setVisible(true);
                            PreferenceUtils.putString("alarm_time", Integer.toString(0));
                        } else {
                            ToastUtils.showToast(activityContext, activityContext.getString(R.string.toast_notification_cleared),
                                    Toast.LENGTH_SHORT);
                            LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(device.getDeviceId());
                            PreferenceUtils.putString("alarm_time", "0");
                        }
                        AlarmStore.getInstance().putValue(device, true ? 0 : -1, "alarm");
                        // Stores the store id under the device id, next to the alarm value written
                        // just above.
                        AlarmStore.getInstance().putName(device.getDeviceId(), storeId);

                        // Refreshes only the list that holds this device, so the new alarm state
                        // shows on screen.
                        if (device.isWasher()) {
                            LaundryMediator.getInstance().getWasherAdapter().refresh();
                        } else {
                            LaundryMediator.getInstance().getDryerAdapter().refresh();
                        }
                        finishWithResult(200, orderId);
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        LgeLog.d("WebView", "setAlarm, Alarm request failed");
                        sendUiMessage(1);
                    }
                });
    }

    /**
     * Limits the wait toast to one per 20 seconds. For example, with the last toast at t=0, an
     * error at t=5000 shows nothing, sets toastCooldown and schedules a task that clears it after
     * 15000 ms. An error at t=21000 shows the toast again. The isDestroyed check also keeps the
     * timer, cancelled in onDestroy, from being scheduled again.
     */
    private void showErrorToast() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        long now = System.currentTimeMillis();
        if(now - lastErrorToastTime >= 20000) {
            LgeLog.d("rroe", "showErrorToast, timer is expired. shows toast.");
            // Callers may run on any thread, so the toast is posted to the main thread.
            runOnUiThread(() -> showWaitToast());
            lastErrorToastTime = now;
            toastCooldown = false;
        } else if(!toastCooldown) {
            LgeLog.d("rroe", "showErrorToast, timer isn't expired. no shows toast.");
            toastCooldown = true;
            long delay = 20000 - (now - lastErrorToastTime);
            timer.schedule(new java.util.TimerTask() {
                @Override
                public void run() {
                    toastCooldown = false;
                }
            }, delay);
        }
    }

    /**
     * Closes the screen with an empty failReason.
     */
    private void finishWithResult(int resultCode, String orderId) {
        setResultAndFinish(resultCode, orderId, "");
    }

    /**
     * Clears active first, so callbacks still in flight stop scheduling retries. Only
     * RESULT_CANCELED writes an "Exit WebView" log. The result intent always carries failReason,
     * orderId and the current price as "money".
     */
    private void setResultAndFinish(int resultCode, String orderId, String failReason) {
        active = false;
        if(resultCode == RESULT_CANCELED) {
            sendLogToServer(buildStepLog("Exit WebView", ""));
        }
        Intent intent = new Intent();
        intent.putExtra("failReason", failReason);
        intent.putExtra("orderId", orderId);
        intent.putExtra("money", price);
        setResult(resultCode, intent);
        finish();
    }

    /**
     * Must run after webView and signalReader exist, because it loads the page and sends a step
     * log. It resolves the store and device into the shared mediator, then starts order polling
     * after 5 seconds.
     */
    void initFromIntent() {
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        orderId = intent.getStringExtra("orderId");
        clientId = intent.getStringExtra("clientId");
        storeId = intent.getStringExtra("storeId");
        deviceId = intent.getStringExtra("deviceId");
        modelName = intent.getStringExtra("modelName");
        price = intent.getLongExtra("money", 0);
        course = intent.getIntExtra("course", 0);
        viewType = intent.getStringExtra("viewType");

        LgeLog.e("WebView", "url : " + url);
        LgeLog.e("WebView", "orderId : " + orderId);
        LgeLog.e("WebView", "clientId : " + clientId);
        LgeLog.e("WebView", "storeId : " + storeId);
        LgeLog.e("WebView", "deviceId : " + deviceId);
        LgeLog.e("WebView", "modelName : " + modelName);
        LgeLog.e("WebView", "money : " + price);
        LgeLog.e("WebView", "course : " + course);
        LgeLog.e("WebView", "viewType : "+viewType);

        // make sure we set store/device
        if (storeId != null) {
            // The looked-up store becomes the selected store, even if the lookup returned null.
            store = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
            LaundryMediator.getInstance().setSelectedStore(store);
        }
        device = findDeviceById(deviceId);

        // When the device is not found in this store's lists, the device already selected in the
        // mediator is used, if there is one. A device that is found becomes the selected device.
        if (device == null) {
            if (LaundryMediator.getInstance().getSelectedDevice() != null) {
                device = LaundryMediator.getInstance().getSelectedDevice();
            }
        }
        else {
            LaundryMediator.getInstance().setSelectedDevice(device);
        }

        // Loads the page from the intent's "url" extra before any WebViewClient is attached.
        webView.loadUrl(url);
        sendLogToServer(buildStepLog("Enter WebView",""));

        // first order state inquiry after 5 seconds
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                pollOrderState(orderId);
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        finishWithResult(RESULT_CANCELED, orderId);
        sDebugFlag = false;
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        sDebugFlag = true;
        signalReader = new SignalStrengthHelper(this);
        uiHandler = new PaymentMessageHandler();

        webView = findViewById(R.id.webView);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        // The factory supplies the parser that onPageStarted uses to spot a redirect that closes
        // the payment.
        paymentUrlParser = PaymentMethodFactory.create();
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        initFromIntent();

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                LgeLog.d("WebView", "webView ERROR : "+ error.getDescription());
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                final Message message = resend;
                message.sendToTarget();
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LgeLog.d("WebView", "onPageFinished : "+url + "\n orderId : "+orderId);
                if(url.contains("pay-result")) {
                    if(url.contains("imp_success")) {
                        if (url.contains("imp_uid")) {
                        }
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                JsonObject resultMap = null;
                Uri uri = Uri.parse(view.getUrl());
                if(!isFinishing()) {
                    System.out.println("onPageStarted " + uri);
                }
                try {
                    resultMap = paymentUrlParser.parseRedirect(uri);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (resultMap != null) {
                    try {
                        LgeLog.d("jdoe", resultMap.toString());

                        String state = resultMap.get("state").getAsString();
                        if(state.equals("close")) {
                            finishWithResult(RESULT_CANCELED, orderId);
                        }
                    } catch (Exception e) {
                        sendLogToServer(buildStepLog("exception in webView : ", e.getMessage()));
                        e.printStackTrace();
                    }
                }
            }

            @SuppressWarnings({"deprecation"})
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LgeLog.d("WebView", "shouldOverrideUrlLoading : "+url);
                if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("javascript:")) {
                    view.loadUrl(url);
                    return true;
                }

                try {
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    LgeLog.d("WebView", "intent getDataString : "+intent.getDataString());
                    startActivity(intent);
                } catch (URISyntaxException e) {
                    LgeLog.d("WebView", "URI syntax error : " + url + ":" + e.getMessage());
                    return false;
                } catch (android.content.ActivityNotFoundException e) {
                    if (url.startsWith("intent")) {
                        try {
                            String packageName;
                            Intent mIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            packageName = mIntent.getDataString();
                            mIntent = new Intent(Intent.ACTION_VIEW);
                            mIntent.setData(Uri.parse(packageName));
                            startActivity(mIntent);
                            return true;
                        } catch (Exception e2) {
                            e2.printStackTrace();
                            try {
                                Intent mIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + mIntent.getPackage()));
                                startActivity(marketIntent);
                                return true;
                            } catch (Exception e3) {
                                e3.printStackTrace();
                            }
                        }
                    }
                }
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onCloseWindow(WebView window) {
                LgeLog.d("WebView", "onCloseWindow");
                super.onCloseWindow(window);
                if(webView.canGoBack()){
                    webView.goBack();
                } else{
                    finishWithResult(RESULT_CANCELED, orderId);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Only prints the progress and the current URL to standard output.
                Uri uri = Uri.parse(view.getUrl());
                System.out.println(progress);
                System.out.println(uri.toString());
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LgeLog.d("WebView", "onDestroy");
        active = false;
        timer.cancel();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LgeLog.d("WebView", "onResume()");
        pollCount = 0;
        paymentState = "invalid";
    }
}
