/*
 * Holds one selectable country or region as a code, a display name and an int icon resource. All
 * fields start as null or 0 until the setters are called.
 */
package com.lge.lglaundrymanager.model;

public class CountryRegionItem {
    private String countryCodeStr ;
    private String countryNameStr ;

    // 이미지 파일 이름을 대신하는 정수
    private int iconDrawable ;

    public String getCountryCodeStr() {
        return this.countryCodeStr;
    }

    public String getCountryNameStr() {
        return this.countryNameStr;
    }

    public int getIconDrawable() {
        return this.iconDrawable ;
    }

    public void setCountryCodeStr(String countryCode) {
        countryCodeStr = countryCode ;
    }

    public void setCountryNameStr(String countryName) {
        countryNameStr = countryName;
    }

    public void setIconDrawable(int icon) {
        iconDrawable = icon ;
    }
}
