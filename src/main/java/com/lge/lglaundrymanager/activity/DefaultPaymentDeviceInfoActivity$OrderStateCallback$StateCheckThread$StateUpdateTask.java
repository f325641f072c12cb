package com.lge.lglaundrymanager.activity;

import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

class DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread$StateUpdateTask implements Runnable {
    final DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread checkThread;

    DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread$StateUpdateTask(DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread stateCheckThread) {
        this.checkThread = stateCheckThread;
    }

    @Override
    public void run() {
        try {
            String bodyString = ((ResponseBody) this.checkThread.response.body()).string();
            LgeLog.d("PaymentDeviceInfo", "get order state : " + bodyString);
            JSONObject responseJson = new JSONObject(bodyString);
            String orderKey = (String) responseJson.keys().next();
            JSONObject orderJson = responseJson.getJSONObject(orderKey);
            this.checkThread.callback.paymentActivity.orderState = orderJson.getString("state");
            LgeLog.d("mroe", "getOrderState=" + this.checkThread.callback.paymentActivity.orderState + ", orderId=" + this.checkThread.callback.paymentActivity.orderId);
            if (this.checkThread.callback.paymentActivity.orderStateResponseCount == 1 && !this.checkThread.callback.paymentActivity.orderState.equals("success")) {
                this.checkThread.callback.paymentActivity.sendLogEvent(this.checkThread.callback.paymentActivity.createLogEvent("Payment First Inquiry", ""));
            }
            if (this.checkThread.callback.paymentActivity.orderState.equals("success")) {
                String savedOrderIds = PreferenceUtils.getString("prePaymentOrderId", "");
                if (savedOrderIds.length() != 0 && !savedOrderIds.equals("")) {
                    PreferenceUtils.putString("prePaymentOrderId", savedOrderIds + "," + this.checkThread.callback.paymentActivity.orderId);
                    LgeLog.d("PaymentDeviceInfo", "add prePaymentOrderId : " + PreferenceUtils.getString("prePaymentOrderId", ""));
                } else {
                    PreferenceUtils.putString("prePaymentOrderId", this.checkThread.callback.paymentActivity.orderId);
                }
            }
            this.checkThread.callback.paymentActivity.onOrderStateReceived();
        } catch (Exception e) {
            if (this.checkThread.callback.paymentActivity.checkingPaymentResult) {
                LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - ResponseBody Exception: " + e.getMessage());
                this.checkThread.callback.paymentActivity.stopPaymentResultCheck();
                this.checkThread.callback.paymentActivity.handlePaymentResultFailure(this.checkThread.callback.orderNumber);
            }
            this.checkThread.callback.paymentActivity.sendLogEvent(this.checkThread.callback.paymentActivity.createLogEvent("Payment Inquiry Error", "ResponseBody Exception"));
            e.printStackTrace();
        }
    }
}
