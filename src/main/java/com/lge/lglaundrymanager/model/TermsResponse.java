/*
 * Gson-mapped terms response. info holds a list of TermData, and each entry carries a service
 * code, a terms id and a list of TermsUrl. The top-level getters delegate to Terms. When info is
 * missing they return null for the URLs and an empty string for the id.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.List;

public class TermsResponse {
    @SerializedName("info")
    @Expose
    private Terms info;

    public static class Terms {
        @SerializedName("terms")
        @Expose
        private List<TermData> terms;
        /**
         * Scans in list order and returns the URLs of the first entry whose service code equals
         * SVC208. getSvcCode turns a null code into an empty string, so the equals call cannot
         * fail. Returns null when the list is null, empty or has no match.
         */
        public TermsUrl[] getTermUrlList() {
            if (terms != null && terms.size() != 0) {
                for (int iIdx = 0; iIdx < terms.size(); iIdx++){
                    if (terms.get(iIdx).getSvcCode().equals("SVC208")) {
                        return terms.get(iIdx).getTermUrlList();
                    }
                }
            }
            return null;
        }
        /**
         * Takes the id of the last entry, not of the SVC208 entry. For entries with ids A, B and C
         * it returns C, and an empty or missing list yields the empty string.
         */
        public String getTermsID() {
            String str = "";
            if (terms != null && terms.size() > 0) {
                str =  terms.get(terms.size()-1).getTermsID();
            }
            return str;
        }
    }

    public static class TermData {
        @SerializedName("svcCode")
        @Expose
        private String svcCode;
        @SerializedName("termUrlList")
        @Expose
        private List<TermsUrl> termUrlList;
        @SerializedName("termsID")
        @Expose
        private String termsID;

        public String getSvcCode() {
            return svcCode != null ? svcCode : "";
        }
        public TermsUrl[] getTermUrlList() {
            // Copies the list into a typed array: toArray gives an Object[], and copyOf with
            // TermsUrl[].class produces a TermsUrl[] of the same length.
            return Arrays.copyOf(termUrlList.toArray(), termUrlList.size(), TermsUrl[].class);
        }
        public String getTermsID() {
            return termsID != null ? termsID : "";
        }
    }

    public static class TermsUrl {
        @SerializedName("url")
        @Expose
        private String url;

        public String getUrl() {
            return url != null ? url : "";
        }
    }

    public TermsUrl[] getTermUrlList() {
        return info != null ? info.getTermUrlList() : null;
    }
    public String getTermsID() {
        return info != null ? info.getTermsID() : "";
    }
}
