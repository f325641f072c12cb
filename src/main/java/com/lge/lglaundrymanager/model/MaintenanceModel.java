package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The maintenance notice for the service phase and country. The dates are UTC
 * "yyyy-MM-dd'T'HH:mm'Z'" strings, as DateUtil reads them. Passed to MaintenanceActivity as an
 * intent extra, so it is Serializable.
 */
public class MaintenanceModel implements Serializable {
    @SerializedName("service")
    @Expose
    private boolean service;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("startDate")
    @Expose
    private String startDate;
    @SerializedName("endDate")
    @Expose
    private String endDate;

    /**
     * True while the service keeps running during the maintenance.
     */
    public boolean getService() {
        return service;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }
}
