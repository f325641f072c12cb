/*
 * Gson model of a response whose "result" array lists countries, each with a country code, a
 * language code and a free-form description. result stays null until it is deserialized or set, so
 * callers must handle null as well as an empty list.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CountryCodeModel {

    @SerializedName("result")
    @Expose
    private List<Result> result = null;

    public List<Result> getResult() {
        return result;
    }

    public void setResult(List<Result> result) {
        this.result = result;
    }

    public class Result {

        @SerializedName("countryCode")
        @Expose
        private String countryCode;
        @SerializedName("description")
        @Expose
        private Object description;
        @SerializedName("languageCode")
        @Expose
        private String languageCode;

        public String getCountryCode() {
            return countryCode;
        }

        public Object getDescription() {
            return description;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public void setDescription(Object description) {
            this.description = description;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

    }

}
