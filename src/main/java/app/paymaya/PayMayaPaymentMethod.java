package app.paymaya;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.ResultCallback;

import java.util.Arrays;

/**
 * PayMaya, with the store's "publicKey" and "secretKey". A checkout is made for the order
 * (checkout/v1/checkouts, answering {"checkoutId", "redirectUrl"}) and its page is shown until it
 * reaches PAID_URL or CANCEL_URL. The checkout id is then the payment id the payments API reads
 * ({"status"}), voids and lists.
 */
public class PayMayaPaymentMethod extends BasePaymentMethod {
    public static final String NAME = "PayMaya";
    public static final int REQUEST_CODE = 20000;
    private static final String PAYMENT_SUCCESS = "PAYMENT_SUCCESS";

    @Override
    public void initTransaction(Activity activity) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", params.getAmount());
        JsonObject redirectUrl = new JsonObject();
        redirectUrl.addProperty("success", PAID_URL);
        redirectUrl.addProperty("failure", CANCEL_URL);
        redirectUrl.addProperty("cancel", CANCEL_URL);
        JsonObject checkout = new JsonObject();
        checkout.add("totalAmount", amount);
        checkout.addProperty("requestReferenceNumber", params.getTid());
        checkout.addProperty("storeId", params.getStoreId());
        checkout.add("redirectUrl", redirectUrl);
        api(params.getStoreId()).postV3Order(null, "checkout/v1/checkouts", checkout)
                .enqueue(pageCallback(activity, "checkoutId", "redirectUrl", REQUEST_CODE));
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ResultCallback success,
                                     ResultCallback cancel, ResultCallback error, ResultCallback failure) {
        api(params.getStoreId()).getStatus(paymentId)
                .enqueue(resultCallback(paymentId, "status", PAYMENT_SUCCESS,
                        Arrays.asList("PENDING_PAYMENT", "PAYMENT_CANCELLED"), success, cancel, error, failure));
    }

    @Override
    public void processPayment(ResultCallback cancelled, ResultCallback rejected, ResultCallback error) {
        voidPayment(params.getStoreId(), paymentId, cancelled, rejected, error);
    }

    @Override
    public void requestRecord(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        api(accountId).getSinglePayment(paymentId).enqueue(recordCallback("status", PAYMENT_SUCCESS, ok, fail));
    }

    @Override
    public void requestVoid(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        voidPayment(accountId, paymentId, ok, fail, fail);
    }

    private void voidPayment(String storeId, String id, ResultCallback done, ResultCallback refused, ResultCallback error) {
        JsonObject body = new JsonObject();
        body.addProperty("reason", "The machine could not be started");
        api(storeId).voidPayment(id, body).enqueue(undoCallback(id, "status", "VOIDED", done, refused, error));
    }

    private INetworkModule api(String storeId) {
        return NetworkModule.getInstance().commmunicatePayMaya(pgParam(storeId, NAME, "publicKey"), pgParam(storeId, NAME, "secretKey"));
    }
}
