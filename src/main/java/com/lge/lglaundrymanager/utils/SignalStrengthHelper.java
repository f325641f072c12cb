/*
 * Reads the current cellular and Wi-Fi signal strength in dBm through the system services of the
 * held Activity. Both methods first check that ACCESS_FINE_LOCATION is granted. They return -1
 * when it is not, and also when no reading is available, so the value alone does not say which
 * case occurred.
 */
package com.lge.lglaundrymanager.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import java.util.List;

public class SignalStrengthHelper {
    private Activity activity;

    public SignalStrengthHelper(Activity activity) {
        this.activity = activity;
    }

    public int getCellSignalDbm() {
        // The check comes first because getAllCellInfo needs this permission to report cells.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LgeLog.e("SignalStrengthHelper", "Permission not granted");
            return -1;
        }

        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        List<CellInfo> cellInfoList = telephonyManager.getAllCellInfo();

        if (cellInfoList != null && !cellInfoList.isEmpty()) {
            // Returns the first LTE, WCDMA or GSM entry in list order, skipping other cell types.
            // The reading therefore comes from whichever matching entry the system lists first.
            for (CellInfo cellInfo : cellInfoList) {
                if (cellInfo instanceof CellInfoLte) {
                    int dbm = ((CellInfoLte) cellInfo).getCellSignalStrength().getDbm();
                    LgeLog.d("SignalStrengthHelper", "LTE Signal strength: " + dbm);
                    return dbm;
                } else if (cellInfo instanceof CellInfoWcdma) {
                    int dbm = ((CellInfoWcdma) cellInfo).getCellSignalStrength().getDbm();
                    LgeLog.d("SignalStrengthHelper", "WCDMA Signal strength: " + dbm);
                    return dbm;
                } else if (cellInfo instanceof CellInfoGsm) {
                    int dbm = ((CellInfoGsm) cellInfo).getCellSignalStrength().getDbm();
                    LgeLog.d("SignalStrengthHelper", "GSM Signal strength: " + dbm);
                    return dbm;
                }
            }
            LgeLog.e("SignalStrengthHelper", "No suitable cell info available");
        } else {
            LgeLog.e("SignalStrengthHelper", "No cell info available");
        }

        // -1 is also returned when the list holds only other cell types.
        return -1; // Return default value if no suitable cell info found
    }
    public int getWifiRssi() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LgeLog.e("SignalStrengthHelper", "Permission not granted");
            return -1;
        }

        // The WifiManager is taken from the application context rather than the Activity.
        WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();

        // The RSSI of the current connection info is returned as the system reports it.
        if (wifiInfo != null) {
            int rssi = wifiInfo.getRssi();
            LgeLog.d("SignalStrengthHelper", "WiFi Signal strength: " + rssi + " dBm");
            return rssi;
        } else {
            LgeLog.e("SignalStrengthHelper", "No WiFi connection info available");
        }

        return -1; // Return default value if no WiFi connection info is available
    }
}
