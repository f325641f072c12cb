package com.lge.lglaundrymanager.network;

import android.content.Context;

/**
 * The network module handed over by the security checker on success; NetworkModule keeps it. Each
 * communicate* call returns the service bound to one server, with the headers that server needs.
 */
public interface NetworkModuleInterface {

    void init(Context context);

    INetworkModule communicateThinq2();

    /** The store's own API server when the route step stored one for storeId. */
    INetworkModule communicateThinq2(String storeId);

    INetworkModule communicateThinq2(boolean refreshCi);

    INetworkModule communicateThinq2(String accessToken, String mid, String refreshToken);

    INetworkModule communicateDevice(String storeId, String modelName, String userNo);

    INetworkModule communicateEmp20();

    INetworkModule communicateRoute();

    INetworkModule checkMaintenance();

    INetworkModule communicatePocServer(String token);

    INetworkModule communicatePocAppLogServer(String token);

    INetworkModule communicateGcash(String token);

    INetworkModule commmunicatePayMaya(String token, String imKey);

    INetworkModule commmunicatePaymentServer(String token);
}
