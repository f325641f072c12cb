/*
 * Lists hidden payment transactions under a titled toolbar. onCreate sets the layout, then init
 * builds a vertical RecyclerView with dividers and a TransactionAdapter given the activity
 * context, and only then does loadTransactions fill the adapter and refresh the list.
 */
package com.lge.lglaundrymanager.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.base.BaseToolBar;

import app.laundry.ui.TransactionAdapter;
import ui.base.BaseActivity;

public class PaymentTransactionInfoActivity extends BaseActivity {

    BaseToolBar toolbar;

    TransactionAdapter adapter;

    private void init() {
        toolbar = (BaseToolBar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.title_hidden_payment_transactions);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(activityContext,
                DividerItemDecoration.VERTICAL));
        adapter = new TransactionAdapter();
        adapter.setContext(activityContext);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Needs init to have run first, because adapter is null until then.
     */
    private void loadTransactions() {
        adapter.loadHiddenTransactions();
        adapter.notifyDataSetChanged();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paymaya_transaction_info);
        // Must come after setContentView, since init looks up the toolbar and list views by id.
        init();

        loadTransactions();
    }

}
