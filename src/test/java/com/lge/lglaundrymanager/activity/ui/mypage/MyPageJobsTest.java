/*
 * Opens my page from the main screen's bottom navigation and checks that its settings, license and
 * feedback rows each start the expected activity or intent. Each click is checked through the
 * application's next started intent, which is taken off the queue as it is read, so every
 * assertion sees only the intent from the click just before it.
 */
package com.lge.lglaundrymanager.activity.ui.mypage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.SettingActivity;
import com.lge.lglaundrymanager.activity.SmartMainActivity;
import com.lge.lglaundrymanager.activity.TermsAndPrivacyPolicyActivity;
import com.lge.lglaundrymanager.activity.ui.home.HomeJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The my-page tab, reached from the launcher through the bottom navigation. */
@RunWith(RobolectricTestRunner.class)
public class MyPageJobsTest {

    @Test
    public void rowsOpenSettingsTermsAndFeedbackMail() throws Exception {
        SmartMainActivity main = HomeJobsTest.start("mypage");
        main.findViewById(R.id.navigation_mypage).performClick();
        AppHarness.idleUntil(() -> HomeJobsTest.shown(main) instanceof MyPageFragment);
        Application app = RuntimeEnvironment.getApplication();

        main.findViewById(R.id.settings).performClick();
        assertEquals(SettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.license).performClick();
        assertEquals(TermsAndPrivacyPolicyActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.tvFeedback).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The send intent carries a selector whose data is a bare "mailto:" URI, the usual way to
        // steer an ACTION_SEND to mail apps.
        assertEquals("mailto:", mail.getSelector().getDataString());
    }
}
