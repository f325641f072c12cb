/*
 * Reads the agreed terms version, agreed privacy version and document type from the launching
 * intent into fields, then sets the detail layout and its toolbar as the action bar.
 */
package com.lge.lglaundrymanager.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;

public class TermsDetailActivity extends AppCompatActivity {
    private String agreeTermsVersionId = "";
    private String agreePrivacyVersionId = "";
    private String termsPrivacy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getStringExtra returns null when an extra is absent, so these fields can end up null
        // instead of their empty defaults.
        agreeTermsVersionId = getIntent().getStringExtra("agree_terms_version_id");
        agreePrivacyVersionId = getIntent().getStringExtra("agree_privacy_version_id");
        termsPrivacy = getIntent().getStringExtra("terms_privacy");
        initView();
    }

    private void initView() {
        setContentView(R.layout.activity_terms_detail);
        BaseToolBar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }
}
