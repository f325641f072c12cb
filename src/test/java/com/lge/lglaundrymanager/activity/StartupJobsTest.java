/*
 * Robolectric tests of the app's start path through IntroActivity: a maintenance notice, the terms
 * screen, the permission screen and the first-start guide. Each test first seeds the app's shared
 * preferences with agreed term versions, the onboarding flag or a country, and may grant
 * permissions on the shadow application. It then follows a launch intent through AppHarness until
 * an expected screen is shown. Results from child screens are handed back by hand with
 * receiveResult. State carries across helpers through those preferences and through AppHarness's
 * server, whose maintenance notice is cleared again in a finally block.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.time.Duration;
import java.util.Arrays;

import laundryserver.LaundryServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Launch, maintenance notice, terms agreement, permission explainer, onboarding. */
@RunWith(RobolectricTestRunner.class)
public class StartupJobsTest {
    /**
     * The four permissions the permission screen requests, in the order the request is asserted.
     * POST_NOTIFICATIONS must stay last, because the below-API-33 test compares the request with
     * the first three entries only.
     */
    private static final String[] ALL = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS};

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Setting the component explicitly makes any action, such as MAIN, widget configure or VIEW,
     * land on IntroActivity.
     */
    private static Intent intro(Intent intent) {
        return intent.setClassName(app(), IntroActivity.class.getName());
    }

    private static Intent launcher() {
        return intro(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Settings as a user left them: each pair a key and its value. */
    private static void prefs(String... pairs) {
        // The file is named after the package and opened with mode 0 (MODE_PRIVATE); values are
        // stored as strings, including flags such as "true".
        android.content.SharedPreferences.Editor editor = app().getSharedPreferences(app().getPackageName(), 0).edit();
        // Pairs are read two at a time, so an odd count throws ArrayIndexOutOfBoundsException at
        // pairs[i + 1]; an empty call still commits.
        for (int i = 0; i < pairs.length; i += 2) {
            editor.putString(pairs[i], pairs[i + 1]);
        }
        // commit writes synchronously, so the activity launched next already reads these values.
        editor.commit();
    }

    /**
     * These are the versions the terms screen itself saves on agreement, so a launch with them
     * goes past the terms; pairs in more are written after them.
     */
    private static void agreed(String... more) {
        prefs("agree_terms_version_id", "TOU_COMMLAUNDRY_1.2", "agree_privacy_version_id", "PRV_COMMLAUNDRY_1.1");
        prefs(more);
    }

    /** Follows the app from this intent until the screen shows. */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) throws Exception {
        // assertEquals on the exact class, not isInstance, so a subclass also fails and the cast
        // below cannot throw.
        Activity shown = AppHarness.follow(intent, screen);
        assertEquals(screen, shown.getClass());
        return screen.cast(shown);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void clickDialogOk() {
        // Takes whichever dialog was shown last, from any activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
    }

    /** Waits until the server holds this client's push registration. */
    private static void awaitPushRegistration() throws Exception {
        LaundryServer server = AppHarness.server();
        // An empty default means an unregistered client, whose lookup stays null, so the wait does
        // not succeed by accident.
        String client = PreferenceUtils.getString("x-client-id", "");
        // Polls until the server's record for this client exists and holds a "push" key.
        AppHarness.idleUntil(() -> server.getClient(client) != null && server.getClient(client).has("push"));
    }

    @Test
    public void widgetConfigureAndQrWidgetLaunchesOpenTheirScreens() throws Exception {
        shadowOf(app()).grantPermissions(ALL);
        agreed("onboarding_launch", "true");
        // With permissions granted and the guide already seen, the configure launch for widget 7
        // goes straight to the search screen.
        Activity last = open(intro(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7)), FindLaundryLoungeActivity.class);
        // The widget id travels on as the string "7", not as an int.
        assertEquals("7", last.getIntent().getStringExtra("widgetid"));
        IntroActivity intro = AppHarness.last(IntroActivity.class);
        // IntroActivity answers the widget host as the AppWidget contract requires: RESULT_OK with
        // the same EXTRA_APPWIDGET_ID.
        assertEquals(Activity.RESULT_OK, shadowOf(intro).getResultCode());
        assertEquals(7, shadowOf(intro).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));

        // A VIEW intent whose data is the bare "qrcode" opens the scanner.
        open(intro(new Intent(Intent.ACTION_VIEW, Uri.parse("qrcode"))), NewScanQRCodeActivity.class);
    }

    /** Shows the server's notice from the launcher, presses its button and hands the result to Intro. */
    private static IntroActivity answerMaintenance(boolean service, String button) throws Exception {
        JsonObject notice = new JsonObject();
        // service true lets the app run on after the notice; false closes it, as the two tests
        // below check.
        notice.addProperty("service", service);
        notice.addProperty("title", "Planned maintenance");
        notice.addProperty("message", "Machines are updated.");
        notice.addProperty("startDate", "2030-05-20T12:00Z");
        notice.addProperty("endDate", "2030-05-20T14:00Z");
        AppHarness.server().setMaintenance(notice);
        Activity shown;
        // The finally block clears the notice even if opening fails, so later launches in the same
        // run are not stopped.
        try {
            shown = open(launcher(), MaintenanceActivity.class);
        } finally {
            AppHarness.server().setMaintenance(null);
        }
        assertEquals("Planned maintenance", ((TextView) shown.findViewById(R.id.tvMaintenanceTitle)).getText().toString());
        // Dates are shown in dotted year.month.day form.
        assertTrue(((TextView) shown.findViewById(R.id.tvInspectionTime)).getText().toString().contains("2030.05.20"));
        assertEquals(button, ((Button) shown.findViewById(R.id.btn_confirm)).getText().toString());
        click(shown, R.id.btn_confirm);
        IntroActivity intro = AppHarness.last(IntroActivity.class);
        // Returns MaintenanceActivity's code and data to Intro as if they came from its
        // startActivityForResult; the intent is matched by component.
        shadowOf(intro).receiveResult(new Intent(intro, MaintenanceActivity.class), shadowOf(shown).getResultCode(),
                shadowOf(shown).getResultIntent());
        return intro;
    }

    @Test
    public void maintenanceNoticeOkContinuesTheStart() throws Exception {
        // No terms are stored, so after OK the start continues to the terms screen.
        IntroActivity intro = answerMaintenance(true, app().getString(R.string.common_button_ok));
        assertEquals(NewTermsActivity.class, AppHarness.followFrom(intro, NewTermsActivity.class).getClass());
    }

    @Test
    public void maintenanceWithoutServiceClosesTheApp() throws Exception {
        // Closing the app is seen as IntroActivity finishing.
        IntroActivity intro = answerMaintenance(false, app().getString(R.string.close_app));
        assertTrue(intro.isFinishing());
    }

    @Test
    public void termsDetailAgreeTicksItsRow() throws Exception {
        Activity terms = open(launcher(), NewTermsActivity.class);
        click(terms, R.id.btnTermsDetail);
        // The detail screen is opened for a result; this intent is reused to build it and to route
        // the result back.
        Intent open = shadowOf(terms).getNextStartedActivityForResult().intent;
        Activity detail = Robolectric.buildActivity(NewTermsDetailActivity.class, open).setup().get();
        String url = shadowOf((android.webkit.WebView) detail.findViewById(R.id.text_terms_web)).getLastLoadedUrl();
        // With no country stored, the web page is requested for the US.
        assertTrue(url, url.contains("terms_type=TOU_COMMLAUNDRY&terms_svcCode=SVC208&country=US"));
        click(detail, R.id.btn_positive);
        // Only the result code matters here; the data is null.
        shadowOf(terms).receiveResult(open, shadowOf(detail).getResultCode(), null);
        assertTrue(((CheckBox) terms.findViewById(R.id.cb_terms)).isChecked());
    }

    @Test
    public void termsRowsAndSelectAllFollowTheCountry() throws Exception {
        // KR adds the personal-data and age rows; ticking terms, personal data and age is enough
        // to check select-all.
        prefs("country_code", "KR");
        Activity terms = open(launcher(), NewTermsActivity.class);
        assertTrue(shown(terms, R.id.rootPersonalData) && shown(terms, R.id.rootAge) && shown(terms, R.id.rootPrivacyPolicy));
        assertFalse(shown(terms, R.id.rootPolicyCommon));
        // For KR the personal-data version is passed to the terms screen as an extra.
        assertTrue(terms.getIntent().hasExtra("agree_personal_data_version_id"));
        click(terms, R.id.rootCbTerms);
        click(terms, R.id.rootCbPersonalData);
        assertFalse(((CheckBox) terms.findViewById(R.id.check_select_all)).isChecked());
        click(terms, R.id.check_age);
        assertTrue(((CheckBox) terms.findViewById(R.id.check_select_all)).isChecked());

        // DE shows only the privacy row besides the terms, and ticking the terms alone checks
        // select-all.
        prefs("country_code", "DE");
        terms = open(launcher(), NewTermsActivity.class);
        assertTrue(shown(terms, R.id.rootPrivacyPolicy));
        assertFalse(shown(terms, R.id.rootPersonalData) || shown(terms, R.id.rootAge) || shown(terms, R.id.rootPolicyCommon));
        click(terms, R.id.rootCbTerms);
        assertTrue(((CheckBox) terms.findViewById(R.id.check_select_all)).isChecked());

        // JP needs both the terms and the common-policy row ticked; the agree button is enabled
        // exactly while select-all is checked.
        prefs("country_code", "JP");
        terms = open(launcher(), NewTermsActivity.class);
        assertTrue(shown(terms, R.id.rootPolicyCommon));
        assertFalse(shown(terms, R.id.rootPersonalData) || shown(terms, R.id.rootAge) || shown(terms, R.id.rootPrivacyPolicy));
        Button agree = terms.findViewById(R.id.btn_positive);
        CheckBox all = terms.findViewById(R.id.check_select_all);
        View allRow = terms.findViewById(R.id.rootAgreeAll);
        click(terms, R.id.rootCbTerms);
        assertFalse(all.isChecked() || agree.isEnabled());
        click(terms, R.id.rootCbPolicyCommon);
        assertTrue(all.isChecked() && agree.isEnabled());
        // Drawables from one resource share a ConstantState, so assertSame on it tells which
        // resource the row background came from.
        assertSame(terms.getDrawable(R.drawable.new_checkbox_terms_bg).getConstantState(), allRow.getBackground().getConstantState());
        click(terms, R.id.rootCbTerms);
        assertFalse(all.isChecked() || agree.isEnabled());
        assertSame(terms.getDrawable(R.drawable.new_stroke_blue_gray).getConstantState(), allRow.getBackground().getConstantState());
    }

    @Test
    public void countryChangeWithAllAgreedSkipsTheTermsOnceAfterTheRestart() throws Exception {
        Activity terms = open(launcher(), NewTermsActivity.class);
        // Everything is agreed before the country is changed.
        click(terms, R.id.check_select_all);
        click(terms, R.id.btnSelectCountry);
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        ((EditText) sheet.findViewById(R.id.countryEt)).setText("germ");
        ListView found = sheet.findViewById(R.id.listSearchResult);
        assertEquals(1, found.getAdapter().getCount());
        found.performItemClick(null, 0, 0);
        clickDialogOk();
        assertEquals("DE", PreferenceUtils.getString("country_code", ""));
        // The new country is also stored as terms accepted in advance, which the next start reads.
        assertEquals("DE", PreferenceUtils.getString("accept_the_terms_in_advance", ""));

        // the app restarts under the new country (the restart itself ends the process)
        open(launcher(), CheckPermissionActivity.class);
        assertEquals("TOU_COMMLAUNDRY_1.2", PreferenceUtils.getString("agree_terms_version_id", ""));
        assertEquals("", PreferenceUtils.getString("accept_the_terms_in_advance", ""));
    }

    @Test
    @Config(qualifiers = "en")
    public void aLocaleWithoutACountryStillAsksForTheTerms() throws Exception {
        // The bare "en" qualifier gives a locale with no region, and the terms are still asked
        // for, with nothing saved.
        open(launcher(), NewTermsActivity.class);
        assertEquals("", PreferenceUtils.getString("agree_terms_version_id", ""));
    }

    @Test
    public void anOlderAgreedVersionAsksAgainByItsDigits() throws Exception {
        // "1.1" < 1.2 for the terms; the privacy "v1-1" reads 11, as the server's 1.1
        prefs("agree_terms_version_id", "TOU_COMMLAUNDRY_1.1", "agree_privacy_version_id", "v1-1");
        Activity intro = open(launcher(), IntroActivity.class);
        // Intro first shows a dialog about the changed terms; its OK leads to the terms screen.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        clickDialogOk();
        Activity terms = AppHarness.followFrom(intro, NewTermsActivity.class);
        assertEquals(NewTermsActivity.class, terms.getClass());
        assertTrue(terms.getIntent().getBooleanExtra("isTermsChanged", false));
        // A default of true makes this fail when the extra is missing, not only when it is true.
        assertFalse(terms.getIntent().getBooleanExtra("isPrivacyChanged", true));
    }

    @Test
    public void newUserAgreesGrantsAndReachesTheMainScreen() throws Exception {
        Activity terms = open(launcher(), NewTermsActivity.class);
        click(terms, R.id.check_select_all);
        click(terms, R.id.btn_positive);
        assertEquals("TOU_COMMLAUNDRY_1.2", PreferenceUtils.getString("agree_terms_version_id", ""));
        assertEquals("PRV_COMMLAUNDRY_1.1", PreferenceUtils.getString("agree_privacy_version_id", ""));
        Activity ask = AppHarness.followFrom(terms, CheckPermissionActivity.class);
        assertEquals(CheckPermissionActivity.class, ask.getClass());
        // On the SDK these tests run on, the third permission row, for notifications, is shown.
        assertTrue(shown(ask, R.id.permission_list3));
        click(ask, R.id.btn_check_permission_ok);
        assertArrayEquals(ALL, shadowOf(ask).getLastRequestedPermission().requestedPermissions);
        // Grants are made on the shadow before the callback, so permission checks inside it agree
        // with the results passed.
        shadowOf(app()).grantPermissions(ALL);
        int[] granted = new int[ALL.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // The callback is called directly with request code 100 and every result granted.
        ask.onRequestPermissionsResult(100, ALL, granted);

        awaitPushRegistration();
        // the main screen opens, and over it the guide of a first start
        assertEquals(OnBoardingGuideActivity.class, AppHarness.followFrom(ask, OnBoardingGuideActivity.class).getClass());
        assertTrue(AppHarness.last(SmartMainActivity.class) != null);
        // Granted location is recorded as "1".
        assertEquals("1", PreferenceUtils.getString("location_permission", ""));
    }

    @Test
    public void belowApi33TheNotificationPermissionIsNotAskedAndPushIsRegistered() throws Exception {
        agreed("onboarding_launch", "true");
        // Opened once through the launcher so the start path and preferences are set up; the
        // screen under test is built again below.
        open(launcher(), CheckPermissionActivity.class);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 32 only while the screen is created. The finally block restores it
        // so other tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        Activity ask;
        try {
            ask = Robolectric.buildActivity(CheckPermissionActivity.class).setup().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertFalse(shown(ask, R.id.permission_list3));
        click(ask, R.id.btn_check_permission_ok);
        String[] asked = shadowOf(ask).getLastRequestedPermission().requestedPermissions;
        // Below API 33 only the three location and camera permissions are asked for.
        assertArrayEquals(Arrays.copyOf(ALL, 3), asked);
        // new int[3] is all zeros, and 0 is PERMISSION_GRANTED, so this reports all three granted.
        ask.onRequestPermissionsResult(100, asked, new int[3]);
        awaitPushRegistration();
    }

    @Test
    public void pushIsRegisteredWhenLocationAloneIsGranted() throws Exception {
        agreed("onboarding_launch", "true");
        CheckPermissionActivity ask = open(launcher(), CheckPermissionActivity.class);
        click(ask, R.id.btn_check_permission_ok);
        int granted = PackageManager.PERMISSION_GRANTED;
        int denied = PackageManager.PERMISSION_DENIED;
        // Fine and coarse location granted, camera and notifications denied; push registration
        // still happens.
        ask.onRequestPermissionsResult(100, ALL, new int[] {granted, granted, denied, denied});
        awaitPushRegistration();
    }

    @Test
    public void onboardingGuideRunsFivePagesOnce() throws Exception {
        shadowOf(app()).grantPermissions(ALL);
        agreed();
        // No onboarding flag is stored, so the start ends on the guide.
        Activity guide = open(launcher(), OnBoardingGuideActivity.class);
        ViewPager pager = guide.findViewById(R.id.view_guide);
        for (int page = 0; page < 4; page++) {
            assertEquals(page, pager.getCurrentItem());
            // Skip is hidden on the first page and shown on pages 1 to 3.
            assertEquals(page > 0, shown(guide, R.id.btnSkip));
            click(guide, R.id.btnNext);
            // the frame after the page's slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            pager.computeScroll();
            // The pager keeps at most three pages: the current one and one on each side.
            assertTrue("pages kept: " + pager.getChildCount(), pager.getChildCount() <= 3);
        }
        assertEquals(4, pager.getCurrentItem());
        assertFalse(shown(guide, R.id.btnSkip));
        // Non-breaking spaces in the button text are turned into plain spaces before the
        // comparison.
        assertEquals(app().getString(R.string.btn_start), ((Button) guide.findViewById(R.id.btnNext)).getText().toString().replace('\u00a0', ' '));
        click(guide, R.id.btnNext);
        assertTrue(guide.isFinishing());
        // Start finishes the guide and stores the flag, so the next launch below opens the main
        // screen directly.
        assertEquals("true", PreferenceUtils.getString("onboarding_launch", ""));

        open(launcher(), SmartMainActivity.class);
    }
}
