package com.lge.lglaundrymanager.utils;

/**
 * A reserved device, kept as Gson JSON in the preferences (PreferenceUtils.addReservedDevice).
 * storeIndex and deviceIndex are positions in the store cache and the store's device list.
 */
public class ReservedDeviceInfo {
    private String deviceId;
    private int storeIndex;
    private int type;
    private int deviceIndex;
    private long timeStamp;

    public ReservedDeviceInfo(String deviceId, int storeIndex, int type, int deviceIndex, long timeStamp) {
        this.deviceId = deviceId;
        this.storeIndex = storeIndex;
        this.type = type;
        this.deviceIndex = deviceIndex;
        this.timeStamp = timeStamp;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getStoreIndex() {
        return storeIndex;
    }

    public int getType() {
        return type;
    }

    public int getDeviceIndex() {
        return deviceIndex;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
