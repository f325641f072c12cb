/*
 * Maps a JSON reply holding a result code and one result object, which carries an image, content
 * text, a link and a modify date. Gson fills both through the SerializedName keys.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NoticeModel {

    @Expose
    @SerializedName("result")
    private Result result;
    @Expose
    @SerializedName("resultCode")
    private String resultCode;

    public Result getResult() {
        return result;
    }

    public String getResultCode() {
        return resultCode;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    /**
     * Gson fills this from the reply's "result" key; every field stays null when its key is
     * absent.
     */
    public class Result {

        @Expose
        @SerializedName("image")
        private String image;
        @Expose
        @SerializedName("content")
        private String content;
        @Expose
        @SerializedName("linkurl")
        private String linkurl;
        /**
         * Its key is capitalized, unlike the others, and Gson matches keys by exact case. The
         * value is held as a Double, so the JSON value must be a number.
         */
        @Expose
        @SerializedName("ModifyDate")
        private Double modifyDate;


        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLinkurl() {
            return linkurl;
        }

        public void setLinkurl(String linkurl) {
            this.linkurl = linkurl;
        }

        public Double getModifyDate() {
            return modifyDate;
        }

        public void setModifyDate(Double modifyDate) {
            this.modifyDate = modifyDate;
        }

    }
}
