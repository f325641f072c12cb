/*
 * A screen with two tabs, reserved machines and paid machines, shown in a ViewPager under a
 * swipe-to-refresh layout, plus a flow for cancelling a reservation. onCreateView builds the
 * views, or sends the user to IntroActivity when NetworkModule has no instance. onResume starts
 * the spinner through LoadingHandler, prunes timed-out reservations, registers a network callback
 * and makes this fragment the order status store's DeviceListener; 600 ms later refreshData
 * restores reservations from preferences, rebuilds the tabs and stops the spinner. Selecting a
 * device opens a confirm dialog; confirming fetches the device's snapshot and then sends the
 * cancel control request. The selectedDevice field is shared across these async steps.
 * Pull-to-refresh rebuilds the alarm list and laundry notifier from the saved items.
 */
package com.lge.lglaundrymanager.activity.ui.mylaundry;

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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import app.laundry.ui.TabPagerAdapter;
import app.ui.devices.PaymentDevicesFragment;
import app.ui.devices.ReservationDevicesFragment;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.DeviceStatus;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.ReservedDeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

import com.lge.lglaundrymanager.utils.ToastUtils;

import ui.base.BaseFragment;

/**
 * Receives device selection and update callbacks as the DeviceListener it registers with the order
 * status store in onResume.
 */
public class MyLaundryFragment extends BaseFragment
        implements DeviceListener {

    /**
     * Created lazily by sendLoadingMessage; message 0 starts the refresh spinner and message 1
     * stops it.
     */
    LoadingHandler handler = null;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause; both of its
     * callbacks are empty.
     */
    protected ReservationNetworkCallback networkCallback;
    private TabLayout tabLayout;
    private TabPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private TextView reservationCountView;
    /**
     * Set by onDeviceSelected and read again inside the monitoring and cancel callbacks when their
     * responses arrive, so a newer selection changes which device those callbacks act on.
     */
    private DeviceItem selectedDevice;
    View rootView;
    Toolbar toolbar;
    /**
     * Set to the current wall-clock milliseconds just before each monitoring request and each
     * cancel request.
     */
    private long lastRequestTime = 0;
    /**
     * Lets unregisterNetworkMonitor skip the unregister call when registerNetworkMonitor has not
     * run since the last unregister.
     */
    private boolean networkCallbackRegistered = false;
    /**
     * Kept so initTabs can detach the listener it added last time; initTabs runs from onCreateView
     * and again on every refreshData, all on the same ViewPager.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;


    /**
     * Fetches the selected device's current status and, after a cancel confirmation, cancels its reservation.
     */
    private void requestDeviceMonitoring(DialogType dialogType) {
        // call api
        NetworkModule.getInstance().communicateThinq2(selectedDevice.getStoreId())
                .getDeviceMonitoring2(selectedDevice.getDeviceId())
                .enqueue(new retrofit2.Callback<DeviceStatus>() {
            @Override
            public void onResponse(retrofit2.Call<DeviceStatus> call,
                                   retrofit2.Response<DeviceStatus> response) {
                try {
                    // A non-2xx response is only logged; the reservation is not cancelled.
                    if (!response.isSuccessful()) {
                        LgeLog.d("Reservation actionReservationWithPopupType, Exception Case - response.isSuccessful() =" + response.isSuccessful());
                        return;
                    }
                    DeviceStatus responseBody = response.body();
                    // Only result code "0000" counts as success. A null body throws here, and that
                    // exception is caught and logged at the end of this method, like any other
                    // failure in these steps.
                    if (!"0000".equals(responseBody.getResultCode())) {
                        LgeLog.d("Reservation actionReservationWithPopupType, Exception Case - responseBody.getResultCode() =" + responseBody.getResultCode());
                        return;
                    }

                    // Requires a result, a snapshot and a "washerDryer" member. If that member is
                    // absent, Gson's get returns null and getAsJsonObject throws, which ends in
                    // the catch block.
                    if (responseBody.getResult() != null && responseBody.getResult().getSnapshot() != null && responseBody.getResult().getSnapshot().get("washerDryer").getAsJsonObject() != null) {
                        LgeLog.d("Reservation actionReservationWithPopupType, reservation_status =" + responseBody.getResult().getSnapshot().get("washerDryer").getAsJsonObject().get("reservedMode").toString());

                        LgeLog.d("Reservation actionReservationWithPopupType, Snapshot update before, IsReserve =" + selectedDevice.getIsReserve() + ", ReservedMode =" + selectedDevice.getReservedMode());
                        // The device is refreshed from the fetched snapshot before any cancel, so
                        // cancelReservation's online and ReservedMode checks run against this
                        // updated object.
                        selectedDevice.update(responseBody.getResult().getSnapshot());
                        LgeLog.d("Reservation actionReservationWithPopupType, Snapshot update after, IsReserve =" + selectedDevice.getIsReserve() + ", ReservedMode =" + selectedDevice.getReservedMode());


                        // Only the cancel-confirm dialog type goes on to cancel; any other type
                        // just leaves the refreshed device state in place.
                        if (dialogType == DialogType.RESERVATION_CANCEL_CONFIRM) {
                            cancelReservation();
                        } else {
                            LgeLog.d("Reservation actionReservationWithPopupType, only refresh new device washerdryer status without reserve or cancel reservation");
                        }
                    }
                } catch (Exception e) {
                    LgeLog.e("Reservation actionReservationWithPopupType, error" + e);
                }
            }

            @Override
            public void onFailure(retrofit2.Call<DeviceStatus> call, Throwable t) {
                // No progress dialog is shown for this request, so a failure needs nothing
                // dismissed and is only logged.
                LgeLog.e("actionReservationWithPopupType, fail - " + t.getMessage());
            }
        });
    }

    /**
     * Sends a "reserved" OFF control request for selectedDevice, but only when the device is
     * online and its ReservedMode is exactly "ON". On a response, it removes the reservation from
     * saved items, the mediator's order store and the reserved-device preference list, then
     * updates the remaining-tickets label.
     */
    private void cancelReservation() {
        // A device with an empty id is rejected here, and so is a null selection.
        if (selectedDevice != null && !selectedDevice.getDeviceId().isEmpty()) {
            LgeLog.d("Reservation cancelReserve " + selectedDevice.getDeviceId());
            if (!selectedDevice.isOnline()) {
                LgeLog.e("Reservation cancelReserve - OFF LINE");
                ToastUtils.showToast(getContext(), getString(R.string.connect_fail), Toast.LENGTH_SHORT);
                return;
            }
            // The comparison is case-sensitive, so only the exact string "ON" lets the cancel
            // proceed.
            if (!selectedDevice.getReservedMode().equals("ON")) {
                LgeLog.e("Reservation cancelReserve - ReservedMode is OFF");
                ToastUtils.showToast(getContext(), "not reserved", Toast.LENGTH_SHORT);
                return;
            }

            // The body built below has this shape:
            // {"request":{"washerDryer":{"controlDataType":"reserved","controlDataValueLength":3,"controlData":"OFF","time":0},"ctrlKey":"CompleteReserve"}}.
            JsonObject rootNode = new JsonObject();
            JsonObject reqNode = new JsonObject();
            JsonObject controlDataNode = new JsonObject();
            controlDataNode.addProperty("controlDataType", "reserved");
            controlDataNode.addProperty("controlDataValueLength", 3);
            controlDataNode.addProperty("controlData", "OFF");
            controlDataNode.addProperty("time", 0);
            reqNode.add("washerDryer", controlDataNode);
            reqNode.addProperty("ctrlKey", "CompleteReserve");
            rootNode.add("request", reqNode);

            lastRequestTime = System.currentTimeMillis();
            // Shows a full-screen progress dialog; both callbacks below dismiss it.
            showProgressDialogAsync(DialogType.FULL_PROGRESS);

            // 예약 취소 - controlDevice 호출
            NetworkModule.getInstance()
                    .communicateDevice(selectedDevice.getStoreId(), selectedDevice.getModelNm(), null)
                    .controlDevices(selectedDevice.getDeviceId(), rootNode)
                    .enqueue(new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    // The HTTP status is not checked. Any exception, for example from a null body,
                    // skips the local cleanup below but still reaches dismissProgressDialog after
                    // the catch.
                    try {
                        ResponseBody responseBody = response.body();
                        // ResponseBody.string() reads and consumes the body, so it can be read
                        // only this once.
                        LgeLog.e("Reservation cancelReserve - " + responseBody.string());

                        String deviceId = selectedDevice.getDeviceId();
                        // The same device id is removed from three stores in turn: saved items,
                        // the mediator's order status store and the reserved-device preference
                        // list. loadMyReservations later rebuilds the order store from the last
                        // two.
                        AddedMyItems addItems = PreferenceUtils.getMyItems();
                        addItems.cancelReservation(deviceId);
                        PreferenceUtils.updateMyItems(addItems);
                        LaundryMediator.getInstance().getOrderStatusStore().removeReservation(deviceId);
                        PreferenceUtils.removeReservedDevice(deviceId);

                        // The label shows the tickets left, computed as
                        // DEFAULT_RESERVATION_TICKETS minus the saved reservation count. For
                        // example, with 3 tickets and 1 remaining reservation the label ends in "
                        // (2)".
                        String countStr = getString(R.string.available_reservation_number);
                        countStr += " (" + (Constants.DEFAULT_RESERVATION_TICKETS - addItems.getReservationSize()) + ")";
                        if (reservationCountView != null) {
                            reservationCountView.setText(countStr);
                        }

                    } catch (Exception e) {
                        LgeLog.e("Reservation cancelReserve - error", e);
                    }
                    // Placed after the try/catch so the dialog closes even when the cleanup
                    // throws.
                    dismissProgressDialog();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    LgeLog.e("Reservation cancelReserve fail - " + t.getMessage(), t.getMessage());
                    dismissProgressDialog();
                }
            });
        } else {
            LgeLog.e("Reservation cancelReserve - mDeviceItem is null");
        }
    }

    /**
     * No-op handler for the dialog's dismissing button; static because it needs no fragment state.
     */
    private static void onEmptyClick(View v) {
    }

    /**
     * The confirm button does not cancel directly; it first re-fetches the device status through
     * refreshReservation.
     */
    private void onCancelClick(View v) {
        refreshReservation(DialogType.RESERVATION_CANCEL_CONFIRM);
    }

    /**
     * Entry point of the cancel flow. It validates selectedDevice, stamps lastRequestTime, then
     * hands the dialog type to requestDeviceMonitoring, which decides whether to cancel.
     */
    private void refreshReservation(DialogType dialogType) {
        if (selectedDevice != null && !selectedDevice.getDeviceId().isEmpty()) {
            lastRequestTime = System.currentTimeMillis();
            requestDeviceMonitoring(dialogType);
        } else {
            LgeLog.e("Reservation getDeviceMonitoring - mDeviceItem is null");
        }
    }

    /**
     * Position 0 returns the order status store's reservation count; any other position returns
     * the payment alarm count.
     */
    private int getReservationCount(int pos) {
        if (pos == 0) {
            return LaundryMediator.getInstance().getOrderStatusStore().getReservationCount();
        } else {
            return LaundryMediator.getInstance().getPaymentAlarms().getCount();
        }
    }

    /**
     * The order matters: reservations are restored before initTabs so the tab titles count them,
     * and initSwipeRefresh rebinds the layout, listener and toolbar before the stop message is
     * posted.
     */
    private void refreshData() {
        loadMyReservations();
        initTabs();

        initSwipeRefresh();
        sendLoadingMessage(1, 0); // stop loading
    }

    /**
     * Pull-to-refresh runs only applyMyItems; it does not restore reservations or rebuild the
     * tabs.
     */
    private void refreshAll() {
        applyMyItems();
    }

    /**
     * An empty NetworkRequest.Builder uses the builder's default capabilities. The flag is set
     * unconditionally once registerNetworkCallback returns.
     */
    private void registerNetworkMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder().build();

        connectivityManager.registerNetworkCallback(request, networkCallback);
        networkCallbackRegistered = true;
    }

    /**
     * Does nothing while detached from an activity; otherwise it refreshes fragmentContext and
     * sets the toolbar title.
     */
    private void initToolbar() {
        if (getActivity() == null) {
            return;
        }
        fragmentContext = getActivity();
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setTitle(fragmentContext.getString(R.string.title_my_laundry));
    }

    /**
     * Each call creates a new adapter with fresh ReservationDevicesFragment and
     * PaymentDevicesFragment instances and rebuilds every tab's custom view and accessibility
     * text.
     */
    private void initTabs() {
        if (getActivity() == null || getChildFragmentManager() == null) {
            return;
        }
        tabLayout = rootView.findViewById(R.id.vTab);
        viewPager = rootView.findViewById(R.id.vMyLaundryPager);

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        pagerAdapter.addFragment(new ReservationDevicesFragment());
        pagerAdapter.addFragment(new PaymentDevicesFragment());
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setOnTabSelectedListener(new TabSelectedListener());
        // setupWithViewPager creates one tab per adapter page, so the loop below can expect tabs
        // at indices 0 and 1.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < pagerAdapter.getCount(); ++i) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab == null) continue;

            View tabView = LayoutInflater.from(fragmentContext).inflate(R.layout.item_tab, tabLayout, false);
            TextView tabTextView = tabView.findViewById(R.id.tv);
            // The first tab gets the larger Type1215Pt style because tab 0 is selected at the end
            // of this method; TabSelectedListener uses the same pair of styles.
            int style = i == 0 ? R.style.Type1215Pt : R.style.Type1015Pt;
            tabTextView.setTextAppearance(fragmentContext, style);
            // TabLayout writes the tab's text only into a custom view's android.R.id.text1.
            tabTextView.setId(android.R.id.text1);
            tab.setCustomView(tabTextView);
        }

        // Without this removal, every refreshData would stack another identical listener on the
        // same ViewPager.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the selected tab in step with swipes between pages.
                tabLayout.getTabAt(position).select();
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);

        // Talkback
        tabLayout.getTabAt(0).setText(
                getString(R.string.reserved_machine) + "(" + String.valueOf(getReservationCount(0)) + "/3)");
        // Tab 0's title reads the reservation count over a fixed 3, so two reservations show
        // "(2/3)". Tab 1's title shows only the payment alarm count, with no limit.
        tabLayout.getTabAt(1).setText(
                getString(R.string.paid_machine) + "(" + String.valueOf(getReservationCount(1)) + ")");
        // Each description joins the tab name, its count, a "select" string when that tab is the
        // currently selected one (else empty_txt), and a string formatted with the 1-based tab
        // index and the tab count. TabSelectedListener rebuilds these on later selections.
        tabLayout.getTabAt(0).setContentDescription(getString(R.string.reserved_machine) + ", (" + String.valueOf(getReservationCount(0)) + "/3), " + getString(tabLayout.getSelectedTabPosition() == 0 ?
                        R.string.select :
                        R.string.empty_txt) + ", " +
                getString(R.string.txt_item_accessibility_on_tab_idx, 1, pagerAdapter.getCount()));
        tabLayout.getTabAt(1).setContentDescription(getString(R.string.paid_machine) + ", (" + String.valueOf(getReservationCount(1)) + "), " + getString(tabLayout.getSelectedTabPosition() == 1 ?
                        R.string.select :
                        R.string.empty_txt) + ", " +
                getString(R.string.txt_item_accessibility_on_tab_idx, 2, pagerAdapter.getCount()));

        // Every rebuild starts on the reserved-machine tab.
        tabLayout.getTabAt(0).select();
    }

    /**
     * Also calls initToolbar, so every path that sets up swipe refresh sets the toolbar title as
     * well.
     */
    private void initSwipeRefresh() {
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh);
        swipeRefreshLayout.setColorSchemeResources(
                R.color.crew_purple
        );
        // Refresh gestures go to refreshAll; the spinner is stopped by the stop message that
        // applyMyItems posts.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshAll());
        initToolbar();
    }

    /**
     * When the callback is not registered, this logs the same "is null" message as when no
     * ConnectivityManager is returned.
     */
    private void unregisterNetworkMonitor() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null && networkCallbackRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
        } else {
            LgeLog.e("unRegisterConnectivityNetworkMonitor connectivityManager is null!!!");
        }
    }

    /**
     * Selects the store whose id matches in the store cache, then opens NewStoreMainActivity with
     * the device's id and type as the "deviceId" and "type" extras.
     */
    @Override
    public void onDeviceUpdated(DeviceItem deviceItem, String storeId) {
        //store 선택
        LaundryMediator.getInstance().setSelectedStore(LaundryMediator.getInstance().getStoreCache().findStore(storeId));

        Log.d("MyLaundryFragment", "##### deviceId : " + deviceItem.getDeviceId() + "|   type : " + deviceItem.getDeviceType());
        Intent intent = new Intent(getContext(), NewStoreMainActivity.class);
        intent.putExtra("deviceId", deviceItem.getDeviceId());
        intent.putExtra("type", deviceItem.getDeviceType());
        this.startActivity(intent);
    }


    /**
     * Linear scan of the saved items. It returns the store id of the first saved store whose
     * device map has deviceId as a key, or "0" when nothing is saved or no key matches.
     */
    public String findStoreIdByDevice(String deviceId) {
        AddedMyItems addItems = PreferenceUtils.getMyItems();
        if (addItems != null && addItems.getData() != null) {
            List<AddedMyItems.AddedMyItem> dataList = addItems.getData();

            for (AddedMyItems.AddedMyItem data : dataList) {
                if (data.getMyDevices() != null && !data.getMyDevices().isEmpty()) {
                    Map<String, Integer> myDevices = data.getMyDevices();

                    for (Map.Entry<String, Integer> entry : myDevices.entrySet()) {
                        if (entry.getKey().equals(deviceId)) {
                            return data.getStoreId();
                        }
                    }
                }
            }
        }

        return "0";
    }

    /**
     * Restores reservations into the order status store only when that store is empty and the
     * saved items still record reservations; otherwise it only stops the spinner.
     */
    void loadMyReservations() {
        LgeLog.d("loadMyReservation 1");
        int mMyReservationSize = LaundryMediator.getInstance().getOrderStatusStore().getItemCount();
        LgeLog.d("loadMyReservation mMyReservationSize=" + mMyReservationSize);
        if (mMyReservationSize == 0) {
            AddedMyItems addItems = PreferenceUtils.getMyItems();
            LgeLog.d("loadMyReservation AddedMyItemsSize=" + addItems.getReservationSize());

            // mMyReservationSize is 0 here, so this effectively checks that the saved reservation
            // count is non-zero.
            if (addItems.getReservationSize() != mMyReservationSize) {
                LgeLog.d("loadMyReservation Save start1");

                // The store's current reservations are backed up before the saved devices are
                // re-added below.
                LaundryMediator.getInstance().getOrderStatusStore().backupReservations();
                ArrayList<ReservedDeviceInfo> itemlist = PreferenceUtils.getReservedDevice();
                if (itemlist == null) {
                    LgeLog.d("loadMyReservation Save start2-1, itemlist is null");
                } else {
                    LgeLog.d("loadMyReservation Save start2-2, itemlist is not null");

                    for (int i = 0; i < itemlist.size(); i++) {
                        ReservedDeviceInfo item = itemlist.get(i);

                        // When a saved store owns the device, its current position in the store
                        // cache replaces the saved index; the "0" sentinel keeps the saved
                        // storeIndex.
                        String storeId = findStoreIdByDevice(item.getDeviceId());
                        int storeIndex = item.getStoreIndex();
                        if (!"0".equals(storeId)) {
                            storeIndex = LaundryMediator.getInstance().getStoreCache().indexOfStore(storeId);
                        }

                        LgeLog.d("loadMyReservation Save start2-3, getDeviceId=" + item.getDeviceId() + ", getStoreIndex=" + item.getStoreIndex() + ", getType=" + item.getType() + ", getDeviceIndex=" + item.getDeviceIndex() + ", getTimeStamp=" + item.getTimeStamp());
                        LaundryMediator.getInstance().getOrderStatusStore().updateOrAddDevice(item.getDeviceId(), storeIndex, item.getType(), item.getDeviceIndex());
                        // Restores the saved timestamp as the reservation's end time, after the
                        // device entry exists.
                        LaundryMediator.getInstance().getOrderStatusStore().updateEndTime(item.getDeviceId(), item.getTimeStamp()); // time stamp

                        LgeLog.d("loadMyReservation Save start2-3, getCount=" + LaundryMediator.getInstance().getOrderStatusStore().getItemCount());
                    }
                }
            }
        }

        //loading
        if (swipeRefreshLayout.isRefreshing()) {
            // Stops the spinner directly as well; refreshData also posts a stop message
            // afterwards.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Rebuilds the favourite-store alarm list and the laundry notifier from the saved items. Saved
     * stores missing from the store cache are skipped. Each remaining store's devices are restored
     * or added, and its details are then resolved through getStoreInfo.
     */
    void applyMyItems() {
        AddedMyItems addItems = PreferenceUtils.getMyItems();
        LaundryMediator.getInstance().getAlarmList().clearStores();
        // Devices are cached before the loop so restoreDevice below can bring back already-known
        // entries instead of adding them again.
        LaundryMediator.getInstance().getLaundryNotifier().cacheDevices();

        // Counts favourite stores added so far, giving each one its position in the alarm list.
        // For example, favourite A, non-favourite B and favourite C get 0, none and 1. Skipped
        // stores do not advance it.
        int i = 0;
        for (AddedMyItems.AddedMyItem myItem : addItems.getData()) {
            boolean isMyStore = myItem.getIsMyStore();
            boolean hasMyDevices = myItem.hasMyDevices();
            String myStoreId = myItem.getStoreId();
            int storeIndex = LaundryMediator.getInstance().getStoreCache().indexOfStore(myItem.getStoreId());

            // A negative index means the saved store is not in the cache; it gets no alarm entry
            // and no devices.
            if (storeIndex < 0) {
                continue;
            }

            int favIndex = 0;
            if (isMyStore) {
                LaundryMediator.getInstance().getAlarmList().addStore(storeIndex);
                favIndex = i;
                i += 1;
            }

            if (hasMyDevices) {
                Iterator<String> keys = myItem.getMyDevices().keySet().iterator();
                while (keys.hasNext()) {
                    String itemKey = keys.next();
                    // New devices are added with -1 as the last argument; applyStoreSelection
                    // later passes the looked-up index through updateDevice.
                    if (!LaundryMediator.getInstance().getLaundryNotifier().restoreDevice(itemKey)) {
                        LaundryMediator.getInstance().getLaundryNotifier().addDevice(itemKey, storeIndex, myItem.getMyDevices().get(itemKey), -1);
                    }
                }
            }

            String storeId = LaundryMediator.getInstance().getStoreCache().getItem(storeIndex).getStoreId();
            LaundryMediator.getInstance().loadStoreAlarm(storeId);

            // favIndex is reassigned above, so the lambda needs this effectively final copy.
            int finalFavIndex = favIndex;
            // The callback passes this store's flags, index and saved item on to
            // applyStoreSelection once getStoreInfo delivers its result.
            LaundryMediator.getInstance().getStoreInfo(
                    storeIndex,
                    result -> applyStoreSelection(isMyStore, finalFavIndex, hasMyDevices, storeIndex, myItem, (Void) result)
            );
        }

        // Lists are notified once after the loop, not per store.
        LaundryMediator.getInstance().getAlarmList().notifyDataSetChanged();
        LaundryMediator.getInstance().getLaundryNotifier().notifyDataSetChanged();

        sendLoadingMessage(1, 0);
    }

    /**
     * Refreshes the favourite row and resolves each saved device's index in the store's washer or
     * dryer list. Using bit 1 for washer and bit 2 for dryer: type 1 or 3 looks in the washer
     * list. Type 2 found in the dryer list stays 2; if not found there, the washer list is
     * searched and the type becomes 3. Type 0 becomes 2 or 1 the same way.
     */
    private static void applyStoreSelection(
            final boolean isMyStore,
            final int finalFavIndex,
            final boolean hasMyDevices,
            final int storeIndex,
            final AddedMyItems.AddedMyItem myItem,
            final Void aVoid) {
        if (isMyStore) {
            LaundryMediator.getInstance().getAlarmList().notifyItemChanged(finalFavIndex);
        }

        if (hasMyDevices) {
            StoreItem mStore = LaundryMediator.getInstance().getStoreCache().getItem(storeIndex);
            Iterator<Map.Entry<String, Integer>> itemsIterator = myItem.getMyDevices().entrySet().iterator();
            while(itemsIterator.hasNext()) {
                Map.Entry<String, Integer> eachItem = itemsIterator.next();
                int myDeviceType = eachItem.getValue();
                int deviceIdIdx;
                // bit 1: washer, bit 2: dryer
                if ((myDeviceType & 1) > 0) {
                    deviceIdIdx = mStore.getWasherListAdapter().indexOfDevice(eachItem.getKey());
                } else {
                    deviceIdIdx = mStore.getDryerListAdapter().indexOfDevice(eachItem.getKey());
                    // -1 means the id is not in the dryer list, so the washer list is tried. Its
                    // result, possibly -1 too, is passed on unchanged.
                    if (deviceIdIdx == -1) {
                        deviceIdIdx = mStore.getWasherListAdapter().indexOfDevice(eachItem.getKey());
                        myDeviceType = myDeviceType | 1;
                    } else {
                        myDeviceType = myDeviceType | 2;
                    }
                }
                LaundryMediator.getInstance().getLaundryNotifier().updateDevice(eachItem.getKey(), storeIndex, myDeviceType, deviceIdIdx);
            }
        }
    }

    /**
     * Both overrides are empty, so connectivity changes have no visible effect here.
     */
    private class ReservationNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
        }

        @Override
        public void onLost(Network network) {
        }
    }

    /**
     * what 0 starts the spinner and 1 stops it; delay is in milliseconds. The handler is created
     * on first use and bound to the calling thread's Looper.
     */
    void sendLoadingMessage(int what, int delay) {
        if (handler == null) {
            handler = new LoadingHandler();
        }
        handler.sendEmptyMessageDelayed(what, delay);
    }

    /**
     * Remembers the device for the cancel flow and opens the cancel-confirm dialog. Device type
     * "211" labels it a washer and any other type a dryer. Confirming runs onCancelClick.
     */
    @Override
    public void onDeviceSelected(DeviceItem deviceItem) {
        Bundle bundle = new Bundle();
        selectedDevice = deviceItem;
        bundle.putString("type", getString(deviceItem.getDeviceType().equals("211") ? R.string.washer : R.string.dryer));

        showAlertDialogWithBundle(
                DialogType.RESERVATION_CANCEL_CONFIRM,
                MyLaundryFragment::onEmptyClick,
                this::onCancelClick,
                bundle);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LgeLog.d("onConfigurationChanged");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LgeLog.d("onCreate");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // When NetworkModule has no instance, the user is sent to IntroActivity and the host
        // activity finishes; tabs, swipe refresh and networkCallback are not set up in that case.
        rootView = inflater.inflate(R.layout.fragment_mylaundry_new, container, false);
        if (NetworkModule.getInstance() == null) {
            startActivity(new Intent(getContext(), IntroActivity.class));
            getActivity().finish();
        } else {
            networkCallback = new MyLaundryFragment.ReservationNetworkCallback();
            fragmentContext = getActivity();

            // Swipe refresh is set up first because loadMyReservations and LoadingHandler read
            // swipeRefreshLayout.
            initSwipeRefresh();
            initTabs();
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        LgeLog.d("onPause");
        // Paired with registerNetworkMonitor in onResume.
        unregisterNetworkMonitor();
    }

    @Override
    public void onResume() {
        LgeLog.d("onResume");
        super.onResume();
        // Shows the spinner right away; refreshData posts the stop message after its delayed
        // rebuild.
        sendLoadingMessage(0, 0); // Start Loading

        // Timed-out reservations are pruned before the delayed refreshData rebuilds the tabs and
        // their counts.
        LaundryMediator.getInstance().getOrderStatusStore().removeTimedOutReservations();

        registerNetworkMonitor();
        LaundryMediator.getInstance().getStoreCache().notifyDataSetChanged();
        // Lets the order status store deliver its DeviceListener callbacks to this fragment.
        LaundryMediator.getInstance().getOrderStatusStore().setDeviceListener(this);

        int delay = 600;
        // Runs refreshData 600 ms later on a Handler bound to the calling thread's Looper.
        new Handler().postDelayed(() -> refreshData(), delay);
    }

    @Override
    public void onStart() {
        super.onStart();
        LgeLog.d("onStart");
    }

    /**
     * On each selection, restyles every tab whose custom view is a TextView, giving the selected
     * one Type1215Pt, and rebuilds both tabs' accessibility descriptions from the current
     * selection and counts.
     */
    class TabSelectedListener implements TabLayout.OnTabSelectedListener {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // highlight the text of the selected tab
            int tabCount = tabLayout.getTabCount();
            for (int idx = 0; idx < tabCount; ++idx) {
                TabLayout.Tab tabElement = tabLayout.getTabAt(idx);
                View tabView;
                if (tabElement != null) {
                    tabView = tabElement.getCustomView();
                } else {
                    tabView = null;
                }
                // A null tab or a custom view that is not a TextView is skipped.
                if (tabView instanceof TextView) {
                    ((TextView)tabView).setTextAppearance(
                            fragmentContext,
                            tab.equals(tabElement) ? R.style.Type1215Pt : R.style.Type1015Pt);
                }
            }

            // Talkback
            TabLayout.Tab tab1 = tabLayout.getTabAt(0);
            // Uses the same description format as initTabs; getSelectedTabPosition decides which
            // tab gets the "select" string.
            tab1.setContentDescription(getString(R.string.reserved_machine) + ", (" + String.valueOf(getReservationCount(0)) + "/3), " +
                    getString(tabLayout.getSelectedTabPosition() == 0 ?
                            R.string.select :
                            R.string.empty_txt) + ", " +
                    getString(R.string.txt_item_accessibility_on_tab_idx, 1, pagerAdapter.getCount()));
            TabLayout.Tab tab2 = tabLayout.getTabAt(1);
            tab2.setContentDescription(getString(R.string.paid_machine) + ", (" + String.valueOf(getReservationCount(1)) + "), " +
                    getString(tabLayout.getSelectedTabPosition() == 1 ?
                      R.string.select :
                      R.string.empty_txt) + ", " +
                    getString(R.string.txt_item_accessibility_on_tab_idx, 2, pagerAdapter.getCount()));
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    }

    /**
     * Messages 0 and 1 start and stop the spinner; any other value is ignored. Both cases check
     * isRefreshing first, so repeated messages change nothing.
     */
    class LoadingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0: //START
                    LgeLog.d("MyLaundryFragment", "Start Loading");
                    if (!swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                    break;

                case 1: // STOP
                    LgeLog.d("MyLaundryFragment", "Stop Loading");
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;

                default:
                    break;
            }
        }
    }
}
