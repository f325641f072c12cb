/*
 * Shows one terms document in a WebView, chosen by the terms_privacy extra: terms of use, privacy
 * policy or personal data use. onCreate reads the intent extras, the server preference, the stored
 * country and the system language, then calls initContent. initContent sets the toolbar title and
 * back-button label, loads the matching page, and shows the agree button area when the nBtn extra
 * is true. Pressing the positive button returns RESULT_OK to the caller.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import ui.base.BaseActivity;

import java.util.Locale;

public class NewTermsDetailActivity extends BaseActivity {
  /**
   * For the type being shown, a non-empty version id shows the padding view and leaves the toolbar
   * back listener unset.
   */
  private String termsVersionId = "";
  private String privacyVersionId = "";
  private String personalDataVersionId = "";
  private String termsType = "";
  private boolean showAgreeButton = false;
  /**
   * Read from the hidden_selectconnectionserver preference; it picks which host buildTermsUrl
   * uses.
   */
  private boolean isQaServer = false;
  private String countryCode = "";
  private String languageCode = "";

  @Override
  protected void onCreate(Bundle savedState) {
    super.onCreate(savedState);

    termsVersionId = getIntent().getStringExtra("agree_terms_version_id");
    privacyVersionId = getIntent().getStringExtra("agree_privacy_version_id");
    personalDataVersionId = getIntent().getStringExtra("agree_personal_data_version_id");

    Intent intent = getIntent();
    termsType = intent.getStringExtra("terms_privacy");
    showAgreeButton = intent.getBooleanExtra("nBtn", false);

    Configuration config = getApplicationContext().getResources().getConfiguration();
    Locale currentConfig = config.locale;

    isQaServer =
        PreferenceUtils.getString("hidden_selectconnectionserver", "false").equals("true");
    countryCode = PreferenceUtils.getString("country_code", "");
    // The language comes from the application's configured locale, while the country comes from
    // the stored preference.
    languageCode = currentConfig.getLanguage();

    initContent();
  }

  private void initContent() {
    setContentView(R.layout.activity_new_terms_detail);

    NewBaseToolBar toolBar = findViewById(R.id.toolbar);
    setupToolbar(toolBar);

    WebView textTermsWeb = findViewById(R.id.text_terms_web);
    WebSettings webSettings = textTermsWeb.getSettings();

    webSettings.setJavaScriptEnabled(true);
    // The three type checks are separate ifs; a type that matches none loads no page, but the
    // button area setting below still applies.
    if (termsType.equals("terms")) {
      toolBar.setTitle(R.string.required_terms_of_use);
      toolBar.findViewById(R.id.img_back_button).setContentDescription(
          getString(R.string.terms_of_use) + ", " + getString(R.string.back));

      // A non-empty version id shows the padding view and sets no back listener; otherwise the
      // toolbar back button calls onBackPressed.
      if (termsVersionId != null && !termsVersionId.isEmpty()) {
        findViewById(R.id.toolbar_padding_view).setVisibility(View.VISIBLE);
      } else {
        toolBar.setBackButtonOnClickListener(this::onTermsBackClicked);
      }

      String url = buildTermsUrl("TOU_COMMLAUNDRY", countryCode, languageCode);
      textTermsWeb.loadUrl(url);
    }

    if (termsType.equals("privacy")) {
      toolBar.setTitle(R.string.privacy_policy);
      toolBar.findViewById(R.id.img_back_button).setContentDescription(
          getString(R.string.privacy_policy) + ", " + getString(R.string.back));

      if (privacyVersionId != null && !privacyVersionId.isEmpty()) {
        findViewById(R.id.toolbar_padding_view).setVisibility(View.VISIBLE);
      } else {
        toolBar.setBackButtonOnClickListener(this::onPrivacyBackClicked);
      }

      String url = buildTermsUrl("PRV_COMMLAUNDRY", countryCode, languageCode);
      textTermsWeb.loadUrl(url);
    }

    if (termsType.equals("personalData")) {
      toolBar.setTitle(R.string.terms_use_of_personal_info);
      toolBar.findViewById(R.id.img_back_button).setContentDescription(
          getString(R.string.terms_use_of_personal_info_settings)
              + ", "
              + getString(R.string.back));

      if (personalDataVersionId != null && !personalDataVersionId.isEmpty()) {
        findViewById(R.id.toolbar_padding_view).setVisibility(View.VISIBLE);
      } else {
        toolBar.setBackButtonOnClickListener(this::onPersonalDataBackClicked);
      }

      String url = buildTermsUrl("CUP_COMMLAUNDRY", countryCode, languageCode);
      textTermsWeb.loadUrl(url);
    }

    if (showAgreeButton) {
      findViewById(R.id.button_area).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.button_area).setVisibility(View.GONE);
    }

  }

  /**
   * Only btn_positive is handled: it returns RESULT_OK and closes the screen, and other views are
   * ignored.
   */
  public void onClick(View view) {
    if (view.getId() == R.id.btn_positive) {
      setResult(RESULT_OK);
      finish();
    }
  }

  /**
   * Builds the document URL from the type code and locale, picking the host by isQaServer. The
   * language parameter joins language and country with a dash, so language en with country US
   * gives country=US and language=en-US.
   */
  private String buildTermsUrl(String type, String country, String language) {
    StringBuilder builder = new StringBuilder();

    builder.append(isQaServer ? "https://qt-kr.m.signin.example/customer/" : "https://kr.m.signin.example/customer/")
        .append("terms_detail?")
        .append("terms_type=")
        .append(type)
        .append("&terms_svcCode=SVC208")
        .append("&country=")
        .append(country)
        .append("&language=")
        .append(language)
        .append("-")
        .append(country)
        .append("&terms_publish=N&show_btn=N");

    String url = builder.toString();

    return url;
  }

  private void onTermsBackClicked(View view) {
    onBackPressed();
  }

  private void onPrivacyBackClicked(View view) {
    onBackPressed();
  }

  private void onPersonalDataBackClicked(View view) {
    onBackPressed();
  }
}
