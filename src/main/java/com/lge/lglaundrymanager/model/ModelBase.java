/*
 * Empty abstract base type with no members, adding no state or behavior.
 */
package com.lge.lglaundrymanager.model;

public abstract class ModelBase {
}
