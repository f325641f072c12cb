/*
 * Callbacks for when a device item is selected and when its status text changes.
 */
package com.lge.lglaundrymanager.utils;

import com.lge.lglaundrymanager.model.DeviceItem;

public interface DeviceListener {
    void onDeviceSelected(DeviceItem item);
    void onDeviceUpdated(DeviceItem item, String currentStatus);
}
