/*
 * Walks from the main screen through settings, a long press on the version row, the hidden code
 * and the hidden menu to PIN entry. It then registers a store by its PIN and checks the store
 * screen that opens. Each step clicks a view, idles the main looper and follows the next started
 * intent with AppHarness.follow, so every screen is built from the intent the one before it really
 * started. names() reads the device names on whichever pager page is current, so one check covers
 * both the washer tab and the dryer tab.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The old store screen, reached as a user reaches it: the hidden menu's PIN registration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class OldStoreJobsTest {
    /**
     * The Robolectric application; its shadow queues the intents every screen starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks the view and follows the screen it opens. */
    private Activity open(View view, Class<? extends Activity> screen) throws Exception {
        view.performClick();
        // Idling first lets the click's posted work run, so the start is already queued when
        // getNextStartedActivity takes it.
        shadowOf(Looper.getMainLooper()).idle();
        return AppHarness.follow(shadowOf(app).getNextStartedActivity(), screen);
    }

    /** The names the list of the store screen's current tab shows. */
    private static String names(StoreMainActivity store) throws InterruptedException {
        ViewPager pager = store.findViewById(R.id.container);
        // The fragment is picked by the pager's current index. This relies on the fragment manager
        // listing the pages in tab order, with no other fragment in front of them.
        View page = store.getSupportFragmentManager().getFragments().get(pager.getCurrentItem()).getView();
        ListView list = page.findViewById(R.id.list_device);
        // Only laid-out rows are read, and each name is followed by ';'. Two washers shown give
        // "Washer 1;Washer 2;".
        AppHarness.idleUntil(() -> list.getChildCount() > 0);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.append(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText()).append(';');
        }
        return shown.toString();
    }

    @Test
    public void aStoreAddedByItsPinShowsItsMachinesOnSlidingTabs() throws Exception {
        Activity main = AppHarness.startAgreed(true, SmartMainActivity.class);
        main.findViewById(R.id.navigation_mypage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity settings = open(main.findViewById(R.id.settings), SettingActivity.class);
        settings.findViewById(R.id.appVersionLayout).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity password = AppHarness.follow(shadowOf(app).getNextStartedActivity(), EnterHiddenPasswordActivity.class);
        SettingsJobsTest.typeHiddenCode(password);
        shadowOf(Looper.getMainLooper()).idle();
        Activity menu = AppHarness.follow(shadowOf(app).getNextStartedActivity(), HiddenMenuMainActivy.class);
        ListView rows = menu.findViewById(R.id.lv_hiddenmenu_mainlist);
        // performItemClick needs the row's view, so row 3 must already be laid out as a child of
        // the list.
        rows.performItemClick(rows.getChildAt(3), 3, 3);  // register location
        Activity pin = AppHarness.follow(shadowOf(app).getNextStartedActivity(), EnterPINCodeActivity.class);

        ((EditText) pin.findViewById(R.id.edDigit)).setText("100101");
        // Setting the digits alone starts the lookup. The test waits for the confirmation dialog
        // to be showing before it confirms.
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StoreMainActivity store = (StoreMainActivity) AppHarness.follow(shadowOf(app).getNextStartedActivity(), StoreMainActivity.class);
        // Confirming also stores the PIN in the list of added stores kept in preferences.
        assertTrue(PreferenceUtils.getAddedStoreItems().contains("100101"));

        // the store's header: its name, totals and what is free now
        assertEquals("Maple Street Laundry", StoreJobsTest.text(store, R.id.title).replace('\u00a0', ' '));
        // The totals fill in only after the store's machines load, so the washer total is waited
        // for. The expected state is two washers with one free, and two dryers.
        AppHarness.idleUntil(() -> "2".equals(StoreJobsTest.text(store, R.id.tv_total_washer)));
        assertEquals("1", StoreJobsTest.text(store, R.id.tv_avail_washer));
        assertEquals("2", StoreJobsTest.text(store, R.id.tv_total_dryer));
        assertEquals("Washer 1;Washer 2;", names(store));
        // Writes an image of the store screen under target for inspection.
        AppHarness.screenshot(store, new File("target/store-old.png"));

        // the sliding tabs switch the list: by the dryer icon, and back by the washer tab's title
        store.findViewById(R.id.ic_dryer).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Dryer 1;Dryer 2;", names(store));
        // The tab strip's first child holds the tab views, so child 0 inside it is the washer tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) store.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Washer 1;Washer 2;", names(store));
    }
}
