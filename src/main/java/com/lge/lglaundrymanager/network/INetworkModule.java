/*
 * Retrofit service interface declaring the HTTP endpoints the app calls: routing, client
 * registration and certificates, stores and devices, orders and payments, terms, notifications,
 * logging and GCash acquiring. Each method only builds a Call, and nothing is sent until the
 * caller runs execute or enqueue on it. Relative paths resolve against the base URL of whichever
 * Retrofit instance created the proxy, and NetworkModule's several methods each return such an
 * instance. Methods typed with ResponseBody hand back the raw body, which the caller must read and
 * close; the others are parsed into model classes by the configured converter.
 */
package com.lge.lglaundrymanager.network;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.model.CountryCodeModel;
import com.lge.lglaundrymanager.model.DeviceStatus;
import com.lge.lglaundrymanager.model.GetCertificate;
import com.lge.lglaundrymanager.model.GetPushSettingListResponse;
import com.lge.lglaundrymanager.model.GetRegisteredInfoByClientId;
import com.lge.lglaundrymanager.model.GetRouteUrl;
import com.lge.lglaundrymanager.model.MaintenanceModel;
import com.lge.lglaundrymanager.model.NoticeModel;
import com.lge.lglaundrymanager.model.NotificationModel;
import com.lge.lglaundrymanager.model.RegistUserClient;
import com.lge.lglaundrymanager.model.StoreDetailResponse;
import com.lge.lglaundrymanager.model.TermsResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface INetworkModule {
    @GET("route")
    public Call<GetRouteUrl> getMqttUrl();

    @GET("service/route")
    public Call<ResponseBody> getRouteURL();

    /**
     * Form-encoded POST: each map entry becomes one form field, and post_url fills the path
     * segment under api/v1.
     */
    @FormUrlEncoded
    @POST("api/v1/{post_url}")
    public Call<ResponseBody> sendPost(@Path("post_url") String post_url, @FieldMap HashMap<String, String> params);

    /**
     * The leading slash makes this path absolute, so it replaces any path in the base URL and
     * keeps only its scheme and host. For example, a base whose path ends in api/ still yields
     * app/phase/countryCode.json at the host root.
     */
    @GET("/app/{phase}/{countryCode}.json")
    public Call<MaintenanceModel> getServerState(@Path("phase") String phase, @Path("countryCode") String countryCode);


    @POST("check_client_id.php")
    public Call<ResponseBody> registerClientId(@Body JsonObject params);

    @POST("write.php")
    public Call<ResponseBody> registerApplog(@Body JsonObject params);

    @GET("v3/notice")
    public Call<NoticeModel> getNotice();

    @POST("v3/service/users/client/certificate")
    public Call<GetCertificate> postGetCertificate(@Body JsonObject param);

    @POST("v3/order")
    public Call<ResponseBody> postOrder(@Body JsonObject param);

    @GET("v3/stores/pincode/{pincode}")
    public Call<StoreDetailResponse> getStoreDetail(@Path("pincode") String pinCode);


    /**
     * Returns the raw body rather than a parsed model, so any conversion into StoreItem objects
     * happens at the call site.
     */
    @GET("v3/stores/info")
    public Call<ResponseBody> getAllSotreList();

    /**
     * Same path as the overload below; that one adds orderId as a query parameter, which Retrofit
     * omits when the value is null.
     */
    @HTTP(method = "POST", path = "v3/devices/{device-id}", hasBody = true)
    public Call<ResponseBody> controlDevices(@Path("device-id") String deviceId, @Body JsonObject params);

    /**
     * Same request shape as controlDevices, but sent to the v1 device path.
     */
    @HTTP(method = "POST", path = "v1/devices/{device-id}", hasBody = true)
    public Call<ResponseBody> controlDevicesV1(@Path("device-id") String deviceId, @Body JsonObject params);

    @HTTP(method = "POST", path = "v3/devices/{device-id}", hasBody = true)
    public Call<ResponseBody> controlDevices(@Path("device-id") String deviceId, @Query("orderId") String orderId, @Body JsonObject params);

    /**
     * With encoded = true, postUrl is inserted as-is, so it may carry several segments or text the
     * caller has already escaped. The x-emp-token header comes from the first argument, and
     * Retrofit drops the header when that value is null.
     */
    @POST("{postUrl}")
    public Call<ResponseBody> postV3Order(@Header("x-emp-token") String xEmpToken, @Path(value = "postUrl", encoded = true) String postUrl, @Body JsonObject params);

    @GET("v3/stores/storeid/{storeId}")
    public Call<StoreDetailResponse> getDeviceStoreStatus(@Path("storeId") String storeId);

    @GET("v3/stores/{storeId}/device")
    public Call<ResponseBody> getDeviceStatus(@Path("storeId") String storeId);

    @POST("v3/iamport/orderpaymenturl")
    public Call<ResponseBody> postRequestPaymentUrl(@Body JsonObject param);

    @GET("v3/iamport/orderstatus")
    public Call<ResponseBody> getOrderState(@Query("order-id") String orderId);

    /**
     * All three values go out as query parameters; a null one is left out of the URL.
     */
    @GET("emp/v2.0/info/terms")
    public Call<TermsResponse> getTermsInfo(@Query("req_cond") String req_cond, @Query("term_data") String term_data, @Query("lang_type") String lang_type);


    @GET("v3/service/paymentstatus")
    public Call<ResponseBody> getPaymentState(@Query("startday") String startDay, @Query("endday") String endDay);

    @POST("payments/v1/payments/{payment_id}/voids")
    public Call<ResponseBody> voidPayment(@Path("payment_id") String payment_id, @Body JsonObject param);

    @GET("payments/v1/payments/{payment_id}/status")
    public Call<ResponseBody> getStatus(@Path("payment_id") String payment_id);

    @GET("payments/v1/payments/{payment_id}")
    public Call<ResponseBody> getSinglePayment(@Path("payment_id") String payment_id);

    @POST("app/log")
    public Call<ResponseBody> saveAppLogToServer(@Body JsonObject param);

    @PUT("v3/service/users/client")
    public Call<ResponseBody> putUpdateLang();

    /**
     * Sends no body. postRegisterClient and postRegisterUserClient hit the same endpoint: the
     * first returns the raw body and the second parses it into RegistUserClient.
     */
    @POST("v3/service/users/client")
    public Call<ResponseBody> postRegisterClient();

    @POST("v3/service/users/client")
    public Call<RegistUserClient> postRegisterUserClient();

    @GET("v3/service/users/client/device")
    public Call<GetRegisteredInfoByClientId> getRegisteredInfoByClientId(@Query("type") String type);

    @POST("v3/service/users/push")
    public Call<ResponseBody> registerPush(@Body JsonObject param);


    @POST("v3/devices/{deviceId}/push")
    public Call<ResponseBody> registerDevicePush(@Path("deviceId") String deviceId, @Body JsonObject param);

    @GET("v3/stores/{storeId}/push")
    public Call<GetPushSettingListResponse> getPushSettingList(@Path("storeId") String storeId);

    @PUT("v3/notification/setting")
    public Call<ResponseBody> putNotifications(@Body JsonObject param);

    /**
     * Paged listing; the parsed NotificationModel carries a Page block next to the returned
     * entries.
     */
    @GET("v3/notification")
    public Call<NotificationModel> getNotifications(@Query("page")int page, @Query("pageSize")int pageSize);

    /**
     * Deletes one notification by its numeric id; delAllNotifications uses the same base path
     * without an id.
     */
    @DELETE("v3/notification/{notificationId}")
    public Call<ResponseBody> delNotifications(@Path("notificationId")int notificationId);

    @DELETE("v3/notification")
    public Call<ResponseBody> delAllNotifications();

    @GET("v3/devices/{device-id}")
    public Call<ResponseBody> getDeviceMonitoring(@Path("device-id") String deviceId);

    /**
     * Same endpoint as getDeviceMonitoring, but parsed into DeviceStatus instead of returned raw.
     */
    @GET("v3/devices/{device-id}")
    public Call<DeviceStatus> getDeviceMonitoring2(@Path("device-id") String deviceId);

    @GET("v3/service/application/country-language")
    public Call<CountryCodeModel> getCountryLanguage();

    // Gcash
    @POST("gcash/acquiring/order/create.htm")
    Call<ResponseBody> sendGcashOrderCreate(@Body JsonObject param);

    /**
     * The GCash methods omit public, but interface methods are implicitly public, so they are
     * called like the rest. Create, query and cancel each post a JSON body and return the raw
     * response.
     */
    @POST("gcash/acquiring/order/query.htm")
    Call<ResponseBody> sendGcashOrderQuery(@Body JsonObject param);

    @POST("gcash/acquiring/order/cancel.htm")
    Call<ResponseBody> sendGcashOrderCancel(@Body JsonObject param);

}
