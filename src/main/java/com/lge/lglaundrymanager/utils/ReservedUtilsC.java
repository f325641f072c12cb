/*
 * Empty abstract class with no fields or methods to maintain.
 */
package com.lge.lglaundrymanager.utils;

public abstract class ReservedUtilsC {
}
