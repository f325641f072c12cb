// Stands in for the maker's integrity checker library (com.lge.securitychecker): the callback the app extends.
package com.lge.securitychecker;

public abstract class SecurityCheckerCallbackIF {

    public enum Result {
        SUCCESS,
        FAILURE
    }

    /** obj is the app's network module on SUCCESS, null otherwise. */
    public abstract void onVerifyDone(Result result, Object obj);
}
