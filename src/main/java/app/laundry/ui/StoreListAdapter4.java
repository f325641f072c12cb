/*
 * Lists stores from a shared store cache as cards that show washer and dryer availability and an
 * open, closed or holiday status, and opens the store's main screen on tap. The adapter keeps only
 * integer indices into the cache held by LaundryMediator. addStore and clearStores edit those
 * indices, and each bind looks the StoreItem up again by index. setContext must run before rows
 * are bound, since the view holder reads strings, colors and drawables through that context. A tap
 * logs an analytics event, then stores the chosen item in LaundryMediator and starts
 * NewStoreMainActivity unless navigation is disabled.
 */
package app.laundry.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.laundry.LaundryMediator;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter4 extends RecyclerView.Adapter {

    private final String tag = "MyStoreListAdapter";
    private Context context;
    private int blueColor;
    private int redColor;
    /**
     * When true, a tap only logs the analytics event and stays on this list.
     */
    private boolean navigationDisabled = false;

    // Indices into the store cache of the stores shown in this list
    private List storeIds = new ArrayList<>();

    public StoreListAdapter4() {
    }

    public int size() {
        return storeIds.size();
    }

    /**
     * Unboxes the stored Integer. Positions run from 0 to size() - 1 and map to whatever indices
     * were added, in insertion order; e.g. after addStore(4) then addStore(1), position 0 maps to
     * cache entry 4.
     */
    public int getStoreIndex(int position) {
        return (int) storeIds.get(position);
    }

    /**
     * Reads the id from the cache at call time, so it reflects the item the cache holds at that
     * index now.
     */
    public String getStoreId(int position) {
        int idx = getStoreIndex(position);
        return LaundryMediator.getInstance().getStoreCache().getItem(idx).getStoreId();
    }

    public void bindStore(StoreViewHolder holder, int index) {

        int idx = getStoreIndex(index);
        // The item is fetched on each bind instead of being kept in the adapter, so changes in the
        // cache show on the next bind.
        StoreItem item = LaundryMediator.getInstance().getStoreCache().getItem(idx);

        holder.bind(item, index);
        // The listener captures the item fetched for this bind; a later rebind replaces it with
        // the current one.
        holder.cardView.setOnClickListener((nul) -> {
            onStoreClicked(item, nul);
        });
    }

    private void onStoreClicked(StoreItem store, View view) {
        LgeLog.d("move_store", "called here");
        try {
            // Parameters are the store name and id, "yes" or "no" for whether it is one of the
            // user's stores, country, first address line, and washer and dryer usage with "%"
            // appended, e.g. a usage of 40 becomes "40%".
            Bundle bundle = new Bundle();
            bundle.putString("center_name", store.getName());
            bundle.putString("center_id", store.getStoreId());
            String selected = LaundryMediator.getInstance().isMyStore(store.getStoreId()) ? "yes" : "no";
            bundle.putString("wish_center", selected);
            bundle.putString("region", store.getCountry());
            bundle.putString("address", store.getAddress().getAddress1());
            bundle.putString("wash_oper_rate", LaundryMediator.getInstance().getUsagePercent(store, "washer") + "%");
            bundle.putString("dry_oper_rate", LaundryMediator.getInstance().getUsagePercent(store, "dryer") + "%");
            AnalyticsHelper.AnalyticsLogger.logEvent("select_center_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (navigationDisabled) {
            return;
        }

        // The store is stored in LaundryMediator before the activity starts, so the new screen can
        // read it from there.
        LaundryMediator.getInstance().setSelectedStore(store);
        Intent i = new Intent(view.getContext().getApplicationContext(), NewStoreMainActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing NewStoreMainActivity in the task forward
        // and removes the activities above it, instead of stacking another copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The intent is built with the application context but started from the view's own
        // context.
        view.getContext().startActivity(i);
    }

    @Override
    public StoreViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_store_list_item_new, parent, false);
        return new StoreViewHolder(v);
    }

    /**
     * Must be called before the first bind. It also resolves two colors through the given context.
     */
    public void setContext(Context context) {
        this.context = context;

        blueColor = context.getResources().getColor(R.color.blue_txt);
        redColor = this.context.getResources().getColor(R.color.red);
    }

    @Override
    public int getItemCount() {
        return this.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindStore((StoreViewHolder) holder, position);
    }


    public void addStore(int idx) {
        storeIds.add(idx);
    }

    public void clearStores() {
        storeIds.clear();
    }

    /**
     * Caches a card's child views once per inflated row; bind then fills in the texts, icons and
     * status for one StoreItem.
     */
    class StoreViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout cardView;
        private LinearLayout washerStatusLayout;
        private LinearLayout dryerStatusLayout;
        private TextView storeNameView;
        private TextView storeStatusView;
        private TextView washerTotalView;
        private TextView washerAvailableView;
        private View washerStatusView;
        private ImageView washerIcon;
        private TextView dryerTotalView;
        private TextView dryerAvailableView;
        private View dryerStatusView;
        private ImageView dryerIcon;
        private TextView washerStatusText;
        private TextView dryerStatusText;
        private View dividerView;
        private LinearLayout statusContainer;

        StoreViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.card_view);
            washerStatusLayout = v.findViewById(R.id.v_washer_status);
            dryerStatusLayout = v.findViewById(R.id.v_dryer_status);
            storeNameView = v.findViewById(R.id.storeName);
            storeStatusView = v.findViewById(R.id.storeStatus);
            washerTotalView = v.findViewById(R.id.tv_total_washer);
            washerAvailableView = v.findViewById(R.id.tv_avail_washer);
            washerStatusView = v.findViewById(R.id.tv_washer_status);
            washerIcon = v.findViewById(R.id.ic_washer);
            dryerTotalView = v.findViewById(R.id.tv_total_dryer);
            dryerAvailableView = v.findViewById(R.id.tv_avail_dryer);
            dryerStatusView = v.findViewById(R.id.tv_dryer_status);
            dryerIcon = v.findViewById(R.id.ic_dryer);
            // R.id.tv_washer_status is looked up twice, so washerStatusText and washerStatusView
            // point to the same view; the dryer views work the same way.
            washerStatusText = v.findViewById(R.id.tv_washer_status);
            dryerStatusText = v.findViewById(R.id.tv_dryer_status);
            dividerView = v.findViewById(R.id.store_devider);
            statusContainer = v.findViewById(R.id.vStoreStatus);
        }

        void bind(StoreItem store, int index) {
            // The name is shown in square brackets, e.g. "[Store A]" for a store named "Store A".
            storeNameView.setText("[" + store.getName() + "]");
            // Totals are the item counts of the store's washer and dryer list adapters.
            washerTotalView.setText("" + store.getWasherListAdapter().getCount());
            dryerTotalView.setText("" + store.getDryerListAdapter().getCount());

            int washerAvailableCnt = store.getWasherListAdapter().countAvailable();
            int dryerAvailableCnt = store.getDryerListAdapter().countAvailable();


            // Only the first row hides its divider, so no line appears above the top card.
            if (index == 0) {
                dividerView.setVisibility(View.GONE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            // A machine type counts as available only when the store has at least one such machine
            // and at least one is available. For example, 3 washers with 0 available show the
            // dimmed icon and the unavailable text.
            if (store.getWasherListAdapter().getCount() > 0 && washerAvailableCnt > 0) {
                washerStatusText.setText(context.getResources().getString(R.string.available_for_devicelist));
                washerStatusLayout.setBackgroundResource(R.drawable.bg_available);
                washerIcon.setImageDrawable(context.getResources().getDrawable((
                        R.drawable.ic_wash_device_act_small
                )));
            } else {
                washerStatusText.setText(context.getResources().getString(R.string.unavailable));
                washerStatusLayout.setBackgroundResource(R.drawable.bg_unavailable);
                washerIcon.setImageDrawable(context.getResources().getDrawable((
                        R.drawable.ic_wash_device_dim_small
                )));
            }
            if (store.getDryerListAdapter().getCount() > 0 && dryerAvailableCnt > 0) {
                dryerStatusText.setText(context.getResources().getString(R.string.available_for_devicelist));
                dryerStatusLayout.setBackgroundResource(R.drawable.bg_available);
                dryerIcon.setImageDrawable(context.getResources().getDrawable((
                        R.drawable.ic_dry_device_act_small
                )));
            } else {
                dryerStatusText.setText(context.getResources().getString(R.string.unavailable));
                dryerStatusLayout.setBackgroundResource(R.drawable.bg_unavailable);
                dryerIcon.setImageDrawable(context.getResources().getDrawable((
                        R.drawable.ic_dry_device_dim_small
                )));
            }

            washerAvailableView.setText(String.valueOf(washerAvailableCnt));
            dryerAvailableView.setText(String.valueOf(dryerAvailableCnt));

            // Checked first: a store closed today gets the red holiday status and the method
            // returns before the operation-time checks. Availability is already set above.
            if (DateUtil.isClosedToday(store)) {
                // Closed for Holyday
                storeStatusView.setText(context.getString(R.string.dayoff_holidays));
                //Different Status text color normal -> close
                storeStatusView.setTextColor(context.getColor(R.color.v3_red));
                //Different Status background color normal -> close
                statusContainer.setBackground(context.getDrawable(R.drawable.border_rounded_red));
                return;
            }
            List<StoreItem.OperationTime> op = store.getOperationTime();

            // Without operation times the store is shown as open
            if (op == null) {
                // With no operation times, the open status is set without any time check. The
                // availability block that follows applies the same rule as above.
                LgeLog.d(tag, "getOperationTime is null -> " + store.getName());
                storeStatusView.setText(context.getString(R.string.business_status_open));
                storeStatusView.setTextColor(context.getColor(R.color.store_opened));
                statusContainer.setBackground(context.getDrawable(R.drawable.border_rounded_green));
                if (store.getWasherListAdapter().getCount() > 0 && washerAvailableCnt > 0) {
                    washerStatusText.setText(context.getResources().getString(R.string.available_for_devicelist));
                    washerStatusLayout.setBackgroundResource(R.drawable.bg_available);
                    washerIcon.setImageDrawable(context.getResources().getDrawable((
                            R.drawable.ic_wash_device_act_small
                    )));
                } else {
                    washerStatusText.setText(context.getResources().getString(R.string.unavailable));
                    washerStatusLayout.setBackgroundResource(R.drawable.bg_unavailable);
                    washerIcon.setImageDrawable(context.getResources().getDrawable((
                            R.drawable.ic_wash_device_dim_small
                    )));
                }
                if (store.getDryerListAdapter().getCount() > 0 && dryerAvailableCnt > 0) {
                    dryerStatusText.setText(context.getResources().getString(R.string.available_for_devicelist));
                    dryerStatusLayout.setBackgroundResource(R.drawable.bg_available);
                    dryerIcon.setImageDrawable(context.getResources().getDrawable((
                            R.drawable.ic_dry_device_act_small
                    )));
                } else {
                    dryerStatusText.setText(context.getResources().getString(R.string.unavailable));
                    dryerStatusLayout.setBackgroundResource(R.drawable.bg_unavailable);
                    dryerIcon.setImageDrawable(context.getResources().getDrawable((
                            R.drawable.ic_dry_device_dim_small
                    )));
                }
                return;
            }
            // Only the first entry decides. An is24Hours value equal to "true" in any letter case,
            // e.g. "TRUE", marks the store open. Otherwise DateUtil.isOpenNow decides, and a false
            // result shows the red closed status.
            if ((op.get(0).getIs24Hours() != null && op.get(0).getIs24Hours().equalsIgnoreCase("true")) || DateUtil.isOpenNow(store)) {
                // Open Status
                storeStatusView.setText(context.getString(R.string.business_status_open));
                storeStatusView.setTextColor(context.getColor(R.color.store_opened));
                statusContainer.setBackground(context.getDrawable(R.drawable.border_rounded_green));
            } else {
                // Close Status
                storeStatusView.setText(context.getString(R.string.business_status_closed));
                //Different Status text color normal -> close
                storeStatusView.setTextColor(context.getColor(R.color.v3_red));
                //Different Status background color normal -> close
                statusContainer.setBackground(context.getDrawable(R.drawable.border_rounded_red));
            }


        }
    }


}
