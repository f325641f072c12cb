/*
 * Runs the home screen of the laundry app: it fills the saved-store, saved-machine and
 * paid-machine lists from PreferenceUtils items and the adapters of the LaundryMediator singleton,
 * then keeps them current. onCreateView runs init, which binds views, subscribes to IoT device
 * events and chains a notice request into a notifications request. onResume then runs reloadHome,
 * either directly or after loadAllStores; reloadHome polls, fetches paid machines and starts a
 * five-second Timer. pollHomeData rebuilds the adapters from saved items and starts per-store
 * server calls whose callbacks patch rows later, while refreshMyDeviceItems only redraws from
 * caches. onPause and onDestroyView undo the network monitor, the timer and the event subscription
 * that reloadHome and init set up.
 */
package com.lge.lglaundrymanager.activity.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.FindLaundryLoungeActivity;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.NewScanQRCodeActivity;
import com.lge.lglaundrymanager.activity.NotificationsActivity;
import com.lge.lglaundrymanager.activity.OnBoardingGuideActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.activity.StoreListActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.GetRegisteredInfoByClientId;
import com.lge.lglaundrymanager.model.NewDeviceDetailView;
import com.lge.lglaundrymanager.model.NoticeModel;
import com.lge.lglaundrymanager.model.NotificationModel;
import com.lge.lglaundrymanager.model.StoreDetailResponse;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.DoneCallback;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.StateListener;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

import app.laundry.LaundryMediator;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import app.alarm.AlarmStore;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.iot.AwsIotService;

import app.laundry.ui.MapItemsAdapter;

import io.reactivex.disposables.Disposable;
import retrofit2.Call;
import retrofit2.Response;

import ui.base.BaseFragment;
import ui.base.LoadingDialog;

import app.dialog.DialogType;
import app.dialog.DialogHelper;

/**
 * Passed as a listener to the laundry notifier, the device detail view, the payment alarm list and
 * AlarmStore; the interface methods near the end turn those callbacks into polls, redraws or
 * progress dialogs.
 */
public class HomeFragment extends BaseFragment implements DeviceListener, StateListener, DoneCallback {

    private static final String TAG = "HomeFragment";
    /**
     * Preference string read in initViews; a stored value of "true" makes the reservation row
     * visible, and any other value or no value hides it.
     */
    private static final String HIDDEN_RESERVATION_KEY = "hidden_reservation";
    /**
     * Preference string read in initViews; a stored value of "true" shows the QR scan button, and
     * anything else hides it.
     */
    private static final String HIDDEN_MOBILEPAY_KEY = "hidden_mobilepay";
    /**
     * Set to "true" only by confirming the event popup; once it is stored, showEventPopup returns
     * at once in every later session.
     */
    private static final String SHOW_EVENT_POPUP = "show_event_popup";

    /**
     * Preference key of a JSON array of dismissed notices; each entry holds the notice's modify
     * date under KEY_IGNORE_NOTICES_DATE and the dismissal time in milliseconds under
     * KEY_IGNORE_NOTICES_TIME.
     */
    public static final String KEY_IGNORE_NOTICES = "ignore_notices";
    public static final String KEY_IGNORE_NOTICES_DATE = "date";
    public static final String KEY_IGNORE_NOTICES_TIME = "time";

    /**
     * Message codes for LoadingHandler, which switches on the literal values 0 and 1, so these
     * constants must keep those values.
     */
    private static final int MSG_START_LOADING = 0;
    private static final int MSG_STOP_LOADING = 1;

    /**
     * Inflated in onCreateView; every view lookup goes through it, and LoadingHandler posts
     * spinner changes on it.
     */
    View rootView;
    private String storeId;
    /**
     * Device whose detail sheet is open; handleDeviceEvent applies IoT state to it only while
     * deviceDetailView is visible.
     */
    private DeviceItem selectedDevice;
    /**
     * Created on each tap in onDeviceUpdated and dropped in onPause, so IoT events that arrive
     * after a pause no longer refresh a detail view.
     */
    private NewDeviceDetailView deviceDetailView = null;

    /**
     * Created lazily by init or sendLoadingMessage on the calling thread's looper; it queues the
     * spinner start and the delayed stop of a forced poll.
     */
    LoadingHandler messageHandler = null;

    private RecyclerView myDeviceRecycler;
    private RecyclerView favoriteStoreRecycler;
    private ListView paymentDeviceList;
    private LinearLayout findStoreLayout;
    private ImageView startQrButton;
    private ImageView notificationsButton;
    /**
     * Last notifications reply, kept so that an empty result from loadStoreAlarms or
     * loadPaidDevices can redraw the bell without a new request.
     */
    private NotificationModel notificationModel;

    private long lastPollTime = 0;
    private long lastRefreshTime = 0;
    private String countryCode = "";

    /**
     * Created in onCreateView before init, registered in reloadHome and unregistered in onPause,
     * with networkMonitorOn guarding both.
     */
    protected NetworkChangeCallback networkCallback;
    // The navigation makes a new home fragment for each visit, so the first one is kept per process
    private static boolean firstLaunch = true;
    /**
     * Created on demand by reloadHome, then cancelled and nulled in onDestroyView, because a
     * cancelled Timer cannot take new tasks.
     */
    Timer refreshTimer = null;
    /**
     * Subscription to IoT device events made in init; disposed in onDestroyView so that events no
     * longer reach a fragment without a view.
     */
    private Disposable deviceEvents;
    /**
     * Becomes true on the first run of the refresh task and from then on stops reloadHome from
     * scheduling another task on the same timer; reset in onDestroyView.
     */
    private boolean isRefreshing = false;
    private LinearLayout linear_home_reservation;
    private TextView total_reservation_num;
    private LinearLayout noStoreLayout;
    private LinearLayout noPaymentLayout;
    private LinearLayout noDeviceLayout;
    private ImageView addStoreButton;
    private ImageView addDeviceButton;
    /**
     * Makes pollHomeData call loadStoreAlarms only on its first pass per fragment instance;
     * handleDeviceEvent calls loadStoreAlarms directly without checking this flag.
     */
    private boolean alarmsLoaded = false;
    private TextView myDeviceTitle;
    private TextView favoriteStoreTitle;
    private TextView paymentDeviceTitle;
    private TextView homeEventTitle;
    private NestedScrollView baseLayer;
    private LinearLayout searchArea;
    /**
     * Page number that loadNotifications requests; updateNotificationIcon moves it on by one when
     * a reply reports this page as current.
     */
    private int notificationPage = 1;
    private boolean hasMoreNotifications = true;

    /**
     * Tracks whether networkCallback is registered, so unregisterNetworkMonitor only unregisters
     * what registerNetworkMonitor registered; ConnectivityManager throws when an unknown callback
     * is unregistered.
     */
    private boolean networkMonitorOn = false;

    /**
     * Modify date of the notice whose text showNotice placed in the notice area.
     */
    private double noticeModifyDate = 0;
    /**
     * Pull-to-refresh container; its spinner is also the loading indicator that LoadingHandler
     * drives.
     */
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Records a notice as dismissed. It reads the stored JSON array, starting empty when nothing
     * is stored, drops any entry with the same modify date, appends the date and the current time,
     * and writes the array back. showNotice later compares that time with the clock to hold the
     * popup back. A JSONException is rethrown unchecked, so a corrupt stored string ends the call
     * before anything is written.
     */
    private void ignoreNotice(Double id) {
        String str = PreferenceUtils.getString(KEY_IGNORE_NOTICES, "");
        JSONArray array = new JSONArray();
        try {
            if (str.length() > 0) {
                array = new JSONArray(str);
            }

            // The modify date serves as the notice's identity, and the current time in
            // milliseconds dates the dismissal.
            JSONObject obj = new JSONObject();
            obj.putOpt(KEY_IGNORE_NOTICES_DATE, id);
            obj.putOpt(KEY_IGNORE_NOTICES_TIME, new Date().getTime());

            // Removing an earlier entry for the same notice keeps one record per notice, so the
            // newest dismissal time is the one showNotice checks.
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    if (obj.getDouble(KEY_IGNORE_NOTICES_DATE)
                            == array.optJSONObject(i).optDouble(KEY_IGNORE_NOTICES_DATE)) {
                        array.remove(i);
                    }
                }
            }

            array.put(obj);
            LgeLog.d(TAG, "add ignore : " + array.toString());
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        PreferenceUtils.putString(KEY_IGNORE_NOTICES, array.toString());
    }

    /**
     * Turns MSG_START_LOADING and MSG_STOP_LOADING into the swipe layout's spinner state. A start
     * is ignored while the spinner already shows, and a stop only acts while it shows. The change
     * itself is posted to rootView, so it runs on the UI thread in a later frame.
     */
    class LoadingHandler extends Handler {

        private void showLoading() { swipeRefreshLayout.setRefreshing(true); }

        private void hideLoading() { swipeRefreshLayout.setRefreshing(false); }

        @Override
        public void handleMessage(Message what) {
            super.handleMessage(what);
            switch (what.what) {
                case 0 :
                    LgeLog.d(TAG, "Start Loading");
                    // A pull by the user already shows the spinner, so nothing is posted for a
                    // start in that case.
                    if (swipeRefreshLayout.isRefreshing()) return;
                    rootView.post(this::showLoading);
                    break;
                case 1 :
                    LgeLog.d(TAG, "Stop Loading");
                    if (swipeRefreshLayout.isRefreshing()) {
                        rootView.post(this::hideLoading);
                    }
                    break;
            }
        }
    }

    /**
     * Once registered, watches networks that match the default request. A lost network re-runs
     * checkNetwork, which opens the no-network dialog when no active network remains; onAvailable
     * only logs.
     */
    private class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            LgeLog.d(TAG, "network_callback : onAvailable");
        }

        @Override
        public void onLost(Network network) {
            LgeLog.d(TAG, "network_callback : onLost");
            checkNetwork();
        }
    }

    /**
     * Binds every view of the inflated layout and attaches listeners and adapters. It must run
     * after rootView is inflated and before pollHomeData or refreshMyDeviceItems touch these
     * fields. It also initialises LaundryMediator and PreferenceUtils with the activity.
     */
    private void initViews() {
        // init has already checked isAdded, so getActivity returns the host activity here.
        fragmentContext = getActivity();
        LaundryMediator.getInstance().init(fragmentContext);
        PreferenceUtils.setContext(fragmentContext.getApplicationContext());

        rootView.findViewById(R.id.rvHomeTitle).setContentDescription(fragmentContext.getString(R.string.app_name));

        //예약내역
        total_reservation_num = rootView.findViewById(R.id.total_reservation_num);
        linear_home_reservation = rootView.findViewById(R.id.home_reservation);
        linear_home_reservation.setContentDescription(
                fragmentContext.getString(R.string.reserved_machine)
                        + "(" + total_reservation_num.getText().toString() + ")"
        );
        // navigateToReservation is static and takes its NavController from the tapped view.
        linear_home_reservation.setOnClickListener(HomeFragment::navigateToReservation);

        // Boolean.valueOf is true only for the text "true" in any letter case, so a missing or
        // different value hides the row.
        if (Boolean.valueOf(PreferenceUtils.getString(HIDDEN_RESERVATION_KEY, "false"))) {
            linear_home_reservation.setVisibility(View.VISIBLE);
        } else {
            linear_home_reservation.setVisibility(View.GONE);
        }

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(R.color.crew_purple);
        // A pull runs a forced poll plus a paid-machine fetch; see onSwipeRefresh.
        swipeRefreshLayout.setOnRefreshListener(this::onSwipeRefresh);

        notificationsButton = rootView.findViewById(R.id.btn_notifications);
        notificationsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("current_page", "home");
                AnalyticsHelper.AnalyticsLogger.logEvent("notice", bundle);

                Intent intent = new Intent(fragmentContext, NotificationsActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a NotificationsActivity already on the
                // back stack instead of stacking a second one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                view.getContext().startActivity(intent);
            }
        });

        myDeviceTitle = rootView.findViewById(R.id.main_my_device_title);
        favoriteStoreTitle = rootView.findViewById(R.id.main_favorite_store_title);
        paymentDeviceTitle = rootView.findViewById(R.id.main_payment_device_title);
        homeEventTitle = rootView.findViewById(R.id.main_home_event);

        myDeviceTitle.setContentDescription(myDeviceTitle.getText());
        favoriteStoreTitle.setContentDescription(favoriteStoreTitle.getText());
        homeEventTitle.setContentDescription(homeEventTitle.getText());

        // Favourite stores come from the mediator's alarm list adapter and machines from its
        // laundry notifier; setHasFixedSize(false) lets each list's size follow its item count.
        favoriteStoreRecycler = rootView.findViewById(R.id.home_fragment_favorite_store_recyclerview);
        favoriteStoreRecycler.setLayoutManager(new WrapContentLinearLayoutManager(fragmentContext));
        favoriteStoreRecycler.setAdapter(LaundryMediator.getInstance().getAlarmList());
        favoriteStoreRecycler.setHasFixedSize(false);

        myDeviceRecycler = rootView.findViewById(R.id.home_fragment_mydevice_recyclerview);
        myDeviceRecycler.setLayoutManager(new WrapContentLinearLayoutManager(fragmentContext));
        myDeviceRecycler.setAdapter(LaundryMediator.getInstance().getLaundryNotifier());
        myDeviceRecycler.setHasFixedSize(false);

        // With change animations off, notifyItemChanged rebinds a row in place instead of
        // cross-fading old and new views, and the periodic refresh changes rows every few seconds.
        RecyclerView.ItemAnimator myDeviceRecyclerAnimator = myDeviceRecycler.getItemAnimator();
        if (myDeviceRecyclerAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) myDeviceRecyclerAnimator).setSupportsChangeAnimations(false);
        RecyclerView.ItemAnimator favoriteRecyclerAnimator = favoriteStoreRecycler.getItemAnimator();
        if (favoriteRecyclerAnimator instanceof SimpleItemAnimator)
            ((SimpleItemAnimator) favoriteRecyclerAnimator).setSupportsChangeAnimations(false);

        // payment devices
        paymentDeviceList = rootView.findViewById(R.id.home_fragment_payment_devices_recyclerview);
        // The adapter is shared through the mediator. Registering the observer and calling
        // onChanged once sizes the list now and on every later data change; onDestroyView
        // unregisters it. setHost(this) sends paid-row taps here, and onResume sets it again.
        paymentDeviceList.setAdapter(LaundryMediator.getInstance().getPaymentAlarms());
        LaundryMediator.getInstance().getPaymentAlarms().registerDataSetObserver(paymentRowsHeight);
        paymentRowsHeight.onChanged();
        LaundryMediator.getInstance().getPaymentAlarms().setHost(this);

        //세탁실찾기 기능
        findStoreLayout = rootView.findViewById(R.id.find_store);
        findStoreLayout.setContentDescription(fragmentContext.getString(R.string.store_search));
        findStoreLayout.setOnClickListener(this::openFindLounge);
        //QR 코드 기능
        startQrButton = rootView.findViewById(R.id.home_start_laundry_qr);
        View qrCodeContainer = rootView.findViewById(R.id.vQrCode);
        // The QR container, not the button, carries the spoken label, which is the scan text
        // followed by the button suffix.
        qrCodeContainer.setContentDescription(fragmentContext.getString(R.string.qr_scan) + fragmentContext.getString(R.string.accessibility_button));
        startQrButton.setOnClickListener(this::startQrScan);
        if (Boolean.valueOf(PreferenceUtils.getString(HIDDEN_MOBILEPAY_KEY, "false"))) {
            startQrButton.setVisibility(View.VISIBLE);
        } else {
            startQrButton.setVisibility(View.GONE);
        }

        noStoreLayout = rootView.findViewById(R.id.linear_no_store);

        addStoreButton = rootView.findViewById(R.id.button_add_store);

        noPaymentLayout = rootView.findViewById(R.id.linear_no_payment);

        // clickable
        addStoreButton.setOnClickListener(this::onAddStoreClicked);

        // accessibility
        String strDesc = getString(R.string.go_to_register_an_interested_store);
        // Keeps only Korean letters, Latin letters and digits, dropping spaces and punctuation
        // before the text becomes the spoken description.
        strDesc = strDesc.replaceAll("[^ㄱ-ㅎㅏ-ㅣ가-힣a-zA-Z0-9]", "");
        addStoreButton.setContentDescription(strDesc);

        addDeviceButton = rootView.findViewById(R.id.main_my_device_add_icon);

        // accessibility
        strDesc = getString(R.string.go_to_register_an_interested_machine);
        strDesc = strDesc.replaceAll("[^ㄱ-ㅎㅏ-ㅣ가-힣a-zA-Z0-9]", "");
        addDeviceButton.setContentDescription(strDesc);

        // clickable
        addDeviceButton.setOnClickListener(this::navigateToAroundMe);

        noDeviceLayout = rootView.findViewById(R.id.linear_no_device);

        baseLayer = rootView.findViewById(R.id.fragment_home_base_layer);
        // searchArea may end up null; onDeviceUpdated and onSelectionChanged check for that before
        // they use it.
        try {
            searchArea = rootView.findViewById(R.id.fragment_home_search_area);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LgeLog.d("onConfigurationChanged");
    }

    /**
     * Runs when a device row is tapped. It logs an analytics event, remembers the device and
     * store, builds a new detail view for them and hides the home content from accessibility
     * services until onSelectionChanged restores it. The whole analytics bundle sits in one try,
     * so a missing store or missing error info only skips the log.
     */
    @Override
    public void onDeviceUpdated(DeviceItem item, String storeId) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("center_name", LaundryMediator.getInstance().getStoreCache().findStore(storeId).getName());
            bundle.putString("center_id", storeId);
            bundle.putString("wish_center", LaundryMediator.getInstance().isMyStore(storeId) ? "yes" : "no");
            bundle.putString("machine_sort", item.getDeviceType());
            bundle.putString("model_name", item.getModelNm());
            bundle.putString("machine_id", item.getDeviceId());
            bundle.putString("errorcode", item.getErrorInfo().name());
            bundle.putString("online", item.isOnline() + "");
            bundle.putString("status", item.getState());
            bundle.putString("reserve", item.getIsReserve());
            bundle.putString("current_page", "home");

            AnalyticsHelper.AnalyticsLogger.logEvent("select_machine_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // handleDeviceEvent compares incoming events with this device to decide whether to refresh
        // the open detail view.
        this.selectedDevice = item;
        this.storeId = storeId;

        LgeLog.e("Home onClick, device-id-" + item.getDeviceId());
        LgeLog.e("Home onClick, store-id-" + this.storeId);

        registerDevice(this.storeId);

        // A fresh detail view is made for each tap; onPause drops the reference.
        deviceDetailView = new NewDeviceDetailView(getActivity(), fragmentContext.getApplicationContext(), this.storeId);
        deviceDetailView.setOnDeviceDetailEventListener(HomeFragment.this);

        LaundryMediator.getInstance().setSelectedDevice(selectedDevice);
        deviceDetailView.setDeviceDetailData(selectedDevice);
        deviceDetailView.register_ReserveDevice_OnClickLitener();
        deviceDetailView.register_Payment_OnClickListener();
        deviceDetailView.setVisibility(View.VISIBLE);
        deviceDetailView.ivVisibleFooter();

        // NO_HIDE_DESCENDANTS keeps screen readers on the detail view rather than the list behind
        // it; onSelectionChanged sets both areas back to YES.
        if(baseLayer != null) {
            baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
        if(searchArea != null) {
            searchArea.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);
        }
    }

    /**
     * Logs a manual screen-view event once per fragment instance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LgeLog.d("onCreate");
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "홈");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);
    }

    /**
     * Inflates the layout. When NetworkModule has no instance, it hands over to IntroActivity and
     * finishes the activity without binding any views; otherwise it creates the network callback,
     * reads the country code and runs init.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_home_new, container, false);
        // Below API 25 the whole tree is drawn with a software layer.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (NetworkModule.getInstance() == null) {
            Intent intent = new Intent(getContext(), IntroActivity.class);
            startActivity(intent);
            getActivity().finish();
        }else {
            networkCallback = new NetworkChangeCallback();
            // get country code
            countryCode = getCountryCode();
            init();
        }

        return rootView;
    }

    /** In the scroll view a ListView is measured one row tall, so the paid list is given the height of all its rows. */
    private final DataSetObserver paymentRowsHeight = new DataSetObserver() {
        private View row;  // one row view, bound again for each row it measures

        // Adds up each row's measured height plus one divider between each pair of rows. For
        // example, three rows of 120 px with 2 px dividers give 2 * 2 + 360 = 364, and an empty
        // adapter gives 0. A list not yet laid out has width 0, so its rows are measured without a
        // width limit; after layout they get the exact width, which changes the height of rows
        // whose text wraps.
        @Override
        public void onChanged() {
            ListAdapter rows = paymentDeviceList.getAdapter();
            int width = paymentDeviceList.getWidth();
            int height = paymentDeviceList.getDividerHeight() * Math.max(0, rows.getCount() - 1);
            for (int i = 0; i < rows.getCount(); i++) {
                row = rows.getView(i, row, paymentDeviceList);
                row.measure(View.MeasureSpec.makeMeasureSpec(width, width == 0 ? View.MeasureSpec.UNSPECIFIED : View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                height += row.getMeasuredHeight();
            }
            // Layout is requested only when the height really changes, so a redraw that changes
            // nothing does not start another layout pass.
            if (paymentDeviceList.getLayoutParams().height != height) {
                paymentDeviceList.getLayoutParams().height = height;
                paymentDeviceList.requestLayout();
            }
        }
    };

    /**
     * Unregisters the height observer from the shared adapter, which outlives this view, and stops
     * the event subscription and the refresh timer. isRefreshing is reset so that the next
     * reloadHome schedules a task on a new timer.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (paymentDeviceList != null) {  // null when the view was made without a network module
            LaundryMediator.getInstance().getPaymentAlarms().unregisterDataSetObserver(paymentRowsHeight);
        }
        if (deviceEvents != null) {
            deviceEvents.dispose();
        }
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
        refreshTimer = null;
        isRefreshing = false;
    }

    /**
     * Clears the mediator's pending refresh, drops the detail view and stops watching the network;
     * reloadHome registers the monitor again on resume.
     */
    @Override
    public void onPause() {
        super.onPause();
        LgeLog.d(TAG, "onPause");
        LaundryMediator.getInstance().consumeRefreshPending();

        if(deviceDetailView != null){
            LgeLog.d(TAG, "onPause, init mDeviceDetailView");
            deviceDetailView = null;
        }

        unregisterNetworkMonitor();
    }

    /**
     * Reattaches the payment host, then reloads. When the activity's isForegroundActive flag is
     * off, all stores load first behind a dim loading dialog, and either callback runs reloadHome,
     * which sets the flag and dismisses the dialog. When the flag is on, reloadHome runs at once.
     * Nothing reloads when the host is not a SmartMainActivity.
     */
    @Override
    public void onResume() {
        LgeLog.d("onResume");
        super.onResume();
        // Back from a screen that listed the paid machines itself, their taps come here again.
        LaundryMediator.getInstance().getPaymentAlarms().setHost(this);

        if(getActivity() instanceof SmartMainActivity)
        {
            SmartMainActivity activity = (SmartMainActivity)getActivity();
            if(!activity.isForegroundActive)
            {
                //dim loading while loading data from server
                LoadingDialog.show(getActivity(), false);
                LaundryMediator.getInstance().loadAllStores(
                        (val) -> onStoreChanged((String)val),
                        (val) -> onStoreAdded((String)val));
            }else
            {
                reloadHome();
            }
        }
    }

    /**
     * Opens the onboarding guide on every start for as long as no onboarding_launch preference is
     * stored.
     */
    @Override
    public void onStart() {
        super.onStart();
        LgeLog.d("onStart");
        String onboardingLaunch = PreferenceUtils.getString("onboarding_launch", "");
        if(onboardingLaunch.equals("")){
            Intent intent = new Intent(requireContext().getApplicationContext(), OnBoardingGuideActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds the home lists from the saved items. It updates the counters and empty-state views
     * and returns early when no store and no machine is saved. Otherwise it clears the store list,
     * caches the machine rows and re-adds each saved store found in the store cache. Each store
     * then gets an alarm load and a store-info request whose callback patches its rows through
     * updateStoreDevices. forceReload only adds the spinner start and its stop one second later.
     */
    void pollHomeData(boolean forceReload) {
        if (!isAdded()) {
            return;
        }

        LgeLog.d(TAG, "pollingHomeData : self calling");

        // The counts and the loop below all use this one snapshot of saved items.
        AddedMyItems myItems = PreferenceUtils.getMyItems();

        // Device row taps reach onDeviceUpdated through this listener, which is set again on every
        // poll.
        LaundryMediator.getInstance().getLaundryNotifier().setActionListener(this);

        // Starts one monitoring request per saved machine; those replies only edit saved items and
        // do not redraw the lists.
        updateFavoriteDevices();

        int reservationNumber = myItems.getReservationSize();
        int storeNumber = myItems.getStoreSize();
        int deviceNumber = myItems.getDeviceSize();
        int paymentNumber = LaundryMediator.getInstance().getPaymentAlarms().getCount();
        Log.e(TAG,"##### PREF_KEY_COUNTRY_LANG_CODE"+ PreferenceUtils.getString("country_lang_code", CountryAndLangUtils.modifyLanguageCode(Constants.LOCALE.toString())));

        String strReservationNumber = Integer.toString(reservationNumber);

        total_reservation_num.setText("(" + strReservationNumber + ")");
        favoriteStoreTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.interested_store), storeNumber, true));
        myDeviceTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.interested_machine), deviceNumber, true));
        paymentDeviceTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.paid_machine), paymentNumber, true));

        favoriteStoreTitle.setContentDescription(favoriteStoreTitle.getText());
        myDeviceTitle.setContentDescription(myDeviceTitle.getText());
        paymentDeviceTitle.setContentDescription(paymentDeviceTitle.getText().toString());

        if (paymentNumber == 0) {
            noPaymentLayout.setVisibility(View.VISIBLE);
            paymentDeviceList.setVisibility(View.GONE);
        } else {
            paymentDeviceList.setVisibility(View.VISIBLE);
            noPaymentLayout.setVisibility(View.GONE);
        }

        if (storeNumber == 0) {

            noStoreLayout.setVisibility(View.VISIBLE);
            favoriteStoreRecycler.setVisibility(View.GONE);
        } else {
            favoriteStoreRecycler.setVisibility(View.VISIBLE);
            noStoreLayout.setVisibility(View.GONE);
        }

        if (deviceNumber == 0) {

            noDeviceLayout.setVisibility(View.VISIBLE);
            myDeviceRecycler.setVisibility(View.GONE);
        } else {
            myDeviceRecycler.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        }

        // With nothing saved there is nothing to reload, so a spinner left by a pull is stopped
        // here instead of by a delayed message.
        if (storeNumber == 0 && deviceNumber == 0) {
            if (swipeRefreshLayout.isRefreshing()) {

                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        if (forceReload) {
            sendLoadingMessage(MSG_START_LOADING, 0);
        }

        // The store list is cleared and rebuilt on each poll, while the machine list goes through
        // cacheDevices. Below, restoreDevice returns false for a machine it cannot bring back, and
        // only then is addDevice called, with index -1 until updateStoreDevices finds the machine
        // in its store.
        LaundryMediator.getInstance().getAlarmList().clearStores();
        LaundryMediator.getInstance().getLaundryNotifier().cacheDevices();

        String previousStoreId = myItems.getData().get(myItems.getData().size() - 1).getStoreId();
        int myStoreCount = 0;
        for (AddedMyItems.AddedMyItem it : myItems.getData()) {
            boolean isMyStore = it.getIsMyStore();
            boolean hasMyDevice = it.hasMyDevices();
            previousStoreId = it.getStoreId();
            // Saved stores missing from the store cache are skipped entirely, so their machines
            // get no rows and no requests on this poll.
            int idx = LaundryMediator.getInstance().getStoreCache().indexOfStore(previousStoreId);
            if(idx < 0) {
                continue;
            }

            // position of this store among the favorite stores
            int i = 0;
            // i records where this store lands in the alarm list, counting favourite stores only.
            // For saved stores A (favourite), B (machines only) and C (favourite), A gets 0 and C
            // gets 1, the positions notifyItemChanged uses later.
            if (isMyStore) {
                LaundryMediator.getInstance().getAlarmList().addStore(idx);
                i = myStoreCount;
                myStoreCount++;
            }

            if (hasMyDevice) {
                for (Map.Entry<String, Integer> m : it.getMyDevices().entrySet()) {
                    if (!LaundryMediator.getInstance().getLaundryNotifier().restoreDevice(m.getKey())) {
                        LaundryMediator.getInstance().getLaundryNotifier().addDevice(m.getKey(), idx, m.getValue(), -1);
                    }
                }
            }

            // Alarm state is loaded by the store id taken from the cache entry found above.
            LaundryMediator.getInstance().loadStoreAlarm(LaundryMediator.getInstance().getStoreCache().getItem(idx).getStoreId());
            // The position is copied because the lambda below needs an effectively final value.
            int finalI = i;

            // The callback runs once the mediator has the store's info and then patches this
            // store's rows with the values captured here.
            LaundryMediator.getInstance().getStoreInfo(idx, (val) -> updateStoreDevices(isMyStore, finalI, hasMyDevice, idx, it, (Void)val));
        }

        // The stop is sent one second after the requests start, not when they finish.
        if (forceReload) {
            sendLoadingMessage(MSG_STOP_LOADING, 1000);
        }

        // Registered-store alarms are fetched on the first poll of this fragment instance only.
        if (!alarmsLoaded) {
            LgeLog.d(TAG, "registered_store_id : inIt");
            loadStoreAlarms();
        }

        // Each favourite store in the rebuilt list gets a status request; each reply updates the
        // store cache and redraws through refreshMyDeviceItems.
        for(int s = 0; s < LaundryMediator.getInstance().getAlarmList().getItemCount(); s++){
            subscribeStore(LaundryMediator.getInstance().getAlarmList().getStoreId(s));
        }
    }

    /**
     * Callback of getStoreInfo. It redraws a favourite store's row at its position and resolves
     * each saved machine's index in the store's washer or dryer list, passing the type on with the
     * bit of the list it was found in. Being static, it keeps no reference to the fragment while a
     * reply is pending.
     */
    private static void updateStoreDevices(boolean isMyStore, int position, boolean hasMyDevice, int storeIndex,
                                           AddedMyItems.AddedMyItem item, Void unused) {
        if (isMyStore) {
            LaundryMediator.getInstance().getAlarmList().notifyItemChanged(position);
        }
        if (hasMyDevice) {
            StoreItem storeItem = LaundryMediator.getInstance().getStoreCache().getItem(storeIndex);
            for (Map.Entry<String, Integer> entry : item.getMyDevices().entrySet()) {
                int deviceType = entry.getValue().intValue();
                int deviceIndex;
                // A type with bit 1 set is looked up only among the washers. Otherwise the dryers
                // are tried first and a hit sets bit 2, so a type of 0 for a machine at dryer
                // index 3 becomes 2 with index 3. If the washers lack it as well, the index stays
                // -1.
                if ((deviceType & 1) > 0) {
                    deviceIndex = storeItem.getWasherListAdapter().indexOfDevice(entry.getKey());
                } else {
                    deviceIndex = storeItem.getDryerListAdapter().indexOfDevice(entry.getKey());
                    if (deviceIndex == -1) {
                        // not among the dryers, look it up among the washers
                        deviceIndex = storeItem.getWasherListAdapter().indexOfDevice(entry.getKey());
                        deviceType |= 1;
                    } else {
                        deviceType |= 2;
                    }
                }
                LaundryMediator.getInstance().getLaundryNotifier().updateDevice(entry.getKey(), storeIndex, deviceType, deviceIndex);
            }
        }
    }

    /**
     * Fetches every registration of this client and makes each store not yet saved as a favourite
     * into one, with its machines loaded. Service-phase data and AlarmStore are cleared before the
     * request is sent, so they stay empty if the request fails. Only a result code of "0000"
     * counts as success.
     */
    public void loadStoreAlarms() {
        alarmsLoaded = true;
        LaundryMediator.getInstance().getServicePhaseStore().clear();
        AlarmStore.getInstance().clear();
        Log.i("alex.kim","communicate with server - load store alarm.");
        NetworkModule.getInstance().communicateThinq2().getRegisteredInfoByClientId("all").enqueue(new retrofit2.Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("loadStoreAlarm fail - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful())
                    return;

                GetRegisteredInfoByClientId rs = (GetRegisteredInfoByClientId) response.body();
                if (!"0000".equals(rs.getResultCode())) {
                    return;
                }

                GetRegisteredInfoByClientId.RegisteredInfo[] results = rs.getResult();
                if (results == null || results.length == 0) {
                    // An empty result also redraws the bell from the last notifications reply.
                    updateNotificationIcon(notificationModel);
                    return;
                }

                // Stores already saved as favourites are left alone, so repeating this call does
                // not add them twice.
                for (GetRegisteredInfoByClientId.RegisteredInfo it : results) {
                    if (!LaundryMediator.getInstance().isMyStore(it.getStoreID())) {
                        LgeLog.d(TAG, "registered_store_id_false : " + it.getStoreID());
                        registerDevice(it.getStoreID());
                        LaundryMediator.getInstance().loadDeviceItemFromStoreId(it);
                        LaundryMediator.getInstance().addFavorite(it.getStoreID());
                    } else {
                        LgeLog.d(TAG, "registered_store_id_true : " + it.getStoreID());
                    }
                }
            }
        });
    }

    /**
     * Brings the home screen up to date. It marks the activity foreground-active, clears the
     * store-cache filter, watches the network, listens to AlarmStore, polls, fetches paid machines
     * and starts the periodic refresh. It then forces the empty states for counts of zero,
     * dismisses the loading dialog from onResume and checks the network once.
     */
    private void reloadHome() {
        if(!isAdded()) {
            return;
        }
        // onResume reaches here only when the host is a SmartMainActivity, so the cast holds on
        // that path.
        SmartMainActivity activity = (SmartMainActivity) getActivity();
        activity.isForegroundActive = true;
        LaundryMediator.getInstance().getStoreCache().resetFilter();
        registerNetworkMonitor();
        AlarmStore.getInstance().setListener(this);

        pollHomeData(false);

        //동록한 세탁실 이름 불러오기
        LaundryMediator.getInstance().updatePaidStoreNames();
        LaundryMediator.getInstance().getPaymentAlarms().removeInvalidItems();
        loadPaidDevices();
        // The task first runs at once and then every 5000 ms on the timer thread; see
        // createRefreshTask.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
        }
        if (isRefreshing == false) {
            refreshTimer.schedule(createRefreshTask(), 0, 5000);
        }

        // 즐겨찾는 세탁실 없는 경우
        if(PreferenceUtils.getMyItems().getStoreSize() == 0) {
            noStoreLayout.setVisibility(View.VISIBLE);
            favoriteStoreTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.interested_store), 0, true));
            favoriteStoreRecycler.setVisibility(View.GONE);
        }

        if(PreferenceUtils.getMyItems().getDeviceSize() == 0)
            myDeviceRecycler.setVisibility(View.GONE);

        // 결제가 필요한 세탁물 없는 경우
        if(LaundryMediator.getInstance().getPaymentAlarms().getCount() == 0){
            paymentDeviceTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.paid_machine), 0, true));
            noPaymentLayout.setVisibility(View.VISIBLE);
            paymentDeviceList.setVisibility(View.GONE);

        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new MapItemsAdapter(0);
            }
        }, 100);
        // Closes the dim dialog that onResume shows when stores had to be loaded first.
        LoadingDialog.dismiss();

        checkNetwork();
    }

    /**
     * Opens the no-network dialog when there is no active network or it reports DISCONNECTED. The
     * dialog's buttons open Wi-Fi settings or run this check again, so a retry while offline shows
     * the dialog anew. Every other state, including CONNECTING, only logs.
     */
    private void checkNetwork() {
        ConnectivityManager conMan = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();

        if (null != netInfo) {
            if (netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                LgeLog.d("HomeFragment", "Network is not connected. Show network error popup.");
                DialogHelper.createAndShowDialog(getActivity(), DialogType.NETWORK_UNAVAILABLE, this::openWifiSettings, this::onNetworkRetry, null);
            } else {
                LgeLog.d("HomeFragment", "Network is connected.");
            }
        } else {
            LgeLog.d("HomeFragment", "Network is not connected. Show network error popup.");
            DialogHelper.createAndShowDialog(getActivity(), DialogType.NETWORK_UNAVAILABLE, this::openWifiSettings, this::onNetworkRetry, null);
        }
    }

    /**
     * Shows the notice image in a borderless dialog. Tapping the image opens its link, the
     * negative button records the notice in the ignore list and closes, and the positive button
     * only closes. Each action logs its own analytics event inside a try, so a logging failure
     * does not block the action.
     */
    private void showNoticePopup(NoticeModel.Result result) {

        try {
            Bundle bundle = new Bundle();
            bundle.putString("current_page", "home");
            bundle.putString("promo_url", result.getLinkurl());
            AnalyticsHelper.AnalyticsLogger.logEvent("view_promotion", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Dialog dialog = new Dialog(fragmentContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestFeature must come before setContentView on a window, otherwise Android throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_notice_popup);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        ImageView vNotice = dialog.findViewById(R.id.vNotice);
        LinearLayout btnNegative = dialog.findViewById(R.id.btnNegative);
        LinearLayout btnPositive = dialog.findViewById(R.id.btnPositive);


        // Glide loads the image asynchronously and fits it inside the view.
        Glide.with(fragmentContext).load(result.getImage()).fitCenter().into(vNotice);

        vNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("current_page", "home");
                    bundle.putString("promo_url", result.getLinkurl());
                    AnalyticsHelper.AnalyticsLogger.logEvent("select_promotion", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                openUrl(result.getLinkurl());
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("current_page", "home");
                    bundle.putString("promo_url", result.getLinkurl());
                    AnalyticsHelper.AnalyticsLogger.logEvent("quit_promotion", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only this button stores the dismissal, which keeps the popup from showing again
                // until two whole days have passed; see showNotice.
                ignoreNotice(result.getModifyDate());
                dialog.dismiss();
            }
        });

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("current_page", "home");
                    bundle.putString("promo_url", result.getLinkurl());
                    AnalyticsHelper.AnalyticsLogger.logEvent("close_promotion", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                dialog.dismiss();
            }
        });

        dialog.show();

        if (fragmentContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) (fragmentContext.getResources().getDisplayMetrics().widthPixels * 0.88);
            int height = (int) (fragmentContext.getResources().getDisplayMetrics().heightPixels * 0.88);
            LgeLog.d("size", "\nsize : " + height + "\n" + width);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = DisplayUtils.dpToPx(fragmentContext, height);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialog.getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Builds the periodic task. The Timer thread does no work itself and hands each run to the UI
     * thread, where the run is dropped if the fragment is no longer added.
     */
    private TimerTask createRefreshTask() {
        return new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() == true) {
                            // Setting isRefreshing stops reloadHome from scheduling another task
                            // while this one repeats.
                            isRefreshing = true;
                            pollHomeData(false);
                            loadPaidDevices();
                        }
                    }
                });
            }
        };
    }

    /**
     * Requests the live status of one store, replaces the cached store with the reply and redraws
     * the lists through refreshMyDeviceItems. HTTP errors and result codes other than "0000" only
     * log.
     */
    private void subscribeStore(final String storeId) {
        Log.i("alex.kim","communicate with server - subscribe store. store:" + storeId);
        NetworkModule.getInstance().communicateThinq2().getDeviceStoreStatus(storeId).enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("subscribe store data fail - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    LgeLog.d("subscribe store data fail");
                    return;
                }

                StoreDetailResponse rs = (StoreDetailResponse) response.body();
                if (!"0000".equals(rs.getResultCode())) {
                    LgeLog.d("subscribe store data fail");
                    return;
                }

                if (response.isSuccessful()) {
                    StoreItem storeItem = rs.getResult();
                    LaundryMediator.getInstance().getStoreCache().updateStore(storeItem);
                    refreshMyDeviceItems();
                    LgeLog.d(TAG, "subscribe store data : " + storeItem.getStoreId() + " / \nname : " + storeItem.getName());
                }
            }
        });
    }

    /**
     * Checks each saved machine against the monitoring endpoint of its store. An unsuccessful HTTP
     * reply removes the machine from the saved items, and a successful one copies the machine's
     * country code onto its store when the store has none yet. Saved items are read again inside
     * each callback, so each reply edits the latest stored state rather than the snapshot taken
     * when the request was sent.
     */
    private void updateFavoriteDevices() {
        AddedMyItems items = PreferenceUtils.getMyItems();
        for (AddedMyItems.AddedMyItem item : items.getData()) {
            // hasCountry is taken before the requests go out; the callback checks the stored store
            // again so that a code set by an earlier reply is not overwritten.
            boolean hasCountry = items.hasCountryCode(item);
            String storeId = item.getStoreId();
            Map<String, Integer> devices = item.getMyDevices();
            for (Map.Entry<String, Integer> entry : devices.entrySet()) {
                String deviceId = entry.getKey();
                Log.i("alex.kim","communicate with server - update favorite devices. device:" + deviceId);
                NetworkModule.getInstance().communicateThinq2(storeId).getDeviceMonitoring(deviceId).enqueue(new retrofit2.Callback() {
                    @Override
                    public void onFailure(Call call, Throwable t) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        if (!response.isSuccessful()) {
                            AddedMyItems currentItems = PreferenceUtils.getMyItems();
                            currentItems.removeDevice(storeId, deviceId, 4);
                            PreferenceUtils.updateMyItems(currentItems);
                        } else {
                            try {
                                String jsonString = ((ResponseBody) response.body()).string();
                                JSONObject jsonObject = new JSONObject(jsonString);
                                // Only the result object is parsed into a DeviceItem, and only its
                                // country code is used.
                                DeviceItem newItem = new Gson().fromJson(jsonObject.getJSONObject("result").toString(), DeviceItem.class);
                                String newCountryCode = newItem.getCountryCode();
                                if (!hasCountry && newCountryCode != null) {
                                    AddedMyItems currentItems = PreferenceUtils.getMyItems();
                                    int pos = currentItems.containStore(storeId);
                                    if (pos >= 0 && !currentItems.hasCountryCode(currentItems.getData().get(pos))) {
                                        currentItems.setCountryCode(currentItems.getData().get(pos), newCountryCode);
                                    }
                                    PreferenceUtils.updateMyItems(currentItems);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Stores the reply and redraws the bell. The bell is first set unselected and described as all
     * read, then any detail with a read value of 0 selects it and gives it the new-notification
     * description. A null model or null detail list leaves the all-read state. When the reply's
     * current page equals the requested page, notificationPage moves on by one; a reply for page 1
     * makes the next request ask for page 2.
     */
    private void updateNotificationIcon(NotificationModel model) {
        notificationModel = model;

        if (notificationModel != null) {
            if (notificationModel.getResult().getPage().getCurPage() == notificationPage) {
                hasMoreNotifications = false;
                notificationPage = notificationModel.getResult().getPage().getCurPage() + 1;
            }
        }

        if (notificationsButton != null) {
            notificationsButton.setSelected(false);
            notificationsButton.setContentDescription(fragmentContext.getString(R.string.notification) + ", " + fragmentContext.getString(R.string.txt_item_accessibility_notification_all_read));
        }

        if (model == null || model.getResult().getDetail() == null)
            return;
        for (NotificationModel.Detail detail : notificationModel.getResult().getDetail()) {
            if (notificationsButton != null) {
                if (detail.getRead() == 0) {
                    notificationsButton.setSelected(true);
                    notificationsButton.setContentDescription(fragmentContext.getString(R.string.notification) + fragmentContext.getString(R.string.txt_item_accessibility_notification_new) + fragmentContext.getString(R.string.accessibility_button));
                }
            }
        }
    }

    /**
     * Callback of loadAllStores from onResume; an added store leads to a full reloadHome, and the
     * id is not used.
     */
    private void onStoreAdded(String storeId) {
      // launch sync data initializing after changing store
      reloadHome();
    }

    /**
     * Callback of loadAllStores for a changed store; like onStoreAdded, it ignores the id and
     * reloads everything.
     */
    private void onStoreChanged(String storeId) {
      // launch sync data initializing after changing store
      reloadHome();
    }

    /**
     * Logs a QR analytics event and opens the scanner, reusing a running instance through the
     * CLEAR_TOP and SINGLE_TOP flags.
     */
    private void startQrScan(View view)
    {
        Bundle bundle = new Bundle();
        bundle.putString("current_page", "home");
        AnalyticsHelper.AnalyticsLogger.logEvent("qr_scan", bundle);

        Intent intent = new Intent(fragmentContext, NewScanQRCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        view.getContext().startActivity(intent);
    }

    private void onAddStoreClicked(View view) { openStoreList(); }

    /**
     * Moves the NavController that owns rootView along the home-to-around-me action, which needs
     * home to be the current destination.
     */
    private void navigateToAroundMe(View view) {
        NavController navController = Navigation.findNavController(rootView);
        navController.navigate(R.id.action_navigation_home_to_navigation_aroundme);
    }

    /**
     * Static so it can serve as a method reference; it logs an event with an empty bundle and uses
     * the tapped view's NavController.
     */
    private static void navigateToReservation(View view) {
        Bundle bundle = new Bundle();
        AnalyticsHelper.AnalyticsLogger.logEvent("home_my_laundry", bundle);
        Navigation.findNavController(view).navigate(R.id.action_navigation_home_to_navigation_reservation);
    }

    private void openStoreList() {
        Intent intent = new Intent(fragmentContext, StoreListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    /**
     * An empty link opens nothing; any other value starts a VIEW intent for the parsed URI.
     */
    private void openUrl(String url) {
        if (!url.equals("")) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    /**
     * Prefers the stored country_code preference. Without one, it uses the device locale's country
     * in upper case, or "US" when fragmentContext is null. showEventPopup compares this result.
     */
    private String getCountryCode() {
        return PreferenceUtils.getString("country_code",
                fragmentContext == null  ? "US" : fragmentContext.getResources().getConfiguration().locale.getCountry().toUpperCase());
    }

    /**
     * A pull also drives the spinner through LoadingHandler and fetches paid machines, which
     * pollHomeData does not do.
     */
    private void onSwipeRefresh() {
        pollHomeData(true);
        loadPaidDevices();
    }

    private void openFindLounge(View view) {
        Intent intent = new Intent(fragmentContext, FindLaundryLoungeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        view.getContext().startActivity(intent);
    }

    /**
     * Shows the notice text inline and decides on the image popup. Each call inflates a new text
     * row and appends it to rvNotice. An image notice pops up unless the ignore list holds an
     * entry with the same modify date dismissed at most one whole day ago. A null model hides the
     * notice area. A RuntimeException from a corrupt ignore list reaches loadNotice, which calls
     * this again with null, and every path ends in loadNotifications.
     */
    private void showNotice(NoticeModel model){
        int skip = 0;

        if (model != null) {
            if(!model.getResult().getContent().equals("")){
                LayoutInflater inflater = getLayoutInflater();
                View noticeList = inflater.inflate(R.layout.item_notice_list, null, false);

                TextView noticeTextView = noticeList.findViewById(R.id.tvContent);
                noticeTextView.setText(model.getResult().getContent());

                rootView.findViewById(R.id.noticeEvent).setVisibility(View.VISIBLE);

                noticeModifyDate = model.getResult().getModifyDate();

                LinearLayout rvNotice = rootView.findViewById(R.id.rvNotice);
                rvNotice.addView(noticeList);
            }

            try {
                if(!model.getResult().getImage().equals("")){
                    String str = PreferenceUtils.getString(KEY_IGNORE_NOTICES, "");
                    JSONArray array = null;
                    LgeLog.d(TAG, "str : " + str);
                    if (!str.equals("") && str.length() > 0) {
                        array = new JSONArray(str);
                    }

                    if (array != null && array.length() > 0) {
                        Date currentDate = new Date();
                        Date ignoreDate = new Date();

                        for (int i = 0; i < array.length(); i++) {
                            if (model.getResult().getModifyDate()
                                    == array.optJSONObject(i).optDouble(KEY_IGNORE_NOTICES_DATE)) {
                                ignoreDate.setTime(array.optJSONObject(i).optLong(KEY_IGNORE_NOTICES_TIME));
                                // Whole days since the dismissal, by integer division: 36 hours
                                // gives 1 and keeps the popup hidden, while 50 hours gives 2 and
                                // lets it show.
                                long diffDay = (currentDate.getTime() - ignoreDate.getTime()) / (24 * 60 * 60 * 1000);

                                LgeLog.d(TAG, "ignore notice : " + array);
                                LgeLog.d(TAG, "ignore notice time : " + diffDay);

                                if (diffDay <= 1) {
                                    skip = 1;
                                }
                            }
                        }
                    }

                    if (skip == 0) {
                        showNoticePopup(model.getResult());
                    }
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        } else {
            // A null model, which is also what loadNotice passes when the reply could not be
            // shown, hides the notice area.
            rootView.findViewById(R.id.noticeEvent).setVisibility(View.GONE);
        }

        loadNotifications();
    }

    /**
     * Queues a loading message after delayMillis. The handler is also created here in case init
     * has not run, on the calling thread's looper.
     */
    void sendLoadingMessage(int what, int delayMillis) {
        if (messageHandler == null)
        {
            messageHandler = new LoadingHandler();
        }
        messageHandler.sendEmptyMessageDelayed(what, delayMillis);
    }

    /**
     * Shows the event dialog only when it was never confirmed, the mediator is enabled and the
     * country code is "PH", hosted by SmartMainActivity.currentActivity. Confirming stores the
     * flag for good, and both buttons disable the mediator, so the dialog does not return until
     * the mediator is enabled again.
     */
    private void showEventPopup(String countryCode) {
        LgeLog.d("showEventPopup - " + PreferenceUtils.getString(SHOW_EVENT_POPUP, "false"));
        if (Boolean.valueOf(PreferenceUtils.getString(SHOW_EVENT_POPUP, "false"))) {
            return;
        }
        if (LaundryMediator.getInstance().isEnabled()) {

            if ("PH".equals(countryCode)) {
                showAlertDialog(DialogType.SHOW_EVENT_POPUP
                        , SmartMainActivity.currentActivity, HomeFragment::onEventPopupConfirm, HomeFragment::onEventPopupDismiss);
            }

        }
    }

    private static void onEventPopupConfirm(View view) {
        PreferenceUtils.putString(SHOW_EVENT_POPUP, "true");
        LaundryMediator.getInstance().setEnabled(false);
    }

    private static void onEventPopupDismiss(View view) {
        PreferenceUtils.putString(SHOW_EVENT_POPUP, "false");
        LaundryMediator.getInstance().setEnabled(false);
    }

    /**
     * Opens the system Wi-Fi settings from the no-network dialog.
     */
    private void openWifiSettings(View view) {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
    }

    private void onNetworkRetry(View view) {
        checkNetwork();
    }

    /**
     * Registers networkCallback for a request with default capabilities, so onLost fires when a
     * matching network drops. Does nothing without an activity.
     */
    private void registerNetworkMonitor() {
        if (getActivity() == null) return;

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest request = new NetworkRequest.Builder().build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
            networkMonitorOn = true;
        } else {
            LgeLog.e("RegisterConnectivityNetworkMonitor connectivityManager is null!!!");
        }
    }

    /**
     * Unregisters only after a registration; when none is active it logs, with the same message
     * used for a missing ConnectivityManager.
     */
    private void unregisterNetworkMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null && networkMonitorOn) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkMonitorOn = false;
        } else {
            LgeLog.e("unRegisterConnectivityNetworkMonitor connectivityManager is null!!!");
        }
    }

    /**
     * Closes any progress dialog that onDismiss opened.
     */
    @Override
    public void onRefresh() {
        dismissProgressDialog();
    }

    /**
     * Redraws the lists from caches without new requests.
     */
    @Override
    public void onCancel() {
        refreshMyDeviceItems();
    }

    /**
     * Opens a full-screen progress dialog, which onRefresh later closes.
     */
    @Override
    public void onDismiss() { showProgressDialogAsync(DialogType.FULL_PROGRESS); }

    @Override
    public void onDeviceSelected(DeviceItem item) {
    }

    /**
     * Polls again, forcing the spinner when asked, and makes the home content visible to
     * accessibility services again after onDeviceUpdated hid it.
     */
    @Override
    public void onSelectionChanged(boolean force) {
        pollHomeData(force);
        if(baseLayer != null) {
            baseLayer.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
        if(searchArea != null) {
            searchArea.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Redraws the three lists and their titles from current caches without network requests,
     * unlike pollHomeData. The store count comes from the alarm list rather than the saved items,
     * and machines are only restored from their cached rows, never added.
     */
    void refreshMyDeviceItems() {

        if (!isAdded()) {
            return;
        }


        LgeLog.d(TAG, "refreshMyDeviceItems : in method");
        AddedMyItems myItems = PreferenceUtils.getMyItems();
        int storeNumber = LaundryMediator.getInstance().getAlarmList().getItemCount();
        int deviceNumber = myItems.getDeviceSize();
        int paymentNumber = LaundryMediator.getInstance().getPaymentAlarms().getCount();
        LgeLog.d(TAG, "payment_size : " + paymentNumber);

        favoriteStoreTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.interested_store), storeNumber, true));
        myDeviceTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.interested_machine), deviceNumber, true));
        paymentDeviceTitle.setText(TextFormatUtils.appendIndexSuffix(getResources().getString(R.string.paid_machine), paymentNumber, true));

        if (paymentNumber == 0) {
            noPaymentLayout.setVisibility(View.VISIBLE);
            paymentDeviceList.setVisibility(View.GONE);
        } else {
            paymentDeviceList.setVisibility(View.VISIBLE);
            noPaymentLayout.setVisibility(View.GONE);
        }

        if (storeNumber == 0) {

            noStoreLayout.setVisibility(View.VISIBLE);
            favoriteStoreRecycler.setVisibility(View.GONE);
        } else {
            favoriteStoreRecycler.setVisibility(View.VISIBLE);
            noStoreLayout.setVisibility(View.GONE);
        }

        if (deviceNumber == 0) {

            noDeviceLayout.setVisibility(View.VISIBLE);
            myDeviceRecycler.setVisibility(View.GONE);
        } else {
            myDeviceRecycler.setVisibility(View.VISIBLE);
            noDeviceLayout.setVisibility(View.GONE);
        }

        if (storeNumber == 0 && deviceNumber == 0) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        LaundryMediator.getInstance().getAlarmList().clearStores();
        LaundryMediator.getInstance().getLaundryNotifier().cacheDevices();

        for (AddedMyItems.AddedMyItem it : myItems.getData()) {
            boolean isMyStore = it.getIsMyStore();
            boolean hasMyDevice = it.hasMyDevices();
            int idx = LaundryMediator.getInstance().getStoreCache().indexOfStore(it.getStoreId());
            if(idx < 0){
                continue;

            }

            if (isMyStore) {
                LaundryMediator.getInstance().getAlarmList().addStore(idx);
            }

            if (hasMyDevice) {
                for (Map.Entry<String, Integer> m : it.getMyDevices().entrySet()) {
                    LaundryMediator.getInstance().getLaundryNotifier().restoreDevice(m.getKey());
                }
            }
        }


        // Each adapter is notified in full because the store list was cleared and rebuilt above.
        LaundryMediator.getInstance().getAlarmList().notifyDataSetChanged();
        LaundryMediator.getInstance().getLaundryNotifier().notifyDataSetChanged();

        LaundryMediator.getInstance().getPaymentAlarms().notifyDataSetChanged();

    }

    /**
     * Fetches registrations of type completePayment and requests a fresh snapshot for each
     * matching machine through updateDeviceInfo. An HTTP error, a result code other than "0000" or
     * an empty result clears the payment list; a transport failure only logs and keeps the list as
     * it is.
     */
    private void loadPaidDevices() {
        if (!isAdded()) {
            return;
        }
        LgeLog.d(TAG, "loadPaidDevices, Start");
        Log.i("alex.kim","communicate with server - load paid devices.");
        NetworkModule.getInstance().communicateThinq2().getRegisteredInfoByClientId("completePayment").enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("loadStoreAlarm fail - " + t.getMessage(), t.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (!response.isSuccessful()) {
                    LaundryMediator.getInstance().getPaymentAlarms().clear();
                    return;
                }

                GetRegisteredInfoByClientId rs = (GetRegisteredInfoByClientId) response.body();
                if (!"0000".equals(rs.getResultCode())) {
                    LaundryMediator.getInstance().getPaymentAlarms().clear();
                    return;
                }

                GetRegisteredInfoByClientId.RegisteredInfo[] results = rs.getResult();
                if (results == null || results.length == 0) {
                    LaundryMediator.getInstance().getPaymentAlarms().clear();
                    updateNotificationIcon(notificationModel);
                    return;
                }

                try {
                    for (GetRegisteredInfoByClientId.RegisteredInfo it : results) {
                        LgeLog.d(TAG, "loadPaidDevices, RegisteredInfo item getDeviceId() =" + it.getDeviceID());
                        LgeLog.d(TAG, "loadPaidDevices, RegisteredInfo item getType() =" + it.getType());
                        // Only entries whose type is completePayment, in any letter case, are
                        // followed up, even though the request already asked for that type.
                        if (it.getType().equalsIgnoreCase("completePayment")) {
                            LgeLog.d(TAG, "loadPaidDevices, completePayment update Device Id -" + it.getDeviceID());
                            updateDeviceInfo(it.getStoreID(), it.getDeviceID());
                        }
                        LgeLog.d(TAG, "loadPaidDevices, End");
                    }
                } catch (Exception e) {
                    LgeLog.e(TAG, "loadPaidDevices - error" + e);
                }
            }
        });
    }

    /**
     * Requests one machine's monitoring data from its store and hands result.snapshot to the
     * payment list. It does nothing without a NetworkModule instance, and transport failures are
     * ignored.
     */
    public void updateDeviceInfo(String storeId, final String deviceId) {
        if (NetworkModule.getInstance() == null) {
            return;
        }
        LgeLog.d(TAG, "getDeviceInfo storeId : " + storeId + ", deviceId : " + deviceId);
        Log.i("alex.kim","communicate with server - update device info. Store:" + storeId + " / device:" + deviceId);
        NetworkModule.getInstance().communicateThinq2(storeId).getDeviceMonitoring(deviceId).enqueue(new retrofit2.Callback() {
            @Override
            public void onFailure(Call call, Throwable t) {

            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    try {
                        String jsonString = ((ResponseBody) response.body()).string();
                        // The reply is read as a Gson tree because only the snapshot object inside
                        // result is needed.
                        JsonParser parser = new JsonParser();
                        JsonElement element = parser.parse(jsonString);

                        JsonObject resultObj = element.getAsJsonObject();

                        // update Payment alarm
                        LaundryMediator.getInstance().getPaymentAlarms().updateDevice(deviceId
                                , resultObj.getAsJsonObject("result").getAsJsonObject("snapshot"));

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void onRefreshDevices(){
        refreshMyDeviceItems();
    }

    /**
     * Requests page notificationPage with a page size of 30. Any answer, with an HTTP error passed
     * on as null, reaches updateNotificationIcon; a transport failure only logs.
     */
    public void loadNotifications() {
        if(!isAdded())
        {
            return;
        }
        Log.i("alex.kim","communicate with server - get notifications.");
        NetworkModule.getInstance().communicateThinq2().getNotifications(notificationPage, 30).enqueue(new retrofit2.Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d(TAG, "getNotifications failure");
            }

            @Override
            public void onResponse(Call call, Response response) {

                // This local model is stored into the field by updateNotificationIcon, so an HTTP
                // error clears the saved reply.
                NotificationModel notificationModel = null;
                if (!response.isSuccessful()) {
                    LgeLog.d(TAG, "getNotifications failed");
                } else {
                    LgeLog.d(TAG, "getNotifications success");
                    notificationModel = (NotificationModel) response.body();
                }

                updateNotificationIcon(notificationModel);
            }
        });
    }

    /**
     * Posts the redraw to the main looper, so it runs on the UI thread whichever thread reports
     * the change, and only while the fragment is added.
     */
    @Override
    public void onDone() {
        if (isAdded()) {
            new Handler(Looper.getMainLooper()).post(this::onRefreshDevices);
        }
        LgeLog.d(TAG, "onAlarmStateChanged Home");
    }

    //============================================================================================
    //IoT 관련
    //============================================================================================
    private void init() {
        // Returns early if the fragment is not yet added. Otherwise it binds views, prepares the
        // loading handler, subscribes to IoT events, may show the event popup and requests the
        // notice, which later leads to the notifications request.
        if (!isAdded()) {
            return;
        }

        initViews();
        if (messageHandler == null) {
            messageHandler = new LoadingHandler();
        }
        // Each event arrives as a JsonObject and goes to handleDeviceEvent; onDestroyView disposes
        // the subscription.
        deviceEvents = AwsIotService.getInstance(getContext()).getKeyStoreProvider().subscribe(val -> handleDeviceEvent((JsonObject) val));
        LgeLog.d(TAG, "inIt homeFragment : " + AwsIotService.getInstance(getContext()).getKeyStoreProvider()
                + "\nisSubscribe : " + AwsIotService.getInstance(getContext()).isConnected());

        // firstLaunch is static, so the popup check is skipped for the first home fragment of the
        // process and runs for every later one.
        if (!firstLaunch) {//국가코드 체크해서 event popup 보여주기
            showEventPopup(countryCode);
        }
        firstLaunch = false;

        loadNotice();
    }

    /**
     * Requests the current notice. A reply, or an error while showing it, goes to showNotice,
     * which ends in loadNotifications. A transport failure instead shows a server error dialog and
     * loads no notifications.
     */
    private void loadNotice() {
        LgeLog.d(TAG, "get notice : in");
        Log.i("alex.kim","communicate with server - get notice.");
        NetworkModule.getInstance().communicateThinq2().getNotice().enqueue(new retrofit2.Callback() {

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e(TAG, "get notice error : " + t.getMessage());
                DialogHelper.createAndShowDialog(getActivity(), DialogType.ERROR_SERVER_RESPONSE, null, (v) -> {}, null);

            }

            @Override
            public void onResponse(Call call, Response response) {

                try {
                    LgeLog.e(TAG, "get notice : " + ((NoticeModel) response.body()).toString());

                    LgeLog.e(TAG, "get notice : " + response.body());
                    showNotice((NoticeModel) response.body());
                } catch (Exception e) {
                    LgeLog.e(TAG, "get notice error : " + e.toString());
                    showNotice(null);
                }
            }
        });
    }

    /**
     * Redraws the open detail view with the updated device; handleDeviceEvent runs this on the UI
     * thread.
     */
    private void refreshDeviceDetail()
    {
        deviceDetailView.setDeviceDetailData(selectedDevice);
    }

    /**
     * Handles one IoT event that has type, deviceId and data. Registration, update and deletion
     * events rerun pollHomeData when any machine is saved. Every other event, and those same types
     * when no machine is saved, read data.state.reported, refresh the open detail view when it
     * shows this device, update the payment list and reload registered-store alarms.
     */
    private void handleDeviceEvent(JsonObject event) {

        if (event.has("type") && event.has("deviceId") && event.has("data")) {
            String type = event.get("type").getAsString();
            if ((type.equals("device_registered")
                    || type.equals("device_updated")
                    || type.equals("device_deleted")) && PreferenceUtils.getMyItems().getDeviceSize() > 0 ) {
                LgeLog.d(TAG, "registered_store_id : load my favorite amz iot");

                pollHomeData(false);
                return;
            }

            String deviceId = event.get("deviceId").getAsString();
            JsonObject updatedState = event.getAsJsonObject("data").getAsJsonObject("state").getAsJsonObject("reported");

            LgeLog.d(TAG, "type:" + type + " deviceId:" + deviceId);
            LgeLog.d(TAG, "isConnected : " + AwsIotService.getInstance(getContext()).isConnected());

            // Without an activity, none of the UI work below runs.
            if (getActivity() == null) {
                return;
            }

            if (deviceDetailView != null && deviceDetailView.getVisibility() == View.VISIBLE && selectedDevice != null && deviceId.equals(selectedDevice.getDeviceId())) {
                selectedDevice.update(updatedState);
                getActivity().runOnUiThread(this::refreshDeviceDetail);
            }

            // Every state event that reaches here is offered to the payment list by device id.
            LaundryMediator.getInstance().getPaymentAlarms().updateDevice(deviceId, updatedState);

            LgeLog.d(TAG, "registered_store_id : amz iot");
            // Each state event also refetches all registrations, whatever the value of
            // alarmsLoaded.
            loadStoreAlarms();
        }
    }

}
