/*
 * Declares an empty abstract class with no fields, methods or behaviour to inherit.
 */
package com.lge.lglaundrymanager.activity;

public abstract class BaseActivityMarker {
}
