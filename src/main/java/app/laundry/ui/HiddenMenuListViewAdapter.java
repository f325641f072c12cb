/*
 * Binds the hidden menu's MenuItem2 rows and turns their controls into stored settings. getView
 * inflates one row layout holding a switch, a country spinner and a server radio group, shows only
 * the control the item's type selects, and on first inflation attaches listeners that write string
 * flags through PreferenceUtils. Choosing a server, changing the country, or flipping the
 * connection-server or US-position switch relaunches the app: an alarm starts IntroActivity 100 ms
 * later and finishAffinity closes this task's activities, so the Context passed in must be an
 * Activity. Switch states are read back from the same preference keys on every bind.
 */
package app.laundry.ui;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class HiddenMenuListViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList items;
    /**
     * Holder of the row being bound; reassigned on each getView call and read only within it,
     * since each listener captures its own holder.
     */
    private ViewHolder viewHolder;
    private Context context;

    /**
     * Index of the country last selected, shared by every spinner this adapter inflates; it is
     * rewritten on each inflation and when a new country is picked, and it decides whether a
     * selection counts as a change.
     */
    private int prevSpinnerIndex = 0;
    private int currSpinnerIndex = 0;
    /**
     * Supported country names and codes, refilled from countryUtils on each inflation; the
     * spinner's position indexes countryCodes.
     */
    String[] countryNames;
    String[] countryCodes;
    private CountryAndLangUtils countryUtils;

    /**
     * Positions of the switch rows in the item list. Position 3 has no switch handler and no saved
     * state here, so a switch shown there stores nothing. A switch writes the key of the row its
     * view shows now (ViewHolder.position), so recycled views write their own row's key.
     */
    private final int indexDeviceSettings = 0;
    private final int indexAppLog = 1;
    private final int indexConnectionServer = 2;
    private final int indexReservation = 4;
    private final int indexMobilePay = 5;
    private final int indexMobilePayWoCycle = 6;
    private final int indexMobilePayWoPayment = 7;
    private final int indexKoreanAlarm = 8;
    private final int indexUsPosition = 9;
    private final int indexSkipQrScan = 10;
    private final int indexPaymentEnvironment = 11;

    /**
     * Reads the "preferences" JSON string and returns its "backendMode" member as stored.
     */
    private String getBackendMode() {
        String json = PreferenceUtils.getString("preferences", "");
        // With nothing stored the mode is "ST", which also makes the radio group start on ST.
        if (TextUtils.isEmpty(json)) return "ST";

        JsonObject jsonObject = new JsonParser().parse(json).getAsJsonObject();
        // The member must be present and hold a string; text other than "QA" or "ST" selects OP
        // below.
        return jsonObject.get("backendMode").getAsString();
    }

    public HiddenMenuListViewAdapter(Context c, ArrayList items) {
        this.context = c;
        this.items = items;
        inflater = LayoutInflater.from(c);

        // Built once here and reused by every inflation for the country lists.
        countryUtils = new CountryAndLangUtils(context);

    }

    @Override
    public MenuItem2 getItem(int position) {
        return (MenuItem2) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Listeners are attached only when a row is first inflated. Rebinding a recycled view below
        // updates its text, visibility and the position its switch writes for.
        if (view == null) {
            view = inflater.inflate(R.layout.hiddenmenu_listview, null);

            viewHolder = new ViewHolder();
            viewHolder.titleView = view.findViewById(R.id.title_hidden_item);
            viewHolder.descriptionView = view.findViewById(R.id.title_hidden_description);

            // The stored mode chooses the initial radio button: "QA" and "ST" pick their own
            // buttons, any other value picks OP.
            final String splashMode = getBackendMode();
            viewHolder.radioGroup = view.findViewById(R.id.vRadioGroup);
            int btnId = R.id.rBtnOP;

            if (splashMode.equals("QA")) {
                btnId = R.id.rBtnQA;
            } else if (splashMode.equals("ST")) {
                btnId = R.id.rBtnST;
            }
            // Checked before the listener is set, so this initial selection does not fire a server
            // change and a relaunch.
            viewHolder.radioGroup.check(btnId);

            viewHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Maps the checked button to a service phase, with "OP" for any other id.
                    String newSpihash = "OP";
                    switch (checkedId) {
                        case R.id.rBtnQA:
                            newSpihash = "QA";
                            break;
                        case R.id.rBtnST:
                            newSpihash = "ST";
                            break;
                        case R.id.rBtnOP:
                            newSpihash = "OP";
                            break;
                    }

                    // The connection-server flag is stored as "true" for ST or QA and "false" for
                    // OP, the value the connection-server switch reads back; the US-position flag
                    // is reset to "false" whenever the server changes.
                    PreferenceUtils.putString("hidden_selectconnectionserver", String.valueOf(newSpihash.equals("ST") || newSpihash.equals("QA")));
                    PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");
                    PreferenceUtils.putServicePhase(newSpihash);

                    LgeLog.e("HIDDENMENU_SELECT_CONNECTION_SERVER select " + newSpihash + " - server");

                    // Relaunch: the alarm fires IntroActivity 100 ms after now on the wall clock,
                    // then every activity in this task's affinity is finished, so the app comes
                    // back at the intro screen.
                    Intent mStartActivity = new Intent(context, IntroActivity.class);
                    // Request code 123456 is used by every relaunch in this class, each with the
                    // same IntroActivity intent.
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_MUTABLE);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

                    androidx.core.app.ActivityCompat.finishAffinity((Activity) context);
                }
            });

            viewHolder.spinner = view.findViewById(R.id.sp_contrylist);
            // Sorted first, so the names and codes read next follow the sorted order.
            countryUtils.sortSupportCountryList();
            countryNames = countryUtils.getCountryNames();
            countryCodes = countryUtils.getCountryCodes();
            // indexOf gives -1 when the stored code is empty or not in the supported list.
            prevSpinnerIndex = (Arrays.asList(countryCodes)).indexOf(PreferenceUtils.getString("country_code", ""));
            // Then the spinner shows the first entry by itself, which is no change of country.
            if (prevSpinnerIndex < 0) prevSpinnerIndex = 0;

            CountryCodeSpinnerAdapter adapter = new CountryCodeSpinnerAdapter(context.getApplicationContext(), countryNames, countryCodes, null, prevSpinnerIndex);
            viewHolder.spinner.setAdapter(adapter);
            viewHolder.spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only act if the selected country has changed.
                    LgeLog.e("SPINNER onItemSelected!");

                    LgeLog.e("SPINNER onItemSelected!, spPrevIndex=" + prevSpinnerIndex);
                    LgeLog.e("SPINNER onItemSelected!, spCurrIndex=" + position);

                    // Example: the stored code sits at index 3 and the user picks index 5; prev
                    // becomes 5, countryCodes[5] is saved, both flags are cleared, and the app
                    // relaunches one second later. Picking index 3 again, or the first report
                    // after setSelection, falls to the else branch.
                    currSpinnerIndex = position;
                    if (prevSpinnerIndex != currSpinnerIndex) {
                        prevSpinnerIndex = currSpinnerIndex;
                        LgeLog.e("HiddenMenuListViewAdapter", "SPINNER onItemSelected!, Changed Item Index =" + prevSpinnerIndex);

                        // Here position is the spinner's own index and shadows getView's row
                        // position.
                        String compareCode = countryCodes[position];
                        PreferenceUtils.putString("country_code", compareCode);

                        // A country change turns off both the server and US-position flags; the
                        // service phase is left as it is.
                        PreferenceUtils.putString("hidden_selectconnectionserver", "false");
                        PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");

                        // The Handler is created on the thread running this callback, the UI
                        // thread, so the relaunch runs there after 1000 ms.
                        new Handler().postDelayed(() -> restartAfterSelection(), 1000);
                    } else {
                        LgeLog.e("HiddenMenuListViewAdapter", "SPINNER onItemSelected!, Not Changed Item Index =" + prevSpinnerIndex);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }

                private void restartAfterSelection() {
                    restartApp();
                }

                private void restartApp() {
                    Intent mStartActivity = new Intent(context, IntroActivity.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_MUTABLE);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

                    androidx.core.app.ActivityCompat.finishAffinity((Activity) context);
                }
            });
            // Set after the listener, so the spinner's first selection report carries
            // prevSpinnerIndex and counts as no change.
            viewHolder.spinner.setSelection(prevSpinnerIndex);

            viewHolder.switchView = view.findViewById(R.id.sw_button);
            // The listener reads the position from this holder, not from getView's parameter,
            // because that parameter stays fixed to the row this view was first inflated for.
            final ViewHolder holder = viewHolder;
            viewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // This is -1 while getView is binding, so changes made by setChecked there
                    // match no branch and write nothing.
                    int position = holder.position;
                    LgeLog.e("onCheckedChanged position = " + position);

                    // Plain switches store the checked state as "true" or "false" under their
                    // row's key, with no relaunch.
                    if (position == indexDeviceSettings) { ////  For Device Setting Information
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_devicesettingsinfo", String.valueOf(isChecked));
                    } else if (position == indexAppLog) { ////  For App Log
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_applog", String.valueOf(isChecked));

                    } else if (position == indexConnectionServer) { ////  For Connection Server
                        LgeLog.e("Switch Click = " + isChecked);

                        // Turning the switch off while the stored flag is true selects OP; turning
                        // it on while false selects ST; if the switch already matches the stored
                        // flag nothing is written and no relaunch happens. Each real change also
                        // clears the US-position flag.
                        if (isChecked == false &&
                                Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false")) == true) {
                            PreferenceUtils.putString("hidden_selectconnectionserver", String.valueOf(isChecked));
                            PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");
                            PreferenceUtils.putServicePhase("OP");
                            LgeLog.e("HIDDENMENU_SELECT_CONNECTION_SERVER select OP Server");
                        } else if (isChecked == true &&
                                Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false")) == false) {
                            PreferenceUtils.putString("hidden_selectconnectionserver", String.valueOf(isChecked));
                            PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", "false");
                            PreferenceUtils.putServicePhase("ST");
                            LgeLog.e("HIDDENMENU_SELECT_CONNECTION_SERVER select QA Server");
                        } else {
                            return;
                        }

                        restartApp();
                    } else if (position == indexReservation) { ////  For Show Reservation
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_reservation", String.valueOf(isChecked));
                    } else if (position == indexMobilePay) {  ////  For Mobile Pay
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_mobilepay", String.valueOf(isChecked));

                    } else if (position == indexMobilePayWoCycle) {  ////  For Mobile Pay w/o Cycle info
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_mobilepaywocycleselection", String.valueOf(isChecked));
                    } else if (position == indexMobilePayWoPayment) { ////  For Mobile Pay w/o Paymeht info
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_mobilepaywopayment", String.valueOf(isChecked));
                    } else if (position == indexKoreanAlarm) {  ////  For Store Korean Alarm
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_korean_alarm_support", String.valueOf(isChecked));

                    } else if (position == indexUsPosition) {  ////  For US POsition
                        LgeLog.e("Switch Click = " + isChecked);

                        // Mirrors the server switch: the US-position flag changes only when it
                        // differs from the switch, the connection-server flag is cleared either
                        // way, and the app relaunches; the service phase is not changed.
                        if (isChecked == true &&
                                Boolean.valueOf(PreferenceUtils.getString("hidden_import_store_info_for_registered_in_us_position", "false")) == false) {
                            PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", String.valueOf(isChecked));
                            PreferenceUtils.putString("hidden_selectconnectionserver", "false");
                            LgeLog.e("HIDDENMENU_IMPORT_STORE_INFO_FOR_REGISTERED_IN_US_POSITION select US Position");
                        } else if (isChecked == false &&
                                Boolean.valueOf(PreferenceUtils.getString("hidden_import_store_info_for_registered_in_us_position", "false")) == true) {
                            PreferenceUtils.putString("hidden_import_store_info_for_registered_in_us_position", String.valueOf(isChecked));
                            PreferenceUtils.putString("hidden_selectconnectionserver", "false");
                            LgeLog.e("HIDDENMENU_IMPORT_STORE_INFO_FOR_REGISTERED_IN_US_POSITION select Current Country Position");
                        } else {
                            return;
                        }

                        restartApp();

                    } else if (position == indexSkipQrScan) {  ////  For Skip QR Scan
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_skip_qr_scan", String.valueOf(isChecked));
                    } else if (position == indexPaymentEnvironment) {  ////  For Payment Environment
                        LgeLog.e("Switch Click = " + isChecked);
                        PreferenceUtils.putString("hidden_payment_environment", String.valueOf(isChecked));
                    }
                }

                // Same relaunch as the radio group and the spinner use: IntroActivity in 100 ms,
                // then the task's activities finish.
                private void restartApp() {
                    Intent mStartActivity = new Intent(context, IntroActivity.class);
                    int mPendingIntentId = 123456;
                    PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity, PendingIntent.FLAG_MUTABLE);
                    AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                    mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);

                    androidx.core.app.ActivityCompat.finishAffinity((Activity) context);
                }
            });

            // The holder is tagged on the view so a recycled view can be rebound without new
            // lookups or listeners.
            view.setTag(viewHolder);
        } else {
            // Recycled rows keep listeners bound to their own holder; the spinner and radio group
            // keep whatever state they had, and only the switch is rebound below.
            viewHolder = (ViewHolder) view.getTag();
        }

        MenuItem2 newsItem = (MenuItem2) items.get(position);
        // Title and description are set even on hidden rows, which then collapse below.
        viewHolder.titleView.setText(((MenuItem2) items.get(position)).getTitle());
        viewHolder.descriptionView.setText(((MenuItem2) items.get(position)).getDescription());

        // Hidden items collapse their text, switch, spinner and radio group.
        if (newsItem.isVisible() == false) {
            viewHolder.titleView.setVisibility(View.GONE);
            viewHolder.descriptionView.setVisibility(View.GONE);
            viewHolder.switchView.setVisibility(View.GONE);
            viewHolder.spinner.setVisibility(View.GONE);
            viewHolder.radioGroup.setVisibility(View.GONE);
        } else {
            viewHolder.titleView.setVisibility(View.VISIBLE);
            viewHolder.descriptionView.setVisibility(View.VISIBLE);

            // Type 1 shows the switch, 2 the country spinner, 3 the server radio group; any other
            // type, including the 0 from MenuItem2's three-argument constructor, shows text only.
            if (newsItem.getType() == 1) {
                viewHolder.switchView.setVisibility(View.VISIBLE);
                viewHolder.spinner.setVisibility(View.GONE);
                viewHolder.radioGroup.setVisibility(View.GONE);
            } else if (newsItem.getType() == 2) {
                viewHolder.switchView.setVisibility(View.GONE);
                viewHolder.spinner.setVisibility(View.VISIBLE);
                viewHolder.radioGroup.setVisibility(View.GONE);
            } else if (newsItem.getType() == 3) {
                viewHolder.switchView.setVisibility(View.GONE);
                viewHolder.spinner.setVisibility(View.GONE);
                viewHolder.radioGroup.setVisibility(View.VISIBLE);
            } else {
                viewHolder.switchView.setVisibility(View.GONE);
                viewHolder.spinner.setVisibility(View.GONE);
                viewHolder.radioGroup.setVisibility(View.GONE);
            }
        }

        LgeLog.e("List Item Poition = " + position);

        /// Init Switch Status
        Boolean initState;

        // While binding, the switch writes nothing (position -1): it starts off, and is set to true
        // here when its row's key is "true" in any case.
        viewHolder.position = -1;
        // Reset to off first because a recycled view keeps the previous row's check state; rows
        // with no stored key, such as position 3, stay off.
        viewHolder.switchView.setChecked(false);
        if (position == indexDeviceSettings) {  ////  For Device Setting Information
            // Example: "hidden_devicesettingsinfo" stored as "true" checks the switch; "false", a
            // missing key giving the default "false", or any other text leaves it off.
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_devicesettingsinfo", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexAppLog) {  ////  For App Log
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_applog", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexConnectionServer) {  ////  For ST/QA Server
            // The server row shows "hidden_selectconnectionserver", which the radio group sets
            // true for ST or QA, so this switch is on whenever a non-OP server was chosen there.
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_selectconnectionserver", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexReservation) {  ////  For Show Reservation
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_reservation", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexMobilePay) {  ////  For Mobile Pay
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexMobilePayWoCycle) {  ////  For Mobile Pay w/o Cycle info
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywocycleselection", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexMobilePayWoPayment) {  ////  For Mobile Pay w/o Paymeht info
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepaywopayment", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexKoreanAlarm) {  ////  For Store Korean Alarm
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_korean_alarm_support", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexUsPosition) {  ////  For US POsition
            // This flag is also reset to "false" by the server switch, the radio group and a
            // country change.
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_import_store_info_for_registered_in_us_position", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexSkipQrScan) {  ////  For Skip QR Scan
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_skip_qr_scan", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        } else if (position == indexPaymentEnvironment) {  ////  For Payment Environment
            initState = Boolean.valueOf(PreferenceUtils.getString("hidden_payment_environment", "false"));
            LgeLog.e("Switch Init Status = " + initState);
            if (initState == true) {
                if (viewHolder.switchView.isChecked() != initState) {
                    viewHolder.switchView.setChecked(initState);
                }
            }
        }
        // Set last, after the stored state is shown, so only later user toggles write to this
        // row's key.
        viewHolder.position = position;
        return view;
    }

    /**
     * Views of one inflated row plus the list position it currently shows.
     */
    class ViewHolder {
        public TextView titleView;
        public TextView descriptionView;
        public RadioGroup radioGroup;
        public Switch switchView;
        public Spinner spinner;
        public int position;
    }
}
