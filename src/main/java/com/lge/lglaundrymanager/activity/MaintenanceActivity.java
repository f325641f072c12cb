/*
 * Shows a maintenance notice passed as the serializable "data" extra and returns RESULT_OK with a
 * "finish_app" flag when confirmed. onCreate logs a manual screen view, then either binds the
 * notice or finishes at once if the extra is missing. The model's service value drives both the
 * button label and the flag: true gives an OK button and finish_app false; false gives a close-app
 * button and finish_app true. Back presses are ignored, so the confirm button is the only way to
 * leave with a result.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.MaintenanceModel;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DateUtil;

import ui.base.BaseActivity;

public class MaintenanceActivity extends BaseActivity {

    private final String tag = "MaintenanceActivity";
    private MaintenanceModel maintenanceModel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "공지");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);

        boolean hasData = getIntent().hasExtra("data");

        if (hasData) {
            maintenanceModel = (MaintenanceModel) getIntent().getSerializableExtra("data");
            bindViews();
        } else {
            finish();
        }
    }

    public void onClick(View v) {
        // Only the confirm button id triggers an action; any other view is ignored.
        if (v.getId() == R.id.btn_confirm) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        // maintenanceModel is non-null here, because the content view and its confirm button exist
        // only after bindViews has run with a model.
        intent.putExtra("finish_app", !maintenanceModel.getService());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is blocked on this screen
    }


    /**
     * On a null model it returns before setContentView, leaving the screen empty.
     */
    private void bindViews() {
        if (null == maintenanceModel) {
            return;
        }

        setContentView(R.layout.activity_maintenance);

        ((Button) findViewById(R.id.btn_confirm)).setText(maintenanceModel.getService() ?
                R.string.common_button_ok : R.string.close_app);
        ((TextView) findViewById(R.id.tvMaintenanceTitle)).setText(maintenanceModel.getTitle());
        ((TextView) findViewById(R.id.tvMaintenanceContents)).setText(maintenanceModel.getMessage());
        ((TextView) findViewById(R.id.tvInspectionTime)).setText(
                DateUtil.getDateRangeText(maintenanceModel.getStartDate(), maintenanceModel.getEndDate(),
                        getApplicationContext())
        );

        setContentDescriptions();
    }

    /**
     * The button and time descriptions are read back from the views after setText, so this must
     * run after bindViews fills them.
     */
    private void setContentDescriptions() {
        findViewById(R.id.btn_confirm).setContentDescription(((Button) findViewById(R.id.btn_confirm)).getText().toString());
        findViewById(R.id.tvMaintenanceTitle).setContentDescription(maintenanceModel.getTitle());
        findViewById(R.id.tvMaintenanceContents).setContentDescription(maintenanceModel.getMessage());
        findViewById(R.id.tvInspectionTime).setContentDescription(((TextView) findViewById(R.id.tvInspectionTime)).getText().toString());
    }

}
