package app.paymaya;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * One order for a payment gateway, as the payment screens build it. It travels between screens as
 * the "data" parcel of the "bundleInfo" extra. pgParams are the store's settings for the chosen
 * gateway (the store's pgInfo entry under pgName).
 */
public class PaymentParams implements Parcelable {

    public static final Creator<PaymentParams> CREATOR = new Creator<PaymentParams>() {
        @Override
        public PaymentParams createFromParcel(Parcel in) {
            return new PaymentParams(in);
        }

        @Override
        public PaymentParams[] newArray(int size) {
            return new PaymentParams[size];
        }
    };

    private final long amount;
    private final String goodsName;
    private final String storeName;
    private final String phone;
    private final String email;
    private final String tid;
    private final String pgName;
    private final String storeId;
    private final String modelName;
    private final HashMap<String, Object> pgParams;
    private int payType = 0;

    public PaymentParams(long amount, String goodsName, String storeName, String phone, String email, String tid,
                         String pgName, String storeId, String modelName, HashMap<String, Object> pgParams) {
        this.amount = amount;
        this.goodsName = goodsName;
        this.storeName = storeName;
        this.phone = phone;
        this.email = email;
        this.tid = tid;
        this.pgName = pgName;
        this.storeId = storeId;
        this.modelName = modelName;
        this.pgParams = pgParams == null ? new HashMap<>() : pgParams;
    }

    @SuppressWarnings("unchecked")
    protected PaymentParams(Parcel in) {
        amount = in.readLong();
        goodsName = in.readString();
        storeName = in.readString();
        phone = in.readString();
        email = in.readString();
        tid = in.readString();
        pgName = in.readString();
        storeId = in.readString();
        modelName = in.readString();
        pgParams = in.readHashMap(PaymentParams.class.getClassLoader());
        payType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(amount);
        dest.writeString(goodsName);
        dest.writeString(storeName);
        dest.writeString(phone);
        dest.writeString(email);
        dest.writeString(tid);
        dest.writeString(pgName);
        dest.writeString(storeId);
        dest.writeString(modelName);
        dest.writeMap(pgParams);
        dest.writeInt(payType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getAmount() {
        return amount;
    }

    public String getGoodsName() {
        return goodsName;
    }

    /**
     * The app's own reference for this order (device id tail and time), sent to the gateway.
     */
    public String getTid() {
        return tid;
    }

    public String getPgName() {
        return pgName;
    }

    public String getStoreId() {
        return storeId;
    }

    /**
     * A setting of the gateway as text, or "" when the store has none under that key.
     */
    public String getPgParam(String key) {
        Object value = pgParams.get(key);
        return value == null ? "" : value.toString();
    }

    /**
     * The sub-method code picked in SelectPaymentActivity (11 to 20), 0 when none was picked.
     */
    public int getPayType() {
        return payType;
    }

    public void setPayType(int payType) {
        this.payType = payType;
    }
}
