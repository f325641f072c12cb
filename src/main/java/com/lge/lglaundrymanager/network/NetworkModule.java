/*
 * Holds one process-wide NetworkModuleInterface in a static field and exposes its server-specific
 * builders through instance methods that forward to it. setInstance must run before any
 * communicate or checkMaintenance call, because those read the static field directly and throw
 * NullPointerException while it is unset. getInstance, by contrast, only logs an error and returns
 * null. Every forwarding method returns the INetworkModule produced by the installed
 * implementation.
 */
package com.lge.lglaundrymanager.network;

import com.lge.lglaundrymanager.utils.LgeLog;

// Router for the server of Network Module implementation
public class NetworkModule {
    /**
     * Kept as a String so the leading zeros survive; compare it with equals, since == tests
     * identity.
     */
    public static final String NETWORK_RESULT_SUCCESS = "0000";

    private static NetworkModuleInterface sNetworkModuleInstance;

    public NetworkModule() {
    }

    /**
     * The lock pairs with setInstance so the null check sees a completed assignment. A null result
     * is logged but still returned, so callers must check it.
     */
    public static NetworkModuleInterface getInstance() {
        synchronized (NetworkModule.class) {
            if (sNetworkModuleInstance == null) {
                LgeLog.e("error sNetworkModuleInstance");
            }
        }
        return sNetworkModuleInstance;
    }

    public static void setInstance(NetworkModuleInterface instance) {
        synchronized (NetworkModule.class) {
            sNetworkModuleInstance = instance;
        }
    }

    public INetworkModule communicateThinq2() {
        // The no-argument form passes a null token, leaving token handling to the installed
        // implementation.
        return sNetworkModuleInstance.communicateThinq2(null);
    }

    public INetworkModule communicateThinq2(String token) {
        return sNetworkModuleInstance.communicateThinq2(token);
    }

    public INetworkModule communicateThinq2(String accessToken, String refreshToken) {
        // Forwards to the implementation's three-argument form with null in the middle position.
        return sNetworkModuleInstance.communicateThinq2(accessToken, null, refreshToken);
    }

    public INetworkModule communicateThinq2(boolean refreshCi) {
        return sNetworkModuleInstance.communicateThinq2(refreshCi);
    }

    public INetworkModule communicatePocServer(String token) {
        return sNetworkModuleInstance.communicatePocServer(token);
    }

    public INetworkModule communicatePocAppLogServer(String token) {
        return sNetworkModuleInstance.communicatePocAppLogServer(token);
    }

    public INetworkModule checkMaintenance() {
        return sNetworkModuleInstance.checkMaintenance();
    }

    public INetworkModule communicateGcash(String token) {
        return sNetworkModuleInstance.communicateGcash(token);
    }
    /**
     * Passes both the token and imKey through unchanged to the installed implementation.
     */
    public INetworkModule commmunicatePayMaya(String token, String imKey) {
        return sNetworkModuleInstance.commmunicatePayMaya(token, imKey);
    }

    public INetworkModule commmunicatePaymentServer(String token) {
        return sNetworkModuleInstance.commmunicatePaymentServer(token);
    }
}
