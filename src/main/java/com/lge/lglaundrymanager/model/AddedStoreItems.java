/*
 * Holds a Gson-serialized list of pin codes, each stamped with the time it was added. Index
 * getters return 0 or "" for an out-of-range index instead of throwing. add does no duplicate
 * check, so callers that need unique pins check contains first.
 */
package com.lge.lglaundrymanager.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddedStoreItems {

    @Expose
    @SerializedName("data")
    private List<AddedStoreItem> data = new ArrayList<AddedStoreItem>() {
    };

    /**
     * Appending the same pin twice gives two entries, and remove deletes only the first of them.
     */
    public void add(String pinCode) {
        data.add(new AddedStoreItem(pinCode));
    }

    public boolean contains(String pinCode) {
        for (int j = 0; j < data.size(); j++) {
            if (TextUtils.equals(data.get(j).getPin(), pinCode)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Index-based access assumes list order, which is insertion order because add only appends.
     */
    public long getDate(int index) {
        if (index < 0 || index >= data.size())
            return 0;
        return data.get(index).getDate();
    }

    public String getPinCode(int index) {
        if (index < 0 || index >= data.size())
            return "";
        return data.get(index).getPin();
    }

    public void remove(String pinCode) {
        for (int j = 0; j < data.size(); j++) {
            if (TextUtils.equals(data.get(j).getPin(), pinCode)) {
                data.remove(j);
                break;
            }
        }
    }

    public int size() {
        return data.size();
    }

    public static class AddedStoreItem {
        @Expose
        @SerializedName("pin")
        private String pin;
        @Expose
        @SerializedName("date")
        private long date;

        public AddedStoreItem(String pin) {
            this.pin = pin;
            // Milliseconds since the Unix epoch at the moment the item is created.
            this.date = System.currentTimeMillis();
        }

        public long getDate() {
            return date;
        }

        public String getPin() {
            return pin;
        }
    }

}
