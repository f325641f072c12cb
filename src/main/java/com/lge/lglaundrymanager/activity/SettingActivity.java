/*
 * Lets the user change the app's country/region from a searchable bottom-sheet list, manage
 * push-notification permission through system settings, see the app version, and reach hidden or
 * debug-only screens. onCreate inflates the layout, hooks a keyboard observer, then
 * loadCountryCodes fills the parallel countryNames/countryCodes arrays and wires the main rows in
 * setupMainViews. Tapping the country row calls loadCountryData, which builds the bottom sheet
 * once and reuses it afterwards. Picking a different country shows a confirmation dialog; on
 * confirm, applyCountryChange rewrites preferences and restartApplication relaunches the app after
 * a one-second delay. Returning from system settings can also trigger a restart in
 * onActivityResult.
 */
package com.lge.lglaundrymanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.BuildConfig;
import com.lge.lglaundrymanager.ui.NewBottomSheetListVIew;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.laundry.ui.CountrySearchAdapter;
import ui.common.BottomSheetHelper;
import ui.base.BaseActivity;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code passed with the system settings intent; onActivityResult does not check it, so
     * any returning result is handled the same way.
     */
    private final int notificationRequestCode = 9000;
    private CountryAndLangUtils countryUtils;
    /**
     * Maps each country code to its display name, built in loadCountryCodes so a saved code can be
     * turned back into the name the search adapter highlights.
     */
    private HashMap countryNameMap;
    private BottomSheetDialog bottomSheetDialog = null;
    private Switch pushSwitch;
    private NewBottomSheetListVIew countryList, searchResultList;
    private LinearLayout upDownLayout, upButtonLayout, downButtonLayout, searchResultLayout, searchRootLayout;
    private ImageView upButton, downButton;
    private TextView emptyView;
    private EditText countryEditText;
    /**
     * Parallel arrays: countryNames[i] and countryCodes[i] describe the same country, which holds
     * because both are read after one sortSupportCountryList call.
     */
    private String[] countryNames, countryCodes;
    /**
     * selectedIndex is the row the up/down arrows and scrolling point at; currentIndex is the
     * full-list position of the saved country, or -1 when no saved code matches.
     */
    private int selectedIndex = 0, currentIndex = 0;
    /**
     * Starts true and is cleared on every onResume, so only an onActivityResult delivered before
     * the first resume of a recreated activity can restart the app.
     */
    private boolean shouldRestartOnResult = true;
    /**
     * Non-null only when the activity was recreated from saved state; onActivityResult uses it to
     * tell that case apart.
     */
    private Bundle savedState;
    private ViewGroup rootLayout;
    /**
     * Guards observeKeyboardVisibility so the global layout listener is added at most once.
     */
    private boolean listenerAttached = false;

    /**
     * Starts the package's launch intent in a fresh task, then ends the process with
     * System.exit(0), so the relaunched app reads the newly saved preferences from a clean start.
     */
    private void restartApplication() {
        LgeLog.d("SettingActivity", "RestartApplication");
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        System.exit(0);
    }

    /**
     * Resets both arrows to the active drawable, then dims the one at a list end; with 10
     * countries, selectedIndex 9 dims only the down arrow and 0 dims only the up arrow.
     */
    private void updateArrowImages() {
        upButton.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_act_purple_22_px));
        downButton.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_act_purple_22_px));
        if (selectedIndex == 0)
            upButton.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_dim_gray_22_px));
        if (selectedIndex == countryNames.length - 1)
            downButton.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_dim_gray_22_px));
    }

    /**
     * Case-insensitive name lookup over the full list; the loop does not stop early, so the last
     * match wins, and 0 is returned when nothing matches.
     */
    private int findCountryIndex(String item) {
        int index = 0;
        for (int i = 0; i < countryNames.length; i++)
            if (countryNames[i].equalsIgnoreCase(item)) {
                index = i;
            }
        return index;
    }

    /**
     * Shows the change-country dialog; its primary button does nothing and its secondary button
     * applies the change for the given full-list index.
     */
    private void confirmCountryChange(int selectedIndex) {
        LgeLog.d("countryCode", "pre : " + currentIndex);
        LgeLog.d("countryCode", "cur : " + selectedIndex);
        showAlertDialogWithBundle(DialogType.CHANGE_COUNTRY,
                v -> ignoreClick(v),
                v -> applyCountryChange(selectedIndex, v),
                null);

    }

    private static void ignoreClick(View v) {
    }

    private void restartAfterCountryChange() {
        restartApplication();
    }

    /**
     * Preferences change only if removeAppCash reports true: the new code is stored and the
     * hidden-server flags and accepted terms/privacy version ids are cleared, so the new region
     * starts without them. The restart is posted 1000 ms later on a Handler.
     */
    private void applyCountryChange(int runIndex, View v) {
        currentIndex = runIndex;
        LgeLog.e("SettingActivity", "term_ok, Changed Item Index =" + currentIndex);
        if (PreferenceUtils.removeAppCash()) {
            PreferenceUtils.putString("country_code", countryCodes[currentIndex]);
            PreferenceUtils.putString("hidden_selectconnectionserver", "false");
            PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");
            PreferenceUtils.putString("agree_terms_version_id", "");
            PreferenceUtils.putString("agree_privacy_version_id", "");
            new Handler().postDelayed(this::restartAfterCountryChange, 1000);
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Returns the first index whose code equals the given one, or 0 when none does, and also
     * stores it in selectedIndex so the arrows start from the scrolled-to row.
     */
    private int findCountryCodeIndex(String currentPhoneCountry) {
        int index = 0;

        for (int i = 0; i < countryCodes.length; i++) {
            if (countryCodes[i].equals(currentPhoneCountry)) {
                index = i;
                break;
            }
        }
        selectedIndex = index;
        return index;
    }

    /**
     * The bottom sheet is dismissed first so it is not left open behind the settings screen.
     */
    private void openPushSettings() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }

        Intent intent;
        // API 26 and above open the app's notification settings page directly; older versions open
        // the app details page with the package as a URI and extra package/uid values.
        if (Build.VERSION.SDK_INT >= 26) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getApplicationContext().getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", getApplicationContext().getPackageName(), null));
            intent.putExtra("app_package", getApplicationContext().getPackageName());
            intent.putExtra("app_uid", getApplicationContext().getApplicationInfo().uid);
        }
        startActivityForResult(intent, notificationRequestCode);
    }

    /**
     * Blank or whitespace-only text restores the full list. Otherwise it keeps names that contain
     * the text, ignoring case, and maps the full-list selectedIndex to its position in the
     * filtered list. Example: names [Austria, Australia, Germany], text "aus", selectedIndex 1
     * gives results [Austria, Australia] with selected 1; if the selected country is filtered out,
     * selected stays -1.
     */
    private void filterCountries(String matchText, int selectedIndex) {
        ArrayList<String> searchResult = new ArrayList<>();
        int selected = -1;
        if (matchText.trim().equals("") || matchText.trim().length() == 0) {
            countryList.setVisibility(View.VISIBLE);
            searchResultList.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < countryNames.length; i++) {
                if (countryNames[i].toLowerCase().contains(matchText.toLowerCase())) {
                    searchResult.add(countryNames[i]);
                    if (i == selectedIndex)
                        selected = searchResult.indexOf(countryNames[i]);
                }
            }

            // A new adapter is built on each text change; its last argument is the display name of
            // the saved country code, or of the device's current country when no code is saved.
            if (searchResult.size() > 0) {
                searchResultList.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);

                //Country Search List
                CountrySearchAdapter adapter = new CountrySearchAdapter(this, searchResult, selected, matchText,
                        (String) countryNameMap.get(!PreferenceUtils.getString("country_code", "").equals("") ? PreferenceUtils.getString("country_code", "") : CountryAndLangUtils.getCurrentCountryCode(this)));
                searchResultList.setAdapter(adapter);
                searchResultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView parent, View view, int position, long id) {
                        // Positions here belong to the filtered list, so compare by full-list index
                        int index = findCountryIndex(adapter.getItem(position));
                        // Picking the country that is already current does nothing, so the dialog
                        // only appears for a real change.
                        if (currentIndex != index) {
                            bottomSheetDialog.dismiss();
                            confirmCountryChange(index);
                        }
                    }
                });

            } else {
                // With no matches the result list is hidden and the empty view shown.
                searchResultList.setVisibility(View.GONE);
                ((TextView) bottomSheetDialog.findViewById(R.id.emptyView)).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Wires the main screen: accessibility descriptions numbering the three rows as 1 to 3 of 3,
     * the push row, toolbar, a hidden long-press on the version row, debug-only rows, and the
     * update button.
     */
    private void setupMainViews() {
        pushSwitch = findViewById(R.id.vSwitch);
        // Logs only; the switch is set from the system notification state in onResume.
        LgeLog.d("notification_permission", "current status : " + NotificationManagerCompat.from(this).areNotificationsEnabled());
        //Country List
        findViewById(R.id.layout_country).setContentDescription(getString(R.string.country_region) + ", "
                + getString(R.string.accessibility_count_list, 2, 3) + ", "
                + getString(R.string.accessibility_button));

        //App version
        findViewById(R.id.appVersionLayout).setContentDescription(getString(R.string.current_version, BuildConfig.VERSION_NAME) + ", "
                + getString(R.string.accessibility_count_list, 3, 3) + ", "
                + getString(R.string.accessibility_button));

        //Push Setting
        findViewById(R.id.rvBtnPush).setOnClickListener(new View.OnClickListener() {
            private void ignoreClick(View v) {
            }

            private void openSettings(View v) {
                openPushSettings();
            }

            @Override
            public void onClick(View v) {
                // When notifications are on, a confirmation dialog is shown first and its
                // secondary button opens settings; when off, settings open directly.
                if (pushSwitch.isChecked()) {
                    LgeLog.d("SettingActivity", "push status : checked / os enable");
                    showAlertDialogWithBundle(DialogType.SETTING_APP_PUSH,
                            v1 -> ignoreClick(v1),
                            v2 -> openSettings(v2),
                            null);
                } else {
                    LgeLog.d("SettingActivity", "push status : not checked os enable");
                    openPushSettings();
                }
                // The description is rebuilt from the switch's state at click time; the switch
                // itself only changes when onResume reads the system state again.
                findViewById(R.id.rvBtnPush).setContentDescription(getString(R.string.push_notification) + ", "
                        + getString(pushSwitch.isChecked() ? R.string.usable : R.string.disabled) + ", "
                        + getString(R.string.accessibility_count_list, 1, 3) + ", "
                        + getString(R.string.txt_item_switch) + ", "
                        + getString(R.string.accessibility_button));
            }
        });
        findViewById(R.id.rvBtnPush).setContentDescription(getString(R.string.push_notification) + ", "
                + getString(pushSwitch.isChecked() ? R.string.usable : R.string.disabled) + ", "
                + getString(R.string.accessibility_count_list, 1, 3) + ", "
                + getString(R.string.txt_item_switch) + ", "
                + getString(R.string.accessibility_button));
        //Toolbar
        NewBaseToolBar bar = findViewById(R.id.toolbar);
        setupToolbar(bar);
        bar.setTitle(R.string.app_setting);
        bar.setBackButtonOnClickListener(v -> SettingActivity.this.onBackClick(v));
        //Hidden button
        LinearLayout hidden = (LinearLayout) findViewById(R.id.appVersionLayout);
        // Long-pressing the version row opens the hidden password screen; returning true consumes
        // the press so no click follows.
        hidden.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(getApplicationContext(), EnterHiddenPasswordActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
        });

        // The payment test rows are shown only in debug builds; they are handled in onClick.
        if (BuildConfig.IsDebugMode) {
            findViewById(R.id.layout_new_payment_test).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_payment_failed).setVisibility(View.VISIBLE);
        }

        TextView txtAppVersion = (TextView) findViewById(R.id.tvAppVersion);
        txtAppVersion.setText(getString(R.string.current_version, BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"));

        LgeLog.d("pre_app_version_check", "ver : " + PreferenceUtils.getString("is_latest_version", "false"));

        // The default "false" means the update button also shows when the flag was never stored.
        if (PreferenceUtils.getString("is_latest_version", "false").equals("false")) {
            findViewById(R.id.btnAppUpdate).setVisibility(View.VISIBLE);

            findViewById(R.id.btnAppUpdate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the app's store page and finishes this screen.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse("market://details?id=com.lge.laundrymanager"));
                    startActivity(intent);
                    finish();
                }
            });

        }
    }

    /**
     * The bottom sheet and all its listeners are created only on the first call; later calls just
     * show the existing sheet, so any state captured here persists across openings.
     */
    private void loadCountryData() {

        if (bottomSheetDialog == null) {
            bottomSheetDialog = BottomSheetHelper.createBottomSheet(this);
            countryList = bottomSheetDialog.findViewById(R.id.listRoot);
            searchResultList = bottomSheetDialog.findViewById(R.id.listSearchResult);
            searchResultLayout = bottomSheetDialog.findViewById(R.id.vSearchResult);

            emptyView = bottomSheetDialog.findViewById(R.id.emptyView);
            countryEditText = bottomSheetDialog.findViewById(R.id.countryEt);

            ImageButton girisEtClearButton = bottomSheetDialog.findViewById(R.id.btnClearEt);
            searchRootLayout = bottomSheetDialog.findViewById(R.id.rootViewEt);

            girisEtClearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the search also restores the full list and arrows and hides the
                    // soft keyboard.
                    countryEditText.setText(null);
                    upDownLayout.setVisibility(View.VISIBLE);
                    countryList.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.GONE);
                    InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(countryEditText.getWindowToken(), 0);
                }
            });

            // Each dismissal resets the search so the next opening starts on the full list.
            bottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    countryEditText.setText(null);
                    upDownLayout.setVisibility(View.VISIBLE);
                    countryList.setVisibility(View.VISIBLE);
                    searchResultLayout.setVisibility(View.GONE);
                    countryEditText.clearFocus();

                }
            });

            countryEditText.setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus) {
                                searchRootLayout.setBackground(getResources().getDrawable(R.drawable.new_stroke_input_text_active, null));
                            } else {
                                searchRootLayout.setBackground(getResources().getDrawable(R.drawable.new_stroke_input_text, null));
                            }
                        }
                    }
            );

            countryEditText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                    // Both branches call filterCountries; an empty string takes its
                    // restore-full-list path.
                    if (s.length() > 0) {
                        girisEtClearButton.setVisibility(View.VISIBLE);
                        filterCountries(s.toString(), currentIndex);
                    } else {
                        girisEtClearButton.setVisibility(View.GONE);
                        filterCountries("", currentIndex);
                    }
                }
            });
            // The full list gets its own adapter with currentIndex marked and no match text, so
            // nothing is highlighted as a search hit.
            ArrayList<String> countries = new ArrayList<>();
            for (String country : countryNames)
                countries.add(country);
            CountrySearchAdapter adapter = new CountrySearchAdapter(this, countries, currentIndex, "", "");

            countryList.setAdapter(adapter);
            countryList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {

                    // When scrolling stops, the first visible row becomes selectedIndex so the
                    // arrows step from there; reaching the last row also calls
                    // BottomSheetHelper.updateCountries.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        LgeLog.i("scroll", "scrolling stopped... pos : " + countryList.getFirstVisiblePosition());
                        selectedIndex = countryList.getFirstVisiblePosition();
                        if (countryList.getLastVisiblePosition() == adapter.getCount() - 1)
                            BottomSheetHelper.updateCountries(SettingActivity.this, bottomSheetDialog, countryNames, currentIndex);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            upDownLayout = bottomSheetDialog.findViewById(R.id.btnUpDown);
            upButton = bottomSheetDialog.findViewById(R.id.btnUp);
            downButton = bottomSheetDialog.findViewById(R.id.btnDown);

            upButtonLayout = bottomSheetDialog.findViewById(R.id.rvBtnUp);
            downButtonLayout = bottomSheetDialog.findViewById(R.id.rvBtnDown);

            // An empty listener makes the arrow container take taps itself, so they are not passed
            // to views behind it.
            upDownLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // Full-list positions equal country indices, so no lookup is needed as in the
                    // search list.
                    if (currentIndex != position) {
                        bottomSheetDialog.dismiss();
                        confirmCountryChange(position);
                    }
                }
            });

            // The saved code is preferred, with the device's country code as the default; the list
            // scrolls so that country is the top row.
            String currentPhoneCountry = PreferenceUtils.getString("country_code", CountryAndLangUtils.getCurrentCountryCode(this));
            countryList.setSelectionFromTop(findCountryCodeIndex(currentPhoneCountry), 0);

            upButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Arrows move one row within 0 to length-1 and refresh the arrow drawables
                    // after each step.
                    if (selectedIndex > 0) {
                        --selectedIndex;
                        countryList.setSelectionFromTop(selectedIndex, 0);
                        updateArrowImages();

                    }
                }
            });

            downButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex < countryCodes.length - 1) {
                        ++selectedIndex;
                        countryList.setSelectionFromTop(selectedIndex, 0);
                        updateArrowImages();
                    }
                }
            });
        }

        bottomSheetDialog.show();
        // In landscape the helper is called right after show so the sheet is adjusted for that
        // orientation.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LgeLog.d("orientation", "status : landscape");
            BottomSheetHelper.updateCountries(this, bottomSheetDialog, countryNames, currentIndex);
        }
        updateArrowImages();


    }

    /**
     * Sorting happens before names and codes are read so both arrays come out in the same order.
     * currentIndex becomes -1 when no country code is saved, so every row counts as a change when
     * tapped.
     */
    private void loadCountryCodes() {
        countryNameMap = new HashMap();
        countryUtils = new CountryAndLangUtils(this);
        countryUtils.sortSupportCountryList();
        countryNames = countryUtils.getCountryNames();
        countryCodes = countryUtils.getCountryCodes();

        for (int i = 0; i < countryNames.length; i++) {
            countryNameMap.put(countryCodes[i], countryNames[i]);
        }

        LgeLog.d("locale data : " + CountryAndLangUtils.getCurrentCountryCode(this));
        currentIndex = Arrays.asList(countryCodes).indexOf(PreferenceUtils.getString("country_code", ""));
        setupMainViews();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so onActivityResult can tell a recreated activity from a fresh one.
        savedState = savedInstanceState;
        Bundle params = new Bundle();
        params.putString("screen_name", "앱설정");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", params);
        // The layout must be set before observeKeyboardVisibility, which looks up R.id.rootLayout.
        setContentView(R.layout.activity_setting_new);
        observeKeyboardVisibility();
        loadCountryCodes();
    }

    /**
     * Treats the soft keyboard as open when the gap between the root view's height and the visible
     * window frame exceeds 200dp. Example: root 2000 px, visible frame 1100 px gives 900 px, above
     * 600 px at density 3, so visible. While open, the sheet shows the search results; when hidden
     * with an empty query, it returns to the full list.
     */
    protected void observeKeyboardVisibility() {
        if (listenerAttached) return;

        rootLayout = findViewById(R.id.rootLayout);
        ViewTreeObserver viewTreeObserver = rootLayout.getViewTreeObserver();

        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(rect);
                int screenHeight = rootLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - (rect.bottom - rect.top);

                // A gap larger than 200dp between the root view and the visible frame means the soft keyboard is open
                if (keypadHeight > DisplayUtils.dpToPx(getApplicationContext(), 200)) {
                    LgeLog.d("keyboard_status", "visible");
                    // The null check is needed because the sheet views only exist after
                    // loadCountryData first runs.
                    if (bottomSheetDialog != null) {
                        upDownLayout.setVisibility(View.GONE);
                        countryList.setVisibility(View.GONE);
                        searchResultLayout.setVisibility(View.VISIBLE);
                        BottomSheetHelper.updateCountries(SettingActivity.this, bottomSheetDialog, countryNames, currentIndex);
                    }
                } else {
                    LgeLog.d("keyboard_status", "hide");
                    if (bottomSheetDialog != null) {
                        if (countryEditText.getText().toString().trim().length() == 0) {
                            upDownLayout.setVisibility(View.VISIBLE);
                            countryList.setVisibility(View.VISIBLE);
                            searchResultLayout.setVisibility(View.GONE);
                            BottomSheetHelper.resetCountryList(SettingActivity.this, bottomSheetDialog);
                        }
                        countryEditText.clearFocus();

                    }
                }
            }
        });

        listenerAttached = true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so clearing the flag here keeps later
        // results from restarting the app.
        shouldRestartOnResult = false;

        // Re-reads the system notification state each resume, which picks up changes made in
        // system settings; pushSwitch is null until setupMainViews has run.
        if (pushSwitch != null)
            pushSwitch.setChecked(NotificationManagerCompat.from(this).areNotificationsEnabled());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Restarts only when the activity was recreated and no resume has happened since, for
        // example after the process was killed while the system settings screen was open.
        if (savedState != null && shouldRestartOnResult) {
            LgeLog.d("SettingActivity", "Settings has been changed. Need to restart app.");
            restartApplication();
        }
    }

    @Override
    public AlertDialog showAlertDialogWithBundle(DialogType type, View.OnClickListener primaryListener, View.OnClickListener secondaryListener, Bundle params) {
        AlertDialog dialog = DialogHelper.buildDialog(type, this, primaryListener, secondaryListener, params);
        DialogHelper.showDialog(dialog);

        LgeLog.d("size", "orientation : " + getResources().getConfiguration().orientation);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.88);
            int height = (int) (getResources().getDisplayMetrics().heightPixels * 0.88);
            LgeLog.d("size", "\nsize : " + height + "\n" + width);

            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());

            layoutParams.width = DisplayUtils.dpToPx(this, height);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            dialog.getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
        }

        // The window background is made transparent so only the dialog's own layout is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        int id = v.getId();
        if (id == R.id.layout_country) {
            loadCountryData();

        } else if (id == R.id.layout_new_payment_test) {
            intent = new Intent(getApplicationContext(), NewPaymentWebview.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (id == R.id.layout_payment_failed) {
            // The payment-failed screen is opened with fixed deviceId and storeId extras.
            intent = new Intent(getApplicationContext(), PaymentDeviceInfoActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);

            intent.putExtra("deviceId", "7ce2f0c1-dfba-1fc7-968b-4cbce935d759");
            intent.putExtra("storeId", "214005b711464c5ba01509395245e2a5");

            startActivity(intent);
        }
    }
}
