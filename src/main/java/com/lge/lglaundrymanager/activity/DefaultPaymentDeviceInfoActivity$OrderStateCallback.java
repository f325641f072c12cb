package com.lge.lglaundrymanager.activity;

import com.lge.lglaundrymanager.utils.LgeLog;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DefaultPaymentDeviceInfoActivity$OrderStateCallback implements Callback {
    final DefaultPaymentDeviceInfoActivity paymentActivity;
    final int attempt;
    final String orderNumber;

    DefaultPaymentDeviceInfoActivity$OrderStateCallback(DefaultPaymentDeviceInfoActivity defaultPaymentDeviceInfoActivity, int i, String str) {
        this.paymentActivity = defaultPaymentDeviceInfoActivity;
        this.attempt = i;
        this.orderNumber = str;
    }

    @Override
    public void onFailure(Call call, Throwable t) {
        if (paymentActivity.isFinishing() || paymentActivity.isDestroyed()) {
            return;
        }
        LgeLog.d("PaymentDeviceInfo", "get order state failed : " + t.getMessage());
        if (paymentActivity.checkingPaymentResult) {
            LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - onFailure()");
            paymentActivity.stopPaymentResultCheck();
            paymentActivity.handlePaymentResultFailure(orderNumber);
        }
        paymentActivity.sendLogEvent(paymentActivity.createLogEvent("Payment Inquiry Error", "onFailure"));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (paymentActivity.isFinishing() || paymentActivity.isDestroyed()) {
            return;
        }
        if (response.isSuccessful()) {
            paymentActivity.orderStateResponseCount++;
            if (this.attempt == 0) {
                new DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread(this, response).start();
            }
            return;
        }
        if (paymentActivity.checkingPaymentResult) {
            LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - Response Unsuccessful");
            paymentActivity.stopPaymentResultCheck();
            paymentActivity.handlePaymentResultFailure(this.orderNumber);
        }
        paymentActivity.sendLogEvent(paymentActivity.createLogEvent("Payment Inquiry Error", "Response Unsuccessful"));
        try {
            LgeLog.w("onResponse: error :" + response.errorBody().string());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
