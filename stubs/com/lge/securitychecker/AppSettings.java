// Stands in for the maker's integrity checker library (com.lge.securitychecker): the settings of one check.
package com.lge.securitychecker;

public final class AppSettings {

    final SecurityChecker.AppType appType;

    private AppSettings(SecurityChecker.AppType appType) {
        this.appType = appType;
    }

    public static final class Builder {
        private final SecurityChecker.AppType appType;

        public Builder(SecurityChecker.AppType appType) {
            this.appType = appType;
        }

        public AppSettings build() {
            return new AppSettings(appType);
        }
    }
}
