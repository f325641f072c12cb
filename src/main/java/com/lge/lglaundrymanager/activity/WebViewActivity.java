/*
 * Hosts a WebView that either shows a content page picked by the intent's "type" extra or, for
 * type 10, runs a payment flow for a laundry device. In that flow, initFromIntent posts a check
 * request on a worker thread, certHandler loads the returned transaction page, and the page
 * answers through JavascriptBridge.callbackMsg. A pay response that passes leads to
 * sendCompletePayment, setAlarmAfterPayment and goToDeviceDetail; other outcomes go through
 * requestInBackground or cancelHandler. Blocking HTTP runs off the main thread in postFormForJson,
 * and the Handler fields carry results back, all sharing the device, store and money fields set in
 * initFromIntent.
 */
package com.lge.lglaundrymanager.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.MyPaidItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.DefaultStrings;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URISyntaxException;
import java.net.URL;

import app.alarm.AlarmStore;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import app.paymaya.BasePaymentMethod;
import app.paymaya.PaymentMethodFactory;
import app.paymaya.PaymentParams;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ui.base.BaseActivity;

public class WebViewActivity extends BaseActivity {

    /**
     * Holds the launching intent in loadPage and initFromIntent, and later the result or
     * navigation intent built by cancelHandler or goToDeviceDetail, so its meaning depends on the
     * stage.
     */
    private Intent intent;

    /**
     * Written by buildUrl and read by loadPage right after it returns.
     */
    private String baseUrl;

    private String deviceId;
    private String modelName;
    private String storeId;
    private DeviceItem device;
    /**
     * Amount from the "money" extra, 0 when absent; it is sent to the device as both moneyValue
     * and payMoney and added to the stored total paid.
     */
    private long money = 0;
    /**
     * Course of the resolved device, which stays 0 when no device is found; it is passed to
     * StoreMainActivity and saved with the paid item.
     */
    private int payCourse = 0;

    /**
     * Created in onCreate before loadPage, because initFromIntent, onPageStarted and the bridge
     * all read it.
     */
    private BasePaymentMethod paymentHelper;
    /**
     * Payment parameters from the "bundleInfo" extra; null when that extra is missing.
     */
    private PaymentParams bundleData;

    private WebView mWebView;
    private WebSettings mWebSettings;
    /**
     * Created in onCreate on the main thread; worker threads reach it through sendToErrorHandler
     * to raise the error dialog there.
     */
    private ErrorHandler errorHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        mWebView = findViewById(R.id.webView);
        // Pages load without cache, with JavaScript and DOM storage on, and script is not allowed
        // to open new windows.
        mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled( true );
        mWebSettings.setSupportMultipleWindows(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NORMAL);
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        paymentHelper = PaymentMethodFactory.create();

        // Registered before loadPage so the first payment page can already call
        // JSInterface.callbackMsg.
        mWebView.addJavascriptInterface(new JavascriptBridge(this), "JSInterface");

        if (errorHandler == null) {
            errorHandler = new ErrorHandler();
        }

        loadPage(); // TYPE에 따라 지정된 URL 로딩
        // Third-party cookies are accepted for this WebView, which the payment pages may set from
        // other domains.
        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

        mWebView.setWebViewClient(new WebViewClient() { // WebViewClient 지정하여 클릭시 새창 안뜨게 하기

            // For each navigation this shows the full progress dialog, dismissed in
            // onProgressChanged at 100, and asks paymentHelper whether the page is a payment
            // redirect. It parses view.getUrl() rather than the url argument.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                Uri currentUrl = Uri.parse(view.getUrl());
                if (!isFinishing()) {
                    System.out.println("onPageStarted " + currentUrl);
                    showProgressDialogAsync(DialogType.FULL_PROGRESS);
                }

                JsonObject responseData = null;
                try {
                    // Any exception from parseRedirect is printed and treated as no redirect.
                    responseData = paymentHelper.parseRedirect(currentUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (responseData != null) {
                    // Only the state "close" acts, finishing the activity; every other state is
                    // ignored.
                    switch (responseData.get("state").getAsString()) {
                        case "close":
                            finish();
                            break;
                    }
                }
            }
            // Reposts form data without asking when a POST-loaded page (the transaction page or
            // the store info page) is reloaded.
            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                resend.sendToTarget();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                if (url.contains("intent://")) {
                    Intent intent = null;
                    try {
                        intent = Intent.parseUri(url, 0);
                        // The parsed intent is limited to BROWSABLE activities, its explicit
                        // component and selector are cleared and URI permission grant flags are
                        // stripped, so the link can neither target a named component nor carry URI
                        // grants.
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        intent.setFlags(intent.getFlags()
                                & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
                        startActivity(intent);
                        return true;
                    } catch (ActivityNotFoundException e) {
                        // No activity can handle the intent, so the store details page for its
                        // package is opened instead, when the intent names a package.
                        if (openAppMarket(view, intent)) return true;
                    } catch (URISyntaxException e) {
                        // parseUri failed, so intent is still null, openAppMarket returns false
                        // and the WebView loads the URL itself.
                        if (openAppMarket(view, intent)) return true;
                    }
                }
                return false;
            }

            public boolean openAppMarket(WebView view, Intent intent) {
                // Check for not launchable Intent
                if (null == intent) return false;

                String packageNm = intent.getPackage();
                if (null == packageNm) return false;

                Uri uri = Uri.parse("market://details?id=" + packageNm);
                Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(marketIntent);
                return true;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Dismisses the progress dialog once loading reaches 100, which closes the dialog
            // opened in onPageStarted.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Uri currentUrl = Uri.parse(view.getUrl());
                System.out.println(newProgress);
                System.out.println(currentUrl.toString());
                if (newProgress >= 100) {
                    dismissProgressDialog();
                }
            }
            // Handles window.close() from a page: goes back one page if there is history,
            // otherwise finishes the activity.
            @Override
            public void onCloseWindow(WebView window) { //웹뷰 닫기
                super.onCloseWindow(window);
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }

        });

    }

    @Override
    protected void onDestroy() {
        LgeLog.d("WebView", "onDestroy");
        super.onDestroy();
    }

    /**
     * Main-thread handler for the check result from initFromIntent's worker thread: a result of
     * "0000" loads the transaction page, and any other result shows the error dialog.
     */
    Handler certHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle inBundle = msg.getData();
            if (inBundle.getString("result").equals("0000")) {
                // Example: a TxnId of abc gives the body
                // "txnId=abc&popupType=03&deviceType=mobile", sent with postUrl so the WebView
                // navigates to that page.
                String webData = "txnId=" + inBundle.getString("TxnId") + "&popupType=03&deviceType=mobile";
                mWebView.postUrl("https://pg.cnspay.co.kr/smile/v4/certPage", webData.getBytes());
            } else {
                dismissProgressDialog();
                showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (View view) -> finishOnClick(view));
            }
        }

        private void finishOnClick(View view) {
            finish();
        }
    };

    /**
     * Sends the cancel request for the given pay response on a worker thread and forwards the raw
     * JSON text to cancelHandler. When the POST fails, the dialog already queued by
     * postFormForJson is the only outcome.
     */
    private void requestInBackground(BasePaymentMethod paymentMethod, final JSONObject Tid) {
        new Thread() {
            public void run() {
                JSONObject responseValue = postFormForJson(paymentMethod.getCancelUrl(),
                        paymentMethod.buildCancelBody(Tid), null);
                System.out.println(responseValue);
                if (responseValue == null) {
                    return;
                }

                Bundle inBundle = new Bundle();
                Message msg = cancelHandler.obtainMessage();
                inBundle.putString("result", responseValue.toString());
                msg.setData(inBundle);
                cancelHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Main-thread handler for cancel responses and the PayError marker built in callbackMsg; each
     * path ends the activity, either at once with RESULT_CANCELED or through the error dialog's
     * button.
     */
    Handler cancelHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle inBundle = msg.getData();

            try {
                JSONObject cancelResponse = new JSONObject(inBundle.getString("result"));
                dismissProgressDialog();
                // ResultCode "PayError" or "2001" shows the server-error dialog, and its button
                // finishes the activity.
                if (cancelResponse.getString("ResultCode").equals("PayError") || cancelResponse.getString("ResultCode").equals("2001")) {
                    showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (View view) -> finishOnClick(view));
                } else {
                    // Any other ResultCode returns RESULT_CANCELED with type "payment_cancel_fail"
                    // and the deviceId to the calling activity.
                    intent = new Intent();
                    intent.putExtra("deviceId", deviceId);
                    intent.putExtra("type", "payment_cancel_fail");
                    setResult(RESULT_CANCELED, intent);
                    finish();
                }
            } catch (JSONException e) {
                // A response without ResultCode is handled like the branch above: RESULT_CANCELED
                // with "payment_cancel_fail".
                intent = new Intent();
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("type", "payment_cancel_fail");
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        }

        private void finishOnClick(View view) {
            finish();
        }
    };

    /**
     * Searches the washer adapter first, then the dryer adapter, and returns null when neither
     * holds the id.
     */
    private DeviceItem findDevice(String id) {
    	DeviceItem result;
    	result = LaundryMediator.getInstance().getWasherAdapter().findDeviceById(id);
    	if (result != null) {
    		return result;
    	}

        result = LaundryMediator.getInstance().getDryerAdapter().findDeviceById(id);
    	if (result != null) {
    		return result;
    	}

    	return null;
    }

    /**
     * Sets baseUrl as a side effect and returns POST form data, or null when the page should load
     * with GET; loadPage depends on both. Type 3 is the one case that returns data.
     */
    private String buildUrl() {
        Intent intent = getIntent();
        StringBuilder sb = new StringBuilder();
        int type = intent.getIntExtra("type", -1);
        String selectedItemNumber = intent.getExtras().getString("number");

        // Every content page is a path under this single base address.
        baseUrl = "https://laundry.example/";
        switch (type) {
            case 0:
                baseUrl += "lounge_app_guide/lounge_app_guide.html";
                break;
            case 1:
                baseUrl += "lounge_guide/lounge_guide.html";
                break;
            case 2:
                baseUrl += "detergent_guide/detergent_guide.html";
                break;
            case 3:
                // Type 3 sends availability counts as POST data to the store info page for the
                // storeId extra.
                String storeId = intent.getExtras().getString("storeId");
                baseUrl += "store_info/main.php?mn=AIGIABBD&si=" + storeId;
                StoreItem selectedStore = LaundryMediator.getInstance().getSelectedStore();

                String selectedWasherCount = selectedStore.getWasherListAdapter().countAvailable() + "/" + selectedStore.getWasherListAdapter().getCount();
                String selectedDryerCount = selectedStore.getDryerListAdapter().countAvailable() + "/" + selectedStore.getDryerListAdapter().getCount();
                // Example: with 2 of 5 washers and 1 of 3 dryers available, the data is
                // "washer=2/5&dryer=1/3".
                sb.append("washer=").append(selectedWasherCount==null?"0/0":selectedWasherCount).append("&dryer=").append(selectedDryerCount==null?"0/0":selectedDryerCount);
                return sb.toString();
            case 4:
                baseUrl += "aiot/poc_member/write_form.php";
                // Type 4 opens the form in modify mode for the "number" extra.
                baseUrl += ("?num=" + selectedItemNumber + "&mode=modify");
                break;
            case 5:
                // Type 5 returns before adding a path, so loadPage loads the bare base address.
                return null;
            case 6:
                baseUrl += "board/index.php?mid=faq";
                break;
            case 7:
                baseUrl += "board/index.php?mid=trouble";
                // Types 7 and 8 add an eid parameter taken from DefaultStrings.value.
                baseUrl += ("&eid=" + DefaultStrings.value);
                break;
            case 8:
                baseUrl += "board/index.php?mid=pickup";
                baseUrl += ("&eid=" + DefaultStrings.value);
                break;
            case 9:
                baseUrl += "board/index.php?mid=feedback&m=1";
                break;
            // An unknown type, including a missing extra (-1), finishes the activity, yet loadPage
            // still calls loadUrl with the bare base address.
            default:
                finish();
                return null;
        }
        return null;
    }

    private void finishOnClick(View view) {
        finish();
    }

    /**
     * Sends a completePayment control command to the device; on resultCode "0000" it adds money to
     * the stored total paid and moves on to setAlarmAfterPayment. Each failure inside the callback
     * asks for a cancel through requestInBackground with the same pay response, while an exception
     * thrown while creating the call shows the error dialog. It is called from the pay worker
     * thread in callbackMsg.
     */
    private void sendCompletePayment(String sid, String modelNm, String did, JSONObject Tid, String onOff) {

        // Body shape: {"request": {"washerDryer": {...}, "ctrlKey": "CompletePayment"}}, with
        // onOff as controlData.
        JsonObject SensorData = new JsonObject();

        JsonObject Request = new JsonObject();
        JsonObject washerDryer = new JsonObject();
        washerDryer.addProperty("controlDataType", "completePayment");
        washerDryer.addProperty("controlDataValueLength", 3);
        washerDryer.addProperty("controlData", onOff);
        washerDryer.addProperty("moneyValue", money);
        washerDryer.addProperty("payMoney", money);
        try {
            // Tid comes from the pay response; if it is missing, an empty tid is sent instead of
            // stopping.
            washerDryer.addProperty("tid", Tid.getString("Tid"));
        } catch (JSONException e) {
            washerDryer.addProperty("tid", "");
            e.printStackTrace();
        }
        Request.add("washerDryer", washerDryer);
        Request.addProperty("ctrlKey", "CompletePayment");
        SensorData.add("request", Request);

        showProgressDialogAsync(DialogType.FULL_PROGRESS);

        try {
            Call<ResponseBody> call = NetworkModule.getInstance().communicateDevice(sid, modelNm, null).controlDevices(did, SensorData);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    requestInBackground(paymentHelper, Tid);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    dismissProgressDialog();
                    try {
                        LgeLog.e("sendDevice - " + response.body());
                        // An error response carries its JSON in errorBody, so either body is
                        // parsed and then checked for resultCode; a missing resultCode or bad JSON
                        // goes to the catch below.
                        JSONObject jsonObject = (response.errorBody() == null) ?
                                new JSONObject(((ResponseBody) response.body()).string()) : new JSONObject(((ResponseBody) response.errorBody()).string());

                        String resultCode = jsonObject.getString("resultCode");
                        if (resultCode.equals("0000")) {
                            PreferenceUtils.updateTotalPaidPrice(money);
                            setAlarmAfterPayment();
                        } else {
                            requestInBackground(paymentHelper, Tid);
                        }
                    } catch (Exception e) {
                        LgeLog.e("sendDevice - error", e);
                        requestInBackground(paymentHelper, Tid);
                    }
                }
            });
        } catch(Exception e) {
            dismissProgressDialog();
            // Reached only when building or queueing the call throws; no cancel request is sent on
            // this path.
            showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (View view) -> finishOnClick(view));
        }
    }

    /**
     * Registers device push for the paid device and, after a successful HTTP response, records a
     * local alarm and continues to goToDeviceDetail.
     */
    private void setAlarmAfterPayment() {
        LgeLog.d("WebView", "setAlarm, SetAlarm after Payment is completed");

        // A nonzero getDefinedError() is used as a string resource id for the toast; the flow then
        // stops here, so no push is registered and goToDeviceDetail is not reached.
        if (device.getDefinedError() != 0) {
            ToastUtils.showToast(activityContext, activityContext.getString(device.getDefinedError()), Toast.LENGTH_SHORT);
            return;
        }

        JsonObject reqJson = new JsonObject();
        JsonObject requestJson = new JsonObject();

        // Body is {"request": {"prevTime": 0, "devicePush": "on"}}.
        requestJson.addProperty("prevTime", 0);
        requestJson.addProperty("devicePush", "on");
        reqJson.add("request", requestJson);

        boolean notiState = true;
        Call<ResponseBody> call = NetworkModule.getInstance().communicateThinq2().registerDevicePush(device.getDeviceId(), reqJson);
        call.enqueue(new Callback() {
            private static void doNothing() {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d("WebView", "setAlarm, Alarm request failed");
                // On network failure it only logs and hands a no-op to showPopupOnUiThread; no
                // navigation follows and the activity stays open.
                showPopupOnUiThread(() ->doNothing());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A non-2xx response shows connect_fail and stops, again without navigating.
                if (!response.isSuccessful()) {
                    ToastUtils.showToast(activityContext, activityContext.getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                    return;
                }
                String time = "";
                if (notiState) {
                    if (0 != 0) {
                        ToastUtils.showToast(activityContext, activityContext.getString(R.string.toast_notification_set), Toast.LENGTH_SHORT);
                    }
                    // notiState is set true above, so this branch runs: it adds an alarm item with
                    // time 0 for the device and storeId and stores "0" as alarm_time.
                    LaundryMediator.getInstance().getServicePhaseStore().addItem(new AlarmItem(device, 0, "alarm", storeId));
                    LaundryMediator.getInstance().setVisible(true);
                    time = Integer.toString(0);
                } else {
                    ToastUtils.showToast(activityContext, activityContext.getString(R.string.toast_notification_cleared), Toast.LENGTH_SHORT);
                    LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(device.getDeviceId());
                    time = "0";
                }
                PreferenceUtils.putString("alarm_time", time);

                // AlarmStore gets 0 for the device because notiState is true, and the store name
                // is keyed by device id.
                AlarmStore.getInstance().putValue(device, notiState?0:-1, "alarm");
                AlarmStore.getInstance().putName(device.getDeviceId(), storeId);
                ((device.isWasher()) ? LaundryMediator.getInstance().getWasherAdapter() : LaundryMediator.getInstance().getDryerAdapter()).refresh();
                LgeLog.d("WebView", "setAlarm, start goToDeviceDetail");
                goToDeviceDetail();
                LgeLog.d("WebView", "setAlarm, end goToDeviceDetail");
            }
        });
    }

    /**
     * Posts a form body and parses the whole reply as one JSON object. It blocks, so it runs on
     * worker threads. On an IOException or JSONException it queues message 1 to errorHandler and
     * returns null, and callers just stop on null.
     */
    public JSONObject postFormForJson(String url, String body, String token) {
        HttpURLConnection conn = null;
        InputStreamReader reader = null;
        OutputStreamWriter streamWriter = null;
        PrintWriter writer = null;
        BufferedReader bufferedReader = null;
        StringBuilder builder = null;
        String line = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setDefaultUseCaches(false);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // The body is sent as form-encoded UTF-8; a non-null token goes in an AuthToken
            // header.
            conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            if (token != null) {
                conn.setRequestProperty("AuthToken", token);
            }
            streamWriter = new OutputStreamWriter(conn.getOutputStream(), "UTF-8");
            writer = new PrintWriter(streamWriter);
            writer.write(body);
            writer.flush();

            reader = new InputStreamReader(conn.getInputStream(), "UTF-8");
            bufferedReader = new BufferedReader(reader);
            builder = new StringBuilder();
            // Lines are joined with "\n" before parsing; an empty reply fails JSON parsing and is
            // treated as an error.
            while ((line = bufferedReader.readLine()) != null)
                builder.append(line + "\n");
            String jsonStr = builder.toString();

            return new JSONObject(jsonStr);
        } catch (IOException | JSONException e) {
            sendToErrorHandler(1);
        } finally {
            // Closing happens in finally so the connection is released on both the success and the
            // error path.
            if (writer != null) {
                writer.close();
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    /**
     * Ends the payment flow: opens StoreMainActivity with the device, pay=success and payCourse,
     * records the paid item and the completePayment alarm, closes the device-info screen and
     * finishes this activity. It reads device and LaundryMediator's selected device, which
     * initFromIntent sets up.
     */
    public void goToDeviceDetail() {
        intent = new Intent(getApplicationContext(), StoreMainActivity.class);
        PreferenceUtils.putString("previousactivity", "intro");
        // CLEAR_TOP with SINGLE_TOP brings an existing StoreMainActivity forward and clears the
        // activities above it instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("type", device.getDeviceType());

        /* condition for success payment */
        intent.putExtra("pay", "success");
        intent.putExtra("payCourse", payCourse);
        PreferenceUtils.addMyPaidItemInfo(new MyPaidItem(device.getDeviceId(), payCourse));

        // The completePayment alarm uses the selected device's getRemain(), cast to int, as its
        // time.
        AlarmStore.getInstance().putValue(LaundryMediator.getInstance().getSelectedDevice(), (int)LaundryMediator.getInstance().getSelectedDevice().getRemain(), "completePayment");
        LaundryMediator.getInstance().getPaymentAlarms().onPaymentUpdate("completePayment", new AlarmItem(LaundryMediator.getInstance().getSelectedDevice(),
                (int)LaundryMediator.getInstance().getSelectedDevice().getRemain(), "completePayment", storeId));
        LaundryMediator.getInstance().setVisible(true);

        AddedMyItems myItems = PreferenceUtils.getMyItems();
        // The stored country_code, defaulting to "US", picks which device-info screen to close;
        // "PH" selects PaymentDeviceInfoActivity.
        if (PreferenceUtils.getString("country_code", "US").equals("PH")) {
            if (PaymentDeviceInfoActivity.activeInstance != null)
                PaymentDeviceInfoActivity.activeInstance.finish();
        } else {
            if (DefaultPaymentDeviceInfoActivity.instance != null)
                DefaultPaymentDeviceInfoActivity.instance.finish();
        }
        // Saves the device under storeId with 17 for a washer and 18 otherwise.
        myItems.addDevice(storeId, deviceId, device.isWasher()?17:18);
        PreferenceUtils.updateMyItems(myItems);
        startActivity(intent);
        finish();
    }

    /**
     * Type 10 starts the payment flow; any other type loads a content page with GET when buildUrl
     * returns null, or with POST and its data otherwise.
     */
    void loadPage() {
        intent = getIntent();
        if (intent.getIntExtra("type", -1) == 10) {
            initFromIntent();
        } else {
            String data = buildUrl();
            try {
                if (data == null) {
                    mWebView.loadUrl(baseUrl);
                } else {
                    mWebView.postUrl(baseUrl, data.getBytes());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the payment extras, resolves the device and store, loads bundleData into paymentHelper
     * and starts the check request; its result reaches certHandler on the main thread.
     */
    public void initFromIntent() {
        deviceId = intent.getStringExtra("deviceId");
        modelName = intent.getStringExtra("modelName");
        storeId = intent.getStringExtra("storeId");
        money = intent.getLongExtra("money", 0);
        device = findDevice(intent.getStringExtra("deviceId"));

        // If no store is selected yet, the cached store for storeId is selected.
        if(storeId != null && LaundryMediator.getInstance().getSelectedStore() == null) {
            LaundryMediator.getInstance().setSelectedStore(LaundryMediator.getInstance().getStoreCache().findStore(storeId));
        }
        // A device found by id becomes the selected device; otherwise the already selected device
        // is used, and device stays null when there is neither.
        if (device == null) {
            if(LaundryMediator.getInstance().getSelectedDevice() != null){
                device = LaundryMediator.getInstance().getSelectedDevice();
            }
        } else {
            LaundryMediator.getInstance().setSelectedDevice(device);
        }

        if(device != null) payCourse = device.getCourse();

        Bundle bundle = intent.getBundleExtra("bundleInfo");
        if (bundle != null) {
            bundleData = (PaymentParams)bundle.getParcelable("data");
        }
        // bundleData is passed on even when the intent had no bundleInfo and it is still null.
        paymentHelper.loadParams(bundleData);

        new Thread() {
            public void run () {
                try {
                    JSONObject authValue = postFormForJson(paymentHelper.getCheckUrl(), paymentHelper.getCheckBody(), null);
                    if (authValue == null) {
                        return;
                    }
                    Bundle inBundle = new Bundle();
                    Message msg = certHandler.obtainMessage();
                    // Only a ResultCode of "0000" forwards a TxnId; any other code is forwarded as
                    // the result alone, and certHandler shows the error dialog for it.
                    if (authValue.getString("ResultCode").equals("0000")) {
                        inBundle.putString("result", "0000");
                        inBundle.putString("TxnId", authValue.getString("TxnId"));
                    } else
                        inBundle.putString("result", authValue.getString("ResultCode"));

                    msg.setData(inBundle);
                    certHandler.sendMessage(msg);
                } catch(JSONException e) {
                    // A check response without ResultCode, or without TxnId on "0000", raises the
                    // same server-error dialog.
                    dismissProgressDialog();
                    sendToErrorHandler(1);
                }
            }
        }.start();
        return;
    }

    /**
     * Called from worker threads; errorHandler was created in onCreate on the main thread, so the
     * dialog is shown from there.
     */
    void sendToErrorHandler(int num) {
        LgeLog.d("WebView", "sendMessageToUIHanlder");
        if (errorHandler == null) {
            errorHandler = new ErrorHandler();
        }
        errorHandler.sendEmptyMessage(num);
    }

    /**
     * Acts only on what == 1, showing the server-error dialog whose button finishes the activity.
     */
    class ErrorHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (View view) -> finishOnClick(view));
            }
        }

        private void finishOnClick(View view) {
            finish();
        }
    }

    public class JavascriptBridge {

        Context context;

        JavascriptBridge(Context context) {
            this.context = context;
        }

        /**
         * Called by script on a WebView background thread, so the work is posted to certHandler to
         * run on the main thread; the pay request then moves to its own thread because it blocks.
         */
        @JavascriptInterface
        public void callbackMsg(final String msg) {
            certHandler.post(new Runnable() {
                public void run() {
                    JSONObject authValue;
                    try {
                        authValue = new JSONObject(msg);
                        String result = authValue.getString("ResultCode");
                        // Three outcomes: no AuthToken destroys the WebView, AuthToken with
                        // ResultCode "0000" starts the pay request, and any other ResultCode shows
                        // the error dialog.
                        if (authValue.has("AuthToken")) {
                            if (result.equals("0000")) {
                                new Thread () {
                                    public void run() {
                                        try {
                                            Bundle inBundle = new Bundle();
                                            // The message is taken from cancelHandler up front
                                            // because the cancel branch and the error branch both
                                            // send it there.
                                            Message msg = cancelHandler.obtainMessage();

                                            showProgressDialogAsync(DialogType.FULL_PROGRESS);

                                            // The page's JSON feeds buildPayBody, and its
                                            // AuthToken is sent as the request header.
                                            JSONObject responseValue = postFormForJson(paymentHelper.getPayUrl(),
                                                    paymentHelper.buildPayBody(authValue), authValue.getString("AuthToken"));
                                            if (responseValue == null) {
                                                return;
                                            }

                                            // Example: ResultCode "3001" for a washer whose
                                            // getAvailable() is false skips this branch and falls
                                            // to PayError, while any dryer with "3001" proceeds.
                                            if (responseValue.getString("ResultCode").equals("3001")
                                                    && ((device.getAvailable() && device.isWasher()) || device.isDryer())) {
                                                sendCompletePayment(storeId, modelName, deviceId, responseValue, "ON");
                                            } else if (responseValue.getString("ResultCode").equals("9999")
                                                    || responseValue.getString("ResultCode").equals("9998")) {
                                                // For "9999" or "9998" a cancel request is sent at
                                                // once and its raw reply goes to cancelHandler.
                                                JSONObject cancelValue = postFormForJson(paymentHelper.getCancelUrl(),
                                                        paymentHelper.buildCancelBody(responseValue), null);
                                                if (cancelValue == null) {
                                                    return;
                                                }
                                                inBundle.putString("result", cancelValue.toString());
                                                msg.setData(inBundle);
                                                cancelHandler.sendMessage(msg);
                                            } else {
                                                // Every other result is turned into
                                                // {"ResultCode":"PayError"}, which cancelHandler
                                                // shows as the server-error dialog.
                                                JSONObject errorValue = new JSONObject();
                                                errorValue.put("ResultCode", "PayError");
                                                inBundle.putString("result", errorValue.toString());
                                                msg.setData(inBundle);
                                                cancelHandler.sendMessage(msg);
                                            }
                                        } catch (JSONException e) {
                                            // A pay response without ResultCode finishes the
                                            // activity without a dialog or a result.
                                            finish();
                                            e.printStackTrace();
                                        }
                                    }
                                }.start();
                            } else {
                                // AuthToken is present but ResultCode is not "0000"; the dialog is
                                // skipped when the activity is already destroyed.
                                dismissProgressDialog();
                                if (!isDestroyed())
                                    showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (View view) -> finishOnClick(view));
                            }
                        } else {
                            // Without AuthToken the WebView is destroyed while the activity stays
                            // open.
                            mWebView.destroy();
                        }
                    } catch (JSONException e) {
                        // A message that is not JSON or has no ResultCode shows the error dialog,
                        // and its button finishes the activity.
                        dismissProgressDialog();
                        showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, (View view) -> finishOnError(view));
                        e.printStackTrace();
                    }
                }

                private void finishOnClick(View view) {
                    finish();
                }

                private void finishOnError(View v) { finish(); }
            });
        }
    }

    /**
     * Back walks the WebView history first; the activity finishes only when there is no earlier
     * page.
     */
    @Override
    public void onBackPressed() { // 웹뷰 내에서 뒤로가기시 발생하는 이벤트
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
