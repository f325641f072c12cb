/*
 * Holds one static method whose body is empty, so calling it changes nothing.
 */
package com.lge.lglaundrymanager.activity;

public abstract class EmptyUtils {

    /** Does nothing. */
    public static void noOp() {}
}
