/*
 * Pays for machines end to end under Robolectric. The app is launched from its launcher intent
 * with terms, country and a favourite store seeded in preferences, and the payment screen is
 * opened by intent. The gateway's page is driven by calling its WebViewClient with a return
 * address. Robolectric only records starts made for a result, so opened() builds the callee itself
 * and keeps the request and controller in static fields. returnResult() then feeds the callee's
 * result back to its caller. The two must run in that order, and the next opened() overwrites both
 * fields.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Paying for a machine, from the app's start, against the stand-in server's unpaid gateways. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentJobsTest {
    private static final String PH_WASHER = "PH0001-0000-0000-0000-00W1";

    /** Starts the app with the terms agreed, in the country, with the store a favourite, and waits for home to load the store. */
    public static Activity home(String country, String storeId) throws Exception {
        Activity home = start(country, storeId, SmartMainActivity.class);
        // home loads the favourite store's machines, as its store card then shows them
        runUntil(() -> LaundryMediator.getInstance().getStoreCache().findStore(storeId) != null
                && LaundryMediator.getInstance().getStoreCache().findStore(storeId).getDryerListAdapter().getCount() > 0);
        return home;
    }

    /** Starts the app from its launcher and follows it until a screen of the given type stays. */
    static Activity start(String country, String storeId, Class<? extends Activity> until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location, camera and notification permissions are granted up front, so the launch
        // doesn't stop at a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        // Values are written as strings and committed before the launcher intent runs. myfavorites
        // holds this store as the only favourite, with storeId and country concatenated in
        // unescaped.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("agree_terms_version_id", "12")
                .putString("agree_privacy_version_id", "11").putString("onboarding_launch", "true")
                .putString("country_code", country).putString("myfavorites", "{\"data\":[{\"storeId\":\"" + storeId
                        + "\",\"isMyStore\":true,\"mydevices\":{},\"country\":\"" + country + "\"}]}").commit();
        // Starts at IntroActivity through the same MAIN/LAUNCHER intent that a tap on the app icon
        // sends.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntroActivity.class.getName());
        return AppHarness.follow(launcher, until);
    }

    /** Runs the main looper with the clock moving until the condition holds (at most 20 s of real time). */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before any idling, so one that already holds returns at once.
        // The deadline is checked after each round, so a slow round can run past 20 s once before
        // the test fails. The 5 ms sleep gives work on other threads real time to progress.
        long deadline = System.nanoTime() + 20_000_000_000L;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /**
     * The last for-result start taken by opened; returnResult answers it.
     */
    private static ShadowActivity.IntentForResult request;
    /**
     * The controller opened built for the callee; a test can drive its lifecycle directly, as the
     * interrupted-payment test does.
     */
    private static ActivityController<? extends Activity> page;

    /** Opens the activity the caller starts next for a result. */
    static Activity opened(Activity caller) throws Exception {
        request = null;
        runUntil(() -> {
            ShadowActivity.IntentForResult next = shadowOf(caller).getNextStartedActivityForResult();
            // Only a non-negative request code counts: Android treats a start with a negative code
            // as one that returns no result. Non-matching starts taken here are dropped.
            request = next != null && next.requestCode >= 0 ? next : null;
            return request != null;
        });
        Intent started;
        // The same start also sits in the application's queue. Intents are drained up to the one
        // equal to the request under filterEquals, so a later getNextStartedActivity sees what
        // comes after it; anything queued before it is lost.
        do {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (started != null && !started.filterEquals(request.intent));
        // The component's class name chooses the screen to build; a class that can't be loaded
        // fails with ClassNotFoundException.
        Class<? extends Activity> type = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("screen: " + type.getSimpleName());
        // setup() takes the callee through create, start, post-create and resume, and makes it
        // visible.
        page = Robolectric.buildActivity(type, request.intent).setup();
        return page.get();
    }

    /** Hands the finished callee's result back to its caller. */
    public static void returnResult(Activity caller, Activity callee) throws Exception {
        runUntil(callee::isFinishing);
        // The caller gets back the request's own intent with the callee's result code and data, so
        // request must still belong to this callee.
        shadowOf(caller).receiveResult(request.intent, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** A user's tap: only on a view that is enabled. */
    static void tap(View view) {
        // performClick runs the listener even on a disabled view, so the enabled check is what
        // makes this a tap a user could really make.
        assertTrue(view.isEnabled());
        view.performClick();
    }

    /** Taps Pay once the screen enables it, and opens the payment page it starts. */
    public static Activity pressPay(Activity pay) throws Exception {
        View payButton = pay.findViewById(R.id.btn_common_pay);
        // Pay is enabled only once the screen has finished loading, so the test waits for that
        // before tapping.
        runUntil(payButton::isEnabled);
        tap(payButton);
        return opened(pay);
    }

    public static Activity payScreen(Activity from, String storeId, String deviceId, String type) throws Exception {
        // The type extra is added only when type isn't null, so null gives a plain payment.
        Intent intent = new Intent(from, DefaultPaymentDeviceInfoActivity.class).putExtra("storeId", storeId).putExtra("deviceId", deviceId);
        if (type != null) {
            intent.putExtra("type", type);
        }
        from.startActivity(intent);
        return AppHarness.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void payForAMachineStartsItOncePaid() throws Exception {
        Activity pay = payScreen(home("US", "US0001"), "US0001", "US0001-D1", null);
        assertEquals("$0.50", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        Activity page = pressPay(pay);
        String orderId = page.getIntent().getStringExtra("orderId");
        assertTrue(AppHarness.server().markPaid(orderId));
        returnResult(pay, page);
        // 200 is the result code the page sets after a paid return.
        assertEquals(200, shadowOf(page).getResultCode());
        runUntil(pay::isFinishing);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewStoreMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("success", store.getStringExtra("pay"));
        // The page's money extra, read as a long with 0 as default, must equal the saved total as
        // a decimal string.
        assertEquals(page.getIntent().getLongExtra("money", 0) + "", PreferenceUtils.getString("total_paid_price", ""));
    }

    /** Chooses the gateway on the PH payment screen, pays, and lets the gateway's page reach the return address. */
    private static Activity payInPh(String gateway, boolean paid) throws Exception {
        Activity pay = payScreen(home("PH", "PH0001"), "PH0001", PH_WASHER, null);
        assertEquals("\u20b160", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
        RadioGroup gateways = pay.findViewById(R.id.pay_radio_group);
        assertEquals(2, gateways.getChildCount());
        // Clicks the radio button whose text equals the gateway name; a name that matches none
        // leaves the screen's default choice.
        for (int i = 0; i < gateways.getChildCount(); i++) {
            RadioButton choice = (RadioButton) gateways.getChildAt(i);
            if (choice.getText().toString().equals(gateway)) {
                choice.performClick();
            }
        }
        Activity page = pressPay(pay);
        String url = page.getIntent().getStringExtra("payUrl");
        // Only a paid run marks the payment on the server. The page is then told it reached either
        // the paid or the cancel return address, which decides how it finishes.
        if (paid) {
            assertTrue(AppHarness.server().markPaid(url.substring(url.lastIndexOf('/') + 1)));
        }
        WebView web = page.findViewById(R.id.webview);
        shadowOf(web).getWebViewClient().onPageStarted(web, paid ? "https://paid_url/" : "https://cancel_url/", null);
        returnResult(pay, page);
        runUntil(pay::isFinishing);
        return pay;
    }

    @Test
    public void payInPhWithGCashStartsTheMachine() throws Exception {
        payInPh("GCash", true);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewStoreMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("success", store.getStringExtra("pay"));
    }

    @Test
    public void unpaidMayaEndsOnTheFailedPageWhichDialsTheStore() throws Exception {
        payInPh("Maya", false);
        Activity failed = AppHarness.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // An unpaid return ends on the failed page, which names the store and offers to dial it.
        assertEquals(PaymentFailedActivity.class, failed.getClass());
        assertEquals("Makati Fresh Laundry", ((TextView) failed.findViewById(R.id.vName)).getText().toString());
        failed.findViewById(R.id.btn_positive).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+63-2-8555-0103", dial.getDataString());
    }

    @Test
    public void topOffAddsTheChosenStepsToThePaidTotal() throws Exception {
        Activity home = home("US", "US0001");
        // The total starts at 50. The chosen top-off of 100 (shown as $1.00) brings it to 150.
        PreferenceUtils.putString("total_paid_price", "50");
        Activity pay = payScreen(home, "US0001", "US0001-D1", "topOff");
        tap(pay.findViewById(R.id.spinner_dry_more));
        ListView steps = ShadowDialog.getLatestDialog().findViewById(R.id.listRoot);
        // Waits for the sheet's three step rows; position 1 is the step shown as $1.00 and sent as
        // money 100.
        runUntil(() -> steps.getChildCount() == 3);
        shadowOf(steps).performItemClick(1);
        assertEquals("$1.00", ((TextView) pay.findViewById(R.id.tv_topoff_money)).getText().toString());
        Activity page = pressPay(pay);
        assertEquals(100L, page.getIntent().getLongExtra("money", 0));
        assertTrue(AppHarness.server().markPaid(page.getIntent().getStringExtra("orderId")));
        returnResult(pay, page);
        runUntil(pay::isFinishing);
        assertEquals("150", PreferenceUtils.getString("total_paid_price", ""));
    }

    @Test
    public void anAdditionalPaymentShowsItsTitleAndAddsToThePaidTotal() throws Exception {
        Activity home = home("US", "US0001");
        PreferenceUtils.putString("total_paid_price", "50");
        Activity pay = payScreen(home, "US0001", "US0001-D1", "additionalPay");
        // An additional payment shows its own title and hides the course area.
        assertEquals(pay.getString(R.string.payment_type_additional), ((TextView) pay.findViewById(R.id.tv_price_title)).getText().toString());
        assertEquals(View.GONE, pay.findViewById(R.id.course_name_area).getVisibility());
        Activity page = pressPay(pay);
        String orderId = page.getIntent().getStringExtra("orderId");
        assertTrue(AppHarness.server().markPaid(orderId));
        returnResult(pay, page);
        runUntil(pay::isFinishing);
        // The total goes from 50 to 100, so this payment adds 50.
        assertEquals("100", PreferenceUtils.getString("total_paid_price", ""));
    }

    @Test
    public void anInterruptedPaymentResumesOnTheNextStart() throws Exception {
        Activity pay = payScreen(home("US", "US0001"), "US0001", "US0001-D1", null);
        String orderId = pressPay(pay).getIntent().getStringExtra("orderId");
        // the app's process ends while the payment page is open
        page.pause().stop().destroy();
        // Only the page's controller was torn down. Every start still queued is drained, so the
        // follow below sees only what the new launch starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // nothing the old process started is still to come
        }
        Activity resumed = start("US", "US0001", DefaultPaymentDeviceInfoActivity.class);
        // The new launch settles on the payment screen, carrying the interrupted order's id.
        assertEquals(orderId, resumed.getIntent().getStringExtra("orderId"));
        assertTrue(AppHarness.server().markPaid(orderId));
        // The order is marked paid only after the resume, so the resumed screen has to keep asking
        // for the order's state until it is paid.
        runUntil(resumed::isFinishing);
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewStoreMainActivity.class.getName(), store.getComponent().getClassName());
    }

    @Test
    public void anOrderLeftUnpaidWaitsForItsStateUntilTheUserCancels() throws Exception {
        Activity pay = payScreen(home("US", "US0001"), "US0001", "US0001-D1", null);
        Activity page = pressPay(pay);
        // Backing out of the page leaves the order unpaid, so the payment screen stays waiting on
        // it.
        page.onBackPressed();
        returnResult(pay, page);
        // the order stays "ing": the waiting dialog offers the user's cancel
        runUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).getVisibility() == View.VISIBLE);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // Cancelling saves the order id under userCanceledOrderId, the key MainJobsTest seeds to
        // stop an order from being resumed; the screen itself stays open.
        assertEquals(page.getIntent().getStringExtra("orderId"), PreferenceUtils.getString("userCanceledOrderId", ""));
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void anOrderCancelledOnThePaymentPageLetsTheUserPayAgain() throws Exception {
        Activity pay = payScreen(home("US", "US0001"), "US0001", "US0001-D1", null);
        Activity page = pressPay(pay);
        // the user taps the page's Cancel link: the gateway cancels the order and sends the page on
        HttpURLConnection cancel = (HttpURLConnection) new URL(page.getIntent().getStringExtra("url") + "/cancel").openConnection();
        cancel.setInstanceFollowRedirects(false);
        String next = cancel.getHeaderField("Location");
        WebView web = page.findViewById(R.id.webView);
        shadowOf(web).getWebViewClient().onPageStarted(web, next, null);
        returnResult(pay, page);
        // 202 is the result code for a payment cancelled on the gateway's page.
        assertEquals(202, shadowOf(page).getResultCode());
        // the app asks the order's state once more, and the screen can be paid from again
        View payButton = pay.findViewById(R.id.btn_common_pay);
        // Pay becoming enabled again, with no dialog showing, means the order's state was asked
        // again and the screen can pay once more.
        runUntil(payButton::isEnabled);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void aKoreanStoresPriceIsInWonGroupedByThousands() throws Exception {
        Activity pay = payScreen(home("US", "KR0001"), "KR0001", "KR0001-D1", null);
        // Won is shown with a thousands separator and no decimals: a price of 3500 appears as
        // ₩3,500.
        assertEquals("\u20a93,500", ((TextView) pay.findViewById(R.id.tv_money)).getText().toString());
    }
}
