/*
 * Shows one laundry store's machines and details, and keeps them current. The store comes from
 * LaundryMediator, and a Retrofit call fetches its device statuses. applyStoreStatus splits those
 * devices into the store's washer and dryer adapters, then setStore and bindStoreView rebuild the
 * header, tabs, photo pager and quick-start button. The status call runs on entry, on
 * pull-to-refresh, on resume and every 5 seconds from a Timer; onPause and finish cancel that
 * Timer. Between polls, device events from the AwsIotService subscription patch single devices and
 * the available counts. Tapping a machine, or returning from payment, opens NewDeviceDetailView
 * over the page, and the page is hidden from accessibility while the detail view is shown.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.laundry.ui.DeviceListAdapter;
import app.laundry.ui.TabPagerAdapter;
import ui.base.BaseActivity;
import ui.base.LoadingDialog;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.devicestatus.DeviceStatusFragment;
import app.devicestatus.StoreInfoFragment;
import app.iot.AwsIotService;
import app.laundry.LaundryMediator;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.NewDeviceDetailView;
import com.lge.lglaundrymanager.model.StoreDetailResponse;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.model.StoreStatus;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.StateListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the spinner, click, state and device listener interfaces so the device adapters and
 * the detail view call back into this screen. onItemSelected, onNothingSelected and
 * onDeviceUpdated have empty bodies.
 */
public class NewStoreMainActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener, StateListener, DeviceListener {

    /**
     * Message codes for LoadingHandler; only MSG_STOP_LOADING changes the UI, MSG_START_LOADING is
     * logged.
     */
    private static final int MSG_START_LOADING = 0;
    private static final int MSG_STOP_LOADING = 1;
    /**
     * Passed to onRefreshItems to make it show the pull-to-refresh spinner before polling; every
     * caller in this class passes this value.
     */
    private static final int OP_USER_REFRESH_DEVICES = 10;
    /**
     * Device kind code for washers; getAvailableDevice and updateQuickStartState treat any other
     * value as a dryer.
     */
    private static final int DEVICE_WASHER = 0;

    /**
     * Assigned only in onCreate, to the instance being created; being static, it keeps the last
     * created instance.
     */
    private static Context instance;
    /**
     * Static, so it is shared by every instance; onCreate and initViews both assign it, and
     * LoadingHandler reads it to stop the spinner.
     */
    static SwipeRefreshLayout swipeRefresh;
    /**
     * The store being shown, taken from LaundryMediator in onCreate; its washer and dryer adapters
     * hold the device lists that each poll refills.
     */
    private StoreItem store;
    private ViewPager vpStoreImages;
    private NestedScrollView vScrollView;
    private TextView tvTotalWasher;
    private TextView tvTotalDryer;
    private TextView tvAvailWasher;
    private TextView tvAvailDryer;
    private View v_layout_washer_overview;
    private View v_layout_dryer_overview;
    private ImageView btn_favoriteStore;
    private TextView tv_washer_status;
    private TextView tv_dryer_status;
    private TextView tvIvCount;
    /**
     * Copied from the store only in setStore, so it stays null until setStore first runs after a
     * status reply; onResume passes it to loadStoreAlarm.
     */
    private String storeId;
    private TabPagerAdapter tabPagerAdapter;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    protected NetworkChangeCallback network_callback;
    private Button reServeButton;
    /**
     * Set together with deviceName when the quick-start button picks a device; it holds "Washer"
     * or "Dryer".
     */
    private String deviceType = "";
    private String deviceName = "";
    /**
     * Both labels are read from resources in initViews on every bind.
     */
    private String strAvailableText;
    private String strInActive;
    /**
     * The device that the detail view or quick start acts on; onDeviceSelected, onReServeButton,
     * updateQuickStartState and onResume write it, and device events patch it in place.
     */
    private DeviceItem selectedDevice;
    /**
     * Created on demand by bindStoreView or onDeviceSelected, and built anew in onResume after a
     * successful payment.
     */
    private NewDeviceDetailView mDeviceDetailView = null;

    /**
     * Built on first use by setStore or sendLoadingMessage.
     */
    LoadingHandler mLoadingHandler = null;
    /**
     * Taken once from the TabIndex extra in onResume and forwarded in the restart intent of
     * onConfigurationChanged.
     */
    int tabIndex = 0;
    // Polling for Status Update impl.
    Timer timer = null;

    /**
     * Store photo pager; while it is null, setupImagePager has not built the pager yet, which
     * keeps that build to a single run.
     */
    private ViewPager topVPager;

    /**
     * One-based index of the shown photo for the n/total counter; page i gives i + 1.
     */
    private int imgIdx = 1;
    /**
     * Device kind passed to updateQuickStartState; it starts at DEVICE_WASHER and is reassigned
     * only from that method's own argument.
     */
    private int current_tab = 0;
    /**
     * Null until setupTabs first runs; setupTabs uses that to tell the first bind from later ones.
     */
    private TabLayout vTab = null;
    /**
     * The last page chosen in the tab pager; setupTabs reselects it after each rebind, and
     * updateQuickStartState shows the button area only when it is 0.
     */
    private int selectedTabPosition = 0;
    private boolean isLoaded = false;

    /**
     * Null until the first setupAppBar, which uses it to attach the offset listener only once.
     */
    private AppBarLayout appBarLayout = null;

    /**
     * Handler for the network dialog: it checks again, so the dialog comes back if there is still
     * no connection.
     */
    private void onValidateNetwork(View view) {
        checkNetworkConnection();
    }

    /**
     * Fetches the store's device statuses and applies them. _isLoadingVisible adds a blocking
     * loading dialog: the timer passes false, while user refreshes, event refreshes and store
     * detail loads pass true. Returns at once while no store is set.
     */
    private void pollingStoreInfo(boolean _isLoadingVisible) {
        LgeLog.d("NewStoreMainActivity", "pollingStoreInfo : self calling");
        if (store == null) {
            return;
        }

        if (_isLoadingVisible) {
            LoadingDialog.show(this, false);
        }

        // refresh the cached store entry
        if (LaundryMediator.getInstance().getStoreCache() != null) {
            // Scopes the shared store cache to this store before the request is sent.
            LaundryMediator.getInstance().getStoreCache().setFilterKey(store.getStoreId());
        }

        // Retrofit on Android delivers both callbacks on the main thread, so they can touch views
        // and post to LoadingHandler directly.
        NetworkModule.getInstance().communicateThinq2().getDeviceStatus(store.getStoreId()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("NewStoreMainActivity", "getStoreInfo fail - "+ t.getMessage());
                // The spinner stop is posted with a one-second delay even when the call fails, so
                // a pull-to-refresh never spins forever.
                sendLoadingMessage(MSG_STOP_LOADING, 1000);
                if (_isLoadingVisible) {
                    LoadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        // The body is read once as raw text so it can be both parsed with Gson and
                        // logged; reading it consumes the stream.
                        String responseBodyStr = ((ResponseBody) response.body()).string();
                        StoreStatus storeStatus = new Gson().fromJson(responseBodyStr, StoreStatus.class);
                        if (storeStatus != null) {
                            applyStoreStatus(storeStatus);
                        } else {
                            LgeLog.e("NewStoreMainActivity", "storestatus is null");
                        }
                        LgeLog.d("NewStoreMainActivity", "storestatus " + responseBodyStr);
                    } catch (Exception ex) {
                        LgeLog.e("NewStoreMainActivity", "devicelist err : " + ex.getMessage());
                    }
                } else {
                    try {
                        // A non-2xx reply shows its error body in a toast; if reading that body
                        // throws, the toast shows the exception message instead.
                        ToastUtils.showToast(getApplicationContext(),
                                "get device list err - " + response.errorBody().string(),
                                Toast.LENGTH_SHORT);
                    } catch (Exception ex) {
                        ToastUtils.showToast(getApplicationContext(),"get device list err - " + ex.getMessage(), Toast.LENGTH_SHORT);
                    }
                    LgeLog.w("NewStoreMainActivity", "onResponse: error - %s" + response.errorBody());
                }
                // Posted on every response, successful or not, to stop the pull-to-refresh spinner
                // a second later. onFailure posts it as well.
                sendLoadingMessage(MSG_STOP_LOADING, 1000);

                if (_isLoadingVisible) {
                    LoadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Opens PhotosActivity at the tapped photo's zero-based pager position; the image pager's item
     * click calls it.
     */
    private void openPhotoViewer(int pos) {
        Intent intent = new Intent(this, PhotosActivity.class);
        intent.putExtra("pos", pos);
        startActivity(intent);
    }

    /**
     * Can only narrow an enabled button. With code false it does nothing; with code true it keeps
     * the button enabled only if the store's pg info exists and parses to at least one top-level
     * key. updateQuickStartState calls it only for country code PH.
     */
    private void update_btn_view(boolean code) {
        if (code) {
            if (store.getPgInfo() != null && !getPgKeys().isEmpty()) {
                LgeLog.d("NewStoreMainActivity", "update_btn_view : pg info : not empty > " + store.getStoreId() + " >>>> " + store.getPgInfo().toString());
                reServeButton.setEnabled(true);
                // pg info exist
            } else {
                LgeLog.d("NewStoreMainActivity", "update_btn_view : pg info : empty > " + store.getStoreId());
                reServeButton.setEnabled(false);
            }
        }
    }

    /**
     * Logs both device lists, shows the spinner for user refreshes, then polls with the loading
     * dialog; MSG_STOP_LOADING stops the spinner one second after the reply.
     */
    private void onRefreshItems(int opCode) {
        Log.e("NewStoreMainActivity", "##### onRefreshItems");
        store.getWasherListAdapter().logDevices();
        store.getDryerListAdapter().logDevices();
        if (opCode == OP_USER_REFRESH_DEVICES) {
            if (!swipeRefresh.isRefreshing()) {
                swipeRefresh.setRefreshing(true);
            }
        }
        pollingStoreInfo(true);
    }

    /**
     * Registers network_callback so that a lost network triggers checkNetworkConnection; onPause
     * unregisters it.
     */
    private void registerNetworkListener() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().build();
        manager.registerNetworkCallback(request, network_callback);
    }

    /**
     * Sets the back button's spoken label, attaches the collapse listener on the first bind, then
     * rebuilds the tabs; it runs on every bindStoreView.
     */
    private void setupAppBar() {
        ImageButton btnBack = findViewById(R.id.tb_back_button);
        btnBack.setContentDescription(getString(R.string.store_details) + ", " + getString(R.string.back));
        boolean firstBind = appBarLayout == null;
        if (firstBind) {
            appBarLayout = findViewById(R.id.appBarLayout);
        }

        // each poll binds the store again; the listener is added on the first bind only
        if (firstBind) appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // Tracks which arrow drawable is shown; because it starts true, the first offset seen
            // while expanded switches to the white arrow.
            boolean isBlack = true;
            // Total scroll range, cached on the first callback; -1 means it has not been read yet.
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout _appBarLayout, int verticalOffset) {
                Window window = getWindow();

                if (scrollRange == -1) {
                    scrollRange = _appBarLayout.getTotalScrollRange();
                }

                // Appbar 가 완전히 접혔을 때.
                if (scrollRange + verticalOffset == 0) {
                    // verticalOffset runs from 0 when expanded down to minus the scroll range when
                    // collapsed; with a range of 600, an offset of -600 sums to 0 and selects the
                    // black arrow.
                    btnBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_navi_up_black, null));
                    isBlack = true;
                    if (Build.VERSION.SDK_INT >= 30) {
                        // setSystemBarsAppearance takes a value and a mask: (8, 8) sets that
                        // single appearance bit, and (0, 8) below clears it, leaving other bits
                        // untouched. It is called only on API 30 and up.
                        getWindow().getInsetsController().setSystemBarsAppearance(8,
                                8);
                    }
                } else {
                    // The white arrow and the bit clear are applied once per change away from
                    // collapsed, not on every offset callback.
                    if (isBlack) {
                        btnBack.setImageDrawable(getResources().getDrawable(R.drawable.btn_navi_up_white, null));
                        isBlack = false;
                        if (Build.VERSION.SDK_INT >= 30) {
                            getWindow().getInsetsController().setSystemBarsAppearance(0, 8);
                        }
                    }
                }
            }
        });
        setupTabs();
    }


    /**
     * Replaces both device lists with the response. Each device goes to the washer or dryer
     * adapter by its own flags, and a device that is neither is logged and dropped. The status tab
     * then refreshes, the lists are sorted, and setStore rebinds the whole page.
     */
    private void applyStoreStatus(StoreStatus storeStatus) {
        store.getWasherListAdapter().clearItems();
        store.getDryerListAdapter().clearItems();
        DeviceListAdapter adapter;
        if (storeStatus != null) {

            for (DeviceItem item : storeStatus.getResult()) {
                adapter = null;
                if (item.isWasher()) {
                    adapter = store.getWasherListAdapter();
                } else if (item.isDryer()) {
                    adapter = store.getDryerListAdapter();
                } else {
                    LgeLog.d("fail getDevice info " + item.getDeviceId());
                    continue;
                }
                adapter.addItem(item);
            }
            // Index 0 is the DeviceStatusFragment that setupTabs adds first, so this cast depends
            // on that order.
            DeviceStatusFragment fragment = (DeviceStatusFragment) tabPagerAdapter.getItem(0);
            fragment.refreshStatus();
        }
        store.sortData();
        setStore(store);
        updateFavoriteIcon();
        // a machine tapped in my laundry or the paid list opens once the lists hold it
        if (pendingDeviceId != null) {
            DeviceItem pending = store.getWasherListAdapter().findDeviceById(pendingDeviceId);
            if (pending == null) {
                pending = store.getDryerListAdapter().findDeviceById(pendingDeviceId);
            }
            // Cleared before the lookup result is used, so a pending id gets one attempt; if
            // neither list holds the device, nothing opens.
            pendingDeviceId = null;
            if (pending != null) {
                onDeviceSelected(pending);
            }
        }
    }

    /**
     * Mirrors the saved favourites into the star's selected state after each status apply.
     */
    private void updateFavoriteIcon() {
        if (isFavoriteStore(store.getStoreId())) {
            LgeLog.e("Founded My Favorite Store and Changed Image");
            btn_favoriteStore.setSelected(true);
            btn_favoriteStore.setContentDescription(getString(R.string.interested_store) + ", ");
        } else {
            btn_favoriteStore.setSelected(false);
            btn_favoriteStore.setContentDescription(getString(R.string.interested_store) + ", ");
        }
    }

    /**
     * updateLanguage calls this one second after its request returns.
     */
    private void RestartApplication() {
        LgeLog.d("NewStoreMainActivity", "RestartApplication");

        // relaunch the app in a new task and end the current process
        Intent mStartActivity = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TASK takes effect only together with NEW_TASK, so the launch activity starts as
        // the root of a fresh task before the process exits.
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mStartActivity);
        System.exit(0);
    }

    /**
     * Looks up the overview views, wires pull-to-refresh, then fills the store header. It runs on
     * every bind, so it replaces the refresh listener set in onCreate with one that has the same
     * effect.
     */
    private void initViews() {

        strAvailableText = activityContext.getResources().getString(R.string.available_for_devicelist);
        strInActive = activityContext.getResources().getString(R.string.unavailable);

        vScrollView = findViewById(R.id.nsView);
        tvTotalWasher = findViewById(R.id.tv_total_washer);
        tvTotalDryer = findViewById(R.id.tv_total_dryer);
        tvAvailWasher = findViewById(R.id.tv_avail_washer);
        tvAvailDryer = findViewById(R.id.tv_avail_dryer);

        v_layout_washer_overview = findViewById(R.id.layout_washer_overview);
        v_layout_dryer_overview = findViewById(R.id.layout_dryer_overview);

        btn_favoriteStore = findViewById(R.id.btn_favoriteStore);
        tv_washer_status = findViewById(R.id.tv_washer_status);
        tv_dryer_status = findViewById(R.id.tv_dryer_status);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.crew_purple);
        swipeRefresh.setOnRefreshListener(() -> onSwipeRefresh());
        setupStoreInfo();
    }

    /**
     * Sends the new language to the server, then restarts the app a second later. The finally
     * block restarts whether or not the body could be read; a network failure only logs and does
     * not restart.
     */
    private void updateLanguage() {
        LgeLog.d("NewStoreMainActivity", "Update Language");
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
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RestartApplication();
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * On the first bind, creates the two-page pager (device status, then store info) and its
     * listeners; every bind relinks the TabLayout and restyles the tabs.
     */
    private void setupTabs() {
        boolean firstBind = vTab == null;
        if (firstBind) {
            vTab = findViewById(R.id.vTab);
            vpStoreImages = findViewById(R.id.vPager);

            tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
            tabPagerAdapter.addFragment(new DeviceStatusFragment());
            tabPagerAdapter.addFragment(new StoreInfoFragment());

            vpStoreImages.setAdapter(tabPagerAdapter);
            vTab.setOnTabSelectedListener(new TabSelectedListener());
        }

        // setupWithViewPager repopulates the tabs from the adapter, which is why the texts, custom
        // views and descriptions below are applied again on each call.
        vTab.setupWithViewPager(vpStoreImages);
        if (firstBind) vpStoreImages.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                // Keeps the tab and the pager in step, and shows the quick-start area only on the
                // status page of a store with payment enabled.
                vTab.getTabAt(i).select();
                selectedTabPosition = i;
                if (i == 0) {
                    if (store.getIsPGEnable().booleanValue()) {
                        findViewById(R.id.button_area).setVisibility(View.VISIBLE);
                    } else {
                        findViewById(R.id.button_area).setVisibility(View.GONE);
                    }
                } else {
                    findViewById(R.id.button_area).setVisibility(View.GONE);
                }
            }
        });

        vTab.getTabAt(0).setText(getString(R.string.machine_status));
        vTab.getTabAt(1).setText(getString(R.string.store_store_info));

        // Each tab gets a TextView as its custom view: the selected tab uses Type1215Pt and the
        // others Type1015Pt, the same rule TabSelectedListener applies on later changes.
        for (int i = 0; i < tabPagerAdapter.getCount(); i++) {
            TabLayout.Tab dsTab = vTab.getTabAt(i);
            if (dsTab != null) {
                View tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, null, false);
                TextView tv = tabView.findViewById(R.id.tv);
                tv.setText(dsTab.getText());
                tv.setTextAppearance(getApplicationContext(), i == selectedTabPosition ? R.style.Type1215Pt : R.style.Type1015Pt);
                dsTab.setCustomView(tv);
            }
        }

        // Each description uses its own position plus one as the spoken index. With 2 tabs, they
        // receive 1 and 2.
        vTab.getTabAt(0).setContentDescription(getString(R.string.machine_status) + ", " + (getString(vTab.getSelectedTabPosition() == 0 ? R.string.select : R.string.not_selected)) + ", " + getString(R.string.txt_item_accessibility_on_tab_idx, 1, tabPagerAdapter.getCount()));
        vTab.getTabAt(1).setContentDescription(getString(R.string.store_store_info) + ", " + (getString(vTab.getSelectedTabPosition() == 1 ? R.string.select : R.string.not_selected)) + ", " + getString(R.string.txt_item_accessibility_on_tab_idx, 2, tabPagerAdapter.getCount()));

        // Reselects the tab the user last chose, because repopulating the tabs can change the
        // selection.
        vTab.getTabAt(selectedTabPosition).select();
    }

    /**
     * Rebinds the page from the store; setStore calls it after each poll and onResume calls it
     * too. It creates the detail view once and makes sure LaundryMediator has a selected store
     * before scoping the cache to it.
     */
    private void bindStoreView() {

        if (store == null) {
            return;
        }
        LgeLog.e("NewStoreMainActivity", "store id : " + store.getStoreId());
        ((TextView) findViewById(R.id.tvStoreName)).setText(store.getName());

        setupAppBar();
        initViews();
        if (mDeviceDetailView == null && store != null) {
            mDeviceDetailView = new NewDeviceDetailView(NewStoreMainActivity.this, this.getApplicationContext(), store.getStoreId());
            mDeviceDetailView.setOnDeviceDetailEventListener(this);
        }

        if (store != null) {
            // After onResume clears the selected store for a pending refresh, this puts the
            // screen's store back.
            if (LaundryMediator.getInstance().getSelectedStore() == null || LaundryMediator.getInstance().getSelectedStore().getStoreId() == null) {
                LaundryMediator.getInstance().setSelectedStore(store);
            }
            LaundryMediator.getInstance().getStoreCache().setFilterKey(LaundryMediator.getInstance().getSelectedStore().getStoreId());
        }
    }

    /**
     * Treats the network as up when there is an active network whose state is anything but
     * DISCONNECTED, so CONNECTING passes too. Otherwise it shows the network dialog, passing the
     * Wi-Fi settings and recheck handlers.
     */
    private void checkNetworkConnection() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getState() != NetworkInfo.State.DISCONNECTED) {
            LgeLog.d("NewStoreMainActivity", "Network is connected.");
        } else {
            LgeLog.d("NewStoreMainActivity", "Network is not connected. Show network error popup.");
            DialogHelper.createAndShowDialog(this, DialogType.NETWORK_UNAVAILABLE, this::onOpenWifiSetting, this::onValidateNetwork, null);
        }
    }

    /**
     * Must follow registerNetworkListener; onResume and onPause pair the two calls.
     */
    private void unregisterNetworkListener() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        manager.unregisterNetworkCallback(network_callback);
    }

    /**
     * Shares the store's name, address and phone through the system chooser.
     */
    private void shareStore() {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // When the address is null its line is dropped, giving the name and phone on two lines.
        String shareBody = store.getName() + "\n" + (store.getAddress() == null ? "" : store.getAddress().getSimpleAddress() + "\n")
                + store.getPhone();
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share)));
    }

    /**
     * Timer tasks run on the timer's own thread, so the work is posted to the UI thread, and each
     * poll omits the loading dialog. A cancelled Timer takes no new tasks and a TimerTask can be
     * scheduled only once, so every schedule call uses a fresh Timer and a fresh task.
     */
    private TimerTask createPollingTask() {
        return new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isStarted is read only by the schedule guard in onCreate.
                        isStarted = true;
                        pollingStoreInfo(false);
                    }
                });
            }
        };
    }

    /**
     * Handles a device event notification.
     */
    private void handleDeviceEvent(JsonObject event) {
        // Events that lack any of type, deviceId or data are ignored.
        if (event.has("type") && event.has("deviceId") && event.has("data")) {
            String eventType = event.get("type").getAsString();
            String deviceId = null;
            switch (eventType) {
                // Registration changes alter the set of devices, so a full poll with the loading
                // dialog rebuilds the lists rather than patching one device.
                case "device_registered":
                case "device_updated":
                case "device_deleted":
                    if (LaundryMediator.getInstance().getSelectedStore() != null) {
                        pollingStoreInfo(true);
                    }
                    break;
                default:
                    // Any other type is taken as a state report and must carry
                    // data.state.reported; that object patches the selected device, the payment
                    // alarms and both overview counts.
                    deviceId = event.get("deviceId").getAsString();
                    JsonObject jsonData = event.getAsJsonObject("data");
                    JsonObject jsonState = jsonData.getAsJsonObject("state");
                    JsonObject jsonReported = jsonState.getAsJsonObject("reported");
                    LgeLog.d("type:" + eventType + " deviceId:" + deviceId);
                    if (selectedDevice != null) {
                        if (deviceId.equals(selectedDevice.getDeviceId())) {
                            selectedDevice.update(jsonReported);
                        }
                    }

                    final String deviceIdVal = deviceId;
                    // The view updates go through runOnUiThread, so they run on the main thread
                    // whatever thread delivers the event.
                    runOnUiThread(() -> updateDeviceDetail(deviceIdVal));

                    LaundryMediator.getInstance().getPaymentAlarms().updateDevice(deviceId, jsonReported);
                    // Both overviews are asked; each refreshes its counts only when its own
                    // adapter's updateItem returns true.
                    runOnUiThread(() -> updateWasherOverview(deviceIdVal, jsonReported));
                    runOnUiThread(() -> updateDryerOverview(deviceIdVal, jsonReported));
                    break;
            }
        }
    }

    /**
     * Redraws the detail view only while it is on screen and showing the device the event was for.
     */
    private void updateDeviceDetail(String deviceId) {
        if (mDeviceDetailView != null && mDeviceDetailView.getVisibility() == View.VISIBLE) {
            if (selectedDevice != null && deviceId.equals(selectedDevice.getDeviceId())) {
                mDeviceDetailView.setDeviceDetailData(selectedDevice);
            }
        }
    }


    /**
     * Example: if a report frees one of 5 washers while 2 were free, countAvailable gives 3, the
     * label reads 3, and the spoken text is built from 3 and 5.
     */
    private void updateWasherOverview(String deviceId, JsonObject reported) {
        if (store.getWasherListAdapter().updateItem(deviceId, reported)) {
            tvAvailWasher.setText("" + store.getWasherListAdapter().countAvailable());
            v_layout_washer_overview.setContentDescription(tv_washer_status.getText() + getString(R.string.accessibility_washer_overview, store.getWasherListAdapter().countAvailable(), store.getWasherListAdapter().getCount()));
        }
    }

    private void updateDryerOverview(String deviceId, JsonObject reported) {
        if (store.getDryerListAdapter().updateItem(deviceId, reported)) {
            tvAvailDryer.setText("" + store.getDryerListAdapter().countAvailable());
            v_layout_dryer_overview.setContentDescription(tv_dryer_status.getText() + getString(R.string.accessibility_dryer_overview, store.getDryerListAdapter().countAvailable(), store.getDryerListAdapter().getCount()));
        }
    }

    /**
     * Stores the item and publishes it as LaundryMediator's selected store. It points both
     * adapters' context and selector back at this screen, rebinds the page, and on the first call
     * subscribes to device events. A null store only clears the field.
     */
    private void setStore(StoreItem store) {
        this.store = store;
        if (this.store == null) {
            return;
        }
        if (store != null) {
            LaundryMediator.getInstance().setSelectedStore(this.store);
            LgeLog.d("NewStoreMainActivity", "mStoreItem : not null dryer size-> " + this.store.getDryerListAdapter().getCount());
            LgeLog.d("NewStoreMainActivity", "mStoreItem : not null washer size-> " + this.store.getWasherListAdapter().getCount());
            LgeLog.d("NewStoreMainActivity", "mStoreItem : not null avail dryer size-> " + this.store.getDryerListAdapter().countAvailable());
            LgeLog.d("NewStoreMainActivity", "mStoreItem : not null avail washer size-> " + this.store.getWasherListAdapter().countAvailable());

            this.store.getDryerListAdapter().setContext(this);
            this.store.getWasherListAdapter().setContext(this);
            this.store.getDryerListAdapter().setSelector(this);
            this.store.getWasherListAdapter().setSelector(this);
            storeId = store.getStoreId();
        }

        bindStoreView();
        if (mLoadingHandler == null) {
            mLoadingHandler = new LoadingHandler();
        }

        // subscribe to device events, once for this screen
        if (deviceEvents == null) {
            deviceEvents = AwsIotService.getInstance(getApplicationContext()).getKeyStoreProvider().subscribe(event
                    -> handleDeviceEvent((JsonObject) event));
        }
    }

    /**
     * The argument is a device kind, not an id: DEVICE_WASHER picks the first available washer and
     * any other value the first available dryer; null means none is free.
     */
    private DeviceItem getAvailableDevice(int deviceId) {

        if (deviceId == DEVICE_WASHER) {
            LgeLog.d("##### getAvailable Washer : " + store.getWasherListAdapter().countAvailable());
            return store.getWasherListAdapter().findFirstAvailable();
        } else {
            int availCnt = store.getDryerListAdapter().countAvailable();
            LgeLog.d("##### getAvailable Dryer : " + availCnt);
            if (availCnt == 0) {
                return null;
            } else {
                return store.getDryerListAdapter().findFirstAvailable();
            }
        }
    }
    /**
     * Fetches store details and copies the currency and open-location flag onto the cached store
     * with the same id, then polls. Only an HTTP success with result code "0000" goes on; other
     * replies and failures only log.
     */
    private void loadStoreDetail(final String storeId) {

        LgeLog.d("NewStoreMainActivity", "store id : " + storeId);

        NetworkModule.getInstance().communicateThinq2().getDeviceStoreStatus(storeId).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("loadStoreAlarm fail - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    LgeLog.d("loadStoreAlarm fail");
                    return;
                }
                StoreDetailResponse responseBody = (StoreDetailResponse) response.body();
                if (!"0000".equals(responseBody.getResultCode())) {
                    LgeLog.d("loadStoreAlarm fail");
                    return;
                }

                if (response.isSuccessful()) {
                    StoreItem resultStore = responseBody.getResult();
                    resultStore.getCurrency();
                    StoreItem curStore = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
                    curStore.setCurrency(resultStore.getCurrency());
                    curStore.setOpenLocation(resultStore.getOpenLocation());
                    pollingStoreInfo(true);
                }
            }
        });
    }

    /**
     * Parses the pg info's string form as a JSON object of objects and returns its top-level keys;
     * for {"a":{...},"b":{...}} it returns a and b.
     */
    private ArrayList getPgKeys() {
        ArrayList<String> pgKeys = new ArrayList<>();
        Type mapType = new TypeToken<HashMap<String, HashMap<String, Object>>>() {
        }.getType();
        HashMap<String, HashMap<String, String>> myMap = new Gson().fromJson(store.getPgInfo().toString(), mapType);
        Set<String> keySet = myMap.keySet();

        for (String key : keySet) {
            pgKeys.add(key);
        }
        return pgKeys;
    }

    /**
     * Fills the header controls from the store: photo counter, favourite star, map marker,
     * favourite toggle and quick-start visibility, then the photo pager. It is called on every
     * bind.
     */
    private void setupStoreInfo() {
        tvIvCount = findViewById(R.id.tvIvCount);
        tvIvCount.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the counter only moves accessibility focus to it.
                tvIvCount.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }


        });


        // The counter and its arrows show only when the store has photos; the counter starts from
        // imgIdx, for example 1/4.
        if (store != null && store.getImages() != null && store.getImages().size() > 0) {
            findViewById(R.id.vPhotoNavi).setVisibility(View.VISIBLE);
            tvIvCount.setText(imgIdx + "/" + store.getImages().size());
        } else {
            findViewById(R.id.vPhotoNavi).setVisibility(View.GONE);
        }

        btn_favoriteStore = findViewById(R.id.btn_favoriteStore);
        if (isFavoriteStore(store.getStoreId())) {
            btn_favoriteStore.setSelected(true);
            btn_favoriteStore.setContentDescription(getString(R.string.interested_store) + ", ");

        } else {
            btn_favoriteStore.setSelected(false);
            btn_favoriteStore.setContentDescription(getString(R.string.interested_store) + ", ");

        }

        // openLocation is a Boolean that may be null; null hides the marker, the same as false.
        if (store.getOpenLocation() != null && store.getOpenLocation() == true) {
            findViewById(R.id.btnMarker).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.btnMarker).setVisibility(View.GONE);
        }

        // Toggles the store in the saved favourites. Adding is refused with a toast when the list
        // is full; each change is written back with updateMyItems and confirmed by a dialog.
        btn_favoriteStore.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                String storeId = LaundryMediator.getInstance().getSelectedStore().getStoreId();
                String storeName = LaundryMediator.getInstance().getSelectedStore().getName() != null ?
                        LaundryMediator.getInstance().getSelectedStore().getName() : "";
                LgeLog.d("Register My Favorite StoreID : " + storeId);

                AddedMyItems myItems = PreferenceUtils.getMyItems();
                if (!isFavoriteStore(storeId)) {
                    if (myItems.isFavoriteStoreFull()) {
                        ToastUtils.showToast(activityContext, activityContext.getString(R.string.max_favorite_stores),
                                Toast.LENGTH_SHORT);
                    } else {
                        LgeLog.d("Register My Favorite Store");
                        btn_favoriteStore.setSelected(true);
                        myItems.addStore(storeId);
                        PreferenceUtils.updateMyItems(myItems);

                        DialogHelper.createAndShowDialog(NewStoreMainActivity.this, DialogType.REGISTER_FAVORITE_SOTRE_NOTI,
                                null,
                                dialogView -> {
                                }, null);
                    }
                } else {
                    LgeLog.d("UnRegister My Favorite Store");
                    btn_favoriteStore.setSelected(false);
                    myItems.removeStore(storeId);
                    PreferenceUtils.updateMyItems(myItems);

                    DialogHelper.createAndShowDialog(NewStoreMainActivity.this, DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI,
                            null,
                            dialogView -> {
                            }, null);
                }
                // Runs after the toggle, so wish_center records the new state; analytics failures
                // are only printed.
                try {
                    /* analytics log event */
                    Bundle params = new Bundle();
                    params.putString("center_name", store.getName());
                    params.putString("center_id", store.getStoreId());
                    params.putString("wish_center", isFavoriteStore(store.getStoreId()) ? "yes" : "no");
                    AnalyticsHelper.AnalyticsLogger.logEvent("center_wish", params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        reServeButton = findViewById(R.id.quick_start);
        // Boolean.valueOf is true only for "true", ignoring case, so a missing preference keeps
        // the button hidden.
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false"))) {
            reServeButton.setVisibility(View.VISIBLE);
        } else {
            reServeButton.setVisibility(View.GONE);
        }

        setupImagePager();
    }

    /**
     * Builds the photo pager and its arrow controls once, guarded by topVPager; the store name,
     * phone and map labels and the quick-start state are refreshed on every call.
     */
    private void setupImagePager() {
        if (topVPager == null) {
            topVPager = findViewById(R.id.topVPager);

            // A store with no photos gets one placeholder entry with the url "local", which the
            // adapter shows as a bundled drawable; the entry is added to the store's own image
            // list.
            if (store.getImages() == null || store.getImages().size() == 0) {
                StoreItem.Image img = new StoreItem.Image();
                img.setUrl("local");
                img.setAlternativeText("default image");
                store.getImages().add(img);
            }

            StoreImagePagerAdapter arpa = new StoreImagePagerAdapter(this, store.getImages());
            topVPager.setAdapter(arpa);

            // The right arrow starts active when another photo follows the current one.
            if (store.getImages().size() > 0 && topVPager.getCurrentItem() < store.getImages().size() - 1) {
                ((ImageButton) findViewById(R.id.rvBtnNext)).setImageResource(R.drawable.ic_arrow_right_act_white_16_px);
            }
            findViewById(R.id.rvTopVPager).setContentDescription(getString(R.string.store_image) + ", " + ((StoreItem.Image) store.getImages().get(0)).getAlternativeText() + ", " + getString(R.string.txt_item_accessibility_on_detail_photo_idx, store.getImages().size(), 1) + ", ");

            findViewById(R.id.llRvBtnPre).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.llRvBtnPre).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    // Stays on the first photo when there is none before it.
                    int n = topVPager.getCurrentItem() - 1;
                    if (n >= 0) {
                        topVPager.setCurrentItem(topVPager.getCurrentItem() - 1);
                    }
                }
            });

            findViewById(R.id.llRvBtnNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    findViewById(R.id.llRvBtnNext).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    int n = topVPager.getCurrentItem() + 1;
                    if (n <= store.getImages().size()) {
                        topVPager.setCurrentItem(topVPager.getCurrentItem() + 1);
                    }
                }
            });

            // Starting on the first photo, the left arrow is announced as disabled, and the right
            // arrow too when there is only one photo.
            findViewById(R.id.llRvBtnPre).setContentDescription(getString(R.string.disabled) + ", " + getString(R.string.move_to_the_left));
            findViewById(R.id.llRvBtnNext).setContentDescription((store.getImages().size() > 1 ? "" : getString(R.string.disabled)) + ", " + getString(R.string.move_to_the_right) + ", ");

            topVPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }

                @Override
                public void onPageSelected(int i) {
                    // Example with 3 photos: selecting page 1 sets imgIdx to 2 and the counter to
                    // 2/3, and the middle branch below makes both arrows active, leading to pages
                    // 0 and 2.
                    imgIdx = i + 1;

                    tvIvCount.setText(imgIdx + "/" + store.getImages().size());

                    findViewById(R.id.llRvBtnPre).setContentDescription((i == 0 ? getString(R.string.disabled) : "") + ", " + getString(R.string.move_to_the_left));
                    findViewById(R.id.llRvBtnNext).setContentDescription((store.getImages().size() > 1 ? "" : getString(R.string.disabled)) + ", " + getString(R.string.move_to_the_right) + ", ");
                    // First page: the left arrow dims and loses its click; the right arrow is
                    // activated only if another photo follows, so with one photo it keeps its
                    // earlier state.
                    if (i == 0) {
                        ((ImageButton) findViewById(R.id.rvBtnPre)).setImageResource(R.drawable.ic_arrow_left_dim_white_16_px);
                        findViewById(R.id.llRvBtnPre).setOnClickListener(null);

                        if (store.getImages().size() > 0 && i < store.getImages().size() - 1) {
                            ((ImageButton) findViewById(R.id.rvBtnNext)).setImageResource(R.drawable.ic_arrow_right_act_white_16_px);
                            findViewById(R.id.llRvBtnNext).setContentDescription(getString(R.string.move_to_the_right));
                            findViewById(R.id.llRvBtnNext).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    topVPager.setCurrentItem(i + 1);
                                }
                            });
                        }
                    } else if (i == store.getImages().size() - 1) {
                        // Last page of two or more: the left arrow goes active toward i - 1, and
                        // the right arrow is dimmed and made unclickable. A single photo never
                        // reaches this branch, because page 0 is handled first.
                        if (store.getImages().size() > 0 && i > 0) {
                            ((ImageButton) findViewById(R.id.rvBtnPre)).setImageResource(R.drawable.ic_arrow_left_act_white_16_px);
                            findViewById(R.id.llRvBtnPre).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    topVPager.setCurrentItem(i - 1);
                                }
                            });
                        }
                        ((ImageButton) findViewById(R.id.rvBtnNext)).setImageResource(R.drawable.ic_arrow_right_dim_white_16_px);
                        findViewById(R.id.llRvBtnNext).setContentDescription(getString(R.string.disabled) + ", " + getString(R.string.move_to_the_right));
                        findViewById(R.id.llRvBtnNext).setOnClickListener(null);
                    } else {
                        ((ImageButton) findViewById(R.id.rvBtnPre)).setImageResource(R.drawable.ic_arrow_left_act_white_16_px);
                        ((ImageButton) findViewById(R.id.rvBtnNext)).setImageResource(R.drawable.ic_arrow_right_act_white_16_px);
                        // Middle pages: both arrows are active. Each click listener captures i, so
                        // it moves relative to the page that installed it.
                        findViewById(R.id.llRvBtnPre).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                topVPager.setCurrentItem(i - 1);
                            }
                        });
                        findViewById(R.id.llRvBtnNext).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                topVPager.setCurrentItem(i + 1);
                            }
                        });
                    }
                    // The spoken pager description reads the selected photo's alternative text and
                    // its position, for example photo 2 of 3.
                    findViewById(R.id.rvTopVPager).setContentDescription(getString(R.string.store_image) + ", " + ((StoreItem.Image) store.getImages().get(i)).getAlternativeText() + ", " + getString(R.string.txt_item_accessibility_on_detail_photo_idx, store.getImages().size(), imgIdx) + ", ");
                    tvIvCount.setContentDescription(getString(R.string.txt_item_accessibility_on_detail_photo_idx, store.getImages().size(), imgIdx));
                }
            });
            topVPager.setCurrentItem(0);
        }

        // From here the steps run on every bind, not just the first.
        findViewById(R.id.rvStoreName).setContentDescription(store.getName() + ", ");
        findViewById(R.id.rvStoreName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.rvStoreName).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
            }
        });

        findViewById(R.id.ivCall).setContentDescription(getString(R.string.call) + ", ");
        findViewById(R.id.ivMarker).setContentDescription(getString(R.string.view_map) + ", ");

        // current_tab is passed in, so the quick-start state follows the device kind it was last
        // given.
        updateQuickStartState(current_tab);
    }

    private boolean isStarted = false;
    private Disposable deviceEvents;
    private String pendingDeviceId;

    /**
     * One of the two handlers given to the start-payment dialog: it loads the chosen device into
     * the detail view and records it as LaundryMediator's selected device, without changing the
     * view's visibility.
     */
    private void onReserveDeviceConfirm(View view) {
        mDeviceDetailView.setDeviceDetailData(selectedDevice);
        LaundryMediator.getInstance().setSelectedDevice(selectedDevice);
    }

    /**
     * The other dialog handler: logs qr_scan and opens the QR scanner, with CLEAR_TOP and
     * SINGLE_TOP reusing an existing scanner activity on the stack.
     */
    private void startQRCodeScannerActivity(View view) {
        Bundle params = new Bundle();
        AnalyticsHelper.AnalyticsLogger.logEvent("qr_scan", params);

        Intent i = new Intent(activityContext, NewScanQRCodeActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
    }

    /**
     * Picks the first available device of the given kind, fills the dialog bundle with its name
     * and the start and machine-kind labels, and shows PAY_START_CONFIRM; with no device free it
     * only shows a toast.
     */
    private void onReServeButton(int deviceId, View view) {
        selectedDevice = getAvailableDevice(deviceId);
        String storename = LaundryMediator.getInstance().getSelectedStore().getName() != null ? LaundryMediator.getInstance().getSelectedStore().getName() : "";
        if (selectedDevice != null) {
            Bundle bundle = new Bundle();
            bundle.putString("name", selectedDevice.getName());
            bundle.putString("type1", getString(R.string.get_started));
            bundle.putString("type2", getString(selectedDevice.isWasher() ? R.string.text_washer : R.string.text_dryer));

            deviceName = selectedDevice.getName();
            deviceType = selectedDevice.isWasher() ? "Washer" : "Dryer";
            LgeLog.d("NewStoreMainActivity", "check_point device item : " + selectedDevice.getDeviceId());

            DialogHelper.createAndShowDialog(this, DialogType.PAY_START_CONFIRM, this::onReserveDeviceConfirm, this::startQRCodeScannerActivity, bundle);
        } else {
            LgeLog.d("NewStoreMainActivity", "check_point device item : null");
            ToastUtils.showToast(getApplicationContext(), getString(R.string.no_available_device_quickstart), Toast.LENGTH_SHORT);
        }

    }

    /**
     * Pull-to-refresh listener set in onCreate; initViews later replaces it with onSwipeRefresh,
     * which does the same.
     */
    private void onRefreshTriggered() {
        onRefreshItems(OP_USER_REFRESH_DEVICES);
    }

    private void onSwipeRefresh() {
        onRefreshItems(OP_USER_REFRESH_DEVICES);
    }

    /**
     * Logs center_map, marks in previousactivity that the map was opened from store detail, and
     * returns to SmartMainActivity, clearing the activities above an existing instance.
     */
    private void onOpenMap(View view) {
        try {
            /* analytics log event */
            Bundle params = new Bundle();
            params.putString("center_name", store.getName());
            params.putString("center_id", store.getStoreId());
            params.putString("wish_center", isFavoriteStore(store.getStoreId()) ? "yes" : "no");
            AnalyticsHelper.AnalyticsLogger.logEvent("center_map", params);
        } catch (Exception e) {
            e.printStackTrace();
        }

        PreferenceUtils.putString("previousactivity", "locationdetail");

        Intent dialogIntent = new Intent(this, SmartMainActivity.class);
        dialogIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(dialogIntent);
    }

    /**
     * Opens the system Wi-Fi settings from the network dialog.
     */
    private void onOpenWifiSetting(View view) {
        Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(wifiIntent);
    }

    /**
     * Left empty; per-device changes are applied in handleDeviceEvent.
     */
    @Override
    public void onDeviceUpdated(DeviceItem item, String deviceIdUpdated) {
    }

    /**
     * Decides the quick-start button's visibility, label and enabled state. The area shows only on
     * the status tab of a payment-enabled store. The label is the day-off text when the store is
     * closed today; get_started when the first opening entry is 24 hours, the store is open now,
     * or no hours are set; otherwise the closed text.
     */
    public void updateQuickStartState(int currentTab) {

        if (store.getIsPGEnable()) {
            if (selectedTabPosition == 0) {
                findViewById(R.id.button_area).setVisibility(View.VISIBLE);

                if (DateUtil.isClosedToday(store)) {
                    reServeButton.setText(activityContext.getString(R.string.dayoff_holidays));
                    LgeLog.d("NewStoreMainActivity", "check_point : 0");
                } else {
                    if (store.getOperationTime() != null) {
                        // Only the first OperationTime entry is consulted; its 24-hour flag is a
                        // string compared with "true", ignoring case.
                        if (((StoreItem.OperationTime) store.getOperationTime().get(0)).getIs24Hours() != null && ((StoreItem.OperationTime) store.getOperationTime().get(0)).getIs24Hours().equalsIgnoreCase("true")) {
                            reServeButton.setText(activityContext.getString(R.string.get_started));
                            LgeLog.d("NewStoreMainActivity", "check_point : 1");
                        } else {
                            if (DateUtil.isOpenNow(store)) {
                                reServeButton.setText(activityContext.getString(R.string.get_started));
                                LgeLog.d("NewStoreMainActivity", "check_point : 2");
                            } else {
                                reServeButton.setText(activityContext.getString(R.string.business_status_closed));
                                LgeLog.d("NewStoreMainActivity", "check_point : 3");
                            }
                        }
                    } else {
                        LgeLog.d("NewStoreMainActivity", "getOperationTime is null -> " + store.getName());
                        reServeButton.setText(activityContext.getString(R.string.get_started));
                        LgeLog.d("NewStoreMainActivity", "check_point : 4");
                    }
                }
            } else {
                findViewById(R.id.button_area).setVisibility(View.GONE);
            }
        } else {
            findViewById(R.id.button_area).setVisibility(View.GONE);
        }
        LgeLog.d("NewStoreMainActivity", "check_point current_tab -> " + currentTab);
        current_tab = currentTab;
        // These two availability checks only log.
        if ((currentTab == DEVICE_WASHER) ? store.getWasherListAdapter().countAvailable() == 0 : store.getDryerListAdapter().countAvailable() == 0) {
            LgeLog.d("NewStoreMainActivity", "check_point : 5");
        }
        if ((currentTab == DEVICE_WASHER) ? store.getWasherListAdapter().countActive() == 0 : store.getDryerListAdapter().countActive() == 0) {
            LgeLog.d("NewStoreMainActivity", "check_point : 6");
        }
        // This also overwrites selectedDevice with the first available device of this kind.
        selectedDevice = getAvailableDevice(currentTab);
        // Enabled only when a device is free and the label is get_started, so a closed or day-off
        // store stays disabled even with free machines. For example, an open store with 2 free
        // washers on tab 0 gives enabled, and 0 free gives disabled.
        boolean _bEnable = selectedDevice != null && reServeButton.getText().toString().equalsIgnoreCase(activityContext.getString(R.string.get_started));
        reServeButton.setEnabled(_bEnable);
        // For PH, the pg info check in update_btn_view can disable the button further.
        if (PreferenceUtils.getString("country_code", "US").equalsIgnoreCase("PH")) {
            update_btn_view(_bEnable);
        }
        // The click handler is set only when enabled; a disabled button keeps any earlier listener
        // but receives no clicks.
        if (reServeButton.isEnabled()) {
            reServeButton.setOnClickListener(view -> onReServeButton(currentTab, view));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


    }

    // posts a delayed loading state message
    void sendLoadingMessage(int type, int delayMillis) {
        // Creates the handler on demand, because a reply can arrive before setStore builds it;
        // Handler() binds to the looper of the calling thread.
        if (mLoadingHandler == null) {
            mLoadingHandler = new LoadingHandler();
        }
        mLoadingHandler.sendEmptyMessageDelayed(type, delayMillis);
    }

    /**
     * Refreshes both adapters' views from the lists they already hold, without a new request.
     */
    @Override
    public void onCancel() {
        if (store != null) {
            store.getWasherListAdapter().refresh();
            store.getDryerListAdapter().refresh();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Asks first with the MOVE_TO_MAP dialog, passing the store name; onOpenMap runs from that
     * dialog.
     */
    public void openStoreMap() {
        Bundle params = new Bundle();
        params.putString("store_name", LaundryMediator.getInstance().getSelectedStore().getName());
        DialogHelper.createAndShowDialog(this, DialogType.MOVE_TO_MAP, null, this::onOpenMap, params);
    }

    /**
     * Polling stops here too, after super.finish, and in onPause. Timer.cancel stops future runs, but a poll already
     * posted to the UI thread still executes.
     */
    @Override
    public void finish() {
        super.finish();
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        isStarted = false;
        if (deviceEvents != null) {
            // Stops device events, so handleDeviceEvent no longer runs for this screen.
            deviceEvents.dispose();
        }
    }

    /**
     * Reads the saved items from preferences on every call, so it reflects toggles made on other
     * screens.
     */
    public boolean isFavoriteStore(String storeId) {
        AddedMyItems myItems = PreferenceUtils.getMyItems();
        return myItems.getIsStore(storeId);
    }

    /**
     * Logs center_call and opens the dialer with the main number for type 0 and the second number
     * otherwise; ACTION_DIAL only fills in the number and does not place the call.
     */
    public void callStore(int type) {
        try {
            /* analytics log event */
            Bundle params = new Bundle();
            params.putString("center_name", store.getName());
            params.putString("center_id", store.getStoreId());
            params.putString("wish_center", isFavoriteStore(store.getStoreId()) ? "yes" : "no");
            AnalyticsHelper.AnalyticsLogger.logEvent("center_call", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent mIntent = new Intent(Intent.ACTION_DIAL);
        mIntent.setData(Uri.parse("tel:" + (type == 0 ? store.getPhone() : store.getPhone2())));
        startActivity(mIntent);
    }

    /**
     * Whatever the flag, makes the page readable by accessibility again, undoing what
     * onDeviceSelected set.
     */
    @Override
    public void onSelectionChanged(boolean selection) {
        if (vScrollView != null) {
            vScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            findViewById(R.id.button_area).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Opens the detail view for the item: creates it on first use, otherwise reshows it and
     * expands the app bar in landscape. It then loads the device, installs the reserve and payment
     * click handlers, and hides the page behind it from accessibility. applyStoreStatus also calls
     * it for a pending device.
     */
    @Override
    public void onDeviceSelected(DeviceItem item) {

        selectedDevice = item;
        LgeLog.e("Main onClick, device-id-" + item.getDeviceId());
        if (mDeviceDetailView == null) {
            LgeLog.e("Main onClick, device status : null");
            mDeviceDetailView = new NewDeviceDetailView(NewStoreMainActivity.this, this.getApplicationContext(), store.getStoreId());
            mDeviceDetailView.setOnDeviceDetailEventListener(this);
        } else {
            LgeLog.e("Main onClick, device status : " + mDeviceDetailView.getVisibility());
            mDeviceDetailView.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                appBarLayout.setExpanded(true);
            }
            LgeLog.e("Main onClick, device status after set visible : " + mDeviceDetailView.getVisibility());

        }
        mDeviceDetailView.setConfirmPaymentSelect(true);
        mDeviceDetailView.setDeviceDetailData(selectedDevice);
        mDeviceDetailView.register_ReserveDevice_OnClickLitener();
        mDeviceDetailView.register_Payment_OnClickListener();
        mDeviceDetailView.setVisibility(View.VISIBLE);
        if (vScrollView != null) {
            LgeLog.e("NewStoreMainActivity", "Main onCLick : main base line not null -> ");
            vScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            findViewById(R.id.button_area).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            LgeLog.e("NewStoreMainActivity", "Main onCLick : main base line null -> ");
        }
    }

    /**
     * Back first closes an open detail view. Otherwise, when the screen was reached from the
     * intro, it clears that marker and opens SmartMainActivity without animation instead of going
     * back.
     */
    @Override
    public void onBackPressed() {
        LgeLog.d("NewStoreMainActivity", "onBackPressed");

        if (mDeviceDetailView.getVisibility() == View.VISIBLE) {
            mDeviceDetailView.setVisibility(View.GONE);
            if (vScrollView != null) {
                vScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.button_area).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
            return;
        }
        if (PreferenceUtils.getString("previousactivity", "").equals("intro")) {
            PreferenceUtils.putString("previousactivity", "");
            Intent dialogIntent = new Intent(this, SmartMainActivity.class);
            startActivity(dialogIntent);
            overridePendingTransition(0, 0);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_qr_scan:
                Intent dialogIntent = new Intent(activityContext, ScanQRCodeActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dialogIntent);
                break;

            case R.id.tb_back_button:
                // The toolbar back button calls the base onBackPressed directly, skipping the
                // detail-view and intro handling of this class's override.
                super.onBackPressed();
                break;
            case R.id.ivMarker:
                openStoreMap();
                break;
            case R.id.ivCall:
                callStore(0);
                break;
            case R.id.btnShare:
                shareStore();
                break;
        }
    }

    /**
     * Compares the saved language with the new locale's language. If they differ, it saves
     * newLang-country and lang_code and calls updateLanguage, which restarts the app. Either way,
     * every call ends by finishing the activity and starting it again with tabIndex.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LgeLog.d("NewStoreMainActivity", "onConfigurationChanged");

        // country_lang_code holds language-country, so "en-US" gives "en"; an empty first part
        // falls back to lang_code.
        String[] currLanguageCode = PreferenceUtils.getString("country_lang_code", "US").split("-");
        String currLang = (currLanguageCode == null || currLanguageCode[0].isEmpty()) ? PreferenceUtils.getString("lang_code", "en") : currLanguageCode[0];
        String newLang;
        String country;
        Locale newLocale = this.getApplicationContext().getResources().getConfiguration().locale;

        // With hidden_selectconnectionserver set, the country comes from Constants.LOCALE;
        // otherwise it comes from the saved country code, which is seeded from the locale when
        // empty.
        if (Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false"))) {
            country = Constants.LOCALE.getCountry();
        } else {
            if (PreferenceUtils.getString("country_code", "").equals("")) {
                PreferenceUtils.putString("country_code", newLocale.getCountry());
            }
            country = PreferenceUtils.getString("country_code", "");
        }
        newLang = newLocale.getLanguage();
        LgeLog.d("NewStoreMainActivity", "[Language] onConfigurationChanged, old LanguageCode =" + PreferenceUtils.getString("country_lang_code", "US"));
        LgeLog.d("NewStoreMainActivity", "[Language] onConfigurationChanged, new LanguageCode =" + CountryAndLangUtils.modifyLanguageCode(newConfig.locale.toString()));
        LgeLog.d("NewStoreMainActivity", "[Language] onConfigurationChanged, currLanguageCode =" + currLang);
        LgeLog.d("NewStoreMainActivity", "[Language] onConfigurationChanged, newLanguageCode =" + newLang);

        // Example: with "en-US" saved, a new locale language of "ko" and country "US", this writes
        // "ko-US" and "ko".
        if ((country != null) && (!(currLang.equalsIgnoreCase(newLang)))) {
            String strLanguageCountry = newLang + "-" + country;
            LgeLog.d("NewStoreMainActivity", "[Language] onConfigurationChanged, strLanguageCountry =" + strLanguageCountry);
            PreferenceUtils.putString("country_lang_code", strLanguageCountry);
            PreferenceUtils.putString("lang_code", newLang);
            updateLanguage();
        }

        Intent mIntent = new Intent();
        mIntent.setClass(getApplicationContext(), NewStoreMainActivity.class);
        mIntent.putExtra("TabIndex", tabIndex);
        finish();
        startActivity(mIntent);
    }

    /**
     * Only a lost network acts: it rechecks connectivity and shows the dialog when no network is
     * active.
     */
    private class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            LgeLog.d("NewStoreMainActivity", "network_callback : onAvailable");
        }

        @Override
        public void onLost(Network network) {
            LgeLog.d("NewStoreMainActivity", "network_callback : onLost");
            checkNetworkConnection();
        }
    }

    /**
     * Sets up from LaundryMediator's selected store. It returns to IntroActivity when
     * NetworkModule has no instance; otherwise it loads store details, starts the 5-second poll
     * timer and polls once with the dialog.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_new);
        LgeLog.d("NewStoreMainActivity", "onCreate");

        if (NetworkModule.getInstance() == null) {
            Intent dialogIntent = new Intent(activityContext, IntroActivity.class);
            startActivity(dialogIntent);
            finish();
            return;
        }
        instance = this;

        this.network_callback = new NetworkChangeCallback();

        // Assigned here because a failed first poll still posts MSG_STOP_LOADING, whose handler
        // reads swipeRefresh, before initViews has ever run.
        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.crew_purple);
        swipeRefresh.setOnRefreshListener(() -> onRefreshTriggered());

        this.store = LaundryMediator.getInstance().getSelectedStore();

        if (store != null) {
            store.getDryerListAdapter().setContext(this);
            store.getWasherListAdapter().setContext(this);

            // Store details arrive separately and start their own poll after updating the cached
            // store.
            loadStoreDetail(store.getStoreId());
        }

        if (timer == null) {
            timer = new Timer();
            // With a delay of 0 the timer polls at once as well, so entry issues two polls, this
            // one without the dialog and the one below with it, then one every 5000 ms.
            if (!isStarted) {
                timer.schedule(createPollingTask(), 0, 5000);
            }
        }
        pollingStoreInfo(true);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes the next onResume read the new intent's extras.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LgeLog.d("NewStoreMainActivity", "onPause");

        // Leaving the screen closes any open detail view and restores accessibility on the page.
        if (mDeviceDetailView != null && mDeviceDetailView.getVisibility() == View.VISIBLE) {
            LgeLog.d("NewStoreMainActivity", "mDeviceDetailView is GONE");
            mDeviceDetailView.setVisibility(View.GONE);
            if (vScrollView != null) {
                vScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                findViewById(R.id.button_area).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            }
        }
        unregisterNetworkListener();
        // a screen in the back stack stops polling, so the shared lists follow the one on top
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts polling, refreshes the store, takes from the intent any device to open, and
     * rebinds.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LgeLog.d("NewStoreMainActivity", "onResume");

        registerNetworkListener();
        if (timer == null) {
            timer = new Timer();
            // After a pause the first timer poll waits 5000 ms, because onRefreshItems below polls
            // at once; right after onCreate the timer already exists, so this step is skipped.
            timer.schedule(createPollingTask(), 5000, 5000);
        }

        // A pending refresh clears LaundryMediator's selection and rebinds from this screen's
        // store; otherwise the store is registered again, polled with the spinner, and the
        // adapters are pointed back here.
        if (LaundryMediator.getInstance().consumeRefreshPending()) {
            LaundryMediator.getInstance().setSelectedStore(null);
            bindStoreView();
        } else {
            if (store != null) {
                registerDevice(store.getStoreId());

                onRefreshItems(OP_USER_REFRESH_DEVICES);

                store.getDryerListAdapter().setContext(this);
                store.getWasherListAdapter().setContext(this);

                store.getDryerListAdapter().setSelector(this);
                store.getWasherListAdapter().setSelector(this);
            }
        }
        Intent dialogIntent = getIntent();

        String deviceId = null;
        String deviceType = null;

        if (dialogIntent != null) {
            LgeLog.d("NewStoreMainActivity", "rcIntent is not null.");
            deviceId = dialogIntent.getStringExtra("deviceId");
            deviceType = dialogIntent.getStringExtra("type");
            LgeLog.d("NewStoreMainActivity", "[Language] onConfigurationChanged, TabIndex=" + dialogIntent.getIntExtra("TabIndex", 2));
            // A TabIndex of 2 marks the extra as used: any other value is copied once into
            // tabIndex and then replaced with 2.
            if (dialogIntent.hasExtra("TabIndex") && dialogIntent.getIntExtra("TabIndex", 2) != 2) {
                tabIndex = dialogIntent.getIntExtra("TabIndex", 0);
                getIntent().putExtra("TabIndex", 2);
            }
        }

        LaundryMediator.getInstance().loadStoreAlarm(storeId);
        if (deviceId != null) {
            LgeLog.d("NewStoreMainActivity", "rcIntent, deviceId=" + deviceId + ",deviceType= " + deviceType);
            // A type extra of "211" is looked up among the washers and any other value among the
            // dryers; if neither list holds the device yet, LaundryMediator's selected device is
            // used.
            selectedDevice = (deviceType.equals("211")) ?
                    store.getWasherListAdapter().findDeviceById(deviceId)
                    : store.getDryerListAdapter().findDeviceById(deviceId);

            if (selectedDevice == null && LaundryMediator.getInstance().getSelectedDevice() != null) {
                selectedDevice = LaundryMediator.getInstance().getSelectedDevice();
            }

            /* 결제가 성공 후 오는 intent */
            if (dialogIntent.hasExtra("pay") && dialogIntent.getStringExtra("pay").equals("success")) {
                // A fresh detail view is built for the paid device; setConfirmPaymentSelect(false)
                // is applied only when isKeplerModel returns true.
                mDeviceDetailView = new NewDeviceDetailView(NewStoreMainActivity.this, this.getApplicationContext(), store.getStoreId());
                mDeviceDetailView.setOnDeviceDetailEventListener(this);
                if (mDeviceDetailView.isKeplerModel(selectedDevice)) {
                    mDeviceDetailView.setConfirmPaymentSelect(false);
                }
                ToastUtils.showToast(getApplicationContext(), this.getString(R.string.payment_is_completed), Toast.LENGTH_SHORT);
                mDeviceDetailView.setDeviceDetailData(selectedDevice);
                LaundryMediator.getInstance().setSelectedDevice(selectedDevice);
                mDeviceDetailView.register_ReserveDevice_OnClickLitener();
                mDeviceDetailView.register_Payment_OnClickListener();
                mDeviceDetailView.setVisibility(View.VISIBLE);
            } else {
                // Without a payment result, the device opens after the next status apply; the
                // extra is removed so a later resume does not open it again.
                pendingDeviceId = deviceId;
                getIntent().removeExtra("deviceId");
            }

            // The page behind is hidden from accessibility on both paths, even before a pending
            // device opens.
            if (vScrollView != null) {
                vScrollView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                findViewById(R.id.button_area).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            }
        }

        LgeLog.d("NewStoreMainActivity", "getExtras() START");

        // Resetting pay and payCourse makes the payment branch above run once per intent.
        if (null != dialogIntent && dialogIntent.getExtras() != null) {
            LgeLog.d("NewStoreMainActivity", "getExtras() is clear");
            getIntent().putExtra("pay", "");
            getIntent().putExtra("payCourse", 0);
        }

        LgeLog.d("NewStoreMainActivity", "getExtras() END");
        bindStoreView();

        if (LaundryMediator.getInstance().getSelectedStore() != null){
            // Records the selected store as a recent item on every resume.
            LaundryMediator.getInstance().getStoreItemAdapter().addRecentItem(LaundryMediator.getInstance().getSelectedStore());
        }
    }

    /**
     * StateListener callback: dismisses the progress dialog.
     */
    @Override
    public void onRefresh() {
        dismissProgressDialog();
    }

    /**
     * StateListener callback: shows the full-screen progress dialog.
     */
    @Override
    public void onDismiss() {
        showProgressDialogAsync(DialogType.FULL_PROGRESS);
    }

    /**
     * MSG_START_LOADING only logs, MSG_STOP_LOADING stops the spinner if it is running, and other
     * codes are ignored.
     */
    class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            if (i != MSG_START_LOADING) {
                if (i == MSG_STOP_LOADING) {
                    LgeLog.d("NewStoreMainActivity", "Stop Loading");
                    if (swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(false);
                    }
                }
            } else {
                LgeLog.d("NewStoreMainActivity", "Start Loading");
            }
        }
    }

    /**
     * Pages the store's photos, inflating one view per position; context must be this activity,
     * because the click handler casts it to open the photo viewer.
     */
    public class StoreImagePagerAdapter extends PagerAdapter {

        private Context context;
        private List storeImages;

        public StoreImagePagerAdapter(Context context, List storeImages) {
            this.context = context;
            this.storeImages = storeImages;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return storeImages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.item_store_detail_img_view_pager, container, false);
            ImageView shopImage = view.findViewById(R.id.img_shop_detail);

            // The url "local" marks the placeholder from setupImagePager and loads the bundled
            // drawable instead of a remote image.
            Glide.with(context)
                    .load(((StoreItem.Image) storeImages.get(position)).getUrl().equals("local") ? activityContext.getDrawable(R.drawable.store1) : ((StoreItem.Image) storeImages.get(position)).getUrl())
                    .into(shopImage);

            // Click Image
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i("ShopNewsPagerAdapter", "This page was clicked: " + position);
                    ((NewStoreMainActivity) context).openPhotoViewer(position);
                }
            });
            // PagerAdapter requires instantiateItem to add the view itself and return a key that
            // isViewFromObject matches; here the view serves as its own key.
            container.addView(view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }
    }

    /**
     * Restyles the tab texts and rewrites both tabs' spoken descriptions for the newly selected
     * position; reselect and unselect do nothing.
     */
    class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabReselected(TabLayout.Tab tabLayout) {

        }

        @Override
        public void onTabUnselected(TabLayout.Tab tabLayout) {

        }

        @Override
        public void onTabSelected(TabLayout.Tab tabLayout) {

            int count = vTab.getTabCount();
            for (int i = 0; i < count; i++) {
                TabLayout.Tab dsTab = vTab.getTabAt(i);
                View tabView = (dsTab != null) ? dsTab.getCustomView() : null;
                if (tabView instanceof TextView) {
                    ((TextView) tabView).setTextAppearance(getApplicationContext(), tabLayout.equals(dsTab) ? R.style.Type1215Pt : R.style.Type1015Pt);
                }
            }

            vTab.getTabAt(0).setContentDescription(getString(R.string.machine_status) + ", " + (getString(tabLayout.getPosition() == 0 ? R.string.select : R.string.not_selected)) + ", " + getString(R.string.txt_item_accessibility_on_tab_idx, 1, tabPagerAdapter.getCount()));
            vTab.getTabAt(1).setContentDescription(getString(R.string.store_store_info) + ", " + (getString(tabLayout.getPosition() == 1 ? R.string.select : R.string.not_selected)) + ", " + getString(R.string.txt_item_accessibility_on_tab_idx, 2, tabPagerAdapter.getCount()));

            LgeLog.d("NewStoreMainActivity", "selectedTab.getPosition() : " + tabLayout.getPosition());
        }
    }
}
