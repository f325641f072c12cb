package app.paymaya;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.ResultCallback;

import retrofit2.Call;

/**
 * GCash, with the store's "merchantId" and "clientId". An order is created at GCash
 * ({"request": {...}}, answering {"result": {"acquirementId", "checkoutUrl", "acquirementStatus"}})
 * and its checkout page is shown until it reaches PAID_URL or CANCEL_URL. The acquirement id is the
 * payment id that query and cancel take; the page returns no result of its own, so the order's
 * state is asked from GCash.
 */
public class GCashPaymentMethod extends BasePaymentMethod {
    public static final String NAME = "GCash";
    public static final int REQUEST_CODE = 40000;

    public GCashPaymentMethod() {
        super("acquirementStatus", "SUCCESS", "CLOSED", "INIT", "CLOSED");
    }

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

    @Override
    protected Call stateCall(String storeId, String id) {
        return api(storeId).sendGcashOrderQuery(acquirement(id));
    }

    @Override
    protected Call undoCall(String storeId, String id) {
        return api(storeId).sendGcashOrderCancel(acquirement(id));
    }

    @Override
    public void requestRecord(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        stateCall(accountId, paymentId).enqueue(recordCallback(ok, fail));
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
