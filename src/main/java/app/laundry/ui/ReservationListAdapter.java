/*
 * Keeps a RecyclerView list of reservation entries, normally one per store id, each holding the
 * store's position in LaundryMediator's store cache, a flag bitmask, a device index and an end
 * time in seconds. Callers add or update entries with updateOrAddDevice and set end times with
 * updateEndTime. Binding looks up the store in the cache and the device in that store's washer or
 * dryer list adapter, then shows the end time as clock text. removeTimedOutReservations drops
 * entries whose end time has passed and cancels them in saved preferences and the order status
 * store. setContext must be called before binding, because binding reads drawables and strings
 * from the context.
 */
package app.laundry.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DeviceListener;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ReservationListAdapter extends RecyclerView.Adapter<ReservationListAdapter.ReservationViewHolder> {
    /**
     * Position in this list is the adapter position. findIndexByStoreId returns the first match,
     * and updateOrAddDevice updates that entry instead of adding another, so store ids stay unique
     * when entries come in through it.
     */
    private List<ReservationEntry> reservations = new ArrayList<>();
    private Context context;
    private boolean changed = false;


    /**
     * One row's data. It stores only indexes and flags; the StoreItem and DeviceItem are looked up
     * again on every bind.
     */
    private class ReservationEntry {
        String storeId;
        int storeIndex;
        int flags;
        int deviceIndex;
        /**
         * Seconds since the epoch: bindDevice multiplies it by 1000 and removeTimedOutReservations
         * compares it with the current millis divided by 1000. It stays 0 until updateEndTime is
         * called, and the next timeout check removes an entry whose end time is still 0.
         */
        private long endTime;
        public ReservationEntry(String storeId, int storeIndex, int flags, int deviceIndex) {
            this.storeId = storeId;
            this.storeIndex = storeIndex;
            this.flags = flags;
            this.deviceIndex = deviceIndex;
        }

        /**
         * Copies the store id, store index, flags and device index. The end time is not assigned
         * here, so the copy's end time is 0.
         */
        public ReservationEntry(ReservationEntry reservationEntry) {
            this.storeId = reservationEntry.storeId;
            this.storeIndex = reservationEntry.storeIndex;
            this.flags = reservationEntry.flags;
            this.deviceIndex = reservationEntry.deviceIndex;
        }

        public String getStoreId() {
            return storeId;
        }

        public int getDeviceIndex() {
            return deviceIndex;
        }

        public int getStoreIndex() {
            return storeIndex;
        }

        public long getEndTime() {
            return endTime;
        }

        public int getFlags() {
            return flags;
        }

        /**
         * Changes the indexes and flags only; the store id and end time stay as they were.
         */
        public void update(int storeIndex, int flags, int deviceIndex) {
            this.storeIndex = storeIndex;
            this.flags = flags;
            this.deviceIndex = deviceIndex;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    };

    /**
     * Raw map from store id to a ReservationEntry copy, created lazily and refilled by
     * backupReservations.
     */
    private HashMap backupMap;
    /**
     * Receives the tapped device and its store id from onMachineSelected. It is set through
     * setDeviceListener.
     */
    private DeviceListener deviceListener;

    /**
     * Caches the row's views so each bind only sets text, images and descriptions.
     */
    class ReservationViewHolder extends RecyclerView.ViewHolder {

        private CardView card;
        private TextView storeText;
        private TextView remainingTimeText;
        private TextView deviceNameText;
        private LinearLayout bodyArea;
        private ImageView progressImage;
        private LinearLayout itemArea;

        ReservationViewHolder(View itemView) {
            super(itemView);

            card = itemView.findViewById(R.id.device_card_view);
            storeText = itemView.findViewById(R.id.text_store);
            deviceNameText = itemView.findViewById(R.id.text_device_name);
            remainingTimeText = itemView.findViewById(R.id.text_remaining_time);
            bodyArea = itemView.findViewById(R.id.reserve_item_body);
            progressImage = itemView.findViewById(R.id.img_progress_top);
            itemArea = itemView.findViewById(R.id.rvMyReserveItem);
        }

        /**
         * Bit 1 of flags picks the dryer or washer icon even when deviceItem is null. A null
         * device clears the name, the time and the row description and then returns, so the store
         * name is the only text shown.
         */
        void bindDevice(int position, String storeName, DeviceItem deviceItem,int flags) {
            storeText.setText("[" + storeName + "]");

            // bit 1 marks a dryer
            if ((flags & 2) > 0) {
                progressImage.setImageDrawable(context.getDrawable(R.drawable.ic_dry_circle_act));
                if (context != null) progressImage.setContentDescription(context.getString(R.string.accessibility_dryer_image));
            } else {
                progressImage.setImageDrawable(context.getDrawable(R.drawable.ic_wash_circle_act));
                if (context != null)progressImage.setContentDescription(context.getString(R.string.accessibility_washer_image));
            }


            if ( deviceItem == null ) {
                deviceNameText.setText("");
                remainingTimeText.setText("");
                itemArea.setContentDescription(null);
                return;
            }

            deviceNameText.setText(deviceItem.getName());

            // The stored seconds become milliseconds for Date. For example, an end time of 3600
            // becomes 3,600,000 ms, and in a UTC default zone the "h:mm a" pattern formats that as
            // "1:00 AM". Locale.US keeps the AM/PM marker in English.
            long endTime = reservations.get(position).getEndTime()*1000;
            Date dateObject = new Date(endTime);
            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
            dateFormat.setTimeZone(TimeZone.getDefault());
            String modDate = dateFormat.format(dateObject);
            remainingTimeText.setText(modDate);

            // Builds the spoken row text from the icon description, store, device, end time, the
            // end label, the list position, and the button label. Position 0 in a list of 3 is
            // read as 1 of 3.
            itemArea.setContentDescription(progressImage.getContentDescription() + ", " + storeName + ", " + deviceItem.getName() + ", " +  modDate + ", " + context.getString(R.string.end) + ", " +  context.getString(R.string.accessibility_count_list, (position + 1), getItemCount()) + ", " + context.getString(R.string.accessibility_button));
        }
    }

    /**
     * Looks up the selected washer or dryer of the store, logs the selection
     * and passes the device to the device listener.
     */
    private void onMachineSelected(int deviceIndex, int sumFlags, StoreItem storeItem, View view) {
        // Stays null when the index is -1 or out of range for the chosen list. In that case the
        // method returns before logging analytics or calling the listener.
        DeviceItem deviceItem = null;

        if (deviceIndex != -1) {
            // bit 0 marks a washer
            if ((sumFlags & 1) > 0) {
                if (deviceIndex >= 0 && deviceIndex < storeItem.getWasherListAdapter().getCount()) {
                    deviceItem = storeItem.getWasherListAdapter().getItem(deviceIndex);
                } else {
                    Log.e("DeviceIndex", "Washer list index out of bounds: " + deviceIndex);
                }
            } else {
                if (deviceIndex >= 0 && deviceIndex < storeItem.getDryerListAdapter().getCount()) {
                    deviceItem = storeItem.getDryerListAdapter().getItem(deviceIndex);
                } else {
                    Log.e("DeviceIndex", "Dryer list index out of bounds: " + deviceIndex);
                }
            }
        }

        // Nothing is reported for a tap on a row whose device could not be resolved.
        if( deviceItem == null ) {
            return;
        }

        // analytics
        try {
            // Any exception while collecting these fields, such as a null error info reaching
            // name(), is printed and skipped. The listener call below is outside this try, so it
            // still runs.
            Bundle params = new Bundle();
            params.putString("center_name", storeItem.getName());
            params.putString("center_id", storeItem.getStoreId());
            params.putString("wish_center", LaundryMediator.getInstance().isMyStore(storeItem.getStoreId())  ? "yes" : "no");
            params.putString("machine_sort", deviceItem.getDeviceType());
            params.putString("model_name", deviceItem.getModelNm());
            params.putString("machine_id", deviceItem.getDeviceId());
            params.putString("errorcode", deviceItem.getErrorInfo().name());
            params.putString("online", deviceItem.isOnline() + "");
            params.putString("status", deviceItem.getState());
            params.putString("reserve", deviceItem.getIsReserve());
            AnalyticsHelper.AnalyticsLogger
                    .logEvent("select_machine_item", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Hands the resolved device and the store id to whoever registered through
        // setDeviceListener.
        deviceListener.onDeviceUpdated(deviceItem, storeItem.getStoreId());
    }

    /**
     * Walks the list backwards because removeReservation deletes from it. Removing index i shifts
     * only later entries, so the indexes still to be visited stay valid.
     */
    public void removeTimedOutReservations() {
        LgeLog.d("MyReservationListAdapter", "##### checkReservationTimedOut");

        long currentTime = System.currentTimeMillis();
        for (int i = reservations.size() - 1; i >= 0; i--) {
            ReservationEntry entry = reservations.get(i);
            // Compares whole seconds, and the division truncates. With an end time of 100, a
            // current time of 100,999 ms gives 100, so the entry is removed.
            if (currentTime / 1000 >= entry.getEndTime()) {
                LgeLog.d("MyReservationListAdapter", "##### reservation timed-out detected : " + entry.getStoreId());
                removeReservation(entry.getStoreId());

                // cancel reservation !
                AddedMyItems addedMyItems = PreferenceUtils.getMyItems();
                // The cancellation is applied to a freshly loaded copy of the saved items and
                // written back with updateMyItems. The order status store and the reserved-device
                // record for the same store id are then cleared.
                addedMyItems.cancelReservation(entry.getStoreId());

                PreferenceUtils.updateMyItems(addedMyItems);
                LaundryMediator.getInstance().getOrderStatusStore().removeReservation(entry.getStoreId());
                PreferenceUtils.removeReservedDevice(entry.getStoreId());
            }
        }
    }
    /**
     * Snapshots every entry into backupMap under its store id; a later entry with the same id
     * replaces an earlier one. The list is then emptied, and no notify call is made here.
     */
    public void backupReservations() {
        if (backupMap == null) {
            backupMap = new HashMap();
        }
        backupMap.clear();

        for( ReservationEntry r: reservations ) {
            backupMap.put(r.storeId, new ReservationEntry(r));
        }
        reservations.clear();
    }

    public int getReservationCount() {
        return reservations.size();
    }

    /**
     * These position lookups throw IndexOutOfBoundsException for a position outside 0 to size
     * minus 1.
     */
    public int getDeviceIndex(int position) {
        return reservations.get(position).getDeviceIndex();
    }

    public int getStoreIndex(int position) {
        return reservations.get(position).getStoreIndex();
    }

    public int getFlags(int position) {
        return reservations.get(position).getFlags();
    }

    /**
     * Linear search with TextUtils.equals, so a null id can match an entry whose id is null.
     * Returns -1 when there is no match.
     */
    public int findIndexByStoreId(String storeId) {
        for( int i = 0; i < reservations.size(); i++ ) {
            if( TextUtils.equals(reservations.get(i).getStoreId(), storeId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Resolves the store by its cache index, picks the device from the washer list when bit 0 of
     * flags is set and from the dryer list otherwise, then binds the holder and wires the card
     * tap.
     */
    public void bindReservation(ReservationViewHolder holder, int position) {
        int storeIndex = getStoreIndex(position);
        int flags = getFlags(position);
        int deviceIndex  = getDeviceIndex(position);

        // storeIndex is a position in the mediator's store cache, not a store id, so it must still
        // match that cache when the row is bound.
        StoreItem storeItem = LaundryMediator.getInstance().getStoreCache().getItem(storeIndex);
        String storeName = storeItem.getName();
        LgeLog.d("MyReservationListAdapter", "##### deviceIndex : " + deviceIndex );
        // A negative device index shows no device and leaves the card without a click action.
        if (deviceIndex < 0) {
            holder.bindDevice(position, storeName, null, flags);
            holder.card.setOnClickListener(null);
            return;
        }

        DeviceItem deviceItem = null;

        if (deviceIndex != -1) {
            // bit 0 marks a washer
            if ((flags & 1) > 0) {
                if (deviceIndex >= 0 && deviceIndex < storeItem.getWasherListAdapter().getCount()) {
                    deviceItem = storeItem.getWasherListAdapter().getItem(deviceIndex);
                } else {
                    Log.e("DeviceIndex", "Washer list index out of bounds: " + deviceIndex);
                }
            } else {
                if (deviceIndex >= 0 && deviceIndex < storeItem.getDryerListAdapter().getCount()) {
                    deviceItem = storeItem.getDryerListAdapter().getItem(deviceIndex);
                } else {
                    Log.e("DeviceIndex", "Dryer list index out of bounds: " + deviceIndex);
                }
            }
        }
        // deviceItem may still be null here after an out-of-range index. The card still gets a
        // click listener, but onMachineSelected repeats the lookup and returns without action.
        holder.bindDevice(position, storeName, deviceItem, flags);
        // The lambda captures this bind's device index, flags and store, so a recycled holder
        // always acts on the reservation it currently shows.
        holder.card.setOnClickListener((view -> onMachineSelected(deviceIndex, flags, storeItem, view)));
    }

    @Override
    public ReservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_reserve_item_new, parent, false);
        return new ReservationViewHolder(view);
    }

    /**
     * Does nothing when the store id is not in the list; otherwise removes the entry and notifies
     * the removal at its old index.
     */
    public void removeReservation(String storeId) {
        int index = findIndexByStoreId(storeId);
        if( index >= 0 ) {
            reservations.remove(index);
            notifyItemRemoved(index);
        }
    }

    public void setDeviceListener(DeviceListener observer) {

        this.deviceListener = observer;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * An existing store id is updated in place and its row rebound. A new id goes through
     * addDevice, which keeps it only when bit 4 of flags is set.
     */
    public void updateOrAddDevice(String storeId, int storeIndex, int flags, int deviceIndex) {
        int index = findIndexByStoreId(storeId);
        if (index >= 0) {
            reservations.get(index).update(storeIndex, flags, deviceIndex);
            notifyItemChanged(index);
        } else {
            addDevice(storeId, storeIndex, flags, deviceIndex);

        }
    }

    /**
     * Ignored when no entry has this store id. The value is expected in seconds, as bindDevice and
     * the timeout check both assume.
     */
    public void updateEndTime(String storeId, long endTime) {
        int index = findIndexByStoreId(storeId);
        if (index >= 0) {
            reservations.get(index).setEndTime(endTime);
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemCount() {
        return getReservationCount();
    }

    @Override
    public void onBindViewHolder(ReservationViewHolder holder, int position) {
        bindReservation((ReservationViewHolder) holder, position);
    }


    /**
     * Appends to the end and notifies an insert at the last index. For example, flags 0x11 gives
     * 0x11 & 0x10 = 0x10, so the entry is added; flags 0x01 gives 0, so the call does nothing.
     */
    public void addDevice(String storeId, int storeIndex, int flags, int deviceIndex) {
        // bit 4 marks a reserved device
        if ((flags & 0x10) > 0) {
            LgeLog.d("MyReservationListAdapter", "##### addMyDevice : DEVICE_TYPE_RESERVE");
            reservations.add(new ReservationEntry(storeId, storeIndex, flags, deviceIndex));
            notifyItemInserted(reservations.size()-1);
        }
    }
}
