/*
 * Runs the debug-only payment screens by setting BuildConfig.IsDebugMode to true before the app
 * starts. It then pays through the settings chooser and voids that payment from the hidden menu's
 * history. The flag is never set back, so it stays true for the rest of this JVM. Payment steps
 * reuse PaymentJobsTest's start, runUntil, tap, opened and returnResult helpers. opened and
 * returnResult share the last result request, so each opened call must come before its
 * returnResult.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.BuildConfig;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The payment screens only a debug build shows: settings' payment test row (the old gateway
 * chooser) and the payment history in the hidden menu. A class of its own, as it stands for a
 * debug build in its JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PaymentDebugJobsTest {
    /** The store and machine settings' payment test row names. */
    private static final String TEST_STORE = "214005b711464c5ba01509395245e2a5";

    /** BuildConfig as a debug build has it (its flag is read when the screens run). */
    private static void debugBuild() throws Exception {
        // sun.misc.Unsafe writes the value straight into the static field's storage at its base
        // and offset, bypassing reflection's access checks.
        Field flag = BuildConfig.class.getField("IsDebugMode");
        Field theUnsafe = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        theUnsafe.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) theUnsafe.get(null);
        flag.get(null);  // the class is set up first, or its own initialiser would write over this
        // putObject stores a reference, so the field must be a reference type such as Boolean.
        unsafe.putObject(unsafe.staticFieldBase(flag), unsafe.staticFieldOffset(flag), Boolean.TRUE);
    }

    private static Activity next(Activity from, View view, Class<? extends Activity> screen) throws Exception {
        // Clicks, follows from the current screen to the wanted one, and requires an exact class
        // match.
        view.performClick();
        Activity shown = AppHarness.followFrom(from, screen);
        assertEquals(screen, shown.getClass());
        return shown;
    }

    @Test
    public void theOldChooserPaysAndThePaymentHistoryVoidsThePayment() throws Exception {
        // Runs before the app starts, so every screen opened below sees the flag.
        debugBuild();
        Application app = RuntimeEnvironment.getApplication();
        Activity home = PaymentJobsTest.start("PH", TEST_STORE, SmartMainActivity.class);
        // Home must have loaded the store and its washers before settings' payment test row is
        // used.
        PaymentJobsTest.runUntil(() -> LaundryMediator.getInstance().getStoreCache().findStore(TEST_STORE) != null
                && LaundryMediator.getInstance().getStoreCache().findStore(TEST_STORE).getWasherListAdapter().getCount() > 0);
        home.findViewById(R.id.navigation_mypage).performClick();
        PaymentJobsTest.runUntil(() -> home.findViewById(R.id.settings) != null);
        Activity settings = next(home, home.findViewById(R.id.settings), SettingActivity.class);

        // the chooser: the store's gateways, PayMaya first and chosen
        View row = settings.findViewById(R.id.layout_payment_failed);
        // The row must be visible before it can be clicked to open the chooser.
        assertEquals(View.VISIBLE, row.getVisibility());
        Activity chooser = next(settings, row, PaymentDeviceInfoActivity.class);
        RadioGroup gateways = chooser.findViewById(R.id.pay_radio_group);
        assertEquals(2, gateways.getChildCount());
        // Two gateways are offered, and the first is already saved as the selected payment in
        // preferences.
        assertEquals("PayMaya", PreferenceUtils.getString("select_payment_info", ""));
        PaymentJobsTest.tap(chooser.findViewById(R.id.btn_select_pay));
        // The chooser starts a process screen for a result, and that screen in turn starts the
        // gateway page; opened builds each one from the recorded request.
        Activity process = PaymentJobsTest.opened(chooser);
        Activity page = PaymentJobsTest.opened(process);
        String url = page.getIntent().getStringExtra("payUrl");
        // The payment id is payUrl's last path segment: a url ending in /abc gives abc.
        String paymentId = url.substring(url.lastIndexOf('/') + 1);
        assertTrue(AppHarness.server().markPaid(paymentId));
        WebView web = page.findViewById(R.id.webview);
        // Reporting the paid return address to the page's WebViewClient is what makes the page
        // finish with a result.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://paid_url/", null);
        PaymentJobsTest.returnResult(process, page);
        PaymentJobsTest.runUntil(process::isFinishing);
        // The store screen opens with pay=success, and the chooser finishes along with the process
        // screen.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(NewStoreMainActivity.class.getName(), store.getComponent().getClassName());
        assertEquals("success", store.getStringExtra("pay"));
        assertTrue(chooser.isFinishing());
        // a debug build keeps the payment for the history
        assertTrue(PreferenceUtils.getString("hidden_payment_transaction_data", "").endsWith(" " + paymentId));

        // the history, behind the hidden menu's code
        settings.findViewById(R.id.appVersionLayout).performLongClick();
        Activity password = AppHarness.followFrom(settings, EnterHiddenPasswordActivity.class);
        SettingsJobsTest.typeHiddenCode(password);
        Activity menu = AppHarness.followFrom(password, HiddenMenuMainActivy.class);
        ListView rows = menu.findViewById(R.id.lv_hiddenmenu_mainlist);
        // Row 12 is scrolled into view, then clicked through its child view. That child's index is
        // 12 minus the first visible position: if rows 5 to 14 are shown, it is child 7.
        rows.setSelection(12);
        PaymentJobsTest.runUntil(() -> rows.getFirstVisiblePosition() <= 12 && rows.getLastVisiblePosition() >= 12);
        rows.performItemClick(rows.getChildAt(12 - rows.getFirstVisiblePosition()), 12, 12);
        Activity history = AppHarness.followFrom(menu, PaymentTransactionInfoActivity.class);
        RecyclerView records = history.findViewById(R.id.recyclerView);
        // Exactly one record is expected: the payment just made.
        PaymentJobsTest.runUntil(() -> records.getChildCount() == 1);
        View record = records.getChildAt(0);
        assertTrue(((TextView) record.findViewById(R.id.transaction_info)).getText().toString().endsWith(" " + paymentId));

        // a tap opens the row with the gateway's record; a paid payment can be voided
        record.findViewById(R.id.transaction_layout).performClick();
        // The tap loads the gateway's record for the row; the void button becoming enabled is the
        // sign the record has loaded.
        PaymentJobsTest.runUntil(() -> records.getChildAt(0).findViewById(R.id.b_void).isEnabled());
        TextView detail = records.getChildAt(0).findViewById(R.id.transaction_detail);
        assertTrue(detail.getText().toString(), detail.getText().toString().contains("PAYMENT_SUCCESS"));
        assertEquals(View.VISIBLE, records.getChildAt(0).findViewById(R.id.transaction_detail_layout).getVisibility());
        PaymentJobsTest.tap(records.getChildAt(0).findViewById(R.id.b_void));
        // Voiding rewrites the record's text to VOIDED and disables the button, so the same
        // payment can't be voided twice from here.
        PaymentJobsTest.runUntil(() -> ((TextView) records.getChildAt(0).findViewById(R.id.transaction_detail)).getText().toString().contains("VOIDED"));
        assertFalse(records.getChildAt(0).findViewById(R.id.b_void).isEnabled());
    }
}
