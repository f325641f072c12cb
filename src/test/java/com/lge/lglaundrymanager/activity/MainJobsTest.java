/*
 * Drives the main screen under Robolectric, using HomeJobsTest's start, launch, call and shown
 * helpers and AppHarness's idle-and-follow helpers to reach screens as the app opens them. order()
 * places an order through the server API. The app is then launched as the same client, so its
 * launch-time check for an unfinished order can be watched. launchUntil keeps idling the main
 * looper until the expected screen is started. The language test replaces the JVM's security
 * manager and changes the locale, and its finally block restores both along with the resources'
 * configuration.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.ui.home.HomeFragment;
import com.lge.lglaundrymanager.activity.ui.home.HomeJobsTest;
import com.lge.lglaundrymanager.activity.ui.mypage.MyPageFragment;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.security.Permission;
import java.time.Duration;
import java.util.Locale;

import app.laundry.LaundryMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen: its tabs, the unfinished payment at launch, and a language change. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

    @Test
    public void bottomNavigationSwitchesTabs() throws Exception {
        SmartMainActivity main = HomeJobsTest.start("main-tabs");
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        main.findViewById(R.id.navigation_mypage).performClick();
        // Fragment changes complete later on the main looper, so the test idles until the shown
        // fragment has the new type instead of checking right after the click.
        AppHarness.idleUntil(() -> HomeJobsTest.shown(main) instanceof MyPageFragment);
        // The selected tab is the disabled one: with my page shown, item 3 is off and item 0
        // (home) is on; switching back to home disables item 0 again.
        assertFalse(nav.getMenu().getItem(3).isEnabled());
        assertTrue(nav.getMenu().getItem(0).isEnabled());
        main.findViewById(R.id.navigation_home).performClick();
        AppHarness.idleUntil(() -> HomeJobsTest.shown(main) instanceof HomeFragment);
        assertFalse(nav.getMenu().getItem(0).isEnabled());
    }

    /** Places an order for the machine as this client; returns its id. */
    private static String order(String clientId, String deviceId) throws Exception {
        // The body is built by concatenation, so deviceId goes in unescaped. Course, price,
        // orderType and paymentMethod are the same for every order this class places.
        String answer = HomeJobsTest.call("POST", "v3/order", clientId, "{\"request\":{\"deviceId\":\"" + deviceId
                + "\",\"course\":\"COTTON\",\"price\":3,\"orderType\":\"N\",\"paymentMethod\":\"C\"}}");
        // A missing result object or orderId gives a null here, and the chained call throws a
        // NullPointerException that fails the test.
        return JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("result").get("orderId").getAsString();
    }

    /** Starts the app as this client and follows it until the screen of the type shows. */
    private static Activity launchUntil(String clientId, Class<? extends Activity> screen) throws Exception {
        Activity last = HomeJobsTest.launch(clientId, "true");
        // If the screen the launch settles on is already the wanted type, it is returned at once;
        // otherwise a later start has to be waited for.
        if (!screen.isInstance(last)) {
            // e.g. the store list came after the order's device: the lookup is retried a second later
            Application app = RuntimeEnvironment.getApplication();
            AppHarness.idleUntil(() -> {
                // Each round moves the clock 100 ms so the delayed retry can fire.
                // peekNextStartedActivity leaves the intent queued, so followFrom can still take
                // it.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return shadowOf(app).peekNextStartedActivity() != null;
            });
            last = AppHarness.followFrom(last, screen);
        }
        // This is an exact class match, so a subclass that isInstance accepted above still fails
        // here.
        assertEquals(screen, last.getClass());
        return last;
    }

    @Test
    public void anUnpaidOrderOfTodayReopensItsPaymentScreen() throws Exception {
        // The order is placed but never paid, so at launch it is found unpaid and its payment
        // screen opens.
        order("main-pay", "US0001-W2");
        Intent intent = launchUntil("main-pay", DefaultPaymentDeviceInfoActivity.class).getIntent();
        assertEquals("US0001-W2", intent.getStringExtra("deviceId"));
        assertEquals("US0001", intent.getStringExtra("storeId"));
        // A null type is the plain payment, as opposed to the topOff and additionalPay types
        // PaymentJobsTest passes.
        assertEquals(null, intent.getStringExtra("type"));
    }

    @Test
    public void aPaidOrderNotCompletedIsCompletedAtLaunchAndItsMachineOpensFromThePaidList() throws Exception {
        String orderId = order("main-paid", "US0001-W1");
        // The order is marked paid on the server without the app taking part. That leaves it paid
        // but not completed, which is the case the launch must finish.
        assertTrue(AppHarness.server().markPaid(orderId));
        // the payment screen reopens for the order, completes it and shows the machine's store
        Activity store = launchUntil("main-paid", NewStoreMainActivity.class);
        assertEquals("US0001-W1", store.getIntent().getStringExtra("deviceId"));
        // AppHarness.last finds the payment screen passed through on the way, which shows the
        // resume went through it with this order id.
        assertEquals(orderId, AppHarness.last(DefaultPaymentDeviceInfoActivity.class).getIntent().getStringExtra("orderId"));

        // back on home the machine is listed as paid, and a tap opens its card
        SmartMainActivity main = AppHarness.last(SmartMainActivity.class);
        // Switching to my page and back shows home again after the launch-time completion, so the
        // paid list is read after it.
        main.findViewById(R.id.navigation_mypage).performClick();
        AppHarness.idleUntil(() -> HomeJobsTest.shown(main) instanceof MyPageFragment);
        main.findViewById(R.id.navigation_home).performClick();
        AppHarness.idleUntil(() -> HomeJobsTest.shown(main) instanceof HomeFragment);
        ListView paid = main.findViewById(R.id.home_fragment_payment_devices_recyclerview);
        // The list must be shown and hold exactly the one paid machine before the title is checked
        // for its "(1)" count.
        AppHarness.idleUntil(() -> paid.isShown() && paid.getCount() == 1);
        assertTrue(((TextView) main.findViewById(R.id.main_payment_device_title)).getText().toString().contains("(1)"));
        View card = main.findViewById(R.id.new_device_detail_view);
        // Rows may not exist on the first pass. Each round advances 50 ms and clicks the first row
        // only once it is there, repeating until the detail card is visible.
        AppHarness.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (paid.getChildCount() > 0) {
                paid.getChildAt(0).performClick();
            }
            return card.getVisibility() == View.VISIBLE;
        });
        // The tap leaves this machine as the mediator's selected device.
        assertEquals("US0001-W1", LaundryMediator.getInstance().getSelectedDevice().getDeviceId());
    }

    @Test
    public void anOrderTheUserCancelledIsNotResumed() throws Exception {
        String orderId = order("main-cancelled", "US0002-W1");
        Application app = RuntimeEnvironment.getApplication();
        // The key is the one the waiting dialog's cancel writes in PaymentJobsTest. commit()
        // writes it synchronously, so the launch below reads it.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("userCanceledOrderId", orderId).commit();
        // With the order marked cancelled, the launch settles on the main screen and not on the
        // payment screen.
        assertEquals(SmartMainActivity.class, HomeJobsTest.launch("main-cancelled", "true").getClass());
        // nor later, when a lookup would have waited for the store list
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Three simulated seconds cover the one-second retry. Every start queued meanwhile is
        // drained, and none may be the payment screen.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertFalse(DefaultPaymentDeviceInfoActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    @Test
    public void aLanguageChangeIsSavedToldAndRestartsTheApp() throws Exception {
        SmartMainActivity main = HomeJobsTest.start("main-lang");
        PreferenceUtils.putString("country_lang_code", "en-US");
        Application app = RuntimeEnvironment.getApplication();
        // Copies are taken because updateConfiguration changes the application's shared resources;
        // the original is put back in finally.
        Configuration config = new Configuration(app.getResources().getConfiguration());
        Configuration original = new Configuration(config);
        Locale originalDefault = Locale.getDefault();
        // The saved code starts as en-US. Switching to French should save the language fr together
        // with the kept country US, giving fr-US.
        config.setLocale(Locale.FRANCE);
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        // Earlier starts are cleared, so the first intent queued after the change is the restart.
        shadowOf(app).clearNextStartedActivities();
        SecurityManager before = System.getSecurityManager();
        boolean[] exited = new boolean[1];
        // Every permission is allowed, but System.exit becomes a SecurityException so the JVM
        // keeps running. The flag records the exit even if that exception is caught somewhere
        // else.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                exited[0] = true;
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onConfigurationChanged(config);
            // Polls for up to 20 seconds of real time and advances 100 ms of looper time per
            // round. When the exit runs on the main looper, the exception from checkExit comes out
            // of idleFor and ends the loop.
            long deadline = System.nanoTime() + 20_000_000_000L;
            while (!exited[0] && System.nanoTime() < deadline) {
                try {
                    // the restart waits a second after the server's answer
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                } catch (SecurityException e) {
                    break;
                }
                Thread.sleep(5);
            }
        } finally {
            // The security manager is restored first, so a failure further down can't leave exits
            // blocked for later tests.
            System.setSecurityManager(before);
            // the JVM's default locale outlives this test
            app.getResources().updateConfiguration(original, app.getResources().getDisplayMetrics());
            Locale.setDefault(originalDefault);
        }
        assertTrue(exited[0]);
        assertEquals("fr-US", PreferenceUtils.getString("country_lang_code", ""));
        assertEquals("fr", PreferenceUtils.getString("lang_code", ""));
        // The restart targets the intro screen with CLEAR_TASK set, so the old task's screens are
        // dropped.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }
}
