/*
 * Gson-mapped wrapper for an array of DeviceItem entries; getResult hands back a shallow copy of
 * that array.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreStatus {

    @SerializedName("result")
    @Expose
    private DeviceItem[] result = null;
    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    public DeviceItem[] getResult() {
        return result.clone();
    }
}
