/*
 * Runs the terms-agreement screen and its country picker. The stored country code decides which
 * agreement rows appear. If no code is stored, the device's country is used. The rows differ for
 * KR, for a set of EU codes, and for all other countries. updateAgreementState keeps the
 * checkboxes, the "agree all" box, the agree button and the spoken descriptions in step. Detail
 * screens are opened for a result and tick their box when they return OK. The country picker is a
 * bottom sheet, built once, with a full list, a search filter and up/down arrows, and a keyboard
 * listener switches it between list and search mode. Picking a different country asks for
 * confirmation, rewrites preferences, clears the agreed version ids and restarts the whole
 * process.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.NewBottomSheetListVIew;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.laundry.ui.CountrySearchAdapter;
import ui.base.BaseActivity;
import ui.common.BottomSheetHelper;

/**
 * Most methods branch on countryCode, which onCreate fixes before setupViews runs, so it must be
 * set before any view setup or click handling. Checkbox states are never cached in fields; every
 * method re-reads them through findViewById.
 */
public class NewTermsActivity extends BaseActivity {
    private static final String TAG = "NewTermsActivity";
    /**
     * Country display names in the order sorted by loadCountryData; index i here matches index i
     * in items2, and positions in the full bottom-sheet list map directly onto this array.
     */
    private String[] items;
    /**
     * Country codes parallel to items; the code at selectedIndex is what gets written to the
     * country_code preference on a confirmed change.
     */
    private String[] items2;
    /**
     * Application context, used by the clear button to reach the input method service and hide the
     * keyboard.
     */
    private Context appContext;
    /**
     * The stored country_code preference, or the device's current country code when that
     * preference is empty; it chooses which agreement rows exist.
     */
    private String countryCode;
    private CountryAndLangUtils countryUtils;
    private LinearLayout downButtonContainer;
    private ImageView downArrow;
    private EditText et_country;
    /**
     * Maps each code in items2 to its name in items; used to turn countryCode into the label shown
     * in tvSelectedCountry.
     */
    private HashMap hashMap;
    /**
     * Full country list in the sheet; listViewSearch holds only filtered matches, and the two are
     * shown alternately depending on whether a query is active.
     */
    private NewBottomSheetListVIew listView;
    private NewBottomSheetListVIew listViewSearch;
    private LinearLayout llSearch;
    private LinearLayout llSearchResult;
    private LinearLayout llUpDown;
    /**
     * Built on the first showCountryDialog call and reused after that, so every field read from it
     * stays null until then; the keyboard listener checks it for null for that reason.
     */
    private BottomSheetDialog mBottomSheetDialog = null;
    private ViewGroup mRootLayout;
    private TextView tvCountry;
    private TextView tvEmpty;
    private TextView tvTerms;
    private LinearLayout upButtonContainer;
    private ImageView upArrow;
    /**
     * Version ids from the launching intent, written to the agree_* preferences only when the user
     * accepts. getStringExtra returns null for a missing extra, which replaces these empty
     * defaults.
     */
    private String termsVersionId = "";
    private String privacyVersionId = "";
    private String personalDataVersionId = "";
    /**
     * Index into items and items2 of the current country; set from the stored preference in
     * loadCountryData and changed only after a confirmed change. List taps on this same index are
     * ignored.
     */
    private int selectedIndex = 0;
    private boolean termsChanged;
    private boolean privacyChanged;
    private boolean personalDataChanged;
    /**
     * Index of the first visible row of the full country list. The arrow buttons step it by one,
     * an idle scroll resets it, and updateArrowIcons dims an arrow at either end.
     */
    private int pos = 0;
    /**
     * Last orientation passed to onConfigurationChanged; read only by the log line there.
     */
    private int oldOrientation = 0;
    /**
     * Keeps registerKeyboardListener from adding a second global layout listener if it runs again.
     */
    private boolean mKeyboardListenerRegistered = false;

    /**
     * Relaunches the app's launch activity in a fresh task and then ends the process. As a result,
     * every component starts again and reads the preferences written before the call.
     */
    private void restartApplication() {
        LgeLog.d(TAG, "RestartApplication");
        Intent intent = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TASK removes the activities already in the task; it takes effect only with
        // NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // startActivity must come before System.exit, because the exit ends the process at once
        // and nothing after it runs.
        startActivity(intent);
        System.exit(0);
    }

    /**
     * Sets both arrows to the active style first, then dims up when pos is 0 and down when pos is
     * the last index. With one country both conditions hold and both arrows are dimmed.
     */
    private void updateArrowIcons() {
        this.upArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_act_purple_22_px));
        this.downArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_act_purple_22_px));
        int i = this.pos;
        if (i == 0) {
            this.upArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_dim_gray_22_px));
        }
        if (i == this.items.length - 1) {
            this.downArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_dim_gray_22_px));
        }
    }

    /**
     * Case-insensitive linear search of items. It does not stop at a hit, so the last matching
     * index wins, and it returns 0 when nothing matches. Example: items [France, Germany] and
     * "germany" give 1.
     */
    private int indexOfCountryName(String str) {
        int i = 0;
        for (int i2 = 0; i2 < this.items.length; i2++) {
            if (this.items[i2].equalsIgnoreCase(str)) {
                i = i2;
            }
        }
        return i;
    }

    /**
     * Only shows the confirmation dialog; nothing is stored until the confirm callback runs with
     * the captured index i. The two log lines record the old and new index.
     */
    private void selectCountry(final int i) {
        LgeLog.d(TAG, "pre : " + this.selectedIndex);
        LgeLog.d(TAG, "cur : " + i);
        DialogHelper.createAndShowDialog(this, DialogType.CHANGE_COUNTRY, view -> onChangeCountryCancelled(view),
                view -> onChangeCountryConfirmed(i, view), null);
    }

    /**
     * Cancelling leaves the preferences and selectedIndex untouched, so the previous country stays
     * in effect.
     */
    private static void onChangeCountryCancelled(View view) {
    }

    private void restartAfterCountryChange() {
        restartApplication();
    }

    /**
     * Stores the new country and clears state tied to the old one. Both hidden_* flags are reset
     * to "false" and all three agreed version ids are emptied, so agreement must be given again
     * after the restart.
     */
    private void onChangeCountryConfirmed(int i, View view) {
        this.selectedIndex = i;
        LgeLog.e(TAG, "term_ok, Changed Item Index =" + this.selectedIndex);
        PreferenceUtils.putString("country_code", this.items2[this.selectedIndex]);
        // If "agree all" is ticked when the change is confirmed, the new country code is also
        // stored under accept_the_terms_in_advance.
        if (((CheckBox) findViewById(R.id.check_select_all)).isChecked()) {
            LgeLog.e(TAG, "term_ok, Item All Checked");
            PreferenceUtils.putString("accept_the_terms_in_advance", this.items2[this.selectedIndex]);
        } else {
            LgeLog.e(TAG, "term_ok, Item Don't Checked");
        }
        PreferenceUtils.putString("hidden_selectconnectionserver", "false");
        PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");
        PreferenceUtils.putString("agree_terms_version_id", "");
        PreferenceUtils.putString("agree_privacy_version_id", "");
        PreferenceUtils.putString("agree_personal_data_version_id", "");
        // The restart is posted one second later on a Handler for the calling thread, so this
        // callback returns before the process exits.
        new Handler().postDelayed(() -> restartAfterCountryChange(), 1000L);
    }

    /**
     * Finds a code in items2 and, unlike indexOfCountryName, stops at the first match; an unknown
     * code gives 0. It also sets pos to the result, so the arrows start from the row that gets
     * scrolled to.
     */
    private int selectCountryCodeIndex(String str) {
        int i = 0;
        for (int i2 = 0; i2 < this.items2.length; i2++) {
            if (this.items2[i2].equals(str)) {
                i = i2;
                break;
            }
        }
        this.pos = i;
        return i;
    }

    /**
     * Runs on every edit of the search box. A blank query restores the full list. Otherwise it
     * collects the names containing the query, ignoring case, and shows them in listViewSearch, or
     * shows the empty view when nothing matches.
     */
    private void filterCountries(String str, int i) {
        ArrayList arrayList = new ArrayList();
        // Both checks reject an empty or whitespace-only query; such a query falls through to the
        // full-list branch below.
        if (!str.trim().equals("") && str.trim().length() != 0) {
            for (int i2 = 0; i2 < this.items.length; i2++) {
                if (this.items[i2].toLowerCase().contains(str.toLowerCase())) {
                    arrayList.add(this.items[i2]);
                    // When the selected country is among the matches, i is rewritten to its
                    // position in the filtered list so the adapter can mark it. Example: items
                    // [Austria, Belgium, Brazil], selected 2, query "b": matches [Belgium,
                    // Brazil], so i becomes 1.
                    if (i2 == i) {
                        i = arrayList.indexOf(this.items[i2]);
                    }
                }
            }
            if (arrayList.size() > 0) {
                this.listViewSearch.setVisibility(View.VISIBLE);
                this.tvEmpty.setVisibility(View.GONE);
                // Besides the matches and marked position, the adapter receives the query and the
                // country name currently shown on screen.
                final CountrySearchAdapter countrySearchAdapter = new CountrySearchAdapter(this, arrayList, i, str, ((TextView) findViewById(R.id.tvSelectedCountry)).getText().toString());
                this.listViewSearch.setAdapter(countrySearchAdapter);
                this.listViewSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i3, long j) {
                        // positions here belong to the filtered list, so compare against the full list index
                        int index = NewTermsActivity.this.indexOfCountryName(countrySearchAdapter.getItem(i3));
                        if (NewTermsActivity.this.selectedIndex != index) {
                            // The sheet is dismissed before the confirmation appears; its dismiss
                            // listener empties the search box and returns it to list mode.
                            NewTermsActivity.this.mBottomSheetDialog.dismiss();
                            NewTermsActivity.this.selectCountry(index);
                        }
                    }
                });
            } else {
                this.listViewSearch.setVisibility(View.GONE);
                ((TextView) this.mBottomSheetDialog.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
            }
            // Returning here keeps the full list hidden while a query is active.
            return;
        }
        // Blank query: the full list comes back and both the search results and the empty text are
        // hidden.
        this.listView.setVisibility(View.VISIBLE);
        this.listViewSearch.setVisibility(View.GONE);
        this.tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Builds the parallel items and items2 arrays after sorting, fills hashMap, shows the name for
     * countryCode and sets selectedIndex from the stored preference. The while (true) loop adds
     * one country per pass and leaves through a return in its else branch.
     */
    private void loadCountryData() {
        this.countryUtils = new CountryAndLangUtils(getApplicationContext());
        this.hashMap = new HashMap();
        this.countryUtils.sortSupportCountryList();
        this.items = this.countryUtils.getCountryNames();
        this.items2 = this.countryUtils.getCountryCodes();
        int i = 0;
        while (true) {
            String[] strArr = this.items;
            if (i < strArr.length) {
                this.hashMap.put(this.items2[i], strArr[i]);
                i++;
            } else {
                ((TextView) findViewById(R.id.tvSelectedCountry)).setText((CharSequence) this.hashMap.get(this.countryCode));
                LgeLog.d(TAG, "locale data : " + CountryAndLangUtils.getCurrentCountryCode(this));
                // This reads the preference, not countryCode, so it is -1 when the preference is
                // empty even though countryCode fell back to the device country.
                this.selectedIndex = Arrays.asList(this.items2).indexOf(PreferenceUtils.getString("country_code", ""));
                // With selectedIndex at -1 the items access throws; the catch prints the stack
                // trace and the button keeps its previous description.
                try {
                    findViewById(R.id.btnSelectCountry).setContentDescription(getResources().getString(R.string.title_activity_country) + ", " + this.items[this.selectedIndex] + ", " + getString(R.string.select) + ", " + getString(R.string.selection_list) + ", ");
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
    }

    /**
     * Reconciles the agreement boxes after one changed. Argument 0 means "agree all" was toggled,
     * and every required box for the country is set to match it. Arguments 1, 2 and 3 mean a
     * single box changed, and "agree all" becomes checked only when all required boxes are.
     * Afterwards the agree button is enabled exactly when "agree all" is checked, and the spoken
     * descriptions are rebuilt.
     */
    private void updateAgreementState(int i) {
        View findViewById2;
        View findViewById3;
        View findViewById4;
        if (i == 0) {
            if (!((CheckBox) findViewById(R.id.check_select_all)).isChecked()) {
                ((LinearLayout) findViewById(R.id.rootAgreeAll)).setBackground(getResources().getDrawable(R.drawable.new_stroke_blue_gray));
                ((CheckBox) findViewById(R.id.cb_terms)).setChecked(false);
                // KR uses the personal data and age boxes; every other country uses the common
                // policy box, including EU countries where that row is hidden.
                if (this.countryCode.equals("KR")) {
                    ((CheckBox) findViewById(R.id.check_personal_data)).setChecked(false);
                    findViewById3 = findViewById(R.id.check_age);
                } else {
                    findViewById3 = findViewById(R.id.check_policy_common);
                }
                ((CheckBox) findViewById3).setChecked(false);
            } else {
                ((LinearLayout) findViewById(R.id.rootAgreeAll)).setBackground(getResources().getDrawable(R.drawable.new_checkbox_terms_bg));
                ((CheckBox) findViewById(R.id.cb_terms)).setChecked(true);
                if (this.countryCode.equals("KR")) {
                    ((CheckBox) findViewById(R.id.check_personal_data)).setChecked(true);
                    findViewById4 = findViewById(R.id.check_age);
                } else {
                    findViewById4 = findViewById(R.id.check_policy_common);
                }
                ((CheckBox) findViewById4).setChecked(true);
            }
        } else if (i == 1 || i == 2 || i == 3) {
            // KR needs personal data, terms and age all checked. Elsewhere, EU codes need only
            // terms, and other countries need both common policy and terms. Example: a non-EU,
            // non-KR user with terms ticked but common policy not gets "agree all" unchecked and
            // the button disabled.
            if (this.countryCode.equals("KR")) {
                if (((CheckBox) findViewById(R.id.check_personal_data)).isChecked() && ((CheckBox) findViewById(R.id.cb_terms)).isChecked() && ((CheckBox) findViewById(R.id.check_age)).isChecked()) {
                    ((LinearLayout) findViewById(R.id.rootAgreeAll)).setBackground(getResources().getDrawable(R.drawable.new_checkbox_terms_bg));
                    ((CheckBox) findViewById(R.id.check_select_all)).setChecked(true);
                } else {
                    ((LinearLayout) findViewById(R.id.rootAgreeAll)).setBackground(getResources().getDrawable(R.drawable.new_stroke_blue_gray));
                    findViewById2 = findViewById(R.id.check_select_all);
                    ((CheckBox) findViewById2).setChecked(false);
                }
            } else if (isEuCountry(this.countryCode) ? ((CheckBox) findViewById(R.id.cb_terms)).isChecked() : ((CheckBox) findViewById(R.id.check_policy_common)).isChecked() && ((CheckBox) findViewById(R.id.cb_terms)).isChecked()) {
                ((LinearLayout) findViewById(R.id.rootAgreeAll)).setBackground(getResources().getDrawable(R.drawable.new_checkbox_terms_bg));
                ((CheckBox) findViewById(R.id.check_select_all)).setChecked(true);
            } else {
                ((LinearLayout) findViewById(R.id.rootAgreeAll)).setBackground(getResources().getDrawable(R.drawable.new_stroke_blue_gray));
                findViewById2 = findViewById(R.id.check_select_all);
                ((CheckBox) findViewById2).setChecked(false);
            }
        }
        // Every branch above ends here, so the agree button's state always follows "agree all"
        // after any change.
        if (((CheckBox) findViewById(R.id.check_select_all)).isChecked()) {
            ((Button) findViewById(R.id.btn_positive)).setEnabled(true);
            ((Button) findViewById(R.id.btn_positive)).setTextColor(getResources().getColor(R.color.white, null));
        } else {
            ((Button) findViewById(R.id.btn_positive)).setEnabled(false);
            ((Button) findViewById(R.id.btn_positive)).setTextColor(getResources().getColor(R.color.black, null));
        }
        // Rebuilt on every call so accessibility services read the current checked state of each
        // row.
        findViewById(R.id.rootAgreeAll).setContentDescription(getString(R.string.agree_to_all_terms_and_conditions) + ", " + (((CheckBox) findViewById(R.id.check_select_all)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
        findViewById(R.id.rootCbTerms).setContentDescription(getString(R.string.required_terms_of_use) + ", " + (((CheckBox) findViewById(R.id.cb_terms)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
        // KR rows get their own descriptions, and the method returns before touching the common
        // policy row, which is hidden for KR.
        if (this.countryCode.equals("KR")) {
            findViewById(R.id.rootCbPersonalData).setContentDescription(getString(R.string.terms_use_of_personal_info) + ", " + (((CheckBox) findViewById(R.id.check_personal_data)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
            findViewById(R.id.rootCbPrivacyPolicy).setContentDescription(getString(R.string.privacy_policy) + ", , ");
            findViewById(R.id.rootAge).setContentDescription(getString(R.string.terms_at_least_14_years_old) + ", " + (((CheckBox) findViewById(R.id.check_age)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
            return;
        }
        findViewById(R.id.rootCbPolicyCommon).setContentDescription(getString(R.string.privacy_policy) + ", " + (((CheckBox) findViewById(R.id.check_policy_common)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
    }

    // Switches the country sheet between list mode and search mode as the soft keyboard appears or hides.
    protected void registerKeyboardListener() {
        if (this.mKeyboardListenerRegistered) {
            return;
        }
        // The listener is attached to the activity's root layout, not to the sheet, so it fires
        // for layout passes of the whole screen.
        this.mRootLayout = (ViewGroup) findViewById(R.id.rootLayout);
        this.mRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                NewTermsActivity.this.mRootLayout.getWindowVisibleDisplayFrame(rect);
                // Keyboard height estimate is the root view height minus the visible window frame.
                // Example: a 2000 px root with a visible frame from 0 to 1200 gives 800 px. That
                // counts as the keyboard being shown when it exceeds 200 dp converted to pixels.
                int height = NewTermsActivity.this.mRootLayout.getRootView().getHeight() - (rect.bottom - rect.top);
                if (height > DisplayUtils.dpToPx(NewTermsActivity.this.getApplicationContext(), 200)) {
                    LgeLog.d(NewTermsActivity.TAG, "visible");
                    // The listener can fire before the sheet has ever been built, when its views
                    // are still null, hence the check.
                    if (NewTermsActivity.this.mBottomSheetDialog != null) {
                        NewTermsActivity.this.llUpDown.setVisibility(View.GONE);
                        NewTermsActivity.this.listView.setVisibility(View.GONE);
                        NewTermsActivity.this.llSearchResult.setVisibility(View.VISIBLE);
                        BottomSheetHelper.updateCountries(NewTermsActivity.this, NewTermsActivity.this.mBottomSheetDialog, NewTermsActivity.this.items, NewTermsActivity.this.selectedIndex);
                        NewTermsActivity.this.mBottomSheetDialog.findViewById(R.id.rvEt).setContentDescription(NewTermsActivity.this.getString(R.string.txt_item_accessibility_mod_text) + ", " + (NewTermsActivity.this.et_country.getText().toString().length() != 0 ? NewTermsActivity.this.et_country.getText().toString() : "") + ", " + NewTermsActivity.this.getString(R.string.country_search) + NewTermsActivity.this.getString(R.string.txt_item_accessibility_mod_text_input) + ", ");
                    }
                    return;
                }
                LgeLog.d(NewTermsActivity.TAG, "hide");
                if (NewTermsActivity.this.mBottomSheetDialog != null) {
                    // List mode returns only when the query is blank, so a typed query keeps its
                    // results visible after the keyboard hides.
                    if (NewTermsActivity.this.et_country.getText().toString().trim().length() == 0) {
                        NewTermsActivity.this.llUpDown.setVisibility(View.VISIBLE);
                        NewTermsActivity.this.listView.setVisibility(View.VISIBLE);
                        NewTermsActivity.this.llSearchResult.setVisibility(View.GONE);
                        BottomSheetHelper.resetCountryList(NewTermsActivity.this, NewTermsActivity.this.mBottomSheetDialog);
                    }
                    NewTermsActivity.this.mBottomSheetDialog.findViewById(R.id.rvEt).setContentDescription(NewTermsActivity.this.getString(R.string.country_search) + ", ");
                    // Clearing focus also makes the focus listener switch the search box back to
                    // its inactive border.
                    NewTermsActivity.this.et_country.clearFocus();
                }
            }
        });
        this.mKeyboardListenerRegistered = true;
    }

    /**
     * Sets the toolbar, the spoken descriptions and the row click handlers, then registers the
     * keyboard listener, loads the country data and shows the rows for the country. Each row click
     * handler flips its checkbox and then calls updateAgreementState with the matching argument.
     */
    private void setupViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        this.tvCountry = (TextView) findViewById(R.id.country_title);
        this.tvTerms = (TextView) findViewById(R.id.terms_title);
        this.tvCountry.setContentDescription(((Object) this.tvCountry.getText()) + " ");
        this.tvTerms.setContentDescription(((Object) this.tvTerms.getText()) + " ");
        findViewById(R.id.rvBtnTermsDetail).setContentDescription(getResources().getString(R.string.required_terms_of_use) + ", " + getResources().getString(R.string.detail));
        findViewById(R.id.rootBtnPolicyCommonDetail).setContentDescription(getResources().getString(R.string.required_privacy_policy) + ", " + getResources().getString(R.string.detail));
        findViewById(R.id.rootAgreeAll).setContentDescription(getString(R.string.agree_to_all_terms_and_conditions) + ", " + (((CheckBox) findViewById(R.id.check_select_all)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
        findViewById(R.id.rootCbTerms).setContentDescription(getString(R.string.required_terms_of_use) + ", " + (((CheckBox) findViewById(R.id.cb_terms)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
        // The container is described as disabled only while the agree button is disabled; an
        // enabled button gets an empty description.
        findViewById(R.id.rvPositive).setContentDescription(((Button) findViewById(R.id.btn_positive)).isEnabled() ? "" : getString(R.string.disabled) + ", " + getString(R.string.btn_agree) + " ");
        findViewById(R.id.rootCbTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) NewTermsActivity.this.findViewById(R.id.cb_terms)).setChecked(!((CheckBox) NewTermsActivity.this.findViewById(R.id.cb_terms)).isChecked());
                NewTermsActivity.this.updateAgreementState(2);
            }
        });
        // KR wires the personal data row and every other country the common policy row; both pass
        // 1 to updateAgreementState.
        if (this.countryCode.equals("KR")) {
            findViewById(R.id.rootCbPersonalData).setContentDescription(getString(R.string.terms_use_of_personal_info) + ", " + (((CheckBox) findViewById(R.id.check_personal_data)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
            findViewById(R.id.rootCbPrivacyPolicy).setContentDescription(getString(R.string.privacy_policy) + ", , ");
            findViewById(R.id.rootAge).setContentDescription(getString(R.string.required_terms_of_use) + ", " + (((CheckBox) findViewById(R.id.check_age)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
            findViewById(R.id.rootCbPersonalData).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckBox) NewTermsActivity.this.findViewById(R.id.check_personal_data)).setChecked(!((CheckBox) NewTermsActivity.this.findViewById(R.id.check_personal_data)).isChecked());
                    NewTermsActivity.this.updateAgreementState(1);
                }
            });
        } else {
            findViewById(R.id.rootCbPolicyCommon).setContentDescription(getString(R.string.required_privacy_policy) + ", " + (((CheckBox) findViewById(R.id.check_policy_common)).isChecked() ? getString(R.string.select) : getString(R.string.not_selected)) + ", , ");
            findViewById(R.id.rootCbPolicyCommon).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CheckBox) NewTermsActivity.this.findViewById(R.id.check_policy_common)).setChecked(!((CheckBox) NewTermsActivity.this.findViewById(R.id.check_policy_common)).isChecked());
                    NewTermsActivity.this.updateAgreementState(1);
                }
            });
        }
        // Both calls need setContentView to have run, since they look up rootLayout,
        // tvSelectedCountry and btnSelectCountry in the activity layout.
        registerKeyboardListener();
        loadCountryData();
        // Three layouts: KR shows the age, personal data and privacy policy rows. The EU codes
        // show only the privacy policy row, in bold. Every other country shows only the common
        // policy row.
        if (this.countryCode.equals("KR")) {
            findViewById(R.id.rootPolicyCommon).setVisibility(View.GONE);
            findViewById(R.id.rootAge).setVisibility(View.VISIBLE);
            findViewById(R.id.rootPersonalData).setVisibility(View.VISIBLE);
            findViewById(R.id.rootPrivacyPolicy).setVisibility(View.VISIBLE);
        } else if (isEuCountry(this.countryCode)) {
            findViewById(R.id.rootPolicyCommon).setVisibility(View.GONE);
            findViewById(R.id.rootAge).setVisibility(View.GONE);
            findViewById(R.id.rootPersonalData).setVisibility(View.GONE);
            findViewById(R.id.rootPrivacyPolicy).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.check_privacy_policy)).setTypeface(null, 1);
        } else {
            findViewById(R.id.rootPolicyCommon).setVisibility(View.VISIBLE);
            findViewById(R.id.rootAge).setVisibility(View.GONE);
            findViewById(R.id.rootPersonalData).setVisibility(View.GONE);
            findViewById(R.id.rootPrivacyPolicy).setVisibility(View.GONE);
        }
        findViewById(R.id.app_bar).performAccessibilityAction(64, null);
    }

    /**
     * Builds the sheet once, caching its views in fields and attaching listeners, then shows it on
     * every call. Later calls reuse the same dialog, adapter and listeners, so pos and the scroll
     * position carry over.
     */
    private void showCountryDialog() {
        if (this.mBottomSheetDialog == null) {
            this.mBottomSheetDialog = BottomSheetHelper.createBottomSheet(this);
            this.listView = (NewBottomSheetListVIew) this.mBottomSheetDialog.findViewById(R.id.listRoot);
            this.listViewSearch = (NewBottomSheetListVIew) this.mBottomSheetDialog.findViewById(R.id.listSearchResult);
            this.llSearchResult = (LinearLayout) this.mBottomSheetDialog.findViewById(R.id.vSearchResult);
            this.tvEmpty = (TextView) this.mBottomSheetDialog.findViewById(R.id.emptyView);
            this.et_country = (EditText) this.mBottomSheetDialog.findViewById(R.id.countryEt);
            // The clear button is visible only while the search box has text, as set by the
            // TextWatcher below.
            final ImageButton imageButton = (ImageButton) this.mBottomSheetDialog.findViewById(R.id.btnClearEt);
            this.llSearch = (LinearLayout) this.mBottomSheetDialog.findViewById(R.id.rootViewEt);
            View findViewById = this.mBottomSheetDialog.findViewById(R.id.tv);
            findViewById.setContentDescription(getString(R.string.country_region) + ", ");
            this.mBottomSheetDialog.findViewById(R.id.rvEt).setContentDescription(getString(R.string.country_search) + ", ");
            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NewTermsActivity.this.et_country.setText((CharSequence) null);
                    NewTermsActivity.this.llUpDown.setVisibility(View.VISIBLE);
                    NewTermsActivity.this.listView.setVisibility(View.VISIBLE);
                    NewTermsActivity.this.llSearchResult.setVisibility(View.GONE);
                    ((InputMethodManager) NewTermsActivity.this.appContext.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(NewTermsActivity.this.et_country.getWindowToken(), 0);
                }
            });
            this.mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    NewTermsActivity.this.onCountryDialogDismissed(dialogInterface);
                }
            });
            this.et_country.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean z) {
                    if (z) {
                        NewTermsActivity.this.llSearch.setBackground(NewTermsActivity.this.getResources().getDrawable(R.drawable.new_stroke_input_text_active, null));
                    } else {
                        NewTermsActivity.this.llSearch.setBackground(NewTermsActivity.this.getResources().getDrawable(R.drawable.new_stroke_input_text, null));
                    }
                }
            });
            // Every change, including clearing from code, runs filterCountries with the current
            // selectedIndex and refreshes the search box description.
            this.et_country.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    if (editable.length() > 0) {
                        imageButton.setVisibility(View.VISIBLE);
                        NewTermsActivity.this.filterCountries(editable.toString(), NewTermsActivity.this.selectedIndex);
                    } else {
                        imageButton.setVisibility(View.GONE);
                        NewTermsActivity.this.filterCountries("", NewTermsActivity.this.selectedIndex);
                    }
                    NewTermsActivity.this.mBottomSheetDialog.findViewById(R.id.rvEt).setContentDescription(NewTermsActivity.this.getString(R.string.txt_item_accessibility_mod_text) + ", " + (NewTermsActivity.this.et_country.getText().toString().length() != 0 ? NewTermsActivity.this.et_country.getText().toString() : "") + ", " + NewTermsActivity.this.getString(R.string.country_search) + NewTermsActivity.this.getString(R.string.txt_item_accessibility_mod_text_input) + ", ");
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
            ArrayList arrayList = new ArrayList();
            // The full-list adapter receives every name in items order, so its positions equal
            // indices into items and items2.
            for (String str : this.items) {
                arrayList.add(str);
            }
            // The highlighted position is the selectedIndex at the moment the sheet is first
            // built.
            final CountrySearchAdapter countrySearchAdapter = new CountrySearchAdapter(this, arrayList, this.selectedIndex, "", "");
            this.listView.setAdapter(countrySearchAdapter);
            this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScroll(AbsListView absListView, int i, int i2, int i3) {
                }

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {
                    // State 0 is idle: pos follows the first visible row, and reaching the last
                    // row refreshes the sheet through BottomSheetHelper.updateCountries.
                    if (i == 0) {
                        LgeLog.i(NewTermsActivity.TAG, "scrolling stopped... pos : " + NewTermsActivity.this.listView.getFirstVisiblePosition());
                        NewTermsActivity.this.pos = NewTermsActivity.this.listView.getFirstVisiblePosition();
                        if (NewTermsActivity.this.listView.getLastVisiblePosition() == countrySearchAdapter.getCount() - 1) {
                            BottomSheetHelper.updateCountries(NewTermsActivity.this, NewTermsActivity.this.mBottomSheetDialog, NewTermsActivity.this.items, NewTermsActivity.this.selectedIndex);
                        }
                    }
                }
            });
            this.llUpDown = (LinearLayout) this.mBottomSheetDialog.findViewById(R.id.btnUpDown);
            this.upArrow = (ImageView) this.mBottomSheetDialog.findViewById(R.id.btnUp);
            this.downArrow = (ImageView) this.mBottomSheetDialog.findViewById(R.id.btnDown);
            this.upButtonContainer = (LinearLayout) this.mBottomSheetDialog.findViewById(R.id.rvBtnUp);
            this.downButtonContainer = (LinearLayout) this.mBottomSheetDialog.findViewById(R.id.rvBtnDown);
            this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                    // Tapping the current country does nothing; any other tap closes the sheet and
                    // asks for confirmation.
                    if (NewTermsActivity.this.selectedIndex != i) {
                        NewTermsActivity.this.mBottomSheetDialog.dismiss();
                        NewTermsActivity.this.selectCountry(i);
                    }
                }
            });
            // Scrolls to the stored country, falling back to the device country code, and
            // selectCountryCodeIndex sets pos so the arrows match the scrolled row.
            this.listView.setSelectionFromTop(selectCountryCodeIndex(PreferenceUtils.getString("country_code", CountryAndLangUtils.getCurrentCountryCode(this))), 0);
            this.upButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves up one row only while pos is above 0, so the first row is the limit.
                    if (NewTermsActivity.this.pos > 0) {
                        NewTermsActivity.this.listView.setSelectionFromTop(NewTermsActivity.this.pos - 1, 0);
                        NewTermsActivity.this.pos--;
                        NewTermsActivity.this.updateArrowIcons();
                    }
                }
            });
            this.downButtonContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Moves down one row only while pos is below the last index, so the list never
                    // scrolls past its end.
                    if (NewTermsActivity.this.pos < NewTermsActivity.this.items2.length - 1) {
                        NewTermsActivity.this.listView.setSelectionFromTop(NewTermsActivity.this.pos + 1, 0);
                        NewTermsActivity.this.pos++;
                        NewTermsActivity.this.updateArrowIcons();
                    }
                }
            });
        }
        // In landscape the country list is refreshed after showing, as the log says; the arrow
        // icons are then set from the current pos.
        this.mBottomSheetDialog.show();
        if (getResources().getConfiguration().orientation == 2) {
            LgeLog.d(TAG, "status : landscape");
            BottomSheetHelper.updateCountries(this, this.mBottomSheetDialog, this.items, this.selectedIndex);
        }
        updateArrowIcons();
    }

    /**
     * Returns the sheet to list mode on each dismissal. Clearing the text fires the TextWatcher,
     * which runs filterCountries with an empty query.
     */
    private void onCountryDialogDismissed(DialogInterface dialogInterface) {
        this.et_country.setText((CharSequence) null);
        this.llUpDown.setVisibility(View.VISIBLE);
        this.listView.setVisibility(View.VISIBLE);
        this.llSearchResult.setVisibility(View.GONE);
        this.et_country.clearFocus();
    }

    // Countries that show only the privacy policy row instead of the common policy row.
    private boolean isEuCountry(String str) {
        // Matching is exact and case-sensitive, so "de" returns false while "DE" returns true.
        switch (str) {
            case "BG":
            case "CZ":
            case "DE":
            case "ES":
            case "FR":
            case "GB":
            case "GR":
            case "HR":
            case "HU":
            case "IT":
            case "LT":
            case "PL":
            case "PT":
            case "RO":
            case "SK":
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Logs the previous orientation before it is overwritten.
        LgeLog.d(TAG, "changed : " + this.oldOrientation);
        // Stores the new orientation.
        this.oldOrientation = configuration.orientation;
    }

    /**
     * Result -1 is Activity.RESULT_OK. Request codes 321, 320 and 322 come from the terms, privacy
     * and personal data detail screens opened in onClickTerms. Any other result leaves the boxes
     * unchanged.
     */
    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (i2 == -1) {
            if (i == 321) {
                ((CheckBox) findViewById(R.id.cb_terms)).setChecked(true);
                updateAgreementState(2);
            }
            if (i == 320) {
                ((CheckBox) findViewById(R.id.check_policy_common)).setChecked(true);
                updateAgreementState(1);
            }
            // The personal data result is applied only for KR, the only country where that box is
            // shown.
            if (this.countryCode.equals("KR") && i == 322) {
                ((CheckBox) findViewById(R.id.check_personal_data)).setChecked(true);
                updateAgreementState(1);
            }
        }
    }

    /**
     * Click handler for the screen's buttons and checkboxes. Detail buttons open
     * NewTermsDetailActivity with a terms_privacy kind, nBtn true and their own request code, then
     * break to startActivityForResult at the end. Every other id acts and returns early.
     */
    public void onClickTerms(View view) {
        Intent intent;
        int i;
        int id = view.getId();
        switch (id) {
            case R.id.btnTermsDetail:
                intent = new Intent(this, NewTermsDetailActivity.class);
                intent.putExtra("terms_privacy", "terms");
                intent.putExtra("nBtn", true);
                i = 321;
                break;
            case R.id.btn_negative:
                DialogHelper.createAndShowDialog(this, DialogType.TITLE_CONTENTS_POSITIVE_BTN, null, null, null);
                return;
            case R.id.btn_personal_data_detail:
                intent = new Intent(this, NewTermsDetailActivity.class);
                intent.putExtra("terms_privacy", "personalData");
                intent.putExtra("nBtn", true);
                i = 322;
                break;
            // Both privacy detail buttons open the same "privacy" page with code 320, so an OK
            // result from either ticks the common policy box.
            case R.id.btn_policy_common_detail:
                intent = new Intent(this, NewTermsDetailActivity.class);
                intent.putExtra("terms_privacy", "privacy");
                intent.putExtra("nBtn", true);
                i = 320;
                break;
            case R.id.btn_positive:
                // The analytics event is logged on every tap, even when the agreement is not
                // saved.
                AnalyticsHelper.AnalyticsLogger.logEvent("select_agree", new Bundle());
                // Agreement is saved only when "agree all" is checked and the button is enabled.
                // The three version ids from the intent are stored, CheckPermissionActivity opens,
                // and this screen finishes.
                if (((CheckBox) findViewById(R.id.check_select_all)).isChecked() && ((Button) findViewById(R.id.btn_positive)).isEnabled()) {
                    PreferenceUtils.putString("agree_terms_version_id", this.termsVersionId);
                    PreferenceUtils.putString("agree_privacy_version_id", this.privacyVersionId);
                    PreferenceUtils.putString("agree_personal_data_version_id", this.personalDataVersionId);
                    startActivity(new Intent(this, CheckPermissionActivity.class));
                    finish();
                    return;
                }
                return;
            case R.id.btn_privacy_policy_detail:
                intent = new Intent(this, NewTermsDetailActivity.class);
                intent.putExtra("terms_privacy", "privacy");
                intent.putExtra("nBtn", true);
                i = 320;
                break;
            case R.id.btnSelectCountry:
                showCountryDialog();
                return;
            default:
                // A tap on a checkbox itself has already toggled it, so only reconciliation
                // remains.
                switch (id) {
                    case R.id.cb_terms:
                        LgeLog.d(TAG, "cb_terms");
                        updateAgreementState(2);
                        return;
                    case R.id.check_age:
                        updateAgreementState(3);
                        return;
                    case R.id.check_personal_data:
                    case R.id.check_policy_common:
                        updateAgreementState(1);
                        return;
                    case R.id.check_select_all:
                        updateAgreementState(0);
                        return;
                    default:
                        return;
                }
        }
        startActivityForResult(intent, i);
    }

    /**
     * Reads the version ids and change flags from the intent, resolves countryCode, then runs
     * setupViews; countryCode must be set first because setupViews and loadCountryData branch on
     * it.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        setContentView(R.layout.activity_terms_new);
        this.appContext = getApplicationContext();
        this.termsVersionId = getIntent().getStringExtra("agree_terms_version_id");
        this.privacyVersionId = getIntent().getStringExtra("agree_privacy_version_id");
        this.personalDataVersionId = getIntent().getStringExtra("agree_personal_data_version_id");
        this.termsChanged = getIntent().getBooleanExtra("isTermsChanged", false);
        this.privacyChanged = getIntent().getBooleanExtra("isPrivacyChanged", false);
        this.personalDataChanged = getIntent().getBooleanExtra("isPersonalDataChanged", false);
        this.countryUtils = new CountryAndLangUtils(this.appContext);
        // An empty stored country_code falls back to the device's current country code; the
        // preference itself is not written here.
        this.countryCode = !PreferenceUtils.getString("country_code", "").equals("") ? PreferenceUtils.getString("country_code", "") : CountryAndLangUtils.getCurrentCountryCode(this);
        setupViews();
    }
}
