/*
 * Hosts the main screen: a four-tab bottom navigation bar bound to a Navigation component
 * controller, plus checks that run when the screen resumes. Each destination change logs an
 * analytics event, stores the new tab id in previousNavItemId, disables that tab's menu item and
 * refreshes the tab accessibility labels; that id survives recreation through saved instance state
 * and drives tab state in onResume. On a resume where the "firstRun" preference reads "true", it
 * asks the server for today's payments and, if the latest order must be resumed, loads the device,
 * waits for its store in the store cache and opens the payment device screen. A change of system
 * language saves the new code, tells the server and then restarts the whole process.
 */
package com.lge.lglaundrymanager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.Navigation;
import androidx.navigation.ui.NavigationUI;

import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.NewDeviceDetailView;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.push.NotificationHelper;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.SignalStrengthHelper;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

import app.laundry.LaundryMediator;

import ui.base.BaseActivity;
import ui.base.LoadingDialog;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SmartMainActivity extends BaseActivity {

    private static final String TAG = "SmartMainActivity";

    private int previousNavItemIndex = -1;
    /**
     * Static reference to the live instance, set in onCreate and cleared in onDestroy only while
     * it still points at this instance, so a newer instance created before the old one is
     * destroyed keeps its reference.
     */
    public static Activity currentActivity;

    private BottomNavigationView bottomNavigationView;
    private BottomNavigationMenuView navigationMenuView;
    /**
     * Resource id of the tab now shown, -1 before any destination; onDestinationChanged overwrites
     * it, and the value it held before that is the one reported as current_page.
     */
    private int previousNavItemId = -1;
    /**
     * True when the mediator had a location fix at the last onSaveInstanceState; after recreation,
     * onResume uses it to skip another single-fix request.
     */
    private boolean isLocationRequested = false;
    NavController navController;
    private int defaultTextViewHeight;

    // NewDeviceDetailView
    private NewDeviceDetailView deviceDetailView = null;

    /**
     * Created at the end of onCreate; buildErrorLog and the prepayment success path read it from
     * network callbacks, which are started only from onResume, after onCreate.
     */
    private SignalStrengthHelper signalStrengthHelper;

    public static boolean isForegroundActive = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones read in onCreate, including the exact spelling
        // "prev_navi_tem_rid"; renaming only one side silently restores the defaults.
        super.onSaveInstanceState(outState);
        LgeLog.d(TAG, "onSaveInstanceState");
        // Recomputed from the mediator here, so a fix obtained at any point before saving counts
        // as requested.
        isLocationRequested = LaundryMediator.getInstance().getCurrentLatLng() != null;
        outState.putInt("prev_navi_item_index", previousNavItemIndex);
        outState.putInt("prev_navi_tem_rid", previousNavItemId);
        outState.putBoolean("is_location_requested", isLocationRequested);
        outState.putInt("default_textview_height", defaultTextViewHeight);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     * Sends the language update and, whenever a response arrives, restarts the app one second
     * later from the finally block; the response body is read only for logging, and onFailure
     * schedules no restart.
     */
    private void updateLanguage() {
        LgeLog.d(TAG, "Update Language");

        NetworkModule.getInstance().communicateDevice(null, null, null).putUpdateLang().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("Update Language - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response == null || response.body() == null) {
                        LgeLog.e("Update Language - response or response.body null!");
                        return;
                    }
                    LgeLog.e("Update Language - " + ((ResponseBody) response.body()).string());
                } catch (Exception e) {
                    LgeLog.e("Main setReserve - error", e);
                } finally {
                    // The finally block also runs after the early return for a null response or
                    // body, so the restart is scheduled in that case too.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            restartApplication();
                        }
                    }, 1000);
                }
            }
        });

    }

    /**
     * Maps a destination id to the analytics event name; any other id, including -1, falls back to
     * "nav_home".
     */
    private String getNavigationTag(int mReqcurrItemId) {
        switch (mReqcurrItemId) {
            case R.id.navigation_home:
                return "nav_home";
            case R.id.navigation_aroundme:
                return "nav_myplace";
            case R.id.navigation_mylaundry:
                return "nav_mylaundry";
            case R.id.navigation_mypage:
                return "nav_mypage";
            default:
                return "nav_home";
        }
    }

    /**
     * Same mapping as getNavigationTag but yields the current_page value; the -1 that
     * previousNavItemId holds before any destination gives "home".
     */
    private String getPageName(int mReqcurrItemId) {

        switch (mReqcurrItemId) {
            case R.id.navigation_home:
                return "home";
            case R.id.navigation_aroundme:
                return "myplace";
            case R.id.navigation_mylaundry:
                return "mylaundry";
            case R.id.navigation_mypage:
                return "mypage";
            default:
                return "home";
        }
    }

    /**
     * Returns the tab's position 0-3 in menu order, or -1 for any other id, and as a side effect
     * calls updateMenuState, which disables that tab's item.
     */
    private int getNavItemIndex(int rid) {
        int index = -1;
        switch (rid) {
            case R.id.navigation_home:
                index = 0;
                break;
            case R.id.navigation_aroundme:
                index = 1;
                break;
            case R.id.navigation_mylaundry:
                index = 2;
                break;
            case R.id.navigation_mypage:
                index = 3;
                break;
            default:
                index = -1;
                break;
        }
        updateMenuState(rid);
        return index;

    }

    /**
     * Asks for payment states between the two dates (onResume passes today for both) and dismisses
     * the loading dialog in every outcome, although this method does not show it. Each failure
     * path sends an app log with step "Inquiry PrePayment Error" and the kind of error.
     */
    private void checkPrePayment(String startDate, String endDate) {
        try {
            LgeLog.d("jdoe", "getPaymentStatus");
            NetworkModule.getInstance().communicateThinq2().getPaymentState(startDate, endDate).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LgeLog.d("jdoe", t.getMessage());
                    LoadingDialog.dismiss();

                    JsonObject log = buildErrorLog("Inquiry PrePayment Error", "onFailure");
                    saveAppLog(log);
                }

                @Override
                public void onResponse(Call call, Response response) {
                    LgeLog.d("jdoe", "onResponse");
                    LoadingDialog.dismiss();

                    if (response.isSuccessful()) {
                        LgeLog.d("jdoe", "success!! ");
                        try {
                            String temp = ((ResponseBody) response.body()).string();
                            LgeLog.d("jdoe", "get PaymentState : " + TextFormatUtils.prettyPrintJson(temp));

                            JSONArray jArray = new JSONArray(temp);

                            // Only the last element of the array is examined; an empty array gives
                            // index -1, which throws a JSONException that is caught below. Each
                            // element holds a single key, the order id, whose value carries the
                            // order fields.
                            JSONObject data = jArray.getJSONObject(jArray.length() - 1);
                            // Both this line and the next take the first key of the same object,
                            // so value is the entry stored under orderId.
                            JSONObject value = data.getJSONObject((String) data.keys().next());
                            String orderId = (String) data.keys().next();
                            String deviceId = value.getString("device_id");
                            String storeId = value.getString("storeId");
                            String state = value.getString("state");
                            String type = value.getString("order_type");
                            String money = value.getString("origin_price");
                            String isCompletePayment = value.getString("completePayment_YN");
                            // An order whose id equals this stored value is never resumed, even if
                            // its state would qualify.
                            String userCanceledOrderId = PreferenceUtils.getString("userCanceledOrderId", "");

                            // Resume an order that is in progress or paid but not yet completed
                            if (!userCanceledOrderId.equals(orderId)
                                    && (state.equals("ing") || state.equals("success") && isCompletePayment.equals("N"))) {
                                // Because && binds tighter than ||, the test above passes for
                                // state "ing" alone, or for state "success" with
                                // completePayment_YN "N"; for example, "success" with "Y" skips
                                // this block. The last argument shows the loading dialog.
                                fetchDeviceMonitoring(deviceId, storeId, orderId, type, money, true);

                                // The org.json entry is reparsed into a Gson tree so that the
                                // whole raw order, with the step and the two signal readings
                                // added, is sent as the app log.
                                JsonObject jObject = JsonParser.parseString(data.toString()).getAsJsonObject();
                                jObject.addProperty("step", "Inquiry PrePayment");
                                jObject.addProperty("wifiSignalStrength", signalStrengthHelper.getWifiRssi());
                                jObject.addProperty("cellularSignalStrength", signalStrengthHelper.getCellSignalDbm());
                                LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(jObject.toString()));
                                saveAppLog(jObject);
                            }

                            // getString throws a JSONException if id_order is missing, which lands
                            // in the catch below after the resume may already have started.
                            LgeLog.d("jdoe", "id_order=" + value.getString("id_order"));
                            LgeLog.d("jdoe", "orderId=" + orderId
                                    + ", userCanceledOrderId=" + userCanceledOrderId
                                    + ", state=" + state
                                    + ", deviceId=" + deviceId
                                    + ", storeId=" + storeId
                                    + ", isCompletePayment=" + isCompletePayment);
                        } catch (IOException e) {
                            JsonObject log = buildErrorLog("Inquiry PrePayment Error", "IOException");
                            saveAppLog(log);
                            e.printStackTrace();

                        } catch (NullPointerException e) {
                            JsonObject jObject = buildErrorLog("Inquiry PrePayment Error", "NullPointerException");
                            saveAppLog(jObject);
                            e.printStackTrace();

                        } catch (JSONException e) {
                            JsonObject jObject = buildErrorLog("Inquiry PrePayment Error", "JSONException");
                            saveAppLog(jObject);
                            e.printStackTrace();
                        }
                    } else {
                        LgeLog.d("jdoe", "failed");

                        JsonObject jObject = buildErrorLog("Inquiry PrePayment Error", "Response Unsuccessful");
                        saveAppLog(jObject);

                        try {
                            // The error body is read only to log it; an IOException while reading
                            // it is printed and then ignored.
                            LgeLog.w("jdoe", "getPaymentStatus onResponse: error :" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Catches failures raised while building or enqueueing the call itself, before any
            // callback runs.
            LgeLog.e("jdoe", e);
            LoadingDialog.dismiss();
            JsonObject jObject = buildErrorLog("Inquiry PrePayment Error", "Exception");
            saveAppLog(jObject);
        }

    }

    /**
     * Builds the shared log payload: the step, an error field only when the text is non-empty, and
     * the current Wi-Fi RSSI and cellular dBm readings; callers send it with saveAppLog.
     */
    private JsonObject buildErrorLog(String step, String error) {
        JsonObject jObject = new JsonObject();
        jObject.addProperty("step", step);
        if (error != null && !error.isEmpty()) jObject.addProperty("error", error);
        jObject.addProperty("wifiSignalStrength", signalStrengthHelper.getWifiRssi());
        jObject.addProperty("cellularSignalStrength", signalStrengthHelper.getCellSignalDbm());
        LgeLog.d("SaveLog", "log=" + TextFormatUtils.prettyPrintJson(jObject.toString()));
        return jObject;
    }

    /**
     * Shared by every fetchDeviceMonitoring call for the store-cache wait, and reset to 0 only
     * when the store is found.
     */
    private int retryCount = 0;

    /**
     * Fetches the device's monitoring data for storeId, makes it the selected device in
     * LaundryMediator, looks up the store with the same id in the store cache and makes it the
     * selected store, then opens DefaultPaymentDeviceInfoActivity. If the store is not cached yet,
     * it calls itself again one second later without a new dialog, up to 20 times, so it waits
     * about 20 seconds before dismissing the dialog.
     */
    private void fetchDeviceMonitoring(String deviceId, String storeId, String orderId, String type, String money, boolean showLoadingDialog) {
        try {
            if (showLoadingDialog) {
                LoadingDialog.show(this, false);
            }

            LgeLog.d(TAG, "deviceId=" + deviceId + ", storeId=" + storeId);

            registerDevice(storeId);

            // The client is built for this storeId, and the request names the device.
            NetworkModule.getInstance().communicateThinq2(storeId).getDeviceMonitoring(deviceId).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, Throwable t) {
                    LgeLog.e("getDeviceMonitoring onFailure - ", t.getMessage());
                    LoadingDialog.dismiss();
                }

                @Override
                public void onResponse(Call call, Response response) {
                    boolean bSuccess = false;
                    if (response.isSuccessful()) {
                        try {
                            String temp = ((ResponseBody) response.body()).string();
                            LgeLog.d("jdoe", "processPaymentResult - " + response.body());
                            try {
                                JSONObject result = new JSONObject(temp);
                                // The device is parsed from the "result" object of the response;
                                // if that key is missing, a JSONException is thrown and handled
                                // below by dismissing the dialog.
                                DeviceItem deviceItem = new Gson().fromJson(result.getJSONObject("result").toString(), DeviceItem.class);
                                LaundryMediator.getInstance().setSelectedDevice(deviceItem);

                                List<StoreItem> storeItemList = LaundryMediator.getInstance().getStoreCache().getAllStores();

                                for (int i = 0; i < storeItemList.size(); i++) {
                                    if (storeId.equals(storeItemList.get(i).getStoreId())) {
                                        bSuccess = true;
                                        LaundryMediator.getInstance().setSelectedStore(storeItemList.get(i));
                                        break;
                                    }
                                }

                                // The store list may not be loaded yet; retry a limited number of times,
                                // a second apart, so that it can arrive
                                if (!bSuccess && retryCount < 20) {
                                    // For example, the first call for a store that is not cached
                                    // sets retryCount to 1 and schedules another call; when a call
                                    // finds retryCount already at 20, the else branch dismisses
                                    // the dialog instead.
                                    retryCount++;
                                    new Handler().postDelayed(() -> fetchDeviceMonitoring(deviceId, storeId, orderId, type, money, false), 1000);
                                } else if (!bSuccess) {
                                    LoadingDialog.dismiss();
                                }

                                if (bSuccess) {
                                    retryCount = 0;
                                    // CLEAR_TOP together with SINGLE_TOP reuses an instance of the
                                    // payment screen that already exists in this task and hands it
                                    // the new extras, instead of stacking a second copy.
                                    Intent intent = new Intent(SmartMainActivity.this, DefaultPaymentDeviceInfoActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    intent.putExtra("deviceId", deviceId);
                                    intent.putExtra("storeId", storeId);
                                    intent.putExtra("orderId", orderId);
                                    intent.putExtra("money", money);
                                    // Only order_type "T" adds a type extra, "topOff"; every other
                                    // type sends none.
                                    if (type.equals("T")) {
                                        intent.putExtra("type", "topOff");
                                    }

                                    // The flag is stored as the string "true" before the screen is
                                    // launched.
                                    PreferenceUtils.putString("paymentCheck", "true");
                                    LoadingDialog.dismiss();

                                    startActivity(intent);
                                }
                            } catch (JSONException e) {
                                LoadingDialog.dismiss();
                                e.printStackTrace();
                            }
                        } catch (IOException e) {
                            LoadingDialog.dismiss();
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            // On an unsuccessful response, the error body is logged and the dialog
                            // is dismissed with no retry.
                            LgeLog.w("getDeviceMonitoring failed, Error :" + response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            LgeLog.w("getDeviceMonitoring failed Exception");
                        }
                        LoadingDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadingDialog.dismiss();
        }
    }

    /**
     * Sends a log object to the server without waiting for it; the outcome is only written to the
     * local log and nothing is retried.
     */
    private void saveAppLog(JsonObject jObject) {
        NetworkModule.getInstance().communicateThinq2().saveAppLogToServer(jObject).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d(TAG, t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                LgeLog.d(TAG, "saveAppLogToServer: onResponse");
                if (response.isSuccessful()) {
                    LgeLog.d(TAG, "saveAppLogToServer: success!!");
                    try {
                        String temp = ((ResponseBody) response.body()).string();
                        LgeLog.d(TAG, "saveAppLogToServer: result=" + TextFormatUtils.prettyPrintJson(temp));
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                } else {
                    LgeLog.d(TAG, "saveAppLogToServer: failed");
                    try {
                        LgeLog.w(TAG, "saveAppLogToServer: errorBody=" + response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Enables all four items, then disables the one for reqCurrItem so the current tab cannot be
     * selected again; positions 0-3 follow the same menu order as getNavItemIndex. Any other id
     * leaves all four enabled.
     */
    private void updateMenuState(int reqCurrItem) {
        bottomNavigationView.getMenu().getItem(0).setEnabled(true);
        bottomNavigationView.getMenu().getItem(1).setEnabled(true);
        bottomNavigationView.getMenu().getItem(2).setEnabled(true);
        bottomNavigationView.getMenu().getItem(3).setEnabled(true);

        switch (reqCurrItem) {
            case R.id.navigation_home: {
                bottomNavigationView.getMenu().getItem(0).setEnabled(false);
                break;
            }
            case R.id.navigation_aroundme: {
                bottomNavigationView.getMenu().getItem(1).setEnabled(false);
                break;
            }
            case R.id.navigation_mylaundry: {
                bottomNavigationView.getMenu().getItem(2).setEnabled(false);
                break;
            }
            case R.id.navigation_mypage: {
                bottomNavigationView.getMenu().getItem(3).setEnabled(false);
                break;
            }
            default:
                break;
        }
    }

    private void setupNavigation() {
        // Must run before setupWithNavController and the listener below, which use this view;
        // onCreate calls this method after setContentView.
        bottomNavigationView = findViewById(R.id.nav_view);

        navController = Navigation.findNavController(this, R.id.nav_host_fragment);
        NavigationUI.setupWithNavController(bottomNavigationView, navController);

        // A null tint list keeps the menu icons' own colors instead of tinting them.
        bottomNavigationView.setItemIconTintList(null);

        //설정을 추가하여 BottomNavigationView 및 자식 뷰가 밖으로 확장될 수 있도록 설정합니다.
        bottomNavigationView.setClipChildren(false);
        bottomNavigationView.setClipToPadding(false);
        bottomNavigationView.setClipToOutline(false);

        // The cast relies on the menu view being the first child of BottomNavigationView.
        navigationMenuView = (BottomNavigationMenuView) bottomNavigationView.getChildAt(0);

        // 부모 레이아웃의 클립 옵션 끄기 (BottomNavigationView가 밖으로 확장될 수 있도록 함)
        navigationMenuView.setClipChildren(false);

        // 상단 여백 설정 (8dp)
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) navigationMenuView.getLayoutParams();
        // density is densityDpi / 160. For example, 320 dpi gives 2.0, so 8 dp becomes 16 px.
        layoutParams.topMargin = dpToPx(8);
        // Setting the params again applies the changed top margin.
        navigationMenuView.setLayoutParams(layoutParams);

        navController.addOnDestinationChangedListener(new NavController.OnDestinationChangedListener() {
            @Override
            public void onDestinationChanged(@NonNull NavController controller, @NonNull NavDestination destination, @Nullable Bundle arguments) {
                int currItemId = destination.getId();
                LgeLog.d(TAG, "onDestinationChanged mCurrentItemid :" + previousNavItemId + ", Destination Id : " + currItemId);
                // Repeated reports of the same destination are ignored, so analytics fires once
                // per real change.
                if (previousNavItemId != currItemId) {
                    Bundle params = new Bundle();
                    // current_page names the page being left and the event names the tab entered;
                    // for example, going from home to around me logs "nav_myplace" with
                    // current_page "home".
                    params.putString("current_page", getPageName(previousNavItemId));
                    AnalyticsHelper.AnalyticsLogger.logEvent(getNavigationTag(currItemId), params);
                    previousNavItemId = currItemId;
                    // A zero delay runs the accessibility update after the current main-thread
                    // work ends, and previousNavItemId is read when the task runs.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateTabAccessibility(previousNavItemId);
                        }
                    }, 0);
                    updateMenuState(currItemId);
                }
            }
        });
        // When sReadyFlag is false and the mediator reports isStale, NotificationsActivity is
        // opened on top of this screen.
        if (!sReadyFlag) {
            if (LaundryMediator.getInstance().isStale()){
                Intent intent = new Intent(this, NotificationsActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        }
        // Set to true here and false in onDestroy, so it stays true from setup until this screen
        // is destroyed.
        NotificationHelper.notificationFlag = true;
    }

    /**
     * CLEAR_TASK with NEW_TASK starts the launcher activity in a fresh task. System.exit(0) then
     * ends the process, so static fields such as currentActivity and NotificationHelper.notificationFlag
     * start over.
     */
    private void restartApplication() {
        LgeLog.d(TAG, "RestartApplication");
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }

    /**
     * True if either the GPS or the network provider is enabled; when both are off, onResume skips
     * the single-fix request.
     */
    public boolean isLocationServiceEnabled() {
        LgeLog.d(TAG, "checkLocationServicesStatus");
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    public int dpToPx(int dp) {
        return DisplayUtils.dpToPx(this, dp);
    }

    /**
     * Called from onBackPressed; it returns true only when it has just hidden a visible device
     * detail view, so that back press is consumed. If selected_store_id is set and no view is
     * held, it first creates one for that store, but only on API 24 or higher. Hiding clears
     * selected_store_id and drops the view reference; in every other case it returns false.
     */
    public Boolean dismissDeviceDetail() {
        Boolean isDismiss = false;
        String mStoreId = PreferenceUtils.getString("selected_store_id", "");
        if ((mStoreId != null && !mStoreId.isEmpty() && mStoreId != "")
                && (deviceDetailView == null)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deviceDetailView = new NewDeviceDetailView(this, getApplicationContext(), mStoreId);
            }
        }

        if ((deviceDetailView != null && deviceDetailView.getActivity() != null
                && deviceDetailView.getDeviceDetailLayoutView() != null)
                && (deviceDetailView.getVisibility() == View.VISIBLE)) {

            PreferenceUtils.putString("selected_store_id", "");
            deviceDetailView.setVisibility(View.GONE);
            deviceDetailView = null;
            isDismiss = true;
        }
        return isDismiss;
    }

    /**
     * Relabels all four tabs on every call, each as its title followed by "tab, , " and its
     * position text out of 4.
     */
    public void updateTabAccessibility(int mCurrentItemid) {
        navigationMenuView.findViewById(R.id.navigation_home).setContentDescription(getString(R.string.home) + "tab, , " + getString(R.string.txt_item_accessibility_on_tab_idx, 1, 4));
        navigationMenuView.findViewById(R.id.navigation_aroundme).setContentDescription(getString(R.string.my_surroundings) + "tab, , " + getString(R.string.txt_item_accessibility_on_tab_idx, 2, 4));
        navigationMenuView.findViewById(R.id.navigation_mylaundry).setContentDescription(getString(R.string.title_my_laundry) + "tab, , " + getString(R.string.txt_item_accessibility_on_tab_idx, 3, 4));
        navigationMenuView.findViewById(R.id.navigation_mypage).setContentDescription(getString(R.string.my_page) + "tab, , " + getString(R.string.txt_item_accessibility_on_tab_idx, 4, 4));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the device detail view, if one is visible; only otherwise does the
        // default back behavior run.
        if (!dismissDeviceDetail()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LgeLog.d(TAG, "onConfigurationChanged");

        // The stored language is the part of country_lang_code before the first "-".
        String[] lang_country = PreferenceUtils.getString("country_lang_code", "US").split("-");

        String oldLang = "";
        // split never returns null; an empty stored value gives one empty element, which falls
        // back to lang_code.
        if (lang_country != null && !lang_country[0].isEmpty()) {
            oldLang = lang_country[0];
        } else {
            oldLang = PreferenceUtils.getString("lang_code", "en");
        }

        // The new language comes from the application resources' configuration, while newConfig's
        // locale is only logged.
        Locale locale = getApplicationContext().getResources().getConfiguration().locale;
        String countryCode;
        // When hidden_selectconnectionserver reads "true" (Boolean.valueOf ignores case), the
        // country comes from Constants.LOCALE; otherwise the saved country_code is used, seeded
        // once from the locale's country when it is empty.
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false"))) {
            countryCode = Constants.LOCALE.getCountry();
        } else {
            if (PreferenceUtils.getString("country_code", "").equals("")) {
                PreferenceUtils.putString("country_code", locale.getCountry());
            }
            countryCode = PreferenceUtils.getString("country_code", "");
        }

        String newLang = locale.getLanguage();

        LgeLog.d(TAG, "[Language] onConfigurationChanged, old LanguageCode =" + PreferenceUtils.getString("country_lang_code", "US"));
        LgeLog.d(TAG, "[Language] onConfigurationChanged, new LanguageCode =" + CountryAndLangUtils.modifyLanguageCode(newConfig.locale.toString()));
        LgeLog.d(TAG, "[Language] onConfigurationChanged, old Language =" + oldLang);
        LgeLog.d(TAG, "[Language] onConfigurationChanged, new Language =" + newLang);

        if (countryCode != null) {
            if (!oldLang.equalsIgnoreCase(newLang)) {
                // For example, a stored "ko-KR" with a locale language of "en" and country "KR"
                // stores "en-KR" and "en", then updateLanguage restarts the app.
                String strLanguageCountry = newLang + "-" + countryCode;
                LgeLog.d(TAG, "[Language] onConfigurationChanged, strLanguageCountry =" + strLanguageCountry);
                PreferenceUtils.putString("country_lang_code", strLanguageCountry);
                PreferenceUtils.putString("lang_code", newLang);
                updateLanguage();
            }
        }
        // Rebuilt after every configuration change so the labels use the strings of the current
        // locale.
        updateTabAccessibility(previousNavItemId);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        LgeLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);

        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_smart_main);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

        // Restored before setupNavigation, so if the controller then reports a destination equal
        // to the restored id, the listener logs no analytics event.
        if (savedInstanceState != null) {
            previousNavItemId = savedInstanceState.getInt("prev_navi_tem_rid", -1);
            previousNavItemIndex = savedInstanceState.getInt("prev_navi_item_index", -1);
            isLocationRequested = savedInstanceState.getBoolean("is_location_requested", false);
            defaultTextViewHeight = savedInstanceState.getInt("default_textview_height", 0);
        }

        setupNavigation();
        currentActivity = this;
        // Finishes the intro screen's instance once this screen exists.
        if (IntroActivity.currentActivity != null)
            IntroActivity.currentActivity.finish();

        signalStrengthHelper = new SignalStrengthHelper(this);
    }

    @Override
    protected void onDestroy() {
        LgeLog.d(TAG, "onDestroy");
        NotificationHelper.notificationFlag = false;
        if (currentActivity == this) {
            currentActivity = null;
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    protected void onPause() {
        LgeLog.d(TAG, "onPause");
        // Pairs with openLocationHandler in onResume, so the location handler is open only while
        // this screen is in the foreground.
        LaundryMediator.getInstance().closeLocationHandler();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        LgeLog.d(TAG, "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        LgeLog.d(TAG, "onResume");
        super.onResume();
        LaundryMediator.getInstance().openLocationHandler();
        // navController is normally set by setupNavigation; this branch binds it again only if it
        // is still null.
        if (navController == null) {
            navController = Navigation.findNavController(this, R.id.nav_host_fragment);
            NavigationUI.setupWithNavController(bottomNavigationView, navController);
        }
        int currentIndex;
        // For a known tab, getNavItemIndex also disables that tab's item again; with no tab yet,
        // it defaults to home at index 0 without changing the menu state.
        if (previousNavItemId != -1) {
            currentIndex = getNavItemIndex(previousNavItemId);
        } else {
            previousNavItemId = R.id.navigation_home;
            currentIndex = 0;
        }
        updateTabAccessibility(previousNavItemId);
        // Coming back with "previousactivity" set to "locationdetail" switches to the around-me
        // tab; the preference is changed to "storelist" first, so this happens once per such
        // return.
        if ("locationdetail".equals(PreferenceUtils.getString("previousactivity", ""))) {
            PreferenceUtils.putString("previousactivity", "storelist");
            previousNavItemId = R.id.navigation_aroundme;
            currentIndex = getNavItemIndex(previousNavItemId);
            Navigation.findNavController(this, R.id.nav_host_fragment).navigate(previousNavItemId);
        }
        LgeLog.d(TAG, "Current Index : " + currentIndex + ", Rid : " + previousNavItemId);
        // A single fix is requested only with permission, an enabled provider, and no fix known at
        // the last save.
        if (LaundryMediator.getInstance().hasLocationPermission() && isLocationServiceEnabled() && !isLocationRequested) {
            LaundryMediator.getInstance().requestSingleFix();
        }
        // The prepayment check runs on a resume where firstRun reads "true", and the value is then
        // set to "false", so later resumes skip it.
        String firstRun = PreferenceUtils.getString("firstRun", "true");
        if (firstRun.equals("true")) {
            checkPrePayment(DateUtil.getTodayDate(), DateUtil.getTodayDate());
            PreferenceUtils.putString("firstRun", "false");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }
}
