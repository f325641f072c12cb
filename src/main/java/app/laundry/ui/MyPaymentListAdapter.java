/*
 * Backs a list of paid laundry machines: each row is an AlarmItem that wraps a DeviceItem and its
 * store, and shows the machine's status, icon, remaining time, progress percentage and alarm
 * marker. Callers must run initServices first, because getView uses its inflater and context and
 * notifyOnUiThread needs the context. Payment events enter through onPaymentUpdate, device state
 * changes through updateDevice, and cleanup through removeInvalidItems, removeCompletedPayment and
 * clear; most of these end in notifyOnUiThread, which posts updateEmptyState to the UI thread.
 * Tapping a row runs selectItem, which records the choice in LaundryMediator and then either tells
 * the host fragment or opens the store screen.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.activity.ui.home.HomeFragment;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyPaymentListAdapter extends BaseAdapter {
    /**
     * Backing list, edited in place by the update methods and handed out as is by getItems.
     */
    List<AlarmItem> items = new ArrayList<AlarmItem>();
    private Context context;
    private LayoutInflater inflater;
    private DeviceListener host;
    private View container;
    private View emptyView;

    private View listView;
    private AccessibilityManager accessibilityManager;
    /**
     * Last percentage announced to accessibility services; one value is shared by all rows, so a
     * row announces only when its value differs from the last one spoken by any row.
     */
    private long lastProgress = 0;

    private final int percentScale = 100;
    private final int secondMillis = 1000;
    private final int minuteMillis = 60 * secondMillis;

    private final String logTag = "MyPaymentListAdapter";
    
    /**
     * Handles a row tap: logs an analytics event, stores the selected store and device in
     * LaundryMediator, then routes the selection by the type of host.
     */
    private void selectItem(AlarmItem item, View v) {
        try {
            Bundle param = new Bundle();
            param.putString(
                    "center_name",
                    item.getStoreName()
            );
            param.putString(
                    "center_id",
                    item.getStoreId()
            );
            param.putString(
                    "wish_center",
                    (LaundryMediator.getInstance()).isMyStore(
                            item.getStoreId()
                    ) ? "yes" : "no"
            );
            param.putString(
                    "machine_sort",
                    item.getDeviceItem().getDeviceType()
            );
            param.putString(
                    "model_name",
                    item.getDeviceItem().getModelNm()
            );
            param.putString(
                    "machine_id",
                    item.getDeviceItem().getDeviceId()
            );
            param.putString(
                    "errorcode",
                    item.getDeviceItem().getErrorInfo().name()
            );
            param.putString(
                    "online",
                    item.getDeviceItem().isOnline() + ""
            );
            param.putString(
                    "status",
                    item.getDeviceItem().getState()
            );
            AnalyticsHelper.AnalyticsLogger.logEvent(
                    "select_paid_machine_item",
                    param
            );
        } catch (Exception e) {
            // Any exception while building the analytics bundle is only printed, so the selection
            // below still runs.
            e.printStackTrace();
        }

        // Update selected store.
        LaundryMediator mediator = LaundryMediator.getInstance();
        // findStore may give null; it is still passed to setSelectedStore, and the HomeFragment
        // branch below checks for it.
        StoreItem targetStore = mediator.getStoreCache()
                                        .findStore(
                                                item.getStoreId()
                                        );
        mediator.setSelectedStore(targetStore);

        // Update selected device.
        DeviceItem device = item.getDeviceItem();
        // Copies the store id onto the device before it becomes the selected device.
        device.setStoreId(item.getStoreId());
        mediator.setSelectedDevice(
                device
        );

        // Device detail.
        if (host instanceof HomeFragment) {
            // Update device.
            if (null != targetStore) {
                // Update selected store.
                PreferenceUtils.putString(
                        "selected_store_id",
                        item.getStoreId()
                );

                // Runs only when the store was found in the cache, so an unknown store leaves the
                // saved preference and the host unchanged.
                host.onDeviceUpdated(
                        item.getDeviceItem(),
                        item.getStoreId()
                );
            }
        } else {
            // Any host other than a HomeFragment, including no host, opens NewStoreMainActivity
            // for the device instead.
            Intent intent = new Intent(v.getContext(), NewStoreMainActivity.class);


            intent.putExtra("deviceId", device.getDeviceId());
            intent.putExtra("type", device.getDeviceType());
            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the activity, which gets
            // the new extras through onNewIntent; NEW_TASK lets the start succeed from a context
            // that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            v.getContext().startActivity(intent);
        }
    }

    /**
     * Switches between the list and the empty view only when container is set, then always asks
     * the list to redraw.
     */
    private void updateEmptyState() {
        if (null != container) {
            if (0 == getCount()) {
                // Hide the list view while it is empty.
                listView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Fills in the store name from the store cache when the store is found; only a
     * "completePayment" event changes the list.
     */
    public void onPaymentUpdate(String type, AlarmItem item) {
        StoreItem storeItem = LaundryMediator.getInstance().getStoreCache().findStore(item.getStoreId());
        if (storeItem != null) {
            item.setStoreName(storeItem.getName());
        }

        if (type.equals("completePayment")) {
            // Walks backward so removals do not skip entries, dropping every row for the same
            // device before the new item is appended, which leaves one row per device.
            for (int i = items.size() - 1; i >= 0; i--) {
                if (items.get(i).getDeviceItem().getDeviceId().equals(item.getDeviceItem().getDeviceId())) {
                    items.remove(i);
                }
            }
            item.setType("completePayment");
            items.add(item);
        }

        notifyOnUiThread();
    }

    public void clear() {
        items.clear();
        notifyOnUiThread();

    }

    @Override
    public AlarmItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Gives out the live backing list, not a copy.
     */
    public List getItems() {
        return items;
    }

    /**
     * deviceId must not be null, since equals is called on it.
     */
    public boolean containsDevice(String deviceId) {
        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                if (deviceId.equals(items.get(i).getDeviceItem().getDeviceId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {

        // Uses the position as the id, so ids change whenever rows are removed or reordered.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Reuses a recycled row when one is given; every view property set below must be set on
        // each branch, or values from an earlier row would remain.
        if (view == null) {
            view = inflater.inflate(R.layout.my_payment_item_new, parent, false);
        }
        final AlarmItem item = getItem(position);
        TextView textStore = (TextView) view.findViewById(R.id.text_store);
        TextView textStatus = (TextView) view.findViewById(R.id.text_status);
        TextView remainTimeText = (TextView) view.findViewById(R.id.text_remaining_time);
        final LinearLayout runningInfo = (LinearLayout) view.findViewById(R.id.device_running_info);
        final TextView percentNumText = (TextView) view.findViewById(R.id.text_percent_num);
        ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.my_laundry_progress_bar);
        ImageView imageTop = (ImageView) view.findViewById(R.id.img_progress_top);
        ImageView imageAlarm = (ImageView) view.findViewById(R.id.image_alarm);
        CardView deviceCard = (CardView) view.findViewById(R.id.device_card_view);


        textStore.setText("[" + item.getStoreName() + "] " + item.getDeviceItem().getName());
        // State "initial", payment confirmed and no error together mean paid and waiting to start;
        // the same test chooses the text, the colors and the icon below.
        if (item.getDeviceItem().getState().equalsIgnoreCase("initial") && item.getDeviceItem().isPayDoneCheckByDeviceInfo()
                && item.getDeviceItem().getErrorInfo() == ErrorCode.ERROR_NO) {
            textStatus.setText(context.getString(R.string.state_payment_complete));
            remainTimeText.setVisibility(View.GONE);
        } else {
            // Show the error code while online.
            if (!(item.getDeviceItem().getErrorInfo() == ErrorCode.ERROR_NO )  && item.getDeviceItem().isOnline()) {
                if (item.getDeviceItem().getErrorInfo() == ErrorCode.ERROR_DE1) {
                    textStatus.setText(context.getString(R.string.close_door));
                } else {
                    textStatus.setText(context.getString(R.string.error_status_text, item.getDeviceItem().getErrorInfo().name().replace("ERROR_", "")));
                }
            }else {
                textStatus.setText(context.getString(item.getDeviceItem().getStateName()));
            }
            remainTimeText.setVisibility(View.VISIBLE);
        }

        if (item.getDeviceItem().getState().equalsIgnoreCase("initial") && item.getDeviceItem().isPayDoneCheckByDeviceInfo()
                && item.getDeviceItem().getErrorInfo() == ErrorCode.ERROR_NO) {
            deviceCard.setBackground(context.getDrawable(R.drawable.bg_home_items));
            textStore.setTextColor(context.getColor(R.color.black));
            textStatus.setTextColor(context.getColor(R.color.black));
        } else {
            deviceCard.setBackground(context.getDrawable(R.drawable.bg_home_device_status_active));
            textStore.setTextColor(context.getColor(R.color.white));
            textStatus.setTextColor(context.getColor(R.color.white));
        }

        // Type "212" is handled as a dryer for the icon and spoken label; other types use washer
        // images unless an error icon applies.
        if (item.getDeviceItem().getState().equalsIgnoreCase("initial") && item.getDeviceItem().isPayDoneCheckByDeviceInfo()
                && item.getDeviceItem().getErrorInfo() == ErrorCode.ERROR_NO) {
            imageTop.setImageDrawable(item.getDeviceItem().isDryer() ? context.getDrawable(R.drawable.ic_dry_circle_act) : context.getDrawable(R.drawable.ic_wash_circle_act));
        } else {
            // Show the pause icon.
            if (item.getDeviceItem().getStateName() == R.string.device_status_pause && item.getDeviceItem().isOnline()) {
                imageTop.setImageDrawable(context.getDrawable(R.drawable.ic_my_device_pause));
                if(context != null) {
                    imageTop.setContentDescription(
                        (item.getDeviceItem().getDeviceType().equals("212") ? "" + context.getString(R.string.accessibility_dryer_image)
                            : "" + context.getString(R.string.accessibility_washer_image)) + " " +
                            context.getString(R.string.device_status_pause));
                }
            } else if (item.getDeviceItem().getDeviceType().equals("212")) {
                imageTop.setImageDrawable(item.getDeviceItem().getStateName() == R.string.cooling_ing && item.getDeviceItem().isOnline() ? context.getDrawable(R.drawable.ic_my_device_cooling) : context.getDrawable(R.drawable.ic_my_device_drying));
                if(context!= null) {
                    imageTop.setContentDescription(context.getString(R.string.accessibility_dryer_image));
                }
            } else if (item.getDeviceItem().getErrorInfo()  != ErrorCode.ERROR_NO) {
                imageTop.setImageDrawable(context.getDrawable(R.drawable.ic_my_device_error));
            } else {
                imageTop.setImageDrawable(context.getDrawable(R.drawable.ic_my_device_washing));
                if(context!= null) {
                    imageTop.setContentDescription(context.getString(R.string.accessibility_washer_image));
                }
            }
        }

        // Remaining time, the alarm marker and progress are updated only for rows of type
        // "completePayment".
        if (item.getType().equals("completePayment")) {

            // Checks run in order: unavailable with no error, then a stored payment with the
            // machine available (standby), then the remaining time.
            if (item.getDeviceItem().isUnavailable() && item.getDeviceItem().getErrorInfo() == ErrorCode.ERROR_NO) {
                remainTimeText.setText("" + String.format(Locale.ROOT, view.getContext().getString(R.string.unavailable)));
                remainTimeText.setContentDescription(view.getContext().getString(R.string.unavailable));
            } else if (AlarmStore.getInstance().hasCompletePayment(item.getDeviceItem()) && item.getDeviceItem().getAvailable()) {
                remainTimeText.setText("" + String.format(Locale.ROOT, view.getContext().getString(R.string.standby)));
                remainTimeText.setContentDescription(view.getContext().getString(R.string.standby));

            } else {
                // A remaining value of zero or less clears the visible text, yet the spoken text
                // below is still set from the hour and minute values.
                if (item.getDeviceItem().getRemain() <= 0) {
                    remainTimeText.setText("");
                } else {
                    remainTimeText.setText(item.getDeviceItem().getRemainHour() > 0 ? context.getString(R.string.remain_time_hour_min,
                        item.getDeviceItem().getRemainHour(), item.getDeviceItem().getRemainMin()) : context.getString(R.string.remain_time_min, item.getDeviceItem().getRemainMin()));
                }
                // Spoken remaining time.
                if (item.getDeviceItem().getRemainHour() > 0) {
                    remainTimeText.setContentDescription(view.getContext().getString(R.string.accessibility_hour_left_button, item.getDeviceItem().getRemainHour(), item.getDeviceItem().getRemainMin()));
                } else {
                    remainTimeText.setContentDescription(view.getContext().getString(R.string.accessibility_min_left_button, item.getDeviceItem().getRemainMin()));
                }
            }

            if (AlarmStore.getInstance()
                          .hasStoredAlarm(
                                  item.getDeviceItem()
                                      .getDeviceId()
                          )) {
                imageAlarm.setVisibility(View.VISIBLE);
            } else {
                imageAlarm.setVisibility(View.GONE);
            }
            String accessibilityString;

            // Progress needs a known initial time (not -1) and a positive remaining value;
            // otherwise the progress block is hidden.
            if (item.getDeviceItem().getInitialMin() != -1 && item.getDeviceItem().getRemain() > 0) {
                long period = (long) (item.getDeviceItem().getInitialMin() - item.getDeviceItem().getRemain());

                // Elapsed share in whole percent, for example initial 60 and remain 15 give period
                // 45 and 45 * 100 / 60 = 75; a remain above the initial value gives a negative
                // result, clamped to 0 below.
                long percent = (period * percentScale) / item.getDeviceItem().getInitialMin();
                final long progress = percent >= 0 ? percent : 0;

                accessibilityString = progress + "%";
                percentNumText.setText(progress + "%");
                runningInfo.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) progress);
                // Announces only when accessibility is enabled, the percent text holds
                // accessibility focus and the value has changed, so redraws do not repeat the same
                // announcement.
                if (progress != lastProgress && null!= accessibilityManager && accessibilityManager.isEnabled() && percentNumText.isAccessibilityFocused()) {
                    // Send an accessibility event to announce the progress text
                    lastProgress = progress;
                    percentNumText.announceForAccessibility(accessibilityString);
                }
            } else {
                runningInfo.setVisibility(View.GONE);
            }
        }

        view.setOnClickListener(v -> selectItem(item, v));


        // Applied last so that offline overrides the icon, background and status set above,
        // whatever the payment state.
        if (!item.getDeviceItem().isOnline()) {
            // Change icon to offline whenever device is offline
            imageTop.setImageDrawable((item.getDeviceItem().isWasher() ?
                    context.getDrawable(R.drawable.ic_wash_circle_dim) : context.getDrawable(R.drawable.ic_dry_circle_dim)));
            deviceCard.setBackground(context.getDrawable(R.drawable.bg_home_items));
            textStore.setTextColor(context.getColor(R.color.black));
            textStatus.setText(context.getString(R.string.device_state_offline));
            textStatus.setTextColor(context.getColor(R.color.black));
        }
        return view;
    }


    /**
     * Refresh on main thread.
     *
     * @description Call notifyDataSetChanged on main thread.
     */
    public void notifyOnUiThread() {
        // Does nothing unless the context is an Activity, so with any other context neither the
        // empty state nor the list is refreshed.
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> updateEmptyState());
        }
    }

    /**
     * Removes only the first row matching the device and does not refresh the list; callers need
     * to call notifyOnUiThread themselves.
     */
    public void removeCompletedPayment(String deviceId, String type) {
        if (type.equals("completePayment")) {
            if (items.size() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    if (deviceId.equals(items.get(i).getDeviceItem().getDeviceId())) {
                        items.remove(i);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Drops null items and items whose store name was never set, walking backward so removals keep
     * the remaining indexes valid.
     */
    public void removeInvalidItems() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i) == null ||
                items.get(i).getStoreName() == null) {
                LgeLog.d(
                        logTag,
                        "Item <" +
                        (items.get(i) == null ? null : items.get(i)
                             .getDeviceItem()
                             .getName()) +
                        "> has been removed on the paid list."
                );
                items.remove(i);
            }
        }
        notifyOnUiThread();
    }

    /**
     * Must run before getView or notifyOnUiThread; it stores the context and looks up the inflater
     * and accessibility services from it.
     */
    public void initServices(Context context) {
        this.context = context;
        inflater= (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
    }

    /**
     * The host's type decides whether selectItem notifies it or starts an activity.
     */
    public void setHost(DeviceListener fragment) {
        this.host = fragment;
    }

    /**
     * Matches when the item's device id contains itemId as a substring, updates only the first
     * such item, and returns whether one was found.
     */
    public boolean updateDevice(String itemId, JsonObject object) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getDeviceItem().getDeviceId().contains(itemId)) {
                items.get(i).getDeviceItem().update(object);
                notifyOnUiThread();
                return true;
            }
        }
        return false;
    }
}
