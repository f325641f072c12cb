package app.paymaya;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.activity.GCashWebViewActivity;
import com.lge.lglaundrymanager.activity.ProcessPayment;
import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.ResultCallback;
import com.lge.lglaundrymanager.utils.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * GCash. The order is created at GCash with the store's "merchantId" and "token" and paid on the
 * checkout page in GCashWebViewActivity, which returns when the page reaches PAID_URL or
 * CANCEL_URL. Every request is {"request": {"merchantId", "merchantTransId" (the order's tid),
 * ...}}; create answers {"checkoutUrl"}, query and cancel answer {"acquirementStatus"}.
 */
public class GCashPaymentMethod extends BasePaymentMethod {
    public static final String NAME = "GCash";
    public static final int REQUEST_CODE = 40000;
    private static final String STATUS_SUCCESS = "SUCCESS";

    @Override
    public void initTransaction(Activity activity) {
        JsonObject order = order(params.getStoreId(), params.getTid());
        order.addProperty("orderTitle", params.getGoodsName());
        order.addProperty("amount", params.getAmount());
        order.addProperty("returnUrl", PAID_URL);
        order.addProperty("cancelUrl", CANCEL_URL);
        api(params.getStoreId()).sendGcashOrderCreate(request(order)).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                LgeLog.d(TAG, "GCash order create : " + body);
                String checkoutUrl = response.isSuccessful() ? field(body, "checkoutUrl") : "";
                if (checkoutUrl.isEmpty()) {
                    showError(activity, body);
                    return;
                }
                Intent intent = new Intent(activity, GCashWebViewActivity.class);
                intent.putExtra("payUrl", checkoutUrl);
                activity.startActivityForResult(intent, REQUEST_CODE);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                showError(activity, String.valueOf(t.getMessage()));
            }
        });
    }

    /**
     * The page returns no result of its own, so the order's state is asked from GCash.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ResultCallback success,
                                     ResultCallback cancel, ResultCallback error, ResultCallback failure) {
        String tid = params.getTid();
        api(params.getStoreId()).sendGcashOrderQuery(request(order(params.getStoreId(), tid))).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                String status = field(body, "acquirementStatus");
                LgeLog.d(TAG, "GCash order " + tid + " : " + body);
                if (!response.isSuccessful()) {
                    error.onResult(body);
                } else if (STATUS_SUCCESS.equals(status)) {
                    success.onResult(tid);
                } else if ("INIT".equals(status) || "CLOSED".equals(status)) {
                    cancel.onResult(tid);
                } else {
                    failure.onResult(body);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                error.onResult(String.valueOf(t.getMessage()));
            }
        });
    }

    @Override
    public void processPayment(ResultCallback cancelled, ResultCallback rejected, ResultCallback error) {
        cancelOrder(params.getStoreId(), params.getTid(), cancelled, rejected, error);
    }

    @Override
    public void requestRecord(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        api(accountId).sendGcashOrderQuery(request(order(accountId, paymentId))).enqueue(recordCallback("acquirementStatus", STATUS_SUCCESS, ok, fail));
    }

    @Override
    public void requestVoid(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        cancelOrder(accountId, paymentId, ok, fail, fail);
    }

    private void cancelOrder(String storeId, String tid, ResultCallback done, ResultCallback refused, ResultCallback error) {
        api(storeId).sendGcashOrderCancel(request(order(storeId, tid)))
                .enqueue(undoCallback(tid, "acquirementStatus", "CLOSED", done, refused, error));
    }

    private JsonObject order(String storeId, String tid) {
        JsonObject order = new JsonObject();
        order.addProperty("merchantId", pgParam(storeId, NAME, "merchantId"));
        order.addProperty("merchantTransId", tid);
        return order;
    }

    private static JsonObject request(JsonObject order) {
        JsonObject request = new JsonObject();
        request.add("request", order);
        return request;
    }

    private INetworkModule api(String storeId) {
        return NetworkModule.getInstance().communicateGcash(pgParam(storeId, NAME, "token"));
    }

    private static void showError(Activity activity, String message) {
        if (activity instanceof ProcessPayment) {
            ((ProcessPayment) activity).sendMessageToUiHandler(2, message);
        } else {
            ToastUtils.showToast(activity, message, Toast.LENGTH_LONG);
        }
    }
}
