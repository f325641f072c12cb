/*
 * Drives the home tab end to end under Robolectric, each test starting from the launcher with
 * freshly written preferences and favourites. launch commits agreement, onboarding, client id and
 * favourites to shared preferences, drops PreferenceUtils' cached preferences object, then follows
 * the launcher intent through AppHarness until the activity chain settles; start adds one more hop
 * to SmartMainActivity when the chain stops short. call and reserve change state on the AppHarness
 * server over HTTP as a chosen client, which the app then picks up by polling or broker messages.
 * shown, text and promotion read the screen for assertions, and other test classes reuse start,
 * shown and reserve.
 */
package com.lge.lglaundrymanager.activity.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.FindLaundryLoungeActivity;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.OnBoardingGuideActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.activity.StoreListActivity;
import com.lge.lglaundrymanager.activity.ui.aroundme.AroundMeFragment;
import com.lge.lglaundrymanager.activity.ui.mylaundry.MyLaundryFragment;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.laundry.LaundryMediator;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home tab (favourites, paid devices, live updates, notices, shortcuts) from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Starts the app from its launcher as a returning user (terms agreed, permissions granted,
     * onboarding seen) with the given client id (or none) and favourites ("store" or "store/device").
     */
    public static android.app.Activity launch(String clientId, String onboarding, String... favourites) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Grants what a returning user would already have granted, so the run does not hinge on a
        // permission request being answered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        // The flag is static and lives for the process, so a value left from an earlier launch is
        // cleared before this one.
        SmartMainActivity.isForegroundActive = false;
        PreferenceUtils.setContext(app);
        // the favourites take the country of this process's preferences
        java.lang.reflect.Field prefs = PreferenceUtils.class.getDeclaredField("mPrefs");
        prefs.setAccessible(true);
        // Setting the private static mPrefs to null through reflection leaves PreferenceUtils
        // holding no preferences object from an earlier launch when the app next reads it.
        prefs.set(null, null);
        AddedMyItems items = new AddedMyItems();
        for (String f : favourites) {
            // "US0001/US0001-W1" splits into store US0001 and device US0001-W1; a bare "US0001"
            // gives one part and is added as a store only.
            String[] storeDevice = f.split("/");
            if (storeDevice.length == 1) {
                items.addStore(f);
            } else {
                // The third argument is 5 for ids containing "-W" and 6 otherwise: "US0001-W1"
                // passes 5, "US0001-D1" passes 6.
                items.addDevice(storeDevice[0], storeDevice[1], storeDevice[1].contains("-W") ? 5 : 6);
            }
        }
        // commit() writes synchronously, so every value is stored before IntroActivity starts
        // reading; the favourites go in as the Gson JSON of the AddedMyItems built above.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", onboarding).putString(PreferenceUtils.PREF_CLIENT_ID, clientId)
                .putString(PreferenceUtils.PREF_KEY_MY_FAVORITES, new Gson().toJson(items)).commit();
        // Starts IntroActivity as the launcher would; AppHarness.follow returns the activity the
        // chain ends on.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntroActivity.class.getName());
        return AppHarness.follow(launcher);
    }

    public static SmartMainActivity start(String clientId, String... favourites) throws Exception {
        // Onboarding "true" is the returning-user path; firstStartOpensTheOnboardingGuide passes
        // "" and ends on OnBoardingGuideActivity instead.
        android.app.Activity last = launch(clientId, "true", favourites);
        // a slow start can leave the intro quiet for the follow's three seconds: go on to the main screen
        return (SmartMainActivity) (last instanceof SmartMainActivity ? last : AppHarness.followFrom(last, SmartMainActivity.class));
    }

    /** The fragment on screen in the main activity's navigation host. */
    public static Fragment shown(SmartMainActivity main) {
        Fragment host = main.getSupportFragmentManager().findFragmentById(R.id.nav_host_fragment);
        // The screens live as children of the navigation host, and its child manager's primary
        // navigation fragment is the one currently shown, so a tab switch changes what this
        // returns.
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Sends a request to the stand-in server as the given client; returns its answer. */
    public static String call(String method, String path, String clientId, String body) throws Exception {
        // A slash joins the server's base URL and the path, so "v3/notice" becomes base +
        // "/v3/notice"; the client id rides in the x-client-id header.
        HttpURLConnection c = (HttpURLConnection) new URL(AppHarness.server().getBaseUrl() + "/" + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("x-client-id", clientId);
        c.setRequestProperty("Content-Type", "application/json");
        // Only a non-null body turns on output; the GET in the promotion test passes null and
        // sends nothing.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws on an HTTP error status, so a rejected request fails the calling
        // test instead of returning an error body.
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void reserve(String deviceId, String clientId) throws Exception {
        // Sets the device's reserved mode to ON on the server as this client;
        // HomeDeviceCardJobsTest waits for that "ON" to reach the selected device.
        call("POST", "v3/devices/" + deviceId, clientId, "{\"washerDryer\":{\"controlDataType\":\"reserved\",\"controlData\":\"ON\"}}");
    }

    private static String text(SmartMainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void dashboardShowsFavouritesPollsAndRefreshes() throws Exception {
        // One favourite store and one favourite device, a washer in the same store.
        SmartMainActivity main = start("home-dashboard", "US0001", "US0001/US0001-W1");
        RecyclerView stores = main.findViewById(R.id.home_fragment_favorite_store_recyclerview);
        RecyclerView devices = main.findViewById(R.id.home_fragment_mydevice_recyclerview);
        // Titles carry their counts in parentheses: one store and one device give "(1)", and with
        // nothing paid the payment title shows "(0)" beside its empty-state view.
        AppHarness.idleUntil(() -> stores.getAdapter().getItemCount() == 1 && devices.getAdapter().getItemCount() == 1);
        assertTrue(text(main, R.id.main_favorite_store_title).contains("(1)"));
        assertTrue(text(main, R.id.main_my_device_title).contains("(1)"));
        assertTrue(text(main, R.id.main_payment_device_title).contains("(0)"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_no_payment).getVisibility());

        // a refresh keeps the favourite device listed once its store's devices are known
        AppHarness.idleUntil(() -> LaundryMediator.getInstance().getLaundryNotifier().getDeviceIndexAt(0) != -1);
        // Sleeping 5.5 seconds spans a whole 5-second poll interval, so the check below sees the
        // list after a refresh has run.
        Thread.sleep(5500);
        AppHarness.idleUntil(() -> devices.getAdapter().getItemCount() == 1);

        // a store added elsewhere shows up with the next 5-second poll
        AddedMyItems items = PreferenceUtils.getMyItems();
        // Changing the saved favourites directly, not through the screen, gives the poll something
        // new to find: the store count goes from 1 to 2.
        items.addStore("US0002");
        PreferenceUtils.updateMyItems(items);
        AppHarness.idleUntil(() -> stores.getAdapter().getItemCount() == 2);
        assertTrue(text(main, R.id.main_favorite_store_title).contains("(2)"));

        // pulling to refresh rebuilds the lists at once from the saved favourites
        PreferenceUtils.updateMyItems(new Gson().fromJson("{\"data\":[]}", AddedMyItems.class));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        // The refresh listener is a private field, so reflection fetches it and onRefresh is
        // called as a pull would; the assertions right after show the empty lists are in place
        // when that call returns.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_no_store).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_no_device).getVisibility());
    }

    @Test
    public void withoutANetworkHomeOffersTheWifiSettings() throws Exception {
        SmartMainActivity main = start("home-offline");
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline; leaving home for my page and coming
        // back is what brings up the dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.navigation_mypage).performClick();
        AppHarness.idleUntil(() -> !(shown(main) instanceof HomeFragment));
        main.findViewById(R.id.navigation_home).performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The dialog's negative button sends the user to the Wi-Fi settings, read back as the next
        // started activity's action.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_negative).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void storesRegisteredToThisClientBecomeFavourites() throws Exception {
        // The reservation is made on the server before the app starts, so US0002 is tied to client
        // "home-sync" only there; the app has to add it to the saved favourites, giving two stores
        // with US0001.
        reserve("US0002-W1", "home-sync");
        SmartMainActivity main = start("home-sync", "US0001");
        AppHarness.idleUntil(() -> PreferenceUtils.getMyItems().getIsStore("US0002"));
        RecyclerView stores = main.findViewById(R.id.home_fragment_favorite_store_recyclerview);
        AppHarness.idleUntil(() -> stores.getAdapter().getItemCount() == 2);
    }

    @Test
    public void noticeAndUnreadBell() throws Exception {
        SmartMainActivity main = start("home-notice");
        AppHarness.idleUntil(() -> main.findViewById(R.id.noticeEvent).getVisibility() == View.VISIBLE);
        TextView content = main.findViewById(R.id.rvNotice).findViewById(R.id.tvContent);
        // The notice text comes from the server's notice, so this prefix ties the screen to that
        // data.
        assertTrue(content.getText().toString().startsWith("Dryers in Maple Street"));
        // The selected state of the notifications button is how the unread mark is checked.
        AppHarness.idleUntil(() -> main.findViewById(R.id.btn_notifications).isSelected());
    }

    private static android.app.Dialog promotion() {
        // Returns the first showing dialog that has a btnNegative view, or null when none does;
        // that view is what singles out the promotion popup here.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.btnNegative) != null) {
                return dialog;
            }
        }
        return null;
    }

    @Test
    public void aPromotionDismissedForTwoDaysStaysClosedUntilThen() throws Exception {
        // Keeps the server's current notice so finally can put it back; only the copy gets an
        // image URL and a new ModifyDate.
        JsonObject before = JsonParser.parseString(call("GET", "v3/notice", "home-promo", null)).getAsJsonObject().getAsJsonObject("result");
        JsonObject promo = before.deepCopy();
        promo.addProperty("image", AppHarness.server().getBaseUrl() + "/promo.png");
        promo.addProperty("ModifyDate", 1766000000000L);
        AppHarness.server().setNotice(promo);
        // Every change to the server notice sits inside try so other tests in the process see the
        // original again.
        try {
            start("home-promo");
            AppHarness.idleUntil(() -> promotion() != null);
            promotion().findViewById(R.id.btnNegative).performClick();
            // The dismissal is saved as a JSON array whose first entry carries the time under
            // KEY_IGNORE_NOTICES_TIME, which the last step backdates.
            String ignored = PreferenceUtils.getString(HomeFragment.KEY_IGNORE_NOTICES, "");

            // the next start within two days shows no popup
            ShadowDialog.reset();
            Application app = RuntimeEnvironment.getApplication();
            // The saved dismissal is written back before the second start so it is in place when
            // home loads.
            app.getSharedPreferences(app.getPackageName(), 0).edit().putString(HomeFragment.KEY_IGNORE_NOTICES, ignored).commit();
            SmartMainActivity main = start("home-promo");
            AppHarness.idleUntil(() -> main.findViewById(R.id.noticeEvent).getVisibility() == View.VISIBLE);
            assertEquals(null, promotion());

            // two days after the dismissal it shows again
            JSONArray old = new JSONArray(ignored);
            // 2 * 24 * 3600 * 1000 = 172,800,000 ms, exactly two days, so the dismissal now counts
            // as expired and the popup is due again.
            old.getJSONObject(0).put(HomeFragment.KEY_IGNORE_NOTICES_TIME, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
            app.getSharedPreferences(app.getPackageName(), 0).edit().putString(HomeFragment.KEY_IGNORE_NOTICES, old.toString()).commit();
            start("home-promo");
            AppHarness.idleUntil(() -> promotion() != null);
        } finally {
            // Restores the original notice even when an assertion above fails.
            AppHarness.server().setNotice(before);
        }
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        SmartMainActivity main = start("home-shortcuts");
        Application app = RuntimeEnvironment.getApplication();
        // Each getNextStartedActivity call takes the intent off the queue, so each assertion sees
        // only the intent from the click just before it.
        main.findViewById(R.id.find_store).performClick();
        assertEquals(FindLaundryLoungeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.button_add_store).performClick();
        assertEquals(StoreListActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // the QR start shows only where mobile pay is enabled
        assertEquals(Boolean.valueOf(PreferenceUtils.getString("hidden_mobilepay", "false")) ? View.VISIBLE : View.GONE,
                main.findViewById(R.id.home_start_laundry_qr).getVisibility());
        // the reservations row leads to my laundry, the add-device icon to the stores around
        main.findViewById(R.id.home_reservation).performClick();
        // The reservations row switches tabs inside the main activity rather than starting a new
        // one, hence the wait on the shown fragment.
        AppHarness.idleUntil(() -> shown(main) instanceof MyLaundryFragment);
        main.findViewById(R.id.navigation_home).performClick();
        AppHarness.idleUntil(() -> shown(main) instanceof HomeFragment);
        main.findViewById(R.id.main_my_device_add_icon).performClick();
        AppHarness.idleUntil(() -> shown(main) instanceof AroundMeFragment);
    }

    @Test
    public void philippineUsersSeeTheEventPopupOnTheirNextVisitHomeUntilTheyRefuseIt() throws Exception {
        // The country code is saved before start so the main screen runs as a Philippine user from
        // the first frame.
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0)
                .edit().putString("country_code", "PH").commit();
        SmartMainActivity main = start("home-event");
        // The popup appears on a return to home, so the test leaves for my page and comes back.
        main.findViewById(R.id.navigation_mypage).performClick();
        AppHarness.idleUntil(() -> !(shown(main) instanceof HomeFragment));
        main.findViewById(R.id.navigation_home).performClick();
        AppHarness.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        TextView title = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.title);
        assertEquals(main.getString(R.string.title_show_event_popup), title.getText().toString());
        // "never show again" keeps it closed from now on
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_negative).performClick();
        // The refusal is stored as "true" under show_event_popup, and the mediator is checked to
        // be disabled afterwards.
        assertEquals("true", PreferenceUtils.getString("show_event_popup", ""));
        assertFalse(LaundryMediator.getInstance().isEnabled());
    }

    @Test
    public void firstStartOpensTheOnboardingGuide() throws Exception {
        // With onboarding "" instead of "true", the launch ends on the onboarding guide rather
        // than the main screen.
        assertEquals(OnBoardingGuideActivity.class, launch("home-onboarding", "").getClass());
    }
}
