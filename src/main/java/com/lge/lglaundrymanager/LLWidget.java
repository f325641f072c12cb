/*
 * Drives a home-screen widget that shows washer and dryer availability for one store. Every
 * refresh goes through refreshWidget. It shows an updating mark and starts an asynchronous
 * security check whose success installs the network module. It then starts a worker thread that
 * looks the store up in the mediator's cache. Finding the store enqueues a device-status request.
 * The response callback sorts devices into the store's washer and dryer adapters, writes the
 * counts into the views and sets responseReceived, which the worker polls before hiding the mark
 * and pushing the views. Which store belongs to which widget is kept in the saved my-items record,
 * marked on update and cleared on delete.
 */
package com.lge.lglaundrymanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.model.StoreStatus;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.network.NetworkModuleInterface;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.securitychecker.AppSettings;
import com.lge.securitychecker.SecurityChecker;
import com.lge.securitychecker.SecurityCheckerCallbackIF;
import com.lge.securitychecker.SecurityCheckerNative;

import app.laundry.LaundryMediator;
import app.laundry.ui.DeviceListAdapter;
import com.lge.lglaundrymanager.utils.ToastUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LLWidget extends AppWidgetProvider {
    /**
     * Set by refreshWidget and read later by the security callback and by the status callback when
     * it resolves string resources.
     */
    Context context = null;
    private SecurityVerifyCallback securityCallback;

    /**
     * Rebuilt on every refresh and shared by the calling thread, the worker thread and the network
     * callback, which all write to this one object.
     */
    RemoteViews views = null;

    /**
     * Volatile because the network callback thread writes it while the worker thread polls it; the
     * worker resets it to false once it has seen true.
     */
    volatile boolean responseReceived = false;

    public class SecurityVerifyCallback extends SecurityCheckerCallbackIF {
        private SecurityVerifyCallback() {
        }

        /**
         * Only a SUCCESS result with a non-null module does anything: the object is cast to
         * NetworkModuleInterface and initialized with the widget's context. It is then installed
         * as the shared NetworkModule instance that loadStore later calls, and a client ID is
         * requested through NetworkUtils.
         */
        public void onVerifyDone(Result verifyResult, Object securityCheckerNetworkModule) {
            if (verifyResult == Result.SUCCESS && securityCheckerNetworkModule != null) {
                NetworkModuleInterface networkModule = (NetworkModuleInterface) securityCheckerNetworkModule;
                networkModule.init(LLWidget.this.context);
                NetworkModule.setInstance(networkModule);
                new NetworkUtils(LLWidget.this.context).getClientID();
            }
        }
    }

    /**
     * One per receiver, so each widget's worker binds its own store. refreshWidget resets it to
     * null.
     */
    private StoreItem currentStore = null;

    /**
     * Asks the mediator to load all stores, passing one handler for results and one for errors,
     * before the worker starts searching the store cache.
     */
    private void registerStoreListeners() {
        LaundryMediator.getInstance().loadAllStores(widgetUrl -> {
            onStoreUpdated((String) widgetUrl);
        }, versionName-> {
            onStoreError((String) versionName);
        });
    }

    private static void onStoreUpdated(String widgetUrl) {
    }

    private static void onStoreError(String versionName) {
    }

    /**
     * Runs on its own thread and blocks it. It waits 1 s, then makes up to 10 store lookups 0.5 s
     * apart, then waits up to 15 polls of 0.5 s for the status response. In the worst case that
     * adds up to 1 + 5 + 7.5 = 13.5 s before the views are pushed.
     */
    private void waitAndUpdateWidget(String storeId,AppWidgetManager appWidgetManager, int appWidgetId) {
        try {
            Thread.sleep(1000L);
            registerStoreListeners();

            // Retry until the store is found in the cache
            for (int i2 = 0; i2 < 10; i2++) {
                // loadStore sets currentStore when the lookup succeeds, so the next pass breaks
                // and only one status request is sent from the successful lookup.
                if (currentStore == null) {
                    Thread.sleep(500L);
                    loadStore(storeId);
                } else {
                    break;
                }
            }

            // Wait for the device status response
            int i3 = 0;
            // If no response arrives within 15 polls, the loop just gives up and the views are
            // pushed with whatever texts they already hold.
            while (true) {
                if (i3 < 15) {
                    Thread.sleep(500L);
                    if (responseReceived) {
                        responseReceived = false;
                        break;
                    }
                    i3++;
                } else {
                    break;
                }
            }

        } catch (Exception e) {
            LgeLog.e("LLWidget", "widget update failed: " + e);
        }
        // pushed even after a failure, or the updating mark would stay and the click intents
        // (set after the worker started) would never reach the widget
        views.setViewVisibility(R.id.updating, View.GONE);
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Looks storeId up in the mediator's cache and, if found, sets the cache's filter key to it. A
     * lookup that misses returns early without any request. The status request reads currentStore,
     * so it depends on the lookup having filled it.
     */
    private void loadStore(String storeId) {
        if (LaundryMediator.getInstance().getStoreCache() != null) {
            currentStore = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
            if (currentStore == null) {
                return;
            } else {
                LaundryMediator.getInstance().getStoreCache().setFilterKey(currentStore.getStoreId());
            }
        }
        // The callback runs asynchronously; it updates the shared views and then signals the
        // polling worker through responseReceived.
        NetworkModule.getInstance().communicateThinq2().getDeviceStatus(currentStore.getStoreId()).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) {
                // Unsuccessful responses and failures set nothing, so the worker waits out its
                // full polling time.
                if (response.isSuccessful()) {
                    try {
                        String responseString = ((ResponseBody) response.body()).string();
                        StoreStatus result = (StoreStatus) new Gson().fromJson(responseString, StoreStatus.class);
                        if (result != null) {
                            applyDeviceStatus(result);
                        }
                        bindStoreViews(context, views);
                        responseReceived = true;
                    } catch (Exception e) {
                        LgeLog.e("LLWidget", "store status handling failed: " + e);
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Both adapters are cleared first so a repeated response replaces the lists instead of adding
     * to them.
     */
    private void applyDeviceStatus(StoreStatus storeStatus) {
        this.currentStore.getWasherListAdapter().clearItems();
        this.currentStore.getDryerListAdapter().clearItems();

        if (storeStatus != null) {
            for (DeviceItem item : storeStatus.getResult()) {
                DeviceListAdapter adapter;
                // Washer is tested first, so an item reporting both kinds is counted only as a
                // washer; items that are neither are skipped.
                if (item.isWasher()) {
                    adapter = this.currentStore.getWasherListAdapter();
                } else if (!item.isDryer()) {
                    continue;
                } else {
                    adapter = this.currentStore.getDryerListAdapter();
                }
                adapter.addItem(item);
            }
        }
        this.currentStore.getWasherListAdapter().refresh();
        this.currentStore.getDryerListAdapter().refresh();
    }

    /**
     * Writes the store name plus available and total counts for each device kind. For example, 3
     * of 5 washers free gives "3", "5" and the available string, while 0 of 4 dryers free gives
     * "0", "4" and the unavailable string.
     */
    private void bindStoreViews(Context context, RemoteViews views) {
        views.setTextViewText(R.id.storeName, this.currentStore.getName());
        views.setTextViewText(R.id.tv_avail_washer, Integer.toString(this.currentStore.getWasherListAdapter().countAvailable()));
        views.setTextViewText(R.id.tv_total_washer, Integer.toString(this.currentStore.getWasherListAdapter().getCount()));

        String status;
        if (this.currentStore.getWasherListAdapter().countAvailable() > 0) {
            status = context.getResources().getString(R.string.available);
        } else {
            status = context.getResources().getString(R.string.unavailable);
        }
        views.setTextViewText(R.id.tv_washer_status, status);

        views.setTextViewText(R.id.tv_avail_dryer, Integer.toString(this.currentStore.getDryerListAdapter().countAvailable()));
        views.setTextViewText(R.id.tv_total_dryer, Integer.toString(this.currentStore.getDryerListAdapter().getCount()));

        if (this.currentStore.getDryerListAdapter().countAvailable() > 0) {
            status = context.getResources().getString(R.string.available);
        } else {
            status = context.getResources().getString(R.string.unavailable);
        }
        views.setTextViewText(R.id.tv_dryer_status, status);
    }

    /**
     * The updating mark is pushed at once, while the click intents are set on the views after the
     * worker has started. They reach the widget only with the worker's final push.
     */
    void refreshWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId, String storeId) {
        LgeLog.e("LLWidget", "##### updateAppWidget  Widget Id : " + appWidgetId + "  Store Id : " + storeId);
        views = new RemoteViews(context.getPackageName(), R.layout.widget_store);
        this.context = context;
        LaundryMediator.getInstance().init(context);
        currentStore = null;
        views.setViewVisibility(R.id.updating, View.VISIBLE);
        appWidgetManager.updateAppWidget(appWidgetId, views);

        AppSettings appSettings = new AppSettings.Builder(SecurityChecker.AppType.LG_LAUNDRY_MANAGER).build();
        securityCallback = new SecurityVerifyCallback();
        new SecurityCheckerNative(context, securityCallback, appSettings).verifyAsync();

        // The security check and the worker start together, so the worker's first 1 s pause gives
        // the verification time to install the network module before any status request.
        new Thread(() -> waitAndUpdateWidget(storeId, appWidgetManager, appWidgetId)).start();

        Intent launchIntent = new Intent("android.intent.action.MAIN");
        launchIntent.addCategory("android.intent.category.LAUNCHER");
        launchIntent.setComponent(new ComponentName(context, IntroActivity.class));
        // The flag value 33554432 is PendingIntent.FLAG_IMMUTABLE; request code 0 makes every
        // widget share one launch intent, which is fine because they all open the same screen.
        PendingIntent launchPendingIntent = PendingIntent.getActivity(context, 0, launchIntent, 33554432);
        views.setOnClickPendingIntent(R.id.widget_main, launchPendingIntent);

        Intent refreshIntent = new Intent(context, LLWidget.class);
        refreshIntent.setAction("com.lge.lglaundrymanager.widget_refresh");
        refreshIntent.putExtra("appWidgetId", appWidgetId);
        // The refresh action is handled in onReceive, so it has to be delivered as a broadcast
        PendingIntent refreshPendingIntent = PendingIntent.getBroadcast(context, appWidgetId, refreshIntent, 33554432);
        // Using appWidgetId as the request code keeps one PendingIntent per widget; intents that
        // differ only in extras would otherwise be merged and carry the wrong id.
        views.setOnClickPendingIntent(R.id.widget_refresh, refreshPendingIntent);
    }

    public void onDisabled(Context context2) {
    }

    public void onEnabled(Context context2) {
    }

    /**
     * Intents with an action and a nonzero appWidgetId extra are handled here; other actions with
     * a valid id are ignored. The rest go to the default provider handling.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            LgeLog.e("LLWidget", "##### ACTION : " + action);
            // A missing extra reads as 0, which is also the invalid widget id.
            int appWidgetId = intent.getIntExtra("appWidgetId", 0);
            if (appWidgetId == 0) {
                // the system's own broadcasts (an update names its widgets in appWidgetIds) go to
                // the provider's handling, which calls onUpdate
                super.onReceive(context, intent);
                return;
            }
            AddedMyItems myItems = PreferenceUtils.getMyItems();
            if (action.equals("android.appwidget.action.APPWIDGET_DELETED")) {
                myItems.unMarkWidget(appWidgetId);
                PreferenceUtils.updateMyItems(myItems);
                new AppWidgetHost(context, 0).deleteAppWidgetId(appWidgetId);
            } else if (action.equals("android.appwidget.action.APPWIDGET_UPDATE")) {
                Bundle widgetStoreInfo = intent.getExtras();
                String storeId = widgetStoreInfo.getString("storeID");
                // Only an empty storeID stops here with a toast; a null one goes on to be marked
                // and refreshed.
                if (storeId != null && storeId.equals("")) {
                    ToastUtils.showToast(context, context.getString(R.string.need_to_delete_widget), Toast.LENGTH_LONG);
                    return;
                }
                // Records the store-to-widget link before refreshing, so later refresh clicks and
                // system updates can find the store with containWidget.
                myItems.markWidget(storeId, appWidgetId);
                PreferenceUtils.updateMyItems(myItems);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                refreshWidget(context, appWidgetManager, appWidgetId, storeId);
            } else if (action.equals("com.lge.lglaundrymanager.widget_refresh")) {
                // The refresh button carries only the widget id, so the store is looked up from
                // the saved mapping.
                String storeId = myItems.containWidget(appWidgetId);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
                refreshWidget(context, appWidgetManager, appWidgetId, storeId);
            }
        } else {
            super.onReceive(context, intent);
        }
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each widget is refreshed with the store it was added for, on a receiver of its own, so
        // each worker thread keeps its own store and views.
        for (int appWidgetId : appWidgetIds) {
            new LLWidget().refreshWidget(context, appWidgetManager, appWidgetId, PreferenceUtils.getMyItems().containWidget(appWidgetId));
        }
    }
}
