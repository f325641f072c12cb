package com.lge.lglaundrymanager.activity;

import android.icu.text.DecimalFormat;

public abstract class NumberFormatter {

    /**
     * Creates a DecimalFormat instance from a pattern string.
     */
    public static DecimalFormat formatDecimal(String pattern) {
        return new DecimalFormat(pattern);
    }
}
