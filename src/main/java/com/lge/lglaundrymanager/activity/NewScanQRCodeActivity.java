/*
 * Runs a camera preview with a barcode detector, reads each detected value as JSON holding
 * deviceId and storeId, fetches that device's monitoring data from the server, and opens the
 * payment device screen when the device can be paid and its store is in the cached store list.
 * onCreate either asks for camera permission or calls initCameraView, which builds the layout and
 * the CameraSource. onResume checks the stored country against a supported list before starting
 * the preview. Detection errors, network failures and the unsupported-country case all go through
 * sendUiMessage, whose resultPending flag lets one error dialog show until the user dismisses it.
 * Leaving the screen turns the torch off before finishing.
 */
package com.lge.lglaundrymanager.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.ui.camera.BarcodeTracker;
import com.lge.lglaundrymanager.ui.camera.BarcodeTrackerFactory;
import com.lge.lglaundrymanager.ui.camera.CameraSourcePreview;
import com.lge.lglaundrymanager.ui.camera.GraphicOverlay;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import barcode.Barcode;
import barcode.BarcodeDetector;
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

public class NewScanQRCodeActivity extends BaseActivity
    implements BarcodeTracker.BarcodeListener, View.OnClickListener {
  private static final String TAG = "NewScanQRCodeActivity";
  private CameraSource cameraSource;
  private CameraSourcePreview cameraPreview;
  private GraphicOverlay graphicOverlay;
  /**
   * Torch state shared by toggleFlash, the accessibility label and the exit paths, which call
   * toggleFlash to switch the torch off before finishing.
   */
  private boolean flashOn = false;
  private ImageButton flashButton;
  private String lastScannedValue = null;
  /**
   * Defaults until initCameraView calls updateScreenSize; startCameraSource reads the screen size
   * from DisplayUtils rather than from these fields.
   */
  private int previewWidth = 1920;
  private int previewHeight = 1080;
  private ScanResultHandler uiHandler;
  /**
   * Kept from onCreate so initCameraView can be run again later from the permission and settings
   * callbacks.
   */
  private Bundle savedBundle;
  /**
   * Ties the settings screen opened by openAppSettings to the check in onActivityResult.
   */
  private final int settingsRequestCode = 1358;

  /**
   * Shows the error dialog chosen by msg.what: 1 for a failed or unparsable server reply, 2 for a
   * rejected QR code or a non-success HTTP status, 3 for an unsupported country. Each dialog
   * listener clears resultPending; codes 1 and 3 also leave the screen, while code 2 keeps the
   * scanner open so the user can scan again.
   */
  class ScanResultHandler extends Handler {

    @Override public void handleMessage(Message msg) {
      super.handleMessage(msg);

      View.OnClickListener listener;
      NewScanQRCodeActivity context;
      DialogType type;

      switch (msg.what) {
        case 1:
          type = DialogType.ERROR_SERVER_RESPONSE;
          context = NewScanQRCodeActivity.this;
          listener = this::resetAndGoBack;
          break;
        case 2:
          type = DialogType.ERROR_QRCODE_WRONG;
          context = NewScanQRCodeActivity.this;
          listener = this::resetPending;
          break;
        case 3:
          type = DialogType.ERROR_QRCODE_NOT_SUPPORT;
          context = NewScanQRCodeActivity.this;
          listener = this::resetAndExit;
          break;
        // Codes other than 1 to 3 show no dialog.
        default:
          return;
      }

      DialogHelper.createAndShowDialog(context, type, null, listener, null);
    }

    private void resetAndGoBack(View view) {
      resultPending = false;
      onBackPressed();
    }

    private void resetPending(View view) {
      resultPending = false;
    }

    private void resetAndExit(View view) {
      resultPending = false;
      onBackPressed();
    }
  }

  // Set while a result is being handled, so further scans are ignored
  private boolean resultPending = false;

  private void updateScreenSize() {
    getResources().getDisplayMetrics();
    previewWidth = DisplayUtils.getScreenWidth(this);
    previewHeight = DisplayUtils.getScreenHeight(this);
  }

  /**
   * Builds a detector whose processor hands tracked barcodes to BarcodeTrackerFactory with this
   * activity as listener, so detections arrive in onBarcodeDetected. It then builds the
   * CameraSource but does not start it; startPreviewIfReady starts it from onResume.
   */
  private void startCameraSource(boolean autoFocus, boolean useFlash) {
    BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(activityContext)
        .setBarcodeFormats(256)
        .build();

    BarcodeTrackerFactory barcodeFactory = new BarcodeTrackerFactory(graphicOverlay, this);

    barcodeDetector.setProcessor(new Processor.Builder(barcodeFactory).build());

    // When the detector dependencies are missing, the source is still built; the only feedback to
    // the user is a toast, and only if storage is low.
    if (!barcodeDetector.isOperational()) {
      Log.w(TAG, "Detector dependencies are not yet available.");

      IntentFilter lowstorageFilter = new IntentFilter(Intent.ACTION_DEVICE_STORAGE_LOW);
      // Registering a null receiver returns the last sticky ACTION_DEVICE_STORAGE_LOW intent if
      // one is held, so a non-null result means storage is low.
      boolean hasLowStorage = registerReceiver(null, lowstorageFilter) != null;
      if (hasLowStorage) {
        Toast.makeText(this, R.string.low_storage_error, Toast.LENGTH_LONG).show();
      }
    }

    cameraSource = new CameraSource.Builder(activityContext, barcodeDetector)
        .setFacing(0)
        .setRequestedPreviewSize(DisplayUtils.getScreenHeight(this), DisplayUtils.getScreenWidth(this))
        .setRequestedFps(20.0f)
        .setFocusMode(autoFocus ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE : null)
        .setFlashMode(useFlash ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF)
        .build();
  }

  /**
   * Shown again from onActivityResult for as long as the permission stays denied after the user
   * comes back from settings.
   */
  private void showPermissionSettingsDialog() {
    DialogHelper.createAndShowDialog(this, DialogType.PERMISSION_NEED_GRANTED_OS13, null, this::openAppSettings, null);
  }

  private boolean hasFlashHardware() {
    return getApplicationContext()
        .getPackageManager()
        .hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
  }

  @SuppressLint("QueryPermissionsNeeded")
  private void openAppSettings(View view) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);

    Uri uri = Uri.fromParts("package", getPackageName(), null);
    intent.setData(uri);

    // The result comes back to onActivityResult under settingsRequestCode, which checks the camera
    // permission again.
    startActivityForResult(intent, settingsRequestCode);
  }

  private void goBack(View view) {
    onBackPressed();
  }

  /**
   * Requests the monitoring data for deviceId asynchronously through the client picked by storeId.
   * On success it stores the parsed DeviceItem and the matching cached store in LaundryMediator
   * and moves on with both ids. Transport failures and unparsable bodies send code 1. A
   * non-success status, or an exception thrown while building the call, sends code 2.
   */
  private void fetchDeviceAndStore(String deviceId, String storeId) {
    try {
      Call<ResponseBody> call = NetworkModule.getInstance()
          .communicateThinq2(storeId)
          .getDeviceMonitoring(deviceId);
      call.enqueue(new Callback<ResponseBody>() {

        @Override public void onFailure(Call<ResponseBody> call, Throwable t) {
          // isFinishing is checked on each error path because the reply can arrive after the
          // activity has started closing.
          if (!isFinishing()) {
            sendUiMessage(1);
          }
        }

        @Override public void onResponse(Call<ResponseBody> call,
            Response<ResponseBody> response) {
          if (response.isSuccessful()) {
            try {
              String json = response.body().string();
              JSONObject root = new JSONObject(json);

              Gson gson = new Gson();
              // Only the nested result object is mapped, so a body without it throws JSONException
              // and takes the code 1 path.
              DeviceItem result = gson.fromJson(
                  root.getJSONObject("result").toString(),
                  DeviceItem.class
              );

              // The device is stored before the store lookup and payment checks, so it stays
              // selected even when the checks below reject it.
              LaundryMediator.getInstance().setSelectedDevice(result);

              List<StoreItem> storeList = LaundryMediator.getInstance()
                  .getStoreCache()
                  .getAllStores();
              boolean isStoreExist = false;
              // Linear search for the first cached store whose id equals storeId; if none matches,
              // isStoreExist stays false and the scan is rejected in the else branch.
              for (int i = 0; i < storeList.size(); i++) {
                if (storeId.equals(storeList.get(i).getStoreId())) {
                  LaundryMediator.getInstance().setSelectedStore(storeList.get(i));
                  isStoreExist = true;
                  break;
                }
              }

              if (result.getPayAvailable() && isStoreExist) {
                // A device in INITIAL state skips the alarm checks. In any other state, a payment
                // alarm must exist for this device id. With zero alarms, or with alarms only for
                // other devices, the toast shows and the method returns, leaving the scanner open.
                if (!result.getState().equalsIgnoreCase("INITIAL")) {
                  if (LaundryMediator.getInstance().getPaymentAlarms().getCount() <= 0) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.no_payable_device_with_qr), Toast.LENGTH_SHORT);
                    return;
                  }

                  if (!LaundryMediator.getInstance()
                      .getPaymentAlarms()
                      .containsDevice(result.getDeviceId())) {
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.no_payable_device_with_qr), Toast.LENGTH_SHORT);
                    return;
                  }
                }

                // The torch is switched off before leaving, the same way the back paths do it.
                if (flashOn) {
                  toggleFlash();
                }

                Intent intent = new Intent(NewScanQRCodeActivity.this,
                    DefaultPaymentDeviceInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("storeId", storeId);
                startActivity(intent);

                // Finishing removes the scanner from the back stack, so leaving the payment screen
                // does not reopen the camera.
                finish();
              } else {
                LgeLog.d(TAG, "payment unavailable (payAvailable="
                    + result.getPayAvailable()
                    + ", isStoreExist="
                    + isStoreExist + ")");
                ToastUtils.showToast(getApplicationContext(), getString(R.string.no_payable_device_with_qr), Toast.LENGTH_SHORT);
                // onBackPressed also turns the torch off and finishes, following the same intro
                // check as a normal back press.
                onBackPressed();
              }
            } catch (JSONException e) {
              if (!isFinishing()) {
                sendUiMessage(1);
              }
              e.printStackTrace();
            } catch (IOException e) {
              if (!isFinishing()) {
                sendUiMessage(1);
              }
              e.printStackTrace();
            }
          } else {
            // A non-success HTTP status is reported as a wrong QR code (code 2), not as a server
            // error.
            if (!isFinishing()) {
              sendUiMessage(2);
            }
            LgeLog.e("detail storestatus is null");
          }
        }
      });
    } catch (Exception e) {
      if (!isFinishing()) {
        sendUiMessage(2);
      }
    }
  }

  /**
   * Requests with code 2 only when the system reports that no rationale is needed; for that code,
   * onRequestPermissionsResult builds the camera source once permission is granted.
   */
  private void requestCameraPermission() {
    Log.w(TAG, "Camera permission is not granted. Requesting permission");

    final String[] permissions = new String[]{android.Manifest.permission.CAMERA};

    if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
        android.Manifest.permission.CAMERA)) {
      ActivityCompat.requestPermissions(this, permissions, 2);
      return;
    }
  }

  /**
   * Creates the handler on first use and posts at most one message until a dialog listener clears
   * resultPending. For example, a server failure (1) followed by a second bad scan (2) shows only
   * the first dialog.
   */
  private void sendUiMessage(int what) {
    LgeLog.d(TAG, "sendMessageToUIHandler");
    if (uiHandler == null) {
      uiHandler = new ScanResultHandler();
    }

    if (!resultPending) {
      resultPending = true;
      uiHandler.sendEmptyMessage(what);
    }
  }

  @Override public void onPointerCaptureChanged(boolean hasCapture) {
  }

  /**
   * A non-zero availability code shows the error dialog, but the preview is still attempted. A
   * null cameraSource, as before permission is granted, skips the start. If start throws, the
   * source is released and set to null, so later calls skip it too.
   */
  private void startPreviewIfReady() {
    int code = PlayServicesAvailability.getInstance().checkAvailability(activityContext);
    if (code != 0) {
      Dialog dlg =
          PlayServicesAvailability.getInstance().getErrorDialog(this, code, 9001);
      dlg.show();
    }

    if (cameraSource != null) {
      try {
        cameraPreview.start(cameraSource, graphicOverlay);
      } catch (IOException e) {
        Log.e(TAG, "Unable to start camera source.", e);
        cameraSource.release();
        cameraSource = null;
      }
    }
  }

  /**
   * Sets up the whole screen: the toolbar, fullscreen mode in landscape or status-bar padding in
   * portrait, the flash button (hidden without flash hardware), the preview views, and the camera
   * source if permission is granted. It can run more than once, from onCreate,
   * onRequestPermissionsResult and onActivityResult, and each run sets the content view again.
   */
  public void initCameraView(Bundle savedInstanceState) {
    setContentView(R.layout.activity_scan_qrcode_new);

    NewBaseToolBar toolBar = findViewById(R.id.toolbar);
    setupToolbar(toolBar);
    toolBar.setTitle(R.string.qr_scan);

    toolBar.setBackgroundColor(getResources().getColor(R.color.transparent_70, null));
    toolBar.setBackButtonOnClickListener(this::goBack);

    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    } else {
      toolBar.setPadding(0, DisplayUtils.getStatusBarHeight(this), 0, 0);
    }

    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

    flashButton = (ImageButton) findViewById(R.id.btn_flash);
    flashButton.setOnClickListener(this);

    if (!hasFlashHardware()) {
      flashButton.setVisibility(View.GONE);
    }

    // The accessibility label reflects flashOn; toggleFlash rebuilds it the same way after each
    // change.
    findViewById(R.id.rvBtn_flash)
        .setContentDescription(
            getString(flashOn ? R.string.on : R.string.off)
                + ", " + getString(R.string.button_flash));

    updateScreenSize();

    cameraPreview = findViewById(R.id.preview);
    graphicOverlay = findViewById(R.id.graphicOverlay);

    int rc = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
    if (rc == PackageManager.PERMISSION_GRANTED) {
      startCameraSource(true, flashOn);
    } else {
      requestCameraPermission();
    }

    // Created here unless sendUiMessage already created it.
    if (uiHandler == null) {
      uiHandler = new ScanResultHandler();
    }
  }

  /**
   * Does nothing without a camera source, so flashOn can only become true while a source exists.
   */
  public void toggleFlash() {
    if (cameraSource == null) {
      return;
    }

    flashOn = !flashOn;
    cameraSource.setFlashMode(
        flashOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
    flashButton.setImageResource(flashOn ? R.drawable.btn_qr_flash_on : R.drawable.btn_qr_flash_off);

    findViewById(R.id.rvBtn_flash)
        .setContentDescription(
            getString(flashOn ? R.string.on : R.string.off)
                + ", " + getString(R.string.button_flash));
  }

  /**
   * After returning from app settings, a still-denied permission shows the settings dialog again,
   * and a granted one rebuilds the screen with the saved bundle.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == settingsRequestCode) {
      int rc = checkSelfPermission(Manifest.permission.CAMERA);
      if (rc != PackageManager.PERMISSION_GRANTED) {
        showPermissionSettingsDialog();
      } else {
        initCameraView(savedBundle);
      }
    }
  }

  @Override public void onBackPressed() {
    String nextTab = PreferenceUtils.getString("previousactivity", "");

    // Opened from the intro: go to the main screen instead of the previous one
    if (nextTab.equals("intro")) {
      // Cleared so the redirect to the main screen happens only once.
      PreferenceUtils.putString("previousactivity", "");

      Intent intent = new Intent(this, SmartMainActivity.class);
      startActivity(intent);
      // Passing zero for both animations switches to the main screen without a transition.
      overridePendingTransition(0, 0);

      if (flashOn) {
        toggleFlash();
      }
      finish();
    } else {
      super.onBackPressed();

      if (flashOn) {
        toggleFlash();
      }
      finish();
    }
  }

  @Override public void onClick(View view) {
    if (view.getId() == R.id.btn_flash) {
      toggleFlash();
    }
  }

  /**
   * Without camera permission, onCreate asks with code 500 and leaves initCameraView to
   * onRequestPermissionsResult; with permission, it builds the screen at once.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    // Set before super.onCreate so the window can extend past the screen edges, behind the status
    // bar; initCameraView pads the toolbar for this in portrait.
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

    savedBundle = savedInstanceState;
    super.onCreate(savedInstanceState);

    Bundle bundle = new Bundle();
    bundle.putString("screen_name", "QR스캔");
    AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);

    int rc = checkSelfPermission(Manifest.permission.CAMERA);
    if (rc != PackageManager.PERMISSION_GRANTED) {
      String[] permissions = new String[]{Manifest.permission.CAMERA};

      requestPermissions(permissions, 500);
    } else {
      initCameraView(savedBundle);
    }
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    if (cameraPreview != null) {
      cameraPreview.release();
    }
  }

  @Override protected void onPause() {
    super.onPause();
    // Stops the preview while paused; onResume starts it again through startPreviewIfReady.
    if (cameraPreview != null) {
      cameraPreview.stop();
    }
  }

  /**
   * Code 500 comes from onCreate and always builds the screen, also showing the settings dialog
   * when the permission is denied; in that case initCameraView may ask again with code 2. Code 2
   * only builds the camera source, and only when the permission is granted.
   */
  @Override public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    if (requestCode == 500) {
      initCameraView(savedBundle);

      if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
        showPermissionSettingsDialog();
      }
    } else if (requestCode == 2 && grantResults.length > 0
        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      startCameraSource(true, flashOn);
    }
  }

  /**
   * Compares the stored country code (default US) with the supported list. If the list lacks the
   * stored code, code 3 is sent and its dialog leaves the screen. For a supported country, the
   * store cache's filtered data is refreshed before the preview starts.
   */
  @Override protected void onResume() {
    super.onResume();

    String[] supportedCountries =
        getResources().getStringArray(R.array.qrCode_Supported_Countries);
    String currentCountry = PreferenceUtils.getString("country_code", "US");

    boolean isSupported = false;
    for (String country : supportedCountries) {
      if (currentCountry.equals(country)) {
        isSupported = true;
        break;
      }
    }

    if (isSupported) {
      LaundryMediator.getInstance().getStoreCache().makeFilteredData();
      startPreviewIfReady();
    } else {
      sendUiMessage(3);
    }
  }

  /**
   * Ignored while resultPending is set. A value that is not a JSON object, or lacks deviceId or
   * storeId, sends code 2. A value such as {"deviceId":"d1","storeId":"s1"} shows the success
   * image, announces it for accessibility and starts the fetch.
   */
  @Override public void onBarcodeDetected(Barcode barcode) {
    if (!resultPending) {
      LgeLog.d(TAG, "onBarcodeDetected : " + barcode.rawValue);
      String scannedValue = barcode.rawValue;
      try {
        JSONObject json = new JSONObject(scannedValue.toString());

        if (json.has("deviceId") && json.has("storeId")) {
          ((ImageView) findViewById(R.id.vScanning)).setImageDrawable(getDrawable(R.drawable.qr_scan_success));
          ((ImageView) findViewById(R.id.vScanning)).setContentDescription(getString(R.string.txt_item_accessibility_read_qr_code));
          ((ImageView) findViewById(R.id.vScanning)).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);

          fetchDeviceAndStore(json.get("deviceId").toString(), json.get("storeId").toString());
        } else {
          sendUiMessage(2);
        }
      } catch (JSONException e) {
        sendUiMessage(2);
      }
    }
  }
}
