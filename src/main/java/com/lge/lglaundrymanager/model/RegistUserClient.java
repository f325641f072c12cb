/*
 * Gson-mapped response of a client registration: a resultCode plus a nested UserClient holding the
 * clientId. There is no setter for the result, so only deserialization fills it.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistUserClient {
    @SerializedName("result")
    @Expose
    private UserClient result;

    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    static public class UserClient {

        @SerializedName("clientId")
        @Expose
        private String clientId;

        public String getClientId() {
            return clientId;
        }
    }


    public UserClient getResult() {
        return result;
    }

    public String getResultCode() {
        // Never returns null: a missing code becomes the empty string, so callers can call equals
        // on it directly.
        return resultCode != null ? resultCode : "";
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

}
