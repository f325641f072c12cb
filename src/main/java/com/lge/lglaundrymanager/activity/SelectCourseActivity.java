/*
 * Shows one laundry machine's courses with formatted prices in a grid and, once a course is
 * chosen, opens the payment screen with its course id and price. onCreate resolves the store from
 * the shared LaundryMediator selection, or from the store cache by the storeId extra. It then
 * finds the device in the store's washer and dryer lists by the deviceId extra, falling back to
 * the mediator's selected device. setupViews builds the course list with buildCourseList for a
 * CourseAdapter, and setCourseSelection records the chosen name and price and enables the next
 * button. onClick then maps that name back to its string resource id.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.ui.CourseAdapter;
import app.laundry.ui.MinuteSpinnerAdapter;
import ui.base.BaseActivity;
import app.laundry.LaundryMediator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectCourseActivity extends BaseActivity {

    private static final String TAG = "SelectCourseActivity";
    /**
     * Evaluated once when the class loads, from the saved country code or else the default
     * locale's country, upper-cased.
     */
    private static final String COUNTRY_CODE = PreferenceUtils.getString("country_code", java.util.Locale.getDefault().getCountry()).toUpperCase();
    private String deviceId = "";
    private String deviceName = "";
    private StoreItem store;
    private DeviceItem device;
    private String storeId;
    private String storeName;
    private String phone = "";
    private String email = "";
    private JsonElement pgInfo;
    private Spinner spinner = null;
    private MinuteSpinnerAdapter minuteAdapter = null;
    private TextView courseTitleView = null;
    private TextView coursePriceView = null;
    private TextView storeNameView = null;
    private TextView emailView = null;
    private TextView phoneView = null;
    private TextView pgInfoView = null;
    private RadioGroup radioGroup = null;
    private Button positiveButton = null;
    private Button secondaryButton = null;
    private String pendingCourse = "";
    private boolean isPositiveEnabled = true;
    private boolean isNegativeEnabled = true;
    private boolean isCourseSelected = false;
    private boolean isInitialized = true;
    private int selectedIndex = 0;

    private String selectedCourseName = "";
    private String selectedCoursePrice = "";
    private double selectedPrice = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_course);

        final Intent intent = getIntent();
        deviceId = intent.getStringExtra("deviceId");
        storeId = intent.getStringExtra("storeId");
        store = LaundryMediator.getInstance().getSelectedStore() == null ? null : LaundryMediator.getInstance().getSelectedStore();

        // When no store is selected, the storeId extra is looked up in the cache, and the result,
        // possibly null, becomes the selected store.
        if (store == null && storeId != null) {
            store = LaundryMediator.getInstance().getStoreCache().findStore(storeId);
            LaundryMediator.getInstance().setSelectedStore(store);
        }

        // Null store fields are replaced by empty strings, and a null PG info by an empty JSON
        // object.
        if (store != null) {
            storeName = store.getName() == null ? "" : store.getName();
            email = store.getEmail() == null ? "" : store.getEmail();
            phone = store.getPhone() == null ? "" : store.getPhone();
            pgInfo = store.getPgInfo() == null ? new JsonObject() : store.getPgInfo();

            LgeLog.d(TAG, "Device id=" + deviceId + ", Store id=" + storeId + ", PG Info=" + pgInfo.toString());
        }

        // Find the current device
        device = findDeviceById(deviceId);
        // A device not found in the store's lists falls back to the mediator's selected device,
        // such as one set by the QR scanner; a found device becomes the selected one.
        if (device == null) {
            if (LaundryMediator.getInstance().getSelectedDevice() != null) {
                device = LaundryMediator.getInstance().getSelectedDevice();
            }
        } else {
            LaundryMediator.getInstance().setSelectedDevice(device);
        }

        setupViews();
    }

    /**
     * Searches the washer list first, then the dryer list; returns null when there is no store or
     * neither list has the id.
     */
    private DeviceItem findDeviceById(final String deviceId) {
        DeviceItem retDevice = null;
        if (store != null) {
            DeviceItem device = store.getWasherListAdapter().findDeviceById(deviceId);
            // Device is found in Washer list adapter
            if (device != null) {
                retDevice = device;
            } else {
                // Look for the device in the Dryer list adapter
                retDevice = store.getDryerListAdapter().findDeviceById(deviceId);
            }
        }
        return retDevice;
    }

    private void onBackButtonClicked(View v) {
        onBackPressed();
    }

    /**
     * Compares each course resource's text with the chosen name; with duplicate texts the last
     * match wins, and 0 is returned when nothing matches.
     */
    private int getSelectedCourseId() {
        int id = 0;

        for (int i = 0; i < device.getCourseList().length; i++) {
            LgeLog.d("return_key", "data : " + device.getCourseList()[i]);
            LgeLog.d("return_key", "data : " + activityContext.getString(device.getCourseList()[i]));
            if (selectedCourseName.equals(activityContext.getString(device.getCourseList()[i]))) {
                LgeLog.d("return_key", "same str : course name : " + selectedCourseName + "\n" +
                        "str source : " + activityContext.getString(device.getCourseList()[i]));
                id = device.getCourseList()[i];
            }
        }

        LgeLog.d("return_key", String.valueOf(id));

        return id;

    }

    private void setupViews() {
        NewBaseToolBar toolBar = findViewById(R.id.toolbar);
        setupToolbar(toolBar);

        toolBar.setTitle(R.string.select_cycle);
        toolBar.setBackButtonOnClickListener(this::onBackButtonClicked);

        final Button button = findViewById(R.id.btn_positive);
        button.setText(R.string.btn_next);

        // Each entry is a JSONObject with courseName, coursePrice and isChecked, in the device's
        // course order.
        final ArrayList courseList = buildCourseList();
        final CourseAdapter adapter = new CourseAdapter(this, courseList);

        GridView mLinear = (GridView) findViewById(R.id.vGrid);
        mLinear.setAdapter(adapter);

        mLinear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                LgeLog.d("selected_item", "pos : " + position);

                // Selection state is kept by the adapter, which toggles the tapped position.
                adapter.toggleCourse(position);

            }
        });
    }

    /**
     * When isChecked is true, the course name and price are taken from data and the next button is
     * enabled; when false, both are cleared, the button is disabled and its description is
     * prefixed with the disabled text.
     */
    public void setCourseSelection(boolean isChecked, JSONObject data) {

        if (isChecked) {
            findViewById(R.id.btn_positive).setEnabled(true);

            selectedCourseName = data.optString("courseName");
            selectedCoursePrice = data.optString("coursePrice");


            findViewById(R.id.btn_positive).setContentDescription(getString(R.string.btn_next) + " " + getString(R.string.accessibility_button));
            LgeLog.d("return_key", "current_data : " + selectedCourseName + "\n" +
                    "coursePrice : " + selectedCoursePrice);
        } else {

            findViewById(R.id.btn_positive).setEnabled(false);

            selectedCourseName = "";
            selectedCoursePrice = "";

            findViewById(R.id.btn_positive).setContentDescription(getString(R.string.disabled) + " " + getString(R.string.btn_next) + " " + getString(R.string.accessibility_button));
        }
    }

    public ArrayList buildCourseList() {
        ArrayList<JSONObject> list = new ArrayList<>();

        Locale locale = device.getLocale();
        String symbol = store.getCurrencySymbol();
        int fractionDigits = device.getCurrencyFractionDigits();
        // Format pattern with fractionDigits decimals; for example, 2 gives %.2f.
        String decimalPoint = "%." + Integer.toString(fractionDigits) + "f";

        for (int i = 0; i < device.getCourseList().length; i++) {
            JSONObject data = new JSONObject();
            // Divides the integer cost by 10 to the power fractionDigits; for example, with 2
            // digits a cost of 350 becomes 3.5 and is shown as the symbol followed by 3.50.
            double price = device.getCourseCostList()[i] / Math.pow(10d, fractionDigits);
            String strPrice;

            if (device.getCourseCostList() == null) {
                strPrice = "-";
            } else {
                // From Android N on, a device locale in KR gets digit grouping and no decimals, so
                // 12000 shows as the symbol followed by 12,000; all other cases use the
                // fixed-decimal pattern.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (locale.getCountry().equals("KR")) {
                        strPrice = symbol + new DecimalFormat("#,##0").format(price);
                    } else {
                        strPrice = symbol + String.format(decimalPoint, price);
                    }
                } else {
                    strPrice = symbol + String.format(decimalPoint, price);
                }
            }

            LgeLog.d(TAG, "Locale=" + locale.getCountry() + ", Symbol=" + symbol + ", Price=" + price + ", Fraction Digits=" + fractionDigits + ", Decimal Point=" + decimalPoint);

            try {
                data.putOpt("courseName", activityContext.getString(device.getCourseList()[i]));
                data.putOpt("coursePrice", strPrice);
                data.putOpt("isChecked", false);
            } catch (JSONException exception) {
                throw new RuntimeException(exception);
            }

            list.add(data);
        }

        return list;
    }

    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_positive) {
            // The name and the price must both be non-blank, as set by setCourseSelection. The
            // courseName extra carries the resource id from getSelectedCourseId as text, not the
            // displayed name.
            if (!selectedCourseName.trim().equals("") && selectedCourseName.length() > 0
                    && !selectedCoursePrice.trim().equals("") && selectedCoursePrice.length() > 0) {


                Intent intent = new Intent(SelectCourseActivity.this, DefaultPaymentDeviceInfoActivity.class);
                // Same flags as the scanner uses when it opens the payment screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("deviceId", device.getDeviceId());
                intent.putExtra("storeId", store.getStoreId());
                intent.putExtra("courseName", String.valueOf(getSelectedCourseId()));
                intent.putExtra("coursePrice", selectedCoursePrice);
                startActivity(intent);
            }
        }
    }
}
