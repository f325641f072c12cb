package app.paymaya;

import com.lge.lglaundrymanager.utils.PreferenceUtils;

/**
 * Gives the method of the gateway chosen on the payment screen (setting "select_payment_info").
 * PayMaya serves when GCash is not chosen, also for the payment history and the form-post pages.
 */
public class PaymentMethodFactory {

    public static BasePaymentMethod create() {
        if (GCashPaymentMethod.NAME.equalsIgnoreCase(PreferenceUtils.getString(PreferenceUtils.PREF_SELECT_PAYMENT, ""))) {
            return new GCashPaymentMethod();
        }
        return new PayMayaPaymentMethod();
    }
}
