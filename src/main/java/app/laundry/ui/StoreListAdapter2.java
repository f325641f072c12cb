/*
 * Lists the user's saved stores by name. loadMyStores rebuilds the list from preferences, keeping
 * only entries flagged as the user's store that the shared store cache also holds, in preference
 * order. attach must be called first: it sets the context that notifications need and creates the
 * inflater that getView uses. Change notices are posted to the UI thread, and only when the
 * context is an Activity.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import java.util.ArrayList;
import java.util.List;

public class StoreListAdapter2 extends BaseAdapter {

    private List items = new ArrayList();
    private Context context;
    private int layoutId = R.layout.location_list_item;
    private LayoutInflater inflater;

    /**
     * Wrapper so the lambda in notifyOnMainThread can call notifyDataSetChanged on this adapter.
     */
    private void notifyChanged() {
        notifyDataSetChanged();
    }

    public void clearStores() {
        items.clear();
        notifyOnMainThread();
    }

    @Override
    public StoreItem getItem(int i) {
        return (StoreItem) (items.get(i));
    }

    /**
     * Clears first, so a repeated load replaces the list instead of adding to it.
     */
    public void loadMyStores() {
        int newIndex = 0;
        clearStores();
        List<AddedMyItems.AddedMyItem> myItemList = PreferenceUtils.getMyItems().getData();

        for (AddedMyItems.AddedMyItem item : myItemList) {
            boolean isMyStore = item.getIsMyStore();

            int storeIndex = LaundryMediator.getInstance().getStoreCache().indexOfStore(item.getStoreId());
            // Entries whose store id is missing from the cache (index -1) or that are not flagged
            // as the user's store are skipped.
            if (storeIndex >= 0 && isMyStore) {
                // newIndex always equals the list size here, so each store lands at the end and
                // preference order is kept.
                items.add(newIndex, LaundryMediator.getInstance().getStoreCache().findStore(item.getStoreId()));
                ++newIndex;
            }
        }
        notifyOnMainThread();
    }

    public void notifyOnMainThread() {
        // With a null or non-Activity context nothing is notified.
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(() -> StoreListAdapter2.this.notifyChanged());
        }
    }

    public void attach(Context c) {
        context = c;
        // The store list is loaded before the inflater is created.
        loadMyStores();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        if (rowView == null) {
            rowView = inflater.inflate(layoutId, viewGroup, false);
        }

        final StoreItem store = (StoreItem) items.get(position);

        TextView tv = rowView.findViewById(R.id.store_name);
        tv.setText(store.getName());

        return rowView;
    }
}
