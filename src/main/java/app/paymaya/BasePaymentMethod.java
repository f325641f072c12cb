package app.paymaya;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.lglaundrymanager.activity.GCashWebViewActivity;
import com.lge.lglaundrymanager.activity.ProcessPayment;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.ResultCallback;
import com.lge.lglaundrymanager.utils.ToastUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.laundry.LaundryMediator;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One payment gateway (PG). A screen loads the order with loadParams, checks it with isDataValid
 * and starts it with initTransaction, which opens the gateway's page for a result. The page's
 * result goes to handleActivityResult. processPayment undoes a paid order when the machine could
 * not be started. requestRecord and requestVoid serve the payment history.
 *
 * Callbacks get plain Objects (Strings here) that the callers cast.
 */
public abstract class BasePaymentMethod {
    protected static final String TAG = "PaymentMethod";

    /**
     * The return pages a gateway is told to send the user to when the payment ends.
     */
    public static final String PAID_URL = "https://paid_url/";
    public static final String CANCEL_URL = "https://cancel_url/";

    /**
     * Where the gateway's replies tell a payment's status, and the statuses of a paid payment, of
     * an undone one, and of one the user left unpaid.
     */
    protected final String statusField;
    protected final String paidStatus;
    protected final String undoneStatus;
    protected final List<String> leftStatuses;

    protected PaymentParams params;
    /**
     * The gateway's id of the order this method started.
     */
    protected String paymentId;

    protected BasePaymentMethod(String statusField, String paidStatus, String undoneStatus, String... leftStatuses) {
        this.statusField = statusField;
        this.paidStatus = paidStatus;
        this.undoneStatus = undoneStatus;
        this.leftStatuses = Arrays.asList(leftStatuses);
    }

    public void loadParams(PaymentParams params) {
        this.params = params;
    }

    public boolean isDataValid() {
        return params != null && params.getAmount() > 0
                && params.getTid() != null && !params.getTid().isEmpty()
                && params.getPgName() != null && !params.getPgName().isEmpty();
    }

    /**
     * Starts the order at the gateway and opens its page with startActivityForResult.
     */
    public abstract void initTransaction(Activity activity);

    /**
     * The gateway's ask for the state of payment id, made with the settings of store storeId.
     */
    protected abstract Call stateCall(String storeId, String id);

    /**
     * The gateway's undo (void, cancel) of payment id.
     */
    protected abstract Call undoCall(String storeId, String id);

    /**
     * Reads the result of the gateway's page: success(paymentId) when paid, cancel(paymentId) when
     * the user left it, error(message) when the gateway could not be asked, failure(message) when it
     * reports the payment as not done.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data, ResultCallback success,
                                     ResultCallback cancel, ResultCallback error, ResultCallback failure) {
        stateCall(params.getStoreId(), paymentId).enqueue(resultCallback(paymentId, success, cancel, error, failure));
    }

    /**
     * Undoes the last paid order: cancelled(paymentId) once the gateway has reverted it,
     * rejected(message) when the gateway refuses, error(message) when it could not be asked.
     */
    public void processPayment(ResultCallback cancelled, ResultCallback rejected, ResultCallback error) {
        undo(params.getStoreId(), paymentId, cancelled, rejected, error);
    }

    /**
     * ok gets {"record": gateway's text of the payment, "canVoid": "true"|"false"} as a String.
     * accountId is the id of the store the payment was made at.
     */
    public abstract void requestRecord(String accountId, String paymentId, ResultCallback ok, ResultCallback fail);

    public void requestVoid(String accountId, String paymentId, ResultCallback ok, ResultCallback fail) {
        undo(accountId, paymentId, ok, fail, fail);
    }

    private void undo(String storeId, String id, ResultCallback done, ResultCallback refused, ResultCallback error) {
        undoCall(storeId, id).enqueue(undoCallback(id, done, refused, error));
    }

    /**
     * Null for an ordinary page. A return page gives {"state": "paid"} or {"state": "close"}.
     */
    public JsonObject parseRedirect(Uri uri) {
        if (uri == null) {
            return null;
        }
        String url = uri.toString();
        String state = url.startsWith(PAID_URL) ? "paid" : url.startsWith(CANCEL_URL) ? "close" : null;
        if (state == null) {
            return null;
        }
        JsonObject result = new JsonObject();
        result.addProperty("state", state);
        return result;
    }

    // Form-post gateways: the store's gateway settings name the check, pay and cancel addresses.

    public String getCheckUrl() {
        return params.getPgParam("checkUrl");
    }

    public String getCheckBody() {
        return formBody("orderId", params.getTid(), "amount", String.valueOf(params.getAmount()),
                "goodsName", params.getGoodsName(), "payType", String.valueOf(params.getPayType()));
    }

    public String getPayUrl() {
        return params.getPgParam("payUrl");
    }

    public String buildPayBody(JSONObject auth) {
        return formBody("orderId", params.getTid(), "amount", String.valueOf(params.getAmount()),
                "txnId", auth.optString("TxnId"));
    }

    public String getCancelUrl() {
        return params.getPgParam("cancelUrl");
    }

    public String buildCancelBody(JSONObject payment) {
        return formBody("orderId", params.getTid(), "amount", String.valueOf(params.getAmount()),
                "tid", payment.optString("Tid"));
    }

    protected static String formBody(String... pairs) {
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            LgeLog.e(TAG, "formBody : " + e.getMessage());
        }
        return body.toString();
    }

    /**
     * The settings of this gateway: from the loaded order, else from the store's pgInfo entry whose
     * name matches pgName in any case.
     */
    protected String pgParam(String storeId, String pgName, String key) {
        if (params != null) {
            return params.getPgParam(key);
        }
        StoreItem store = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
        if (store == null || store.getPgInfo() == null || !store.getPgInfo().isJsonObject()) {
            return "";
        }
        for (Map.Entry<String, JsonElement> pg : store.getPgInfo().getAsJsonObject().entrySet()) {
            if (pg.getKey().equalsIgnoreCase(pgName) && pg.getValue().isJsonObject()
                    && pg.getValue().getAsJsonObject().has(key)) {
                return pg.getValue().getAsJsonObject().get(key).getAsString();
            }
        }
        return "";
    }

    /**
     * The body of a reply as text: the body when 2xx, else the error body; "" when unreadable.
     */
    protected static String bodyOf(Response response) {
        try {
            ResponseBody body = response.isSuccessful() ? (ResponseBody) response.body() : response.errorBody();
            return body == null ? "" : body.string();
        } catch (IOException e) {
            LgeLog.e(TAG, "bodyOf : " + e.getMessage());
            return "";
        }
    }

    /**
     * A field of a JSON reply, or of the "result" object it wraps, as text; "" when there is none.
     */
    protected static String field(String body, String name) {
        try {
            JsonObject reply = JsonParser.parseString(body).getAsJsonObject();
            if (!reply.has(name) && reply.has("result") && reply.get("result").isJsonObject()) {
                reply = reply.getAsJsonObject("result");
            }
            return reply.has(name) ? reply.get(name).getAsString() : "";
        } catch (RuntimeException e) {
            return "";
        }
    }

    /**
     * Answers the creation of a checkout: keeps the gateway's idField as paymentId and shows the page
     * at urlField, which returns when it reaches PAID_URL or CANCEL_URL. With no page the gateway's
     * message is shown instead.
     */
    protected Callback pageCallback(Activity activity, String idField, String urlField, int requestCode) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                LgeLog.d(TAG, "checkout : " + body);
                paymentId = field(body, idField);
                openPage(activity, response.isSuccessful() ? field(body, urlField) : "", body, requestCode);
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                openPage(activity, "", String.valueOf(t.getMessage()), requestCode);
            }
        };
    }

    private static void openPage(Activity activity, String url, String message, int requestCode) {
        if (url.isEmpty()) {
            if (activity instanceof ProcessPayment) {
                ((ProcessPayment) activity).sendMessageToUiHandler(2, message);
            } else {
                ToastUtils.showToast(activity, message, Toast.LENGTH_LONG);
            }
            return;
        }
        Intent intent = new Intent(activity, GCashWebViewActivity.class);
        intent.putExtra("payUrl", url);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Answers requestRecord from the gateway's reply about one payment, which can be voided while
     * its statusField reads paidStatus.
     */
    protected Callback recordCallback(ResultCallback ok, ResultCallback fail) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                if (!response.isSuccessful()) {
                    fail.onResult(body);
                    return;
                }
                JsonObject record = new JsonObject();
                record.addProperty("record", body);
                record.addProperty("canVoid", String.valueOf(paidStatus.equals(field(body, statusField))));
                ok.onResult(record.toString());
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                fail.onResult(String.valueOf(t.getMessage()));
            }
        };
    }
    /**
     * Answers an undo (void, cancel) of payment id: done(id) when the gateway took it and reports
     * undoneStatus in statusField; refused(reply) otherwise.
     */
    private Callback undoCallback(String id, ResultCallback done, ResultCallback refused, ResultCallback error) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                LgeLog.d(TAG, "undo " + id + " : " + body);
                if (response.isSuccessful() && undoneStatus.equals(field(body, statusField))) {
                    done.onResult(id);
                } else {
                    refused.onResult(body);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                error.onResult(String.valueOf(t.getMessage()));
            }
        };
    }
    /**
     * Answers handleActivityResult from the gateway's reply about payment id: success(id) when its
     * statusField reads paidStatus, cancel(id) when it reads one of leftStatuses (the user left the
     * page unpaid), failure(reply) for another state, error(reply) when the gateway could not tell.
     */
    private Callback resultCallback(String id, ResultCallback success, ResultCallback cancel, ResultCallback error,
                                    ResultCallback failure) {
        return new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String body = bodyOf(response);
                String status = field(body, statusField);
                LgeLog.d(TAG, "payment " + id + " : " + body);
                if (!response.isSuccessful()) {
                    error.onResult(body);
                } else if (paidStatus.equals(status)) {
                    success.onResult(id);
                } else if (leftStatuses.contains(status)) {
                    cancel.onResult(id);
                } else {
                    failure.onResult(body);
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                error.onResult(String.valueOf(t.getMessage()));
            }
        };
    }
}
