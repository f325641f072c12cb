/*
 * Base for the store screens, with helpers for progress and alert dialogs built by DialogFactory,
 * a network-unavailable popup, and requests for store lookup and client registration. addLocation
 * looks up a store by pin code, asks the user to confirm, saves the store to preferences and opens
 * the store main screen. On a network failure it shows the popup, and dismissing the popup repeats
 * the lookup. activityContext is set in onCreate and is used by the popup and by
 * dismissProgressDialog, so those helpers need onCreate to have run. At most one progress dialog
 * and one popup are tracked at a time.
 */
package ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.AddLocationActivity;
import com.lge.lglaundrymanager.activity.StoreMainActivity;
import com.lge.lglaundrymanager.model.AddedStoreItems;
import com.lge.lglaundrymanager.model.StoreDetailResponse;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.dialog.DialogFactory;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import com.lge.lglaundrymanager.utils.ToastUtils;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * basic activity class to use stores
 */
public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";
    public static boolean sReadyFlag = false;
    public static boolean sDebugFlag = false;

    /**
     * Points at this activity once onCreate has run; dismissProgressDialog casts it back to
     * Activity.
     */
    protected Context activityContext;

    /**
     * The one tracked progress dialog; each show dismisses the previous one before replacing it,
     * and dismissProgressDialog sets it to null.
     */
    protected Dialog progressDialog;

    /**
     * Created lazily. While it is non-null, showUnavailableNetworkPopup does nothing, so repeated
     * failures share one popup. notifyPopupDismissed sets it back to null only when a dismiss
     * callback was given.
     */
    PopupWindow unavailableNetworkPopup=null;

    /**
     * Makes the screen's toolbar its action bar; the toolbar draws its own title.
     */
    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    /**
     * Click handler for the popup's refresh button; the view argument is not used. Dismissing
     * fires the dismiss listener set in showUnavailableNetworkPopup.
     */
    private void dismissPopup(View v){
        unavailableNetworkPopup.dismiss();
    }

    /**
     * Shows a full-screen progress dialog and fetches the store detail for pinCode. Depending on
     * the answer, it then shows a not-found dialog, a confirmation dialog or the network popup.
     * retryListener and cancelListener may be null; each is checked before use.
     */
    public void addLocation(String pinCode, View.OnClickListener retryListener, View.OnClickListener cancelListener) {
        showProgressDialogAsync(DialogType.FULL_PROGRESS);

        NetworkModule.getInstance()
                .communicateThinq2()
                .getStoreDetail(pinCode).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                // The progress dialog is closed first on every response path.
                dismissProgressDialog();
                if (!response.isSuccessful()) {
                    LgeLog.d("fail add location");
                    // An unsuccessful HTTP response shows the not-found dialog: positive goes
                    // back, negative calls retryListener.
                    showAlertDialog(DialogType.ADD_LOCATION_NOTFOUND, v -> onBackPressed(), v -> {
                        if (retryListener!=null)
                            retryListener.onClick(v);});
                } else {
                    StoreDetailResponse storeDetailResponse = (StoreDetailResponse) response.body();
                    // Only result code "0000" continues; any other code is only logged, and no
                    // dialog follows.
                    if("0000".equals(storeDetailResponse.getResultCode())) {
                        StoreItem row = storeDetailResponse.getResult();
                        // Snapshot of the saved pin codes, used by the inner addLocation for its
                        // duplicate check.
                        AddedStoreItems pinCodes = PreferenceUtils.getAddedStoreItems();
                        Bundle bundle = new Bundle();
                        bundle.putString("location_name", row.getName());
                        bundle.putString("location_address", row.getAddress().getSimpleAddress());

                        // The positive button runs cancelListener. The negative button runs the
                        // inner addLocation and passes retryListener as its cancelListener
                        // parameter, so confirming an already-added store ends by calling
                        // retryListener with a null view.
                        showAlertDialogWithBundle(DialogType.ADD_LOCATION_CONFIRM, v -> {
                            if (cancelListener!=null)
                                cancelListener.onClick(v);
                        }, v -> addLocation(row, pinCodes, retryListener, v), bundle);

                    } else {
                        LgeLog.d("Invalid store info");
                    }
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.e("addLocation fail - " + t.getMessage(), t.getMessage());

                // The popup's dismiss callback repeats the whole lookup with the same arguments.
                // BaseActivity.this is required because this anonymous class declares its own
                // addLocation, which hides the outer method's name inside the class.
                showPopupOnUiThread(()->{
                    BaseActivity.this.addLocation(pinCode, retryListener, cancelListener);
                });

                dismissProgressDialog();
            }

            // A duplicate pin code shows a toast and calls the listener. For a new store,
            // preferences are read again before adding, so the saved list is the current one. Then
            // the main screen opens with this store selected and this activity finishes.
            private void addLocation(StoreItem row, AddedStoreItems pinCodes, View.OnClickListener cancelListener, View v) {
                LgeLog.d("enroll store. " + row.getPinCode());
                //if location is already added
                if (pinCodes.contains(row.getPinCode())) {
                    LgeLog.d("already exist my location");
                    ToastUtils.showToast(getApplicationContext(), getString(R.string.already_added), Toast.LENGTH_SHORT);
                    if (cancelListener != null)
                        cancelListener.onClick(null);
                } else {
                    // add new location
                    pinCodes = PreferenceUtils.getAddedStoreItems();
                    pinCodes.add(row.getPinCode());
                    PreferenceUtils.updateAddedStoreItems(pinCodes);
                    // request MainActivity refresh
                    LaundryMediator.getInstance().requestRefresh();
                    // open main, which shows the selected store: the one just added
                    LaundryMediator.getInstance().setSelectedStore(row);
                    Intent intent = new Intent(getApplicationContext(), StoreMainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    protected void openAddLocationActivity(){
        Intent intent = new Intent(getApplicationContext(), AddLocationActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an AddLocationActivity already in the task is brought
        // forward, with the activities above it cleared, instead of a new one being created.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.colorPrimaryDark));
        super.onCreate(savedInstanceState);
        activityContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // dismiss unavailable network popup
        if(unavailableNetworkPopup!=null && unavailableNetworkPopup.isShowing()) {
            // The listener is removed first so that dismissing here does not run the retry
            // callback for a destroyed activity.
            unavailableNetworkPopup.setOnDismissListener(null);
            unavailableNetworkPopup.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public AlertDialog showAlertDialog(DialogType dialogType, View.OnClickListener posCallback, View.OnClickListener negCallback) {
        return showAlertDialogWithBundle(dialogType, posCallback, negCallback, null);
    }

    public AlertDialog showAlertDialogWithBundle(DialogType dialogType, View.OnClickListener posCallback, View.OnClickListener negCallback, Bundle bundle) {
        AlertDialog alertDialog = DialogFactory.createDialog(dialogType, this, posCallback, negCallback, bundle);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alertDialog;
    }

    protected void showPopupOnUiThread(PopupWindow.OnDismissListener cb){
        // PopupWindow has to be shown on the UI thread; runOnUiThread runs the action at once if
        // already on that thread, and posts it otherwise.
        runOnUiThread(() -> {
            showUnavailableNetworkPopup(cb);
        });
    }

    private void showUnavailableNetworkPopup(PopupWindow.OnDismissListener cb) {
        // Falls back to the window's root view when the layout has no toolbar.
        View anchor = findViewById(R.id.toolbar);
        if(anchor==null) {
            anchor = getWindow().getDecorView().getRootView();
            LgeLog.d("toolbar is null");
        }

        // Builds and shows a popup only when none is tracked; otherwise the call does nothing and
        // cb is dropped.
        if(unavailableNetworkPopup == null) {
            unavailableNetworkPopup = new PopupWindow(activityContext);

            View view = getLayoutInflater().inflate(R.layout.popup_unavailable_network, null);
            unavailableNetworkPopup.setContentView(view);
            int deviceWidth = getResources().getDisplayMetrics().widthPixels;

            unavailableNetworkPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            unavailableNetworkPopup.setWidth(deviceWidth);
            unavailableNetworkPopup.setAnimationStyle(-1);
            unavailableNetworkPopup.setTouchable(true);
            unavailableNetworkPopup.setOutsideTouchable(false);
            // Not focusable and not outside-touchable, so the popup takes no key focus and touches
            // outside it do not dismiss it; the refresh button closes it.
            unavailableNetworkPopup.setFocusable(false);
            unavailableNetworkPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View viewRefreshBtn = view.findViewById(R.id.btn_refresh);
            viewRefreshBtn.setOnClickListener(v->{
                dismissPopup(v);
            });

            // Runs the caller's callback on every dismissal except the one in onDestroy, which
            // removes this listener first.
            unavailableNetworkPopup.setOnDismissListener(()-> {notifyPopupDismissed(cb);});
            unavailableNetworkPopup.showAsDropDown(anchor);
        }
    }

    /**
     * With a null callback nothing happens, and the field keeps the old popup.
     */
    private void notifyPopupDismissed(PopupWindow.OnDismissListener cb){
        if(cb!=null){
            cb.onDismiss();
            unavailableNetworkPopup=null;
        }
    }

    protected void showProgressDialogAsync(DialogType dialogType) {
        // Posts to the main looper so it can be called from any thread; even when called on the
        // main thread, the dialog appears only after the current message finishes.
        new Handler(Looper.getMainLooper()).post(() -> showProgressDialog(dialogType));
    }

    protected void showProgressDialogWithKeyAsync(DialogType dialogType, boolean showKey) {
        new Handler(Looper.getMainLooper()).post(() -> showProgressDialogWithKeyListener(dialogType, showKey));
    }

    private void showProgressDialog(DialogType dialogType) {
        // Closes any earlier dialog so that only one is tracked.
        dismissProgressDialog();

        progressDialog = DialogFactory.createAlertDialog(dialogType, this, null, null);
        progressDialog.show();
        if (dialogType == DialogType.FULL_PROGRESS) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_dialog);
        }
    }

    private void showProgressDialogWithKeyListener(DialogType dialogType, boolean showKey) {
        dismissProgressDialog();
        progressDialog = DialogFactory.createAlertDialog(dialogType, this, null, null);
        progressDialog.show();
        // PaymentCancelListener consumes every key, so pressing back asks whether to cancel the
        // payment instead of closing the dialog.
        if (showKey) progressDialog.setOnKeyListener(new PaymentCancelListener(this));
        if (dialogType == DialogType.FULL_PROGRESS) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_dialog);
        }
    }


    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismiss is skipped while the activity is finishing or destroyed; the reference is
            // still cleared below, so a later call does not try again.
            if (!((Activity) activityContext).isFinishing() && !((Activity) activityContext).isDestroyed()) {
                try {
                    progressDialog.dismiss();
                } catch (IllegalArgumentException ex) {
                    LgeLog.d("IllegalArgumentException handling " + ex.toString());
                } catch (Exception ex) {
                    LgeLog.d("Exception handling " + ex.toString());
                } finally {
                    progressDialog = null;
                }
            }
        }
        // Clears the reference on every path, including when the dialog was not showing.
        progressDialog = null;
    }

    protected void registerDevice(String deviceId) {
        LgeLog.d(TAG, "device registering");
        // Registers this client for deviceId. On success it sets up MQTT and push for the same id;
        // errors and failures are only logged.
        NetworkModule.getInstance().communicateThinq2(deviceId).postRegisterClient().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LgeLog.d("onResponse");
                if (response.isSuccessful()) {
                    try {
                        // Calling string() consumes the body; any exception here, including one
                        // from the MQTT or push setup, is logged and swallowed.
                        LgeLog.d("registeringClientStatus " + ((ResponseBody) response.body()).string());
                        NetworkUtils.setMqttInfo(getApplicationContext(), deviceId);
                        NetworkUtils.registeringPush(getApplicationContext(), deviceId);
                    } catch (Exception e) {
                        LgeLog.e("registeringClientStatus err", e);
                    }
                } else {
                    LgeLog.w("onResponse: error - %s" + response.errorBody());
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                LgeLog.d("onFailure");
            }
        });
    }

    /**
     * Static, so it can be called without an activity; removes the entry for storeId from
     * service-phase tracking and its completed-payment alarm.
     */
    public static void notifyPaymentCompleted(String storeId) {
        LaundryMediator.getInstance().getServicePhaseStore().removeByDeviceId(storeId);
        LaundryMediator.getInstance().getPaymentAlarms().removeCompletedPayment(storeId, "completePayment");
    }

}
