/*
 * Builds a fixed list of fourteen hidden-menu entries from string resources and shows them in a
 * ListView through HiddenMenuListViewAdapter. A tap looks up the entry by position and compares
 * its title with resource strings to choose what to open. Only two titles lead anywhere in this
 * handler: payment transaction info opens PaymentTransactionInfoActivity, and register location
 * opens EnterPINCodeActivity. Taps on the other entries do nothing here. onCreate must build the
 * list before setupToolbarAndList, because the adapter is created from menuItems.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;

import java.util.ArrayList;

import ui.base.BaseActivity;
import app.laundry.ui.HiddenMenuListViewAdapter;
import app.laundry.ui.MenuItem2;

public class HiddenMenuMainActivy extends BaseActivity {
    /**
     * Raw list of MenuItem2 entries, in the order they are displayed.
     */
    ArrayList menuItems;
    BaseToolBar toolbar;
    private ListView listView;
    private HiddenMenuListViewAdapter menuAdapter;
    private ProgressBar progressBar;

    /**
     * Entries are appended in display order. The first uses the three-argument MenuItem2
     * constructor with false; every later entry passes true plus an int from 0 to 3, read only by
     * MenuItem2 and its adapter.
     */
    public void buildMenuItems() {
        menuItems = new ArrayList();
        String string = this.getString(R.string.title_hidden_sub_device_settings_info);
        String message = this.getString(R.string.msg_hidden_sub_device_settings_info);
        MenuItem2 item = new MenuItem2(string, message, false);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_device_app_log);
        message = this.getString(R.string.msg_hidden_sub_device_app_log);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_select_connection_server);
        message = this.getString(R.string.msg_hidden_sub_select_connection_server);
        item = new MenuItem2(string, message, true, 3);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_register_Location);
        message = this.getString(R.string.msg_hidden_sub_register_Location);
        item = new MenuItem2(string, message, true, 0);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_reservation);
        message = this.getString(R.string.msg_hidden_sub_reservation);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_mobilepay);
        message = this.getString(R.string.msg_hidden_sub_mobilepay);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_mobilepaywocycleselection);
        message = this.getString(R.string.msg_hidden_sub_mobilepaywocycleselection);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_mobilepaywopayment);
        message = this.getString(R.string.msg_hidden_sub_mobilepaywopayment);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_koreanalarmsupport);
        message = this.getString(R.string.msg_hidden_sub_koreanalarmsupport);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_existing_store_info);
        message = this.getString(R.string.msg_hidden_sub_import_us_store_info);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_skip_qr_Scan);
        message = this.getString(R.string.msg_hidden_sub_skip_qr_Scan);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_payment_environment);
        message = this.getString(R.string.msg_hidden_sub_payment_environment);
        item = new MenuItem2(string, message, true, 1);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_payment_transaction_info);
        message = this.getString(R.string.msg_hidden_sub_payment_transaction_info);
        item = new MenuItem2(string, message, true, 0);
        menuItems.add(item);

        string = this.getString(R.string.title_hidden_sub_select_contry);
        message = this.getString(R.string.msg_hidden_sub_select_country);
        item = new MenuItem2(string, message, true, 2);
        menuItems.add(item);

    }

    private void setupToolbarAndList() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_hidden_main);
        listView =(ListView) this.findViewById(R.id.lv_hiddenmenu_mainlist);
        // The adapter is given the list built by buildMenuItems, so this must run after it.
        menuAdapter = new HiddenMenuListViewAdapter(this, menuItems);
        listView.setAdapter(this.menuAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            onMenuItemClick(parent, view, position, id);
        });
        progressBar = (ProgressBar)this.findViewById(R.id.progressbar);
        // Hidden from the start; nothing in this class makes it visible.
        progressBar.setVisibility(View.GONE);
    }

    private void onMenuItemClick(AdapterView pParent, View pView, int pPosition, long pId) {
        // The item comes from the adapter at the tapped position, so it always matches what the
        // row shows.
        final MenuItem2 item = (MenuItem2)pParent.getAdapter().getItem(pPosition);
        final String itemTitle = item.getTitle();
        // Matching is by localized title text, not by position, so reordering entries does not
        // change which screen opens. The two checks are independent ifs, so one tap can run both
        // only if both titles resolve to the same text.
        if (itemTitle.equals(this.getString(R.string.title_hidden_sub_payment_transaction_info))) {
            final Intent intent = new Intent(activityContext.getApplicationContext(), PaymentTransactionInfoActivity.class);
            // If the target activity is already in the task, the activities above it are cleared
            // and the existing instance receives onNewIntent instead of a new instance being
            // created.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
        }

        if (itemTitle.equals(this.getString(R.string.title_hidden_sub_register_Location))) {
            final Intent intent = new Intent(activityContext.getApplicationContext(), EnterPINCodeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
        }
    }

    @Override
    protected  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_hidden_menu_main_activy);
        this.buildMenuItems();
        this.setupToolbarAndList();
    }

    @Override
    protected  void onResume() {
        super.onResume();
    }
}
