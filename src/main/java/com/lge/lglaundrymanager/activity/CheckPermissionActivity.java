/*
 * Decides at launch whether to go straight to SmartMainActivity or to show a permission
 * explanation screen. It asks for location and camera permissions, plus notifications on API 33
 * and up. onCreate calls checkPermissionAndNavigate, which moves on when both location permissions
 * are held, or when a request has already been made and the system no longer offers a rationale.
 * Otherwise it inflates the explanation layout and requests the permissions when OK is tapped.
 * onRequestPermissionsResult records that a request happened, registers push only if both location
 * permissions were granted, and passes the outcome as the "hasLocationPermission" extra. Both
 * exits store "checkPermission" as previousactivity and finish.
 */
package com.lge.lglaundrymanager.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.Arrays;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.network.NetworkUtils;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import ui.base.BaseActivity;

public class CheckPermissionActivity extends BaseActivity {
	/**
	 * Matched in onRequestPermissionsResult so that only this screen's request is handled.
	 */
	private static final int PERMISSION_REQUEST_CODE = 100;

	private Button okButton;

	// POST_NOTIFICATIONS exists from API 33 (its row shows only there); below, it comes back denied.
	private String[] requiredPermissions = Arrays.copyOf(new String[]{
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,
			Manifest.permission.CAMERA,
			Manifest.permission.POST_NOTIFICATIONS
	}, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? 4 : 3);

	private void checkPermissionAndNavigate() {
		// Indices 0 and 1 are fine and coarse location on every API level, because copyOf only
		// trims the tail of the array.
		int fPermission = ContextCompat.checkSelfPermission(this, requiredPermissions[0]);
		int cPermission = ContextCompat.checkSelfPermission(this, requiredPermissions[1]);
		Intent intent = null;

		if (fPermission == PackageManager.PERMISSION_GRANTED && cPermission == PackageManager.PERMISSION_GRANTED) {
			intent = new Intent(getApplicationContext(), SmartMainActivity.class);
		} else if ("1".equals(PreferenceUtils.getString("location_permission", "0"))
				&& !ActivityCompat.shouldShowRequestPermissionRationale(this, requiredPermissions[0])) {
			// Reached when "location_permission" is "1", meaning a result already came back, and
			// the system will not show a rationale for fine location. The explanation screen is
			// skipped and the user goes on without the permission.
			intent = new Intent(getApplicationContext(), SmartMainActivity.class);
		} else {
			setContentView(R.layout.activity_new_check_permission);
			BaseToolBar toolbar = (BaseToolBar) findViewById(R.id.toolbar);
			toolbar.setTitle(R.string.app_name);
			setSupportActionBar(toolbar);
			// The toolbar becomes the action bar but is kept hidden on this screen.
			toolbar.setVisibility(View.GONE);
			// The third row describes notifications. It is shown only where POST_NOTIFICATIONS is
			// in the array, so the rows match what is requested.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				findViewById(R.id.permission_list3).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.permission_list3).setVisibility(View.GONE);
			}
			setContentDescriptions();
			okButton = findViewById(R.id.btn_check_permission_ok);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Requests the whole array at once; the answer arrives in
					// onRequestPermissionsResult tagged with PERMISSION_REQUEST_CODE.
					ActivityCompat.requestPermissions((Activity) activityContext,
							requiredPermissions,
							PERMISSION_REQUEST_CODE);
				}
			});
			// Returning keeps this screen open. The shared navigation below runs only for the two
			// branches that set intent, so it never sees a null intent.
			return;
		}

		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
		// Zero animation ids switch screens without a transition.
		overridePendingTransition(0, 0);
		PreferenceUtils.putString("previousactivity", "checkPermission");
		finish();
	}

	private void setContentDescriptions() {
		View rvIcon = findViewById(R.id.rvIcon);
		// Each description joins a title and its text with ", " so a screen reader reads them as
		// one phrase with a pause between the parts.
		rvIcon.setContentDescription(getString(R.string.app_name) + " "
				+ getString(R.string.txt_item_accessibility_app_icon));

		View permissionTitle = findViewById(R.id.permission_title);
		permissionTitle.setContentDescription(getString(R.string.permission_title) + ", ");

		View permissionTvTitle2 = findViewById(R.id.tvTitle2);
		permissionTvTitle2.setContentDescription(getString(R.string.optional_access_permission_title)
				+ ", " + getString(R.string.optional_access_permission_content_aos));

		View permission1 = findViewById(R.id.permission_list1);
		permission1.setContentDescription(getString(R.string.camera_title) + ", "
				+ getString(R.string.camera_content));
		View permission2 = findViewById(R.id.permission_list2);
		permission2.setContentDescription(getString(R.string.location_info_title) + ", "
				+ getString(R.string.location_info_content));
		View permission3 = findViewById(R.id.permission_list3);
		permission3.setContentDescription(getString(R.string.push_alarm_title) + ", "
				+ getString(R.string.push_alarm_content));
	}

	public void registerPush() {
		NetworkUtils.registeringPush(null, null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		checkPermissionAndNavigate();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] results) {
		// An interrupted request delivers empty arrays, which fail the length check, so nothing
		// happens and the explanation screen stays up.
		if (requestCode == PERMISSION_REQUEST_CODE && results.length == requiredPermissions.length) {
			boolean isPermissionGranted = true;
			// Only the first two results, the location ones, decide the flag. For example, fine
			// and coarse granted with camera denied still gives true.
			for (int i = 0; i < 2; i++) {
				if (results[i] != PackageManager.PERMISSION_GRANTED) {
					isPermissionGranted = false;
					break;
				}
			}

			// Saved whatever the outcome, so on the next launch checkPermissionAndNavigate can
			// apply its second branch.
			PreferenceUtils.putString("location_permission", "1");
			Intent intent;
			if (isPermissionGranted) {
				registerPush();
				intent = new Intent(getApplicationContext(), SmartMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("hasLocationPermission", true);
			} else {
				// Handle the case where the user denied the permission
				intent = new Intent(getApplicationContext(), SmartMainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("hasLocationPermission", false);
			}
			startActivity(intent);
			overridePendingTransition(0, 0);
			PreferenceUtils.putString("previousactivity", "checkPermission");
			finish();
		}
	}
}
