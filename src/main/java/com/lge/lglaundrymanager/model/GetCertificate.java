/*
 * Holds a parsed certificate response: a resultCode string beside a GetCertificateResult body,
 * each bound to its JSON key by @SerializedName. The getters return the stored references as they
 * are, so either one is null when its key was absent.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetCertificate {
    @SerializedName("result")
    @Expose
    private GetCertificateResult result;
    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    /**
     * @return The result
     */
    public GetCertificateResult getResult() {
        return result;
    }

    /**
     * @return The resultCode
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * @param result The result
     */
    public void setResult(GetCertificateResult result) {
        this.result = result;
    }

    /**
     * @param resultCode The resultCode
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

}
