/*
 * Builds a PayMaya checkout for the order and opens its page, then uses the returned checkout id
 * as the payment id for status reads, voids and record lookups. initTransaction sends the amount,
 * the app's reference, the store id and the redirect URLs, and pageCallback takes "checkoutId" and
 * "redirectUrl" from the answer and opens the page under REQUEST_CODE. Each call goes through api,
 * which builds a service from the NetworkModule singleton using the store's "publicKey" and
 * "secretKey", so any store id passed in selects whose keys sign the request.
 */
package app.paymaya;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.ResultCallback;

import retrofit2.Call;

/**
 * PayMaya, with the store's "publicKey" and "secretKey". A checkout is made for the order
 * (checkout/v1/checkouts, answering {"checkoutId", "redirectUrl"}) and its page is shown until it
 * reaches PAID_URL or CANCEL_URL. The checkout id is then the payment id the payments API reads
 * ({"status"}), voids and lists.
 */
public class PayMayaPaymentMethod extends BasePaymentMethod {
    public static final String NAME = "PayMaya";
    public static final int REQUEST_CODE = 20000;

    public PayMayaPaymentMethod() {
        // The status field and the status values PayMaya uses, in the order the base class takes
        // them; GCash passes its own set for "acquirementStatus".
        super("status", "PAYMENT_SUCCESS", "VOIDED", "PENDING_PAYMENT", "PAYMENT_CANCELLED");
    }

    @Override
    public void initTransaction(Activity activity) {
        JsonObject amount = new JsonObject();
        amount.addProperty("value", params.getAmount());
        JsonObject redirectUrl = new JsonObject();
        redirectUrl.addProperty("success", PAID_URL);
        // Failure and cancel both lead to CANCEL_URL, so the page ends at only two places: paid or
        // not paid.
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
    protected Call stateCall(String storeId, String id) {
        return api(storeId).getStatus(id);
    }

    @Override
    protected Call undoCall(String storeId, String id) {
        JsonObject body = new JsonObject();
        // The void request carries this fixed reason text in its body.
        body.addProperty("reason", "The machine could not be started");
        return api(storeId).voidPayment(id, body);
    }

    @Override
    public void requestRecord(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        // The account id is used as the store id here, so it picks the store whose keys read the
        // payment.
        api(accountId).getSinglePayment(paymentId).enqueue(recordCallback(ok, fail));
    }

    private INetworkModule api(String storeId) {
        return NetworkModule.getInstance().commmunicatePayMaya(pgParam(storeId, NAME, "publicKey"), pgParam(storeId, NAME, "secretKey"));
    }
}
