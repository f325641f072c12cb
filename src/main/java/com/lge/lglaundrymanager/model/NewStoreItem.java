/*
 * Holds one store's record, with JSON keys mapped onto fields through Gson annotations: a nested
 * Result tree for the reply's "result" object sits beside flat top-level fields. A Parcel
 * constructor and writeToParcel copy a subset of the flat fields in one fixed order, so the two
 * must always change together. Distance is kept twice: as a number that compareTo orders by, and
 * as display text built by getStrDistance. The washer and dryer adapters exist only when the
 * no-argument constructor ran, and sortData reorders and refreshes them.
 */
package com.lge.lglaundrymanager.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lge.lglaundrymanager.utils.CurrencySymbols;
import com.lge.lglaundrymanager.utils.LgeLog;

import java.util.Currency;
import java.util.List;

import app.laundry.ui.DeviceListAdapter2;

public class NewStoreItem implements Comparable<StoreItem>, Parcelable {
    private static final String TAG = "StoreItem";
    /**
     * Read and written only through getUpdated and setUpdated; it is not parceled, so a copy
     * rebuilt from a Parcel starts as false.
     */
    private boolean isUpdated = false;
    private long mAddedDate = 0;
    /**
     * Kept only through its getter and setter; it is not parceled and no other method here reads
     * it.
     */
    private double distanceFromCenter;
    /**
     * The number that compareTo orders by and getStrDistance formats as meters. It is not
     * parceled, so an unparceled copy holds 0 and formats as "0 m", while the parceled distance
     * text survives.
     */
    private double doubleDistance;

    /**
     * Filled from the JSON "result" key; neither the Parcel nor any method here copies its values
     * into the flat fields.
     */
    @Expose
    @SerializedName("result")
    private Result result;
    @Expose
    @SerializedName("resultCode")
    private String resultCode;

    /**
     * "USD" applies when the no-argument constructor ran and the JSON lacks the key; setCurrency
     * and the Parcel constructor also turn null into "USD".
     */
    @Expose
    @SerializedName("currency")
    private String currency = "USD";

    /**
     * The only constructor that creates the two adapters, and Gson uses a no-argument constructor
     * when one exists; the other constructors leave both adapters null.
     */
    public NewStoreItem() {
        mWasherListAdapter = new DeviceListAdapter2();
        mDryerListAdapter = new DeviceListAdapter2();
    }

    /**
     * Returns -1 only when this item is strictly closer, else 1, so it never returns 0; two items
     * at 500 each give 1 whichever side is compared.
     */
    @Override
    public int compareTo(StoreItem storeItem) {
        if (this.getDoubleDistance() < storeItem.getDoubleDistance()) {
            return -1;
        } else {
            return 1;
        }
    }
    /**
     * Stores the number and rebuilds the cached text in one step; for example 2500 yields "2.50
     * km". setDoubleDistance changes only the number and leaves the text stale.
     */
    public void setDistance(double dis){
        this.doubleDistance=dis;
        distance=getStrDistance();
    }
    /**
     * Replaces only the display text; doubleDistance and therefore compareTo are unaffected.
     */
    public void setDistance(String distance) {
        this.distance = distance;
    }

    /**
     * Reads in exactly the order writeToParcel writes, since a Parcel has no field names and one
     * shifted read misaligns every later value. result, resultCode, doubleDistance,
     * distanceFromCenter, isUpdated, deviceId and strAdd are not carried, and both adapters stay
     * null.
     */
    protected NewStoreItem(Parcel in) {
        mAddedDate = in.readLong();
        lastmodifyDate = in.readString();
        createDate = in.readString();
        pinCode = in.readString();
        onwerId = in.readString();
        storeId=in.readString();
        longitude = in.createStringArray();
        franchiseCode = in.readString();
        email = in.readString();
        name = in.readString();
        phone= in.readString();
        washers=in.createStringArray();
        dryers=in.createStringArray();
        // Uses AddressItem's class loader to rebuild the object written by writeParcelable.
        address = in.readParcelable(AddressItem.class.getClassLoader());
        paymentCode=in.readString();
        merchantHashKey=in.readString();
        merchantEncKey=in.readString();
        encodeKey=in.readString();
        String pgInfoStr = in.readString();
        // pgInfo crosses the Parcel as JSON text and is parsed back into a tree; a null written
        // string comes back as null.
        pgInfo = pgInfoStr != null ? new JsonParser().parse(pgInfoStr) : null;
        String currencyStr = in.readString();
        // Keeps currency non-null, as setCurrency does.
        currency = currencyStr != null ? currencyStr : "USD";
        distance=in.readString();
        introduction = in.readString();
        information = in.readString();
    }

    public String getPhone() {
        return phone;
    }

    public AddressItem getAddress() {
        return address;
    }
    public String getIntroduction() { return introduction; }
    public String getInformation() { return information; }

    /**
     * Leaves both adapters null; this is the only place strAdd is set.
     */
    public NewStoreItem(String pinCode, String strName, String strAdd) {
        this.pinCode = pinCode;
        this.name = strName;
        this.strAdd = strAdd;
    }
    /**
     * Sets only the id and name; the adapters stay null and currency keeps its "USD" initializer.
     */
    public NewStoreItem(String storeId,String name){
        this.storeId=storeId;
        this.name=name;
    }


    /**
     * Android calls this to rebuild items and arrays from a Parcel; the class needs it to be used
     * as a Parcelable.
     */
    public static final Creator<NewStoreItem> CREATOR = new Creator<NewStoreItem>() {
        @Override
        public NewStoreItem createFromParcel(Parcel in) {
            return new NewStoreItem(in);
        }

        @Override
        public NewStoreItem[] newArray(int size) {
            return new NewStoreItem[size];
        }
    };

    public long getAddedDate() {
        return mAddedDate;
    }

    public void setAddedDate(long addedDate) {
        mAddedDate = addedDate;
    }

    /**
     * 0 marks that the Parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }
    public String getLastmodifyDate() {
        return lastmodifyDate;
    }


    public String getCreateDate() {
        return createDate;
    }



    public String getPinCode() {
        return pinCode;
    }



    public String getOnwerId() {
        return onwerId;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getFranchiseCode() {
        return franchiseCode;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns "" instead of null, so callers can use the name without a null check.
     */
    public String getName() {
        if(name==null)return "";
        return name;
    }

    public String[] getWashers() {
        return washers;
    }

    public String[] getDryers() {
        return dryers;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getMerchantHashKey() {
        return merchantHashKey;
    }

    public String getMerchantEncKey() {
        return merchantEncKey;
    }

    public String getEncodeKey() {
        return encodeKey;
    }

    public JsonElement getPgInfo() {
        return pgInfo;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * Looks the code up in the CurrencySymbols map first and only then asks java.util.Currency.
     * Currency.getInstance throws IllegalArgumentException for a code that is not ISO 4217, so an
     * unknown code that is also missing from the map fails here instead of returning text.
     */
    public String getCurrencySymbol() {
        String returnCurrencyStr = (String) CurrencySymbols.CURRENCY_SYMBOLS.get(currency);
        if (returnCurrencyStr == null) {
            LgeLog.d(TAG, "The currency symbol does not exist in CurrencyUtil HashMap.");

            // fall back to the symbol known to the platform
            returnCurrencyStr = Currency.getInstance(currency).getSymbol();
        }
        LgeLog.d(TAG, "Currency Symbol=" + returnCurrencyStr);
        return returnCurrencyStr;
    }

    public double getDoubleDistance()
    {
        return doubleDistance;
    }
    /**
     * Formats doubleDistance as text. Under 1000 it gives whole meters, 850.7 gives "850 m"; from
     * 1000 below 1000000 it gives two decimals of the value divided by 1000, 2500 gives "2.50 km";
     * above that it gives whole units, 1500000 gives "1500 km". String.format uses the default
     * locale, so the decimal mark can be a comma.
     */
    public String getStrDistance()
    {
        // The int cast truncates toward zero, so any value above -2 and up to -1 gives "".
        if((int)doubleDistance==-1)return "";
        double meters=doubleDistance/1000;
        // Other negatives also land here, for example -5 gives "-5 m".
        if(doubleDistance<1000)return String.format("%d",(int)doubleDistance)+" m";
        else if(doubleDistance>=1000&&doubleDistance<1000000)
            return String.format("%.2f",meters)+" km";
        else if(doubleDistance>=1000000)
            return String.format("%d",(int)meters)+" km";
        // Reached only for NaN: (int)NaN is 0, which passes the first check, and every comparison
        // with NaN is false.
        return "";
    }
    public String getDistance() {
        return distance;
    }

    @Expose
    @SerializedName("lastmodifyDate")
    private String lastmodifyDate;
    @Expose
    @SerializedName("createDate")
    private String createDate;

    @Expose
    @SerializedName("pinCode")
    private String pinCode;

    @Expose
    @SerializedName("onwerId")
    private String onwerId;
    @Expose
    @SerializedName("storeId")
    private String storeId;


    /**
     * Holds both coordinates as strings: getLatLng reads element 0 as latitude and element 1 as
     * longitude.
     */
    @Expose
    @SerializedName("longitude")
    private String[] longitude;

    @Expose
    @SerializedName("franchiseCode")
    private String franchiseCode;

    @Expose
    @SerializedName("email")
    private String email;

    /**
     * The JSON key is "storeName", not "name".
     */
    @Expose
    @SerializedName("storeName")
    private String name;
    @Expose
    @SerializedName("phone")
    private String phone;

    @Expose
    @SerializedName("washers")
    private String[] washers;
    @Expose
    @SerializedName("dryers")
    private String[] dryers;

    @Expose
    @SerializedName("address")
    private AddressItem address;
    @Expose
    @SerializedName("introduction")
    private String introduction;
    @Expose
    @SerializedName("information")
    private String information;
    private String distance;
    @Expose
    @SerializedName("paymentCode")
    private String paymentCode;
    @Expose
    @SerializedName("merchantHashKey")
    private String merchantHashKey;
    @Expose
    @SerializedName("merchantEncKey")
    private String merchantEncKey;
    @Expose
    @SerializedName("encodeKey")
    private String encodeKey;
    /**
     * Kept as a raw JSON tree, so any shape the server sends is accepted and callers must inspect
     * it.
     */
    @Expose
    @SerializedName("pgInfo")
    private JsonElement pgInfo;

    public void setDoubleDistance(double doubleDistance) {
        this.doubleDistance = doubleDistance;
    }

    public double getDistanceFromCenter() {
        return distanceFromCenter;
    }

    public void setDistanceFromCenter(double distanceFromCenter) {
        this.distanceFromCenter = distanceFromCenter;
    }

    /**
     * Parses both strings on every call. It throws NullPointerException if longitude is null,
     * ArrayIndexOutOfBoundsException if it has fewer than two entries, and NumberFormatException
     * if an entry is not numeric.
     */
    public LatLng getLatLng() {
        return new LatLng(Double.parseDouble(getLongitude()[0]),
                Double.parseDouble(getLongitude()[1]));
    }

    public String[] getLongitude() {
        return longitude;
    }

    /**
     * Has no annotations and is not parceled.
     */
    private String deviceId;

    /**
     * Gson skips transient fields by default and writeToParcel omits these, so only the
     * no-argument constructor ever sets them.
     */
    private transient DeviceListAdapter2 mWasherListAdapter;
    private transient DeviceListAdapter2 mDryerListAdapter;

    public DeviceListAdapter2 getDryerListAdapter() {
        return mDryerListAdapter;
    }

    public DeviceListAdapter2 getWasherListAdapter() {
        return mWasherListAdapter;
    }

    public boolean getUpdated() {
        return isUpdated;
    }

    public void setUpdated(boolean updated) {
        isUpdated = updated;
    }

    /**
     * Calls sortItems and then refreshOnUiThread on each adapter that exists; the null checks let
     * items built by the other constructors or from a Parcel pass through untouched.
     */
    public void sortData() {
        if (mWasherListAdapter != null) {
            mWasherListAdapter.sortItems();
            mWasherListAdapter.refreshOnUiThread();
        }
        if (mDryerListAdapter != null) {
            mDryerListAdapter.sortItems();
            mDryerListAdapter.refreshOnUiThread();
        }
    }
    public void setDeviceId(String id) {
        deviceId = id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Stores a copy, so later changes to the caller's array don't reach this item; a null argument
     * throws NullPointerException.
     */
    public void setDryers(String[] dryers) {
        this.dryers = dryers.clone();
    }
    /**
     * Each entry of Result's operationTime list; is24Hours is held as a String, not a boolean.
     */
    public class OperationTime {

        @Expose
        @SerializedName("dayOfWeek")
        private List<String> dayOfWeek;
        @Expose
        @SerializedName("startTime")
        private String startTime;
        @Expose
        @SerializedName("endTime")
        private String endTime;
        @Expose
        @SerializedName("is24Hours")
        private String is24Hours;

        public List<String> getDayOfWeek() {
            return dayOfWeek;
        }

        public void setDayOfWeek(List<String> dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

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

        public String getIs24Hours() {
            return is24Hours;
        }

        public void setIs24Hours(String is24Hours) {
            this.is24Hours = is24Hours;
        }

    }

    /**
     * The write order must match the Parcel constructor field for field. Null strings and arrays
     * are written as null and read back as null.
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
        dest.writeStringArray(washers);
        dest.writeStringArray(dryers);
        dest.writeParcelable(address, flags);
        dest.writeString(paymentCode);
        dest.writeString(merchantHashKey);
        dest.writeString(merchantEncKey);
        dest.writeString(encodeKey);
        // A JsonElement can't go into a Parcel directly, so its JSON text is written instead.
        dest.writeString(pgInfo != null ? pgInfo.toString() : null);
        dest.writeString(currency);
        dest.writeString(distance);
        dest.writeString(introduction);
        dest.writeString(information);
    }
    /**
     * Gson fills this tree from the "result" key. Object-typed fields receive whatever Gson builds
     * for the JSON value (String, Double, Boolean, List or Map), so callers must check the runtime
     * type. washers and dryers are Integer lists here, unlike the outer String arrays.
     */
    public class Result {

        @Expose
        @SerializedName("storeId")
        private String storeId;
        @Expose
        @SerializedName("storeName")
        private String storeName;
        @Expose
        @SerializedName("phone")
        private String phone;
        @Expose
        @SerializedName("phone2")
        private Object phone2;
        @Expose
        @SerializedName("address")
        private Address address;
        @Expose
        @SerializedName("ownerId")
        private String ownerId;
        @Expose
        @SerializedName("pinCode")
        private String pinCode;
        @Expose
        @SerializedName("email")
        private String email;
        @Expose
        @SerializedName("emails")
        private List<String> emails = null;
        @Expose
        @SerializedName("options")
        private Object options;
        @Expose
        @SerializedName("currency")
        private Object currency;
        @Expose
        @SerializedName("country")
        private String country;
        @Expose
        @SerializedName("layoutWidth")
        private Integer layoutWidth;
        @Expose
        @SerializedName("layoutHeight")
        private Integer layoutHeight;
        @Expose
        @SerializedName("isReservationEnable")
        private Boolean isReservationEnable;
        @Expose
        @SerializedName("dayOff")
        private List<String> dayOff = null;
        @Expose
        @SerializedName("lTime")
        private String lTime;
        @Expose
        @SerializedName("isHolidayUsed")
        private String isHolidayUsed;
        @Expose
        @SerializedName("businessInfo")
        private BusinessInfo businessInfo;
        @Expose
        @SerializedName("paymentCode")
        private Object paymentCode;
        @Expose
        @SerializedName("merchantHashKey")
        private Object merchantHashKey;
        @Expose
        @SerializedName("merchantEncKey")
        private Object merchantEncKey;
        @Expose
        @SerializedName("franchiseCode")
        private Object franchiseCode;
        @Expose
        @SerializedName("encodeKey")
        private Object encodeKey;
        @Expose
        @SerializedName("information")
        private String information;
        @Expose
        @SerializedName("images")
        private List<Image> images = null;
        @Expose
        @SerializedName("longitude")
        private List<String> longitude = null;
        @Expose
        @SerializedName("washers")
        private List<Integer> washers = null;
        @Expose
        @SerializedName("dryers")
        private List<Integer> dryers = null;
        @Expose
        @SerializedName("operationTime")
        private List<OperationTime> operationTime = null;
        @Expose
        @SerializedName("createDate")
        private String createDate;
        @Expose
        @SerializedName("lastmodifyDate")
        private String lastmodifyDate;
        @Expose
        @SerializedName("introduction")
        private Object introduction;

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getStoreName() {
            return storeName;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public Object getPhone2() {
            return phone2;
        }

        public void setPhone2(Object phone2) {
            this.phone2 = phone2;
        }

        public Address getAddress() {
            return address;
        }

        public void setAddress(Address address) {
            this.address = address;
        }

        public String getOwnerId() {
            return ownerId;
        }

        public void setOwnerId(String ownerId) {
            this.ownerId = ownerId;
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

        public List<String> getEmails() {
            return emails;
        }

        public void setEmails(List<String> emails) {
            this.emails = emails;
        }

        public Object getOptions() {
            return options;
        }

        public void setOptions(Object options) {
            this.options = options;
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

        public Boolean getIsReservationEnable() {
            return isReservationEnable;
        }

        public void setIsReservationEnable(Boolean isReservationEnable) {
            this.isReservationEnable = isReservationEnable;
        }

        public List<String> getDayOff() {
            return dayOff;
        }

        public void setDayOff(List<String> dayOff) {
            this.dayOff = dayOff;
        }

        public String getlTime() {
            return lTime;
        }

        public void setlTime(String lTime) {
            this.lTime = lTime;
        }

        public String getIsHolidayUsed() {
            return isHolidayUsed;
        }

        public void setIsHolidayUsed(String isHolidayUsed) {
            this.isHolidayUsed = isHolidayUsed;
        }

        public BusinessInfo getBusinessInfo() {
            return businessInfo;
        }

        public void setBusinessInfo(BusinessInfo businessInfo) {
            this.businessInfo = businessInfo;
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

        public Object getFranchiseCode() {
            return franchiseCode;
        }

        public void setFranchiseCode(Object franchiseCode) {
            this.franchiseCode = franchiseCode;
        }

        public Object getEncodeKey() {
            return encodeKey;
        }

        public void setEncodeKey(Object encodeKey) {
            this.encodeKey = encodeKey;
        }

        public String getInformation() {
            return information;
        }

        public void setInformation(String information) {
            this.information = information;
        }

        public List<Image> getImages() {
            return images;
        }

        public void setImages(List<Image> images) {
            this.images = images;
        }

        public List<String> getLongitude() {
            return longitude;
        }

        public void setLongitude(List<String> longitude) {
            this.longitude = longitude;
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

        public List<OperationTime> getOperationTime() {
            return operationTime;
        }

        public void setOperationTime(List<OperationTime> operationTime) {
            this.operationTime = operationTime;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getLastmodifyDate() {
            return lastmodifyDate;
        }

        public void setLastmodifyDate(String lastmodifyDate) {
            this.lastmodifyDate = lastmodifyDate;
        }

        public Object getIntroduction() {
            return introduction;
        }

        public void setIntroduction(Object introduction) {
            this.introduction = introduction;
        }

    }
    /**
     * Address shape used only inside Result; the outer address field uses AddressItem instead.
     */
    public class Address {

        @Expose
        @SerializedName("address1")
        private String address1;
        @Expose
        @SerializedName("city")
        private String city;
        @Expose
        @SerializedName("states")
        private String states;
        @Expose
        @SerializedName("zipcode")
        private String zipcode;
        @Expose
        @SerializedName("address2")
        private String address2;

        public String getAddress1() {
            return address1;
        }

        public void setAddress1(String address1) {
            this.address1 = address1;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getStates() {
            return states;
        }

        public void setStates(String states) {
            this.states = states;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }

        public String getAddress2() {
            return address2;
        }

        public void setAddress2(String address2) {
            this.address2 = address2;
        }

    }

    /**
     * One entry of Result's images list.
     */
    public class Image {

        @Expose
        @SerializedName("url")
        private String url;
        @Expose
        @SerializedName("alternativeText")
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
     * The businessInfo object inside Result.
     */
    public class BusinessInfo {

        @Expose
        @SerializedName("businessName")
        private String businessName;
        @Expose
        @SerializedName("ownerName")
        private String ownerName;
        @Expose
        @SerializedName("licenseNumber")
        private String licenseNumber;
        @Expose
        @SerializedName("address1")
        private String address1;
        @Expose
        @SerializedName("address2")
        private String address2;

        public String getBusinessName() {
            return businessName;
        }

        public void setBusinessName(String businessName) {
            this.businessName = businessName;
        }

        public String getOwnerName() {
            return ownerName;
        }

        public void setOwnerName(String ownerName) {
            this.ownerName = ownerName;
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
     * Null unless Gson filled it or setResult was called; a copy rebuilt from a Parcel always has
     * null here.
     */
    public Result getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    /**
     * Copies the array like setDryers; a null argument throws NullPointerException.
     */
    public void setWashers(String[] washers) {
        this.washers = washers.clone();
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }
    /**
     * Set only by the three-argument constructor; it is not parceled or mapped to JSON.
     */
    private String strAdd;

    public String getStrAdd() {
        return strAdd;
    }
    /**
     * Replaces null with "USD", so currency never becomes null through this setter.
     */
    public void setCurrency(String currency) {
        this.currency = (currency == null) ? "USD" : currency;
    }


    /**
     * Stores the caller's array without copying, unlike setWashers and setDryers, so later changes
     * to that array change what getLatLng reads.
     */
    public void setLongitude(String[] longitude) {
        this.longitude = longitude;
    }
}
