/*
 * Shows the stores held in the LaundryMediator store cache next to a grid of the user's machines
 * from its payment alarms, and offers PIN entry, QR scanning and a settings entry in the
 * navigation drawer. onCreate runs initViews, which inflates the drawer layout, routes the PIN
 * text, scan button and settings item to onClick, and binds the store list. The machine grid is
 * filled 100 ms later on the UI thread. Picking a store records it as the mediator's selected
 * store and replaces this screen with StoreMainActivity; the PIN and QR actions also close this
 * screen after launching their target.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseGridView;
import com.lge.lglaundrymanager.ui.base.BaseListView;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import ui.base.BaseActivity;
import app.laundry.LaundryMediator;
import com.google.zxing.integration.android.IntentIntegrator;

public class AddLocationActivity extends BaseActivity implements View.OnClickListener{

    private ListView mapLocationList;
    /**
     * The list's adapter is the store cache itself, so the clicked position indexes straight into
     * it. The store is put into the mediator before StoreMainActivity is started.
     */
    private void onLocationItemClick(AdapterView<?> parent, View view, int position, long id){
        LaundryMediator.getInstance().setSelectedStore(LaundryMediator.getInstance().getStoreCache().getItem(position));
        Intent intent = new Intent(getApplicationContext(),StoreMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a StoreMainActivity already in the task instead of
        // stacking a second copy on top of it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
    private void updateMyLaundryList(){
        BaseGridView list = findViewById(R.id.list_my_laundry);
        list.setAdapter(LaundryMediator.getInstance().getPaymentAlarms());
        // With no fragment hosting the list, a tap opens the machine on its store's screen.
        LaundryMediator.getInstance().getPaymentAlarms().setHost(null);

        LinearLayout layout = findViewById(R.id.layout_my_laundry);
        // The whole section is hidden when there are no entries, so an empty grid leaves no blank
        // header.
        if(LaundryMediator.getInstance().getPaymentAlarms().getCount() != 0){
            layout.setVisibility(View.VISIBLE);
        }else{
            layout.setVisibility(View.GONE);
        }

    }
    /**
     * updateMyLaundryList touches views, so it is sent to the UI thread; runOnUiThread runs it at
     * once when already there.
     */
    private void refreshMyLaundryOnUi(){
        runOnUiThread(() -> updateMyLaundryList());
    }
    private void setupLocationList(){
        mapLocationList.setAdapter(LaundryMediator.getInstance().getStoreCache());

        mapLocationList.setOnItemClickListener((parent, view, position, id) -> onLocationItemClick(parent, view, position, id));

        // Forces the list to redraw from whatever the cache holds now.
        LaundryMediator.getInstance().getStoreCache().notifyDataSetChanged();
        // A Handler built with no looper uses the calling thread's looper, which is the main
        // thread here because this runs from onCreate. The grid therefore fills 100 ms after the
        // layout is set.
        Handler handler = new Handler();
        handler.postDelayed(()->refreshMyLaundryOnUi(), 100);
    }

    private void openEnterPinCode(){
        Intent intent = new Intent(getApplicationContext(), EnterPINCodeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 43981);
        finish();
    }

    private void openScanQrCode(){
        // ZXing's IntentIntegrator launches ScanQRCodeActivity as the capture screen and accepts
        // QR codes only.
        IntentIntegrator scanAction = new IntentIntegrator(this);
        scanAction.setCaptureActivity(ScanQRCodeActivity.class);
        scanAction.setDesiredBarcodeFormats(IntentIntegrator.QR_CODE);
        scanAction.initiateScan();
        finish();
    }
    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored. Settings is opened without finishing this screen, so
        // Back returns here.
        int id = v.getId();
        if (id == R.id.tv_enter_pin_code) {
            openEnterPinCode();
        } else if (id == R.id.btn_scan_qr_code) {
            openScanQrCode();
        } else if (id == R.id.nav_setting) {
            Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back leads to StoreMainActivity only when the user has at least one added store; with
        // none, the screen simply closes.
        if(PreferenceUtils.getAddedStoreItems().size() != 0){
            Intent intent = new Intent(getApplicationContext(),StoreMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }
    void initViews() {
        setContentView(R.layout.activity_add_location_drawable);
        BaseToolBar toolBar = (BaseToolBar) findViewById(R.id.toolbar);
        setSupportActionBar(toolBar);
        toolBar.setTitle(R.string.title_activity_add_location);
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        TextView pinText = findViewById(R.id.tv_enter_pin_code);
        // ORs in the underline flag so the TextView's existing paint flags are kept.
        pinText.setPaintFlags(pinText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        pinText.setOnClickListener(this);
        findViewById(R.id.btn_scan_qr_code).setOnClickListener(this);
        // The field is typed as ListView, but the view is cast to BaseListView.
        mapLocationList = (BaseListView) findViewById(R.id.list_map_location);
        setupLocationList();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        // The settings item is looked up inside the navigation view and handled by the same
        // onClick as the other controls.
        navigationView.findViewById(R.id.nav_setting).setOnClickListener(this);
    }

}
