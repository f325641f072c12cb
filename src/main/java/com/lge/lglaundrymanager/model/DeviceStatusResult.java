package com.lge.lglaundrymanager.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping of a device status body. Each field binds to the JSON key named in its
 * SerializedName. Renaming a Java field is harmless, but changing an annotation string breaks
 * parsing. Every getter returns null for a key the response omits.
 */
public class DeviceStatusResult {
	@SerializedName("alias")
	@Expose
	private String alias;
	@SerializedName("area")
	@Expose
	private String area;
	@SerializedName("blackboxYn")
	@Expose
	private String blackboxYn;
	/**
	 * All values, including deviceState and sleep, are kept as the strings received. Nothing here
	 * parses, converts or checks them.
	 */
	@SerializedName("deviceState")
	@Expose
	private String deviceState;
	@SerializedName("fareTarget")
	@Expose
	private String fareTarget;
	@SerializedName("macAddress")
	@Expose
	private String macAddress;
	@SerializedName("remoteControlType")
	@Expose
	private String remoteControlType;
	@SerializedName("sdsGuide")
	@Expose
	private String sdsGuide;
	@SerializedName("sleep")
	@Expose
	private String sleep;
	/**
	 * Kept as a raw JsonObject, so its inner keys are not bound to fields and callers read them by
	 * name. A change in its shape therefore does not make parsing of this class fail.
	 */
	@SerializedName("snapshot")
	@Expose
	private JsonObject snapshot;
	@SerializedName("softapId")
	@Expose
	private String softapId;
	/**
	 * Held as received and returned unchanged by getSoftapPass.
	 */
	@SerializedName("softapPass")
	@Expose
	private String softapPass;
	@SerializedName("ssid")
	@Expose
	private String ssid;
	@SerializedName("timezoneCode")
	@Expose
	private String timezoneCode;

	/**
	 * @return The alias
	 */
	public String getAlias() {
		return alias;
	}

	/**
	 * @return The area
	 */
	public String getArea() {
		return area;
	}

	/**
	 * @return The blackboxYn
	 */
	public String getBlackboxYn() {
		return blackboxYn;
	}

	/**
	 * @return The deviceState
	 */
	public String getDeviceState() {
		return deviceState;
	}

	/**
	 * @return The fareTarget
	 */
	public String getFareTarget() {
		return fareTarget;
	}

	/**
	 * @return The macAddress
	 */
	public String getMacAddress() {
		return macAddress;
	}

	/**
	 * @return The remoteControlType
	 */
	public String getRemoteControlType() {
		return remoteControlType;
	}

	/**
	 * @return The sdsGuide
	 */
	public String getSdsGuide() {
		return sdsGuide;
	}

	/**
	 * @return The sleep
	 */
	public String getSleep() {
		return sleep;
	}

	/**
	 * @return The snapshot
	 */
	public JsonObject getSnapshot() {
		return snapshot;
	}

	/**
	 * @return The softapId
	 */
	public String getSoftapId() {
		return softapId;
	}

	/**
	 * @return The softapPass
	 */
	public String getSoftapPass() {
		return softapPass;
	}

	/**
	 * @return The ssid
	 */
	public String getSsid() {
		return ssid;
	}

	/**
	 * @return The timezoneCode
	 */
	public String getTimezoneCode() {
		return timezoneCode;
	}

	/**
	 * @param alias The alias
	 */
	public void setAlias(String alias) {
		this.alias = alias;
	}

	/**
	 * @param area The area
	 */
	public void setArea(String area) {
		this.area = area;
	}

	/**
	 * @param blackboxYn The blackboxYn
	 */
	public void setBlackboxYn(String blackboxYn) {
		this.blackboxYn = blackboxYn;
	}

	/**
	 * @param deviceState The deviceState
	 */
	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	/**
	 * @param fareTarget The fareTarget
	 */
	public void setFareTarget(String fareTarget) {
		this.fareTarget = fareTarget;
	}

	/**
	 * @param macAddress The macAddress
	 */
	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	/**
	 * @param remoteControlType The remoteControlType
	 */
	public void setRemoteControlType(String remoteControlType) {
		this.remoteControlType = remoteControlType;
	}

	/**
	 * @param sdsGuide The sdsGuide
	 */
	public void setSdsGuide(String sdsGuide) {
		this.sdsGuide = sdsGuide;
	}

	/**
	 * @param sleep The sleep
	 */
	public void setSleep(String sleep) {
		this.sleep = sleep;
	}

	/**
	 * @param snapshot The snapshot
	 */
	public void setSnapshot(JsonObject snapshot) {
		this.snapshot = snapshot;
	}

	/**
	 * @param softapId The softapId
	 */
	public void setSoftapId(String softapId) {
		this.softapId = softapId;
	}

	/**
	 * @param softapPass The softapPass
	 */
	public void setSoftapPass(String softapPass) {
		this.softapPass = softapPass;
	}

	/**
	 * @param ssid The ssid
	 */
	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	/**
	 * @param timezoneCode The timezoneCode
	 */
	public void setTimezoneCode(String timezoneCode) {
		this.timezoneCode = timezoneCode;
	}

}
