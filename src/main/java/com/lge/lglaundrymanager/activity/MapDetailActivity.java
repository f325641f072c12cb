/*
 * Shows a full-screen map of the selected store above a card with its name, address, distance and
 * washer and dryer counts. Each onResume rebinds the card and toolbar, asks for the last known
 * device location and requests the map again. onMapReady places the store marker; once the window
 * has focus, onWindowFocusChanged pads the map by the card height and centres on the store at zoom
 * 15. Store coordinates come from the two-element getLongitude() array, read as index 0 latitude
 * and index 1 longitude. Both back paths start LocationDetailActivity with SINGLE_TOP, NEW_TASK
 * and CLEAR_TOP.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.laundry.LaundryMediator;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;

import ui.base.BaseActivity;

public class MapDetailActivity extends BaseActivity implements OnMapReadyCallback {
    GoogleMap googleMap;
    SupportMapFragment mapFragment;
    BaseToolBar toolbar;
    /**
     * Stays null until a last-known location arrives; moveToCurrentLocation ignores taps until
     * then.
     */
    LatLng currentLatLng;
    FusedLocationProviderClient locationClient;
    LinearLayout shopCardContainer;
    /**
     * Pixel height of the card container from the latest focus change, used as the map's bottom
     * padding.
     */
    int cardHeight;

    /**
     * super finishes this activity, and then LocationDetailActivity is started; with CLEAR_TOP, an
     * existing instance in the task is brought forward instead of a new one being created.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        Intent intent = new Intent(getApplicationContext(), LocationDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

    }

    /**
     * Toolbar back: starts LocationDetailActivity without calling finish; CLEAR_TOP removes this
     * activity when LocationDetailActivity sits below it in the task.
     */
    private void openLocationDetail(View v) {
        Intent intent = new Intent(getApplicationContext(), LocationDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Pans to the device location while keeping the current zoom.
     */
    private void moveToCurrentLocation(View v) {
        if (currentLatLng == null) {
            return;
        }
        CameraUpdate zoom = CameraUpdateFactory.newLatLng(currentLatLng);
        googleMap.animateCamera(zoom);
    }

    /**
     * For example, {"37.5", "127.0"} becomes LatLng(37.5, 127.0); a value that is not numeric
     * throws NumberFormatException.
     */
    private void moveToMarkerLocation(View v) {
        double lat = Double.parseDouble(LaundryMediator.getInstance().getSelectedStore().getLongitude()[0]);
        double lon = Double.parseDouble(LaundryMediator.getInstance().getSelectedStore().getLongitude()[1]);
        LatLng marker = new LatLng(lat, lon);
        CameraUpdate zoom = CameraUpdateFactory.newLatLng(marker);
        googleMap.animateCamera(zoom);
    }

    /**
     * Only the layout is set here; the card and map are bound in onResume so that they refresh
     * each time the screen returns.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_detail_main);
    }

    // Fetches the device location when location permission is granted
    private void requestLocationUpdates() {
        // Asks once for the last known location instead of continuous updates. The listener is
        // scoped to this activity, and a null result is ignored in updateLocation.
        locationClient = LocationServices.getFusedLocationProviderClient(this);

        if(LaundryMediator.getInstance().hasLocationPermission()) {
            locationClient.getLastLocation().addOnSuccessListener(this, location -> updateLocation((Location) location));
        }
    }

    private void updateLocation(Location location) {
        if (null == location) {
            return;
        }
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();
        currentLatLng = new LatLng(latitude, longitude);
    }

    /**
     * Disables the toolbar's refresh, option and find-address buttons and sends its back button to
     * openLocationDetail.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        toolbar.setTitle(LaundryMediator.getInstance().getSelectedStore().getName());
        toolbar.setRefreshButtonEnabled(false);
        toolbar.setOptionButtonEnabled(false);
        toolbar.setFindAddressButtonEnabled(false);
        toolbar.setFindAddressButtonEnabled(false);

        toolbar.setBackButtonOnClickListener(this::openLocationDetail);
    }

    /**
     * Clearing the map first means repeated onMapReady calls, one for each onResume, leave a
     * single store marker.
     */
    private void addStoreMarker(){

        double lat = Double.parseDouble(LaundryMediator.getInstance().getSelectedStore().getLongitude()[0]);
        double lon = Double.parseDouble(LaundryMediator.getInstance().getSelectedStore().getLongitude()[1]);
        LatLng center = new LatLng(lat, lon);
        MarkerOptions marker = new MarkerOptions();
        marker.position(center);
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_marker_s));
        googleMap.clear();
        googleMap.addMarker(marker);
    }

    private void bindShopCard() {
        LinearLayout washerDryerCountLayout;
        TextView tvShopName, tvShopAddress, tvDistance, tvWasherAvailDetailTotal, tvDryerAvailDetailTotal,
                tvWasherAvailableCntDetail, tvDryerAvaialbleCntDetail;
        ImageButton iBtCurrentLocation = null;
        ImageButton iBtMarkerLocation = null;

        setupToolbar();
        shopCardContainer = (LinearLayout) findViewById(R.id.laundry_shop_card_detail_container);

        washerDryerCountLayout = (LinearLayout) findViewById(R.id.layout_washer_dryer_count);
        tvShopName = (TextView) findViewById(R.id.tv_map_card_shop_detail_name);
        tvShopAddress = (TextView) findViewById(R.id.tv_map_card_detail_address);
        tvDistance = (TextView) findViewById(R.id.tv_map_card_detail_distance);
        tvWasherAvailDetailTotal = (TextView) findViewById(R.id.tv_map_card_washer_detail_total);
        tvDryerAvailDetailTotal = (TextView) findViewById(R.id.tv_map_card_dryer_detail_total);
        tvWasherAvailableCntDetail = (TextView) findViewById(R.id.tv_map_card_washer_detail_avail);
        tvDryerAvaialbleCntDetail = (TextView) findViewById(R.id.tv_map_card_dryer_detail_avail);
        iBtCurrentLocation = (ImageButton) findViewById(R.id.ibt_map_detail_current_location);
        // Without location permission the current-location button is hidden, since there would be
        // no position to move to.
        if (!LaundryMediator.getInstance().hasLocationPermission()) {
            iBtCurrentLocation.setVisibility(View.GONE);
        } else {
            iBtCurrentLocation.setVisibility(View.VISIBLE);
        }

        iBtMarkerLocation = (ImageButton) findViewById(R.id.ibt_map_detail_marker_location);
        iBtMarkerLocation.setVisibility(View.VISIBLE);
        iBtCurrentLocation.setOnClickListener(this::moveToCurrentLocation);
        iBtMarkerLocation.setOnClickListener(this::moveToMarkerLocation);

        tvDistance.setText(LaundryMediator.getInstance().getSelectedStore().getDistance());
        tvShopName.setText(LaundryMediator.getInstance().getSelectedStore().getName());
        tvShopAddress.setText(LaundryMediator.getInstance().getSelectedStore().getAddress().getSimpleAddress());

        // Both arrays are read as index 0 = available and index 1 = total. The count row is hidden
        // when either is null.
        if (LaundryMediator.getInstance().getSelectedStore().getWashers() == null || LaundryMediator.getInstance().getSelectedStore().getDryers() == null) {
            washerDryerCountLayout.setVisibility(View.GONE);
        } else {
            tvWasherAvailDetailTotal.setText(LaundryMediator.getInstance().getSelectedStore().getWashers()[1]);
            tvDryerAvailDetailTotal.setText(LaundryMediator.getInstance().getSelectedStore().getDryers()[1]);
            tvWasherAvailableCntDetail.setText(LaundryMediator.getInstance().getSelectedStore().getWashers()[0]);
            tvDryerAvaialbleCntDetail.setText(LaundryMediator.getInstance().getSelectedStore().getDryers()[0]);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        bindShopCard();

        LocationRequest locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setInterval(1000)
                .setFastestInterval(500);
        new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        requestLocationUpdates();

        // Requested on every resume, so onMapReady and addStoreMarker run again each time.
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_detail);
        mapFragment.getMapAsync(this);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The map's built-in location button is hidden in favour of the card's button; the blue
        // location dot is enabled only with permission.
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        if (LaundryMediator.getInstance().hasLocationPermission()) {
            this.googleMap.setMyLocationEnabled(true);
        }
        addStoreMarker();
        // A window that took focus before the map arrived is padded and centred now.
        if (hasWindowFocus()) {
            onWindowFocusChanged(true);
        }
    }

    /**
     * View heights are 0 before layout, so the card height is read here, once the window has
     * focus, and passed as the last argument. hasFocus is not checked, so this also runs when
     * focus is lost. Before the map arrives there is nothing to pad; onMapReady calls this again.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        shopCardContainer = (LinearLayout) findViewById(R.id.laundry_shop_card_detail_container);
        cardHeight = shopCardContainer.getHeight();
        if (googleMap == null) {
            return;
        }
        // Bottom padding shifts the camera centre above the card. For example, a 600 px card on a
        // 2000 px map puts the centre at y 700.
        googleMap.setPadding(0, 0, 0, cardHeight);

        double lat = Double.parseDouble(LaundryMediator.getInstance().getSelectedStore().getLongitude()[0]);
        double lon = Double.parseDouble(LaundryMediator.getInstance().getSelectedStore().getLongitude()[1]);
        LatLng center = new LatLng(lat, lon);
        MarkerOptions marker = new MarkerOptions();
        marker.position(center);
        CameraUpdate zoom = CameraUpdateFactory.newLatLng(center);
        // moveCamera sets zoom 15 at once; the animateCamera that follows targets the same point
        // and keeps that zoom.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(center, 15));
        googleMap.animateCamera(zoom);
    }


}
