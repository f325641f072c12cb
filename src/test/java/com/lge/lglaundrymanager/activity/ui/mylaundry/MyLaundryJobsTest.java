package com.lge.lglaundrymanager.activity.ui.mylaundry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.tabs.TabLayout;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.AddLocationActivity;
import com.lge.lglaundrymanager.activity.EnterPINCodeActivity;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.activity.PaymentJobsTest;
import com.lge.lglaundrymanager.activity.ui.home.HomeJobsTest;

import java.time.Duration;

import app.laundry.LaundryMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** My laundry's paid tab and the paid-machines list on home and in the add-location hub, after a paid order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class MyLaundryJobsTest {
    private static final String PAID_ROW = "[Maple Street Laundry] Dryer 1";

    /** The first row the screen's list shows, once it shows one. */
    private static View firstRow(Activity screen, int list) throws InterruptedException {
        PaymentJobsTest.runUntil(() -> screen.findViewById(list) != null && screen.findViewById(list).isShown()
                && ((AdapterView<?>) screen.findViewById(list)).getChildCount() > 0);
        return ((AdapterView<?>) screen.findViewById(list)).getChildAt(0);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Pays for the store's machine from its payment screen, the server taking the payment. */
    private static void pay(Activity main, String storeId, String deviceId) throws Exception {
        Activity pay = PaymentJobsTest.payScreen(main, storeId, deviceId, null);
        Activity page = PaymentJobsTest.pressPay(pay);
        assertTrue(AppHarness.server().markPaid(page.getIntent().getStringExtra("orderId")));
        PaymentJobsTest.returnResult(pay, page);
        PaymentJobsTest.runUntil(pay::isFinishing);
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();  // the store screen the payment opens; the user comes back
    }

    @Test
    public void aPaidMachineShowsOnMyLaundryHomeAndTheHubAndOpensItsCard() throws Exception {
        Activity main = HomeJobsTest.start("my-laundry", "US0001", "KR0001");
        for (String store : new String[] {"US0001", "KR0001"}) {  // home loads the favourite stores' machines
            PaymentJobsTest.runUntil(() -> LaundryMediator.getInstance().getStoreCache().findStore(store) != null
                    && LaundryMediator.getInstance().getStoreCache().findStore(store).getDryerListAdapter().getCount() > 0);
        }
        pay(main, "US0001", "US0001-D1");
        pay(main, "KR0001", "KR0001-D1");

        // my laundry: the paid tab lists the machine; a pull refreshes it
        main.findViewById(R.id.navigation_mylaundry).performClick();
        PaymentJobsTest.runUntil(() -> main.findViewById(R.id.vTab) != null && ((TabLayout) main.findViewById(R.id.vTab)).getTabCount() == 2);
        TabLayout tabs = main.findViewById(R.id.vTab);
        assertTrue(tabs.getTabAt(1).getText().toString().endsWith("(2)"));
        // the tab shows its title in the styled view the fragment gives it
        assertTrue(((TextView) tabs.getTabAt(1).getCustomView()).getText().toString().endsWith("(2)"));
        tabs.getTabAt(1).view.performClick();
        View paid = firstRow(main, R.id.vListPayment);
        assertEquals(PAID_ROW, text(paid, R.id.text_store));
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipe_refresh);
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);  // as the pull starts it
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        PaymentJobsTest.runUntil(() -> !swipe.isRefreshing());
        paid = firstRow(main, R.id.vListPayment);
        assertEquals(PAID_ROW, text(paid, R.id.text_store));

        // a tap opens the machine's card on its store's screen
        paid.performClick();
        Activity store = AppHarness.followFrom(main, NewStoreMainActivity.class);
        try {
            View card = store.findViewById(R.id.new_device_detail_view);
            PaymentJobsTest.runUntil(() -> card.getVisibility() == View.VISIBLE);
            assertEquals("Dryer 1", text(card, R.id.device_name_card));
            PaymentJobsTest.runUntil(() -> card.findViewById(R.id.add_laundry).isShown());  // drying: a top-off can be bought
        } finally {
            store.finish();
        }

        // home lists both paid machines, every row laid out; a tap opens each one's card there
        main.findViewById(R.id.navigation_home).performClick();
        firstRow(main, R.id.home_fragment_payment_devices_recyclerview);
        AdapterView<?> onHomeList = main.findViewById(R.id.home_fragment_payment_devices_recyclerview);
        PaymentJobsTest.runUntil(() -> onHomeList.getChildCount() == 2);
        View card = main.findViewById(R.id.new_device_detail_view);
        String[] paidIds = {"US0001-D1", "KR0001-D1"};
        for (int i = 0; i < 2; i++) {
            onHomeList.getChildAt(i).performClick();
            PaymentJobsTest.runUntil(() -> card.getVisibility() == View.VISIBLE);
            assertEquals(paidIds[i], LaundryMediator.getInstance().getSelectedDevice().getDeviceId());
            assertEquals("Dryer 1", text(card, R.id.device_name_card));
            long t = SystemClock.uptimeMillis();
            card.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));  // a touch on the dimmed screen above it closes it
            assertEquals(View.GONE, card.getVisibility());
        }

        // and so does the add-location hub, reached back from the PIN registration
        main.startActivity(new Intent(main, EnterPINCodeActivity.class));
        Activity pin = AppHarness.followFrom(main, EnterPINCodeActivity.class);
        pin.onBackPressed();
        Activity hub = AppHarness.followFrom(pin, AddLocationActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, hub.findViewById(R.id.layout_my_laundry).getVisibility());
        assertEquals(PAID_ROW, text(firstRow(hub, R.id.list_my_laundry), R.id.text_store));
        assertFalse(hub.isFinishing());
        // its tap opens the machine on its store's screen, over the hub
        firstRow(hub, R.id.list_my_laundry).performClick();
        Activity fromHub = AppHarness.followFrom(hub, NewStoreMainActivity.class);
        View hubCard = fromHub.findViewById(R.id.new_device_detail_view);
        PaymentJobsTest.runUntil(() -> hubCard.getVisibility() == View.VISIBLE);
        assertEquals("Dryer 1", text(hubCard, R.id.device_name_card));
    }
}
