package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson response wrapper. result and resultCode stay null when the JSON lacks those keys.
 */
public class DeviceStatus {
	@SerializedName("result")
	@Expose
	private DeviceStatusResult result;
	@SerializedName("resultCode")
	@Expose
	private String resultCode;

	/**
	 * @return The result
	 */
	public DeviceStatusResult getResult() {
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
	public void setResult(DeviceStatusResult result) {
		this.result = result;
	}

	/**
	 * @param resultCode The resultCode
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

}
