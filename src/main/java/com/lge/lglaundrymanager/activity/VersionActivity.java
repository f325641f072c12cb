/*
 * Shows the installed app's version name and a fixed version-state message under a toolbar whose
 * back button calls onBackPressed.
 */
package com.lge.lglaundrymanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.BuildConfig;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;

import ui.base.BaseActivity;

public class VersionActivity extends BaseActivity {

    TextView versionText;
    TextView versionCheckStateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    private void initView() {
        // The layout must be set before the toolbar and text views are looked up.
        setContentView(R.layout.activity_version);

        BaseToolBar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setBackButtonOnClickListener(v -> navigateBack(v));
        toolbar.setTitle(R.string.title_activity_version);

        versionText = findViewById(R.id.text_version);
        versionCheckStateText = findViewById(R.id.text_version_check_state);

        // VERSION_NAME comes from the build configuration and is inserted into the current_version
        // format string.
        versionText.setText(getResources().getString(R.string.current_version, BuildConfig.VERSION_NAME));
        // This text is always the fixed lts_version string; no version check is performed here.
        versionCheckStateText.setText(getResources().getString(R.string.lts_version));
    }

    private void navigateBack(View view) {
        onBackPressed();
    }

}
