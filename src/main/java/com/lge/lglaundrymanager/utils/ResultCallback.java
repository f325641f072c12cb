/*
 * Callback that delivers a result of any type as an Object.
 */
package com.lge.lglaundrymanager.utils;

public interface ResultCallback {
    void onResult(Object result);
}
