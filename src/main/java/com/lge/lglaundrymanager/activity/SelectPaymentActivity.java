/*
 * Lets the user pick a payment method for a prepared payment and passes control to ProcessPayment.
 * onCreate reads the launching intent's extras into fields and then builds the views, which show
 * the alias and the payload's goods name and amount. Two radio-group listeners turn a checked
 * button into an integer code in selectedPayment and store a display name in preferences; the
 * second group is shown only on demand. The payment button requires a chosen code, writes it into
 * the payload and forwards the same extras to ProcessPayment before closing this screen.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.paymaya.PaymentParams;

import com.lge.lglaundrymanager.utils.ToastUtils;

import ui.base.BaseActivity;

public class SelectPaymentActivity extends BaseActivity {

    private String deviceId, storeId, modelName;
    private String alias;
    private int type;
    /**
     * Stays -1 until a listener assigns a code, and proceedPayment treats any negative value as no
     * choice made.
     */
    private int selectedPayment = -1;
    /**
     * Copied from the intent and forwarded unchanged; this class never computes it.
     */
    private long money = 0;

    private Intent intent;
    private PaymentParams paymentData;

    RadioGroup radioGroup;
    RadioGroup etcGroup;
    RadioButton etcPayButton;
    TextView modelNameText;
    TextView courseNameText;
    private Button paymentButton;

    /*-----------------------------------------------------------------------------------
    ACTIVITY PRIVATE METHODS
     -----------------------------------------------------------------------------------*/
    private void readIntentExtras() {
        // Must run before initViews, because the views read alias and paymentData from the fields
        // set here.
        intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        storeId = intent.getStringExtra("storeId");
        modelName = intent.getStringExtra("modelName");
        alias = intent.getStringExtra("alias");
        money = intent.getLongExtra("money", 0);
        // Missing extras fall back to 0 for money and 10 for type, while absent string extras stay
        // null.
        type = intent.getIntExtra("type", 10);
        Bundle bundleInfo = intent.getBundleExtra("bundleInfo");
        if (bundleInfo != null) {
            // Without a bundle, paymentData stays null and later steps skip the course name, the
            // amount label and setting the pay type.
            paymentData = bundleInfo.getParcelable("data");
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_paymentselector);

        radioGroup = findViewById(R.id.radioGroup);
        radioGroup.setOnCheckedChangeListener(radioCheckListener);

        etcGroup = findViewById(R.id.etc_group);
        etcGroup.setOnCheckedChangeListener(etcCheckListener);

        etcPayButton = findViewById(R.id.btn_etc_pay);
        // Shows the second group on every tap, even when the button is already checked and no
        // checked-change event fires.
        etcPayButton.setOnClickListener(view -> showEtcGroup(view));


        modelNameText = findViewById(R.id.modelName);
        courseNameText = findViewById(R.id.courseName);

        paymentButton = findViewById(R.id.btn_payment);

        if(alias != null){
            modelNameText.setText(alias);
        }

        if (paymentData != null) {
            courseNameText.setText(paymentData.getGoodsName());
            // The label is the payment string, a colon, then the payload amount with the won sign;
            // for example, an amount of 3000 gives "<payment>: 3000원".
            paymentButton.setText(getString(R.string.payment) + ": " + paymentData.getAmount() + "원");
        }

        paymentButton.setOnClickListener(view -> proceedPayment(view));

    }

    /*-----------------------------------------------------------------------------------
    CALLBACK METHODS
    -----------------------------------------------------------------------------------*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readIntentExtras();
        initViews();
    }

    /*-----------------------------------------------------------------------------------
    RADIO BUTTON METHODS
    -----------------------------------------------------------------------------------*/
    RadioGroup.OnCheckedChangeListener radioCheckListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            String paymentName = "";
            // Hides the second group on every check in the first group, so it stays open only
            // while the etc entry is picked, because that case shows it again.
            etcGroup.setVisibility(View.GONE);
            switch (checkedId) {
                case R.id.btn_naver_pay:
                    selectedPayment = 13;
                    paymentName = "네이버페이";
                    break;
                case R.id.btn_credit_card:
                    selectedPayment = 11;
                    paymentName = "신용카드";
                    break;
                case R.id.btn_kakao_pay:
                    selectedPayment = 12;
                    paymentName = "카카오페이";
                    break;
                // Clears and reveals the second group; selectedPayment keeps its previous value until a
                // method there is chosen.
                case R.id.btn_etc_pay:
                    // If the second group had a check, this fires etcCheckListener with -1, which
                    // hides the group and relabels the button. The next line has to come after
                    // this one to show the group again.
                    etcGroup.clearCheck();
                    etcGroup.setVisibility(View.VISIBLE);
                    break;
                default:
                 break;


            }
            // Written on every check, including the etc and default cases, where paymentName is
            // still the empty string.
            PreferenceUtils.putString("select_payment_inicis_info", paymentName);
        }

    };

    RadioGroup.OnCheckedChangeListener etcCheckListener = new RadioGroup.OnCheckedChangeListener() {
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Kept as the name when checkedId matches no case, such as the -1 from clearCheck;
            // selectedPayment then keeps its earlier value.
            String paymentName = "선택안함";
            switch (checkedId){
                case R.id.btn_lpay:
                    selectedPayment = 17;
                    paymentName = "L.PAY";
                    break;

                case R.id.btn_payco:
                    selectedPayment = 15;
                    paymentName = "PAYCO";
                    break;

                case R.id.btn_samsungpay:
                    selectedPayment = 16;
                    paymentName = "Samsung PAY";
                    break;
                case R.id.btn_kpay:
                    selectedPayment = 14;
                    paymentName = "KPAY";
                    break;
                case R.id.btn_chaipay:
                    selectedPayment = 20;
                    paymentName = "CHAI PAY";
                    break;
                case R.id.btn_ssgpay:
                    selectedPayment = 18;
                    paymentName = "SSG PAY";
                    break;
                case R.id.btn_toss:
                    selectedPayment = 19;
                    paymentName = "토스";
                    break;

            }

            PreferenceUtils.putString("select_payment_inicis_info", paymentName);
            etcPayButton.setText(paymentName);
            // Closes the group after any event, and the chosen name remains visible as the label
            // of etcPayButton.
            etcGroup.setVisibility(View.GONE);

        }

    };

    private void showEtcGroup(View v) {
        etcGroup.setVisibility(View.VISIBLE);
    }

    private void proceedPayment(View view) {
        // Blocks the hand-off until one of the listeners has stored a code.
        if (selectedPayment < 0) {
            ToastUtils.showToast(activityContext, activityContext.getString(R.string.toast_need_to_choose_method), Toast.LENGTH_SHORT);
            return;
        }

        Intent intentProcessPayment = new Intent(activityContext, ProcessPayment.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing ProcessPayment in the task has the activities
        // above it closed and receives the intent instead of being recreated.
        intentProcessPayment.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

        if (paymentData != null) {
            paymentData.setPayType(selectedPayment);
        }

        Bundle bundle = new Bundle();
        // When paymentData is null, a null parcelable is still put into the bundle under the same
        // key.
        bundle.putParcelable("data", paymentData);
        intentProcessPayment.putExtra("bundleInfo", bundle);
        intentProcessPayment.putExtra("deviceId", deviceId);
        intentProcessPayment.putExtra("storeId", storeId);
        intentProcessPayment.putExtra("money", money);
        intentProcessPayment.putExtra("modelName", modelName);
        // The alias is forwarded under the key deviceName, not alias.
        intentProcessPayment.putExtra("deviceName", alias);
        intentProcessPayment.putExtra("type", type);

        startActivity(intentProcessPayment);
        // Finishing removes this screen, so going back from the payment screen does not return
        // here.
        finish();
    }

}
