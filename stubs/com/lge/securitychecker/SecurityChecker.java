// Stands in for the maker's integrity checker library (com.lge.securitychecker, a native library that
// can't be had here): the checker interface the app holds.
package com.lge.securitychecker;

public interface SecurityChecker {

    /** The apps the checker knows, each with the package it must run as. */
    enum AppType {
        LG_LAUNDRY_MANAGER("com.lge.laundrymanager");

        final String packageName;

        AppType(String packageName) {
            this.packageName = packageName;
        }
    }

    String getVersion();

    String getBuildType();

    /** Checks the app off the caller's thread and reports to the callback on the main thread. */
    void verifyAsync();
}
