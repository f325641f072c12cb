/*
 * Models one laundry machine that Gson builds from a device listing, holding a nested snapshot of
 * live machine state that later JSON pushes patch in place. update(JsonObject) on the outer item
 * sets the online flag and timestamp, then passes the washerDryer sub-object to
 * WasherDryer.update. That method reads washer-only or dryer-only keys depending on the device
 * type, and clears stored payment records when a cycle ends or returns to an unselected initial
 * state. The outer getters mostly delegate into the snapshot, choosing between washer fields,
 * dryer fields, and a separate path for the two Kepler model names, whose prices come from stored
 * preferences or a fixed fallback. Courses are expressed as string resource ids, which cost
 * lookups and availability checks compare against.
 */
package com.lge.lglaundrymanager.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.ErrorCode;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;

import java.util.Locale;

/**
 * Most getters that read machine state dereference snapshot without a check, so an item needs a
 * snapshot before they run; only isOnline and getRemain test it for null.
 */
public class DeviceItem {
  /**
   * Top-level keys that update(JsonObject) reads directly into the snapshot.
   */
  private static final String SNAPSHOT_ONLINE = "online";
  private static final String SNAPSHOT_TIMESTAMP = "timestamp";
  /**
   * Compared case-insensitively with getState, so "initial" and "INITIAL" both count as idle in
   * the availability and standby checks.
   */
  private static final String WASHER_DRYER_STATE_INITIAL = "INITIAL";
  /**
   * Values of the washerDryer local field that enable the extra-dry dryer course list in
   * isExtraDry; getLocal also maps them to Korean and Philippine locales.
   */
  private static final String WASHER_DRYER_EXTRA_DRY_KOREA = "korea";
  private static final String WASHER_DRYER_EXTRA_DRY_PHILIPPINE = "philippine";
  /**
   * Lowercased and used as a substring test in isPayDoneCheckByDeviceInfo, so any state text
   * containing "error" in any case matches.
   */
  private static final String WASHER_DRYER_ERROR = "ERROR";
  /**
   * Default from getError and getErrorCode when the device reported nothing; getErrorInfo
   * upper-cases it and looks it up as ErrorCode.ERROR_NO, so a missing error means no error.
   */
  private static final String WASHER_DRYER_ERROR_NO = "ERROR_NO";
  /**
   * getPayStatus falls back to IMPOSSIBLE when isPayment was never received, while getIsReserve
   * falls back to POSSIBLE.
   */
  private static final String WASHER_DRYER_ISPAYSTATUS_POSSIBLE = "POSSIBLE";
  private static final String WASHER_DRYER_ISPAYSTATUS_IMPOSSIBLE = "IMPOSSIBLE";
  /**
   * Serves both as the JSON key read in WasherDryer.update and as the field's serialized name.
   */
  private static final String WASHER_DRYER_ISRESERVE = "isReserve";

  /**
   * Substituted, and stored back, when a course field is null, which makes the course getters
   * return course_not_selected.
   */
  private static final String WASHER_DRYER_COURSE_NOT_SELECTED = "NOT_SELECTED";
  /**
   * Compared against the H4CS field; when equal, the Hot and 90 courses display as the hygiene
   * course.
   */
  private static final String WASHER_DRYER_HYGENE_TYPE_ON = "ON";
  /**
   * Both the JSON key read in update and the exact value getCourseList tests; only a HeaterType of
   * exactly "HeaterType" selects the heater course list.
   */
  private static final String WASHER_DRYER_HEATER_TYPE = "HeaterType";
  private static final String WASHER_DRYER_HEATER_TYPE_NONHEATER = "NonHeaterType";
  /**
   * Washer CourseNum values mapped to display strings by WasherDryer.getCourse.
   */
  private static final String WASHER_DRYER_COURSE_NUM_HOT = "Hot";
  private static final String WASHER_DRYER_COURSE_NUM_WARM = "Warm";
  private static final String WASHER_DRYER_COURSE_NUM_COLD = "Cold";
  private static final String WASHER_DRYER_COURSE_NUM_DELICATE = "Delicate";
  private static final String WASHER_DRYER_COURSE_NUM_30 = "30";
  private static final String WASHER_DRYER_COURSE_NUM_40 = "40";
  private static final String WASHER_DRYER_COURSE_NUM_60 = "60";
  private static final String WASHER_DRYER_COURSE_NUM_75 = "75";
  private static final String WASHER_DRYER_COURSE_NUM_90 = "90";
  /**
   * Dryer course values mapped by getCourseforDryer and by getTopOffTime.
   */
  private static final String WASHER_DRYER_COURSE_LOW_TEMP = "LOW_TEMP";
  private static final String WASHER_DRYER_COURSE_MED_TEMP = "MED_TEMP";
  private static final String WASHER_DRYER_COURSE_HI_TEMP = "HI_TEMP";
  private static final String WASHER_DRYER_COURSE_COOLING = "COOLING";

  /**
   * Device type codes compared exactly by isWasher and isDryer.
   */
  private static final String DEVICE_TYPE_WASHER = "211";
  private static final String DEVICE_TYPE_DRYER = "212";

  /**
   * Model names that get fixed six-course lists, preference-based prices, and hour/minute time
   * fields in place of the generic washer and dryer paths.
   */
  private static final String KEPLER_WASHER_MODELNAME = "F21KX_PAY";
  private static final String KEPLER_DRYER_MODELNAME = "RH16KX_C";

  private static final int HOUR_TO_MIN = 60;
  /**
   * Length of the washer cost array and of both Kepler cost arrays; getDryerCost uses courseNum -
   * 2, giving four slots.
   */
  private static final int courseNum = 6;
  /**
   * Fallback per-course Kepler price, used when no cost is stored in preferences.
   */
  private static final int keplerPrice = 4000;

  @SerializedName("alias")
  @Expose
  private String alias;
  @SerializedName("ciphertext")
  @Expose
  private String ciphertext;
  @SerializedName("deviceType")
  @Expose
  private String deviceType;
  @SerializedName("channel")
  @Expose
  private String channel;
  @SerializedName("snapshot")
  @Expose
  private Snapshot snapshot;
  @SerializedName("publicKey")
  @Expose
  private String publicKey;
  @SerializedName("deviceId")
  @Expose
  private String deviceID;
  @SerializedName("modelNm")
  @Expose
  private String modelNm;
  @SerializedName("local")
  @Expose
  private String local = "";
  @SerializedName("countryCode")
  @Expose
  private String countryCode;
  @SerializedName("count")
  @Expose
  private long count;
  @SerializedName("createdAt")
  @Expose
  private String createdAt;
  @SerializedName("cost")
  @Expose
  private long cost;
  @SerializedName("appVersion")
  @Expose
  private String appVersion;
  @SerializedName("userNo")
  @Expose
  private String userNo;
  /**
   * Has no serialization annotations, so it is held only in memory and is changed only through
   * setPaidStatus.
   */
  private String paidStatus = "";
  private String storeId;
  /**
   * Flag on the app side only, read and written by isReserved and setReserved; it is not derived
   * from the device's reservedMode or isReserve fields.
   */
  private boolean reserved = false;
  /**
   * Written by isPayDoneCheckByDeviceInfo and read back by isStandby during the next call, so one
   * check's result carries into the next. For example, after a WASHING check sets it true, a later
   * INITIAL state with no course still reports paid; it drops to false only once the state leaves
   * INITIAL without matching another running state.
   */
  private boolean completePaymentByUser = false;

  /**
   * Live status block for the device, patched in place by update(JsonObject) rather than replaced.
   */
  public static class Snapshot {

    @SerializedName("washerDryer")
    @Expose
    private WasherDryer washerDryer;
    @SerializedName("online")
    @Expose
    private boolean online = false;
    @SerializedName("timestamp")
    @Expose
    private long timestamp;

    /**
     * Creates an empty WasherDryer on first access, so callers through this getter never receive
     * null. Methods that read the washerDryer field directly skip this creation.
     */
    public WasherDryer getWasherDryer() {
      if (washerDryer == null) {
        washerDryer = new WasherDryer();
      }

      return washerDryer;
    }

    public boolean isOnline() {
      return online;
    }

    public void setOnline(boolean online) {
      this.online = online;
    }
  }

  /**
   * Holds both washer-style keys (capitalized, e.g. CurState, CourseNum, RegularPriceCourseN) and
   * dryer-style keys (lowercase process, course, regularPriceCourseN). update fills only the set
   * that matches the device type, so fields of the other kind keep their defaults.
   */
  public static class WasherDryer {

    /**
     * Dryer cycle times per course; only course 2 is exposed through DeviceItem.
     */
    @SerializedName("regularPriceCycleTimeCourse1")
    @Expose
    private int regularPriceCycleTimeCourse1;
    @SerializedName("regularPriceCycleTimeCourse2")
    @Expose
    private int regularPriceCycleTimeCourse2;
    @SerializedName("regularPriceCycleTimeCourse3")
    @Expose
    private int regularPriceCycleTimeCourse3;
    @SerializedName("regularPriceCycleTimeCourse4")
    @Expose
    private int regularPriceCycleTimeCourse4;
    /**
     * Washer remaining time, split into hours and minutes; getRemain combines them as hours*60 +
     * minutes.
     */
    @SerializedName("RemainHour")
    @Expose
    private long remainHour;
    @SerializedName("RemainMin")
    @Expose
    private long remainMin;
    /**
     * Dryer remaining time as a single minute count; DeviceItem splits it with /60 and %60.
     */
    @SerializedName("remainTime")
    @Expose
    private long remainTime;
    /**
     * Lowercased and stored back by getLocal and getCurrencyFractionDigits; the empty default
     * keeps toLowerCase from failing before any update arrives.
     */
    @SerializedName("local")
    @Expose
    private String local = "";
    @SerializedName("startMoney")
    @Expose
    private long startMoney;
    /**
     * Dryer special price used for any course whose own special price is 0.
     */
    @SerializedName("specialPrice")
    @Expose
    private long specialPrice;
    @SerializedName("specialPriceCourse1")
    @Expose
    private long specialPriceCourse1;
    @SerializedName("specialPriceCourse2")
    @Expose
    private long specialPriceCourse2;
    @SerializedName("specialPriceCourse3")
    @Expose
    private long specialPriceCourse3;
    @SerializedName("specialPriceCourse4")
    @Expose
    private long specialPriceCourse4;
    /**
     * For washers, special prices apply only when this is exactly "ON".
     */
    @SerializedName("specialDayMode")
    @Expose
    private String specialDayMode = "";
    /**
     * Returned raw by getHygene and compared with "ON"; the empty default makes that comparison
     * false rather than failing.
     */
    @SerializedName("H4CS")
    @Expose
    private String H4CS = "";
    @SerializedName("specialPriceDay_OnOff")
    @Expose
    private String specialPriceDay_OnOff = "";
    /**
     * For dryers, "ON" selects special prices; the empty default keeps getDryerCost's equals call
     * from failing.
     */
    @SerializedName("specialCourseRun")
    @Expose
    private String specialCourseRun = "";
    /**
     * Dryer regular price used for any course whose own regular price is 0.
     */
    @SerializedName("regularPrice")
    @Expose
    private long regularPrice;
    @SerializedName("regularPriceCourse1")
    @Expose
    private long regularPriceCourse1;
    @SerializedName("regularPriceCourse2")
    @Expose
    private long regularPriceCourse2;
    @SerializedName("regularPriceCourse3")
    @Expose
    private long regularPriceCourse3;
    @SerializedName("regularPriceCourse4")
    @Expose
    private long regularPriceCourse4;
    /**
     * An update carrying "OFF" here also removes the device's "reserved" entry from AlarmStore.
     */
    @SerializedName("reservedMode")
    @Expose
    private String reservedMode;
    /**
     * Dryer run state, the dryer counterpart of CurState, returned by getState for non-washers.
     */
    @SerializedName("process")
    @Expose
    private String process;
    @SerializedName("topOffFunc")
    @Expose
    private String topOffFunc;
    /**
     * Returned as-is by getRemainTopOffCnt.
     */
    @SerializedName("maxTopOffCount")
    @Expose
    private int maxTopOffCount = 0;
    /**
     * Top-off times by dryer course: course1 HI_TEMP, course2 MED_TEMP, course3 LOW_TEMP, course4
     * COOLING, per getTopOffTime.
     */
    @SerializedName("topOffTimeCourse1")
    @Expose
    private int topOffTimeCourse1 = 0;
    @SerializedName("topOffTimeCourse2")
    @Expose
    private int topOffTimeCourse2 = 0;
    @SerializedName("topOffTimeCourse3")
    @Expose
    private int topOffTimeCourse3 = 0;
    @SerializedName("topOffTimeCourse4")
    @Expose
    private int topOffTimeCourse4 = 0;
    @SerializedName("topOffPriceCourse1")
    @Expose
    private int topOffPriceCourse1 = 0;
    @SerializedName("topOffPriceCourse2")
    @Expose
    private int topOffPriceCourse2 = 0;
    @SerializedName("topOffPriceCourse3")
    @Expose
    private int topOffPriceCourse3 = 0;
    @SerializedName("topOffPriceCourse4")
    @Expose
    private int topOffPriceCourse4 = 0;
    /**
     * Dryer course value; it can also be overwritten locally through updateCourseNum.
     */
    @SerializedName("course")
    @Expose
    private String course;
    @SerializedName("Version")
    @Expose
    private int version;
    @SerializedName("CourseNum")
    @Expose
    private String CourseNum;
    /**
     * Multiplier applied to every device-reported price before it is returned. For example, a
     * stored price of 5 with ratingMoney 100 yields 500.
     */
    @SerializedName("ratingMoney")
    @Expose
    private long ratingMoney;
    /**
     * Dryer initial duration; getTotalTime turns 0 into -1.
     */
    @SerializedName("totalTime")
    @Expose
    private long totalTime;
    @SerializedName("PayType")
    @Expose
    private String payType = "";

    /**
     * Washer run state; getCurState returns "ERROR!!" while it is null.
     */
    @SerializedName("CurState")
    @Expose
    private String CurState;

    /**
     * Washer initial duration in minutes; getInitialMin turns 0 into -1.
     */
    @SerializedName("InitialMin")
    @Expose
    private long initialMin;

    /**
     * Hour/minute pairs read for all devices but combined only for Kepler models, as hours*60 +
     * minutes.
     */
    @SerializedName("initialTimeHour")
    @Expose
    private long initialTimeHour;

    @SerializedName("initialTimeMinute")
    @Expose
    private long initialTimeMinute;

    @SerializedName("remainTimeHour")
    @Expose
    private long remainTimeHour;

    @SerializedName("remainTimeMinute")
    @Expose
    private long remainTimeMinute;

    /**
     * Device payment status; getPayStatus defaults it to IMPOSSIBLE.
     */
    @SerializedName("isPayment")
    @Expose
    private String isPayment;

    @SerializedName("isReserve")
    @Expose
    private String isReserve;

    @SerializedName("HeaterType")
    @Expose
    private String HeaterType;

    /**
     * Super wash counts as on only when this and selected_addSupperWash are both "ON".
     */
    @SerializedName("isAddSupperWash")
    @Expose
    private String isAddSupperWash;

    @SerializedName("selected_addSupperWash")
    @Expose
    private String selected_addSupperWash;

    @SerializedName("AddSuperWashPrice")
    @Expose
    private long AddSuperWashPrice;

    /**
     * Device-reported payment amount, also overwritten locally by setPaymentMoney.
     */
    @SerializedName("paymentMoney")
    @Expose
    private long paymentMoney;

    /**
     * Dryer error text; washers use errorCode instead, and getErrorInfo picks one by device type.
     */
    @SerializedName("error")
    @Expose
    private String error;

    @SerializedName("ErrorCode")
    @Expose
    private String errorCode;

    /**
     * Washer regular price used for any course whose own RegularPriceCourseN is 0.
     */
    @SerializedName("RegularDefaultPrice")
    @Expose
    private long RegularDefaultPrice;

    /**
     * Washer per-course regular prices; getWasherCost puts course 6 into slot 4 and course 5 into
     * slot 5.
     */
    @SerializedName("RegularPriceCourse1")
    @Expose
    private long RegularPriceCourse1;

    @SerializedName("RegularPriceCourse2")
    @Expose
    private long RegularPriceCourse2;

    @SerializedName("RegularPriceCourse3")
    @Expose
    private long RegularPriceCourse3;

    @SerializedName("RegularPriceCourse4")
    @Expose
    private long RegularPriceCourse4;

    @SerializedName("RegularPriceCourse5")
    @Expose
    private long RegularPriceCourse5;

    @SerializedName("RegularPriceCourse6")
    @Expose
    private long RegularPriceCourse6;

    /**
     * Washer special price used for any course whose own SpecialPriceCourseN is 0.
     */
    @SerializedName("SpecialDefaultPrice")
    @Expose
    private long SpecialDefaultPrice;

    @SerializedName("SpecialPriceCourse1")
    @Expose
    private long SpecialPriceCourse1;

    @SerializedName("SpecialPriceCourse2")
    @Expose
    private long SpecialPriceCourse2;

    @SerializedName("SpecialPriceCourse3")
    @Expose
    private long SpecialPriceCourse3;

    @SerializedName("SpecialPriceCourse4")
    @Expose
    private long SpecialPriceCourse4;

    @SerializedName("SpecialPriceCourse5")
    @Expose
    private long SpecialPriceCourse5;

    @SerializedName("SpecialPriceCourse6")
    @Expose
    private long SpecialPriceCourse6;

    @SerializedName("Special_day")
    @Expose
    private String Special_day;

    @SerializedName("WashTime1")
    @Expose
    private int WashTime1;

    @SerializedName("WashTime2")
    @Expose
    private int WashTime2;

    @SerializedName("WashTime3")
    @Expose
    private int WashTime3;

    @SerializedName("WashTime4")
    @Expose
    private int WashTime4;

    @SerializedName("NumberOfRinse1")
    @Expose
    private int NumberOfRinse1;

    @SerializedName("NumberOfRinse2")
    @Expose
    private int NumberOfRinse2;

    @SerializedName("NumberOfRinse3")
    @Expose
    private int NumberOfRinse3;

    @SerializedName("NumberOfRinse4")
    @Expose
    private int NumberOfRinse4;

    @SerializedName("RinseTime1")
    @Expose
    private int RinseTime1;

    @SerializedName("RinseTime2")
    @Expose
    private int RinseTime2;

    @SerializedName("RinseTime3")
    @Expose
    private int RinseTime3;

    @SerializedName("RinseTime4")
    @Expose
    private int RinseTime4;

    @SerializedName("Q3od")
    @Expose
    private String Q3od;

    @SerializedName("ItcL")
    @Expose
    private String ItcL;

    @SerializedName("SPon")
    @Expose
    private String SPon;

    @SerializedName("SItE")
    @Expose
    private String SItE;

    /**
     * Set from the owning item's id at the start of each update; it has no serialization
     * annotations.
     */
    String deviceId = "";

    public WasherDryer() {
    }

    public String getCurState() {
      // The "ERROR!!" placeholder never equals INITIAL, so a washer without state is never
      // available; getStateName falls through to its default washing text for it.
      return CurState != null ? CurState : "ERROR!!";
    }

    public long getInitialMin() {
      // A device-reported 0 is treated as unknown and turned into -1.
      return initialMin == 0 ? -1L : initialMin;
    }

    public long getRemainTime() {
      return remainTime;
    }

    public long getRemainHour() {
      return remainHour;
    }

    public long getRemainMin() {
      return remainMin;
    }

    public String getHeaterType() {
      return HeaterType != null ? HeaterType : "";
    }

    public int getWashTime1() {
      return WashTime1;
    }

    public int getWashTime2() {
      return WashTime2;
    }

    public int getWashTime3() {
      return WashTime3;
    }

    public int getWashTime4() {
      return WashTime4;
    }

    public int getNumberOfRinse1() {
      return NumberOfRinse1;
    }

    public int getNumberOfRinse2() {
      return NumberOfRinse2;
    }

    public int getNumberOfRinse3() {
      return NumberOfRinse3;
    }

    public int getNumberOfRinse4() {
      return NumberOfRinse4;
    }

    public int getRinseTime1() {
      return RinseTime1;
    }

    public int getRinseTime2() {
      return RinseTime2;
    }

    public int getRinseTime3() {
      return RinseTime3;
    }

    public int getRinseTime4() {
      return RinseTime4;
    }

    public int getRegularPriceCycleTimeCourse1() {
      return regularPriceCycleTimeCourse1;
    }

    public int getRegularPriceCycleTimeCourse2() {
      return regularPriceCycleTimeCourse2;
    }

    public int getRegularPriceCycleTimeCourse3() {
      return regularPriceCycleTimeCourse3;
    }

    public int getRegularPriceCycleTimeCourse4() {
      return regularPriceCycleTimeCourse4;
    }

    public long getTotalTime() {
      // A device-reported 0 is treated as unknown and turned into -1, matching the washer's
      // getInitialMin.
      return totalTime == 0 ? -1L : totalTime;
    }

    /**
     * Applies a partial state push: keys missing from the JSON leave earlier values in place. Any
     * key that is present must hold a JSON primitive, because Gson's getAsString/getAsLong throw
     * on null or nested values. State and course are read first so that the payment cleanup below
     * sees the freshly pushed values.
     */
    public void update(JsonObject dataJsonObject, String deviceId, boolean isWasher) {
      this.deviceId = deviceId;
      // The stored payment is cleared once the cycle ends or the machine is back to an unselected initial state
      if (isWasher) {
        if (dataJsonObject.has("CurState")) {
          CurState = dataJsonObject.get("CurState").getAsString();
        }
        if (dataJsonObject.has("CourseNum")) {
          CourseNum = dataJsonObject.get("CourseNum").getAsString();
        }

        // CurState is kept across updates, so while it stays END every later push repeats the
        // removal of the alarm entry, the payment alarm and the saved paid item for this device
        // id.
        if ("END".equals(CurState)) {
          AlarmStore.getInstance().removeValue(deviceId, "completePayment");
          LaundryMediator.getInstance().getPaymentAlarms().removeCompletedPayment(deviceId, "completePayment");
          PreferenceUtils.removeMyPaidItemInfo(deviceId);
        } else if ("INITIAL".equals(CurState) && CourseNum != null && CourseNum.equals("NOT_SELECTED")) {
          AlarmStore.getInstance().removeValue(deviceId, "completePayment");
          LaundryMediator.getInstance().getPaymentAlarms().removeCompletedPayment(deviceId, "completePayment");
          PreferenceUtils.removeMyPaidItemInfo(deviceId);
        }
      } else {
        // Same cleanup for dryers, driven by process and course in place of CurState and
        // CourseNum.
        if (dataJsonObject.has("process")) {
          process = dataJsonObject.get("process").getAsString();
        }
        if (dataJsonObject.has("course")) {
          course = dataJsonObject.get("course").getAsString();
        }

        if ("END".equals(process)) {
          AlarmStore.getInstance().removeValue(deviceId, "completePayment");
          LaundryMediator.getInstance().getPaymentAlarms().removeCompletedPayment(deviceId, "completePayment");
          PreferenceUtils.removeMyPaidItemInfo(deviceId);
        } else if ("INITIAL".equals(process) && course != null && course.equals("NOT_SELECTED")) {
          AlarmStore.getInstance().removeValue(deviceId, "completePayment");
          LaundryMediator.getInstance().getPaymentAlarms().removeCompletedPayment(deviceId, "completePayment");
          PreferenceUtils.removeMyPaidItemInfo(deviceId);
        }
      }

      // reservedMode is non-null here because it was just assigned from a present key.
      if (dataJsonObject.has("reservedMode")) {
        reservedMode = dataJsonObject.get("reservedMode").getAsString();

        if (reservedMode.equals("OFF")) {
          AlarmStore.getInstance().removeValue(deviceId, "reserved");
        }
      }

      // Keys from here to the washer/dryer split are read for both device types.
      if (dataJsonObject.has("remainTimeHour")) {
        remainTimeHour = dataJsonObject.get("remainTimeHour").getAsLong();
      }

      if (dataJsonObject.has("remainTimeMinute")) {
        remainTimeMinute = dataJsonObject.get("remainTimeMinute").getAsLong();
      }

      if (dataJsonObject.has("initialTimeHour")) {
        initialTimeHour = dataJsonObject.get("initialTimeHour").getAsLong();
      }

      if (dataJsonObject.has("initialTimeMinute")) {
        initialTimeMinute = dataJsonObject.get("initialTimeMinute").getAsLong();
      }

      if (dataJsonObject.has("Version")) {
        version = dataJsonObject.get("Version").getAsInt();
      }

      if (dataJsonObject.has("isPayment")) {
        isPayment = dataJsonObject.get("isPayment").getAsString();
      }

      if (dataJsonObject.has(WASHER_DRYER_ISRESERVE)) {
        isReserve = dataJsonObject.get(WASHER_DRYER_ISRESERVE).getAsString();
      }

      if (dataJsonObject.has("paymentMoney")) {
        paymentMoney = dataJsonObject.get("paymentMoney").getAsLong();
      }

      if (dataJsonObject.has("local")) {
        local = dataJsonObject.get("local").getAsString();
      }

      if (dataJsonObject.has("PayType")) {
        payType = dataJsonObject.get("PayType").getAsString();
      }

      if (dataJsonObject.has("ratingMoney")) {
        ratingMoney = dataJsonObject.get("ratingMoney").getAsLong();
      }

      // Washer-only keys: state, capitalized price tables, wash and rinse timings, and super wash
      // options.
      if (isWasher) {
        if (dataJsonObject.has("InitialMin")) {
          initialMin = dataJsonObject.get("InitialMin").getAsLong();
        }

        if (dataJsonObject.has("RemainHour")) {
          remainHour = dataJsonObject.get("RemainHour").getAsLong();
        }

        if (dataJsonObject.has("RemainMin")) {
          remainMin = dataJsonObject.get("RemainMin").getAsLong();
        }

        if (dataJsonObject.has(WASHER_DRYER_HEATER_TYPE)) {
          HeaterType = dataJsonObject.get(WASHER_DRYER_HEATER_TYPE).getAsString();
        }

        if (dataJsonObject.has("ErrorCode")) {
          errorCode = dataJsonObject.get("ErrorCode").getAsString();
        }

        if (dataJsonObject.has("Special_day")) {
          Special_day = dataJsonObject.get("Special_day").getAsString();
        }

        if (dataJsonObject.has("specialDayMode")) {
          specialDayMode = dataJsonObject.get("specialDayMode").getAsString();
        }

        if (dataJsonObject.has("RegularDefaultPrice")) {
          RegularDefaultPrice = dataJsonObject.get("RegularDefaultPrice").getAsLong();
        }

        if (dataJsonObject.has("RegularPriceCourse1")) {
          RegularPriceCourse1 = dataJsonObject.get("RegularPriceCourse1").getAsLong();
        }

        if (dataJsonObject.has("RegularPriceCourse2")) {
          RegularPriceCourse2 = dataJsonObject.get("RegularPriceCourse2").getAsLong();
        }

        if (dataJsonObject.has("RegularPriceCourse3")) {
          RegularPriceCourse3 = dataJsonObject.get("RegularPriceCourse3").getAsLong();
        }

        if (dataJsonObject.has("RegularPriceCourse4")) {
          RegularPriceCourse4 = dataJsonObject.get("RegularPriceCourse4").getAsLong();
        }

        if (dataJsonObject.has("RegularPriceCourse5")) {
          RegularPriceCourse5 = dataJsonObject.get("RegularPriceCourse5").getAsLong();
        }

        if (dataJsonObject.has("RegularPriceCourse6")) {
          RegularPriceCourse6 = dataJsonObject.get("RegularPriceCourse6").getAsLong();
        }

        if (dataJsonObject.has("SpecialDefaultPrice")) {
          SpecialDefaultPrice = dataJsonObject.get("SpecialDefaultPrice").getAsLong();
        }

        if (dataJsonObject.has("SpecialPriceCourse1")) {
          SpecialPriceCourse1 = dataJsonObject.get("SpecialPriceCourse1").getAsLong();
        }

        if (dataJsonObject.has("SpecialPriceCourse2")) {
          SpecialPriceCourse2 = dataJsonObject.get("SpecialPriceCourse2").getAsLong();
        }

        if (dataJsonObject.has("SpecialPriceCourse3")) {
          SpecialPriceCourse3 = dataJsonObject.get("SpecialPriceCourse3").getAsLong();
        }

        if (dataJsonObject.has("SpecialPriceCourse4")) {
          SpecialPriceCourse4 = dataJsonObject.get("SpecialPriceCourse4").getAsLong();
        }

        if (dataJsonObject.has("SpecialPriceCourse5")) {
          SpecialPriceCourse5 = dataJsonObject.get("SpecialPriceCourse5").getAsLong();
        }

        if (dataJsonObject.has("SpecialPriceCourse6")) {
          SpecialPriceCourse6 = dataJsonObject.get("SpecialPriceCourse6").getAsLong();
        }

        if (dataJsonObject.has("CourseNum")) {
          CourseNum = dataJsonObject.get("CourseNum").getAsString();
        }

        if (dataJsonObject.has("isAddSupperWash")) {
          isAddSupperWash = dataJsonObject.get("isAddSupperWash").getAsString();
        }

        if (dataJsonObject.has("selected_addSupperWash")) {
          selected_addSupperWash = dataJsonObject.get("selected_addSupperWash").getAsString();
        }

        if (dataJsonObject.has("AddSuperWashPrice")) {
          AddSuperWashPrice = dataJsonObject.get("AddSuperWashPrice").getAsLong();
        }

        if (dataJsonObject.has("WashTime1")) {
          WashTime1 = dataJsonObject.get("WashTime1").getAsInt();
        }

        if (dataJsonObject.has("WashTime2")) {
          WashTime2 = dataJsonObject.get("WashTime2").getAsInt();
        }

        if (dataJsonObject.has("WashTime3")) {
          WashTime3 = dataJsonObject.get("WashTime3").getAsInt();
        }

        if (dataJsonObject.has("WashTime4")) {
          WashTime4 = dataJsonObject.get("WashTime4").getAsInt();
        }

        if (dataJsonObject.has("NumberOfRinse1")) {
          NumberOfRinse1 = dataJsonObject.get("NumberOfRinse1").getAsInt();
        }

        if (dataJsonObject.has("NumberOfRinse2")) {
          NumberOfRinse2 = dataJsonObject.get("NumberOfRinse2").getAsInt();
        }

        if (dataJsonObject.has("NumberOfRinse3")) {
          NumberOfRinse3 = dataJsonObject.get("NumberOfRinse3").getAsInt();
        }

        if (dataJsonObject.has("NumberOfRinse4")) {
          NumberOfRinse4 = dataJsonObject.get("NumberOfRinse4").getAsInt();
        }

        if (dataJsonObject.has("RinseTime1")) {
          RinseTime1 = dataJsonObject.get("RinseTime1").getAsInt();
        }

        if (dataJsonObject.has("RinseTime2")) {
          RinseTime2 = dataJsonObject.get("RinseTime2").getAsInt();
        }

        if (dataJsonObject.has("RinseTime3")) {
          RinseTime3 = dataJsonObject.get("RinseTime3").getAsInt();
        }

        if (dataJsonObject.has("RinseTime4")) {
          RinseTime4 = dataJsonObject.get("RinseTime4").getAsInt();
        }

        if (dataJsonObject.has("H4CS")) {
          H4CS = dataJsonObject.get("H4CS").getAsString();
        }

        if (dataJsonObject.has("Q3od")) {
          Q3od = dataJsonObject.get("Q3od").getAsString();
        }

        if (dataJsonObject.has("ItcL")) {
          ItcL = dataJsonObject.get("ItcL").getAsString();
        }

        if (dataJsonObject.has("SPon")) {
          SPon = dataJsonObject.get("SPon").getAsString();
        }

        if (dataJsonObject.has("SItE")) {
          SItE = dataJsonObject.get("SItE").getAsString();
        }

      } else {

        if (dataJsonObject.has("specialPrice")) {
          specialPrice = dataJsonObject.get("specialPrice").getAsLong();
        }

        if (dataJsonObject.has("regularPrice")) {
          regularPrice = dataJsonObject.get("regularPrice").getAsLong();
        }

        if (dataJsonObject.has("specialCourseRun")) {
          specialCourseRun = dataJsonObject.get("specialCourseRun").getAsString();
        }

        if (dataJsonObject.has("error")) {
          error = dataJsonObject.get("error").getAsString();
        }

        if (dataJsonObject.has("remainTime")) {
          remainTime = dataJsonObject.get("remainTime").getAsLong();
        }

        if (dataJsonObject.has("specialPriceDay_OnOff")) {
          specialPriceDay_OnOff = dataJsonObject.get("specialPriceDay_OnOff").getAsString();
        }

        if (dataJsonObject.has("course")) {
          course = dataJsonObject.get("course").getAsString();
        }

        if (dataJsonObject.has("specialPriceCourse1")) {
          specialPriceCourse1 = dataJsonObject.get("specialPriceCourse1").getAsLong();
        }

        if (dataJsonObject.has("specialPriceCourse2")) {
          specialPriceCourse2 = dataJsonObject.get("specialPriceCourse2").getAsLong();
        }

        if (dataJsonObject.has("specialPriceCourse3")) {
          specialPriceCourse3 = dataJsonObject.get("specialPriceCourse3").getAsLong();
        }

        if (dataJsonObject.has("specialPriceCourse4")) {
          specialPriceCourse4 = dataJsonObject.get("specialPriceCourse4").getAsLong();
        }

        if (dataJsonObject.has("regularPriceCourse1")) {
          regularPriceCourse1 = dataJsonObject.get("regularPriceCourse1").getAsLong();
        }

        if (dataJsonObject.has("regularPriceCourse2")) {
          regularPriceCourse2 = dataJsonObject.get("regularPriceCourse2").getAsLong();
        }

        if (dataJsonObject.has("regularPriceCourse3")) {
          regularPriceCourse3 = dataJsonObject.get("regularPriceCourse3").getAsLong();
        }

        if (dataJsonObject.has("regularPriceCourse4")) {
          regularPriceCourse4 = dataJsonObject.get("regularPriceCourse4").getAsLong();
        }

        if (dataJsonObject.has("startMoney")) {
          startMoney = dataJsonObject.get("startMoney").getAsLong();
        }

        if (dataJsonObject.has("process")) {
          process = dataJsonObject.get("process").getAsString();
        }

        if (dataJsonObject.has("topOffFunc")) {
          topOffFunc = dataJsonObject.get("topOffFunc").getAsString();
        }

        if (dataJsonObject.has("topOffTimeCourse1")) {
          topOffTimeCourse1 = dataJsonObject.get("topOffTimeCourse1").getAsInt();
        }

        if (dataJsonObject.has("topOffTimeCourse2")) {
          topOffTimeCourse2 = dataJsonObject.get("topOffTimeCourse2").getAsInt();
        }

        if (dataJsonObject.has("topOffTimeCourse3")) {
          topOffTimeCourse3 = dataJsonObject.get("topOffTimeCourse3").getAsInt();
        }

        if (dataJsonObject.has("topOffTimeCourse4")) {
          topOffTimeCourse4 = dataJsonObject.get("topOffTimeCourse4").getAsInt();
        }

        if (dataJsonObject.has("maxTopOffCount")) {
          maxTopOffCount = dataJsonObject.get("maxTopOffCount").getAsInt();
        }

        if (dataJsonObject.has("ratingMoney")) {
          ratingMoney = dataJsonObject.get("ratingMoney").getAsLong();
        }

        if (dataJsonObject.has("totalTime")) {
          totalTime = dataJsonObject.get("totalTime").getAsLong();
        }

        if (dataJsonObject.has("regularPriceCycleTimeCourse1")) {
          regularPriceCycleTimeCourse1 = dataJsonObject.get("regularPriceCycleTimeCourse1").getAsInt();
        }

        if (dataJsonObject.has("regularPriceCycleTimeCourse2")) {
          regularPriceCycleTimeCourse2 = dataJsonObject.get("regularPriceCycleTimeCourse2").getAsInt();
        }

        if (dataJsonObject.has("regularPriceCycleTimeCourse3")) {
          regularPriceCycleTimeCourse3 = dataJsonObject.get("regularPriceCycleTimeCourse3").getAsInt();
        }

        if (dataJsonObject.has("regularPriceCycleTimeCourse4")) {
          regularPriceCycleTimeCourse4 = dataJsonObject.get("regularPriceCycleTimeCourse4").getAsInt();
        }
      }
    }

    /**
     * Builds six washer prices. Each slot takes the course's own price, or the default price when
     * that is 0, times ratingMoney. Special prices apply only when specialDayMode is "ON". Slot 4
     * holds course 6 and slot 5 holds course 5. For example, with RegularPriceCourse2 = 0,
     * RegularDefaultPrice = 10 and ratingMoney = 100, cost[1] is 1000.
     */
    public long[] getWasherCost() {
      long[] cost = new long[courseNum];

      if (specialDayMode != null && !specialDayMode.isEmpty() && specialDayMode.equals("ON")) {
        cost[0] = (SpecialPriceCourse1 == 0 ? SpecialDefaultPrice : SpecialPriceCourse1) * ratingMoney;
        cost[1] = (SpecialPriceCourse2 == 0 ? SpecialDefaultPrice : SpecialPriceCourse2) * ratingMoney;
        cost[2] = (SpecialPriceCourse3 == 0 ? SpecialDefaultPrice : SpecialPriceCourse3) * ratingMoney;
        cost[3] = (SpecialPriceCourse4 == 0 ? SpecialDefaultPrice : SpecialPriceCourse4) * ratingMoney;
        cost[4] = (SpecialPriceCourse6 == 0 ? SpecialDefaultPrice : SpecialPriceCourse6) * ratingMoney;
        cost[5] = (SpecialPriceCourse5 == 0 ? SpecialDefaultPrice : SpecialPriceCourse5) * ratingMoney;
      } else {
        cost[0] = (RegularPriceCourse1 == 0 ? RegularDefaultPrice : RegularPriceCourse1) * ratingMoney;
        cost[1] = (RegularPriceCourse2 == 0 ? RegularDefaultPrice : RegularPriceCourse2) * ratingMoney;
        cost[2] = (RegularPriceCourse3 == 0 ? RegularDefaultPrice : RegularPriceCourse3) * ratingMoney;
        cost[3] = (RegularPriceCourse4 == 0 ? RegularDefaultPrice : RegularPriceCourse4) * ratingMoney;
        cost[4] = (RegularPriceCourse6 == 0 ? RegularDefaultPrice : RegularPriceCourse6) * ratingMoney;
        cost[5] = (RegularPriceCourse5 == 0 ? RegularDefaultPrice : RegularPriceCourse5) * ratingMoney;
      }

      return cost;
    }

    /**
     * Builds four dryer prices in course 1 to 4 order, each falling back to the shared special or
     * regular price when the per-course value is 0, times ratingMoney. getDryerCostByCourseNm maps
     * these slots to high, medium, low and no-heat/extra-dry.
     */
    public long[] getDryerCost() {
      long[] cost = new long[courseNum - 2];

      if (specialCourseRun.equals("ON")) {
        cost[0] = (specialPriceCourse1 == 0 ? specialPrice : specialPriceCourse1) * ratingMoney;
        cost[1] = (specialPriceCourse2 == 0 ? specialPrice : specialPriceCourse2) * ratingMoney;
        cost[2] = (specialPriceCourse3 == 0 ? specialPrice : specialPriceCourse3) * ratingMoney;
        cost[3] = (specialPriceCourse4 == 0 ? specialPrice : specialPriceCourse4) * ratingMoney;
      } else {
        cost[0] = (regularPriceCourse1 == 0 ? regularPrice : regularPriceCourse1) * ratingMoney;
        cost[1] = (regularPriceCourse2 == 0 ? regularPrice : regularPriceCourse2) * ratingMoney;
        cost[2] = (regularPriceCourse3 == 0 ? regularPrice : regularPriceCourse3) * ratingMoney;
        cost[3] = (regularPriceCourse4 == 0 ? regularPrice : regularPriceCourse4) * ratingMoney;
      }

      return cost;
    }

    public String getPayType() {
      return payType;
    }

    public long getAddSuperWashPrice() {
      // Scaled by ratingMoney like every other device price.
      return AddSuperWashPrice * ratingMoney;
    }

    public boolean isAddSuperWashOn() {
      // Null flags count as "OFF", so super wash is on only when both flags were received as
      // exactly "ON".
      String addSuperWash = isAddSupperWash == null ? "OFF" : isAddSupperWash;
      String selectedAddSuperWash = selected_addSupperWash != null ? selected_addSupperWash : "OFF";
      return addSuperWash.equals("ON") && selectedAddSuperWash.equals("ON");
    }

    public String getReservedMode() {
      return reservedMode != null ? reservedMode : "";
    }

    /**
     * Maps the lowercased region text to a Locale, for example "Japan" to ja-JP and "eu" to en-ES.
     * Empty or unrecognized values fall back to en-US. The lowercase result is stored back into
     * local.
     */
    public Locale getLocal() {
      Locale locale;
      local = local.toLowerCase();
      switch (local) {
        case WASHER_DRYER_EXTRA_DRY_KOREA:
          locale = new Locale("ko", "KR");
          break;
        case WASHER_DRYER_EXTRA_DRY_PHILIPPINE:
          locale = new Locale("en", "PH");
          break;
        case "china":
          locale = new Locale("zh", "CN");
          break;
        case "japan":
          locale = new Locale("ja", "JP");
          break;
        case "eu":
          locale = new Locale("en", "ES");
          break;
        case "canada":
          locale = new Locale("en", "CA");
          break;
        case "australia":
          locale = new Locale("en", "AU");
          break;
        case "usa":
        default:
          locale = new Locale("en", "US");
          break;
      }
      return locale;
    }

    /**
     * Two fraction digits for eu, usa, canada and australia; 0 for every other value, including
     * korea, japan and the empty default.
     */
    public int getCurrencyFractionDigits() {
      int fractionDigits = 0;
      local = local.toLowerCase();
      switch (local) {
        case "eu":
        case "usa":
        case "canada":
        case "australia":
          fractionDigits = 2;
          break;
      }
      return fractionDigits;
    }

    public String getProcess() {
      // Dryer counterpart of getCurState, with the same "ERROR!!" placeholder when no state is
      // known.
      return process != null ? process : "ERROR!!";
    }

    public String getIstopOffFunc() {
      return topOffFunc != null ? topOffFunc : "OFF";
    }

    public String getError() {
      return error != null ? error : WASHER_DRYER_ERROR_NO;
    }

    public String getErrorCode() {
      return errorCode != null ? errorCode : WASHER_DRYER_ERROR_NO;
    }

    public long getPayMoney() {
      return paymentMoney;
    }

    public String getPayStatus() {
      // The two reserve getters differ only in their default for a missing value: POSSIBLE here,
      // an empty string in getReservedStatus.
      return isPayment != null ? isPayment : WASHER_DRYER_ISPAYSTATUS_IMPOSSIBLE;
    }

    public String getIsReserve() {
      return isReserve != null ? isReserve : WASHER_DRYER_ISPAYSTATUS_POSSIBLE;
    }

    public String getReservedStatus() {
      return isReserve != null ? isReserve : "";
    }

    public String getHygene() {
      return H4CS;
    }

    /**
     * Maps the dryer course to a display string id. A null course is replaced by NOT_SELECTED and
     * kept that way. Any value not listed, such as a lowercase name, also ends up as
     * course_not_selected.
     */
    public int getCourseforDryer() {
      if (course == null) {
        LgeLog.d("getCourse, CourseNum=null");
        course = WASHER_DRYER_COURSE_NOT_SELECTED;
      }
      switch (course) {
        case WASHER_DRYER_COURSE_LOW_TEMP:
          return R.string.course_dryer_low_temp;
        case WASHER_DRYER_COURSE_MED_TEMP:
          return R.string.course_dryer_med_temp;
        case WASHER_DRYER_COURSE_HI_TEMP:
          return R.string.course_dryer_high_temp;
        case WASHER_DRYER_COURSE_COOLING:
          return R.string.course_dryer_no_heat;

        case WASHER_DRYER_COURSE_NOT_SELECTED:
        default:
          return R.string.course_not_selected;
      }
    }

    /**
     * Maps the washer CourseNum to a display string id. Hot and 90 become the hygiene course when
     * H4CS is "ON". Delicate becomes the delicate course only for NonHeaterType and the heater
     * cold course otherwise. For example, CourseNum "90" with H4CS "OFF" gives
     * course_washer_heater_90_c.
     */
    public int getCourse() {
      if (CourseNum == null) {
        LgeLog.d("getCourse, CourseNum=null");
        CourseNum = WASHER_DRYER_COURSE_NOT_SELECTED;
      }
      switch (CourseNum) {
        case WASHER_DRYER_COURSE_NUM_HOT:
          if (getHygene().equals(WASHER_DRYER_HYGENE_TYPE_ON)) {
            return R.string.course_washer_hygiene;
          }
          return R.string.course_washer_hot;
        case WASHER_DRYER_COURSE_NUM_WARM:
          return R.string.course_washer_warm;
        case WASHER_DRYER_COURSE_NUM_COLD:
          return R.string.course_washer_cold;
        case WASHER_DRYER_COURSE_NUM_DELICATE:
          if (getHeaterType().equals(WASHER_DRYER_HEATER_TYPE_NONHEATER)) {
            return R.string.course_washer_delicate;
          }
          return R.string.course_washer_heater_cold;
        case WASHER_DRYER_COURSE_NUM_90:
          if (getHygene().equals(WASHER_DRYER_HYGENE_TYPE_ON)) {
            return R.string.course_washer_hygiene;
          }
          return R.string.course_washer_heater_90_c;
        case WASHER_DRYER_COURSE_NUM_75:
          return R.string.course_washer_heater_75_c;
        case WASHER_DRYER_COURSE_NUM_60:
          return R.string.course_washer_heater_60_c;
        case WASHER_DRYER_COURSE_NUM_40:
          return R.string.course_washer_heater_40_c;
        case WASHER_DRYER_COURSE_NUM_30:
          return R.string.course_washer_heater_30_c;

        case WASHER_DRYER_COURSE_NOT_SELECTED:
        default:
          return R.string.course_not_selected;
      }
    }
  }

  /**
   * Exact match on the dryer code. Methods below that branch on isWasher send every non-washer
   * type, including unknown ones, down the dryer path even though this returns false for them.
   */
  public boolean isDryer() {
    if (getDeviceType().equals(DEVICE_TYPE_DRYER)) {
      return true;
    } else {
      return false;
    }
  }

  public boolean isWasher() {
    if (getDeviceType().equals(DEVICE_TYPE_WASHER)) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Display course lists. The first four entries of dryerCourse and washerCourse follow the slot
   * order of getDryerCost and getWasherCost. getCourseList returns clones so callers cannot alter
   * these shared arrays.
   */
  private static int[] dryerCourse = {R.string.course_dryer_high_temp, R.string.course_dryer_med_temp, R.string.course_dryer_low_temp, R.string.course_dryer_no_heat};
  private static int[] dryerCourse_27 = {R.string.course_dryer_high_temp, R.string.course_dryer_med_temp, R.string.course_dryer_low_temp, R.string.course_dryer_extra_dry};
  private static int[] washerCourse = {R.string.course_washer_hot, R.string.course_washer_warm, R.string.course_washer_cold, R.string.course_washer_delicate};
  private static int[] washerHeaterCourse = {R.string.course_washer_heater_90_c, R.string.course_washer_heater_75_c, R.string.course_washer_heater_60_c, R.string.course_washer_heater_40_c, R.string.course_washer_heater_30_c, R.string.course_washer_heater_cold};
  private static int[] keplerDryerCourse = {R.string.course_dryer_kepler_normal, R.string.course_dryer_kepler_duvet, R.string.course_dryer_kepler_delicate, R.string.course_dryer_kepler_towel, R.string.course_dryer_kepler_speed_dry, R.string.course_dryer_kepler_padding_refresh};
  private static int[] keplerWasherCourse = {R.string.course_washer_kepler_normal, R.string.course_washer_kepler_duvet, R.string.course_washer_kepler_wool, R.string.course_washer_kepler_towel, R.string.course_washer_kepler_speed_wash, R.string.course_washer_kepler_functional_clothing};



  public String getCountryCode() {
    return countryCode;
  }

  public String getDeviceId() {
    return deviceID != null ? deviceID : "";
  }

  public String getDeviceType() {
    return deviceType != null ? deviceType : "";
  }

  public String getAlias() {
    return alias != null ? alias : "";
  }

  /**
   * The display name is the alias, or an empty string when none is set.
   */
  public String getName() {
    return getAlias();
  }

  public String getModelNm() {
    return modelNm;
  }

  public String getStoreId() {
    return storeId;
  }

  public String getUserNo() {
    return userNo;
  }

  public String getState() {
    // Washers report CurState and all other types report process, so "ERROR!!" comes back when the
    // relevant field is null.
    return isWasher() ? snapshot.getWasherDryer().getCurState() : snapshot.getWasherDryer().getProcess();
  }

  /**
   * True only for model "R_12SB_" with a washerDryer local of korea or philippine in any case. In
   * that case the dryer's no-heat course is shown as extra dry.
   */
  private boolean isExtraDry() {
    if ("R_12SB_".equals(getModelNm())) {
      WasherDryer dryer = snapshot.getWasherDryer();
      String local = dryer.local;
      if (!TextUtils.isEmpty(local)) {
        LgeLog.d("isExtraDry : " + local);
        if (WASHER_DRYER_EXTRA_DRY_KOREA.equalsIgnoreCase(local) ||
                WASHER_DRYER_EXTRA_DRY_PHILIPPINE.equalsIgnoreCase(local)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Chooses the course list. A Kepler washer or dryer gets its fixed six-course list. Any other
   * washer gets the heater list only when HeaterType is exactly "HeaterType"; otherwise it gets
   * the four-course list, with hot replaced by hygiene when H4CS is "ON". Other dryers get the
   * extra-dry list when isExtraDry holds.
   */
  public int[] getCourseList() {
    if (isWasher()) {
      if (KEPLER_WASHER_MODELNAME.equals(getModelNm())) {
        return keplerWasherCourse.clone();
      }

      if (!getHeaterType().equals(WASHER_DRYER_HEATER_TYPE)) {
        int[] mWasherCourse = washerCourse.clone();
        if (getHygene().equals(WASHER_DRYER_HYGENE_TYPE_ON)) {
          mWasherCourse[0] = R.string.course_washer_hygiene;
        }
        return mWasherCourse;
      } else {
        return washerHeaterCourse.clone();
      }
    } else {
      if (KEPLER_DRYER_MODELNAME.equals(getModelNm())) {
        return keplerDryerCourse.clone();
      }

      if (isExtraDry()) {
        return dryerCourse_27.clone();
      }
      return dryerCourse.clone();
    }
  }

  /**
   * Kepler models always report course_not_selected, whatever the device sent. For extra-dry
   * dryers the no-heat result is swapped for course_dryer_extra_dry, matching dryerCourse_27.
   */
  public int getCourse() {
    if (KEPLER_WASHER_MODELNAME.equals(getModelNm())
            || KEPLER_DRYER_MODELNAME.equals(getModelNm())) { // set course default to Course_Not_Selected
      return R.string.course_not_selected;
    }

    if (isWasher()) {
      return snapshot.getWasherDryer().getCourse();
    } else {
      int course = snapshot.getWasherDryer().getCourseforDryer();
      if (course == R.string.course_dryer_no_heat && isExtraDry()) {
        course = R.string.course_dryer_extra_dry;
      }
      return course;
    }
  }
  public String getCourseNum() {
    // Reads the washerDryer field directly, skipping the lazy creation in getWasherDryer.
    return isDryer() ? snapshot.washerDryer.course : snapshot.washerDryer.CourseNum;
  }

  public void updateCourseNum(String courseNum) {
    // Always writes the dryer course field, whatever the device type, so it changes what
    // getCourseforDryer and getTopOffTime see but not a washer's CourseNum.
    snapshot.washerDryer.course = courseNum;
  }

  public int getWashTime2() {
    return snapshot.getWasherDryer().getWashTime2();
  }

  public int getNumberOfRinse2() {
    return snapshot.getWasherDryer().getNumberOfRinse2();
  }

  public int getRinseTime2() {
    return snapshot.getWasherDryer().getRinseTime2();
  }

  public int getRegularPriceCycleTimeCourse2() {
    return snapshot.getWasherDryer().getRegularPriceCycleTimeCourse2();
  }

  public int getCurrencyFractionDigits() {
    return snapshot.getWasherDryer().getCurrencyFractionDigits();
  }

  public String getHeaterType() {
    return snapshot.getWasherDryer().getHeaterType();
  }

  public String getHygene() {
    return snapshot.getWasherDryer().getHygene();
  }

  public String getIsReserve() {
    return snapshot.getWasherDryer().getIsReserve();
  }

  public String getReservedMode() {
    return snapshot.getWasherDryer().getReservedMode();
  }

  public String getTopOffFunc() {
    return snapshot.getWasherDryer().getIstopOffFunc();
  }

  public String getStateCap() {
    // State must be non-empty for charAt(0). For example, "SPINNING" becomes "Spinning";
    // Locale.ROOT keeps the lowercasing independent of the device language.
    String state = getState().toLowerCase(Locale.ROOT);
    state = Character.toUpperCase(state.charAt(0)) + state.substring(1);
    return state;
  }

  public long getTimeStamp() {
    return snapshot.timestamp;
  }

  public boolean isUnavailable() {
    // Offline items count as unavailable before any error is looked up.
    return !isOnline() || getErrorInfo().isUnavailable();
  }

  public boolean isOnline() {
    return snapshot == null ? false : snapshot.isOnline();
  }

  /**
   * Washers use errorCode and other types use error. The text is upper-cased and matched by enum
   * name, and any name without an enum constant, such as "e99", becomes ERROR_UNKNOWN instead of
   * throwing.
   */
  public ErrorCode getErrorInfo() {
    WasherDryer dryer = snapshot.getWasherDryer();
    String error = isWasher() ? dryer.getErrorCode() : dryer.getError();
    error = error.toUpperCase(Locale.ROOT);
    try {
      return ErrorCode.valueOf(error);
    } catch (IllegalArgumentException e) {
      return ErrorCode.ERROR_UNKNOWN;
    }
  }

  /**
   * Online and timestamp are applied before the washerDryer block. That block uses getDeviceId and
   * isWasher, which come from the outer item, so the device id and type must already be set.
   */
  public void update(JsonObject object) {
    if (object.has(SNAPSHOT_ONLINE)) {
      snapshot.setOnline(object.get(SNAPSHOT_ONLINE).getAsBoolean());
    }

    if (object.has(SNAPSHOT_TIMESTAMP)) {
      snapshot.timestamp = object.get(SNAPSHOT_TIMESTAMP).getAsLong();
    }

    if (object.has("washerDryer")) {
      snapshot.getWasherDryer().update(object.getAsJsonObject("washerDryer"), getDeviceId(), isWasher());
    }
  }

  /**
   * True only when online, idle (INITIAL) and reporting no error; the selected course is not
   * considered here.
   */
  public boolean getAvailable() {
    return isOnline() && getState().equalsIgnoreCase(WASHER_DRYER_STATE_INITIAL)
            && getErrorInfo() == ErrorCode.ERROR_NO;
  }

  /**
   * Like getAvailable, but also requires that no course is selected; for Kepler models getCourse
   * always reports none, so this reduces to getAvailable.
   */
  public boolean isDeviceAvailable() {
    return isOnline()
            && getState().equalsIgnoreCase(WASHER_DRYER_STATE_INITIAL)
            && getErrorInfo() == ErrorCode.ERROR_NO
            && getCourse() == R.string.course_not_selected;
  }

  /**
   * Returns 0 when there is no error. Otherwise it returns a string id: close-door text for
   * ERROR_DE1, contact-service text for errors that do not make the device unavailable, and the
   * generic unavailable text for the rest.
   */
  public int getDefinedError() {
    ErrorCode error = getErrorInfo();
    if (error == null || error == ErrorCode.ERROR_NO) return 0;
    if (error == ErrorCode.ERROR_DE1) {
      return R.string.close_door;
    }
    if (!error.isUnavailable()) {
      return R.string.contact_svc_manager;
    }
    return R.string.unavailable;
  }

  public int getStateName() {
    String state = getState();
    // WATER_SUPPLY is shown with the error text. Any unlisted state, including the "ERROR!!"
    // placeholder, shows drying text for dryers and washing text for all other types.
    switch (state) {
      case "INITIAL":
        return R.string.available_for_devicelist;
      case "RINSING":
        return R.string.rinsing_ing;
      case "RINSINGHOLD":
        return R.string.rinsing_hold;
      case "WASHING":
        return R.string.washing_ing;
      case "SPINNING":
        return R.string.spinning_ing;
      case "DRYING":
        return R.string.drying_ing;
      case "WATER_SUPPLY":
      case "ERROR":
        return R.string.error;
      case "PAUSE":
        return R.string.device_status_pause;
      case "END":
        return R.string.end;
      case "POWEROFF":
        return R.string.power_off;

      case "COOLING":
        return R.string.cooling_ing;
      case "COOLDOWN":
        return R.string.cool_down;

      case "DETECTING":
        return R.string.detecting;
      default:
        return isDryer() ? R.string.drying : R.string.washing;
    }
  }

  public boolean isReserved() {
    return reserved;
  }

  public void setReserved(boolean reserved) {
    this.reserved = reserved;
  }

  public void setDeviceType(String deviceType) {
    this.deviceType = deviceType;
  }

  public void setDeviceID(String deviceID) {
    this.deviceID = deviceID;
  }

  public void setStoreId(String storeId) {
    this.storeId = storeId;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public void setModelNm(String modelNm) {
    this.modelNm = modelNm;
  }

  /**
   * Kepler prices come from a preference string parsed again for each slot, so a stored value that
   * is not a whole number makes Long.valueOf throw. Without a stored value, a Kepler washer gets
   * 4000 in all six slots and a Kepler dryer gets 4000 in the first five and 0 in the last. Other
   * models use the device price tables.
   */
  public long[] getCourseCostList() {
    long[] keplerWasherCostList = new long[courseNum];
    long[] keplerDryerCostList = new long[courseNum];
    if (isWasher()) {
      if (KEPLER_WASHER_MODELNAME.equals(getModelNm())) {

        if (!PreferenceUtils.getString("keplerWasherCost", "").equals("")){
          keplerWasherCostList[0] = Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""))*1;
          keplerWasherCostList[1] = Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""))*1;
          keplerWasherCostList[2] = Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""))*1;
          keplerWasherCostList[3] = Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""))*1;
          keplerWasherCostList[4] = Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""))*1;
          keplerWasherCostList[5] = Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""))*1;
        }else{
          keplerWasherCostList[0] = keplerPrice*1;
          keplerWasherCostList[1] = keplerPrice*1;
          keplerWasherCostList[2] = keplerPrice*1;
          keplerWasherCostList[3] = keplerPrice*1;
          keplerWasherCostList[4] = keplerPrice*1;
          keplerWasherCostList[5] = keplerPrice*1;
        }
        return keplerWasherCostList;
      } else {
        return snapshot.getWasherDryer().getWasherCost();
      }
    } else {
      if (KEPLER_DRYER_MODELNAME.equals(getModelNm())) {

        if (!PreferenceUtils.getString("keplerDryerCost", "").equals("")){
          keplerDryerCostList[0] = Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""))*1;
          keplerDryerCostList[1] = Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""))*1;
          keplerDryerCostList[2] = Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""))*1;
          keplerDryerCostList[3] = Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""))*1;
          keplerDryerCostList[4] = Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""))*1;
          keplerDryerCostList[5] = Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""))*1;
        }else{
          keplerDryerCostList[0] = keplerPrice*1;
          keplerDryerCostList[1] = keplerPrice*1;
          keplerDryerCostList[2] = keplerPrice*1;
          keplerDryerCostList[3] = keplerPrice*1;
          keplerDryerCostList[4] = keplerPrice*1;
          keplerDryerCostList[5] = 0;
        }
        return keplerDryerCostList;
      } else {
        return snapshot.getWasherDryer().getDryerCost();
      }
    }
  }

  public String getIsReservedMode() {
    return snapshot.getWasherDryer().getReservedMode();
  }

  public String getIsReservedStatus() {
    return snapshot.getWasherDryer().getReservedStatus();
  }

  public long getPayMoney() {
    // Kepler models return the single stored or fallback price, which is not scaled by
    // ratingMoney. Other models return the device's paymentMoney. modelNm must be non-null for
    // these equals calls.
    if (getModelNm().equals(KEPLER_WASHER_MODELNAME)) {
      if (!PreferenceUtils.getString("keplerWasherCost", "").equals("")) {
        return Long.valueOf(PreferenceUtils.getString("keplerWasherCost", ""));
      } else{
        return keplerPrice;
      }
    } else if (getModelNm().equals(KEPLER_DRYER_MODELNAME)) {
      if (!PreferenceUtils.getString("keplerDryerCost", "").equals("")) {
        return Long.valueOf(PreferenceUtils.getString("keplerDryerCost", ""));
      } else {
        return keplerPrice;
      }
    }

    return snapshot.getWasherDryer().getPayMoney();
  }

  public String getPayType() {
    return snapshot.getWasherDryer().getPayType();
  }

  public String getIsPayStatus() {
    return snapshot.getWasherDryer().getPayStatus();
  }

  /**
   * Kepler devices need only availability plus a POSSIBLE pay status. Other devices also need a
   * consistent course: POSSIBLE with a course selected, or IMPOSSIBLE with none. For example, an
   * available washer on Cold reporting IMPOSSIBLE yields false.
   */
  public boolean getPayAvailable() {
    if (getModelNm().equals(KEPLER_WASHER_MODELNAME) || getModelNm().equals(KEPLER_DRYER_MODELNAME)) {
      return getAvailable()
              && getIsPayStatus().equals(WASHER_DRYER_ISPAYSTATUS_POSSIBLE);
    } else {
      return (getAvailable() && getIsPayStatus().equals("POSSIBLE") && getCourse() != R.string.course_not_selected)
              || (getAvailable() && getIsPayStatus().equals("IMPOSSIBLE") && getCourse() == R.string.course_not_selected);
    }
  }

  public String getPaidStatus() {
    return paidStatus;
  }

  public void setPaidStatus(String paidStatus) {
    this.paidStatus = paidStatus;
  }

  public Locale getLocale() {
    return snapshot.getWasherDryer().getLocal();
  }

  /**
   * Idle counts as standby once a course is selected, or when the previous payment check already
   * found the user had paid.
   */
  private boolean isStandby() {
    return
            (getState().equalsIgnoreCase(WASHER_DRYER_STATE_INITIAL) &&
                    (completePaymentByUser || getCourse() != R.string.course_not_selected));
  }

  /**
   * Recomputes and stores the paid flag from the device state: any running, paused or detecting
   * state counts as paid, as does standby, or an error-like state while a course is selected. For
   * example, state "ERROR!!" on a washer with CourseNum Warm yields true.
   */
  public boolean isPayDoneCheckByDeviceInfo() {
    completePaymentByUser = (getState().equalsIgnoreCase("WASHING")
            || getState().equalsIgnoreCase("RINSING")
            || getState().equalsIgnoreCase("WASHING")
            || getState().equalsIgnoreCase("SPINNING")
            || getState().equalsIgnoreCase("DRYING")
            || getState().equalsIgnoreCase("COOLING")
            || getState().equalsIgnoreCase("RINSINGHOLD")
            || getState().equalsIgnoreCase("WATER_SUPPLY")
            || getState().equalsIgnoreCase("DETECTING")
            || getState().equalsIgnoreCase("PAUSE")
            || isStandby()
            || (getState().toLowerCase(Locale.ROOT).contains(WASHER_DRYER_ERROR.toLowerCase(Locale.ROOT))
            && getCourse() != R.string.course_not_selected));

    return completePaymentByUser;
  }

  /**
   * Also forces the washer CourseNum to "Hot", so washer course checks then see a selected course
   * (hot, or hygiene when H4CS is "ON"). Dryer course checks read course instead and are
   * unaffected.
   */
  public void setPaymentMoney(long money) {
    snapshot.getWasherDryer().paymentMoney = money;
    snapshot.getWasherDryer().CourseNum = "Hot";
  }

  /**
   * Kepler models combine the hour/minute pair, for example 1 h 25 min gives 85. Others use the
   * washer's InitialMin or the dryer's totalTime. Every path returns -1 in place of 0.
   */
  public long getInitialMin() {
    if (getModelNm().equals(KEPLER_DRYER_MODELNAME) || getModelNm().equals(KEPLER_WASHER_MODELNAME)) {
      long initialTime = snapshot.getWasherDryer().initialTimeHour*60L + snapshot.getWasherDryer().initialTimeMinute;
      return initialTime == 0 ? -1L : initialTime;
    } else {
      return isWasher() ? snapshot.getWasherDryer().getInitialMin() : snapshot.getWasherDryer().getTotalTime();
    }
  }

  /**
   * Total remaining minutes. Kepler models combine remainTimeHour*60 + remainTimeMinute, for
   * example 2 and 5 give 125. Other washers combine RemainHour and RemainMin, and other dryers
   * return remainTime as is.
   */
  public long getRemain() {
    if (snapshot == null) {
      return 0;
    }else if (getModelNm().equals(KEPLER_DRYER_MODELNAME) || getModelNm().equals(KEPLER_WASHER_MODELNAME)) {
      return snapshot.getWasherDryer().remainTimeHour*60L + snapshot.getWasherDryer().remainTimeMinute;
    } else {
      return isWasher() ? snapshot.getWasherDryer().getRemainHour()*60L + snapshot.getWasherDryer().getRemainMin() :
              snapshot.getWasherDryer().getRemainTime();
    }
  }

  /**
   * For non-Kepler dryers the hour is integer division of remainTime, so 95 minutes gives 1, and
   * getRemainMin gives 95 % 60 = 35.
   */
  public long getRemainHour() {
    if (getModelNm().equals(KEPLER_DRYER_MODELNAME) || getModelNm().equals(KEPLER_WASHER_MODELNAME)) {
      return snapshot.getWasherDryer().remainTimeHour;
    } else {
      return isWasher() ? snapshot.getWasherDryer().getRemainHour() :
              snapshot.getWasherDryer().remainTime/60;
    }
  }

  public long getRemainMin() {
    if (getModelNm().equals(KEPLER_DRYER_MODELNAME) || getModelNm().equals(KEPLER_WASHER_MODELNAME)) {
      return snapshot.getWasherDryer().remainTimeMinute;
    } else {
      return isWasher() ? snapshot.getWasherDryer().getRemainMin() :
              snapshot.getWasherDryer().getRemainTime()%60;
    }
  }

  public int getVersion() {
    return snapshot.washerDryer.version;
  }

  /**
   * Picks the top-off time for the current dryer course: HI_TEMP uses course1, MED_TEMP course2,
   * LOW_TEMP course3 and COOLING course4. A null or unlisted course gives 0.
   */
  public int getTopOffTime() {
    int time = 0;
    switch (snapshot.getWasherDryer().course != null ? snapshot.getWasherDryer().course : "") {
      case WASHER_DRYER_COURSE_COOLING:
        time = snapshot.getWasherDryer().topOffTimeCourse4;
        break;

      case WASHER_DRYER_COURSE_HI_TEMP:
        time = snapshot.getWasherDryer().topOffTimeCourse1;
        break;

      case WASHER_DRYER_COURSE_MED_TEMP:
        time = snapshot.getWasherDryer().topOffTimeCourse2;
        break;

      case WASHER_DRYER_COURSE_LOW_TEMP:
        time = snapshot.getWasherDryer().topOffTimeCourse3;
        break;

      default:
        time = 0;
        break;
    }
    return time;
  }

  public int getRemainTopOffCnt() {
    // The device's maxTopOffCount is returned as the remaining count without any local adjustment.
    return snapshot.getWasherDryer().maxTopOffCount;
  }

  public boolean isAddSuperWashOn() {
    // Always false for non-washers, whatever super wash flags a dryer payload might contain.
    return isWasher() && snapshot.getWasherDryer().isAddSuperWashOn();
  }

  public long getAddSuperWashPrice() {
    return snapshot.getWasherDryer().getAddSuperWashPrice();
  }

  /**
   * Maps a dryer course string id to its getDryerCost slot; no-heat and extra dry share slot 3.
   * The parameter shadows the static courseNum constant, and any id not listed costs 0.
   */
  public long getDryerCostByCourseNm(int courseNum) {
    long cost = 0;

    WasherDryer dryer = snapshot.getWasherDryer();
    long[] costList = dryer.getDryerCost();
    switch (courseNum) {
      case R.string.course_dryer_high_temp:
        cost = costList[0];
        break;
      case R.string.course_dryer_med_temp:
        cost = costList[1];
        break;
      case R.string.course_dryer_low_temp:
        cost = costList[2];
        break;
      case R.string.course_dryer_no_heat:
      case R.string.course_dryer_extra_dry:
        cost = costList[3];
        break;
    }

    return cost;
  }

  /**
   * Pairs each plain washer course with a heater course on the same slot: hot and 90 use slot 0,
   * warm and 75 slot 1, cold and 60 slot 2. Delicate uses slot 3 for NonHeaterType and slot 5
   * otherwise, 40 uses slot 3, and 30 uses slot 4. Any id not listed costs 0.
   */
  public long getWasherCostByCourseNm(int course) {
    long cost = 0;
    WasherDryer dryer = snapshot.getWasherDryer();
    long[] costList = dryer.getWasherCost();
    switch (course) {
      case R.string.course_washer_hot:
        cost = costList[0];
        break;

      case R.string.course_washer_heater_90_c:
        cost = costList[0];
        break;

      case R.string.course_washer_warm:
        cost = costList[1];
        break;

      case R.string.course_washer_heater_75_c:
        cost = costList[1];
        break;

      case R.string.course_washer_cold:
        cost = costList[2];
        break;

      case R.string.course_washer_heater_60_c:
        cost = costList[2];
        break;

      case R.string.course_washer_delicate:
        if (getHeaterType().equals(WASHER_DRYER_HEATER_TYPE_NONHEATER)) {
          cost = costList[3];
        } else {
          cost = costList[5];
        }
        break;

      case R.string.course_washer_heater_40_c:
        cost = costList[3];
        break;

      case R.string.course_washer_heater_30_c:
        cost = costList[4];
        break;
    }
    return cost;
  }

}
