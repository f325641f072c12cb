/*
 * Pairs each error code with a string resource id and an isUnavailable flag. The one-argument
 * constructor sets the flag to true, so ERROR_PE, ERROR_EE, ERROR_CRE, ERROR_NE, ERROR_NF,
 * ERROR_CAE, ERROR_E20, ERROR_E21, ERROR_FLOE, ERROR_E24 and ERROR_GAS are unavailable, while
 * every other constant passes false. ERROR_NO holds -1, which is not a resource id, instead of a
 * string reference. ERROR_UNKNOWN points at the default error string.
 */
package com.lge.lglaundrymanager.utils;

import com.lge.laundrymanager.R;

public enum ErrorCode {

    ERROR_NO(-1, false),
    ERROR_IE(R.string.error_IE, false),
    ERROR_UE(R.string.error_UE, false),
    ERROR_OE(R.string.error_OE, false),
    ERROR_FE(R.string.error_FE, false),
    ERROR_PE(R.string.error_PE),
    ERROR_DE1(R.string.error_dE1, false),
    ERROR_DE2(R.string.error_dE2, false),
    ERROR_LE(R.string.error_LE, false),
    ERROR_EE(R.string.error_EE),
    ERROR_CRE(R.string.error_CrE),
    ERROR_TE(R.string.error_TE, false),
    ERROR_3E(R.string.error_3E, false),
    ERROR_NE(R.string.error_nE),
    ERROR_NF(R.string.error_nF),
    ERROR_TE1(R.string.error_tE1, false),
    ERROR_TE2(R.string.error_tE2, false),
    ERROR_CAE(R.string.error_CAE),
    ERROR_E20(R.string.error_E20),
    ERROR_E21(R.string.error_E21),
    ERROR_FLOE(R.string.error_FloE),
    ERROR_E24(R.string.error_E24),
    ERROR_GAS(R.string.error_gAS),
    ERROR_DE(R.string.error_dE, false),
    ERROR_3E2(R.string.error_3E2, false),
    ERROR_3E1(R.string.error_3E1, false),

    ERROR_UNKNOWN(R.string.error_default, false);

    private int resId;
    private boolean isUnavailable;

    ErrorCode(int resId) {
        this.resId = resId;
        this.isUnavailable = true;
    }

    ErrorCode(int resId, boolean isUnavailable) {
        this.resId = resId;
        this.isUnavailable = isUnavailable;
    }

    public int getResId() {
        return resId;
    }

    public boolean isUnavailable() {
        return isUnavailable;
    }
}
