/*
 * Lists the supported countries and lets the user change the stored "country_code"; a change wipes
 * locally kept data and restarts the app. onCreate builds a CountryAndLangUtils, then initViews
 * sorts its country list, reads the names and codes, and finds the current code's index to mark
 * and scroll to. Tapping a different row opens a CHANGE_COUNTRY confirmation dialog, and only its
 * right button acts. That button clears saved items, the notifier's devices and the alarm list's
 * stores, and resets the stored agreement version ids and hidden payment data. It then restarts
 * the process after one second.
 */
package com.lge.lglaundrymanager.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.Arrays;

import app.laundry.ui.CountryRegionAdapter;
import app.dialog.DialogFactory;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;

public class CountryRegionActivity extends AppCompatActivity {
    private android.content.Context context;

    private String[] countryNames;
    private String[] countryCodes;
    private ListView countryList;

    private CountryAndLangUtils countryAndLangUtils;

    /**
     * selectedIndex is the position of the stored country code, or -1 when indexOf finds no match.
     * clickedIndex holds the last tapped row.
     */
    private int selectedIndex = 0;
    private int clickedIndex = 0;

    private void restartApplication() {
        LgeLog.d("CountryRegionActivity", "RestartApplication");
        // Uses the launch intent of this app's own package. CLEAR_TASK with NEW_TASK starts it in
        // a fresh task with earlier activities removed.
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        // Ending the process drops in-memory state such as the LaundryMediator singleton; the
        // relaunched activity starts in a new process.
        System.exit(0);
    }

    private void onBackButtonClick(View v) {
        onBackPressed();
    }

    public void initViews() {
        setContentView(R.layout.activity_countryregion);

        BaseToolBar toolBar = (BaseToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setBackButtonOnClickListener(v -> onBackButtonClick(v));
        toolBar.setTitle(R.string.title_activity_country);
        countryList = (ListView) findViewById(R.id.countryList);
        // Sorting comes before reading both arrays, so names and codes share one order and a row
        // position indexes both.
        countryAndLangUtils.sortSupportCountryList();
        countryNames = countryAndLangUtils.getCountryNames();
        countryCodes = countryAndLangUtils.getCountryCodes();
        // An empty or unknown stored code gives -1. Then every tap differs from selectedIndex and
        // opens the dialog.
        selectedIndex = Arrays.asList(countryCodes).indexOf(PreferenceUtils.getString("country_code", ""));

        CountryRegionAdapter countryRegionAdapter = new CountryRegionAdapter(getApplicationContext(), countryCodes, countryNames, null, selectedIndex);

        countryList.setAdapter(countryRegionAdapter);

        countryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LgeLog.e("CountryRegionActivity", "onItemClick!, Changed Item spCurrIndex =" + position);
                LgeLog.e("CountryRegionActivity", "onItemClick!, Changed CountryCode =" + countryCodes[position]);
                clickedIndex = position;
                // Tapping the country already selected only logs.
                if (selectedIndex != clickedIndex) {
                    // The left listener is empty, so only the right button changes anything.
                    showConfirmDialog(DialogType.CHANGE_COUNTRY,
                            v -> {
                            },
                            v -> {
                                // Saved items are cleared and written back before the in-memory
                                // lists are refreshed.
                                AddedMyItems myItems= PreferenceUtils.getMyItems();
                                myItems.clearAllData();
                                PreferenceUtils.updateMyItems(myItems);
                                // The notifier re-caches devices and redraws after the saved items
                                // are emptied, and the alarm list drops its stores.
                                LaundryMediator.getInstance().getLaundryNotifier().cacheDevices();
                                LaundryMediator.getInstance().getLaundryNotifier().notifyDataSetChanged();
                                LaundryMediator.getInstance().getAlarmList().clearStores();
                                LaundryMediator.getInstance().getAlarmList().notifyDataSetChanged();
                                // changing CountryCode
                                selectedIndex = clickedIndex;
                                LgeLog.e("CountryRegionActivity", "onItemClick, Changed Item Index =" + clickedIndex);
                                // position equals clickedIndex here, so the stored code matches
                                // the new selectedIndex.
                                PreferenceUtils.putString("country_code", countryCodes[position]);
                                PreferenceUtils.putString("hidden_payment_transaction_data","");
                                // The agreement version ids are blanked together with the country.
                                PreferenceUtils.putString("agree_privacy_version_id", "");
                                PreferenceUtils.putString("agree_terms_version_id", "");
                                PreferenceUtils.putString("agree_personal_data_version_id", "");
                                // Waits 1000 ms on the main looper before restarting.
                                new Handler().postDelayed(
                                        () -> {
                                            restartApplication();
                                        },
                                        1000);
                            },
                            null);
                } else {
                    LgeLog.e("CountryRegionActivity", "onItemClick, Not Changed Item Index =" + selectedIndex);
                }

            }
        });

        // Scrolls the list to the current country.
        countryList.setSelection(selectedIndex);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        countryAndLangUtils = new CountryAndLangUtils(context);
        initViews();
    }
    public AlertDialog showConfirmDialog(DialogType dialogType, View.OnClickListener leftButtonClickListener, View.OnClickListener rightButtonClickListener, Bundle bundle) {
        AlertDialog dialog = DialogFactory.createDialog(dialogType, this, leftButtonClickListener, rightButtonClickListener, bundle);
        dialog.show();
        // The window background is made transparent after show(), so only the dialog's own layout
        // is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }
}
