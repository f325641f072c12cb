/*
 * Keeps app settings in one private SharedPreferences file named after the package, through static
 * helpers keyed by the constants below. setContext must be called before any read or write,
 * because getPreference opens the file from that context on first use and caches it for the rest
 * of the process. Lists and model objects are stored as JSON text through Gson or org.json, and
 * most list helpers load the whole list, change it in memory and write it back; an emptied list is
 * written as null, which removes the key. Plain put and remove helpers use commit, while
 * putServicePhase and the list and model writers use apply.
 */
package com.lge.lglaundrymanager.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.AddedStoreItems;
import com.lge.lglaundrymanager.model.MyPaidItem;
import com.lge.lglaundrymanager.model.StoreItemList;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PreferenceUtils {

    public static final String PREF_KEY_BUILD_VERSION = "";
    public static final String PREF_KEY_BUILD_TYPE = "type";
    public static final String PREF_KEY_API_URL = "api_server_url_";
    public static final String PREF_KEY_MQTT_URL = "mqtt_server_url_";

    // default
    public static final String PREF_KEY_COUNTRY_CODE = "country_code";
    public static final String PREF_KEY_LANG_CODE = "lang_code";
    public static final String PREF_KEY_COUNTRY_LANG_CODE = "country_lang_code";
    public static final String PREF_KEY_LAUNCH_DATE = "2020-01-01";
    public static final String PREF_KEY_FIRST_LAUNCH = "after_install";
    public static final String PREF_KEY_PRIVACY_URL = "agree_privacy_url";
    public static final String PREF_KEY_TERMS_URL = "agree_terms_url";
    public static final String PREF_KEY_PERSONAL_DATA_URL = "agree_personal_data_url";

    //terms version
    public static final String PREF_KEY_PRIVACY_VERSION = "agree_privacy_version_id";
    public static final String PREF_KEY_PERSONAL_DATA_VERSION = "agree_personal_data_version_id";
    public static final String PREF_KEY_TERMS_VERSION = "agree_terms_version_id";
    public static final String PREF_IS_LATEST_VERSION = "is_latest_version";
    public static final String PREF_KEY_TERMS = "agree_terms";
    public static final String PREF_KEY_PERSONAL_DATA = "agree_personal_data";
    public static final String PREF_KEY_PRIVACY = "agree_privacy";

    public static final String PREF_KEY_REQUEST_PHONE_PERMISSION = "phone_permission";
    public static final String PREF_KEY_REQUEST_LOCATION_PERMISSION = "location_permission";

    // Payment
    public static final String PREF_KEY_MY_NUMBER = "my_number";
    public static final String PREF_SELECT_PAYMENT = "select_payment_info";
    public static final String PREF_SELECT_INICIS_PAYMENT = "select_payment_inicis_info";
    public static final String PREF_KEY_TOTAL_PAID_PRICE = "total_paid_price";
    public static final String PREF_KEY_MY_PAID_INFO = "my_paid_info";
    public static final String PREF_KEY_WPAY_REGISTERED_MID = "mid";
    public static final String PREF_KEY_SUBSCRIPTION = "subscription_";
    public static final String PREF_KEY_ACCEPT_THE_TERMS_IN_ADVANCE = "accept_the_terms_in_advance";

    //HiddenMenu
    public static final String PREF_KEY_HIDDENMENU_SELECT_CONNECTION_SERVER = "hidden_selectconnectionserver";
    public static final String PREF_KEY_HIDDENMENU_DEVICE_SETTINGS_INFO = "hidden_devicesettingsinfo";
    public static final String PREF_KEY_HIDDENMENU_SKIP_QR_SCAN = "hidden_skip_qr_scan";
    public static final String PREF_KEY_HIDDENMENU_MOBILEPAY = "hidden_mobilepay";
    public static final String PREF_KEY_HIDDENMENU_MOBILEPAYWOCYCLESELECTION = "hidden_mobilepaywocycleselection";
    public static final String PREF_KEY_HIDDENMENU_MOBILEPAYWOPAYMENT = "hidden_mobilepaywopayment";
    public static final String PREF_KEY_HIDDENMENU_APP_LOG = "hidden_applog";
    public static final String PREF_KEY_HIDDENMENU_PAYMENT_TRANSACTION_DATA = "hidden_payment_transaction_data";
    public static final String PREF_KEY_HIDDENMENU_PAYMENT_ENVIRONMENT = "hidden_payment_environment";
    public static final String PREF_KEY_HIDDENMENU_RESERVATION = "hidden_reservation";
    public static final String PREF_KEY_HIDDENMENU_KOREAN_ALARM_SUPPORT = "hidden_korean_alarm_support";
    public static final String PREF_KEY_HIDDENMENU_IMPORT_STORE_INFO_FOR_REGISTERED_IN_US_POSITION = "hidden_import_store_info_for_registered_in_us_position";



    // store & item
    public static final String PREF_KEY_LIST_STORE = "list_stores";

    public static final String PREF_KEY_MY_STORE = "mystores";
    public static final String PREF_KEY_SELECTED_STORE = "selected_store_id";
    public static final String PREF_KEY_MY_FAVORITES = "myfavorites";

    public static final String PREF_KEY_MY_RESERVED_DEVICE = "myreserveddevice";
    public static final String PREF_KEY_MY_FAVORITE_STORE_LIST = "myfavoritestorelist";
    public static final String PREF_KEY_ONBOARDING_LAUNCH = "onboarding_launch";
    public static final String PREF_KEY_MY_FAVORITE_DEVICE = "myfavoritedevice";

    public static final String PREF_KEY_LAST_STORE = "last_store_pin";
    public static final String PREF_KEY_SHOW_EVENT_POPUP_DONE = "show_event_popup";
    public static final String PREF_KEY_WIDGET_EXTRA_MSG = "qrcode";

    // notice
    public static final String PREF_KEY_DO_NOT_SHOWING_TO_DAY_NOTICE = "ignore_notices";

    public static final String PREF_KEY_RECENTLY_SEARCH_KEYWORD = "search_keyword";
    //alarm
    public static final String PREF_KEY_ALARM_TIME = "alarm_time";

    public static final String PREF_KEY_PREV_ACTIVITY = "previousactivity";
    public static final String PREF_KEY_START_USAGETIME = "app_start_usage";


    public static final String PREF_API_KEY = "ak";
    public static final String PREF_APP_LEVEL = "al";
    public static final String PREF_CLIENT_ID = "x-client-id";
    public static final String PREF_THINQ2_URI = "thinq2Uri";
    public static final String PREF_EMP_APP_KEY = "eak";
    public static final String PREF_EMP_CLIENT_ID = "client id";
    public static final String PREF_EMP_SVC_KEY = "esk";

    /**
     * Set by setContext and read only by getPreference when the file is first opened.
     */
    private static Context mContext;
    private static SharedPreferences mPrefs;

    /**
     * Opens the file once and reuses it, so a later setContext call does not replace the cached
     * instance. Calling this before setContext throws NullPointerException because mContext is
     * still null.
     */
    private static SharedPreferences getPreference() {
        if (mPrefs == null) {
            mPrefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
        }
        return mPrefs;
    }

    public static void setContext(Context context) {
        mContext = context;
    }

    /**
     * Stores backendMode as one property of a JSON object kept as text under the key
     * "preferences", leaving its other properties intact. For example, with {"backendMode":"dev"}
     * stored, passing "dev" returns without writing, while passing "prod" rewrites the text to
     * {"backendMode":"prod"}.
     */
    public static void putServicePhase(String backendMode) {
        String preferences = PreferenceUtils.getString("preferences", "");
        JsonObject preferencesJson;
        if (preferences == null || preferences.isEmpty()) {
            preferencesJson = new JsonObject();
        } else {
            // Stored text that is not valid JSON makes Gson throw JsonSyntaxException, which is
            // not caught here.
            preferencesJson = new Gson().fromJson(preferences, JsonObject.class);
        }

        // Only an equal stored value stops early; a missing property or a different value falls
        // through to the write.
        if (preferencesJson.has("backendMode") && TextUtils.equals(preferencesJson.get("backendMode").getAsString(),
                backendMode)) {
            return;
        }

        preferencesJson.addProperty("backendMode", backendMode);
        PreferenceUtils.getPreference().edit().putString("preferences", new Gson().toJson(preferencesJson))
                .apply();

    }

    /**
     * removeString and removeInt do the same thing: removing a key works for any stored type, and
     * commit writes to disk before returning.
     */
    public static void removeString(String key) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(key);
        editor.commit();
    }

    public static void removeInt(String key) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(String key, String defValue) {
        return getPreference().getString(key, defValue);
    }

    /**
     * Ints written here must be read back with getInt; reading the same key through getString
     * throws ClassCastException.
     */
    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = getPreference().edit();
        editor.putInt(key, value);
        editor.commit();
    }

    static public int getInt(String key, int defValue)
    {
        return getPreference().getInt(key, defValue);
    }

    /**
     * Stores the strings as a JSON array, for example ["a","b"]. An empty list stores null, which
     * removes the key, and getStringArrayPref then returns an empty list.
     */
    public static void setStringArrayPref(String key, ArrayList<String> values) {
        SharedPreferences.Editor editor = getPreference().edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.commit();
    }

    /**
     * Replaces the whole stored value with the Gson form of storeItemList. apply writes to disk in
     * the background, but a read through the same cached instance sees the new value at once.
     */
    public static void updateStoreItemList(StoreItemList storeItemList) {
        SharedPreferences.Editor editor = getPreference().edit();
        Gson gson = new Gson();
        String json = gson.toJson(storeItemList);
        editor.putString(PREF_KEY_LIST_STORE, json);
        editor.apply();
    }

    public static void updateAddedStoreItems(AddedStoreItems storeItems) {
        SharedPreferences.Editor editor = getPreference().edit();
        Gson gson = new Gson();

        String json = gson.toJson(storeItems);
        editor.putString(PREF_KEY_MY_STORE, json);

        editor.apply();
    }

    public static void updateMyItems(AddedMyItems myItems) {
        SharedPreferences.Editor editor = getPreference().edit();
        Gson gson = new Gson();

        String json = gson.toJson(myItems);
        editor.putString(PREF_KEY_MY_FAVORITES, json);

        editor.apply();
    }

    /**
     * Appends without checking for an entry with the same paid device id, so duplicates are kept
     * and getMyPaidCourse returns the course of the first one.
     */
    public static void addMyPaidItemInfo(MyPaidItem item) {
        ArrayList<MyPaidItem> myPaidInfo = PreferenceUtils.getMyPaidItemInfo();
        if (myPaidInfo == null) {
            myPaidInfo = new ArrayList<>();
        }
        myPaidInfo.add(item);

        SharedPreferences.Editor editor = getPreference().edit();

        Gson gson = new Gson();
        String json = gson.toJson(myPaidInfo);

        if (!myPaidInfo.isEmpty()) {
            editor.putString(PREF_KEY_MY_PAID_INFO, json);
        } else {
            editor.putString(PREF_KEY_MY_PAID_INFO, null);
        }

        editor.apply();
    }

    /**
     * Matches the device id ignoring case and removes only the first match, then writes the rest
     * back; an emptied list clears the key. A null paidDeviceId throws NullPointerException when
     * the list has any entry.
     */
    public static void removeMyPaidItemInfo(String paidDeviceId) {
        ArrayList<MyPaidItem> myPaidInfo = PreferenceUtils.getMyPaidItemInfo();
        if (myPaidInfo == null) {
            LgeLog.d("removeMyPaidItemInfo, myPaidInfo==null");
            return;
        }
        for (int i = 0; i < myPaidInfo.size(); i++) {
            if (paidDeviceId.equalsIgnoreCase(myPaidInfo.get(i).getPaidDeviceId())) {
                LgeLog.d("removeMyPaidItemInfo remove =" + paidDeviceId);
                myPaidInfo.remove(i);
                break;
            }
        }

        SharedPreferences.Editor editor = getPreference().edit();

        Gson gson = new Gson();
        String json = gson.toJson(myPaidInfo);

        if (!myPaidInfo.isEmpty()) {
            editor.putString(PREF_KEY_MY_PAID_INFO, json);
        } else {
            editor.putString(PREF_KEY_MY_PAID_INFO, null);
        }

        editor.apply();
    }

    /**
     * Writes the given list in place of the stored one rather than adding to it, so callers pass
     * the full favourite list; an empty list removes the key.
     */
    public static void addMyFavoriteStoreList(ArrayList<String> arrayList) {
        SharedPreferences.Editor editor = getPreference().edit();
        JSONArray array = new JSONArray();
        for (int i = 0; i < arrayList.size(); i++) {
            array.put(arrayList.get(i));
        }
        if (!arrayList.isEmpty()) {
            editor.putString(PREF_KEY_MY_FAVORITE_STORE_LIST, array.toString());
        } else {
            editor.putString(PREF_KEY_MY_FAVORITE_STORE_LIST, null);
        }

        editor.apply();
    }

    /**
     * True only for an exact, case-sensitive match on device id; when nothing is stored, no device
     * counts as reserved.
     */
    public static boolean IsReservedDevice(String deviceId) {
        ArrayList<ReservedDeviceInfo> reservedDeviceList = PreferenceUtils.getReservedDevice();
        if (reservedDeviceList == null) {
            return false;
        }
        for (int i = 0; i < reservedDeviceList.size(); i++) {
            if (deviceId.equals(reservedDeviceList.get(i).getDeviceId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first stored entry whose device id equals deviceId, or null when none matches or
     * nothing is stored.
     */
    public static ReservedDeviceInfo getMyReservationItem(String deviceId) {
        ArrayList<ReservedDeviceInfo> reservedDeviceList = PreferenceUtils.getReservedDevice();
        if (reservedDeviceList == null) {
            return null;
        }
        for (int i = 0; i < reservedDeviceList.size(); i++) {
            if (deviceId.equals(reservedDeviceList.get(i).getDeviceId())) {
                return reservedDeviceList.get(i);
            }
        }
        return null;
    }

    /**
     * Loads the current list and appends to it, with no check for an existing entry with the same
     * device id.
     */
    public static void addReservedDevice(ReservedDeviceInfo info) {
        ArrayList<ReservedDeviceInfo> reservedDeviceList = PreferenceUtils.getReservedDevice();
        if (reservedDeviceList == null) {
            reservedDeviceList = new ArrayList<>();
        }
        reservedDeviceList.add(info);

        SharedPreferences.Editor editor = getPreference().edit();
        Gson gson = new Gson();
        String json = gson.toJson(reservedDeviceList);

        if (!reservedDeviceList.isEmpty()) {
            editor.putString(PREF_KEY_MY_RESERVED_DEVICE, json);
        } else {
            editor.putString(PREF_KEY_MY_RESERVED_DEVICE, null);
        }

        editor.apply();
    }
    /**
     * The anonymous TypeToken keeps the element type so Gson builds ReservedDeviceInfo objects.
     * With the key absent the JSON is null and Gson returns null, which the callers in this class
     * handle by starting a new list or reporting no match.
     */
    public static ArrayList<ReservedDeviceInfo> getReservedDevice(){
        Gson gson = new Gson();
        String json = getPreference().getString(PREF_KEY_MY_RESERVED_DEVICE, null);
        Type type = new TypeToken<ArrayList<ReservedDeviceInfo>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    public static ArrayList<MyPaidItem> getMyPaidItemInfo(){
        Gson gson = new Gson();
        String json = getPreference().getString(PREF_KEY_MY_PAID_INFO, null);
        Type type = new TypeToken<ArrayList<MyPaidItem>>() {
        }.getType();
        return gson.fromJson(json, type);
    }

    /**
     * Returns without writing when deviceId has no reservation. Otherwise it removes the
     * reservation from a freshly loaded list and writes the rest back, clearing the key when
     * nothing is left.
     */
    public static void removeReservedDevice(String deviceId) {
        ReservedDeviceInfo info = getMyReservationItem(deviceId);
        if (info == null) {
            return;
        }
        ArrayList<ReservedDeviceInfo> reservedDeviceList = PreferenceUtils.getReservedDevice();
        if (reservedDeviceList == null) {
            return;
        }

        for (int i = 0; i < reservedDeviceList.size(); i++) {
            if (deviceId.equals(reservedDeviceList.get(i).getDeviceId())) {
                reservedDeviceList.remove(i);
            }
        }

        reservedDeviceList.remove(info);

        SharedPreferences.Editor editor = getPreference().edit();
        Gson gson = new Gson();
        String json = gson.toJson(reservedDeviceList);

        if (!reservedDeviceList.isEmpty()) {
            editor.putString(PREF_KEY_MY_RESERVED_DEVICE, json);
        } else {
            editor.putString(PREF_KEY_MY_RESERVED_DEVICE, null);
        }

        editor.apply();
    }

    /**
     * A missing key or malformed text yields an empty list, never null; optString turns non-string
     * elements into their string form.
     */
    public static ArrayList<String> getMyFavoriteStoreList() {
        String jsonString = getPreference().getString(PREF_KEY_MY_FAVORITE_STORE_LIST, null);
        ArrayList<String> arrayList = new ArrayList<String>();
        if (jsonString != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    arrayList.add(jsonArray.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arrayList;
    }

    /**
     * A missing key, or text Gson cannot parse, falls back to a newly constructed AddedStoreItems.
     * The parse error goes to LgeLog, which stays silent while logging is disabled.
     */
    public static AddedStoreItems getAddedStoreItems() {
        AddedStoreItems storeItems;
        String jsonString = getPreference().getString(PREF_KEY_MY_STORE, null);

        if (jsonString != null) {
            Gson gson = new Gson();
            try {
                storeItems = gson.fromJson(jsonString, AddedStoreItems.class);
                return storeItems;
            } catch (JsonSyntaxException exception) {
                LgeLog.e("", exception);
            }
        }
        storeItems = new AddedStoreItems();
        return storeItems;
    }


    /**
     * Uses the same fallback as getAddedStoreItems, for the value stored under
     * PREF_KEY_MY_FAVORITES.
     */
    public static AddedMyItems getMyItems() {
        AddedMyItems myItems;
        String jsonString = getPreference().getString(PREF_KEY_MY_FAVORITES, null);

        if (jsonString != null) {
            Gson gson = new Gson();
            try {
                myItems = gson.fromJson(jsonString, AddedMyItems.class);
                return myItems;
            } catch (JsonSyntaxException exception) {
                LgeLog.e("", exception);
            }
        }
        myItems = new AddedMyItems();
        return myItems;
    }

    /**
     * This fallback is also reached after inItStoreItemList: the JSON string literal it stores
     * cannot be read as a StoreItemList, so the caught JsonSyntaxException leads to a newly
     * constructed one.
     */
    public static StoreItemList getStoreItemsList() {
        StoreItemList storeItems;
        String jsonString = getPreference().getString(PREF_KEY_LIST_STORE, null);

        if (jsonString != null) {
            Gson gson = new Gson();
            try {
                storeItems = gson.fromJson(jsonString, StoreItemList.class);
                return storeItems;
            } catch (JsonSyntaxException exception) {
                LgeLog.e("", exception);
            }
        }
        storeItems = new StoreItemList();

        return storeItems;
    }


    /**
     * Remove app cash: clears all stored preferences.
     *
     * @return always true
     */
    public static boolean removeAppCash() {
        // Clears every key in the file, including the service phase and the paid total, and commit
        // finishes the write before true is returned.
        SharedPreferences pref = getPreference();
        SharedPreferences.Editor editor = pref.edit();
        editor = editor.clear();
        editor.commit();

        return true;
    }

    /**
     * Reads the same JSON array format that setStringArrayPref writes, but through Gson, so
     * malformed text throws JsonSyntaxException instead of yielding an empty list.
     */
    public static ArrayList<String> getArrayListString(String sharePreferKey) {
        String value = getPreference().getString(sharePreferKey, null);
        if (value != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<String>>(){}.getType();
            return gson.fromJson(value, type);
        } else {
            return new ArrayList<>();
        }
    }

    public static ArrayList<String> getStringArrayPref(String key) {
        String json = getPreference().getString(key, null);
        ArrayList<String> urls = new ArrayList<String>();
        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String url = a.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;

    }

    /**
     * Gson serialises the Java string as a JSON string literal, not an object, so
     * getStoreItemsList will reject the stored value and return a newly constructed list.
     */
    public static void inItStoreItemList() {
        SharedPreferences.Editor editor = getPreference().edit();
        Gson gson = new Gson();
        String list = "";
        String json = gson.toJson(list);
        editor.putString(PREF_KEY_LIST_STORE, json);

        editor.apply();
    }

    /**
     * Returns the course of the first entry whose paid device id matches ignoring case, or -1 when
     * nothing is stored or no entry matches.
     */
    public static int getMyPaidCourse(String paidDeviceId) {
        ArrayList<MyPaidItem> myPaidInfo = PreferenceUtils.getMyPaidItemInfo();
        if (myPaidInfo == null) {
            LgeLog.d("getMyPaidCourse, myPaidInfo==null");
            return -1;
        }
        for (int i = 0; i < myPaidInfo.size(); i++) {
            if (paidDeviceId.equalsIgnoreCase(myPaidInfo.get(i).getPaidDeviceId())) {
                LgeLog.d("getMyPaidCourse course =" + myPaidInfo.get(i).getPaidCourse());
                return myPaidInfo.get(i).getPaidCourse();
            }
        }
        LgeLog.d("getMyPaidCourse course is not exist");
        return -1;
    }

    /**
     * Keeps the running total as decimal text: for example, a stored "1500" plus 500 stores
     * "2000". A missing key starts from "0"; stored text that is not a whole number makes
     * Long.valueOf throw NumberFormatException, and a sum beyond the long range wraps around.
     */
    public static void updateTotalPaidPrice(long paidPrice){
        String currentTotalPriceStr = PreferenceUtils.getString(PREF_KEY_TOTAL_PAID_PRICE, "0");
        long currentTotalPrice = Long.valueOf(currentTotalPriceStr);
        LgeLog.d("previous total price="+ currentTotalPrice+", current paid price="+paidPrice);
        long nextTotalPrice = currentTotalPrice+paidPrice;
        PreferenceUtils.putString(PREF_KEY_TOTAL_PAID_PRICE, String.valueOf(nextTotalPrice));
        LgeLog.d("Total Price="+nextTotalPrice);
    }

    /**
     * Matches by substring, so every key whose name contains deviceId anywhere is removed,
     * whatever its value type. Each match commits separately, giving one disk write per removed
     * key.
     */
    public static void removeAlarms(String deviceId) {
        // Reads through getPreference, so the file is opened here if needed.
        Map<String, ?> allPrefs = getPreference().getAll();
        for (Map.Entry<String, ?> entry : allPrefs.entrySet())
        {
            if (entry.getKey().contains(deviceId)) {
                removeInt(entry.getKey());
            }
        }
    }
}
