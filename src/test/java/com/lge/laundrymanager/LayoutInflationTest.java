package com.lge.laundrymanager;

import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * Inflates every layout of the app with the app theme, inside a fragment-hosting activity, so
 * that view classes, their attributes, includes and fragment tags all resolve. R.layout also holds
 * the libraries' layouts; only those with a file in src/main/res are the app's.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        assertAllInflate();
    }

    @Test
    @Config(qualifiers = "land")
    public void everyLayoutInflatesInLandscape() throws Exception {
        assertAllInflate();
    }

    private static void assertAllInflate() throws IllegalAccessException {
        Set<String> own = new HashSet<>();
        File[] dirs = new File("src/main/res").listFiles((dir, name) -> name.startsWith("layout"));
        for (File dir : dirs) {
            for (String file : dir.list()) {
                own.add(file.replaceFirst("\\.xml$", ""));
            }
        }
        List<String> failures = new ArrayList<>();
        for (Field field : R.layout.class.getFields()) {
            if (!own.contains(field.getName())) {
                continue;
            }
            // a fresh host per layout: fragment tags keep their ids in the host's FragmentManager
            ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
            AppCompatActivity activity = controller.get();
            activity.setTheme(R.style.AppTheme);
            controller.setup();
            FrameLayout parent = new FrameLayout(activity);
            activity.setContentView(parent);
            try {
                activity.getLayoutInflater().inflate(field.getInt(null), parent, true);
            } catch (RuntimeException e) {
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failures.add(field.getName() + ": " + cause);
            } finally {
                controller.pause().stop().destroy();
            }
        }
        assertTrue(failures.size() + " layouts failed to inflate:\n" + String.join("\n", failures), failures.isEmpty());
    }
}
