/*
 * Shows one laundry store's washers and dryers in two swipeable list tabs, with summary counts, a
 * favourite toggle, quick reservation and quick start. Device status is fetched over HTTP in
 * loadDeviceStatus, split into the store's washer and dryer adapters by applyStoreStatus, and
 * summarised by updateStatusViews. Pushed IoT messages patch single devices through
 * handleDeviceEvent. onResume reruns setupStore, reloads the lists and can open the device detail
 * view for a deviceId passed in the intent. The static appContext and swipeRefresh fields are
 * shared with the static tab fragment, and a configuration change replaces the activity with a
 * fresh one on the same tab.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.NewDeviceDetailView;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.model.StoreStatus;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.ui.widget.SlidingTabLayout;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.StateListener;

import app.dialog.DialogType;
import app.iot.AwsIotService;
import app.laundry.LaundryMediator;
import app.laundry.ui.DeviceListAdapter;
import ui.base.BaseActivity;

import java.util.Locale;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreMainActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, DeviceListener, StateListener {

    /**
     * Set to the current instance in onCreate and onResume and returned by getAppContext for
     * toasts. It is static, so it outlives one instance, which is why onDestroy clears it only
     * while it still points at the instance being destroyed.
     */
    private static Context appContext;
    private ViewPager viewPager;
    private Disposable deviceEvents;
    /**
     * Created once in setupViewPager and reused by later setupStore calls, so the washer and dryer
     * fragments and their bound adapters survive repeated resumes.
     */
    private TabPagerAdapter tabAdapter;
    SlidingTabLayout tabLayout;
    BaseToolBar toolBar;
    private LinearLayout baseLayer;
    private View washerOverview, dryerOverview;
    /**
     * Static so StoreTabFragment, a static nested class, can switch pull-to-refresh on and off
     * from its scroll listener; onResume finds it again because another instance's initViews may
     * have pointed it at that instance's layout.
     */
    static SwipeRefreshLayout swipeRefresh;
    private TextView washerCountText;
    private TextView dryerCountText;
    private TextView washerAvailText,dryerAvailText,washerStatusText,dryerStatusText;
    private ImageButton storeInfoButton;
    private ImageButton favoriteButton;
    private ImageView washerIcon, dryerIcon;
    private Button reservationButton, quickStartButton;
    private StoreItem storeItem;
    private String storeId;
    private DeviceItem selectedDevice;
    /**
     * Built only in setupStore, and only when a store is present; onBackPressed, the quick actions
     * and the popup listeners dereference it without a null check.
     */
    private NewDeviceDetailView deviceDetailView = null;
    private int blueTextColor, redTextColor;
    private String deviceTypeLabel = "";
    private String deviceName = "";
    private String availableText, unavailableText;
    protected NetworkChangeCallback networkCallback;
    /**
     * Keeps register and unregister paired across repeated onResume and onPause calls, because
     * ConnectivityManager rejects registering the same callback twice and unregistering one that
     * is not registered.
     */
    private boolean networkCallbackRegistered = false;
    LoadingHandler loadingHandler = null;
    /**
     * Current pager page, 0 for washers and 1 for dryers; updated by the page listener, restored
     * from the TabIndex extra in onResume and passed on by onConfigurationChanged.
     */
    int tabIndex = 0;

    /**
     * CLEAR_TOP with SINGLE_TOP brings an existing LocationDetailActivity in the back stack
     * forward instead of stacking a second one.
     */
    private void openStoreDetail(View view) {
        final Intent intent = new Intent(activityContext, LocationDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

    }

    /**
     * Each call posts the start-loading message and sends one request for the selected store's
     * device status. On a successful response it rebuilds both lists and posts the delayed stop
     * message. A failed call or a non-success response shows a popup whose dismiss listener calls
     * this method again.
     */
    private void loadDeviceStatus() {
        // 0: start loading
        sendLoadingMessage(0, 0);

        // Points the store cache's filter at this store before the request goes out; the step is
        // skipped when the mediator has no cache.
        if(LaundryMediator.getInstance().getStoreCache() != null) LaundryMediator.getInstance().getStoreCache().setFilterKey(storeItem.getStoreId());

        NetworkModule.getInstance().communicateThinq2().getDeviceStatus(storeItem.getStoreId()).enqueue(new Callback() {
            // Both retry helpers restart the whole load, including a new start-loading message.
            private void retryFromFailure() {
                loadDeviceStatus();
            }

            private void retryFromError() {
                loadDeviceStatus();
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("StoreMainActivity", "getStoreInfo fail - " + t.getMessage());

                // Hands the popup a dismiss listener that retries, so each network failure leads
                // to another attempt once the popup is closed.
                showPopupSafely(() -> retryFromFailure());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is read once into a string so the same text can be parsed by
                        // Gson and then logged.
                        String strResponse = ((ResponseBody) response.body()).string();
                        StoreStatus storestatus = new Gson().fromJson(strResponse, StoreStatus.class);
                        if (storestatus != null) {
                            // A parse or apply error is caught below and logged, and leaves the
                            // lists as they were or half rebuilt.
                            applyStoreStatus(storestatus);
                        } else {
                            LgeLog.e("storestatus is null");
                        }
                        LgeLog.d("storestatus " + strResponse);
                    } catch (Exception e) {
                        LgeLog.e("devicelist err", e);
                    }
                } else {
                    try {
                        // Shows the server's error body in a toast; if reading it throws, the
                        // exception message is shown instead, and the retry popup follows either
                        // way.
                        ToastUtils.showToast(getApplicationContext(), "get device list err - " + response.errorBody().string(), Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        ToastUtils.showToast(getApplicationContext(), "get device list err - " + e.getMessage(), Toast.LENGTH_SHORT);
                    }
                    showPopupSafely(() -> retryFromError());
                    LgeLog.w("onResponse: error - %s" + response.errorBody());
                }

                // 1: stop loading
                sendLoadingMessage(1, 1000);
            }
        });
    }

    private void registerNetworkCallback() {
        if (networkCallbackRegistered) return;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A request built with no changes uses the builder's default capabilities, so the callback
        // hears about any network matching those rather than one chosen network.
        connManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
        networkCallbackRegistered = true;
    }

    // requestCode 10: swipe refresh, otherwise toolbar refresh
    private void refreshItems(int requestCode) {
        Log.e("StoreMainActivity", "##### onRefreshItems");
        // Logs both adapters' current devices before the reload replaces them.
        this.storeItem.getWasherListAdapter().logDevices();
        this.storeItem.getDryerListAdapter().logDevices();

        // Example: onSwipeRefresh passes 10, which turns the swipe spinner on unless the gesture
        // already did; onToolBarRefresh passes 11, which shows the toolbar progress instead. Both
        // are turned off by the delayed stop message from loadDeviceStatus.
        if (requestCode == 10) {
            if (!swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(true);
        } else {
            toolBar.showRefreshProgress();
        }

        loadDeviceStatus();
    }

    private void setupReservationButton() {
        LgeLog.d("register_QuickReserve_OnClickListener, define");
        reservationButton.setOnClickListener(view -> onQuickReserveClick(view));
    }

    private void setupQuickStartButton() {
        quickStartButton.setOnClickListener(view -> onQuickStartClick(view));
    }

    private void setupToolBar() {
        toolBar = findViewById(R.id.toolbar);
        // Back runs the same path as the system back key, so an open detail view is closed first.
        toolBar.setBackButtonOnClickListener(view -> onToolBarBack(view));
        toolBar.setRefreshButtonClickListenr(view -> onToolBarRefresh(view));
    }

    /**
     * Empties both adapters and refills them from the response. Example: a result with three
     * washers, two dryers and one device of neither type gives a washer count of 3 and a dryer
     * count of 2; the sixth device is only logged.
     */
    private void applyStoreStatus(StoreStatus storeStatus) {
        storeItem.getWasherListAdapter().clearItems();
        storeItem.getDryerListAdapter().clearItems();

        if (storeStatus != null) {
            for (DeviceItem device : storeStatus.getResult()) {
                DeviceListAdapter deviceListAdapter;

                // Washer is tested first, so a device reporting both types lands only in the
                // washer list.
                if (device.isWasher()) {
                    deviceListAdapter = storeItem.getWasherListAdapter();
                } else if (device.isDryer()) {
                    deviceListAdapter = storeItem.getDryerListAdapter();
                } else {
                    LgeLog.d("fail getDevice info " + device.getDeviceId());
                    continue;
                }

                deviceListAdapter.addItem(device);
            }
        }
        // Runs even when storeStatus is null, which leaves both lists empty and the summary
        // showing zero.
        storeItem.sortData();
        updateStatusViews();
    }

    /**
     * Recomputes every summary view from the adapters: favourite state from the stored
     * preferences, totals, available counts, status word, badge and icon, the spoken descriptions,
     * and the reservation button.
     */
    private void updateStatusViews() {
        if(isFavoriteStore(storeItem.getStoreId())){
            LgeLog.e("Founded My Favorite Store and Changed Image");
            favoriteButton.setSelected(true);
        } else
            favoriteButton.setSelected(false);

        washerCountText.setText(storeItem.getWasherListAdapter().getCount() + "");
        dryerCountText.setText(storeItem.getDryerListAdapter().getCount() + "");
        washerAvailText.setText(storeItem.getWasherListAdapter().countAvailable() + "");
        dryerAvailText.setText(storeItem.getDryerListAdapter().countAvailable() + "");

        // Example: five washers with none available show the unavailable word on the gray badge
        // with the dimmed icon; a single available washer switches all three to the available
        // look.
        if (storeItem.getWasherListAdapter().countAvailable() > 0) {
            washerStatusText.setText(availableText);
            washerStatusText.setBackgroundResource(R.drawable.round_background);
            washerIcon.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.ic_washer));

        } else {
            washerStatusText.setText(unavailableText);
            washerStatusText.setBackgroundResource(R.drawable.round_background_gray);
            washerIcon.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.ic_washer_dim));
        }
        if (storeItem.getDryerListAdapter().countAvailable() > 0) {
            dryerStatusText.setText(availableText);
            dryerStatusText.setBackgroundResource(R.drawable.round_background);
            dryerIcon.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.ic_dryer));
        } else {
            dryerStatusText.setText(unavailableText);
            dryerStatusText.setBackgroundResource(R.drawable.round_background_gray);
            dryerIcon.setImageDrawable(activityContext.getResources().getDrawable(R.drawable.ic_dryer_dim));

        }
        // The spoken description is the status word followed by the formatted string filled with
        // the available count and the total, for example 2 and 5.
        washerOverview.setContentDescription(washerStatusText.getText() + getString(R.string.accessibility_washer_overview, storeItem.getWasherListAdapter().countAvailable(), storeItem.getWasherListAdapter().getCount()));
        dryerOverview.setContentDescription(dryerStatusText.getText() + getString(R.string.accessibility_dryer_overview, storeItem.getDryerListAdapter().countAvailable(), storeItem.getDryerListAdapter().getCount()));

        // Showing / Hiding reservation button
        updateReservationButtonVisibility();
    }

    /**
     * Reads the colours and the two status words, finds every summary view and attaches the click
     * handlers. It runs on every setupStore call, so the views are looked up and the listeners
     * replaced each time.
     */
    private void initViews() {
        blueTextColor = activityContext.getResources().getColor(R.color.blue_txt);
        redTextColor = activityContext.getResources().getColor(R.color.red);
        availableText = activityContext.getResources().getString(R.string.available);
        unavailableText = activityContext.getResources().getString(R.string.unavailable);

        baseLayer = findViewById(R.id.activity_main_base_layer);

        washerCountText = findViewById(R.id.tv_total_washer);
        dryerCountText = findViewById(R.id.tv_total_dryer);
        washerAvailText = findViewById(R.id.tv_avail_washer);
        dryerAvailText = findViewById(R.id.tv_avail_dryer);
        washerOverview = findViewById(R.id.layout_washer_overview);
        dryerOverview = findViewById(R.id.layout_dryer_overview);
        storeInfoButton = findViewById(R.id.btn_storeInfo);
        favoriteButton = findViewById(R.id.btn_favoriteStore);
        washerIcon = findViewById(R.id.ic_washer);
        dryerIcon = findViewById(R.id.ic_dryer);

        washerStatusText = findViewById(R.id.tv_washer_status);
        dryerStatusText = findViewById(R.id.tv_dryer_status);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.blue_background);
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());

        this.washerIcon.setOnClickListener(view -> onWasherTabClick(view));
        this.dryerIcon.setOnClickListener(view -> onDryerTabClick(view));
        storeInfoButton.setOnClickListener(view -> openStoreDetail(view));

        // Toggles the mediator's selected store in the stored favourites, saves the list and shows
        // a notice dialog for the new state.
        favoriteButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // Reads the mediator's selected store rather than storeItem; setupStore makes the
                // two match when the mediator slot was empty.
                StoreItem store = LaundryMediator.getInstance().getSelectedStore();
                String storeId = store.getStoreId();
                String storeName = store.getName() != null ? store.getName() : "";
                LgeLog.d("Register My Favorite StoreID : " + storeId);

                AddedMyItems items = PreferenceUtils.getMyItems();
                BaseActivity dialog;
                DialogType type;
                // The notice dialog only informs, so its button listener does nothing.
                View.OnClickListener okListener = view2 -> {
                };

                if (!isFavoriteStore(storeId)) {
                    // When the favourite list is full, only a toast is shown, and neither the
                    // button state nor the stored list changes.
                    if (items.isFavoriteStoreFull()) {
                        ToastUtils.showToast(activityContext, activityContext.getString(R.string.max_favorite_stores), Toast.LENGTH_SHORT);
                        return;
                    }

                    LgeLog.d("Register My Favorite Store");
                    // The button is switched before saving so the screen shows the new state at
                    // once; the modified list is then written back through PreferenceUtils.
                    favoriteButton.setSelected(true);
                    items.addStore(storeId);
                    PreferenceUtils.updateMyItems(items);

                    dialog = StoreMainActivity.this;
                    type = DialogType.REGISTER_FAVORITE_SOTRE_NOTI;
                } else {
                    LgeLog.d("UnRegister My Favorite Store");
                    favoriteButton.setSelected(false);
                    items.removeStore(storeId);
                    PreferenceUtils.updateMyItems(items);

                    dialog = StoreMainActivity.this;
                    type = DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI;
                }
                dialog.showAlertDialog(type, null, okListener);
            }
        });

        this.reservationButton = findViewById(R.id.quick_reservation);
        setupReservationButton();
        // Uses whatever the adapters hold at this point; updateStatusViews calls it again after
        // each load.
        updateReservationButtonVisibility();

        this.quickStartButton = findViewById(R.id.quick_start);
        setupQuickStartButton();

        // Boolean.valueOf returns true only for "true" in any letter case, so the default "false"
        // and any other stored text keep the quick start button gone.
        Boolean isHidden = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false"));
        if (isHidden) {
            quickStartButton.setVisibility(View.VISIBLE);
        } else {
            quickStartButton.setVisibility(View.GONE);
        }
    }

    /**
     * The button shows only when the hidden_reservation preference reads true and at least one
     * washer or dryer counts as an app-pay device. Example: with the flag true, no app-pay washers
     * and one app-pay dryer, it is visible; with the flag false it stays gone whatever the devices
     * are.
     */
    private void updateReservationButtonVisibility() {
        Boolean isHidden = Boolean.valueOf(PreferenceUtils.getString("hidden_reservation", "false"));
        if (isHidden) {
            boolean appModeWasher = hasAppModeDevice(0);
            boolean appModeDryer = hasAppModeDevice(1);
            LgeLog.d("StoreMainActivity", "appModeWasher is exist? ="+appModeWasher);
            LgeLog.d("StoreMainActivity", "appModeDryer is exist? ="+appModeDryer);
            if (appModeWasher || appModeDryer) {
                reservationButton.setVisibility(View.VISIBLE);
            }else{
                reservationButton.setVisibility(View.GONE);
            }
        } else {
            reservationButton.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the screen for the current store: toolbar, summary views, detail view, mediator
     * selection, title, counts and pager. onCreate calls it, and onResume calls it again on every
     * resume, or twice when a refresh is pending.
     */
    private void setupStore() {
        setupToolBar();
        initViews();

        // Created only once, so later calls keep the same detail view and its listener.
        if (deviceDetailView == null && storeItem != null) {
            deviceDetailView = new NewDeviceDetailView(this, getApplicationContext(), storeItem.getStoreId());
            deviceDetailView.setOnDeviceDetailEventListener(this);
        }
        if (storeItem != null) {
            // Puts this store into the mediator only when no store, or a store without an id, is
            // selected. A different store already selected is left in place, and its id becomes
            // the cache filter.
            if(LaundryMediator.getInstance().getSelectedStore() == null || LaundryMediator.getInstance().getSelectedStore().getStoreId() == null){
                LaundryMediator.getInstance().setSelectedStore(storeItem);
            }
            LaundryMediator.getInstance().getStoreCache().setFilterKey(LaundryMediator.getInstance().getSelectedStore().getStoreId());

            toolBar.setTitle(storeItem.getName());
            updateStatusViews();
        }

        // The first setupViewPager builds TabPagerAdapter, whose constructor reads storeItem's
        // adapters, so storeItem has to be set by then.
        setupViewPager();
    }

    /**
     * Skips the popup once the activity is finishing, and swallows BadTokenException, which the
     * window manager throws when the activity's window is no longer valid. In both cases the
     * dismiss listener, and any retry it would start, never runs.
     */
    private void showPopupSafely(PopupWindow.OnDismissListener onDismissListener) {
        if (!isFinishing()) {
            try {
                showPopupOnUiThread(onDismissListener);
            } catch (WindowManager.BadTokenException e) {
                Log.e("StoreMainActivity", "Failed to showNetworkLostDialog due to BadTokenException");
            }
        }
    }

    private void unregisterNetworkCallback() {
        if (!networkCallbackRegistered) return;
        ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        connManager.unregisterNetworkCallback(networkCallback);
        networkCallbackRegistered = false;
    }

    /**
     * Starts the launcher activity in a new, cleared task and then ends the process with
     * System.exit(0), so all static state in the process, appContext included, starts fresh.
     */
    private void restartApplication() {

        LgeLog.d("StoreMainActivity", "RestartApplication");

        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }

    /**
     * Sends the language update and, after any response, restarts the app 1000 ms later, whether
     * or not the body could be read. A failed call is only logged, and no restart happens.
     */
    private void updateLanguage() {
        LgeLog.d("StoreMainActivity", "Update Language");
        NetworkModule.getInstance().communicateDevice(null, null, null).putUpdateLang().enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("Update Language - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (response != null && response.body() != null) {
                        LgeLog.e("Update Language - " + ((ResponseBody) response.body()).string());
                    } else {
                        LgeLog.e("Update Language - response or response.body null!");
                    }
                } catch (Exception e) {
                    LgeLog.e("Main setReserve - error", e);
                } finally {
                    // The restart sits in finally so that an exception while reading the body
                    // still leads to a restart.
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
     * tabIndex 0 selects washers and any other value selects dryers. A zero available count
     * returns null at once; otherwise the adapter's findFirstAvailable picks the device. Example:
     * on the dryer page with three available dryers, the dryer adapter chooses which one.
     */
    private DeviceItem getAvailableDevice(int tabIndex) {
        DeviceListAdapter cur;
        if (tabIndex == 0) {
            int count = storeItem.getWasherListAdapter().countAvailable();
            LgeLog.e("##### getAvailable Washer : " + count);
            if (count == 0) return null;
            cur = storeItem.getWasherListAdapter();
        } else {
            int count = storeItem.getDryerListAdapter().countAvailable();
            LgeLog.e("##### getAvailable Dryer : " + count);
            if (count == 0) return null;
            cur = storeItem.getDryerListAdapter();
        }
        return cur.findFirstAvailable();
    }

    /**
     * Same washer or dryer choice as getAvailableDevice, but it counts with countDeviceAvailable
     * and picks through findFirstAvailableAppPay, the device used for a quick reservation.
     */
    private DeviceItem getReservableDevice(int tabIndex) {
        DeviceListAdapter cur;
        if (tabIndex == 0) {
            int count = storeItem.getWasherListAdapter().countDeviceAvailable();
            LgeLog.e("##### getReservable Washer : " + count);
            if (count == 0) return null;
            cur = storeItem.getWasherListAdapter();
        } else {
            int count = storeItem.getDryerListAdapter().countDeviceAvailable();
            LgeLog.e("##### getReservable Dryer : " + count);
            if (count == 0) return null;
            cur = storeItem.getDryerListAdapter();
        }
        return cur.findFirstAvailableAppPay();
    }

    /**
     * Returns null after the instance that set it is destroyed and before another one sets it
     * again.
     */
    static public Context getAppContext() {
        return appContext;
    }

    private void setupViewPager() {
        if (tabAdapter == null) {
            tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
        }
        viewPager = findViewById(R.id.container);
        // Runs on every resume; the listeners of the last run are dropped before new ones are added.
        viewPager.clearOnPageChangeListeners();
        viewPager.setAdapter(tabAdapter);
        // Restores the saved page, for example 1 after a configuration change made on the dryer
        // tab.
        viewPager.setCurrentItem(tabIndex);

        // Give the SlidingTabLayout the ViewPager
        tabLayout = findViewById(R.id.tabs);
        tabLayout.setDistributeEvenly(true);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.transparent, null));
        tabLayout.setViewPager(viewPager);

        // The tab strip's background image marks the selected tab, since the indicator colour is
        // set to transparent above; the same choice is repeated in the page listener.
        if (viewPager.getCurrentItem() == 0) {
            tabLayout.setBackgroundResource(R.drawable.tab_washer_img_source);
        } else {
            tabLayout.setBackgroundResource(R.drawable.tab_dryer_img_source);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                // Keeps tabIndex in step with swipes and icon taps so that onConfigurationChanged
                // can pass the current page on.
                tabIndex = i;
                if (i == 0) {
                    tabLayout.setBackgroundResource(R.drawable.tab_washer_img_source);
                } else {
                    tabLayout.setBackgroundResource(R.drawable.tab_dryer_img_source);
                }
            }
        });
    }

    /**
     * True when the washer list (index 0) or dryer list (any other index) has at least one app-pay
     * device, as counted by countAppPayDevices.
     */
    private boolean hasAppModeDevice(int tabIndex) {
        int count = 0;
        if (tabIndex == 0) {
            count = storeItem.getWasherListAdapter().countAppPayDevices();
            LgeLog.e("##### getAppModeDevice Washer : " + count);
        } else {
            count = storeItem.getDryerListAdapter().countAppPayDevices();
            LgeLog.e("##### getAppModeDevice Dryer : " + count);
        }
        if (count == 0) return false;
        return true;
    }

    /**
     * Called through runOnUiThread from handleDeviceEvent after selectedDevice was patched in
     * place.
     */
    private void refreshDeviceDetail() {
        deviceDetailView.setDeviceDetailData(selectedDevice);
    }

    /**
     * Runs on the UI thread after a pushed message patched a washer; updateStatusViews recomputes
     * both summaries and the reservation button before the washer texts are set.
     */
    private void refreshWasherCount() {
        updateStatusViews();
        washerAvailText.setText("" + storeItem.getWasherListAdapter().countAvailable());
        washerOverview.setContentDescription(washerStatusText.getText() + getString(R.string.accessibility_washer_overview, storeItem.getWasherListAdapter().countAvailable(), storeItem.getWasherListAdapter().getCount()));
    }

    private void refreshDryerCount() {
        updateStatusViews();
        dryerAvailText.setText("" + storeItem.getDryerListAdapter().countAvailable());
        dryerOverview.setContentDescription(dryerStatusText.getText() + getString(R.string.accessibility_dryer_overview, storeItem.getDryerListAdapter().countAvailable(), storeItem.getDryerListAdapter().getCount()));
    }

    /**
     * Handles one pushed IoT message. Messages lacking type, deviceId or data are dropped.
     * Registration, update and deletion types reload the whole store; any other type patches the
     * one device from data.state.reported, in the open detail view, the payment alarms and the
     * matching list.
     */
    private void handleDeviceEvent(JsonObject data) {
        // parse
        if(!(data.has("type") && data.has("deviceId") && data.has("data"))) return;

        String type = data.get("type").getAsString();
        // These three types lead to a full loadDeviceStatus rather than a single-device patch, and
        // only while a store is selected.
        if(type.equals("device_registered") || type.equals("device_updated") || type.equals("device_deleted")){
            if(LaundryMediator.getInstance().getSelectedStore() != null){
                loadDeviceStatus();
            }
            return;
        }
        String deviceId = data.get("deviceId").getAsString();
        // Walks data.state.reported; the reported object is what every update below receives.
        JsonObject state = data.getAsJsonObject("data");
        JsonObject dstate = state.getAsJsonObject("state");
        JsonObject reported = dstate.getAsJsonObject("reported");
        LgeLog.d("type:"+type+" deviceId:"+deviceId);

        // The open detail view is refreshed only when it shows the device id named in the message.
        if(deviceDetailView != null && deviceDetailView.getVisibility() == View.VISIBLE){
            if(selectedDevice != null){
                if(deviceId.equals(selectedDevice.getDeviceId())){
                    selectedDevice.update(reported);
                    runOnUiThread(() -> refreshDeviceDetail());
                }
            }
        }

        // handle alarms
        LaundryMediator.getInstance().getPaymentAlarms().updateDevice(deviceId, reported);

        // update adapter & redraw
        if(this.storeItem.getWasherListAdapter().updateItem(deviceId, reported)) {
            runOnUiThread(() -> refreshWasherCount());
        } else if(this.storeItem.getDryerListAdapter().updateItem(deviceId, reported)) {
            runOnUiThread(() -> refreshDryerCount());
        }

    }

    /**
     * The restriction dialog's first listener reloads the detail view with the selected device;
     * the second does nothing.
     */
    private void onRestrictPopupPositive(View v) {
        deviceDetailView.setDeviceDetailData(selectedDevice);
    }

    private static void onRestrictPopupNegative(View v) {
    }

    private void onReservationConfirmed(View v) {
        deviceDetailView.setDeviceDetailData(selectedDevice);
    }

    /**
     * Shows the detail view and hides the rest of the screen from accessibility services. It then
     * loads the device, starts monitoring for the reservation-confirm flow and attaches the
     * reserve listener.
     */
    private void showReservationPopup(View v) {
        LgeLog.d("register_QuickReserve_OnClickListener, popup click");
        deviceDetailView.setVisibility(View.VISIBLE);
        if(baseLayer!=null) {
            baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        deviceDetailView.setDeviceDetailData(selectedDevice);
        deviceDetailView.getDeviceMonitoring(DialogType.RESERVATION_CONFIRM);
        deviceDetailView.register_ReserveDevice_OnClickLitener();
    }

    /**
     * Uses the page on screen, not tabIndex, to choose between washers and dryers. With no
     * reservable device it only shows a toast.
     */
    private void onQuickReserveClick(View view) {
        LgeLog.d("register_QuickReserve_OnClickListener, click");
        selectedDevice = getReservableDevice(viewPager.getCurrentItem());
        final String storeName = LaundryMediator.getInstance().getSelectedStore().getName() != null ? LaundryMediator.getInstance().getSelectedStore().getName() : "";
        if (selectedDevice != null) {
            LgeLog.d("register_QuickReserve_OnClickListener, start");
            AddedMyItems items = PreferenceUtils.getMyItems();
            // When the stored reservation count is at or above DEFAULT_RESERVATION_TICKETS, the
            // restriction dialog is shown and no confirmation is offered.
            if (items.getReservationSize() >= Constants.DEFAULT_RESERVATION_TICKETS.intValue()) {
                LgeLog.d("StoreMainActivity", "Main register_ReserveDevice_OnClickLitener, Restrict Popup");
                LgeLog.d("StoreMainActivity", "Main register_ReserveDevice_OnClickLitener, items.getReservationSize() =" + items.getReservationSize());
                showAlertDialog(DialogType.ERROR_RESTRICT_SET_RESERVE_RESPONSE, v -> onRestrictPopupPositive(v), v -> onRestrictPopupNegative(v));
            } else {
                // The bundle fills the confirm dialog with the device name and the localised
                // washer or dryer word.
                Bundle msgs = new Bundle();

                msgs.putString("name", selectedDevice.getName());
                msgs.putString("type", getString(selectedDevice.isWasher() ? R.string.text_washer : R.string.text_dryer));

                deviceName = selectedDevice.getName();
                deviceTypeLabel = selectedDevice.isWasher() ? "Washer" : "Dryer";

                // The first listener only refreshes the detail data; the second opens the detail
                // view for the reservation.
                showAlertDialogWithBundle(DialogType.RESERVATION_CONFIRM, v -> onReservationConfirmed(v), v -> showReservationPopup(v), msgs);
            }
        }else{
            ToastUtils.showToast(getAppContext(), getString(R.string.no_available_device_reservation), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Picks the first available device on the page shown and asks for confirmation; the second
     * dialog listener opens the QR scanner for that device. With no available device only a toast
     * is shown.
     */
    private void onQuickStartClick(View view) {
        selectedDevice = getAvailableDevice(viewPager.getCurrentItem());
        final String storeName = LaundryMediator.getInstance().getSelectedStore().getName() != null ? LaundryMediator.getInstance().getSelectedStore().getName() : "";
        if (selectedDevice != null) {
            Bundle msgs = new Bundle();
            msgs.putString("name", selectedDevice.getName());
            // type1 is the start phrase and type2 the device word, both chosen by isWasher.
            msgs.putString("type1", getString(selectedDevice.isWasher() ? R.string.get_started: R.string.title_start_drying));
            msgs.putString("type2", getString(selectedDevice.isWasher() ? R.string.text_washer : R.string.text_dryer));

            deviceName = selectedDevice.getName();
            deviceTypeLabel = selectedDevice.isWasher() ? "Washer" : "Dryer";

            showAlertDialogWithBundle(DialogType.PAY_START_CONFIRM, v -> onQuickStartConfirmed(v), v -> openQrScanner(v), msgs);
        }else{
            ToastUtils.showToast(getAppContext(), getString(R.string.no_available_device_quickstart), Toast.LENGTH_SHORT);
        }
    }

    private void onQuickStartConfirmed(View v) {
        deviceDetailView.setDeviceDetailData(selectedDevice);
    }

    /**
     * Passes the chosen device's id to the scanner; CLEAR_TOP with SINGLE_TOP reuses a scanner
     * already in the back stack.
     */
    private void openQrScanner(View v) {
        Intent intent = new Intent(activityContext, ScanQRCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("selectedDeviceId", selectedDevice.getDeviceId());
        startActivity(intent);
    }

    private void onToolBarBack(View v) {
        onBackPressed();
    }

    private void onToolBarRefresh(View v) {
        refreshItems(11);
    }

    private void onSwipeRefresh() {
        refreshItems(10);
    }

    private void onWasherTabClick(View v) {
        viewPager.setCurrentItem(0);
    }

    private void onDryerTabClick(View v) {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onItemSelected(AdapterView parent, View view, int position, long id) {

    }


    @Override
    public void onNothingSelected(AdapterView parent) {
        // Another interface callback
    }

    @Override
    public void onDeviceUpdated(DeviceItem item, String key) {
    }

    /**
     * Message 0 only logs and message 1 hides both progress indicators. The handler is created
     * here only when onCreate has not already created it.
     */
    void sendLoadingMessage(int id, int delay) {
        if(loadingHandler == null){
            loadingHandler = new LoadingHandler();
        }
        loadingHandler.sendEmptyMessageDelayed(id, (long)delay);
    }

    /**
     * Inner class, so it reaches toolBar and the shared swipeRefresh. onDestroy removes its
     * pending messages so that a delayed stop does not run after the activity is gone.
     */
    class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    LgeLog.d("StoreMainActivity","Start Loading");
                    break;
                case 1:
                    LgeLog.d("StoreMainActivity", "Stop Loading");
                    toolBar.hideRefreshProgress();
                    // swipeRefresh can be null once onDestroy has cleared it.
                    if (swipeRefresh != null && swipeRefresh.isRefreshing())
                        swipeRefresh.setRefreshing(false);

                    break;
            }
        }
    }

    /**
     * Two fixed pages, 0 for washers and 1 for dryers. Both fragments are created with the adapter
     * and bound to the store's list adapters in the constructor, so getItem always returns the
     * same two instances.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        private StoreTabFragment washerTab = StoreTabFragment.create();
        private StoreTabFragment dryerTab = StoreTabFragment.create();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
            washerTab.setDeviceAdapter(storeItem.getWasherListAdapter());
            dryerTab.setDeviceAdapter(storeItem.getDryerListAdapter());
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return washerTab;
                case 1:
                    return dryerTab;
            }
            // Positions other than 0 and 1 return null; getCount keeps the pager from asking for
            // them.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.text_washer);
                case 1:
                    return getString(R.string.text_dryer);
            }
            return "";

        }
    }

    /**
     * A plain list page whose device adapter is set from outside through setDeviceAdapter; the
     * argument bundle it is created with is empty.
     */
    public static class StoreTabFragment extends Fragment {

        DeviceListAdapter deviceAdapter = null;
        View rootView = null;

        public static StoreTabFragment create() {
            StoreTabFragment fragment = new StoreTabFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Binds at once if the view already exists; otherwise onCreateView binds the stored
         * adapter when the view is inflated.
         */
        public void setDeviceAdapter(DeviceListAdapter deviceAdapter) {
            this.deviceAdapter = deviceAdapter;
            if (rootView != null) {
                ListView lv = rootView.findViewById(R.id.list_device);
                lv.setAdapter(this.deviceAdapter);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_tabbed, container, false);
            if (deviceAdapter != null) {
                final ListView listView = rootView.findViewById(R.id.list_device);
                listView.setAdapter(deviceAdapter);
                listView.setVerticalScrollBarEnabled(false);
                listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    // Starts false and caches the last value sent, so setEnabled runs only when
                    // the at-top state changes.
                    private boolean refreshEnabled;

                    @Override
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Example: first row visible with its top at -20 px means the list is
                        // scrolled, so pull-to-refresh is disabled; at top 0 it is enabled. An
                        // empty list counts as top 0, so it can always be refreshed.
                        int top = listView.getChildCount() == 0 ? 0 : listView.getChildAt(0).getTop();
                        boolean newRefreshEnabled = firstVisibleItem == 0 && top >= 0;

                        // The static swipeRefresh is null once the activity has cleared it in
                        // onDestroy.
                        if (null != swipeRefresh && refreshEnabled != newRefreshEnabled) {
                            swipeRefresh.setEnabled(newRefreshEnabled);
                            refreshEnabled = newRefreshEnabled;
                        }
                    }
                });
            }

            return rootView;
        }
    }

    @Override
    public void onCancel() {
        // Asks both adapters to refresh their rows; nothing happens when no store was loaded.
        if (storeItem != null) {
            storeItem.getWasherListAdapter().refresh();
            storeItem.getDryerListAdapter().refresh();
        }
    }

    /**
     * Reads the stored favourites on every call, so the result reflects the latest toggle saved by
     * the favourite button.
     */
    public boolean isFavoriteStore(String storeId){
        AddedMyItems items = PreferenceUtils.getMyItems();
        return items.getIsStore(storeId);
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    @Override
    public void onSelectionChanged(boolean isModeSelect) {
        // Whatever isModeSelect is, the main layer is made visible to accessibility services
        // again, undoing the hide applied when the detail view opened.
        if(baseLayer!=null) {
            baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    @Override
    public void onDeviceSelected(DeviceItem item) {
        // Fills the detail view for the tapped device, with payment selection on and both the
        // reserve and payment listeners attached, then shows it over the hidden main layer.
        selectedDevice = item;
        LgeLog.e("Main onClick, device-id-" + item.getDeviceId());
        deviceDetailView.setConfirmPaymentSelect(true);
        deviceDetailView.setDeviceDetailData(selectedDevice);
        deviceDetailView.register_ReserveDevice_OnClickLitener();
        deviceDetailView.register_Payment_OnClickListener();
        deviceDetailView.setVisibility(View.VISIBLE);
        if(baseLayer!=null) {
            baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    @Override
    public void onBackPressed() {
        LgeLog.d("StoreMainActivity", "onBackPressed");
        // An open detail view is closed first. Otherwise, when the stored previousactivity is
        // "intro", the flag is cleared and SmartMainActivity opens with no transition before this
        // one finishes. Any other case takes the default back action.
        if (deviceDetailView.getVisibility() == View.VISIBLE) {
            deviceDetailView.setVisibility(View.GONE);
            if(baseLayer!=null) {
                baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }else if (PreferenceUtils.getString("previousactivity","").equals("intro")){
            PreferenceUtils.putString("previousactivity", "");
            Intent intent = new Intent(this, SmartMainActivity.class);
            startActivity(intent);
            overridePendingTransition(0, 0);
            this.finish();
        }else{
            super.onBackPressed();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the view with id img_qr_scan is handled; it opens the scanner without a device id.
        if (v.getId() == R.id.img_qr_scan) {
            Intent intent = new Intent(activityContext, ScanQRCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Compares the language saved in preferences with the locale's language and, when they
        // differ, saves the new codes and calls updateLanguage, which restarts the app. In every
        // case it then replaces this activity with a new instance on the same tab.
        super.onConfigurationChanged(newConfig);

        LgeLog.d("StoreMainActivity", "onConfigurationChanged");

        String currLanguageCode = PreferenceUtils.getString("country_lang_code", "US");
        // Example: a stored "ko-KR" splits to "ko". An empty stored value splits to a single empty
        // string, so lang_code is used instead.
        String[] currlanguageCodeArray = currLanguageCode.split("-");
        if (currlanguageCodeArray != null && !currlanguageCodeArray[0].isEmpty()) {
            currLanguageCode = currlanguageCodeArray[0];
        } else {
            currLanguageCode = PreferenceUtils.getString("lang_code", "en");
        }

        Locale locale = getApplicationContext().getResources().getConfiguration().locale;

        String strCountryCode;
        // When the hidden_selectconnectionserver flag reads true, the country comes from
        // Constants.LOCALE. Otherwise the stored country code is used, first filled in from the
        // current locale if it is empty.
        Boolean isHidden = Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false"));
        if (isHidden) {
            strCountryCode = Constants.LOCALE.getCountry();
        } else {
            if (PreferenceUtils.getString("country_code", "").equals("")) {
                PreferenceUtils.putString("country_code", locale.getCountry());
            }
            strCountryCode = PreferenceUtils.getString("country_code", "");
        }

        String strLanguageCode = locale.getLanguage();
        String strLanguageCountry;

        LgeLog.d("StoreMainActivity", "[Language] onConfigurationChanged, old LanguageCode =" + PreferenceUtils.getString("country_lang_code", "US"));
        LgeLog.d("StoreMainActivity", "[Language] onConfigurationChanged, new LanguageCode =" + CountryAndLangUtils.modifyLanguageCode(newConfig.locale.toString()));
        LgeLog.d("StoreMainActivity", "[Language] onConfigurationChanged, currLanguageCode =" + currLanguageCode);
        LgeLog.d("StoreMainActivity", "[Language] onConfigurationChanged, newLanguageCode =" + strLanguageCode);

        // Example: stored "ko-KR", locale language "en" and country "US" store "en-US" and "en"
        // and call updateLanguage. Stored "en-US" with locale language "en" changes nothing.
        if (strCountryCode != null && !currLanguageCode.equalsIgnoreCase(strLanguageCode)) {
            strLanguageCountry = strLanguageCode + "-" + strCountryCode;
            LgeLog.d("StoreMainActivity", "[Language] onConfigurationChanged, strLanguageCountry =" + strLanguageCountry);
            PreferenceUtils.putString("country_lang_code", strLanguageCountry);
            PreferenceUtils.putString("lang_code", strLanguageCode);
            updateLanguage();
        }

        // Whether or not the language changed, a new instance opens on the same tab through the
        // TabIndex extra, and its onCreate picks the layout for the new orientation.
        Intent i = new Intent();
        i.setClass(getApplicationContext(), StoreMainActivity.class);
        i.putExtra("TabIndex", tabIndex);
        startActivity(i);
        finish();

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LgeLog.d("StoreMainActivity", "onCreate");
        // When NetworkModule has no instance, control goes to IntroActivity and nothing else in
        // onCreate runs.
        if(NetworkModule.getInstance() == null){
            startActivity(new Intent(activityContext, IntroActivity.class));
            this.finish();
            return;
        }

        appContext = StoreMainActivity.this;
        networkCallback = new NetworkChangeCallback();

        this.storeItem = LaundryMediator.getInstance().getSelectedStore();
        if (this.storeItem != null) {
            // Registers this activity as context and selector on both of the store's list
            // adapters.
            this.storeItem.getDryerListAdapter().setContext(this);
            this.storeItem.getWasherListAdapter().setContext(this);
            this.storeItem.getDryerListAdapter().setSelector(this);
            this.storeItem.getWasherListAdapter().setSelector(this);
            storeId = this.storeItem.getStoreId();
        }

        // The layout follows the orientation at creation time; onConfigurationChanged replaces the
        // activity, so the choice is made again after rotation.
        int layoutId = getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT
                ? R.layout.activity_main
                : R.layout.activity_main_landscape;
        setContentView(layoutId);
        setupStore();
        if (loadingHandler == null) {
            loadingHandler = new LoadingHandler();
        }
        // Every onCreate adds a subscription, ended in onDestroy. Messages are cast to JsonObject
        // and handled in handleDeviceEvent.
        deviceEvents = AwsIotService.getInstance(getApplicationContext()).getKeyStoreProvider().subscribe(msg -> handleDeviceEvent((JsonObject) msg));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deviceEvents != null) {
            deviceEvents.dispose();
        }
        if (loadingHandler != null) {
            loadingHandler.removeCallbacksAndMessages(null);
        }
        // Only the instance that still owns the static fields clears them. A newer instance, such
        // as the one started from onConfigurationChanged, has already replaced appContext and
        // keeps its references.
        if (appContext == this) {
            appContext = null;
            swipeRefresh = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that the next onResume reads its deviceId, type, TabIndex and
        // pay extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LgeLog.d("StoreMainActivity", "onPause");
        // Closes an open detail view and restores accessibility for the main layer, then stops
        // listening for network changes until the next resume.
        if(deviceDetailView != null && deviceDetailView.getVisibility() == View.VISIBLE){
            LgeLog.d("StoreMainActivity", "mDeviceDetailView is GONE");
            deviceDetailView.setVisibility(View.GONE);
            if(baseLayer!=null) {
                baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        unregisterNetworkCallback();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LgeLog.d("StoreMainActivity", "onResume");
        // Reclaims both static fields, which another instance may have taken over.
        appContext = this;
        swipeRefresh = findViewById(R.id.swipe_refresh);

        registerNetworkCallback();

        // A pending refresh clears the selected store. setupStore then puts this activity's
        // storeItem back as the selected store, because the slot is now empty; its machines load
        // as on every resume.
        if(LaundryMediator.getInstance().consumeRefreshPending()){
            LaundryMediator.getInstance().setSelectedStore(null);
            setupStore();
        }
        // refreshItems(10) turns the swipe spinner on and reloads the device status on every
        // resume.
        if (storeItem != null) {
            registerDevice(storeItem.getStoreId());
            refreshItems(10);
        }

        Intent rcIntent = getIntent();
        String rcDeviceId = null;
        String rcDeviceType = null;
        if (rcIntent != null) {
            LgeLog.d("StoreMainActivity", "rcIntent is not null.");
            rcDeviceId = rcIntent.getStringExtra("deviceId");
            rcDeviceType = rcIntent.getStringExtra("type");
            LgeLog.d("StoreMainActivity", "[Language] onConfigurationChanged, TabIndex=" + rcIntent.getIntExtra("TabIndex", 2));
            // TabIndex 2 marks the extra as used. Example: onConfigurationChanged passes 1, so
            // this resume opens the dryer tab and writes 2 back; a later resume with the same
            // intent keeps the current tabIndex.
            if(rcIntent.hasExtra("TabIndex") && rcIntent.getIntExtra("TabIndex", 2) != 2){
                tabIndex = rcIntent.getIntExtra("TabIndex", 0);
                getIntent().putExtra("TabIndex", 2);
            }
        }
        LaundryMediator.getInstance().loadStoreAlarm(storeId);

        if (rcDeviceId != null) {
            LgeLog.d("StoreMainActivity", "rcIntent, deviceId=" + rcDeviceId + ",deviceType= " + rcDeviceType);
            // Type "211" selects the washer list and any other value the dryer list, so a deviceId
            // extra also needs a type extra.
            DeviceListAdapter curAdapter = rcDeviceType.equals("211") ? storeItem.getWasherListAdapter() : storeItem.getDryerListAdapter();
            selectedDevice = curAdapter.findDeviceById(rcDeviceId);
            // Falls back to the mediator's selected device when the id is not in the chosen list.
            if (selectedDevice == null && LaundryMediator.getInstance().getSelectedDevice() != null) {
                selectedDevice = LaundryMediator.getInstance().getSelectedDevice();
            }
            if (deviceDetailView != null) {
                if (rcIntent.hasExtra("pay")) {
                    String stateIsPay = rcIntent.getStringExtra("pay");
                    // A "success" pay extra turns payment selection off for Kepler models and
                    // shows the payment-complete toast.
                    if (stateIsPay.equals("success")) {
                        if(deviceDetailView.isKeplerModel(selectedDevice)) {
                            deviceDetailView.setConfirmPaymentSelect(false);
                        }
                        ToastUtils.showToast(getAppContext(), getString(R.string.payment_is_completed), Toast.LENGTH_LONG);
                    }

                }
                deviceDetailView.setDeviceDetailData(selectedDevice);
                deviceDetailView.register_ReserveDevice_OnClickLitener();
                deviceDetailView.register_Payment_OnClickListener();
                deviceDetailView.setVisibility(View.VISIBLE);

                if(baseLayer!=null) {
                    baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
                }
            }
        }

        LgeLog.d("StoreMainActivity", "getExtras() START");
        if(rcIntent != null && rcIntent.getExtras() != null){
            LgeLog.d("StoreMainActivity", "getExtras() is clear");
            // Resets the pay extras so that a later resume with the same intent does not show the
            // payment toast again.
            getIntent().putExtra("pay", "");
            getIntent().putExtra("payCourse", 0);
        }
        LgeLog.d("StoreMainActivity", "getExtras() END");

        // Runs on every resume, finding the views again and rebinding the listeners and the pager.
        setupStore();

        // Adds the selected store to the recent list each time the screen resumes.
        if(LaundryMediator.getInstance().getSelectedStore() != null)
            LaundryMediator.getInstance().getStoreItemAdapter().addRecentItem(LaundryMediator.getInstance().getSelectedStore());
    }

    @Override
    public void onRefresh() {
        // Hides the progress dialog when this callback fires.
        dismissProgressDialog();
    }

    @Override
    public void onDismiss() {
        // Shows the full-screen progress dialog when this callback fires.
        showProgressDialogAsync(DialogType.FULL_PROGRESS);
    }

    /**
     * onLost shows the popup through showPopupOnUiThread, and closing it calls the activity's
     * onResume directly. No onPause runs in between, so registerNetworkCallback returns early on
     * the set flag, while the store reload and setupStore run again.
     */
    private class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
        }

        @Override
        public void onLost(Network network) {
            showPopupOnUiThread(() -> resumeActivity());
        }

        private void resumeActivity() {
            onResume();
        }
    }
}
