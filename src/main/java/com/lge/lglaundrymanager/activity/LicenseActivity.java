/*
 * Shows the bundled open-source license HTML in a WebView under a toolbar whose back button
 * behaves like the system back key.
 */
package com.lge.lglaundrymanager.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;

import ui.base.BaseActivity;

public class LicenseActivity extends BaseActivity {

    private void onBackButtonClicked(View view) {
        this.onBackPressed();
    }

    public void setupLicenseView() {
        // Sets the content view itself, so it must run before any findViewById; onCreate calls it
        // right after super.onCreate.
        this.setContentView(R.layout.activity_license_new);
        NewBaseToolBar toolbar = (NewBaseToolBar)this.findViewById(R.id.toolbar);
        this.setupToolbar(toolbar);
        toolbar.setBackButtonOnClickListener((pView) -> {
            this.onBackButtonClicked(pView);
        });
        toolbar.setTitle(R.string.open_source_license);
        WebView webView = (WebView)this.findViewById(R.id.webview_license);
        webView.loadUrl("file:///android_asset/license_manager.html");
    }

    @Override
    protected void onCreate(Bundle pSavedInstanceState) {
        super.onCreate(pSavedInstanceState);
        this.setupLicenseView();
    }
}
