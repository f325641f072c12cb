/*
 * Starts the app from its launcher intent through AppHarness and checks where a user ends up. A
 * first run ends on the terms screen; with terms agreed and permissions granted, the app reaches
 * the home tab. Native graphics mode lets the screenshots saved under target hold drawn pixels.
 */
package com.lge.lglaundrymanager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.NewTermsActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The app's start from its launcher, as the README's start command runs it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /**
     * This is the MAIN and LAUNCHER intent a home screen sends, aimed at IntroActivity.
     */
    private static Intent launcher() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return intent.setClassName(RuntimeEnvironment.getApplication(), IntroActivity.class.getName());
    }

    @Test
    public void firstRunEndsOnTheTerms() throws Exception {
        Activity last = AppHarness.follow(launcher(), NewTermsActivity.class);
        AppHarness.screenshot(last, new File("target/start-first-run.png"));
        assertEquals(NewTermsActivity.class, last.getClass());
    }

    @Test
    public void agreedAndPermittedEndsOnTheHomeTab() throws Exception {
        // The grants and agreement preferences go in before follow starts the app, so its first
        // screens already read them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.POST_NOTIFICATIONS);
        RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").commit();
        Activity last = AppHarness.follow(launcher(), SmartMainActivity.class);
        // The bottom navigation can still be missing when the activity is reached, so the main
        // looper is driven until it exists.
        AppHarness.idleUntil(() -> last.findViewById(R.id.nav_view) != null);
        AppHarness.screenshot(last, new File("target/start.png"));
        assertEquals(SmartMainActivity.class, last.getClass());
        BottomNavigationView nav = last.findViewById(R.id.nav_view);
        assertEquals(R.id.navigation_home, nav.getSelectedItemId());
    }
}
