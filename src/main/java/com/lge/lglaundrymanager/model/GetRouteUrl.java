/*
 * Holds the response that names the servers to use: a resultCode plus a nested result carrying an
 * API server and an MQTT server address, each mapped from its JSON key by @SerializedName. Getters
 * return the raw values, so any of them is null when its key was missing.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GetRouteUrl {
    @SerializedName("result")
    @Expose
    private GetRouteUrlResult result;
    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    /**
     * @return The result
     */
    public GetRouteUrlResult getResult() {
        return result;
    }

    /**
     * @return The resultCode
     */
    public String getResultCode() {
        return resultCode;
    }

    /**
     * @param result The result
     */
    public void setResult(GetRouteUrlResult result) {
        this.result = result;
    }

    /**
     * @param resultCode The resultCode
     */
    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Static, so it can be created without an enclosing GetRouteUrl instance. Both addresses are
     * kept as plain strings and are not parsed or checked here.
     */
    public static class GetRouteUrlResult {
        @SerializedName("apiServer")
        @Expose
        private String apiServer;
        @SerializedName("mqttServer")
        @Expose
        private String mqttServer;

        /**
         * @return The apiServer
         */
        public String getApiServer() {
            return apiServer;
        }

        /**
         * @return The mqttServer
         */
        public String getMqttServer() {
            return mqttServer;
        }

        /**
         * @param apiServer The apiServer
         */
        public void setApiServer(String apiServer) {
            this.apiServer = apiServer;
        }

        /**
         * @param mqttServer The mqttServer
         */
        public void setMqttServer(String mqttServer) {
            this.mqttServer = mqttServer;
        }
    }
}
