/*
 * Shows the payment-failure screen for a store and lets the user call that store. onCreate logs a
 * screen view, reads the optional "storeId" and "resultCode" extras and passes them to
 * showFailureDetails. That method fills in the store name, phone and guide message only when the
 * mediator's selected store has the same id. The toolbar back button, the positive button and the
 * phone text all go through onClick or dialPhone, which dial the store kept in storeItem.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;

import app.laundry.LaundryMediator;
import ui.base.BaseActivity;

public class PaymentFailedActivity extends BaseActivity implements View.OnClickListener {

    private NewBaseToolBar toolbar;
    private StoreItem storeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "결제실패");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);

        this.getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_payment_failed);

        // A missing extra stays as the empty string, so the store-id match below fails instead of
        // comparing against null.
        String storeId = "";
        if(getIntent().hasExtra("storeId")) {
            storeId = getIntent().getStringExtra("storeId");
        }
        String resultCode = "";
        if(getIntent().hasExtra("resultCode")) {
            resultCode = getIntent().getStringExtra("resultCode");
        }
        showFailureDetails(storeId, resultCode);
    }

    /**
     * The click listeners are attached before the store check, so the back and positive buttons
     * work even when the store details are left as in the layout.
     */
    private void showFailureDetails(String storeId, String resultCode) {

        toolbar = (NewBaseToolBar) findViewById(R.id.toolbar);
        toolbar.setBackButtonOnClickListener(this);
        toolbar.setTitle(R.string.pay);
        findViewById(R.id.btn_positive).setOnClickListener(this);

        storeItem = LaundryMediator.getInstance().getSelectedStore();
        // If no store is selected, or its id differs from the one passed in, name, phone and
        // message are not set, but storeItem still holds the selected store, so the positive
        // button dials it whenever it is non-null.
        if(storeItem != null && storeItem.getStoreId().equals(storeId)) {
            SpannableString contentString = new SpannableString(storeItem.getPhone());
            contentString.setSpan(new UnderlineSpan(), 0, contentString.length(), 0);
            TextView phone = findViewById(R.id.vPhoneNumber);
            phone.setText(contentString);

            TextView name = findViewById(R.id.vName);
            name.setText(storeItem.getName());

            findViewById(R.id.vPhoneNumber).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialPhone();
                }
            });
            TextView message = findViewById(R.id.guide_message);
            if (message != null) {
                int res;
                // The literal is the receiver, so a null resultCode selects the generic
                // transfer-failed text rather than throwing.
                if ("3001".equals(resultCode)) {
                    res = R.string.fail_payment_information_mismatch;
                } else {
                    res = R.string.payment_transfer_failed_desc;
                }

                message.setText(res);
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back_button) {
            onBackPressed();
        } else if (id == R.id.btn_positive) {
            dialPhone();
        }
    }

    /**
     * Opens the dialer prefilled with the store phone rather than placing the call; with no
     * selected store it does nothing.
     */
    public void dialPhone() {
        if(storeItem == null) return;
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + storeItem.getPhone()));
        startActivity(intent);
    }

}
