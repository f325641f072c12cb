/*
 * Gson-mapped response wrapping an array of StoreItem entries and a string resultCode.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreAllInfoResponse {

    @SerializedName("result")
    @Expose
    private StoreItem[] result = null;

    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    public StoreItem[] getResult() {
        // Returns a shallow copy of the array. Callers can reorder or replace slots without
        // touching this object, but the StoreItem elements themselves are shared.
        return result.clone();
    }

    public String getResultCode() {
        return resultCode;
    }

}
