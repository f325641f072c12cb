package com.lge.lglaundrymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lge.lglaundrymanager.utils.PreferenceUtils;

import laundryserver.LaundryServer;

/**
 * Runs the app as a user starts it: the stand-in server on free ports, then the launcher activity
 * with its window focused, following every activity the app starts.
 */
public final class AppHarness {
    private static LaundryServer server;
    private static final List<Activity> STARTED = new ArrayList<>();

    private AppHarness() {
    }

    /** The stand-in server of this sandbox, started once, with the app's settings pointed at it. */
    public static synchronized LaundryServer server() throws Exception {
        if (server == null) {
            System.setProperty(LaundryServer.PORT, "0");
            server = LaundryServer.fromSettings();
            server.start();
        }
        // the properties are the JVM's, shared by the sandboxes: point them at this sandbox's server
        System.setProperty("laundry.server.url", server.getBaseUrl());
        System.setProperty("laundry.mqtt.port", String.valueOf(server.getMqttPort()));
        return server;
    }

    /** Drives the main looper until the condition holds, for at most thirty seconds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.nanoTime() > deadline) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(5);
        }
    }

    /**
     * Starts the activity of the intent, focuses its window, and follows the activities it starts
     * until one is still on screen with nothing more started for three seconds; returns that one.
     */
    public static Activity follow(Intent intent) throws Exception {
        return follow(intent, null);
    }

    /**
     * Like {@link #follow(Intent)}, but done as soon as an activity of the given class is on screen
     * (at most a minute).
     */
    public static Activity follow(Intent intent, Class<? extends Activity> until) throws Exception {
        server();
        // each test is a new process for the app: its preference file cache starts empty
        java.lang.reflect.Field prefs = PreferenceUtils.class.getDeclaredField("mPrefs");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // and so is its IoT service, which holds the client id and files of the process
        java.lang.reflect.Field iot = app.iot.AwsIotService.class.getDeclaredField("instance");
        iot.setAccessible(true);
        iot.set(null, null);
        STARTED.clear();
        return followFrom(start(intent), until);
    }

    /** Like {@link #follow(Intent, Class)} from a screen already shown: follows what it starts from now on. */
    public static Activity followFrom(Activity current, Class<? extends Activity> until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long quietSince = System.nanoTime();
        long deadline = System.nanoTime() + 60_000_000_000L;
        while (System.nanoTime() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = start(next);
                quietSince = System.nanoTime();
            } else if (!current.isFinishing() && (until != null ? until.isInstance(current)
                    : System.nanoTime() - quietSince > 3_000_000_000L)) {
                return current;
            }
            Thread.sleep(5);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        controller.get().onWindowFocusChanged(true);
        STARTED.add(controller.get());
        System.out.println("screen: " + type.getSimpleName());
        return controller.get();
    }

    /**
     * Runs the action with System.exit trapped (a SecurityManager, which Java 17 still allows);
     * returns the status the app asked to exit with, or null when it did not.
     */
    @SuppressWarnings("removal")
    public static Integer exitStatus(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new ExitTrapped(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            for (Throwable t = e; t != null; t = t.getCause()) {
                if (t instanceof ExitTrapped) {
                    return ((ExitTrapped) t).status;
                }
            }
            throw e;
        } finally {
            System.setSecurityManager(previous);
        }
    }

    private static final class ExitTrapped extends SecurityException {
        final int status;

        ExitTrapped(int status) {
            super("System.exit(" + status + ")");
            this.status = status;
        }
    }

    /** The last activity of this type that follow() started since its intent, or null. */
    public static <T extends Activity> T last(Class<T> type) {
        for (int i = STARTED.size() - 1; i >= 0; i--) {
            if (type.isInstance(STARTED.get(i))) {
                return type.cast(STARTED.get(i));
            }
        }
        return null;
    }

    /**
     * Starts the app from its launcher as a user who agreed to the terms, with the permissions it
     * asks for granted or not, and follows it until a screen of the type shows.
     */
    public static Activity startAgreed(boolean permitted, Class<? extends Activity> until) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (permitted) {
            shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.CAMERA, android.Manifest.permission.POST_NOTIFICATIONS);
        }
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("agree_terms_version_id", "12")
                .putString("agree_privacy_version_id", "11").putString("onboarding_launch", "true").commit();
        return follow(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, "com.lge.lglaundrymanager.activity.IntroActivity"), until);
    }

    /** Saves what the activity shows as a PNG file. */
    public static void screenshot(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
