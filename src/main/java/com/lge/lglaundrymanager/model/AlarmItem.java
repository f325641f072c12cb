/*
 * Pairs a device with an alarm value, a type string and the store it belongs to, with a store name
 * that only a setter fills in. Natural ordering follows the device's remain value, so sorting a
 * list puts the smallest remain first. The first two constructors copy the store id from the
 * device when one is given. The third constructor takes the store id explicitly.
 */
package com.lge.lglaundrymanager.model;

public class AlarmItem implements Comparable<AlarmItem>{
    DeviceItem deviceItem;
    int alarm;
    String type;
    String storeId;
    String storeName;

    @Override
    public int compareTo(AlarmItem o) {
        if(this.getDeviceItem().getRemain()< o.getDeviceItem().getRemain()){
            return -1;

        }
        return this.getDeviceItem().getRemain() > o.getDeviceItem().getRemain() ? 1 : 0;
    }

    public AlarmItem(DeviceItem deviceItem, int alarm) {
        this.deviceItem = deviceItem;
        this.alarm = alarm;
        // Defaults the type to "alarm" when none is given.
        this.type = "alarm";
        if (deviceItem != null) {
            this.storeId = deviceItem.getStoreId();
        }
    }

    public AlarmItem(DeviceItem deviceItem, int alarm, String type) {
        this.deviceItem = deviceItem;
        this.alarm = alarm;
        this.type = type;
        if (deviceItem != null) {
            this.storeId = deviceItem.getStoreId();
        }
    }

    /**
     * The store id passed here is used as given, even if it differs from the device's own store
     * id.
     */
    public AlarmItem(DeviceItem deviceItem, int alarm, String type, String storeId) {
        this.deviceItem = deviceItem;
        this.alarm = alarm;
        this.type = type;
        this.storeId = storeId;
    }

    public int getAlarm() {
        return alarm;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getType() {
        return type;
    }

    public void setAlarm(int alarm) {
        this.alarm = alarm;
    }

    public void setDeviceItem(DeviceItem deviceItem) {
        this.deviceItem = deviceItem;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setType(String type) {
        this.type = type;
    }
}
