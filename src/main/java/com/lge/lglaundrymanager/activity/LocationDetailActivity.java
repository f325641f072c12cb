/*
 * Shows the details of the store currently selected in LaundryMediator: its name, address, phone,
 * photos, introduction and guidance texts, optional business info and a small static map. onCreate
 * calls initViews once, and it branches on orientation. In landscape it loads three fixed photos,
 * chosen by the store's pin code, into image views; in portrait it sets up a paged photo adapter
 * and a sliding panel. Taps on the phone, address and "see location" views go through onClick to
 * open a call dialog, open a copy-address dialog, or expand the panel and scroll down. When the
 * map is ready, the camera jumps to the store and adds a marker; tapping the marker offers a
 * return to SmartMainActivity.
 */
package com.lge.lglaundrymanager.activity;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.dialog.DialogType;
import app.laundry.LaundryMediator;
import app.laundry.ui.PinCodeImagePagerAdapter;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ui.base.BaseActivity;

public class LocationDetailActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback {
    /**
     * The "see location" tap scrolls this to its bottom.
     */
    ScrollView scrollView;
    /**
     * Assigned only in portrait and stays null in landscape; onClick guards its use with the same
     * orientation check.
     */
    SlidingUpPanelLayout slidingPanel;
    /**
     * Set in onMapReady; null until the asynchronous map request completes.
     */
    GoogleMap googleMap;
    /**
     * Assigned only in portrait; the arrow handlers return early while it is null.
     */
    private ViewPager pager;
    private PinCodeImagePagerAdapter adapter;
    private ImageView storeImage1;
    private ImageView storeImage2;
    private ImageView storeImage3;
    private ImageView rightArrow;
    private ImageView leftArrow;
    private LinearLayout storeInfoLayout;
    private LinearLayout storeGuideLayout;
    private LinearLayout businessInfoLayout;
    private TextView storeInfoText;
    private TextView storeGuideText;

    /**
     * Landscape photos for any pin code other than the two special ones. loadStoreImages reads
     * indexes 0 to 2, so each photo list needs at least three entries.
     */
    private final List<Integer> defaultImages = new ArrayList<>(Arrays.asList(
            R.drawable.store1, R.drawable.store2, R.drawable.store3
    ));

    /**
     * Landscape photos used when the pin code is "929032".
     */
    private final List<Integer> pinCode929032Images = new ArrayList<>(Arrays.asList(
            R.drawable.ph_bocoho1,
            R.drawable.ph_bocoho2,
            R.drawable.ph_bocoho3
    ));

    /**
     * Landscape photos used when the pin code is "066780".
     */
    private final List<Integer> lpImages = new ArrayList<>(Arrays.asList(
            R.drawable.lp1,
            R.drawable.lp2,
            R.drawable.lp3
    ));

    /**
     * Returns the stored "country_code" preference. With no stored value it falls back to the
     * country of the context's configured locale, or to "US" when the context is null. For
     * example, a locale of en_GB with nothing stored gives "GB".
     */
    private String getCountryCode() {
        Context context=activityContext;
        String defaultLocale = Locale.US.getCountry();
        if (context != null) {
             defaultLocale = context.getResources().getConfiguration().locale.getCountry();
        }
        // initViews compares the result with "KR" case-sensitively, so the fallback is
        // upper-cased; a stored value is returned as it is.
        return PreferenceUtils.getString("country_code", defaultLocale.toUpperCase());
    }

    /**
     * Handles the three views registered in initViews by switching on the view id.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_phone) {
            showCallDialog(LaundryMediator.getInstance().getSelectedStore().getPhone(), null, null);
        } else if (id == R.id.text_address1) {
            // The store name goes into the dialog bundle, and copyAddress is passed as the
            // dialog's listener.
            Bundle b = new Bundle();
            b.putString("store_name", LaundryMediator.getInstance().getSelectedStore().getName());
            showAlertDialogWithBundle(DialogType.COPY_ADDRESS, null, this::copyAddress, b);
        } else if (id == R.id.see_location) {
            // Landscape has no sliding panel, so expansion happens only in other orientations;
            // post defers it until the view's message queue runs.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
                slidingPanel.post(new Runnable() {
                    public void run() {
                        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                    }
                });
            }
            // The scroll is delayed 200 ms so that it runs after the posted panel expansion has
            // been handled.
            scrollView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollView.fullScroll(View.FOCUS_DOWN);
                }
            }, 200);
        }
    }

    /**
     * Puts the selected store's simple address on the system clipboard as plain text labelled
     * "address". The View parameter only lets this method serve as a dialog listener.
     */
    private void copyAddress(View v) {
        ClipboardManager cm = (ClipboardManager) activityContext.getSystemService(CLIPBOARD_SERVICE);
        ClipData cd = ClipData.newPlainText("address", LaundryMediator.getInstance().getSelectedStore().getAddress().getSimpleAddress());
        cm.setPrimaryClip(cd);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Method-reference adapter that lets the toolbar back button reuse onBackPressed.
     */
    private void goBack(View v) {
        onBackPressed();
    }

    /**
     * Moves the portrait pager forward one page only while the next index is below the pager's
     * current child view count. For example, on item 1 with 3 children, next is 2 and the pager
     * moves; on item 2, next is 3 and nothing happens.
     */
    private void showNextStoreImage(View v) {
        if (pager == null) {
            return;
        }

        int next = pager.getCurrentItem() + 1;
        if (next < pager.getChildCount()) {
            pager.setCurrentItem(next);
        }
    }

    /**
     * Steps back one page, stopping at index 0; in landscape, where pager is null, it does
     * nothing.
     */
    private void showPreviousStoreImage(View v) {
        if (pager == null) {
            return;
        }

        int previous = pager.getCurrentItem() - 1;
        if (previous >= 0) {
            pager.setCurrentItem(previous);
        }
    }

    /**
     * Closes the call dialog only if it is still showing; the View argument lets it match a
     * click-listener lambda.
     */
    private static void dismissDialog(AlertDialog alertDialog, View v) {
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with "tel:" plus the selected store's phone already filled in,
     * without placing the call. The dialog is then closed.
     */
    private void callStore(AlertDialog alertDialog, View v) {
        String uri = "tel:" + LaundryMediator.getInstance().getSelectedStore().getPhone();
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
        startActivity(intent);
        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Opens the contacts app's insert screen filled with the selected store's phone, name and
     * simple address, then closes the dialog.
     */
    private void saveContact(AlertDialog alertDialog, View v) {
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
        Bundle bundle = new Bundle();
        bundle.putString(ContactsContract.Intents.Insert.PHONE, LaundryMediator.getInstance().getSelectedStore().getPhone());
        bundle.putString(ContactsContract.Intents.Insert.NAME, LaundryMediator.getInstance().getSelectedStore().getName());
        bundle.putString(ContactsContract.Intents.Insert.POSTAL, LaundryMediator.getInstance().getSelectedStore().getAddress().getSimpleAddress());
        intent.putExtras(bundle);
        startActivity(intent);

        if (alertDialog != null && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }
    }

    /**
     * Binds the landscape image views and has Glide load the list's first three resource ids into
     * them; a list with fewer than three entries throws IndexOutOfBoundsException.
     */
    private void loadStoreImages(List<Integer> images) {
        storeImage1 = (ImageView) findViewById(R.id.store_img1);
        storeImage2 = (ImageView) findViewById(R.id.store_img2);
        storeImage3 = (ImageView) findViewById(R.id.store_img3);

        Glide.with(activityContext).load(images.get(0)).into(storeImage1);
        Glide.with(activityContext).load(images.get(1)).into(storeImage2);
        Glide.with(activityContext).load(images.get(2)).into(storeImage3);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LgeLog.d("LocationDetailActivity", "in this activity");
        super.onCreate(savedInstanceState);
        initViews();
    }

    /**
     * Every getSelectedStore call here is dereferenced directly, so a store must be selected
     * before this activity is created.
     */
    private void initViews() {
        setContentView(R.layout.activity_location_detail_main);

        BaseToolBar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // The toolbar's back button routes through goBack to onBackPressed.
        toolbar.setBackButtonOnClickListener(this::goBack);
        toolbar.setTitle(R.string.title_activity_location_detail);

        String countryCode = getCountryCode();

        scrollView = (ScrollView) findViewById(R.id.scrollView);

        // Landscape picks its photo list by pin code. Because equals is called on the pin code
        // itself, it must be non-null on this path.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            String storePinCode = LaundryMediator.getInstance().getSelectedStore().getPinCode();
            List<Integer> storeImage;

            if (storePinCode.equals("929032")) {
                storeImage = pinCode929032Images;
            } else if (storePinCode.equals("066780")) {
                storeImage = lpImages;
            } else {
                storeImage = defaultImages;
            }
            loadStoreImages(storeImage);
        } else {
            // Portrait pager setup. density is 20 dp in pixels; at density 3 that gives 60 px of
            // side padding and a 30 px page margin. Because clipToPadding is off, neighbouring
            // pages show inside the padding.
            pager = (ViewPager) findViewById(R.id.pager);
            pager.setClipToPadding(false);
            int density = (int) (pager.getResources().getDisplayMetrics().density * 20);
            pager.setPadding(density, 0, density, 0);
            pager.setPageMargin(density / 2);
            adapter = new PinCodeImagePagerAdapter(activityContext);
            pager.setAdapter(adapter);
        }

        // All three views share onClick, which tells them apart by id.
        findViewById(R.id.text_phone).setOnClickListener(this);
        findViewById(R.id.see_location).setOnClickListener(this);
        findViewById(R.id.text_address1).setOnClickListener(this);

        ((TextView) findViewById(R.id.text_name)).setText(LaundryMediator.getInstance().getSelectedStore().getName());

        ((TextView) findViewById(R.id.text_address1)).setText(LaundryMediator.getInstance().getSelectedStore().getAddress().getSimpleAddress());
        ((TextView) findViewById(R.id.text_address2)).setText(LaundryMediator.getInstance().getSelectedStore().getAddress().getSimpleAddress());
        ((TextView) findViewById(R.id.text_phone)).setText(LaundryMediator.getInstance().getSelectedStore().getPhone());

        leftArrow = (ImageView) findViewById(R.id.store_image_left_arrow);
        rightArrow = (ImageView) findViewById(R.id.store_image_right_arrow);
        // Arrow listeners are attached only when the layout provides both arrow views.
        if (leftArrow != null && rightArrow != null) {
            leftArrow.setOnClickListener(this::showPreviousStoreImage);
            rightArrow.setOnClickListener(this::showNextStoreImage);
        }

        // The panel exists only in portrait. Touch is disabled, so it opens only through
        // setPanelState in onClick.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
            slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_up_location_detail);
            slidingPanel.setPanelHeight(getSlidingPanelHeight());
            slidingPanel.setTouchEnabled(false);
        }

        storeInfoLayout = (LinearLayout) findViewById(R.id.layout_store_info);
        storeGuideLayout = (LinearLayout) findViewById(R.id.layout_store_use_guidance);
        businessInfoLayout = (LinearLayout) findViewById(R.id.layout_business_info);

        // The info and guide sections are shown only for the two pin codes that also have their
        // own photos. The constant-first equals hides both sections for a null pin code instead of
        // throwing.
        String storePinCode = LaundryMediator.getInstance().getSelectedStore().getPinCode();
        if (!"929032".equals(storePinCode) && !"066780".equals(storePinCode)) {
            storeInfoLayout.setVisibility(View.GONE);
            storeGuideLayout.setVisibility(View.GONE);
        } else {
            storeInfoLayout.setVisibility(View.VISIBLE);
            storeGuideLayout.setVisibility(View.VISIBLE);
        }

        // Business info appears only when the country code is exactly "KR" and the pin code is
        // "066780". It shows fixed texts plus the store's phone and address.
        if ("KR".equals(countryCode) && "066780".equals(storePinCode)) {
            businessInfoLayout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.txt_company_name)).setText("(주)샘플세탁");
            ((TextView) findViewById(R.id.txt_identification_number)).setText("000-00-00000");
            ((TextView) findViewById(R.id.txt_representative)).setText("홍길동");
            ((TextView) findViewById(R.id.txt_phone_number)).setText(LaundryMediator.getInstance().getSelectedStore().getPhone());
            ((TextView) findViewById(R.id.txt_company_address)).setText(LaundryMediator.getInstance().getSelectedStore().getAddress().getSimpleAddress());
            ((TextView) findViewById(R.id.txt_mail_order_business_number)).setText("2021-서울-0000");
        } else {
            businessInfoLayout.setVisibility(View.GONE);
        }

        // The introduction and information texts are set even when their sections are hidden.
        storeInfoText = (TextView) findViewById(R.id.txt_store_info);
        storeInfoText.setText(LaundryMediator.getInstance().getSelectedStore().getIntroduction());

        storeGuideText = (TextView) findViewById(R.id.txt_store_use_guidance);
        storeGuideText.setText(LaundryMediator.getInstance().getSelectedStore().getInformation());

        // The map arrives asynchronously through onMapReady.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.store_map);
        mapFragment.getMapAsync(this);
    }

    /**
     * Converts with the display density. For example, density 2 turns 260 dp into 520 px.
     */
    public int dpToPx(int dp) {
        return DisplayUtils.dpToPx(activityContext, dp);
    }

    /**
     * Screen height minus 260 dp plus 30 dp. For example, 2000 px at density 2 gives 2000 - 520 +
     * 60 = 1540 px.
     */
    public int getSlidingPanelHeight() {
        return getResources().getDisplayMetrics().heightPixels - dpToPx(260) + dpToPx(30);
    }

    /**
     * Builds a custom dialog titled with phoneNumber. Its three buttons close the dialog, dial the
     * store, or save the store as a contact. The dial and save actions read the selected store's
     * phone, not phoneNumber.
     */
    public void showCallDialog(String phoneNumber,
                               View.OnClickListener negative,
                               View.OnClickListener positive) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.dialog_call_layout, null);

        TextView title = (TextView) customView.findViewById(R.id.title);
        title.setText(phoneNumber);

        Button btnNegative = (Button) customView.findViewById(R.id.btn_negative);
        TextView btnMakeCall = (TextView) customView.findViewById(R.id.btn_make_call);
        TextView btnSaveNumber = (TextView) customView.findViewById(R.id.btn_save_number);
        builder.setView(customView);

        // The dialog is created before the listeners are set so the lambdas can capture it and
        // dismiss it.
        AlertDialog dialog = builder.create();
        btnNegative.setOnClickListener(v -> dismissDialog(dialog, v));
        btnMakeCall.setOnClickListener(v -> callStore(dialog, v));
        btnSaveNumber.setOnClickListener(v -> saveContact(dialog, v));

        dialog.show();
    }

    /**
     * Centres the camera on the store at zoom 14 and adds a marker whose title joins the store
     * name with two string resources. All gestures are then disabled, so the map works as a static
     * preview.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;

        StoreItem storeItem = LaundryMediator.getInstance().getSelectedStore();

        // The null check covers only the camera and marker; gestures and the marker listener are
        // set regardless.
        if (storeItem != null) {
            CameraUpdate zoom = CameraUpdateFactory.newLatLngZoom(storeItem.getLatLng(), 14.f);
            this.googleMap.moveCamera(zoom);

            this.googleMap.addMarker(
                    new MarkerOptions()
                            .position(storeItem.getLatLng()))
                    .setTitle(LaundryMediator.getInstance().getSelectedStore().getName() + " " + getResources().getString(R.string.see_store_location)
                            + " " + getResources().getString(R.string.accessibility_button)
                    );
        }
        this.googleMap.getUiSettings().setAllGesturesEnabled(false);

        this.googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

            // Records "locationdetail" as the previous activity, then brings SmartMainActivity to
            // the top with CLEAR_TOP and SINGLE_TOP, clearing the activities above it, and
            // finishes this one.
            private void openLocationOverview(View v) {
                PreferenceUtils.putString("previousactivity", "locationdetail");
                Intent intent = new Intent(getApplicationContext(), SmartMainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }

            @Override
            public boolean onMarkerClick(Marker marker) {
                Bundle b = new Bundle();
                b.putString("store_name", LaundryMediator.getInstance().getSelectedStore().getName());
                showAlertDialogWithBundle(DialogType.MOVE_TO_MAP, null,
                        v -> openLocationOverview(v), b);
                // Returning true consumes the tap, so the map's default marker behaviour (centring
                // and opening an info window) does not run.
                return true;
            }
        });
    }
}
