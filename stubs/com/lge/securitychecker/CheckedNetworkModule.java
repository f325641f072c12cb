// Stands in for the network module inside the maker's integrity checker library (com.lge.securitychecker),
// which kept the real hosts and keys: the app's NetworkModuleInterface on Retrofit, Gson and OkHttp.
// The first server (route, maintenance, terms, payment) is the URL that the system property
// "laundry.server.url", else the preference "server_url", names; the API server is the "thinq2Uri" the
// route step stores, or a store's "api_server_url_<storeId>". Both are read on every call.
package com.lge.securitychecker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModuleInterface;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

final class CheckedNetworkModule implements NetworkModuleInterface {

    static final String SERVER_PROPERTY = "laundry.server.url";
    static final String SERVER_PREF = "server_url";

    private Context context;
    private OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void init(Context context) {
        this.context = context.getApplicationContext();
        this.client = new OkHttpClient();
    }

    private static String serverUrl() {
        String url = System.getProperty(SERVER_PROPERTY, PreferenceUtils.getString(SERVER_PREF, ""));
        if (TextUtils.isEmpty(url)) {
            throw new IllegalStateException("no server: set system property " + SERVER_PROPERTY
                    + " or preference " + SERVER_PREF);
        }
        return url;
    }

    private static String apiUrl(String storeId) {
        String url = storeId == null ? "" : PreferenceUtils.getString(PreferenceUtils.PREF_KEY_API_URL + storeId, "");
        if (TextUtils.isEmpty(url)) {
            url = PreferenceUtils.getString(PreferenceUtils.PREF_THINQ2_URI, "");
        }
        return TextUtils.isEmpty(url) ? serverUrl() : url;
    }

    /** The service on baseUrl; each request carries the app's headers and the extra ones given. */
    private INetworkModule create(String baseUrl, Map<String, String> extraHeaders) {
        OkHttpClient withHeaders = client.newBuilder().addInterceptor(chain -> {
            Request.Builder request = chain.request().newBuilder();
            Map<String, String> headers = new LinkedHashMap<>();
            headers.put("x-client-id", PreferenceUtils.getString(PreferenceUtils.PREF_CLIENT_ID, ""));
            headers.put("x-message-id", new NetworkUtils(context).getMessageID());
            headers.put("x-country-code", PreferenceUtils.getString(PreferenceUtils.PREF_KEY_COUNTRY_CODE, ""));
            headers.put("x-language-code", PreferenceUtils.getString(PreferenceUtils.PREF_KEY_LANG_CODE, ""));
            headers.putAll(extraHeaders);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (!TextUtils.isEmpty(header.getValue())) {
                    request.header(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(request.build());
        }).build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(withHeaders)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(INetworkModule.class);
    }

    private INetworkModule create(String baseUrl) {
        return create(baseUrl, new LinkedHashMap<>());
    }

    private INetworkModule withToken(String baseUrl, String token) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-emp-token", token);
        return create(baseUrl, headers);
    }

    @Override
    public INetworkModule communicateThinq2() {
        return create(apiUrl(null));
    }

    @Override
    public INetworkModule communicateThinq2(String storeId) {
        return create(apiUrl(storeId));
    }

    @Override
    public INetworkModule communicateThinq2(boolean refreshCi) {
        return create(apiUrl(null));
    }

    @Override
    public INetworkModule communicateThinq2(String accessToken, String mid, String refreshToken) {
        return withToken(apiUrl(null), accessToken);
    }

    @Override
    public INetworkModule communicateDevice(String storeId, String modelName, String userNo) {
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("x-model-name", modelName);
        headers.put("x-user-no", userNo);
        return create(apiUrl(storeId), headers);
    }

    @Override
    public INetworkModule communicateEmp20() {
        return create(serverUrl());
    }

    @Override
    public INetworkModule communicateRoute() {
        return create(serverUrl());
    }

    @Override
    public INetworkModule checkMaintenance() {
        return create(serverUrl());
    }

    @Override
    public INetworkModule communicatePocServer(String token) {
        return withToken(serverUrl(), token);
    }

    @Override
    public INetworkModule communicatePocAppLogServer(String token) {
        return withToken(serverUrl(), token);
    }

    @Override
    public INetworkModule communicateGcash(String token) {
        return withToken(serverUrl(), token);
    }

    @Override
    public INetworkModule commmunicatePayMaya(String token, String imKey) {
        return withToken(serverUrl(), token);
    }

    @Override
    public INetworkModule commmunicatePaymentServer(String token) {
        return withToken(serverUrl(), token);
    }
}
