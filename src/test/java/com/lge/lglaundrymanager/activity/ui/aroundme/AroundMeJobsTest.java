/*
 * Robolectric tests of the around-me tab with a simulated GPS fix. startMain seeds consent
 * preferences, grants permissions, enables GPS and simulates a location, then follows the launcher
 * to the home activity. openAroundMe opens the tab and waits until the list and the map agree.
 * field reads the tab fragment's private fields by reflection, finding the fragment as the nav
 * host's primary child. The tests check the list order, selecting a store, the favourite limit,
 * map search, the my-location button, and arriving from the store screen's map link.
 */
package com.lge.lglaundrymanager.activity.ui.aroundme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.model.StoreItem;

import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Map;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The around-me tab from the app's start, with the device standing next to the Maple Street store. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeJobsTest {

    /** Starts the app from its launcher with terms agreed, permissions granted and a location fix. */
    public static Activity startMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before launch, so start-up location and notification checks see them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").commit();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled first, so the simulated fix is reported as coming from a live
        // provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7420);
        here.setLongitude(-73.9890);
        // The fix is stamped with the current time.
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntroActivity.class.getName());
        return AppHarness.follow(launcher, SmartMainActivity.class);
    }

    public static ListView openAroundMe() throws Exception {
        Activity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.findViewById(R.id.navigation_aroundme).performClick();
        // until the list is shown and each of its stores has its marker on the map
        AppHarness.idleUntil(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getCount() > 0
                && field(main.findViewById(R.id.listView), "googleMap") != null
                && ((Map<?, ?>) field(main.findViewById(R.id.listView), "markerMap")).size() == ((ListView) main.findViewById(R.id.listView)).getCount());
        return main.findViewById(R.id.listView);
    }

    private static Object field(View inFragment, String name) {
        try {
            // Found through the activity of the view's context: the nav host fragment's primary
            // navigation child is the tab's fragment.
            AroundMeFragment fragment = (AroundMeFragment) ((FragmentActivity) inFragment.getContext()).getSupportFragmentManager()
                    .findFragmentById(R.id.nav_host_fragment).getChildFragmentManager().getPrimaryNavigationFragment();
            java.lang.reflect.Field field = AroundMeFragment.class.getDeclaredField(name);
            // The fields are private, so access is forced; a wrong name fails in getDeclaredField.
            field.setAccessible(true);
            return field.get(fragment);
        } catch (ReflectiveOperationException e) {
            // Reflection failures, including a missing field, fail the test.
            throw new AssertionError(e);
        }
    }

    @Test
    public void nearbyStoresListedNearestFirst() throws Exception {
        ListView list = openAroundMe();
        // The nearest store comes first; the loop then requires distances never to decrease, so
        // ties pass.
        assertEquals("US0001", ((StoreItem) list.getItemAtPosition(0)).getStoreId());
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(((StoreItem) list.getItemAtPosition(i - 1)).getDoubleDistance()
                    <= ((StoreItem) list.getItemAtPosition(i)).getDoubleDistance());
        }
    }

    private static View row(ListView list, int position) {
        // Child indexes count from the first visible position. When the row is off screen, the
        // adapter builds a detached view whose listeners still run on click.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        return row != null ? row : list.getAdapter().getView(position, null, list);
    }

    @Test
    public void selectingAStoreChecksItsRowAndTogglesAFavouriteUpToFive() throws Exception {
        ListView list = openAroundMe();
        StoreItem second = (StoreItem) list.getItemAtPosition(1);
        row(list, 1).findViewById(R.id.rvAroundItem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(second, LaundryMediator.getInstance().getSelectedStore());
        assertEquals(1, list.getCheckedItemPosition());

        // Moving two seconds on lets the favourite tap count as apart from earlier taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(list, 1).findViewById(R.id.btn_favoriteStore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getMyItems().getIsStore(second.getStoreId()));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // a sixth favourite is refused with a toast
        AddedMyItems mine = PreferenceUtils.getMyItems();
        // With the one just added, these four make five favourites, so the next add is the sixth
        // and is refused.
        for (String id : new String[] {"A1", "A2", "A3", "A4"}) {
            mine.addStore(id);
        }
        PreferenceUtils.updateMyItems(mine);
        StoreItem first = (StoreItem) list.getItemAtPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        row(list, 0).findViewById(R.id.btn_favoriteStore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferenceUtils.getMyItems().getIsStore(first.getStoreId()));
        // The toast uses a custom view whose text sits in R.id.text.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
        assertEquals(list.getContext().getString(R.string.max_favorite_stores), toast.getText().toString());

        // The detail icon opens the store screen, and the selected store is still the second one.
        row(list, 1).findViewById(R.id.img_detail_shop_info).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewStoreMainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(second, LaundryMediator.getInstance().getSelectedStore());
    }

    @Test
    public void searchThisAreaAfterTheMapMovesAndBackToMyLocation() throws Exception {
        ListView list = openAroundMe();
        View map = list.getRootView().findViewById(R.id.map_contents_main);
        View search = list.getRootView().findViewById(R.id.rvBtn_search_current);
        long t = SystemClock.uptimeMillis();
        // A drag from (200,200) to (400,300) over 100 ms, with all three events sharing down time
        // t as one gesture.
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 400, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 400, 300, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.getVisibility());

        list.getRootView().findViewById(R.id.btn_search_current).performClick();
        // The search button hides again once the new search has filled the list.
        AppHarness.idleUntil(() -> search.getVisibility() == View.GONE && list.getCount() > 0);

        list.getRootView().findViewById(R.id.ibt_map_current_location).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The camera target must equal the mediator's current position exactly, not just roughly.
        assertEquals(LaundryMediator.getInstance().getCurrentLatLng(), cameraTarget(list));
    }

    private static LatLng cameraTarget(ListView list) {
        return ((GoogleMap) field(list, "googleMap")).getCameraPosition().target;
    }

    @Test
    public void seeOnMapArrivesWithTheStoreSelectedAndTheSheetOpen() throws Exception {
        Activity main = startMain();
        // More than two stores must be cached before US0002 can be looked up.
        AppHarness.idleUntil(() -> LaundryMediator.getInstance().getStoreCache().getAllStores().size() > 2);
        StoreItem store = LaundryMediator.getInstance().getStoreCache().findStore("US0002");
        // as the store screen's "see on map" leaves it
        LaundryMediator.getInstance().setSelectedStore(store);
        PreferenceUtils.putString("previousactivity", "locationdetail");
        // CLEAR_TOP with SINGLE_TOP brings back the existing home activity, as when the store
        // screen sends the user back.
        Activity again = AppHarness.follow(new Intent(main, SmartMainActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP), SmartMainActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHarness.idleUntil(() -> again.findViewById(R.id.listView) != null
                && ((ListView) again.findViewById(R.id.listView)).getCheckedItemPosition() >= 0);
        ListView list = again.findViewById(R.id.listView);
        assertEquals("US0002", ((StoreItem) list.getItemAtPosition(list.getCheckedItemPosition())).getStoreId());
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, BottomSheetBehavior.from(again.findViewById(R.id.rSheet)).getState());
        // The home screen consumes the flag and leaves it empty, so a later start does not repeat
        // the jump.
        assertEquals("", PreferenceUtils.getString("previousactivity", ""));
    }
}
