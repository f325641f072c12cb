/*
 * Scans a laundry machine's QR code with the camera and, when that machine can be paid for, opens
 * the payment screen. onCreate builds the views and, once camera permission is held, a camera
 * source whose detector reports each code to onBarcodeDetected. onResume checks the saved country
 * against a supported list before starting the preview, and onPause and onDestroy stop and release
 * it. A detected code is parsed as JSON for storeId and deviceId, the device is fetched over the
 * network, and its store is looked up in the shared store cache. Failures are posted to a Handler
 * as message 1 (server) or 2 (unreadable code), which shows the matching dialog.
 */
package com.lge.lglaundrymanager.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.ui.camera.BarcodeTracker;
import com.lge.lglaundrymanager.ui.camera.BarcodeTrackerFactory;
import com.lge.lglaundrymanager.ui.camera.CameraSourcePreview;
import com.lge.lglaundrymanager.ui.camera.GraphicOverlay;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import barcode.BarcodeDetector;
import barcode.Barcode;
import ui.base.BaseActivity;
import camera.CameraSource;
import detection.Processor;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import playservices.PlayServicesAvailability;
import com.lge.lglaundrymanager.utils.ToastUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the listener both for detected barcodes and for the flash button's clicks.
 */
public class ScanQRCodeActivity extends BaseActivity implements BarcodeTracker.BarcodeListener, View.OnClickListener {

    private static final String TAG = "ScanQRCodeActivity";

    // Request code for the Play services error dialog.
    private static final int RC_HANDLE_GMS = 9001;

    /**
     * Request code for the camera permission; onRequestPermissionsResult passes any other code on
     * to the superclass.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;

    private CameraSourcePreview preview;
    private GraphicOverlay graphicOverlay;
    private ResultHandler resultHandler;

    private ImageButton flashButton;
    /**
     * Torch state, read when the camera source is built and flipped by toggleFlash; it starts
     * false, matching the off description set in initViews.
     */
    private boolean flashOn = false;
    /**
     * Null until the permission is held, and set back to null if the preview fails to start;
     * toggleFlash and startCameraSource check for null before using it.
     */
    private CameraSource cameraSource;

    /**
     * Read from the selectedDeviceId intent extra on each onResume; when non-null this device is
     * paid for instead of the scanned one.
     */
    private String selectedDeviceId = null;

    /**
     * Requested preview size in pixels; updatePreviewSize replaces these defaults in initViews
     * before the camera source is built.
     */
    private int previewHeight = 1920;
    private int previewWidth = 1080;

    /**
     * Builds the detector and camera source but does not start them; startCameraSource does that
     * from onResume. autoFocus selects continuous-picture focus, otherwise no focus mode is set,
     * and useFlash selects torch or off.
     */
    private void createCameraSource(boolean autoFocus, boolean useFlash) {
        Context context = activityContext;

        // Detector for QR codes (format 256) whose results go to trackers built by the factory.
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).setBarcodeFormats(256).build();
        BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, this);
        barcodeDetector.setProcessor(new Processor.Builder(barcodeFactory).build());

        // The source is still built when the detector is not operational; the only extra step is a
        // low-storage toast, since registering a null receiver returns the sticky storage-low
        // intent while that state is current.
        if (!barcodeDetector.isOperational()) {
            Log.w(TAG, "Detector dependencies are not yet available.");

            // Check for low storage.
            IntentFilter lowStorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
            boolean hasLowStorage = registerReceiver(null, lowStorageFilter) != null;

            if (hasLowStorage) {
                Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
            }
        }

        // Requests the size computed by updatePreviewSize at 20 frames per second.
        cameraSource = new CameraSource.Builder(context, barcodeDetector)
                .setFacing(0)
                .setRequestedPreviewSize(previewWidth, previewHeight)
                .setRequestedFps(20.0f)
                .setFocusMode(autoFocus ? "continuous-picture" : null)
                .setFlashMode(useFlash ? "torch" : "off")
                .build();
    }

    /**
     * When false, initViews hides the flash button.
     */
    private boolean hasFlash() {
        return getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    private void onErrorBackClicked(View v) {
        onBackPressed();
    }

    private void onToolbarBackClicked(View v) {
        onBackPressed();
    }

    /**
     * Reads the store and device ids from the scanned QR code and opens the payment screen
     * when the device can be paid for.
     *
     * @param qrcode raw value of the scanned QR code
     */
    private void handleScanResult(String qrcode) {
        // Any exception before the request is queued, such as a code that is not JSON or lacks
        // storeId or deviceId, reaches the outer catch and posts message 2.
        try {
            JSONObject qrObj = new JSONObject(qrcode.toString());
            String storeId = qrObj.get("storeId").toString();
            String scannedDeviceId = qrObj.get("deviceId").toString();
            // A machine picked before the scan (quick start, the device card) is the one paid for.
            String deviceId = selectedDeviceId != null ? selectedDeviceId : scannedDeviceId;
            LgeLog.d(TAG, "Scan Result : " + qrcode);

            registerDevice(storeId);

            // The request runs asynchronously; every failure path in its callbacks posts message 1
            // unless the activity is already finishing.
            NetworkModule.getInstance()
                    .communicateThinq2(storeId)
                    .getDeviceMonitoring(deviceId)
                    .enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (!response.isSuccessful()) {
                        if (!ScanQRCodeActivity.this.isFinishing()) {
                            sendMessageToHandler(1);
                        }
                        LgeLog.e("detail storestatus is null");
                        return;
                    }

                    try {
                        // Reads the whole body as a string; a read failure goes to the IOException
                        // branch below.
                        String result = response.body().string();

                        try {
                            JSONObject jsonObj = new JSONObject(result);
                            // Only the result object of the response is mapped to a DeviceItem,
                            // and it becomes the shared selected device before the store check.
                            DeviceItem deviceItem = new Gson().fromJson(jsonObj.getJSONObject("result").toString(), DeviceItem.class);
                            LaundryMediator.getInstance().setSelectedDevice(deviceItem);

                            // Find the current store
                            boolean isStoreExist = false;
                            List<StoreItem> storeList = LaundryMediator.getInstance().getStoreCache().getAllStores();
                            // Linear search of the cached stores by id; the first match becomes
                            // the selected store.
                            for (int i = 0; i < storeList.size(); i++) {
                                if (storeId.equals(storeList.get(i).getStoreId())) {
                                    LaundryMediator.getInstance().setSelectedStore(storeList.get(i));
                                    isStoreExist = true;
                                    break;
                                }
                            }

                            // Both conditions must hold. For example, a payable device whose store
                            // is missing from the cache still gets the toast and goes back.
                            if (deviceItem.getPayAvailable() && isStoreExist) {
                                Intent intent = new Intent(ScanQRCodeActivity.this, DefaultPaymentDeviceInfoActivity.class);
                                // The same flag set is used when SelectCourseActivity opens the
                                // payment screen.
                                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                intent.putExtra("deviceId", deviceId);
                                intent.putExtra("storeId", storeId);
                                startActivity(intent);

                                finish();
                            } else {
                                LgeLog.d(TAG, "payment unavailable (payAvailable=" + deviceItem.getPayAvailable() + ", isStoreExist=" + isStoreExist + ")");

                                ToastUtils.showToast(getApplicationContext(), getString(R.string.no_payable_device_with_qr), Toast.LENGTH_SHORT);

                                // Goes back through this class's onBackPressed, which finishes the
                                // activity.
                                onBackPressed();
                            }

                        } catch (JSONException e) {
                            if (!ScanQRCodeActivity.this.isFinishing()) {
                                sendMessageToHandler(1);
                            }
                            e.printStackTrace();
                        }

                    } catch (IOException e) {
                        if (!ScanQRCodeActivity.this.isFinishing()) {
                            sendMessageToHandler(1);
                        }
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (!ScanQRCodeActivity.this.isFinishing()) {
                        sendMessageToHandler(1);
                    }
                }
            });

        } catch (Exception e) {
            if (!ScanQRCodeActivity.this.isFinishing()) {
                sendMessageToHandler(2);
            }
        }
    }

    /**
     * Created with no Looper argument, so it binds to the thread that creates it; initViews
     * creates it during onCreate, and the network callbacks reach the dialogs through it.
     */
    class ResultHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 1 shows the server-response dialog, which goes back; 2 tells that the code is not a
            // machine's and stays on the scanner.
            if (msg.what == 1) {
                showAlertDialog(DialogType.ERROR_SERVER_RESPONSE, null, this::onBackButtonClicked);
            } else if (msg.what == 2) {
                DialogHelper.createAndShowDialog(ScanQRCodeActivity.this, DialogType.ERROR_QRCODE_WRONG, null, null, null);
            }
        }

        private void onBackButtonClicked(View v) {
            onBackPressed();
        }
    }

    /**
     * Requests the camera permission, also after an earlier refusal.
     */
    private void requestCameraPermission() {
        Log.w(TAG, "Camera permission is not granted. Requesting permission");

        final String[] permissions = new String[]{Manifest.permission.CAMERA};

        // The answer arrives in onRequestPermissionsResult, which either builds the camera source
        // or goes back.
        ActivityCompat.requestPermissions(this, permissions, RC_HANDLE_CAMERA_PERM);
    }

    /**
     * Starts or restarts the camera source, if it exists.
     */
    private void startCameraSource() {
        // check that the device has play services available.
        int code = PlayServicesAvailability.getInstance().checkAvailability(
                activityContext);
        // A non-zero code means Play services is not usable; the error dialog is shown, but the
        // preview still starts if a source exists.
        if (code != 0) {
            PlayServicesAvailability.getInstance().getErrorDialog(this, code, RC_HANDLE_GMS).show();
        }

        if (cameraSource != null) {
            try {
                // On an IOException the source is released and nulled, so later calls and
                // toggleFlash do nothing until a new source is built.
                preview.start(cameraSource, graphicOverlay);
            } catch (IOException e) {
                Log.e(TAG, "Unable to start camera source.", e);
                cameraSource.release();
                cameraSource = null;
            }
        }
    }

    /**
     * Scales by the display density. For example, at density 3, 66 dp gives 198 px.
     */
    public int dpToPx(int dp) {
        return DisplayUtils.dpToPx(activityContext, dp);
    }

    /**
     * Fits the preview to the screen minus a 66 dp band; it must run before createCameraSource for
     * the size to be used.
     */
    public void updatePreviewSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();

        // Example: a 2340 px tall screen at density 3 gives 2340 - 198 = 2142 px of preview
        // height.
        previewHeight = metrics.heightPixels - dpToPx(66);
        previewWidth = metrics.widthPixels;
    }

    /**
     * Creates the handler if it is still null, then posts an empty message whose what field is the
     * event: 1 or 2.
     */
    void sendMessageToHandler(int event) {
        LgeLog.d(TAG, "sendMessageToUIHandler");
        if (resultHandler == null) {
            resultHandler = new ResultHandler();
        }

        resultHandler.sendEmptyMessage(event);
    }

    /**
     * The order matters: updatePreviewSize and the preview and overlay lookups come before
     * createCameraSource, which uses the size and passes the overlay to the tracker factory.
     */
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_scan_qrcode);

        BaseToolBar toolBar = findViewById(R.id.toolbar);
        setupToolbar(toolBar);

        toolBar.setBackButtonOnClickListener(v -> this.onToolbarBackClicked(v));
        toolBar.setTitle(R.string.title_activity_scan_qrcode);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        flashButton = findViewById(R.id.btn_flash);
        flashButton.setOnClickListener(this);

        if (!hasFlash()) {
            flashButton.setVisibility(View.GONE);
        }
        flashButton.setContentDescription(getString(R.string.button_flash) + getString(R.string.accessibility_button_toggle_off));

        updatePreviewSize();
        preview = findViewById(R.id.preview);
        graphicOverlay = findViewById(R.id.graphicOverlay);

        // Check for the camera permission before accessing the camera.  If the
        // permission is not granted yet, request permission.
        int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        // Without permission no source is built here; onRequestPermissionsResult builds it later,
        // and until then startCameraSource skips the preview.
        if (rc == PackageManager.PERMISSION_GRANTED) {
            createCameraSource(true, flashOn);
        } else {
            requestCameraPermission();
        }

        if (resultHandler == null) {
            resultHandler = new ResultHandler();
        }
    }

    /**
     * Does nothing while cameraSource is null. The flag is inverted first, and the mode, icon and
     * description follow its new value.
     */
    public void toggleFlash() {
        if (cameraSource != null) {
            flashOn = !flashOn;
            cameraSource.setFlashMode(flashOn ? "torch" : "off");
            flashButton.setImageResource(flashOn ? R.drawable.ic_flash_on : R.drawable.ic_flash_off);
            flashButton.setContentDescription(getString(R.string.button_flash) + (flashOn ? getString(R.string.accessibility_button_toggle_on) : getString(R.string.accessibility_button_toggle_off)));
        }
    }

    @Override
    public void onBackPressed() {
        // A previousactivity value of intro makes back clear that flag and open the main screen
        // with no transition, instead of the default back behaviour; both paths then finish this
        // activity.
        String previousActivity = PreferenceUtils.getString("previousactivity", "");
        if (previousActivity.equals("intro")) {
            PreferenceUtils.putString("previousactivity", "");
            startActivity(new Intent(this, SmartMainActivity.class));
            overridePendingTransition(0, 0);
        } else {
            super.onBackPressed();
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_flash) {
            toggleFlash();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews(savedInstanceState);
    }

    /**
     * Releases the camera preview.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (preview != null) {
            preview.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (preview != null) {
            preview.stop();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * Callback for the result from requesting permissions. This method
     * is invoked for every call on {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * <p>
     * An empty results array is treated as a refusal.
     * </p>
     *
     * @param requestCode  The request code passed in {@link ActivityCompat#requestPermissions(android.app.Activity, String[], int)}.
     * @param permissions  The requested permissions.
     * @param grantResults The grant results for the corresponding permissions which is either
     *                     {@link PackageManager#PERMISSION_GRANTED} or {@link PackageManager#PERMISSION_DENIED}.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != RC_HANDLE_CAMERA_PERM) {
            Log.d(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "Camera permission granted - initialize the camera source");
            // we have permission, so create the camerasource
            boolean autoFocus = true;
            // Autofocus is requested here too, as in initViews.
            createCameraSource(autoFocus, flashOn);
            return;
        }

        Log.e(TAG, "Permission not granted: results len = " + grantResults.length +
                " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

        // A refusal leaves the scanner through onBackPressed.
        onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Scanning runs only when the saved country code, which defaults to US, is in the
        // qrCode_Supported_Countries array; otherwise a dialog leads back and the camera is not
        // started.
        String[] supportedCountries = getResources().getStringArray(R.array.qrCode_Supported_Countries);
        String currentCountry = PreferenceUtils.getString("country_code", "US");
        boolean isSupportedCountry = false;

        for (String countryCode : supportedCountries) {
            if (currentCountry.equals(countryCode)) {
                isSupportedCountry = true;
                break;
            }
        }

        if (isSupportedCountry) {
            // Re-read on each resume, and the store cache's filtered data is rebuilt before the
            // camera starts.
            selectedDeviceId = getIntent().getStringExtra("selectedDeviceId");
            LaundryMediator.getInstance().getStoreCache().makeFilteredData();

            startCameraSource();
        } else {
            showAlertDialog(DialogType.ERROR_QRCODE_NOT_SUPPORT, null, this::onErrorBackClicked);
        }
    }

    @Override
    public void onBarcodeDetected(Barcode barcode) {
        LgeLog.d(TAG, "onBarcodeDetected : " + barcode.rawValue);
        // The raw text of the code is handed on as is.
        handleScanResult(barcode.rawValue);
    }
}
