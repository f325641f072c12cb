/*
 * Drives the app under Robolectric from the launcher through QR scanning and checks which
 * machine's payment screen each path ends on, by reading the deviceId and storeId extras of the
 * last started intent. Each test first renders a QR code into a temp PNG with cameraSees, whose
 * path goes into a system property. It then reaches the home tab with home, which grants
 * permissions, seeds the agreement preferences and waits for store US0001 to be cached. Clicks are
 * followed screen by screen through the intents queued on the shadow application, and coverCamera
 * deletes the image after each test.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.LLWidget_qrcode;
import com.lge.lglaundrymanager.model.StoreItem;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import app.laundry.LaundryMediator;

/** Scanning a machine's QR code: both scanners, the QR widget and the add-location hub. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest {
    /** What the code on a machine holds: its store and its device. */
    private static final String WASHER_1 = "{\"storeId\":\"US0001\",\"deviceId\":\"US0001-W1\"}";
    /**
     * Granted in home on every start; the camera is granted separately there, so a test can begin
     * without it.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS};

    /**
     * JUnit makes a new instance for each test, so this field and image belong to one test only.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Null until cameraSees runs, which is what lets coverCamera skip tests that never showed a
     * code.
     */
    private File image;

    /** The camera sees a QR code holding the text. */
    private void cameraSees(String text) throws Exception {
        // Encodes the text at a requested 300 by 300; the loops use the matrix's own size, and
        // each set module becomes a black pixel (0) while the rest become white (0xFFFFFF).
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        BufferedImage picture = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                picture.setRGB(x, y, matrix.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        // createTempFile puts a random part between "code" and ".png", so every call writes a
        // fresh file rather than overwriting an earlier one.
        image = File.createTempFile("code", ".png");
        ImageIO.write(picture, "png", image);
        System.setProperty("laundry.camera.image", image.getPath());
    }

    /** A camera left running by a test sees nothing once its image is gone. */
    @After
    public void coverCamera() {
        if (image != null) {
            image.delete();
        }
    }

    /** From the launcher to the home tab of a user who agreed, with the hidden mobile-pay switch on. */
    private Activity home(boolean camera) throws Exception {
        // Granting on the shadow application makes permission checks pass, so no runtime
        // permission dialog stands between the launcher and the home tab.
        shadowOf(app).grantPermissions(LOCATION);
        if (camera) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        }
        // Mode 0 is the private mode; commit writes synchronously, so IntroActivity already sees
        // these values when the launcher intent below starts it.
        app.getSharedPreferences(app.getPackageName(), 0).edit()
                .putString("agree_terms_version_id", "12").putString("agree_privacy_version_id", "11")
                .putString("onboarding_launch", "true").putString("hidden_mobilepay", "true").commit();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(app, IntroActivity.class);
        Activity home = AppHarness.follow(launcher, SmartMainActivity.class);
        // indexOfStore gives a non-negative index once the store is cached; every scanned code
        // here names US0001, so the payment screen can only be reached after this wait.
        AppHarness.idleUntil(() -> LaundryMediator.getInstance().getStoreCache().indexOfStore("US0001") >= 0);
        return home;
    }

    /** Clicks the view and follows the screens it opens, until one of the class when given. */
    private Activity click(View view, Class<? extends Activity> until) throws Exception {
        view.performClick();
        // The intent the click started is taken from the shadow application's queue; until may be
        // null when the test only wants the scanner itself.
        return AppHarness.follow(shadowOf(app).getNextStartedActivity(), until);
    }

    /**
     * Checks that the intent targets the payment screen and carries the given deviceId and the
     * fixed store "US0001".
     */
    private static void assertPaymentFor(String deviceId, Intent payment) {
        assertEquals(DefaultPaymentDeviceInfoActivity.class.getName(), payment.getComponent().getClassName());
        assertEquals(deviceId, payment.getStringExtra("deviceId"));
        assertEquals("US0001", payment.getStringExtra("storeId"));
    }

    /** The dialog on screen says the code is not a machine's; OK closes it and scanning goes on. */
    private void assertWrongCode(Activity scanner) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.qrcode_failure_call_to_manager),
                ((TextView) dialog.findViewById(R.id.contents)).getText().toString());
        // Tapping OK must close the dialog while the scanner stays open, which is what "scanning
        // goes on" means here.
        dialog.findViewById(R.id.btn_positive).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(scanner.isFinishing());
    }

    @Test
    public void newScannerOpensThePaymentOfTheScannedMachine() throws Exception {
        cameraSees(WASHER_1);
        Activity last = click(home(true).findViewById(R.id.home_start_laundry_qr), DefaultPaymentDeviceInfoActivity.class);
        assertPaymentFor("US0001-W1", last.getIntent());
    }

    @Test
    public void newScannerWithoutCameraSendsToTheSettingsAndScansOnReturn() throws Exception {
        cameraSees(WASHER_1);
        home(false).findViewById(R.id.home_start_laundry_qr).performClick();
        // The scanner is built by hand from the started intent, so the test holds its controller
        // and can drive pause and resume itself.
        ActivityController<NewScanQRCodeActivity> scanner =
                Robolectric.buildActivity(NewScanQRCodeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // A denied CAMERA result is delivered with request code 500, which stands for the user
        // refusing the system prompt.
        scanner.get().onRequestPermissionsResult(500, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        // Drains every queued started intent, stopping at the first null, and keeps only the
        // app-details settings ones; exactly one such intent must have been started by the
        // dialog's OK.
        List<Intent> settings = Stream.generate(shadowOf(app)::getNextStartedActivity).takeWhile(Objects::nonNull)
                .filter(intent -> Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction()))
                .collect(Collectors.toList());
        assertEquals(1, settings.size());

        // The permission is granted before the return, so the scanner finds the camera allowed
        // when it resumes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        scanner.pause();
        // The settings page is answered with RESULT_CANCELED between pause and resume, the order
        // in which a real return from another screen reaches the activity.
        shadowOf(scanner.get()).receiveResult(settings.get(0), Activity.RESULT_CANCELED, null);
        scanner.resume();
        // The scanner finishes once it has opened the payment, so its finishing marks the scan as
        // done.
        AppHarness.idleUntil(() -> scanner.get().isFinishing());
        assertPaymentFor("US0001-W1", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void oldScannerPaysForTheMachinePickedOnTheOldStoreScreen() throws Exception {
        // The camera shows washer W2, while the store screen's quick start below picks a machine
        // on its own.
        cameraSees("{\"storeId\":\"US0001\",\"deviceId\":\"US0001-W2\"}");
        home(true);
        StoreItem store = LaundryMediator.getInstance().getStoreCache().findStore("US0001");
        LaundryMediator.getInstance().setSelectedStore(store);
        Activity screen = AppHarness.follow(new Intent(app, StoreMainActivity.class), StoreMainActivity.class);
        // Quick start needs a free washer, so the test waits until the adapter counts at least one
        // available.
        AppHarness.idleUntil(() -> store.getWasherListAdapter().countAvailable() > 0);
        screen.findViewById(R.id.quick_start).performClick();
        Activity last = click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive), DefaultPaymentDeviceInfoActivity.class);
        // quick start picked the first free washer, W1 (W2 is washing): that one is paid for, not the scanned W2
        assertPaymentFor("US0001-W1", last.getIntent());
    }

    @Test
    public void aCodeThatIsNotTheAppsShowsItsMessageAndTheFirstFlashTapTurnsItOnOnBothScanners() throws Exception {
        // A URL is a valid QR code but not a machine's, so both scanners must show the wrong-code
        // dialog.
        cameraSees("https://example.com/menu");
        Activity scanner = click(home(true).findViewById(R.id.home_start_laundry_qr), null);
        assertEquals(NewScanQRCodeActivity.class, scanner.getClass());
        assertWrongCode(scanner);
        scanner.findViewById(R.id.btn_flash).performClick();
        // The new scanner's flash state is read from the content description of rvBtn_flash, which
        // must start with the "on" string after one tap.
        assertTrue(scanner.findViewById(R.id.rvBtn_flash).getContentDescription().toString().startsWith(app.getString(R.string.on)));

        Activity hub = AppHarness.follow(new Intent(app, AddLocationActivity.class), AddLocationActivity.class);
        scanner = click(hub.findViewById(R.id.btn_scan_qr_code), null);
        assertEquals(ScanQRCodeActivity.class, scanner.getClass());
        assertWrongCode(scanner);
        scanner.findViewById(R.id.btn_flash).performClick();
        // The old scanner reports the same state differently: the description of btn_flash itself
        // ends with the toggle-on accessibility string.
        assertTrue(scanner.findViewById(R.id.btn_flash).getContentDescription().toString().endsWith(app.getString(R.string.accessibility_button_toggle_on)));
    }

    @Test
    public void qrWidgetOpensTheNewScannerThroughTheLauncherToThePayment() throws Exception {
        cameraSees(WASHER_1);
        home(true);
        // later, in a new process: no stores loaded
        LaundryMediator.getInstance().getStoreCache().reload();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        // createWidget inflates widget_qrcode for the LLWidget_qrcode provider and returns its id;
        // getViewFor then gives the inflated views to click.
        int id = shadowOf(widgets).createWidget(LLWidget_qrcode.class, R.layout.widget_qrcode);
        Activity last = click(shadowOf(widgets).getViewFor(id).findViewById(R.id.widget_qrcode), DefaultPaymentDeviceInfoActivity.class);
        assertPaymentFor("US0001-W1", last.getIntent());
    }

    @Test
    public void oldScannerAsksAgainForTheCameraRefusedOnce() throws Exception {
        // The camera is not granted, and the shadow package manager is then told that a rationale
        // should be shown for it, as after one refusal.
        home(false);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Activity hub = AppHarness.follow(new Intent(app, AddLocationActivity.class), AddLocationActivity.class);
        Activity scanner = click(hub.findViewById(R.id.btn_scan_qr_code), null);
        assertEquals(ScanQRCodeActivity.class, scanner.getClass());
        // The old scanner must have asked for the camera and for nothing else.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(scanner).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void addLocationHubScansWithTheOldScannerToThePayment() throws Exception {
        cameraSees(WASHER_1);
        home(true);
        Activity hub = AppHarness.follow(new Intent(app, AddLocationActivity.class), AddLocationActivity.class);
        Activity last = click(hub.findViewById(R.id.btn_scan_qr_code), DefaultPaymentDeviceInfoActivity.class);
        assertPaymentFor("US0001-W1", last.getIntent());
    }
}
