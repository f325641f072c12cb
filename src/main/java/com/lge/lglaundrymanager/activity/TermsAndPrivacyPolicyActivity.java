/*
 * Shows the terms and policies menu screen, logs a screen view to analytics, and opens a detail or
 * license screen when an entry is tapped. onCreate picks a country code, then hides or shows the
 * personal data entry and writes matching accessibility labels. onClick maps the tapped entry's
 * view ID to the intent it starts.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import ui.base.BaseActivity;

public class TermsAndPrivacyPolicyActivity extends BaseActivity {
    private TextView privacyPolicyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics event carries a single screen_name parameter naming this screen.
        Bundle params = new Bundle();
        params.putString("screen_name", "약관및정책");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", params);

        String currentCountryCode;

        // Prefer the stored country code, fall back to the device's current one
        if (!PreferenceUtils.getString("country_code", "").equals("")) {
            // The stored value is read a second time here; it is used only when it is a non-empty
            // string.
            currentCountryCode = PreferenceUtils.getString("country_code", "");
        } else {
            currentCountryCode = CountryAndLangUtils.getCurrentCountryCode(this);
        }
        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.activity_terms_and_privacy_policy);

        NewBaseToolBar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.terms_policies);
        toolbar.setBackButtonOnClickListener(v -> navigateBack(v));
        // This view is used only outside KR, where it may be made bold.
        privacyPolicyView = findViewById(R.id.tvPrivacyPolicy);
        // Each label reads like "item 1 of 4" and assumes all four entries are visible; the non-KR
        // branch rebuilds them for three.
        String termCnt = getString(R.string.accessibility_count_list, 1, 4);
        String perInfoCnt = getString(R.string.accessibility_count_list, 2, 4);
        String privacyCnt = getString(R.string.accessibility_count_list, 3, 4);
        String openSourceLicenseCnt = getString(R.string.accessibility_count_list, 4, 4);
        String buttonTxt = getString(R.string.accessibility_button);
        // The match is exact and case-sensitive, so any code other than "KR" takes the three-entry
        // branch.
        if (currentCountryCode.equals("KR")) {
            // Screen readers announce title, position and "button" together, for example "terms of
            // use, 1 of 4, button".
            findViewById(R.id.layout_terms).setContentDescription(getString(R.string.required_terms_of_use) + ", " + termCnt + ", " + buttonTxt);
            findViewById(R.id.layout_personal_data).setContentDescription(getString(R.string.terms_use_of_personal_info) + ", " + perInfoCnt + ", " + buttonTxt);
            findViewById(R.id.layout_privacy).setContentDescription(getString(R.string.privacy_policy) + ", " + privacyCnt  + ", " + buttonTxt);
            findViewById(R.id.layout_license).setContentDescription(getString(R.string.open_source_license) + ", " + openSourceLicenseCnt + ", " + buttonTxt);
        } else {
            // Outside Korea the personal data item is hidden, leaving three entries
            findViewById(R.id.layout_personal_data).setVisibility(View.GONE);
            // The null check guards against a layout that lacks this view.
            if (privacyPolicyView != null) {
                privacyPolicyView.setTypeface(privacyPolicyView.getTypeface(), Typeface.BOLD);
            }
            termCnt = getString(R.string.accessibility_count_list, 1, 3);
            // With personal data gone, privacy moves from position 3 of 4 to 2 of 3, and the
            // license moves from 4 of 4 to 3 of 3.
            privacyCnt = getString(R.string.accessibility_count_list, 2, 3);
            openSourceLicenseCnt = getString(R.string.accessibility_count_list, 3, 3);
            findViewById(R.id.layout_terms).setContentDescription(getString(R.string.required_terms_of_use) + ", " + termCnt + ", " + buttonTxt);
            findViewById(R.id.layout_privacy).setContentDescription(getString(R.string.privacy_policy) + ", " + privacyCnt + ", " + buttonTxt);
            findViewById(R.id.layout_license).setContentDescription(getString(R.string.open_source_license) + ", " + openSourceLicenseCnt + ", " + buttonTxt);
        }
    }

    /**
     * Any view whose ID matches none of the four entries leaves intent null, and the method
     * returns without starting anything.
     */
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.layout_terms:
                intent = new Intent(getApplicationContext(), NewTermsDetailActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target in the back
                // stack and removes the activities above it, so repeated taps do not stack copies.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // NewTermsDetailActivity uses the terms_privacy extra to choose which document it
                // shows. The terms, personalData and privacy cases also set nBtn to false.
                intent.putExtra("terms_privacy", "terms");
                intent.putExtra("nBtn", false);
                break;
            case R.id.layout_personal_data:
                intent = new Intent(getApplicationContext(), NewTermsDetailActivity.class);
                intent.putExtra("terms_privacy", "personalData");
                intent.putExtra("nBtn", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.layout_privacy:
                intent = new Intent(getApplicationContext(), NewTermsDetailActivity.class);
                intent.putExtra("terms_privacy", "privacy");
                intent.putExtra("nBtn", false);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.layout_license:
                // The license entry sends no extras.
                intent = new Intent(getApplicationContext(), LicenseActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
        }
        if (intent == null) {
            return;
        }
        startActivity(intent);
    }

    private void navigateBack(View view) {
        onBackPressed();
    }
}
