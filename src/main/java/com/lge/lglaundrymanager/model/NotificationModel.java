/*
 * Gson-mapped response of the paged notification list. The top level carries a string resultCode
 * and a Result. Result holds the list of Detail entries and one Page that places that list within
 * the full set. Fields are filled by reflection from the JSON keys named in @SerializedName, and
 * @Expose matters only when the Gson instance is built to exclude unexposed fields. The setters
 * let code build or patch instances by hand instead of deserializing them.
 */
package com.lge.lglaundrymanager.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NotificationModel {

    @SerializedName("result")
    @Expose
    private Result result;

    @SerializedName("resultCode")
    @Expose
    private String resultCode;

    /**
     * One notification entry. The ids and the read flag are primitive ints, so a key missing from
     * the JSON leaves 0 rather than null, and a caller cannot tell an absent value from a real
     * zero.
     */
    public class Detail {
        @SerializedName("clientId")
        @Expose
        private String clientId;

        @SerializedName("createDate")
        @Expose
        private String createDate;

        @SerializedName("idAppNoti")
        @Expose
        private int idAppNoti;

        @SerializedName("idUser")
        @Expose
        private int idUser;

        @SerializedName("message")
        @Expose
        private String message;

        @SerializedName("notiType")
        @Expose
        private String notiType;

        /**
         * Stored as an int rather than a boolean, so any interpretation of the number is left to
         * the code that reads it.
         */
        @SerializedName("read")
        @Expose
        private int read;

        public String getClientId() {
            return clientId;
        }

        public String getCreateDate() {
            return createDate;
        }

        public int getIdAppNoti() {
            return idAppNoti;
        }

        public int getIdUser() {
            return idUser;
        }

        public String getMessage() {
            return message;
        }

        public String getNotiType() {
            return notiType;
        }

        public int getRead() {
            return read;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public void setIdAppNoti(int idAppNoti) {
            this.idAppNoti = idAppNoti;
        }

        public void setIdUser(int idUser) {
            this.idUser = idUser;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setNotiType(String notiType) {
            this.notiType = notiType;
        }

        public void setRead(int read) {
            this.read = read;
        }
    }

    /**
     * Paging metadata returned with the list. No page arithmetic happens here, so a caller
     * checking for more pages must combine these values itself; for example, total 45 with
     * pageSize 20 spans 3 pages.
     */
    public static class Page {
        @SerializedName("curPage")
        @Expose
        private int curPage;

        @SerializedName("pageSize")
        @Expose
        private int pageSize;

        @SerializedName("total")
        @Expose
        private int total;


        public int getCurPage() {
            return curPage;
        }

        public int getPageSize() {
            return pageSize;
        }

        public int getTotal() {
            return total;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setTotal(int total) {
            this.total = total;
        }
    }


    /**
     * Pairs the entries of one page with their paging metadata. detail and page stay null when
     * their keys are absent, so check them before iterating or reading counts.
     */
    public static class Result {
        @SerializedName("detail")
        @Expose
        private List<Detail> detail;

        @SerializedName("page")
        @Expose
        private Page page;

        public List<Detail> getDetail() {
            return detail;
        }

        public Page getPage() {
            return page;
        }

        public void setDetail(List<Detail> detail) {
            this.detail = detail;
        }

        public void setPage(Page page) {
            this.page = page;
        }
    }



    public void NotificationModel(){

    }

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


}
