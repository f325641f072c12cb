/*
 * Wraps a mutable list of StoreItem objects with positional add, get and remove, plus removal by
 * pin code. The list is not synchronized, so concurrent edits need outside locking.
 */
package com.lge.lglaundrymanager.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreItemList {
    private List<StoreItem> data;

    public StoreItemList() {
        this.data = new ArrayList<StoreItem>() {
        };
    }

    public void add(StoreItem object) {
        this.data.add(object);
    }

    public void remove(int pos) {
        this.data.remove(pos);
    }

    /**
     * index may equal size() to append; any larger index throws IndexOutOfBoundsException.
     */
    public void add(StoreItem object, int index) {
        this.data.add(index, object);
    }

    /**
     * Removes only the first item whose pin code matches. TextUtils.equals treats two nulls as
     * equal, so a null pinCode removes the first item whose pin code is null. Returning right
     * after the removal also avoids the index shift that would otherwise skip the next element.
     */
    public void remove(String pinCode) {
        for (int i = 0; i < data.size(); i++) {
            if (TextUtils.equals(data.get(i).getPinCode(), pinCode)) {
                data.remove(i);
                return;
            }
        }
    }

    public StoreItem get(int pos) {
        return data.get(pos);
    }

    public int size() {
        return data.size();
    }
}
