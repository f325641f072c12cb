/*
 * Shows the user's tracked laundry machines as cards in a RecyclerView. Each row is a small entry
 * holding a device id plus store, type and device indexes; bindHolder resolves these against the
 * shared store cache and that store's washer or dryer list at bind time, and the holder then
 * paints the card from the device's state. setContext and setActionListener must run before
 * binding or tapping, because binding and onItemClick use them directly. cacheDevices moves the
 * current entries into a map keyed by device id and empties the list; restoreDevice later re-adds
 * single entries from that map, so it needs cacheDevices to have run first.
 */
package app.laundry.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class MyDeviceListAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Raw list that holds only MyDeviceEntry objects; its order is the on-screen order.
     */
    private List devices;
    /**
     * Snapshot filled by cacheDevices, keyed by device id; null until the first call.
     */
    private HashMap<String, MyDeviceEntry> preLoadedDevices;
    private DeviceListener actionListener;

    /**
     * An inner class, so binding can read the adapter's context.
     */
    class MyDeviceViewHolder extends RecyclerView.ViewHolder {
        private TextView storeName;
        private TextView statusText;
        private TextView remainingTimeText;
        private TextView percentText;
        private ProgressBar progressBar;
        private TextView percentLabel;
        private LinearLayout runningInfo;
        private LinearLayout idleInfo;
        private LinearLayout timeLayout;
        private ImageView progressImage;
        private CardView cardView;
        private View divider;
        private ImageView alarmIcon;

        MyDeviceViewHolder(View v) {
            super(v);
            storeName = v.findViewById(R.id.text_store);
            statusText = v.findViewById(R.id.text_status);
            remainingTimeText = v.findViewById(R.id.text_remaining_time);
            percentText = v.findViewById(R.id.text_percent_num);
            progressBar = v.findViewById(R.id.my_laundry_progress_bar);
            percentLabel = v.findViewById(R.id.text_percent);
            runningInfo = v.findViewById(R.id.device_running_info);
            idleInfo = v.findViewById(R.id.device_idle_info);
            timeLayout = v.findViewById(R.id.my_store_item_time);
            progressImage = v.findViewById(R.id.img_progress_top);
            cardView = v.findViewById(R.id.device_card_view);
            divider = v.findViewById(R.id.device_divider);
            alarmIcon = v.findViewById(R.id.image_alarm);
        }

        // type bit 2 marks a dryer
        void bind(final int position, final String storeNm, final DeviceItem device, final int type, final int storeIndex) {
            // Colors, the time row and the type icon are reset first because a recycled holder
            // keeps the last device's look; the branches below override only parts of it.
            LgeLog.d("MyDeviceListAdapter", "on bind");
            String my = "[" + storeNm + "]";
            storeName.setText(my);
            storeName.setTextColor(context.getColor(R.color.white));
            statusText.setTextColor(context.getColor(R.color.white));
            timeLayout.setVisibility(View.VISIBLE);
            progressImage.setImageDrawable((type & 2) > 0 ? context.getDrawable(R.drawable.ic_my_device_drying) : context.getDrawable(R.drawable.ic_my_device_washing));


            // A null device comes from a device index of -1 or an empty list slot; the card then
            // shows only the bracketed store name and a loading label, and the remaining views are
            // left as they are.
            if (device == null) {
                statusText.setText(context.getString(R.string.loading));
                return;
            }

            String tmp = my + " " + device.getName();
            storeName.setText(tmp);
            // Only an online, available device in the available state gets the light card with
            // black text; every other state gets the active background with white text, which the
            // offline and end branches below change again.
            if(device.isOnline() && device.getAvailable() && device.getStateName() == R.string.available_for_devicelist) {
                cardView.setBackground(context.getDrawable(R.drawable.bg_home_items));
                timeLayout.setVisibility(View.GONE);
                storeName.setTextColor(context.getColor(R.color.black));
                statusText.setTextColor(context.getColor(R.color.black));
            }else {
                cardView.setBackground(context.getDrawable(R.drawable.bg_home_device_status_active));
                timeLayout.setVisibility(View.VISIBLE);
                storeName.setTextColor(context.getColor(R.color.white));
                statusText.setTextColor(context.getColor(R.color.white));
            }

            // Offline ends binding early: time, idle and running views are hidden and the icon is
            // dimmed; the alarm icon is not touched.
            if (!device.isOnline()){
                cardView.setBackground(context.getDrawable(R.drawable.bg_home_items));
                storeName.setTextColor(context.getColor(R.color.black));
                statusText.setTextColor(context.getColor(R.color.black));
                statusText.setText(R.string.device_state_offline);
                timeLayout.setVisibility(View.GONE);
                idleInfo.setVisibility(View.GONE);
                runningInfo.setVisibility(View.GONE);
                progressImage.setImageDrawable((type & 2) > 0 ? context.getDrawable(R.drawable.ic_dry_circle_dim) : context.getDrawable(R.drawable.ic_wash_circle_dim));
                return;
            }

            timeLayout.setVisibility(View.VISIBLE);
            idleInfo.setVisibility(View.GONE);

            // Remaining time is in minutes (it is multiplied by 60 * 1000 below); zero or less
            // clears the text, and an hour part above zero switches to the hour-and-minute format.
            if (device.getRemain() <= 0) {
                remainingTimeText.setText("");
            } else if (device.getRemainHour() > 0) {
                remainingTimeText.setText(context.getString(R.string.remain_time_hour_min, device.getRemainHour(), device.getRemainMin()));
            } else {
                remainingTimeText.setText(context.getString(R.string.remain_time_min, device.getRemainMin()));
            }

            // The state's string resource is the default status; the checks below may replace it,
            // and an error at the end replaces everything.
            statusText.setText(context.getString(device.getStateName()));

            // An available device with a course selected reads payment complete when the alarm
            // store records a payment for it, otherwise standby.
            if (device.getAvailable() && device.getCourse() != R.string.course_not_selected) {
                if (AlarmStore.getInstance().hasCompletePayment(device)){
                    statusText.setText(context.getString(R.string.state_payment_complete));
                }else statusText.setText(context.getString(R.string.standby));
            }

            // In the available state, a device that reports itself not available gets the error
            // icon when it has an error and the active washer or dryer icon otherwise.
            if (device.getStateName() == R.string.available_for_devicelist) {
                if (!device.isDeviceAvailable()) {
                    progressImage.setImageDrawable(device.getErrorInfo() != ErrorCode.ERROR_NO
                            ? context.getDrawable(R.drawable.ic_my_device_error)
                            : ((type & 2) > 0
                            ? context.getDrawable(R.drawable.ic_dry_circle_act)
                            : context.getDrawable(R.drawable.ic_wash_circle_act)));

                    if (AlarmStore.getInstance().hasCompletePayment(device)) {
                        statusText.setText(context.getString(R.string.state_payment_complete));
                    } else statusText.setText(context.getString(R.string.standby));

                } else {
                    // Reserved mode matches "ON" in any case; the device id is then looked up in
                    // the order status store, and a hit reads as the user's own reservation, a
                    // miss as reserving.
                    if (device.getReservedMode().equalsIgnoreCase("ON")) {
                        int reserveIndex = LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId(device.getDeviceId());
                        if (reserveIndex != -1){
                            statusText.setText(R.string.status_my_reservation);
                        }else statusText.setText(R.string.reserving);
                    }

                    // The remaining time is cleared only when there is no error; with an error the
                    // earlier time text stays.
                    if (device.getErrorInfo() == ErrorCode.ERROR_NO)
                        remainingTimeText.setText("");

                    idleInfo.setVisibility(View.GONE);
                    timeLayout.setVisibility(View.VISIBLE);

                    progressImage.setImageDrawable((type & 2) > 0 ? context.getDrawable(R.drawable.ic_dry_circle_act) : context.getDrawable(R.drawable.ic_wash_circle_act));
                }
            } else if (device.getStateName() == R.string.device_status_pause) {
                progressImage.setImageDrawable(context.getDrawable(R.drawable.ic_my_device_pause));
            } else if (device.getStateName() == R.string.cooling_ing) {
                progressImage.setImageDrawable(context.getDrawable(R.drawable.ic_my_device_cooling));
            } else if (device.getStateName() == R.string.end) {
                // A finished cycle switches back to the light card and hides the time row, like
                // the idle look.
                cardView.setBackground(context.getDrawable(R.drawable.bg_home_items));
                timeLayout.setVisibility(View.GONE);
                storeName.setTextColor(context.getColor(R.color.black));
                statusText.setTextColor(context.getColor(R.color.black));
                progressImage.setImageDrawable((type & 2) > 0 ? context.getDrawable(R.drawable.ic_dry_circle_act) : context.getDrawable(R.drawable.ic_wash_circle_act));
            }

            // The alarm icon shows only while time remains and the alarm store holds an alarm for
            // this device id; otherwise it is hidden.
            if (device.getRemain() > 0) {
                long currentTime = System.currentTimeMillis();
                long remainTime = currentTime + device.getRemain() * 60 * 1000;
                Date alarmDate = new Date(remainTime);
                SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.US);
                format.setTimeZone(TimeZone.getDefault());

                boolean isAlarm = AlarmStore.getInstance().hasStoredAlarm(device.getDeviceId());;
                LgeLog.d("MyDeviceListAdapter", "onBind : position=" + position + ", isAlarm=" + isAlarm);

                if (isAlarm) {
                    alarmIcon.setImageResource(R.drawable.ic_alarm_white);
                    alarmIcon.setVisibility(View.VISIBLE);
                } else {
                    alarmIcon.setVisibility(View.GONE);
                }
            } else {
                alarmIcon.setVisibility(View.GONE);
            }

            // Percent done is the elapsed share of the initial minutes in integer math: initial
            // 40, remain 10 gives 30 * 100 / 40 = 75. An initial value of -1 means unknown and
            // hides the bar.
            if (device.getInitialMin() != -1 && device.getRemain() > 0) {
                long percent = (device.getInitialMin() - device.getRemain()) * 100 / device.getInitialMin();

                // A remaining time above the initial one gives a negative share, for example
                // initial 30 and remain 45 give -50, which is clamped to 0.
                if (percent < 0) percent = 0;
                percentText.setText(percent + "");
                runningInfo.setVisibility(View.VISIBLE);
                progressBar.setProgress((int) percent);
            } else {
                runningInfo.setVisibility(View.GONE);
            }

            // Errors are applied last so they override any status set above. ERROR_DE1 shows the
            // close-door text; other codes show the constant's name without its ERROR_ prefix.
            if (device.getErrorInfo() != ErrorCode.ERROR_NO) {
                String errStr;

                try {
                    errStr = device.getErrorInfo() == ErrorCode.ERROR_DE1
                            ? context.getString(R.string.close_door)
                            : context.getString(R.string.error_status_text, device.getErrorInfo().name().replace("ERROR_", ""));
                } catch (IllegalArgumentException e) {
                    // A format failure in the error string is an IllegalArgumentException, so it
                    // falls back to the default error text.
                    errStr = context.getString(R.string.error_default);
                }

                statusText.setText(errStr);
            }
        }
    }

    /**
     * When true, onItemClick ignores taps; the constructor starts it false.
     */
    private boolean disabled;

    /**
     * One row's location. The indexes point into the store cache and a store's washer or dryer
     * list, so they are valid only while those lists keep their order.
     */
    private class MyDeviceEntry {
        String deviceId;
        int storeIndex;
        int type;
        int deviceIndex;

        public MyDeviceEntry(String id, int storeIdx, int type, int devIdx) {
            deviceId = id;
            storeIndex = storeIdx;
            this.type = type;
            deviceIndex = devIdx;
        }

        /**
         * Copy constructor that cacheDevices uses to give the snapshot its own objects.
         */
        public MyDeviceEntry(MyDeviceEntry org) {
            deviceId = org.deviceId;
            storeIndex = org.storeIndex;
            type = org.type;
            deviceIndex = org.deviceIndex;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public int getDeviceIndex() {
            return deviceIndex;
        }

        public int getStoreIndex() {
            return storeIndex;
        }

        public int getType() {
            return type;
        }

        /**
         * Changes the location but keeps the id, so indexOfDevice still finds the entry.
         */
        public void update(int storeIdx, int type, int devIdx) {
            storeIndex = storeIdx;
            this.type = type;
            deviceIndex = devIdx;
        }
    }

    // type bit 1 selects the washer list, otherwise the dryer list
    private void onItemClick(int deviceIndex, int type, StoreItem store, View v) {
        // A device index of -1 marks a row with no device, so neither it nor a disabled adapter
        // reacts to taps.
        if (deviceIndex == -1 || disabled)
            return;

        DeviceItem device = null;

        if (deviceIndex != -1) {
            device = ((type & 1) > 0
                    ? store.getWasherListAdapter()
                    : store.getDryerListAdapter()).getItem(deviceIndex);
        }

        // An empty list slot also yields null, and the tap is dropped.
        if (device == null) return;

        // The store id is saved before the listener is called, so the stored value is already in
        // place while the listener runs.
        PreferenceUtils.putString("selected_store_id", store.getStoreId());
        actionListener.onDeviceUpdated(device, store.getStoreId());
    }

    public MyDeviceListAdapter() {
        devices = new ArrayList<MyDeviceEntry>();
        disabled = false;
    }

    public int getDeviceCount() {
        Log.d("MyDeviceListAdapter", "MyDeviceCount : " + devices.size());
        return devices.size();
    }

    /**
     * Like the two getters below, this throws IndexOutOfBoundsException for a position outside the
     * list.
     */
    public int getDeviceIndexAt(int position) {
        return ((MyDeviceEntry) devices.get(position)).getDeviceIndex();
    }

    public int getStoreIndexAt(int position) {
        return ((MyDeviceEntry) devices.get(position)).getStoreIndex();
    }

    public int getTypeAt(int position) {
        return ((MyDeviceEntry) devices.get(position)).getType();
    }

    /**
     * Linear search using TextUtils.equals, so a null id matches an entry whose id is null;
     * returns the first match or -1.
     */
    public int indexOfDevice(String deviceId) {
        for (int i = 0; i < devices.size(); i++) {
            if (TextUtils.equals(((MyDeviceEntry) devices.get(i)).getDeviceId(), deviceId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Appends a new entry copied from the snapshot and returns true, or returns false when the id
     * was not cached. The cached entry stays in the map, so a second call with the same id adds a
     * second row. preLoadedDevices must already exist.
     */
    public boolean restoreDevice(String deviceId) {
        LgeLog.d("MyDeviceListAdapter", "loadPreData deviceId : " + deviceId + ", PreHashMap Size : " + preLoadedDevices.size());
        if (preLoadedDevices.containsKey(deviceId)) {
            MyDeviceEntry entry = preLoadedDevices.get(deviceId);
            devices.add(new MyDeviceEntry(deviceId, entry.getStoreIndex(), entry.getType(), entry.getDeviceIndex()));
            notifyItemChanged(devices.size() - 1);
            return true;
        }
        return false;
    }

    /**
     * Indexes are resolved on every bind, so the card reflects the store cache as it is now;
     * storeIndex must be valid there.
     */
    public void bindHolder(MyDeviceViewHolder holder, int position) {
        int storeIndex = getStoreIndexAt(position);
        int type = getTypeAt(position);
        int devIdx = getDeviceIndexAt(position);

        StoreItem item = LaundryMediator.getInstance().getStoreCache().getItem(storeIndex);
        String storeNm = item.getName();

        LgeLog.d("MyDeviceListAdapter", "check holiday : " + storeNm);

        Log.d("MyDeviceListAdapter", "onBindViewHolder : position=" + position + ", storeIndex=" + storeIndex
                + ", type=" + type + ", deviceIndex=" + devIdx);
        DeviceItem deviceItem = null;

        // Type bit 1 picks the washer list, otherwise the dryer list; an index of -1 leaves the
        // item null, which binds as loading.
        if (devIdx != -1) {
            deviceItem = ((type & 1) > 0
                    ? item.getWasherListAdapter()
                    : item.getDryerListAdapter()).getItem(devIdx);
        }

        holder.bind(position, storeNm, deviceItem, type, storeIndex);
        // The listener is set again on every bind and captures this row's indexes and store, so a
        // recycled card acts on the device it now shows.
        holder.cardView.setOnClickListener(v -> MyDeviceListAdapter.this.onItemClick(devIdx, type, item, v));
    }

    @Override
    public MyDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_device_item_new, parent, false);
        return new MyDeviceViewHolder(v);
    }

    public void setActionListener(DeviceListener actionListener) {
        this.actionListener = actionListener;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Updates the entry with this id in place, or appends a new one when the id is not listed.
     */
    public void updateDevice(String deviceId, int storeIdx, int type, int deviceIdx) {
        Log.d("MyDeviceListAdapter", "updateMyDevice : storeIndex=" + storeIdx + ", type=" + type + ", deviceIndex=" + deviceIdx);
        int idx = indexOfDevice(deviceId);
        if (idx >= 0) {
            ((MyDeviceEntry) devices.get(idx)).update(storeIdx, type, deviceIdx);
            notifyItemChanged(idx);
        } else {
            addDevice(deviceId, storeIdx, type, deviceIdx);
        }
    }

    @Override
    public int getItemCount() {
        return getDeviceCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((MyDeviceViewHolder) holder, position);
    }

    /**
     * Appends without checking for an existing id; updateDevice is the path that avoids duplicate
     * rows.
     */
    public void addDevice(String deviceId, int storeIndex, int type, int deviceIndex) {
        Log.d("MyDeviceListAdapter", "addMyDevice : storeIndex=" + storeIndex + ", type=" + type + ", deviceIndex=" + deviceIndex);
        devices.add(new MyDeviceEntry(deviceId, storeIndex, type, deviceIndex));
        notifyItemChanged(devices.size() - 1);

    }

    /**
     * Creates the map on first use and replaces its contents with copies of the current entries,
     * where a later duplicate id overwrites an earlier one, then empties the list.
     */
    public void cacheDevices() {
        if (preLoadedDevices == null)
            preLoadedDevices = new HashMap<String, MyDeviceEntry>();
        preLoadedDevices.clear();
        for (MyDeviceEntry dev : (List<MyDeviceEntry>) devices)
            preLoadedDevices.put(dev.getDeviceId(), new MyDeviceEntry(dev));
        devices.clear();
    }
}
