package app.paymaya;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.ResultCallback;

import java.util.Arrays;

/**
 * GCash, with the store's "merchantId" and "clientId". An order is created at GCash
 * ({"request": {...}}, answering {"result": {"acquirementId", "checkoutUrl", "acquirementStatus"}})
 * and its checkout page is shown until it reaches PAID_URL or CANCEL_URL. The acquirement id is the
 * payment id that query and cancel take.
 */
public class GCashPaymentMethod extends BasePaymentMethod {
    public static final String NAME = "GCash";
    public static final int REQUEST_CODE = 40000;
    private static final String STATUS_SUCCESS = "SUCCESS";

    @Override
    public void initTransaction(Activity activity) {
        JsonObject order = new JsonObject();
        order.addProperty("merchantId", params.getPgParam("merchantId"));
        order.addProperty("requestReferenceNumber", params.getTid());
        order.addProperty("storeId", params.getStoreId());
        order.addProperty("orderTitle", params.getGoodsName());
        order.addProperty("amount", params.getAmount());
        api(params.getStoreId()).sendGcashOrderCreate(request(order))
                .enqueue(pageCallback(activity, "acquirementId", "checkoutUrl", REQUEST_CODE));
    }

    /**
     * The page returns no result of its own, so the order's state is asked from GCash.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ResultCallback success,
                                     ResultCallback cancel, ResultCallback error, ResultCallback failure) {
        api(params.getStoreId()).sendGcashOrderQuery(acquirement(paymentId))
                .enqueue(resultCallback(paymentId, "acquirementStatus", STATUS_SUCCESS,
                        Arrays.asList("INIT", "CLOSED"), success, cancel, error, failure));
    }

    @Override
    public void processPayment(ResultCallback cancelled, ResultCallback rejected, ResultCallback error) {
        cancelOrder(params.getStoreId(), paymentId, cancelled, rejected, error);
    }

    @Override
    public void requestRecord(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        api(accountId).sendGcashOrderQuery(acquirement(paymentId)).enqueue(recordCallback("acquirementStatus", STATUS_SUCCESS, ok, fail));
    }

    @Override
    public void requestVoid(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        cancelOrder(accountId, paymentId, ok, fail, fail);
    }

    private void cancelOrder(String storeId, String id, ResultCallback done, ResultCallback refused, ResultCallback error) {
        api(storeId).sendGcashOrderCancel(acquirement(id))
                .enqueue(undoCallback(id, "acquirementStatus", "CLOSED", done, refused, error));
    }

    private static JsonObject acquirement(String id) {
        JsonObject order = new JsonObject();
        order.addProperty("acquirementId", id);
        return request(order);
    }

    private static JsonObject request(JsonObject order) {
        JsonObject request = new JsonObject();
        request.add("request", order);
        return request;
    }

    private INetworkModule api(String storeId) {
        return NetworkModule.getInstance().communicateGcash(pgParam(storeId, NAME, "clientId"));
    }
}
