/*
 * Keeps one process-wide LaundryMediator that screens reach through getInstance and set up with
 * init, then share as the owner of the store cache and the other list adapters, the selected store
 * and device, the latest location and a few flags. Store, device and alarm data arrive through
 * asynchronous Retrofit calls from NetworkModule, whose callbacks fill the adapters and report
 * through optional ResultCallbacks. Location comes from LocationManager, either as last-known
 * fixes or as updates delivered on the main looper, and feeds the distance step when stores load.
 * Until init runs, locationManager and context are null, so the location methods do nothing.
 */
package app.laundry;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.GetPushSettingListResponse;
import com.lge.lglaundrymanager.model.GetRegisteredInfoByClientId;
import com.lge.lglaundrymanager.model.StoreAllInfoResponse;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.model.StoreItemList;
import com.lge.lglaundrymanager.model.StoreStatus;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.ResultCallback;

import java.util.List;

import app.alarm.AlarmStore;
import app.laundry.ui.DeviceListAdapter;
import app.laundry.ui.MyDeviceListAdapter;
import app.laundry.ui.MyLaundryAdapter;
import app.laundry.ui.MyPaymentListAdapter;
import app.laundry.ui.RecentStoreAdapter;
import app.laundry.ui.ReservationListAdapter;
import app.laundry.ui.StoreListAdapter4;
import app.laundry.ui.StoreListAdapter5;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The app's data hub: the store cache loaded from the server, the selected store and device, the
 * lists the screens share (favourite stores and devices, reservations, paid machines, alarms,
 * recently viewed stores), the user's location and a few app-wide flags.
 */
public class LaundryMediator {
    private static final String TAG = "LaundryMediator";
    /**
     * Built eagerly, and the constructor is private, so every caller shares this one instance and
     * all of its state.
     */
    private static final LaundryMediator instance = new LaundryMediator();

    /**
     * The server's store list; requestStores rebuilds it, and getStoreInfo, updatePaidStoreNames
     * and the payment code look stores up in it.
     */
    private final StoreListAdapter5 storeCache = new StoreListAdapter5();
    private final RecentStoreAdapter recentStores = new RecentStoreAdapter();
    private final StoreListAdapter4 alarmList = new StoreListAdapter4();
    private final MyDeviceListAdapter laundryNotifier = new MyDeviceListAdapter();
    private final MyPaymentListAdapter paymentAlarms = new MyPaymentListAdapter();
    private final ReservationListAdapter orderStatusStore = new ReservationListAdapter();
    private final MyLaundryAdapter servicePhaseStore = new MyLaundryAdapter();

    // Stores shown on the map, shared with MapItemsAdapter
    public List<StoreItem> selectedItems;

    private Context context;
    private StoreItem selectedStore;
    private DeviceItem selectedDevice;

    private boolean visible;
    private boolean enabled;
    private boolean stale;
    /**
     * Set by requestRefresh and cleared by consumeRefreshPending.
     */
    private boolean refreshPending;

    private LocationManager locationManager;
    private Location currentLocation;
    /**
     * Keeps receiving updates until stopLocationUpdates removes it, while singleFixListener
     * removes itself on its first fix and so delivers one location.
     */
    private final LocationListener trackingListener = location -> onLocationFix(location);
    private final LocationListener singleFixListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // Unregisters before storing, so only the first fix is taken; closeLocationHandler
            // removes the same object to cancel a fix that has not arrived yet.
            locationManager.removeUpdates(this);
            onLocationFix(location);
        }
    };

    private LaundryMediator() {
    }

    public static LaundryMediator getInstance() {
        return instance;
    }

    /**
     * Hands the context to the shared lists; each screen that shows one calls this first.
     */
    public void init(Context context) {
        // Kept for hasLocationPermission, which answers false while this is null.
        this.context = context;
        storeCache.attach(context);
        recentStores.attachContext(context);
        alarmList.setContext(context);
        laundryNotifier.setContext(context);
        paymentAlarms.initServices(context);
        orderStatusStore.setContext(context);
        servicePhaseStore.attachContext(context);
        // Until this runs, locationManager is null and updateLocationTracking, bestProvider and
        // the remove calls return without effect.
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public StoreListAdapter5 getStoreCache() {
        return storeCache;
    }

    public RecentStoreAdapter getStoreItemAdapter() {
        return recentStores;
    }

    public StoreListAdapter4 getAlarmList() {
        return alarmList;
    }

    public MyDeviceListAdapter getLaundryNotifier() {
        return laundryNotifier;
    }

    public MyPaymentListAdapter getPaymentAlarms() {
        return paymentAlarms;
    }

    public ReservationListAdapter getOrderStatusStore() {
        return orderStatusStore;
    }

    public MyLaundryAdapter getServicePhaseStore() {
        return servicePhaseStore;
    }

    // The device lists of the selected store
    public DeviceListAdapter getWasherAdapter() {
        // setSelectedStore must have run first; with no store selected this throws.
        return selectedStore.getWasherListAdapter();
    }

    public DeviceListAdapter getDryerAdapter() {
        return selectedStore.getDryerListAdapter();
    }

    public StoreItem getSelectedStore() {
        return selectedStore;
    }

    public void setSelectedStore(StoreItem store) {
        this.selectedStore = store;
    }

    public String getSelectedStoreId() {
        // The null-safe variant: null when no store is selected.
        return selectedStore == null ? null : selectedStore.getStoreId();
    }

    public DeviceItem getSelectedDevice() {
        return selectedDevice;
    }

    public void setSelectedDevice(DeviceItem device) {
        this.selectedDevice = device;
    }

    /**
     * A favourite ("my") store, as kept in the preferences.
     */
    public boolean isMyStore(String storeId) {
        // Read from the preferences on each call; nothing is cached here.
        return PreferenceUtils.getMyItems().getIsStore(storeId);
    }

    public void addFavorite(String storeId) {
        // A read-modify-write of the stored favourites; the change is kept only once updateMyItems
        // saves it.
        AddedMyItems myItems = PreferenceUtils.getMyItems();
        myItems.addStore(storeId);
        PreferenceUtils.updateMyItems(myItems);
    }

    /**
     * Share of the store's machines in use, in percent. The counts are {available, total}.
     */
    public int getUsagePercent(StoreItem store, String type) {
        // Any type other than "dryer" reads the washer counts. With counts {"3","10"},
        // (10-3)*100/10 gives 70. Integer division truncates, so {"1","3"} gives 200/3 = 66. A
        // short or null array, a non-numeric entry or a total of 0 or less gives 0.
        String[] counts = "dryer".equals(type) ? store.getDryers() : store.getWashers();
        if (counts == null || counts.length < 2) {
            return 0;
        }
        try {
            int available = Integer.parseInt(counts[0].trim());
            int total = Integer.parseInt(counts[1].trim());
            return total <= 0 ? 0 : (total - available) * 100 / total;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Replaces the store cache with every store the server lists.
     */
    public void loadAllStores(ResultCallback success, ResultCallback failure) {
        requestStores(false, success, failure);
    }

    /**
     * Updates the cached stores' machine counts and adds new stores, keeping the cache's order.
     */
    public void refreshAllStoreList(ResultCallback success, ResultCallback failure) {
        requestStores(true, success, failure);
    }

    /**
     * Loads only while the cache is empty, and passes null callbacks, which notifyResult skips, so
     * nobody hears the result.
     */
    public void loadStoresIfNeeded() {
        if (storeCache.getAllStores().isEmpty()) {
            loadAllStores(null, null);
        }
    }

    /**
     * Shared by loadAllStores (refresh false) and refreshAllStoreList (refresh true). Both report
     * through notifyResult: success with the cache size, failure with a message.
     */
    private void requestStores(final boolean refresh, final ResultCallback success, final ResultCallback failure) {
        NetworkModule.getInstance().communicateThinq2().getAllSotreList().enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                StoreAllInfoResponse stores = null;
                try {
                    // The body is parsed only on a 2xx reply. A parse exception is logged and
                    // leaves stores null, so it ends in the failure branch below.
                    if (response.isSuccessful()) {
                        stores = new Gson().fromJson(response.body().string(), StoreAllInfoResponse.class);
                    }
                } catch (Exception e) {
                    LgeLog.e(TAG, "store list - " + e.getMessage());
                }
                // A result code other than "0000", or a missing result list, counts as failure,
                // and the message carries the HTTP code. The cache is left unchanged in that case.
                if (stores == null || !"0000".equals(stores.getResultCode()) || stores.getResult() == null) {
                    notifyResult(failure, "store list error - " + response.code());
                    return;
                }
                // A full load empties the cache first. A refresh keeps the existing entries and
                // their order.
                if (!refresh) {
                    storeCache.reload();
                }
                for (StoreItem store : stores.getResult()) {
                    // On refresh, a store id already in the cache is updated in place and an
                    // unknown one is appended. On a full load every store is appended.
                    if (refresh && storeCache.indexOfStore(store.getStoreId()) >= 0) {
                        storeCache.updateStore(store);
                    } else {
                        storeCache.addStore(store);
                    }
                }
                // Uses the latest fix, and passes null when no location has been taken yet.
                storeCache.updateDistances(getCurrentLatLng(), storeCache.getAllStores());
                // Index, filter and UI notification run once, after all entries have changed, not
                // once per store.
                storeCache.rebuildIndex();
                storeCache.resetFilter();
                storeCache.notifyChangedOnUiThread();
                // The success callback gets the cache size as a String, for example "42".
                notifyResult(success, String.valueOf(storeCache.getAllStores().size()));
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e(TAG, "store list fail - " + t.getMessage());
                notifyResult(failure, t.getMessage());
            }
        });
    }

    /**
     * Lets callers pass null for a callback they do not need.
     */
    private static void notifyResult(ResultCallback callback, Object result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    /**
     * Loads the washers and dryers of the cached store at storeIndex into the store's device
     * lists, then calls back (with null) whatever the answer.
     */
    public void getStoreInfo(int storeIndex, final ResultCallback callback) {
        // storeIndex refers to the cache as it stands now. The store is captured before the
        // request, so the reply fills that store even if the cache changes meanwhile.
        final StoreItem store = storeCache.getItem(storeIndex);
        NetworkModule.getInstance().communicateThinq2().getDeviceStatus(store.getStoreId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        StoreStatus status = new Gson().fromJson(response.body().string(), StoreStatus.class);
                        if (status != null && status.getResult() != null) {
                            // The lists are cleared only once a result has been parsed, so a
                            // failed or empty reply keeps the previous devices.
                            store.getWasherListAdapter().clearItems();
                            store.getDryerListAdapter().clearItems();
                            for (DeviceItem device : status.getResult()) {
                                // A device that is neither a washer nor a dryer is dropped.
                                if (device.isWasher()) {
                                    store.getWasherListAdapter().addItem(device);
                                } else if (device.isDryer()) {
                                    store.getDryerListAdapter().addItem(device);
                                }
                            }
                            store.sortData();
                        }
                    }
                } catch (Exception e) {
                    LgeLog.e(TAG, "store devices - " + e.getMessage());
                }
                // Runs after the try block, so the callback fires with null even when parsing
                // threw.
                notifyResult(callback, null);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e(TAG, "store devices fail - " + t.getMessage());
                notifyResult(callback, null);
            }
        });
    }

    /**
     * Reads the store's alarm settings from the server into the AlarmStore (minutes before the
     * end, per device).
     */
    public void loadStoreAlarm(String storeId) {
        NetworkModule.getInstance().communicateThinq2().getPushSettingList(storeId).enqueue(new Callback<GetPushSettingListResponse>() {
            @Override
            public void onResponse(Call<GetPushSettingListResponse> call, Response<GetPushSettingListResponse> response) {
                GetPushSettingListResponse settings = response.body();
                // On a non-2xx reply, a missing body, a result code other than "0000" or no result
                // list, AlarmStore is left untouched and nothing is reported.
                if (!response.isSuccessful() || settings == null || !"0000".equals(settings.getResultCode())
                        || settings.getResult() == null) {
                    return;
                }
                for (GetPushSettingListResponse.PushItem item : settings.getResult()) {
                    // Each device's stored time is filed under the type "alarm".
                    AlarmStore.getInstance().putStoredValue(item.getDeviceID(), item.getTime(), "alarm");
                }
            }

            @Override
            public void onFailure(Call<GetPushSettingListResponse> call, Throwable t) {
                LgeLog.e(TAG, "store alarm fail - " + t.getMessage());
            }
        });
    }

    /**
     * Loads a device the user has registered with the server and lists it in the service phase
     * store under the registration's type.
     */
    public void loadDeviceItemFromStoreId(final GetRegisteredInfoByClientId.RegisteredInfo info) {
        // The request goes through the communicateThinq2 overload that takes the registration's
        // store id.
        NetworkModule.getInstance().communicateThinq2(info.getStoreID()).getDeviceMonitoring(info.getDeviceID()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                try {
                    // Expects a JSON object with a "result" object. Any other shape throws, is
                    // logged, and adds nothing.
                    JsonObject result = JsonParser.parseString(response.body().string()).getAsJsonObject().getAsJsonObject("result");
                    DeviceItem device = new Gson().fromJson(result, DeviceItem.class);
                    device.setStoreId(info.getStoreID());
                    // A negative stored alarm is raised to 0, so -1 becomes 0.
                    int alarm = Math.max(AlarmStore.getInstance().getStoredAlarm(device.getDeviceId()), 0);
                    // AlarmStore and the new list item get the same alarm value and registration
                    // type.
                    AlarmStore.getInstance().putValue(device, alarm, info.getType());
                    servicePhaseStore.addItem(new AlarmItem(device, alarm, info.getType(), info.getStoreID()));
                } catch (Exception e) {
                    LgeLog.e(TAG, "registered device - " + e.getMessage());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                LgeLog.e(TAG, "registered device fail - " + t.getMessage());
            }
        });
    }

    /**
     * Fills in the store names of the paid machines from the store cache.
     */
    public void updatePaidStoreNames() {
        // Items are cast to AlarmItem. A store missing from the cache leaves that item's name
        // unchanged, so this only fills names once the cache has loaded.
        for (Object o : paymentAlarms.getItems()) {
            AlarmItem item = (AlarmItem) o;
            StoreItem store = storeCache.findStore(item.getStoreId());
            if (store != null) {
                item.setStoreName(store.getName());
            }
        }
        // The list is notified once, after all names are set.
        paymentAlarms.notifyOnUiThread();
    }

    /**
     * Puts the recently viewed stores kept in the preferences back into their list.
     */
    public void restoreStoreList() {
        StoreItemList saved = PreferenceUtils.getStoreItemsList();
        // Clearing first keeps repeated restores from duplicating entries.
        recentStores.clear();
        for (int i = 0; i < saved.size(); i++) {
            recentStores.addItem(saved.get(i));
        }
    }

    public void requestRefresh() {
        refreshPending = true;
    }

    /**
     * True once after requestRefresh.
     */
    public boolean consumeRefreshPending() {
        // Reads and clears in one step: after one requestRefresh, two calls give true and then
        // false.
        boolean pending = refreshPending;
        refreshPending = false;
        return pending;
    }

    // The "new" badge of the toolbar
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    // Whether the event popup may show
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // The notifications screen is to open once the main screen is up
    public void setStale(boolean stale) {
        this.stale = stale;
    }

    public boolean isStale() {
        return stale;
    }

    public boolean hasLocationPermission() {
        // Either fine or coarse permission is enough.
        return context != null
                && (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    public LatLng getCurrentLatLng() {
        return currentLocation == null ? null : new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
    }

    /**
     * Only reads last-known fixes and registers no listener; requestSingleFix and requestTracking
     * ask for live updates.
     */
    public void openLocationHandler() {
        updateLocationTracking();
    }

    /**
     * Removes both listeners, including a single fix that has not arrived yet.
     */
    public void closeLocationHandler() {
        stopLocationUpdates();
        if (locationManager != null) {
            locationManager.removeUpdates(singleFixListener);
        }
    }

    /**
     * Takes the newest position the device already knows.
     */
    public void updateLocationTracking() {
        if (locationManager == null || !hasLocationPermission()) {
            return;
        }
        // Checks enabled providers only and keeps the newest fix by getTime, so an older fix never
        // replaces the current one.
        for (String provider : locationManager.getProviders(true)) {
            Location last = locationManager.getLastKnownLocation(provider);
            if (last != null && (currentLocation == null || last.getTime() > currentLocation.getTime())) {
                currentLocation = last;
            }
        }
    }

    public void requestSingleFix() {
        String provider = bestProvider();
        if (provider != null) {
            // A minimum time and distance of 0 take the first fix at once; the callback runs on
            // the main looper.
            locationManager.requestLocationUpdates(provider, 0, 0, singleFixListener, Looper.getMainLooper());
        }
    }

    public void requestTracking() {
        String provider = bestProvider();
        if (provider != null) {
            // Updates come at most every 10000 ms and only after a move of 10 m.
            locationManager.requestLocationUpdates(provider, 10000, 10, trackingListener, Looper.getMainLooper());
        }
    }

    public void stopLocationUpdates() {
        if (locationManager != null) {
            locationManager.removeUpdates(trackingListener);
        }
    }

    private String bestProvider() {
        if (locationManager == null || !hasLocationPermission()) {
            return null;
        }
        // GPS is preferred over network. The result is null with no permission, with neither
        // provider enabled, or before init, and then the request methods do nothing.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return LocationManager.GPS_PROVIDER;
        }
        if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            return LocationManager.NETWORK_PROVIDER;
        }
        return null;
    }

    private void onLocationFix(Location location) {
        // Unlike updateLocationTracking, this replaces the location without comparing ages.
        currentLocation = location;
    }
}
