package app.paymaya;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.lge.lglaundrymanager.activity.PaymentWebViewActivity;
import com.lge.lglaundrymanager.network.INetworkModule;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.ResultCallback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * PayMaya. The order form is posted to the store's PayMaya page ("checkoutUrl" of its settings) in
 * PaymentWebViewActivity, whose script hands back the payment id. The payment itself is then read,
 * voided and listed through the PayMaya payments API with the store's "token" and "imKey".
 */
public class PayMayaPaymentMethod extends BasePaymentMethod {
    public static final String NAME = "PayMaya";
    public static final int REQUEST_CODE = 20000;
    private static final String PAYMENT_SUCCESS = "PAYMENT_SUCCESS";

    private String paymentId;

    @Override
    public void initTransaction(Activity activity) {
        Intent intent = new Intent(activity, PaymentWebViewActivity.class);
        intent.putExtra("payUrl", params.getPgParam("checkoutUrl"));
        intent.putExtra("reqData", getCheckBody());
        intent.putExtra("encoding", "UTF-8");
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ResultCallback success,
                                     ResultCallback cancel, ResultCallback error, ResultCallback failure) {
        if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("data") == null) {
            cancel.onResult(params.getTid());
            return;
        }
        paymentId = data.getStringExtra("data");
        api(params.getStoreId()).getStatus(paymentId).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                LgeLog.d(TAG, "PayMaya status " + paymentId + " : " + body);
                if (response.isSuccessful() && PAYMENT_SUCCESS.equals(field(body, "status"))) {
                    success.onResult(paymentId);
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
        api(storeId).voidPayment(id, body).enqueue(undoCallback(id, null, null, done, refused, error));
    }

    private INetworkModule api(String storeId) {
        return NetworkModule.getInstance().commmunicatePayMaya(pgParam(storeId, NAME, "token"), pgParam(storeId, NAME, "imKey"));
    }
}
