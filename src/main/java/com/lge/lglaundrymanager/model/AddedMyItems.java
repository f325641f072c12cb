/*
 * Keeps the user's per-store records as one Gson-serialized list. Each record holds a
 * favorite-store flag, a home-screen widget id, and a map from device id to an int of bit flags.
 * Each mutator finds a store by id through containStore, a linear search that returns the first
 * match. It appends a new AddedMyItem when the store is absent, updates the record, and dumps the
 * whole list to the debug log through printMyItems. The store, device and reservation counts skip
 * items whose saved country differs from the current "country_code" preference (default "US"). The
 * isFull checks compare those counts against limits of 5. Device flags are merged with OR on add
 * and cleared with AND-NOT on remove.
 */
package com.lge.lglaundrymanager.model;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddedMyItems {
    static final String TAG = "AddedMyitems";
    /**
     * Upper limit checked by isFavoriteStoreFull and isFavoriteDeviceFull; both count entries in
     * the current country only.
     */
    public static final int MAX_FAVORITE_STORE_COUNT = 5;
    public static final int MAX_FAVORITE_DEVICE_COUNT = 5;

    @Expose
    @SerializedName("data")
    private List<AddedMyItem> data = new ArrayList<AddedMyItem>() {
    };

    /**
     * True if any store's map has the id, whatever flags it holds.
     */
    public boolean containDevice(String deviceId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mydevices.containsKey(deviceId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the first store holding the device is changed; the same id under a later store keeps
     * its bits.
     */
    public void removeDevice(String deviceId, int type) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mydevices.containsKey(deviceId)) {
                data.get(i).removeMydevice(deviceId, type);
                break;
            }
        }
        printMyItems();
    }

    /**
     * Decides from the first store whose id matches and never looks at later records with the same
     * id.
     */
    public boolean containDevice(String storeId, String deviceId) {
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getStoreId(), storeId)) {
                if (data.get(i).mydevices.containsKey(deviceId)) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public void removeDevice(String storeId, String deviceId, int type) {
        // "_alarm" is stripped, so an alarm-tagged id hits the same entry as the plain one:
        // "w1_alarm" becomes "w1". Only the two store-scoped add and remove methods do this.
        if (deviceId.contains("_alarm")) {
            deviceId = deviceId.replace("_alarm","");
        }
        int pos = containStore(storeId);
        if (pos >= 0) {
            data.get(pos).removeMydevice(deviceId, type);
        }
        printMyItems();
    }

    public void addDevice(String storeId, String deviceId, int type) {
        if (deviceId.contains("_alarm")) {
            deviceId = deviceId.replace("_alarm","");
        }
        int pos = containStore(storeId);
        if (pos >= 0) {
            data.get(pos).addDevice(deviceId, type);
        } else {
            // A store created for a device alone is not marked as a favorite store.
            data.add(new AddedMyItem(storeId, deviceId, type));
        }

        printMyItems();
    }

    public void addStore(String storeId) {
        int pos = containStore(storeId);
        if (pos >= 0) {
            if (data.get(pos).isMyStore == false) {
                data.get(pos).isMyStore = true;
            }
        } else {
            data.add(new AddedMyItem(storeId));
        }
        printMyItems();
    }

    /**
     * Clears only the reservation bit. Unlike removeDevice, it keeps the entry even when its value
     * drops to 0.
     */
    public void cancelReservation(String deviceId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mydevices.containsKey(deviceId)) {
                data.get(i).removeReservation(deviceId);
                break;
            }
        }
        printMyItems();
    }

    public void clearAllData() {
        data.clear();
    }

    /**
     * Returns the index of the first match, or -1. TextUtils.equals treats two nulls as equal, so
     * a null id matches an item whose storeId is null.
     */
    public int containStore(String storeId) {
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getStoreId(), storeId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * widgetId 0 means no widget, as unMarkWidget writes 0. Asking for 0 therefore returns the
     * first store without a widget.
     */
    public String containWidget(int widgetId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getWidgetId() == widgetId) {
                return data.get(i).getStoreId();
            }
        }
        return null;
    }

    /**
     * Hands out the live list, so caller edits change this object and what gets serialized.
     */
    public List<AddedMyItem> getData() {
        return data;
    }

    /**
     * One store's record. Each constructor stamps the country preference at creation time. The
     * single-id constructor makes a favorite store. The widget and device constructors make
     * non-favorite holders.
     */
    public static class AddedMyItem {
        @Expose
        @SerializedName("storeId")
        private String storeId;
        @Expose
        @SerializedName("isMyStore")
        private boolean isMyStore;
        @Expose
        @SerializedName("widgetId")
        private int widgetId;
        @Expose
        @SerializedName("mydevices")
        private HashMap<String, Integer> mydevices;
        @Expose
        @SerializedName("country")
        private String country;

        public AddedMyItem(String storeId) {
            this.storeId = storeId;
            isMyStore = true;
            country = PreferenceUtils.getString("country_code", "US");
            mydevices = new HashMap<>();
        }

        public AddedMyItem(String storeId, int widgetId) {
            this.storeId = storeId;
            isMyStore = false;
            country = PreferenceUtils.getString("country_code", "US");
            this.widgetId = widgetId;
            mydevices = new HashMap<>();
        }

        public AddedMyItem(String storeId, String deviceId, int type) {
            this.storeId = storeId;
            isMyStore = false;
            country = PreferenceUtils.getString("country_code", "US");
            mydevices = new HashMap<>();
            mydevices.put(deviceId, type);
        }

        public void addDevice(String deviceId, int type) {
            // Existing flags are kept. For example, existing 4 plus type 16 gives 20, and adding 4
            // again leaves 4.
            int afterBit = type |
                    (mydevices.get(deviceId) == null ? 0 : mydevices.get(deviceId).intValue());
            this.mydevices.put(deviceId, afterBit);
        }

        public boolean getIsMyStore() {
            return isMyStore;
        }

        public HashMap<String, Integer> getMyDevices() {
            return mydevices;
        }

        public String getStoreId() {
            return storeId;
        }

        public int getWidgetId() {
            return widgetId;
        }

        public boolean hasMyDevices() {
            return mydevices.size() > 0 ? true : false;
        }

        public void removeMydevice(String deviceId, int type) {
            // Example: 20 & ~4 = 16, which keeps the entry. 16 & ~16 = 0, which removes it. A
            // value holding only other bits, such as 1, is removed too.
            int afterBit = (mydevices.get(deviceId) == null ? 0 : mydevices.get(deviceId).intValue())
                    & ~type;
            // bit 4 marks a favorite device, bit 16 a reservation; drop the entry once neither remains
            if ((afterBit & (4 | 16)) == 0) {
                this.mydevices.remove(deviceId);
            } else {
                this.mydevices.put(deviceId, afterBit);
            }
        }


        public void removeReservation(String deviceId) {
            // Always writes back, so an id missing from the map is inserted with value 0 and later
            // counts in getDeviceSize.
            int afterBit = (mydevices.get(deviceId) == null ? 0 : mydevices.get(deviceId).intValue())
                    & ~16;
            this.mydevices.put(deviceId, afterBit);
        }


        public void setIsMyStore(boolean isMyStore) {
            this.isMyStore = isMyStore;
        }

        public void setWidgetId(int widgetId) {
            this.widgetId = widgetId;
        }
    }

    public int getTotalSize() {
        return data.size();
    }

    /**
     * The preference is read once per item. Items with a null country are never counted.
     */
    public int getStoreSize() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).isMyStore && data.get(i).country != null && data.get(i).country.equalsIgnoreCase(PreferenceUtils.getString("country_code", "US"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts every device entry in the current country, whatever its flags, including entries left
     * at 0.
     */
    public int getDeviceSize() {
        int count = 0;
        for (AddedMyItems.AddedMyItem item : data) {
            if (item.country != null && item.country.equalsIgnoreCase(PreferenceUtils.getString("country_code", "US"))){
                count += item.mydevices.size();
            }
        }
        return count;
    }

    public int getReservationSize() {
        int count = 0;
        for (AddedMyItems.AddedMyItem item : data) {
            for (int type: item.mydevices.values()) {
                // ">= 16" counts any value with a bit at 16 or higher. For example, 20 and 16
                // count, but 4 does not.
                if ((type >= 16) && item.country != null && item.country.equalsIgnoreCase(PreferenceUtils.getString("country_code", "US"))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts widgets across all countries, unlike the other size methods.
     */
    public int getWidgetsSize() {
        int count = 0;
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).widgetId > 0) {
                count++;
            }
        }
        return count;
    }

    public boolean isFavoriteDeviceFull() {
        return getDeviceSize() >= MAX_FAVORITE_DEVICE_COUNT;
    }

    public boolean isFavoriteStoreFull() {
        return getStoreSize() >= MAX_FAVORITE_STORE_COUNT;
    }

    public boolean isMarked(String storeId) {
        int pos = containStore(storeId);
        return pos >= 0 && data.get(pos).widgetId > 0;
    }

    /**
     * Same as an index lookup. Returns null when pos is negative or past the end.
     */
    public String getStoreItem(int pos) {
        for (int i = 0; i < data.size(); i++) {
            if (i == pos) {
                return data.get(i).getStoreId();
            }
        }
        return null;
    }

    /**
     * Returns the store of the first record holding the device; the type argument plays no part in
     * the match.
     */
    public String getSelectedStoreId(String deviceId, int type) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mydevices.containsKey(deviceId)) {
                return data.get(i).getStoreId();
            }
        }
        return null;
    }

    public boolean getIsStore(String storeId) {
        int pos = containStore(storeId);
        if (pos >= 0) {
            return data.get(pos).isMyStore;
        }
        return false;
    }

    public void markWidget(String storeId, int widgetId) {
        int pos = containStore(storeId);
        if (pos >= 0) {
            data.get(pos).setWidgetId(widgetId);
        } else {
            data.add(new AddedMyItem(storeId, widgetId));
        }
        printMyItems();

    }

    public void printMyItems() {

        Log.d(TAG, "printMyItems data.size : " + data.size());
        for (int i = 0; i < data.size(); i++) {
            Log.d(TAG, "printMyItems data" + i);
            Log.d(TAG, "printMyItems storeId " + data.get(i).storeId + ", isMyStore : " + data.get(i).isMyStore + ", MyDeviceSize : " + data.get(i).mydevices.size());
            Log.d(TAG, "printMyItems storeId " + data.get(i).storeId + "     Widget : " + data.get(i).widgetId);
            for (Map.Entry<String, Integer> entrySet : data.get(i).mydevices.entrySet()) {
                Log.d(TAG, "printMyItems MyDevice id  : " + entrySet.getKey() + ", Value : " + entrySet.getValue());
            }
        }
    }

    /**
     * A store that still has device entries stays in the list with isMyStore false, so its device
     * flags survive. Otherwise the whole record is removed, including any widget id it held.
     */
    public void removeStore(String storeId) {
        for (int i = 0; i < data.size(); i++) {
            AddedMyItem item = data.get(i);
            if (TextUtils.equals(item.getStoreId(), storeId)) {
                if (item.hasMyDevices()) {
                    item.setIsMyStore(false);
                } else {
                    data.remove(i);
                }
                printMyItems();
                break;
            }
        }
    }

    /**
     * Clears every record with this widget id, not just the first one.
     */
    public void unMarkWidget(int appWidgetId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getWidgetId() == appWidgetId) {
                data.get(i).setWidgetId(0);
            }
        }
        printMyItems();
    }

    /**
     * Like isReserved, it reads only the first store holding the device and tests one bit of its
     * value.
     */
    public boolean isFavoritDevice(String deviceId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mydevices.containsKey(deviceId)) {
                int afterBit = (data.get(i).mydevices.get(deviceId));
                if ((afterBit & 4) == 4) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean isReserved(String deviceId) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).mydevices.containsKey(deviceId)) {
                int afterBit = (data.get(i).mydevices.get(deviceId));
                if ((afterBit & 16) == 16) {
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    public boolean hasReservedDevice(){
        for (AddedMyItem item : data) {
            if (item.getMyDevices().isEmpty()) {
                continue;
            }
            // Empty maps are skipped before this because Collections.max throws
            // NoSuchElementException on an empty collection.
            int maxType = Collections.max(item.getMyDevices().values());
            if (maxType >= 16) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares by identity, so the answer is true only for this exact instance, found in the list,
     * with a non-null country.
     */
    public boolean hasCountryCode(AddedMyItem item) {
        for (AddedMyItem i : data) {
            if(item == i && item.country!=null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the country only when this exact instance is in the list.
     */
    public void setCountryCode(AddedMyItem item, String countryCode) {
        for (AddedMyItem i : data) {
            if(item == i) {
                item.country = countryCode;
            }
        }
    }

    public int size() {
        return data.size();
    }
}
