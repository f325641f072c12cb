/*
 * Robolectric tests that start the app from its launcher, open a favourite store and check its
 * screens: the machine list, calling, sharing and the map, the info tab, the device card, alarms,
 * quick start, paying and reservations. openFavouriteStore seeds consent and favourite
 * preferences, grants permissions, follows the launcher to the home activity and taps the first
 * favourite. It keeps the home and store activities in static fields, and leave() finishes the
 * store screen after each test. waitFor moves the main looper's clock and the real clock together
 * in 20 ms steps, so polling on the looper and answers that take real time both arrive. The row,
 * card, dialog and tap helpers build on it. fetch, reservedMode and pushTime read the server's
 * state directly to check what the app sent, and the tests share that state, so one test frees the
 * washer it reserved.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.ui.home.HomeJobsTest;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;

/** A store's screens, its machines, the device card, reservations and alarms, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class StoreJobsTest {

    /** Starts the app with terms agreed and US0001 a favourite store, and opens it from the home tab. */
    static NewStoreMainActivity openFavouriteStore() throws Exception {
        // The shadow application grants all four permissions before the launcher intent is
        // followed, so any check made during start-up already sees them granted.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        // Serialised with Gson into "myfavorites", this leaves the home tab's favourite list
        // holding exactly one store.
        AddedMyItems mine = new AddedMyItems();
        mine.addStore("US0001");
        // The file is named after the package and opened with mode 0 (private); commit() writes
        // synchronously, so the values are on disk before the launch reads them.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").putString("myfavorites", new Gson().toJson(mine)).commit();
        // An explicit launcher intent for IntroActivity, as a home screen would send; follow is
        // then given it and SmartMainActivity as the screen to reach.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntroActivity.class.getName());
        Activity home = AppHarness.follow(launcher, SmartMainActivity.class);
        // Kept so the reservation test can switch back to the home tab after finishing the store
        // screen.
        StoreJobsTest.home = home;
        RecyclerView stores = home.findViewById(R.id.home_fragment_favorite_store_recyclerview);
        AppHarness.idleUntil(() -> stores.getChildCount() > 0);
        stores.getChildAt(0).findViewById(R.id.card_view).performClick();
        // The click only records a started intent on the shadow application; follow turns that
        // intent into the live store activity.
        NewStoreMainActivity store = (NewStoreMainActivity) AppHarness.follow(shadowOf(app).getNextStartedActivity(),
                NewStoreMainActivity.class);
        ListView machines = store.findViewById(R.id.vMachineRV);
        // waitFor rather than a plain idle, because the machine rows come from a poll that needs
        // real time as well as looper time.
        waitFor(() -> machines.getChildCount() > 0);
        shown = store;
        return store;
    }

    /**
     * The store screen the current test has open. openFavouriteStore sets it, and the reservation
     * test replaces it when it reopens the store, so leave() finishes whichever is on top.
     */
    private static Activity shown;
    private static Activity home;

    @After
    public void leave() {
        // the user leaves the store screen; its polling stops with it
        if (shown != null) {
            // shown is not cleared afterwards; the next test's openFavouriteStore overwrites it.
            shown.finish();
        }
    }

    /** Lets the app's clock run along with the real one until the condition holds, for half a minute at most. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 1500 steps of 20 ms, so about 30 s of looper time and 30 s of real time before
        // the AssertionError.
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1500) {
                throw new AssertionError("timed out");
            }
            // idleFor runs every looper task due within the next 20 ms; the sleep lets the real
            // clock cover the same span, so the two clocks stay roughly level.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** The row of the machine list that shows this machine. */
    static View row(Activity store, String name) throws InterruptedException {
        ListView machines = store.findViewById(R.id.vMachineRV);
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back the match.
        View[] found = new View[1];
        waitFor(() -> {
            // Only rows that exist as children are scanned; if two rows carry the same name, the
            // later one wins. A miss is retried on the next step.
            for (int i = 0; i < machines.getChildCount(); i++) {
                TextView label = machines.getChildAt(i).findViewById(R.id.device_name);
                if (label.getText().toString().equals(name)) {
                    found[0] = machines.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Opens the card of the named machine from its row. */
    static View openCard(Activity store, String name) throws InterruptedException {
        // The card view is looked up on the activity, not on the row, and the method returns once
        // it becomes visible.
        row(store, name).performClick();
        View card = store.findViewById(R.id.new_device_detail_view);
        waitFor(() -> card.getVisibility() == View.VISIBLE);
        return card;
    }

    /** Presses the positive button of the dialog on screen. */
    static void confirm() throws InterruptedException {
        // It waits for a dialog that is currently showing, then returns only after that dialog
        // closes, so the caller sees what the positive button did.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_positive).performClick();
        waitFor(() -> !dialog.isShowing());
    }

    /** Scrolls the view into sight and taps its middle on the screen, as a finger would; it must be wide enough for one. */
    static void tapOnScreen(View view) {
        // With immediate set to true, parents scroll without animation; the idle lets the new
        // layout settle before the size check.
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        shadowOf(Looper.getMainLooper()).idle();
        // The minimum is 48 dp in pixels: at density 2, a button 95 px wide fails and one 96 px
        // wide passes.
        assertTrue(view.getWidth() + " px wide", view.getWidth() >= 48 * view.getResources().getDisplayMetrics().density);
        int[] at = new int[2];
        // Window coordinates plus half the size give the centre, and the root view reads events in
        // those same coordinates.
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Both events share the down time t, so they form one gesture; the up comes 50 ms after
        // the down at the same point.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        // A view handles its click by posting it on ACTION_UP, so this idle runs the click before
        // the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The button's label can be read on it as drawn: the fill beside the label contrasts with the label's colour. */
    static void assertReadable(View root, int id) throws InterruptedException {
        Button button = root.findViewById(id);
        waitFor(() -> button.isShown() && button.getWidth() > 0);  // laid out
        // The button is drawn into an ARGB bitmap. The pixel 4 dp in from its left edge at mid
        // height is taken as the fill beside the label.
        Bitmap drawn = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(drawn));
        int fill = drawn.getPixel((int) (4 * button.getResources().getDisplayMetrics().density), button.getHeight() / 2);
        int label = button.getCurrentTextColor();
        // Contrast ratio from relative luminance: a white label (1.0) on a fill of 0.3 gives
        // 1.05/0.35 = 3 and passes, while a fill of 0.5 gives 1.05/0.55 ≈ 1.9 and fails the
        // threshold of 2.
        float lighter = Math.max(Color.luminance(fill), Color.luminance(label));
        float darker = Math.min(Color.luminance(fill), Color.luminance(label));
        assertTrue(button.getText() + ": " + Integer.toHexString(label) + " on " + Integer.toHexString(fill),
                (lighter + 0.05f) / (darker + 0.05f) >= 2);
    }

    /**
     * The view is cast to TextView, so an id of another view type throws ClassCastException.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Searches the whole window, including dialogs' parents and fragments attached to the
     * activity.
     */
    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void storeScreenShowsItsMachinesAndCallsMapsAndShares() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("Maple Street Laundry", text(store, R.id.tvStoreName));
        // machine list: washers first, the list as tall as its rows after the poll filled it
        ListView machines = store.findViewById(R.id.vMachineRV);
        // Two rows, after the washer filter that the list starts on.
        assertEquals(2, machines.getAdapter().getCount());
        assertTrue(machines.getLayoutParams().height > 0);
        assertEquals(app.getString(R.string.available_for_devicelist), text(row(store, "Washer 1"), R.id.device_status));
        // The formatted resource is turned into a pattern by replacing 99 with a digit run: if it
        // reads "99 min", "20 min" matches.
        assertTrue(text(row(store, "Washer 2"), R.id.device_status).matches(app.getString(R.string.remain_time_min, 99).replace("99", "[0-9]+")));
        store.findViewById(R.id.btnDryer).performClick();
        assertEquals(app.getString(R.string.device_state_offline), text(row(store, "Dryer 2"), R.id.device_status));
        // The first fragment of the store activity holds the per-kind availability counts.
        View counts = store.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("1", text(counts, R.id.tv_avail_washer));
        AppHarness.screenshot(store, new File("target/store-new.png"));

        store.findViewById(R.id.ivCall).performClick();
        // getNextStartedActivity removes intents in the order they were started, so each click is
        // checked right after it.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+1-212-555-0101", dial.getDataString());
        store.findViewById(R.id.btnShare).performClick();
        // The started intent is a chooser; the share intent itself travels in EXTRA_INTENT.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Maple Street Laundry\n12 Maple Street"));
        store.findViewById(R.id.ivMarker).performClick();
        // After confirming, the store screen starts the home activity and sets "previousactivity",
        // which AroundMeJobsTest's map test relies on.
        confirm();
        assertEquals(SmartMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("locationdetail", PreferenceUtils.getString("previousactivity", ""));
    }

    @Test
    public void storeInfoTabShowsHoursReservationAndPhone() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        ((ViewPager) store.findViewById(R.id.vPager)).setCurrentItem(1);
        waitFor(() -> store.findViewById(R.id.tvSalesTime) != null);
        // Only the part before the first comma is compared.
        assertEquals("12 Maple Street", text(store, R.id.tvStoreAddress).split(",")[0].trim());
        assertFalse(text(store, R.id.tvSalesTime).isEmpty());
        assertEquals(store.getString(R.string.supported), text(store, R.id.tvSupportReserve));
        store.findViewById(R.id.vPhoneNumber).performClick();
        assertEquals("tel:+1-212-555-0101", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void cardFindsFavoursAndPaysForAMachine() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        // an error card first: its "Ask" is not left on the free machine's card opened after it
        store.findViewById(R.id.btnDryer).performClick();
        View card = openCard(store, "Dryer 2");
        assertEquals(store.getString(R.string.inquire), text(card, R.id.btn_find_device_pay));
        card.findViewById(R.id.btn_device_detail_close).performClick();
        // Lets the closed card lay out once before it is reused for another machine.
        runFor(500);
        store.findViewById(R.id.btnWasher).performClick();
        openCard(store, "Washer 1");
        // The same card view is reused, so the test waits for its name to change to the new
        // machine.
        waitFor(() -> text(card, R.id.device_name_card).equals("Washer 1"));
        assertFalse(card.findViewById(R.id.add_laundry).isShown());

        PrintStream out = System.out;
        ByteArrayOutputStream seen = new ByteArrayOutputStream();
        // System.out is captured with auto-flush so the "find device" line can be matched; the
        // finally restores it even on timeout.
        System.setOut(new PrintStream(seen, true));
        try {
            card.findViewById(R.id.btn_find_Device).performClick();
            waitFor(() -> seen.toString().contains("find device US0001-W1"));
        } finally {
            System.setOut(out);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // taps a second apart count
        card.findViewById(R.id.btn_favoriteDevice).performClick();
        assertTrue(PreferenceUtils.getMyItems().isFavoritDevice("US0001-W1"));

        card.findViewById(R.id.btn_pay).performClick();
        // The payment screen is started asynchronously, so peek waits without removing the intent
        // that get then reads.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent pay = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DefaultPaymentDeviceInfoActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("US0001-W1", pay.getStringExtra("deviceId"));
    }

    @Test
    public void alarmBeforeTheEndIsSetChangedAndClearedOnTheServer() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        View card = openCard(store, "Washer 2");  // running, about 20 minutes left
        // Rows go off, 5, 10, … minutes; with about 20 minutes left, rows past the end time are
        // disabled.
        ListView alarms = pickAlarm(card, 2);  // 10 minutes
        // only alarms before the end can be picked: 5 minutes can, 30 minutes can't
        assertTrue(alarms.getChildAt(1).isEnabled());
        assertFalse(alarms.getChildAt(4).isEnabled());
        // Both the server's stored push time and the app's local AlarmStore must agree before the
        // test moves on.
        waitFor(() -> pushTime("US0001-W2") == 10 && AlarmStore.getInstance().hasStoredAlarm("US0001-W2"));
        pickAlarm(card, 1);  // 5 minutes
        waitFor(() -> pushTime("US0001-W2") == 5 && AlarmStore.getInstance().getStoredAlarm("US0001-W2") == 5);
        pickAlarm(card, 0);  // off
        // Turning it off is checked only locally; once no entry exists, pushTime would return -1.
        waitFor(() -> !AlarmStore.getInstance().hasStoredAlarm("US0001-W2"));
    }

    /** Opens the card's alarm list and picks the row; returns the list. */
    static ListView pickAlarm(View card, int row) throws InterruptedException {
        card.findViewById(R.id.layout_alarm_button).performClick();
        ListView alarms = card.findViewById(R.id.listRoot);
        // More than four rows are needed, because the test reads row 4.
        waitFor(() -> alarms.getChildCount() > 4);
        // performItemClick takes the view, its position and an id; the row index is passed as
        // both.
        alarms.performItemClick(alarms.getChildAt(row), row, row);
        return alarms;
    }

    @Test
    public void quickStartPicksAFreeMachineAndScans() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        View start = store.findViewById(R.id.quick_start);
        // The method reference serves as the BooleanSupplier; quick start is enabled only after
        // the poll finds a free machine.
        waitFor(start::isEnabled);
        start.performClick();
        confirm();
        assertEquals(NewScanQRCodeActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skipQrPaysAfterChoosingTheCourse() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        // With this preference set, pay leads to course selection instead of a QR scan.
        PreferenceUtils.putString("hidden_skip_qr_scan", "true");  // as the hidden menu sets it
        View card = openCard(store, "Washer 1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));  // taps a second apart count
        card.findViewById(R.id.btn_pay).performClick();
        Application app = RuntimeEnvironment.getApplication();
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity courses = AppHarness.follow(shadowOf(app).getNextStartedActivity(), SelectCourseActivity.class);
        android.widget.GridView grid = courses.findViewById(R.id.vGrid);
        waitFor(() -> grid.getChildCount() > 0);
        // The first course is picked, then the dialog-style positive button sends the pay intent
        // with its price.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        courses.findViewById(R.id.btn_positive).performClick();
        Intent pay = shadowOf(app).getNextStartedActivity();
        assertEquals(DefaultPaymentDeviceInfoActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("US0001-W1", pay.getStringExtra("deviceId"));
        assertFalse(pay.getStringExtra("coursePrice").isEmpty());
    }

    @Test
    public void reservationShowsInMyLaundryAndIsCancelledOnItsCard() throws Exception {
        NewStoreMainActivity store = openFavouriteStore();
        View card = openCard(store, "Washer 1");
        // reserve and find on the first row, find alone, pay on its own row below
        assertReadable(card, R.id.btn_reserve);
        assertFalse(card.findViewById(R.id.btn_find_device_pay).isShown());
        assertTrue(card.findViewById(R.id.layout_pay).getTop() >= card.findViewById(R.id.layout_find_device).getBottom());
        tapOnScreen(card.findViewById(R.id.btn_reserve));
        confirm();
        // The reservation is held once the mediator's order store has an entry for the device.
        waitFor(() -> LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId("US0001-W1") >= 0);
        assertEquals(1, PreferenceUtils.getMyItems().getReservationSize());  // one ticket used
        // The server's own record is read with the app's client id, independent of what the card
        // shows.
        assertEquals("ON", reservedMode("US0001-W1"));
        assertEquals(store.getString(R.string.cancel_reserve), text(card, R.id.btn_reserve));
        assertReadable(card, R.id.btn_reserve);
        runFor(3000);  // the machine's report of its new state comes after the answer: the reservation stays held
        assertEquals("ON", reservedMode("US0001-W1"));
        assertEquals(store.getString(R.string.cancel_reserve), text(card, R.id.btn_reserve));
        card.findViewById(R.id.btn_device_detail_close).performClick();
        runFor(500);  // the closed card is laid out once, which lets it take another machine
        View other = openCard(store, "Washer 2");  // nothing of the first card's reservation is left on it
        waitFor(() -> text(other, R.id.device_name_card).equals("Washer 2"));
        assertEquals(store.getString(R.string.common_button_reserve), text(other, R.id.btn_reserve));
        // The store screen is finished here; shown still points to it until the reopened store
        // replaces it.
        store.finish();

        home.findViewById(R.id.navigation_mylaundry).performClick();
        waitFor(() -> home.findViewById(R.id.vListReservation) != null
                && ((RecyclerView) home.findViewById(R.id.vListReservation)).getChildCount() > 0);
        View reserved = ((RecyclerView) home.findViewById(R.id.vListReservation)).getChildAt(0);
        assertEquals("Washer 1", text(reserved, R.id.text_device_name));
        reserved.findViewById(R.id.device_card_view).performClick();
        Application app = RuntimeEnvironment.getApplication();
        NewStoreMainActivity again = (NewStoreMainActivity) AppHarness.follow(shadowOf(app).getNextStartedActivity(),
                NewStoreMainActivity.class);
        // The reopened store becomes the screen that leave() finishes.
        shown = again;
        View opened = again.findViewById(R.id.new_device_detail_view);
        waitFor(() -> opened.getVisibility() == View.VISIBLE);
        assertEquals("Washer 1", text(opened, R.id.device_name_card));
        // The status text is filled by a poll after the card opens, so it is awaited.
        waitFor(() -> text(opened, R.id.tv_status_idle_offline).equals(again.getString(R.string.status_my_reservation)));
        assertEquals(again.getString(R.string.cancel_reserve), text(opened, R.id.btn_reserve));
        tapOnScreen(opened.findViewById(R.id.btn_reserve));  // cancel it there
        confirm();
        // Cancelling removes the order entry, gives the reservation ticket back and sets the
        // server mode to OFF.
        waitFor(() -> LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId("US0001-W1") < 0);
        assertEquals(0, PreferenceUtils.getMyItems().getReservationSize());
        assertEquals("OFF", reservedMode("US0001-W1"));
    }

    /** Lets the app run along with the real clock for this long, long enough for the card's polls to redraw it. */
    static void runFor(long millis) throws InterruptedException {
        // Under Robolectric, uptimeMillis follows the looper clock, so runFor(500) takes about 25
        // of waitFor's 20 ms steps plus the same real time.
        long end = SystemClock.uptimeMillis() + millis;
        waitFor(() -> SystemClock.uptimeMillis() > end);
    }

    @Test
    public void cardShowsAMachineReservedByAnotherClientAndThenByMe() throws Exception {
        // A %s template filled with ON or OFF to build the reserve request body.
        String reserve = "{\"washerDryer\":{\"controlDataType\":\"reserved\",\"controlData\":\"%s\"}}";
        // The other client reserves before the app starts, so the first poll already shows the
        // washer as taken.
        HomeJobsTest.call("POST", "v3/devices/US0001-W1", "another-client", String.format(reserve, "ON"));
        NewStoreMainActivity store = openFavouriteStore();
        View card = openCard(store, "Washer 1");
        // Seven seconds of both clocks leaves room for the card's polls to redraw it.
        runFor(7000);
        assertEquals(store.getString(R.string.reserving), text(card, R.id.tv_status_idle_offline));
        assertFalse(card.findViewById(R.id.btn_reserve).isEnabled());
        assertFalse(card.findViewById(R.id.btn_pay).isEnabled());

        // the other client lets it go; the card's poll offers it to me, and I reserve it
        HomeJobsTest.call("POST", "v3/devices/US0001-W1", "another-client", String.format(reserve, "OFF"));
        waitFor(() -> card.findViewById(R.id.btn_reserve).isEnabled());
        tapOnScreen(card.findViewById(R.id.btn_reserve));
        confirm();
        waitFor(() -> LaundryMediator.getInstance().getOrderStatusStore().findIndexByStoreId("US0001-W1") >= 0);
        runFor(7000);
        assertEquals(store.getString(R.string.status_my_reservation), text(card, R.id.tv_status_idle_offline));
        assertEquals(store.getString(R.string.cancel_reserve), text(card, R.id.btn_reserve));
        // the washer is left free for the class's other tests
        HomeJobsTest.call("POST", "v3/devices/US0001-W1", PreferenceUtils.getString("x-client-id", ""), String.format(reserve, "OFF"));
    }

    /** The result the server gives the app's client for this path. */
    private static JsonElement fetch(String path) {
        try {
            // The harness server's base URL plus a path that begins with a slash.
            URL url = new URL(AppHarness.server().getBaseUrl() + path);
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            // The same client id as the app, so per-client results such as push times are the
            // app's own.
            c.setRequestProperty("x-client-id", PreferenceUtils.getString("x-client-id", ""));
            try (InputStream in = c.getInputStream()) {
                // The whole body is read as UTF-8 and parsed, and only its "result" member is
                // returned.
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject().get("result");
            }
        } catch (Exception e) {
            // Any connection, status or parse failure becomes an AssertionError, so callers need
            // no throws clause.
            throw new AssertionError(e);
        }
    }

    /** The server's reserved mode of this machine. */
    private static String reservedMode(String deviceId) {
        // Walks result.snapshot.washerDryer.reservedMode; a missing member fails with an
        // exception.
        return fetch("/v3/devices/" + deviceId).getAsJsonObject().getAsJsonObject("snapshot")
                .getAsJsonObject("washerDryer").get("reservedMode").getAsString();
    }

    /** The alarm time the server holds for this machine and the app's client, or -1. */
    private static int pushTime(String deviceId) {
        // The first entry for the device wins; -1 when none exists, which a waitFor condition
        // treats as not yet.
        for (JsonElement e : fetch("/v3/stores/US0001/push").getAsJsonArray()) {
            if (deviceId.equals(e.getAsJsonObject().get("deviceId").getAsString())) {
                return e.getAsJsonObject().get("time").getAsInt();
            }
        }
        return -1;
    }
}
