/*
 * Gson-mapped response for one store: a single StoreItem, left null when the key is absent, plus a
 * string resultCode.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StoreDetailResponse {

    @SerializedName("result")
    @Expose
    private StoreItem result = null;

    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    public StoreItem getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

}
