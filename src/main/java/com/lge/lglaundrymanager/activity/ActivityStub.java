/*
 * Declares an empty abstract class that has no members, state or behavior of its own.
 */
package com.lge.lglaundrymanager.activity;

public abstract class ActivityStub {
}
