/*
 * Pairs a paid device id with a course number; the id is fixed at construction, while the course
 * can be replaced through setPaidCourse.
 */
package com.lge.lglaundrymanager.model;

public class MyPaidItem {

	private String mPaidDeviceId;
	private int mPaidCourse;
    
	public MyPaidItem(String paidDeviceId, int paidCourse) {
		this.mPaidDeviceId = paidDeviceId;
		this.mPaidCourse = paidCourse;
	}
	
	public int getPaidCourse() {
		return mPaidCourse;
	}
	
	public String getPaidDeviceId() {
		return mPaidDeviceId;
	}
	
	public void setPaidCourse(int paidCourse) {
		this.mPaidCourse = paidCourse;
	}
}
