/*
 * Callbacks for cancel, dismiss and refresh, plus selection changes that report whether the
 * selection is now empty.
 */
package com.lge.lglaundrymanager.utils;

public interface StateListener {
    void onCancel();
    void onDismiss();
    void onSelectionChanged(boolean empty);
    void onRefresh();
}
