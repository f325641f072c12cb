package com.lge.lglaundrymanager.activity.ui.aroundme;

import static org.junit.Assert.assertEquals;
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

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.model.StoreItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The around-me tab from the app's start, with the device standing next to the Maple Street store. */
@RunWith(RobolectricTestRunner.class)
public class AroundMeJobsTest {

    /** Starts the app from its launcher with terms agreed, permissions granted and a location fix. */
    static Activity startMain() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").commit();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(40.7420);
        here.setLongitude(-73.9890);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, IntroActivity.class.getName());
        return AppHarness.follow(launcher, SmartMainActivity.class);
    }

    static ListView openAroundMe() throws Exception {
        Activity main = startMain();
        BottomNavigationView nav = main.findViewById(R.id.nav_view);
        nav.findViewById(R.id.navigation_aroundme).performClick();
        AppHarness.idleUntil(() -> main.findViewById(R.id.listView) != null
                && ((ListView) main.findViewById(R.id.listView)).getCount() > 0);
        return main.findViewById(R.id.listView);
    }

    @Test
    public void nearbyStoresListedNearestFirst() throws Exception {
        ListView list = openAroundMe();
        assertEquals("US0001", ((StoreItem) list.getItemAtPosition(0)).getStoreId());
        for (int i = 1; i < list.getCount(); i++) {
            assertTrue(((StoreItem) list.getItemAtPosition(i - 1)).getDoubleDistance()
                    <= ((StoreItem) list.getItemAtPosition(i)).getDoubleDistance());
        }
    }
}
