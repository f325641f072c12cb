/*
 * Robolectric tests of finding a store: keyword search with highlight and saved keyword chips,
 * recent stores, picking a store for a widget, the store list grouped by distance band, the
 * location detail, PIN entry and the photo viewer. Most tests start from the around-me list opened
 * by AroundMeJobsTest and follow the started intent with AppHarness. State is shared through the
 * LaundryMediator singleton (store cache, selected store, recent-item adapter) and through
 * PreferenceUtils. The band test adds stores to that cache and removes them in a finally block so
 * later tests see the original set.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.LLWidget;
import com.lge.lglaundrymanager.activity.ui.aroundme.AroundMeJobsTest;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Finding a store: by keyword, for a widget, and by distance band, each reached from the around-me toolbar. */
@RunWith(RobolectricTestRunner.class)
public class StoreFindingJobsTest {

    private static Activity openFromAroundMe(int toolbarButton, Class<? extends Activity> screen) throws Exception {
        ListView aroundMe = AroundMeJobsTest.openAroundMe();
        // The toolbar sits outside the list, so the button is looked up from the list's root view.
        aroundMe.getRootView().findViewById(toolbarButton).performClick();
        // The intent the toolbar button started is taken from the application shadow and then
        // followed.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return AppHarness.follow(next, screen);
    }

    private static ListView search(Activity find, String keyword) {
        EditText field = find.findViewById(R.id.et_search);
        field.setText(keyword);
        // Sends the search action the keyboard would send; idling the main looper lets the results
        // posted afterwards reach the list.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        return find.findViewById(R.id.lv_find_lounge);
    }

    private static List<String> ids(ListView list) {
        List<String> ids = new ArrayList<>();
        // A hidden list counts as no results, so a search that hides the list yields an empty list
        // here.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            ids.add(((StoreItem) list.getItemAtPosition(i)).getStoreId());
        }
        return ids;
    }

    @Test
    public void findByKeywordHighlightsKeepsTheChipAndOpensTheStore() throws Exception {
        Activity find = openFromAroundMe(R.id.title_search, FindLaundryLoungeActivity.class);
        ListView results = search(find, "Maple");
        assertEquals(List.of("US0001"), ids(results));
        View row = results.getAdapter().getView(0, null, results);
        Spanned name = (Spanned) ((TextView) row.findViewById(R.id.tv_map_card_shop_name)).getText();
        // Exactly one highlight span is expected in the matched store name.
        assertEquals(1, name.getSpans(0, name.length(), ForegroundColorSpan.class).length);
        // The keyword is saved lowercased, as "maple" for "Maple".
        assertEquals(List.of("maple"), PreferenceUtils.getStringArrayPref("search_keyword"));
        ViewGroup chips = find.findViewById(R.id.vFlow);
        assertEquals(1, chips.getChildCount());

        row.performClick();
        // The store opens for a result, and the tapped store becomes the mediator's selected
        // store.
        Intent opened = shadowOf(find).getNextStartedActivityForResult().intent;
        assertEquals(NewStoreMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("US0001", LaundryMediator.getInstance().getSelectedStoreId());

        // Deleting the chip also removes the saved keyword.
        chips.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        assertEquals(List.of(), PreferenceUtils.getStringArrayPref("search_keyword"));
    }

    @Test
    public void searchMatchesNameAndAddressIgnoringCaseNearestFirst() throws Exception {
        Activity find = openFromAroundMe(R.id.title_search, FindLaundryLoungeActivity.class);
        assertEquals(List.of("US0002"), ids(search(find, "PIER")));      // address1
        assertEquals(List.of("PH0001"), ids(search(find, "makati")));    // city, in the simple address
        // Both New York stores match; US0001 comes first, being in a nearer distance band than
        // US0002, as the band test shows.
        assertEquals(List.of("US0001", "US0002"), ids(search(find, "new york")));
        assertEquals(List.of(), ids(search(find, "nowhere")));
        // With no match the list is hidden and the message view shown.
        assertEquals(View.VISIBLE, find.findViewById(R.id.tv_find_lounge).getVisibility());
    }

    @Test
    public void aRecentStoreReadsItsOwnCardAndASearchAfterReturningFromItShowsResults() throws Exception {
        Activity find = openFromAroundMe(R.id.title_search, FindLaundryLoungeActivity.class);
        search(find, "Maple");
        StoreItem pier = LaundryMediator.getInstance().getStoreCache().findStore("US0002");
        LaundryMediator.getInstance().getStoreItemAdapter().addRecentItem(pier);
        // Clearing the field switches the screen from results to recent stores.
        find.findViewById(R.id.btnClearEt).performClick();
        ListView recent = find.findViewById(R.id.lvLatestVisitedStore);
        View card = recent.getAdapter().getView(0, null, recent);
        // The card's content description starts with the store's own name followed by ", ".
        assertTrue(card.findViewById(R.id.rvItem).getContentDescription().toString().startsWith(pier.getName() + ", "));

        card.findViewById(R.id.vRoot).performClick();
        Intent opened = shadowOf(find).getNextStartedActivityForResult().intent;
        // Coming back from the store with RESULT_OK must not stop a later search from listing
        // results.
        shadowOf(find).receiveResult(opened, Activity.RESULT_OK, null);
        assertEquals(List.of("US0001"), ids(search(find, "Maple")));
    }

    @Test
    public void widgetConfigureLaunchPicksTheStoreForThatWidget() throws Exception {
        AroundMeJobsTest.startMain();
        // the launcher places a store widget, then starts its configure activity
        int widgetId = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication())).createWidget(LLWidget.class, R.layout.widget_store);
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName())
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        Activity find = AppHarness.follow(configure, FindLaundryLoungeActivity.class);
        ListView results = search(find, "pier");
        results.getAdapter().getView(0, null, results).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find.isFinishing());
        // Picking a store in configure mode finishes the screen and records US0002 as the store of
        // this widget.
        assertEquals("US0002", PreferenceUtils.getMyItems().containWidget(widgetId));
    }

    @Test
    public void storeListGroupsStoresByDistanceBandInMiles() throws Exception {
        Activity list = openFromAroundMe(R.id.title_store_list, StoreListActivity.class);
        ExpandableListView groups = list.findViewById(R.id.exListView);
        ExpandableListAdapter adapter = groups.getExpandableListAdapter();
        // Group 2, titled with the 0.6-mile text, holds US0001; US0002 is in group 4 and PH0001 is
        // third in group 5.
        assertEquals("US0001", ((StoreItem) adapter.getChild(2, 0)).getStoreId());
        assertEquals("US0002", ((StoreItem) adapter.getChild(4, 0)).getStoreId());
        assertEquals("PH0001", ((StoreItem) adapter.getChild(5, 2)).getStoreId());
        View title = adapter.getGroupView(2, false, null, groups);
        assertEquals(list.getString(R.string.txt_item_inner_06mile),
                ((TextView) title.findViewById(R.id.category_store_name)).getText().toString());

        adapter.getChildView(4, 0, false, null, groups).performClick();
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(NewStoreMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("US0002", LaundryMediator.getInstance().getSelectedStoreId());
    }

    @Test
    public void storesRightOnABandLimitGoToTheFartherBand() throws Exception {
        // Stores placed exactly on each band limit (1000, 3000 and 10000 metres north of the
        // current position) must fall into the farther band.
        ListView aroundMe = AroundMeJobsTest.openAroundMe();
        LatLng here = LaundryMediator.getInstance().getCurrentLatLng();
        try {
            for (int metres : new int[] {1000, 3000, 10000}) {
                StoreItem store = new StoreItem("AT" + metres, "At " + metres);
                // setLongitude takes a two-element array, latitude first and longitude second.
                store.setLongitude(new String[] {String.valueOf(latitudeAt(here, metres)), String.valueOf(here.longitude)});
                LaundryMediator.getInstance().getStoreCache().addStore(store);
            }
            aroundMe.getRootView().findViewById(R.id.title_store_list).performClick();
            Activity list = AppHarness.follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(), StoreListActivity.class);
            ExpandableListAdapter adapter = ((ExpandableListView) list.findViewById(R.id.exListView)).getExpandableListAdapter();
            assertEquals(List.of("US0001"), childIds(adapter, 2));
            // AT1000 lands in group 3, not 2; AT3000 and AT10000 move out of their nearer bands in
            // the same way.
            assertEquals(List.of("AT1000"), childIds(adapter, 3));
            assertEquals(List.of("AT3000", "US0002"), childIds(adapter, 4));
            assertEquals(List.of("AT10000", "KR0001", "214005b711464c5ba01509395245e2a5", "PH0001"), childIds(adapter, 5));
        } finally {
            // Removing the added stores, rebuilding the index and resetting the filter restore the
            // shared cache for later tests.
            LaundryMediator.getInstance().getStoreCache().getAllStores().removeIf(store -> store.getStoreId().startsWith("AT"));
            LaundryMediator.getInstance().getStoreCache().rebuildIndex();
            LaundryMediator.getInstance().getStoreCache().resetFilter();
        }
    }

    private static List<String> childIds(ExpandableListAdapter adapter, int group) {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getChildrenCount(group); i++) {
            ids.add(((StoreItem) adapter.getChild(group, i)).getStoreId());
        }
        return ids;
    }

    /** The latitude due north of from at exactly the given distance, as Location measures it. */
    private static double latitudeAt(LatLng from, float metres) {
        double lo = from.latitude;
        double hi = from.latitude + 1;
        float[] distance = new float[1];
        for (int i = 0; i < 100; i++) {
            double mid = (lo + hi) / 2;
            Location.distanceBetween(from.latitude, from.longitude, mid, from.longitude, distance);
            if (distance[0] < metres) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        Location.distanceBetween(from.latitude, from.longitude, hi, from.longitude, distance);
        assertEquals(metres, distance[0], 0f);
        return hi;
    }

    @Test
    public void locationDetailCopiesTheAddressAndDialsTheStore() throws Exception {
        Activity main = AroundMeJobsTest.startMain();
        // Waits for the store list to load before the store is selected.
        AppHarness.idleUntil(() -> LaundryMediator.getInstance().getStoreCache().findStore("US0002") != null);
        StoreItem store = LaundryMediator.getInstance().getStoreCache().findStore("US0002");
        LaundryMediator.getInstance().setSelectedStore(store);
        // as the store screen opens it
        Activity detail = AppHarness.follow(new Intent(main, LocationDetailActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), LocationDetailActivity.class);
        assertEquals(store.getName(), ((TextView) detail.findViewById(R.id.text_name)).getText().toString());

        detail.findViewById(R.id.text_address1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the address dialog copies the store's simple address to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(store.getAddress().getSimpleAddress(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        detail.findViewById(R.id.text_phone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_make_call).performClick();
        Intent dial = shadowOf(detail).getNextStartedActivity();
        // ACTION_DIAL only opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + store.getPhone(), dial.getDataString());
    }

    @Test
    public void anUnknownPinIsNotAddedAndBackLeadsToTheHubWhereAStoreOpens() throws Exception {
        Activity main = AroundMeJobsTest.startMain();
        Activity pin = AppHarness.follow(new Intent(main, EnterPINCodeActivity.class), EnterPINCodeActivity.class);
        ((EditText) pin.findViewById(R.id.edDigit)).setText("999999");
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        assertEquals(0, PreferenceUtils.getAddedStoreItems().size());
        // Back starts the hub screen and finishes the PIN screen; the wait below lets more than
        // one store load first.
        pin.onBackPressed();
        Intent next = shadowOf(pin).getNextStartedActivity();
        assertTrue(pin.isFinishing());
        AppHarness.idleUntil(() -> LaundryMediator.getInstance().getStoreCache().getCount() > 1);
        Activity hub = AppHarness.follow(next, AddLocationActivity.class);
        ListView stores = hub.findViewById(R.id.list_map_location);
        StoreItem picked = (StoreItem) stores.getItemAtPosition(1);
        // Position 1 is tapped, and that item becomes the selected store as StoreMainActivity
        // opens.
        stores.performItemClick(null, 1, 1);
        assertEquals(StoreMainActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertEquals(picked, LaundryMediator.getInstance().getSelectedStore());
    }

    @Test
    public void aKnownPinAddsItsStoreAndOpensIt() throws Exception {
        Activity main = AroundMeJobsTest.startMain();
        Activity pin = AppHarness.follow(new Intent(main, EnterPINCodeActivity.class), EnterPINCodeActivity.class);
        ((EditText) pin.findViewById(R.id.edDigit)).setText("100202");
        AppHarness.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getAddedStoreItems().contains("100202"));
        assertEquals(StoreMainActivity.class.getName(), shadowOf(pin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void photoViewerPagesThroughTheStorePhotos() throws Exception {
        Activity main = AroundMeJobsTest.startMain();
        StoreItem store = new StoreItem("P1", "Photo store");
        List<StoreItem.Image> images = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            StoreItem.Image image = new StoreItem.Image();
            // Two images with the same URL are enough to page through.
            image.setUrl("local");
            images.add(image);
        }
        store.setImages(images);
        LaundryMediator.getInstance().setSelectedStore(store);
        // as the store screen opens it for its first photo
        Activity photos = AppHarness.follow(new Intent(main, PhotosActivity.class).putExtra("pos", 0), PhotosActivity.class);
        TextView page = photos.findViewById(R.id.tvPage);
        assertEquals("1/2", page.getText().toString());
        photos.findViewById(R.id.btnNextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2/2", page.getText().toString());
        // On the last photo the next button is GONE; close finishes the viewer.
        assertEquals(View.GONE, photos.findViewById(R.id.btnNextView).getVisibility());
        photos.findViewById(R.id.btn_close).performClick();
        assertTrue(photos.isFinishing());
    }
}
