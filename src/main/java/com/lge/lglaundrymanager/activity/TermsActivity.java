/*
 * Asks the user to accept updated terms of use and/or privacy policy, and also lets them change
 * the service country. The launching intent supplies the version ids to record and two flags that
 * decide which agreement rows are shown and which check boxes must be ticked before OK is enabled.
 * OK saves the version ids and moves on to the permission screen; changing the country asks for
 * confirmation, rewrites several preferences, clears the saved version ids and restarts the app
 * process one second later.
 */
package com.lge.lglaundrymanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogFactory;
import app.dialog.DialogType;
import app.laundry.ui.CountryCodeSpinnerAdapter;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.Arrays;

import ui.base.BaseActivity;

public class TermsActivity extends BaseActivity implements OnClickListener {

    private Context context;
    private CheckBox selectAllCheckBox, touCheckBox, ppCheckBox;
    private Button okButton;
    private String[] countryNames, countryCodes;
    private CountryAndLangUtils countryUtils;
    private TextView countryTitle, termsTitle, termTitle;
    private Spinner countrySpinner;
    /**
     * getStringExtra returns null when the extra is missing, replacing these empty defaults before
     * they are used.
     */
    private String agreeTermsVersionId = "";
    private String agreePrivacyVersionId = "";
    /**
     * Index of the country currently saved in preferences; a selection differing from it triggers
     * the change-country dialog.
     */
    private int prevCountryIndex = 0;
    private int currCountryIndex = 0;
    RelativeLayout termsRow;
    RelativeLayout termsPrivacyRow;
    /**
     * These two flags decide both the visibility of each agreement row and which check boxes
     * updateTermOkState requires.
     */
    private boolean showTermsChanged;
    private boolean showPrivacyChanged;

    @Override
    public AlertDialog showAlertDialogWithBundle(DialogType dialogType, OnClickListener cancelListener, OnClickListener confirmListener, Bundle bundle) {
        AlertDialog dialog = DialogFactory.createDialog(dialogType, this, cancelListener, confirmListener, bundle);
        dialog.show();

        // A colour of 0x0 is fully transparent, so the dialog window draws no background of its
        // own; this runs after show, once the window exists.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x0));
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this.getApplicationContext();

        Intent intent = this.getIntent();
        agreeTermsVersionId = intent.getStringExtra("agree_terms_version_id");
        agreePrivacyVersionId = intent.getStringExtra("agree_privacy_version_id");
        showTermsChanged = intent.getBooleanExtra("isTermsChanged",false);
        showPrivacyChanged = intent.getBooleanExtra("isPrivacyChanged",false);

        countryUtils = new CountryAndLangUtils(context);

        initViews();
    }


    /**
     * With both documents changed, both boxes must be ticked; with only one changed, only that box
     * counts. Select-all mirrors the result. When neither flag is set, nothing changes and OK
     * stays disabled.
     */
    private void updateTermOkState() {
        if (showTermsChanged && showPrivacyChanged) {
            if (touCheckBox.isChecked() && ppCheckBox.isChecked()) {
                okButton.setEnabled(true);
                selectAllCheckBox.setChecked(true);
            } else {
                okButton.setEnabled(false);
                selectAllCheckBox.setChecked(false);
            }

        } else {
            if (showTermsChanged) {
                if (touCheckBox.isChecked()) {
                    okButton.setEnabled(true);
                    selectAllCheckBox.setChecked(true);
                } else {
                    okButton.setEnabled(false);
                    selectAllCheckBox.setChecked(false);
                }
            } else if (showPrivacyChanged) {
                if (ppCheckBox.isChecked()) {
                    okButton.setEnabled(true);
                    selectAllCheckBox.setChecked(true);
                } else {
                    okButton.setEnabled(false);
                    selectAllCheckBox.setChecked(false);
                }
            }
        }
    }

    private void initViews() {
        setContentView(R.layout.activity_terms_checkbox);

        BaseToolBar baseToolBar = findViewById(R.id.toolbar);
        baseToolBar.setTitle(R.string.agree_to_the_terms_of_use);
        setupToolbar(baseToolBar);


        countrySpinner = findViewById(R.id.sp_selectcountry);

        countryUtils.sortSupportCountryList();
        countryNames = countryUtils.getCountryNames();
        countryCodes = countryUtils.getCountryCodes();

        // indexOf gives -1 when the saved code is not among the supported codes.
        prevCountryIndex = Arrays.asList(countryCodes).indexOf(PreferenceUtils.getString("country_code", ""));

        LgeLog.e("TermsActivity", "SPINNER setWidgetProperties, spPrevIndex=" + prevCountryIndex);
        LgeLog.e("TermsActivity", "SPINNER setWidgetProperties, spCurrIndex=" + currCountryIndex);

        CountryCodeSpinnerAdapter adapter = new CountryCodeSpinnerAdapter(context, countryNames, countryCodes, null, prevCountryIndex);
        countrySpinner.setAdapter(adapter);

        // Calling setSelection below also fires this listener, but with an unchanged index, so no
        // dialog appears on first display.
        countrySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                LgeLog.e("TermsActivity", "SPINNER onItemSelected!");
                LgeLog.e("TermsActivity", "SPINNER onItemSelected!, spPrevIndex=" + prevCountryIndex);
                LgeLog.e("TermsActivity", "SPINNER onItemSelected!, spCurrIndex=" + position);

                currCountryIndex = position;

                if (prevCountryIndex != currCountryIndex) {

                    // Cancel puts the spinner back on the saved country; the resulting selection
                    // equals prevCountryIndex, so the dialog does not reopen.
                    OnClickListener cancelListener = view1 -> TermsActivity.this.countrySpinner.setSelection(prevCountryIndex);
                    OnClickListener confirmListener = view12 -> {

                        prevCountryIndex = currCountryIndex;
                        countrySpinner.setSelection(prevCountryIndex);
                        adapter.setSelectedPosition(prevCountryIndex);
                        LgeLog.e("TermsActivity", "term_ok, Changed Item Index =" + prevCountryIndex);

                        // The new country is saved before the restart so the relaunched app starts
                        // with it.
                        PreferenceUtils.putString("country_code", countryCodes[prevCountryIndex]);
                        // When all boxes are ticked, the new country code is also saved as
                        // accepted in advance.
                        if (selectAllCheckBox.isChecked()) {
                            LgeLog.e("TermsActivity", "term_ok, Item All Checked");
                            PreferenceUtils.putString("accept_the_terms_in_advance", countryCodes[prevCountryIndex]);
                        } else {
                            LgeLog.e("TermsActivity", "term_ok, Item Don't Checked");
                        }
                        PreferenceUtils.putString("hidden_selectconnectionserver", "false");
                        PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");
                        // Clearing the saved version ids means no agreement is recorded once the
                        // country changes.
                        PreferenceUtils.putString("agree_terms_version_id", "");
                        PreferenceUtils.putString("agree_privacy_version_id", "");

                        Handler handler = new Handler();
                        Runnable myRunnable = () -> TermsActivity.this.restartApplication();
                        // The restart runs 1000 ms later, on the main thread's looper.
                        handler.postDelayed(myRunnable, 1000);
                    };

                    showAlertDialogWithBundle(
                            DialogType.CHANGE_COUNTRY,
                            cancelListener,
                            confirmListener,
                            null
                    );
                } else {
                    LgeLog.e("TermsActivity", "SPINNER onItemSelected!, Not Changed Item Index =" + prevCountryIndex);
                }
                // Runs after every selection, whether or not the country changed.
                adapter.setDropDownMode(false);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                LgeLog.e("TermsActivity", "SPINNER onNothingSelected!");
            }
        });
        countrySpinner.setSelection(prevCountryIndex);

        // The catch covers an index of -1 when the saved country is not in the supported list.
        try {
            countrySpinner.setContentDescription(getResources().getString(R.string.title_activity_country) + " " + countryNames[prevCountryIndex]);
        } catch(Exception e) {
            e.printStackTrace();
        }

        CheckBox checkbox = findViewById(R.id.check_select_all);
        selectAllCheckBox = checkbox;
        touCheckBox = findViewById(R.id.check_tou);
        ppCheckBox = findViewById(R.id.check_pp);
        termsRow = findViewById(R.id.term_tou);
        termsPrivacyRow = findViewById(R.id.term_pp);
        if (showTermsChanged) {
            termsRow.setVisibility(View.VISIBLE);
        } else {
            termsRow.setVisibility(View.GONE);
        }

        if (showPrivacyChanged) {
            termsPrivacyRow.setVisibility(View.VISIBLE);
        } else {
            termsPrivacyRow.setVisibility(View.GONE);
        }

        okButton = findViewById(R.id.term_ok);
        // OK starts disabled; only the check boxes turn it on.
        okButton.setEnabled(false);

        findViewById(R.id.check_select_all).setOnClickListener(this);
        findViewById(R.id.check_tou).setOnClickListener(this);
        findViewById(R.id.check_pp).setOnClickListener(this);
        findViewById(R.id.term_ok).setOnClickListener(this);
        findViewById(R.id.term_cancel).setOnClickListener(this);
        findViewById(R.id.arrow_pp_detail).setOnClickListener(this);
        findViewById(R.id.arrow_pp_detail).setContentDescription(getResources().getString(R.string.privacy_policy) + ", " + getResources().getString(R.string.accessibility_view_details));
        findViewById(R.id.arrow_tou_detail).setOnClickListener(this);
        findViewById(R.id.arrow_tou_detail).setContentDescription(getResources().getString(R.string.terms_of_use) + ", " + getResources().getString(R.string.accessibility_view_details));

        countryTitle = findViewById(R.id.country_title);
        termsTitle = findViewById(R.id.terms_title);
        termTitle = findViewById(R.id.term_title);

        // Each heading's spoken description adds the heading word and level 2 for accessibility
        // services.
        countryTitle.setContentDescription(countryTitle.getText() + " " + getResources().getString(R.string.laundry_accessibility_heading) + " 2");
        termsTitle.setContentDescription(termsTitle.getText() + " " + getResources().getString(R.string.laundry_accessibility_heading) + " 2");
        termTitle.setContentDescription(termTitle.getText() + " " + getResources().getString(R.string.laundry_accessibility_heading) + " 2");
    }

    /**
     * A fresh task is started from the app's launch intent, then the process exits so every
     * in-memory setting is rebuilt under the new country.
     */
    private void restartApplication() {
        LgeLog.d("TermsActivity", "RestartApplication");
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        System.exit(0);
    }


    /**
     * Copies the select-all state to both boxes and to OK. Example: ticking select-all checks both
     * boxes, even one whose row is hidden, and enables OK.
     */
    private void toggleAllCheckboxes() {
        selectAllCheckBox.setChecked(selectAllCheckBox.isChecked());
        ppCheckBox.setChecked(selectAllCheckBox.isChecked());
        touCheckBox.setChecked(selectAllCheckBox.isChecked());
        okButton.setEnabled(selectAllCheckBox.isChecked());
    }

    @Override
    public void onClick(View v) {
        Intent detailActivity = null;
        String term_platform ;

        switch (v.getId()) {
            case R.id.arrow_pp_detail:
                detailActivity = new Intent(this, TermsDetailActivity.class);
                term_platform = "privacy";
                // The detail screen receives "privacy" or "terms" under the same extra key to pick
                // the document it shows.
                detailActivity.putExtra("terms_privacy", term_platform);
                this.startActivity(detailActivity);

                break;
            case R.id.arrow_tou_detail:
                detailActivity = new Intent(this, TermsDetailActivity.class);
                term_platform = "terms";
                detailActivity.putExtra("terms_privacy", term_platform);
                this.startActivity(detailActivity);

                break;
            case R.id.check_tou:
            case R.id.check_pp:
                updateTermOkState();
                break;

            case R.id.check_select_all: {
                toggleAllCheckboxes();
                break;
            }
            // Cancel closes the screen without saving any version id.
            case R.id.term_cancel:
                this.finish();
                break;
            case R.id.term_ok: {

                // Saves the version ids passed in by the launching intent, which are null when
                // those extras were absent.
                PreferenceUtils.putString("agree_terms_version_id", agreeTermsVersionId);
                PreferenceUtils.putString("agree_privacy_version_id", agreePrivacyVersionId);

                Intent login = new Intent(this, CheckPermissionActivity.class);
                this.startActivity(login);
                this.finish();
                return;
            }
            default:
                break;

        }
    }
}
