package com.lge.lglaundrymanager.activity;

import com.lge.lglaundrymanager.utils.LgeLog;

import retrofit2.Response;

class DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread extends Thread {
    final DefaultPaymentDeviceInfoActivity$OrderStateCallback callback;
    final Response response;

    DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread(DefaultPaymentDeviceInfoActivity$OrderStateCallback callback, Response response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
            if (this.callback.paymentActivity.checkingPaymentResult) {
                LgeLog.d("jdoe", "결제 화면(결제 결과 확인) - Exception: " + e.getMessage());
                this.callback.paymentActivity.stopPaymentResultCheck();
                this.callback.paymentActivity.handlePaymentResultFailure(this.callback.orderNumber);
            }
            this.callback.paymentActivity.sendLogEvent(this.callback.paymentActivity.createLogEvent("Payment Inquiry Error", "Exception"));
            e.printStackTrace();
        } finally {
            this.callback.paymentActivity.runOnUiThread(new DefaultPaymentDeviceInfoActivity$OrderStateCallback$StateCheckThread$StateUpdateTask(this));
        }
    }
}
