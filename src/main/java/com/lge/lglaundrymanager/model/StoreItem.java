/*
 * Holds one laundry store as Gson parses it from JSON, plus client-side state such as formatted
 * distance text, an added timestamp and two transient device list adapters. Android components
 * pass it to each other as a Parcelable. A distance enters through setDistance(double), which
 * stores the metres and formats them through getStrDistance using stored preferences; compareTo
 * then orders stores by that raw number. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, and only some of the fields cross that boundary. The nested
 * classes mirror sub-objects of the JSON, with Result mirroring a whole store payload.
 */
package com.lge.lglaundrymanager.model;

import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.CurrencySymbols;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import app.laundry.ui.DeviceListAdapter;

/**
 * compareTo looks only at doubleDistance, so sorting a list of stores puts the smallest distance
 * first. Stores that were never given a distance all hold 0.0 and compare as equal.
 */
public class StoreItem implements Comparable<StoreItem>, Parcelable {
    /**
     * Log tag used by getCurrencySymbol.
     */
    private static final String TAG = "StoreItem";

    @SerializedName("storeName")
    @Expose
    private String name;
    @SerializedName("pinCode")
    @Expose
    private String pinCode;
    @SerializedName("operationTime")
    @Expose
    private List<OperationTime> operationTime;
    @SerializedName("dayOff")
    @Expose
    private List<String> dayOff;
    @SerializedName("isHolidayUsed")
    @Expose
    private String isHolidayUsed;
    @SerializedName("isReservationEnable")
    @Expose
    private String isReservationEnable;
    @SerializedName("isPGEnable")
    @Expose
    private Boolean isPGEnable;
    @SerializedName("businessInfo")
    @Expose
    private BusinessInfo businessInfo;
    @SerializedName("images")
    @Expose
    private List<Image> images = null;
    @SerializedName("result")
    @Expose
    private Result result;
    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    @SerializedName("onwerId")
    @Expose
    private String onwerId;
    @SerializedName("storeId")
    @Expose
    private String storeId;
    /**
     * Expected to hold at least two decimal strings; getLatLng parses element 0 and element 1 and
     * passes them as the first and second LatLng arguments.
     */
    @SerializedName("longitude")
    @Expose
    private String[] longitude;
    @SerializedName("franchiseCode")
    @Expose
    private String franchiseCode;
    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("phone")
    @Expose
    private String phone;
    @SerializedName("openLocation")
    @Expose
    private Boolean openLocation;
    @SerializedName("washers")
    @Expose
    private String[] washers;
    @SerializedName("dryers")
    @Expose
    private String[] dryers;
    @SerializedName("address")
    @Expose
    private AddressItem address;
    @SerializedName("paymentCode")
    @Expose
    private String paymentCode;
    @SerializedName("merchantHashKey")
    @Expose
    private String merchantHashKey;
    @SerializedName("merchantEncKey")
    @Expose
    private String merchantEncKey;
    @SerializedName("encodeKey")
    @Expose
    private String encodeKey;
    /**
     * Kept as a raw JsonElement so any JSON shape the server sends survives; in a parcel it
     * travels as its JSON text and is parsed back on read.
     */
    @SerializedName("pgInfo")
    @Expose
    private JsonElement pgInfo;
    /**
     * Defaults to "USD". setCurrency and the Parcel constructor both swap a null for this same
     * default, so getCurrencySymbol normally sees a code.
     */
    @SerializedName("currency")
    @Expose
    private String currency = "USD";
    @SerializedName("country")
    @Expose
    private String country;
    @SerializedName("introduction")
    @Expose
    private String introduction;
    @SerializedName("information")
    @Expose
    private String information;

    private long mAddedDate = 0;
    private boolean isUpdated = false;
    private String deviceId;

    /**
     * transient keeps Gson from serialising or filling these adapters. They exist only on
     * instances built by the no-arg constructor; the other constructors leave them null.
     */
    private transient DeviceListAdapter mWasherListAdapter;
    private transient DeviceListAdapter mDryerListAdapter;

    /**
     * distanceFromCenter is kept apart from doubleDistance; compareTo and getStrDistance use only
     * doubleDistance.
     */
    private double distanceFromCenter;
    private double doubleDistance;
    /**
     * Display text for the distance. It starts empty and is the only distance value carried
     * through the parcel.
     */
    private String distance = "";

    /**
     * Set only by the three-argument constructor and not written to the parcel.
     */
    private String strAdd;

    @SerializedName("phone2")
    @Expose
    private String phone2 = "";

    @SerializedName("createDate")
    @Expose
    private String createDate;

    @SerializedName("lastmodifyDate")
    @Expose
    private String lastmodifyDate;

    /**
     * The only constructor that creates the washer and dryer adapters. Gson uses this constructor
     * when one exists, so parsed stores get adapters, while parcelled and hand-built stores do
     * not.
     */
    public StoreItem() {
        mWasherListAdapter = new DeviceListAdapter();
        mDryerListAdapter = new DeviceListAdapter();
    }

    /**
     * Leaves the adapters null; sortData checks for that before touching them.
     */
    public StoreItem(String storeId, String name) {
        this.storeId = storeId;
        this.name = name;
    }

    public StoreItem(String pinCode, String name, String strAdd) {
        this.pinCode = pinCode;
        this.name = name;
        this.strAdd = strAdd;
    }

    /**
     * Replaces only the display text. doubleDistance stays as it was, so the sort order from
     * compareTo does not change.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Stores the raw metres and formats them right away, so the text reflects the preferences at
     * call time. For example, 2500.0 with a non-US country code gives "2.50 km", and a later
     * preference change does not update it.
     */
    public void setDistance(double distance) {
        this.doubleDistance = distance;
        this.distance = getStrDistance();
    }

    public BusinessInfo getBusinessInfo() {
        return businessInfo;
    }

    public void setBusinessInfo(BusinessInfo businessInfo) {
        this.businessInfo = businessInfo;
    }

    public List<OperationTime> getOperationTime() {
        return operationTime;
    }

    public void setOperationTime(List<OperationTime> operationTime) {
        this.operationTime = operationTime;
    }

    public List<String> getDayOff() {
        return dayOff;
    }

    public void setDayOff(List<String> dayOff) {
        this.dayOff = dayOff;
    }

    public String getIsHolidayUsed() {
        return isHolidayUsed;
    }

    public void setIsHolidayUsed(String isHolidayUsed) {
        this.isHolidayUsed = isHolidayUsed;
    }

    public String getIsReservationEnable() {
        return isReservationEnable;
    }

    public void setIsReservationEnable(String isReservationEnable) {
        this.isReservationEnable = isReservationEnable;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public Result getResult() {
        return result;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public long getAddedDate() {
        return mAddedDate;
    }

    public void setAddedDate(long addedDate) {
        mAddedDate = addedDate;
    }

    public String getOnwerId() {
        return onwerId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String[] getLongitude() {
        return longitude;
    }

    public void setLongitude(String[] longitude) {
        this.longitude = longitude;
    }

    public String getFranchiseCode() {
        return franchiseCode;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhone2() {
        return phone2;
    }

    public Boolean getOpenLocation() {
        return openLocation;
    }

    /**
     * Returns the value it was given, so a caller can assign and use it in one expression.
     */
    public Boolean setOpenLocation(Boolean openLocation) {
        this.openLocation = openLocation;
        return openLocation;
    }

    public String[] getWashers() {
        return washers;
    }

    /**
     * Stores a copy, so later changes to the caller's array do not show here; a null argument
     * throws NullPointerException. The getter hands out the stored array itself.
     */
    public void setWashers(String[] items) {
        washers = items.clone();
    }

    public String[] getDryers() {
        return dryers;
    }

    /**
     * Same copy and null rule as setWashers.
     */
    public void setDryers(String[] items) {
        dryers = items.clone();
    }

    public AddressItem getAddress() {
        return address;
    }

    public JsonElement getPgInfo() {
        return pgInfo;
    }

    public String getEncodeKey() {
        return encodeKey;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getMerchantHashKey() {
        return merchantHashKey;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getInformation() {
        return information;
    }

    public String getPinCode() {
        return pinCode;
    }

    public String getMerchantEncKey() {
        return merchantEncKey;
    }

    public Boolean getIsPGEnable() {
        return isPGEnable;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * A null argument stores "USD" instead, so the field stays non-null through this path.
     */
    public void setCurrency(String currency) {
        this.currency = (currency != null) ? currency : "USD";
    }

    public String getCountry() {
        return country;
    }

    public String getLastmodifyDate() {
        return lastmodifyDate;
    }

    public String getCreateDate() {
        return createDate;
    }

    /**
     * Returns null when there is no coordinate array. Otherwise it parses the first two elements;
     * ["37.5","127.0"] gives LatLng(37.5, 127.0). A non-numeric element throws
     * NumberFormatException, and an array shorter than two throws ArrayIndexOutOfBoundsException.
     */
    public LatLng getLatLng() {
        if (getLongitude() == null) {
            return null;
        }

        return new LatLng(
                Double.parseDouble(getLongitude()[0]),
                Double.parseDouble(getLongitude()[1]));
    }

    /**
     * Never returns null, so callers can format or compare the name without a check.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public String getStrAdd() {
        return strAdd;
    }

    public double getDistanceFromCenter() {
        return distanceFromCenter;
    }

    public double getDoubleDistance() {
        return doubleDistance;
    }

    public void setDoubleDistance(double doubleDistance) {
        this.doubleDistance = doubleDistance;
    }

    public String getDistance() {
        return distance;
    }

    public boolean getUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean mIsUpdated) {
        isUpdated = mIsUpdated;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDistanceFromCenter(double distanceFromCenter) {
        this.distanceFromCenter = distanceFromCenter;
    }

    public DeviceListAdapter getWasherListAdapter() {
        return mWasherListAdapter;
    }

    public DeviceListAdapter getDryerListAdapter() {
        return mDryerListAdapter;
    }

    /**
     * Double.compare gives a total order, including for NaN and negative zero. A store with a
     * distance of 120.0 sorts before one with 3400.0.
     */
    @Override
    public int compareTo(StoreItem store) {
        return Double.compare(getDoubleDistance(), store.getDoubleDistance());
    }


    /**
     * No file descriptors are written, so the flags are 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must match the Parcel constructor field by field; inserting, removing or
     * reordering a write without the matching read shifts every later value. operationTime,
     * dayOff, images, result, doubleDistance, strAdd, phone2 and the adapters are not written, so
     * a copy read from a parcel lacks them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mAddedDate);

        dest.writeString(lastmodifyDate);
        dest.writeString(createDate);

        dest.writeString(pinCode);
        dest.writeString(onwerId);
        dest.writeString(storeId);
        dest.writeStringArray(longitude);
        dest.writeString(franchiseCode);
        dest.writeString(email);
        dest.writeString(name);
        dest.writeString(phone);
        // The Parcel boolean methods exist only from API 29 (Q). Both sides test the same version,
        // so the stream layout matches on every release. A null openLocation is written as false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            dest.writeBoolean(Boolean.TRUE.equals(openLocation));
        }
        dest.writeStringArray(washers);
        dest.writeStringArray(dryers);
        dest.writeString(country);
        // A null address is written as a null marker, and readParcelable then returns null.
        dest.writeParcelable(address, flags);
        dest.writeString(paymentCode);
        dest.writeString(merchantHashKey);
        dest.writeString(merchantEncKey);
        dest.writeString(encodeKey);
        // Flattens the JSON tree to text because Parcel has no JsonElement type; null is kept as a
        // null string.
        dest.writeString(pgInfo == null ? null : pgInfo.toString());
        dest.writeString(currency);
        dest.writeString(distance);

        dest.writeString(introduction);
        dest.writeString(information);
    }

    /**
     * Reads the values back in exactly the order writeToParcel wrote them. The adapters stay null
     * and doubleDistance stays 0.0, so after unparcelling getDistance still has the text but
     * compareTo sees every store as 0.
     */
    protected StoreItem(Parcel in) {
        mAddedDate = in.readLong();

        lastmodifyDate = in.readString();
        createDate = in.readString();

        pinCode = in.readString();
        onwerId = in.readString();
        storeId = in.readString();
        longitude = in.createStringArray();
        franchiseCode = in.readString();
        email = in.readString();
        name = in.readString();
        phone = in.readString();
        // On releases before Q nothing was written for this field, so nothing is read and
        // openLocation stays null. From Q on it comes back as true or false, never null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openLocation = in.readBoolean();
        }
        washers = in.createStringArray();
        dryers = in.createStringArray();
        country = in.readString();
        // The AddressItem class loader lets the parcel rebuild that type even when the default
        // loader cannot find it.
        address = in.readParcelable(AddressItem.class.getClassLoader());
        paymentCode = in.readString();
        merchantHashKey = in.readString();
        merchantEncKey = in.readString();
        encodeKey = in.readString();
        String pg = in.readString();
        // Parses the text written by writeToParcel back into a tree. A JsonNull was written as
        // "null" and parses back to JsonNull.
        pgInfo = pg == null ? null : JsonParser.parseString(pg);
        currency = in.readString();
        // A null currency in the parcel falls back to the same "USD" default the field starts
        // with.
        if (currency == null) {
            currency = "USD";
        }
        distance = in.readString();

        introduction = in.readString();
        information = in.readString();
    }

    /**
     * Android uses this creator to rebuild StoreItem objects and arrays from a Parcel; it
     * delegates to the protected Parcel constructor.
     */
    public static final Parcelable.Creator<StoreItem> CREATOR = new Parcelable.Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };

    /**
     * Sorts and refreshes each adapter that exists. The null checks matter because only the no-arg
     * constructor creates the adapters.
     */
    public void sortData() {
        if (mWasherListAdapter != null) {
            mWasherListAdapter.sortItems();
            mWasherListAdapter.refresh();
        }
        if (mDryerListAdapter != null) {
            mDryerListAdapter.sortItems();
            mDryerListAdapter.refresh();
        }
    }

    /**
     * First looks up the code in the app's own CurrencySymbols map; a hit such as "USD" is
     * returned as stored. On a miss it asks java.util.Currency, whose symbol depends on the
     * default locale. A null code gives "".
     */
    public String getCurrencySymbol() {
        String currencySymbol = CurrencySymbols.CURRENCY_SYMBOLS.get(currency);
        if (currencySymbol == null) {
            LgeLog.d(TAG, "The currency symbol does not exist in CurrencyUtil HashMap.");
            if (currency != null) {
                // A code that is not a valid ISO 4217 code makes Currency.getInstance throw
                // IllegalArgumentException, which is not caught here.
                Currency c = Currency.getInstance(currency);
                currencySymbol = c.getSymbol();
            } else {
                currencySymbol = "";
            }
        }
        LgeLog.d(TAG, "Currency Symbol=" + currencySymbol);
        return currencySymbol;
    }

    /**
     * Formats doubleDistance, taken as metres, into display text. Imperial units are used only
     * when the stored country_code preference equals "US" and the
     * hidden_import_store_info_for_registered_in_us_position preference is not "true"; every other
     * case uses metres and kilometres.
     */
    public String getStrDistance() {
        String distance = "";
        // The int cast truncates toward zero, so any value from -1.0 down to just above -2.0
        // counts as the -1 no-distance case and gives "".
        int meter = (int) this.doubleDistance;

        // A missing country_code counts as "US", and a missing hide flag counts as "false", so
        // with no stored preferences the imperial branch is taken.
        if (PreferenceUtils.getString("country_code", "US")
                .equals(Locale.US.getCountry()) &&
                !Boolean.valueOf(PreferenceUtils.getString("hidden_import_store_info_for_registered_in_us_position", "false"))) {
            if (meter == -1) {
                distance = "";
            } else {
                // Converts metres to miles with the factor 0.0006214: 500 m becomes about 0.3107
                // mi, shown as "0.31 mi".
                double distanceInMile = (double) (doubleDistance * 0.0006214);

                if (distanceInMile < 0.1) {
                    // Below 0.1 mi the distance is shown in whole feet, truncated: 100 m is about
                    // 0.06214 mi, which is 328.1 ft and shows as "328 ft".
                    int distanceInFeet = (int) (distanceInMile * 5280);
                    distance = String.format("%d", distanceInFeet) + " ft";
                } else if (distanceInMile >= 0.1 && distanceInMile < 1000) {
                    // Two decimals, so 1609 m (0.99984 mi) comes out as "1.00 mi". The decimal
                    // separator follows the default locale.
                    distance = String.format("%.2f", distanceInMile) + " mi";
                } else if (distanceInMile >= 1000) {
                    // From 1000 mi up the decimals are dropped: 2,000,000 m is about 1242.8 mi and
                    // shows as "1242 mi".
                    distance = String.format("%d", (int) distanceInMile) + " mi";
                }
            }

        } else {
            if (meter == -1) {
                distance = "";
            } else {
                // Kilometres are computed up front, but they are used only in the two kilometre
                // branches.
                double distanceInKiloMeter = doubleDistance / 1000;
                if (doubleDistance < 1000) {
                    // Under 1000 m the metres are truncated to a whole number: 850.7 becomes "850
                    // m".
                    distance = String.format("%d", (int) doubleDistance) + " m";
                } else if (doubleDistance >= 1000 && doubleDistance < 1000000) {
                    // From 1000 m up to, but not including, 1,000,000 m, two decimals are shown:
                    // 2500 m becomes "2.50 km". The default locale picks the decimal separator, as
                    // in the miles branch.
                    distance = String.format("%.2f", distanceInKiloMeter) + " km";
                } else if (doubleDistance >= 1000000) {
                    // From 1,000,000 m up, whole kilometres are shown, truncated: 1,500,000 m
                    // becomes "1500 km".
                    distance = String.format("%d", (int) distanceInKiloMeter) + " km";
                }
            }
        }
        return distance;
    }

    /**
     * A static nested class, so Gson can build it without an enclosing StoreItem. It holds one
     * picture reference from the images array.
     */
    public static class Image {

        @SerializedName("url")
        @Expose
        private String url;
        @SerializedName("alternativeText")
        @Expose
        private String alternativeText;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getAlternativeText() {
            return alternativeText;
        }

        public void setAlternativeText(String alternativeText) {
            this.alternativeText = alternativeText;
        }

    }

    /**
     * Non-static inner class for the address object inside Result; the store itself uses
     * AddressItem for its own address.
     */
    public class Address {

        @SerializedName("address1")
        @Expose
        private String address1;
        @SerializedName("address2")
        @Expose
        private String address2;
        @SerializedName("states")
        @Expose
        private String states;
        @SerializedName("city")
        @Expose
        private String city;
        @SerializedName("zipcode")
        @Expose
        private String zipcode;

        public String getAddress1() {
            return address1;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

        public String getStates() {
            return states;
        }

        public void setStates(String states) {
            this.states = states;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

    }

    /**
     * One opening-hours entry: a start and end time string, the days they apply to, and the
     * is24Hours value, all kept exactly as the JSON sends them.
     */
    public class OperationTime {

        @SerializedName("startTime")
        @Expose
        private String startTime;
        @SerializedName("endTime")
        @Expose
        private String endTime;

        @SerializedName("dayOfWeek")
        @Expose
        private List<String> dayOfWeek;

        @SerializedName("is24Hours")
        @Expose
        private String is24Hours;

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public List<String> getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(List<String> dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        public String getIs24Hours() {
            return is24Hours;
        }

        public void setIs24Hours(String is24Hours) {
            this.is24Hours = is24Hours;
        }
    }

    /**
     * Business registration details parsed from businessInfo. The country value is read from JSON,
     * but this class has no getter for it.
     */
    public class BusinessInfo {

        @SerializedName("ownerName")
        @Expose
        private String ownerName;
        @SerializedName("businessName")
        @Expose
        private String businessName;
        @SerializedName("licenseNumber")
        @Expose
        private String licenseNumber;
        @SerializedName("address1")
        @Expose
        private String address1;
        @SerializedName("address2")
        @Expose
        private String address2;

        @SerializedName("country")
        @Expose
        private String country;

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
        }

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getLicenseNumber() {
            return licenseNumber;
        }

        public void setLicenseNumber(String licenseNumber) {
            this.licenseNumber = licenseNumber;
        }

        public String getAddress1() {
            return address1;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

    }


    /**
     * Mirrors a full store payload nested under "result". Fields whose JSON type varies are
     * declared Object, so Gson accepts a string, number, object or null there instead of failing.
     */
    public class Result {

        @SerializedName("images")
        @Expose
        private List<Image> images = null;
        @SerializedName("storeName")
        @Expose
        private String storeName;
        /**
         * Declared Object and defaulting to "", so callers must check the runtime type before
         * treating it as text.
         */
        @SerializedName("phone2")
        @Expose
        private Object phone2 = "";
        @SerializedName("layoutWidth")
        @Expose
        private Integer layoutWidth;
        @SerializedName("layoutHeight")
        @Expose
        private Integer layoutHeight;
        @SerializedName("lTime")
        @Expose
        private String lTime;
        @SerializedName("pinCode")
        @Expose
        private String pinCode;
        @SerializedName("email")
        @Expose
        private String email;
        @SerializedName("operationTime")
        @Expose
        private List<OperationTime> operationTime = null;
        @SerializedName("businessInfo")
        @Expose
        private BusinessInfo businessInfo;
        @SerializedName("lastmodifyDate")
        @Expose
        private String lastmodifyDate;
        @SerializedName("createDate")
        @Expose
        private String createDate;
        @SerializedName("ownerId")
        @Expose
        private String ownerId;
        @SerializedName("storeId")
        @Expose
        private String storeId;
        /**
         * Holds the coordinates as a List, while StoreItem itself holds them as a String array.
         */
        @SerializedName("longitude")
        @Expose
        private List<String> longitude = null;
        @SerializedName("franchiseCode")
        @Expose
        private Object franchiseCode;
        @SerializedName("phone")
        @Expose
        private String phone = "";
        @SerializedName("openLocation")
        @Expose
        private Boolean openLocation;
        /**
         * Washer and dryer entries are typed Integer here, while StoreItem holds them as String
         * arrays.
         */
        @SerializedName("washers")
        @Expose
        private List<Integer> washers = null;
        @SerializedName("dryers")
        @Expose
        private List<Integer> dryers = null;
        @SerializedName("address")
        @Expose
        private Address address;
        @SerializedName("paymentCode")
        @Expose
        private Object paymentCode;
        @SerializedName("merchantHashKey")
        @Expose
        private Object merchantHashKey;
        @SerializedName("merchantEncKey")
        @Expose
        private Object merchantEncKey;
        @SerializedName("encodeKey")
        @Expose
        private Object encodeKey;
        @SerializedName("options")
        @Expose
        private Object options;
        @SerializedName("isHolidayUsed")
        @Expose
        private String isHolidayUsed;
        @SerializedName("dayOff")
        @Expose
        private List<String> dayOff = null;
        @SerializedName("isPGEnable")
        @Expose
        private Boolean isPGEnable;
        @SerializedName("isReservationEnable")
        @Expose
        private Boolean isReservationEnable;
        @SerializedName("emails")
        @Expose
        private List<String> emails = null;
        @SerializedName("currency")
        @Expose
        private Object currency;
        @SerializedName("country")
        @Expose
        private String country;
        @SerializedName("introduction")
        @Expose
        private Object introduction;
        @SerializedName("information")
        @Expose
        private String information;

        public List<Image> getImages() {
            return images;
        }

        public void setImages(List<Image> images) {
            this.images = images;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public Object getPhone2() {
            return phone2;
        }

        public void setPhone2(Object phone2) {
            this.phone2 = phone2;
        }

        public Integer getLayoutWidth() {
            return layoutWidth;
        }

        public void setLayoutWidth(Integer layoutWidth) {
            this.layoutWidth = layoutWidth;
        }

        public Integer getLayoutHeight() {
            return layoutHeight;
        }

        public void setLayoutHeight(Integer layoutHeight) {
            this.layoutHeight = layoutHeight;
        }

        public String getlTime() {
            return lTime;
        }

        public void setlTime(String lTime) {
            this.lTime = lTime;
        }

        public String getPinCode() {
            return pinCode;
        }

        public void setPinCode(String pinCode) {
            this.pinCode = pinCode;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public List<OperationTime> getOperationTime() {
            return operationTime;
        }

        public void setOperationTime(List<OperationTime> operationTime) {
            this.operationTime = operationTime;
        }

        public BusinessInfo getBusinessInfo() {
            return businessInfo;
        }

        public void setBusinessInfo(BusinessInfo businessInfo) {
            this.businessInfo = businessInfo;
        }

        public String getLastmodifyDate() {
            return lastmodifyDate;
        }

        public void setLastmodifyDate(String lastmodifyDate) {
            this.lastmodifyDate = lastmodifyDate;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public List<String> getLongitude() {
            return longitude;
        }

        public void setLongitude(List<String> longitude) {
            this.longitude = longitude;
        }

        public Object getFranchiseCode() {
            return franchiseCode;
        }

        public void setFranchiseCode(Object franchiseCode) {
            this.franchiseCode = franchiseCode;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Boolean getOpenLocation() {
            return openLocation;
        }

        /**
         * Like StoreItem.setOpenLocation, it returns the value it was given.
         */
        public Boolean setOpenLocation(Boolean openLocation) {
            this.openLocation = openLocation;
            return openLocation;
        }

        public List<Integer> getWashers() {
            return washers;
        }

        public void setWashers(List<Integer> washers) {
            this.washers = washers;
        }

        public List<Integer> getDryers() {
            return dryers;
        }

        public void setDryers(List<Integer> dryers) {
            this.dryers = dryers;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public Object getPaymentCode() {
            return paymentCode;
        }

        public void setPaymentCode(Object paymentCode) {
            this.paymentCode = paymentCode;
        }

        public Object getMerchantHashKey() {
            return merchantHashKey;
        }

        public void setMerchantHashKey(Object merchantHashKey) {
            this.merchantHashKey = merchantHashKey;
        }

        public Object getMerchantEncKey() {
            return merchantEncKey;
        }

        public void setMerchantEncKey(Object merchantEncKey) {
            this.merchantEncKey = merchantEncKey;
        }

        public Object getEncodeKey() {
            return encodeKey;
        }

        public void setEncodeKey(Object encodeKey) {
            this.encodeKey = encodeKey;
        }

        public Object getOptions() {
            return options;
        }

        public void setOptions(Object options) {
            this.options = options;
        }

        public String getIsHolidayUsed() {
            return isHolidayUsed;
        }

        public void setIsHolidayUsed(String isHolidayUsed) {
            this.isHolidayUsed = isHolidayUsed;
        }

        public List<String> getDayOff() {
            return dayOff;
        }

        public void setDayOff(List<String> dayOff) {
            this.dayOff = dayOff;
        }

        public Boolean getIsReservationEnable() {
            return isReservationEnable;
        }

        public void setIsReservationEnable(Boolean isReservationEnable) {
            this.isReservationEnable = isReservationEnable;
        }

        public List<String> getEmails() {
            return emails;
        }

        public void setEmails(List<String> emails) {
            this.emails = emails;
        }

        public Object getCurrency() {
            return currency;
        }

        public void setCurrency(Object currency) {
            this.currency = currency;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public Object getIntroduction() {
            return introduction;
        }

        public void setIntroduction(Object introduction) {
            this.introduction = introduction;
        }

        public String getInformation() {
            return information;
        }

        public void setInformation(String information) {
            this.information = information;
        }

    }

}
