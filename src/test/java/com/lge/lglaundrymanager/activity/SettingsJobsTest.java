/*
 * Exercises the settings screen, the terms, privacy and licence pages and the hidden menu, each
 * reached from the launcher through myPage, which grants permissions, seeds the agreement
 * preferences and opens the my-page tab. Screens are reached with open, which clicks a view and
 * follows the next started intent; idle runs the main looper's pending tasks after each step so
 * that posted UI work is done before the next check. Assertions read the app's private
 * SharedPreferences, the shadowed notification and alarm services and the intents queued on the
 * shadow application. typeHiddenCode has package access, so other tests in this package can pass
 * the minute-based password screen.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.BuildConfig;
import com.lge.lglaundrymanager.utils.CountryAndLangUtils;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, the terms and licence viewer and the hidden menu, reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The same private file the app uses, so tests can seed values and read back what the screens
     * write.
     */
    private SharedPreferences prefs() {
        return app.getSharedPreferences(app.getPackageName(), 0);
    }

    /** An agreed, permitted user's start, then the my-page tab. */
    private Activity myPage() throws Exception {
        // All four are granted so that no permission prompt interrupts the path to the main
        // screen.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, IntroActivity.class);
        Activity main = AppHarness.follow(launcher, SmartMainActivity.class);
        assertEquals(SmartMainActivity.class, main.getClass());
        main.findViewById(R.id.navigation_mypage).performClick();
        // Runs the tab switch's posted work so that the my-page views exist before the caller
        // looks them up.
        idle();
        return main;
    }

    /** Clicks the view and follows the screen it opens. */
    private static Activity open(View view, Class<? extends Activity> screen) throws Exception {
        view.performClick();
        idle();
        // The application is fetched inside, because this static helper has no access to the app
        // field.
        Activity shown = AppHarness.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), screen);
        assertEquals(screen, shown.getClass());
        return shown;
    }

    private static void idle() {
        // idle runs only the tasks due now; delayed work needs idleFor, which moves the looper
        // clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickPositive() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        idle();
    }

    @Test
    public void settingsPushFollowsTheSystemCountryChangeRestartsVersionFromTheBuild() throws Exception {
        Activity settings = open(myPage().findViewById(R.id.settings), SettingActivity.class);
        // The label must contain the build's name and code, so a build named 1.2 with code 34 has
        // to show "1.2 (34)".
        assertTrue(((TextView) settings.findViewById(R.id.tvAppVersion)).getText().toString()
                .contains(BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")"));

        // notifications on: the switch shows it, and its OK opens the system page
        Switch push = settings.findViewById(R.id.vSwitch);
        // The switch starts checked because the shadow notification manager reports notifications
        // as enabled until told otherwise.
        assertTrue(push.isChecked());
        settings.findViewById(R.id.rvBtnPush).performClick();
        // While notifications are on, the tap first asks for confirmation, and only that dialog's
        // OK opens the system page checked below.
        clickPositive();
        Intent system = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, system.getAction());
        assertEquals(app.getPackageName(), system.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        // turned off there: back on the screen the switch follows, and a tap opens the page at once
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        // Calling onResume directly makes the screen read the notification state again, as it
        // would on coming back from the system page.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(settings);
        assertFalse(push.isChecked());
        settings.findViewById(R.id.rvBtnPush).performClick();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        // the country sheet: search, pick, confirm, restart
        settings.findViewById(R.id.layout_country).performClick();
        idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // the country in use, searched for, shows and reads as picked
        String current = new Locale("", "US").getDisplayCountry();
        ((EditText) sheet.findViewById(R.id.countryEt)).setText(current);
        idle();
        ListView found = sheet.findViewById(R.id.listSearchResult);
        // Row 0 is built straight from the adapter, so the check does not depend on the list
        // having been laid out.
        View row = found.getAdapter().getView(0, null, found);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv).getVisibility());
        assertTrue(row.findViewById(R.id.vCountry).getContentDescription().toString().startsWith(current + ", " + app.getString(R.string.select)));
        ((EditText) sheet.findViewById(R.id.countryEt)).setText("kor");
        idle();
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        idle();
        clickPositive();
        assertEquals("KR", prefs().getString("country_code", ""));
        // The default "x" is returned only when the key is missing, so reading "" proves the terms
        // agreement was kept but cleared, which is why the terms are asked for again after the
        // restart.
        assertEquals("", prefs().getString("agree_terms_version_id", "x"));
        // The restart runs on a delay, so the looper clock is moved two seconds on inside
        // AppHarness.exitStatus, and the status it returns must be 0.
        Integer status = AppHarness.exitStatus(() -> shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)));
        assertEquals(Integer.valueOf(0), status);
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        // Masking the flags with FLAG_ACTIVITY_CLEAR_TASK checks that the restart drops the old
        // task's screens.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // the new country's terms are asked for again
        assertEquals(NewTermsActivity.class, AppHarness.follow(restart, NewTermsActivity.class).getClass());
    }

    @Test
    public void termsPoliciesAndLicenceOpenTheirPages() throws Exception {
        Activity terms = open(myPage().findViewById(R.id.license), TermsAndPrivacyPolicyActivity.class);
        // The personal-data row stays hidden for the US user set up in myPage.
        assertEquals(View.GONE, terms.findViewById(R.id.layout_personal_data).getVisibility());

        Activity detail = open(terms.findViewById(R.id.layout_terms), NewTermsDetailActivity.class);
        String url = shadowOf((WebView) detail.findViewById(R.id.text_terms_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("terms_type=TOU_COMMLAUNDRY") && url.contains("&country=US"));
        // The buttons are hidden because the page is only being viewed here, not agreed to.
        assertEquals(View.GONE, detail.findViewById(R.id.button_area).getVisibility());

        detail = open(terms.findViewById(R.id.layout_privacy), NewTermsDetailActivity.class);
        url = shadowOf((WebView) detail.findViewById(R.id.text_terms_web)).getLastLoadedUrl();
        assertTrue(url, url.contains("terms_type=PRV_COMMLAUNDRY"));

        Activity licence = open(terms.findViewById(R.id.layout_license), LicenseActivity.class);
        url = shadowOf((WebView) licence.findViewById(R.id.webview_license)).getLastLoadedUrl();
        assertEquals("file:///android_asset/license_manager.html", url);
        // read returns -1 on an empty stream, so a result of 0 or more shows that the asset exists
        // and is not empty.
        assertTrue(licence.getAssets().open("license_manager.html").read() >= 0);
    }

    /** What the app compares with: "200120" and the current minute. */
    private static String hiddenCode(int minutesAhead) {
        // The minute comes from now plus minutesAhead, and the multiplier is long so the sum is
        // built in long arithmetic: at 14:07, 0 gives "20012007" and 30 gives "20012037".
        return "200120" + new SimpleDateFormat("mm").format(new Date(System.currentTimeMillis() + minutesAhead * 60_000L));
    }

    /** Types this minute's code on the password screen, first waiting out a minute's last seconds. */
    static void typeHiddenCode(Activity password) throws InterruptedException {
        // Typing in a minute's last seconds could let the minute turn before the app checks the
        // code, so the loop polls every 200 ms until the second is 57 or less.
        while (java.time.LocalTime.now().getSecond() > 57) {
            Thread.sleep(200);
        }
        ((EditText) password.findViewById(R.id.edDigit)).setText(hiddenCode(0));
    }

    private static View row(ListView list, int position) {
        list.setSelection(position);
        idle();
        // setSelection scrolls the position into view, and children are indexed from the first
        // visible position, so position 13 with row 9 first on screen is child 4; rows are
        // recycled, so each one has to be fetched again.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    @Test
    public void hiddenMenuNeedsTheMinuteCodeEachRowDoesWhatItNamesAndRestarts() throws Exception {
        Activity settings = open(myPage().findViewById(R.id.settings), SettingActivity.class);
        // A long press on the version row opens the password screen for the hidden menu.
        settings.findViewById(R.id.appVersionLayout).performLongClick();
        idle();
        Activity password = AppHarness.follow(shadowOf(app).getNextStartedActivity(), EnterHiddenPasswordActivity.class);
        // a stored country the app does not support stays as it is when the menu opens
        prefs().edit().putString("country_code", "AQ").commit();

        EditText digits = password.findViewById(R.id.edDigit);
        // A code 30 minutes off the current minute must be rejected, so nothing is started.
        digits.setText(hiddenCode(30));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        typeHiddenCode(password);
        idle();
        Activity menu = AppHarness.follow(shadowOf(app).getNextStartedActivity(), HiddenMenuMainActivy.class);
        assertEquals(HiddenMenuMainActivy.class, menu.getClass());
        // The menu has just opened, so the unsupported "AQ" must still be stored.
        assertEquals("AQ", prefs().getString("country_code", ""));
        assertFalse(menu.isFinishing());

        // switches far down and back up, each on a recycled row, write their own key only
        ListView list = menu.findViewById(R.id.lv_hiddenmenu_mainlist);
        // A copy of the preferences taken before the taps; afterwards exactly the two switch keys
        // may differ, stored as the strings "true" and "false".
        Map<String, ?> before = new HashMap<>(prefs().getAll());
        Switch skipQr = row(list, 10).findViewById(R.id.sw_button);
        assertFalse(skipQr.isChecked());
        skipQr.performClick();
        Switch reservation = row(list, 4).findViewById(R.id.sw_button);
        assertTrue(reservation.isChecked());
        reservation.performClick();
        Map<String, Object> expected = new HashMap<>(before);
        expected.put("hidden_skip_qr_scan", "true");
        expected.put("hidden_reservation", "false");
        assertEquals(expected, prefs().getAll());

        // Each click passes the row view and its position as id; row 3 has to open the PIN screen
        // and row 12 the transaction info.
        list.performItemClick(row(list, 3), 3, 3);
        assertEquals(EnterPINCodeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(row(list, 12), 12, 12);
        assertEquals(PaymentTransactionInfoActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the country row writes the picked country and restarts through an alarm
        Spinner countries = row(list, 13).findViewById(R.id.sp_contrylist);
        CountryAndLangUtils countryUtils = new CountryAndLangUtils(app);
        countryUtils.sortSupportCountryList();
        // The spinner position is looked up in a freshly sorted list, which holds only if the
        // spinner shows the supported countries in that same sorted order.
        countries.setSelection(Arrays.asList(countryUtils.getCountryCodes()).indexOf("JP"));
        // Picking a country runs its writes and the menu's finish on a delay, so the clock is
        // moved on two seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("JP", prefs().getString("country_code", ""));
        assertTrue(menu.isFinishing());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The restart is scheduled as an alarm, and its PendingIntent's saved intent is the one
        // that would run.
        Intent restart = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());

        // the server row writes the phase
        ((View) row(list, 2).findViewById(R.id.rBtnQA)).performClick();
        assertEquals("true", prefs().getString("hidden_selectconnectionserver", ""));
        // Choosing the QA server sets the hidden flag and writes a "preferences" value containing
        // "QA".
        assertTrue(prefs().getString("preferences", "").contains("QA"));
        // Following the alarm's intent must lead back to the main screen, since the user's
        // agreements are still stored.
        assertEquals(SmartMainActivity.class, AppHarness.follow(restart, SmartMainActivity.class).getClass());
    }
}
