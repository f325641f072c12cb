/*
 * Holds one mutable static string shared app-wide, initially empty.
 */
package com.lge.lglaundrymanager.utils;

public abstract class DefaultStrings {
    public static String value = "";
}
