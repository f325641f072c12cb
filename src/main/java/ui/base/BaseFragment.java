/*
 * Gives fragments the same helpers as BaseActivity: a tracked progress dialog posted to the main
 * looper, alert dialogs from DialogFactory shown with a transparent window background, and client
 * registration for MQTT and push. Dialogs are built on the host activity, so the fragment must be
 * attached when they are shown.
 */
package ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.dialog.DialogFactory;
import app.dialog.DialogType;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base fragment with progress and alert dialog helpers.
 */
public class BaseFragment extends Fragment {
    /**
     * Context that registerDevice passes to the MQTT and push setup.
     */
    protected Context fragmentContext;
    protected Dialog progressDialog;

    /**
     * Dismissed in onDestroyView, with its listener removed first.
     */
    PopupWindow popupWindow=null;

    public BaseFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // dismiss unavailable network popup
        if(popupWindow!=null && popupWindow.isShowing()) {
            // The listener is removed first so that its dismiss callback does not fire for a
            // destroyed view.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
        }
    }

    protected void showProgressDialogAsync(DialogType dialogType) {
        // Posted to the main looper, so the dialog appears after the current message, and
        // getActivity is read at that point, not at call time.
        new Handler(Looper.getMainLooper()).post(() -> showProgressDialog(dialogType));
    }

    private void showProgressDialog(DialogType dialogType) {
        dismissProgressDialog();

        progressDialog = DialogFactory.createAlertDialog(dialogType, getActivity(), null, null);
        progressDialog.show();
        if (dialogType == DialogType.FULL_PROGRESS) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            progressDialog.setContentView(R.layout.progress_dialog);
        }
    }

    /**
     * Unlike the activity version, this dismisses without checking whether the host activity is
     * finishing; the reference is cleared either way.
     */
    protected void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    protected void registerDevice(String deviceId) {
        // Same registration flow as in BaseActivity, using fragmentContext instead of the
        // application context.
        NetworkModule.getInstance().communicateThinq2(deviceId).postRegisterClient().enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                LgeLog.d("onResponse");
                if (response.isSuccessful()) {
                    try {
                        LgeLog.d("registeringClientStatus " + ((ResponseBody) response.body()).string());
                        NetworkUtils.setMqttInfo(fragmentContext, deviceId);
                        NetworkUtils.registeringPush(fragmentContext, deviceId);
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

    private static void noOp(){};

    protected void showPopupOnUiThread(PopupWindow.OnDismissListener cb){
        // Returns when the fragment is detached, since getActivity is null then.
        if(getActivity()==null)
            return;

        getActivity().runOnUiThread(() -> noOp());
    }

    /**
     * Uses the activity passed in and createAlertDialog without a bundle;
     * showAlertDialogWithBundle uses the host activity and createDialog instead.
     */
    public AlertDialog showAlertDialog(DialogType dialogType, Activity activity, View.OnClickListener posCallback, View.OnClickListener negCallback) {
        AlertDialog alertDialog = DialogFactory.createAlertDialog(dialogType, activity, posCallback, negCallback);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alertDialog;
    }
    public AlertDialog showAlertDialogWithBundle(DialogType dialogType, View.OnClickListener posCallback, View.OnClickListener negCallback, Bundle bundle) {
        AlertDialog alertDialog = DialogFactory.createDialog(dialogType, getActivity(), posCallback, negCallback, bundle);
        alertDialog.show();
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return alertDialog;
    }

}
