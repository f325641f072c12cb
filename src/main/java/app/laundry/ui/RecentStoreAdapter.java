/*
 * A list adapter for recently used stores, kept oldest first and capped at 10, showing each
 * store's name. addRecentItem moves a repeated store to the end or appends a new one, trims the
 * oldest entry, and saves the whole list through PreferenceUtils. addItem and clear change only
 * the in-memory list. attachContext must run before rows are drawn; refreshes are posted on the
 * Activity's UI thread and are skipped without an Activity context.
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
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.model.StoreItemList;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

public class RecentStoreAdapter extends BaseAdapter {
    private final String logTag = "MapLocationListAdapter";

    private Context context;
    private LayoutInflater inflater;
    private int layoutRes;

    private List<StoreItem> items = new ArrayList<>();

    public RecentStoreAdapter() {
        this.layoutRes = R.layout.location_list_item;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StoreItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns the live backing list, so changes made through it bypass the cap, saving and
     * notification.
     */
    public List getItems() {
        return items;
    }

    public void addRecentItem(StoreItem item) {
        int duplicatedItem = -1;
        boolean isDuplicated = false;

        // Finds the first entry with the same store id; later duplicates are not searched for.
        for (int i = 0; i<items.size(); i++) {
            if (items.get(i).getStoreId().equals(item.getStoreId())) {
                isDuplicated = true;
                duplicatedItem = i;
                LgeLog.d(logTag, "duplicated item : " + items.get(i).getName() + " / i : " + i + " / size : " + items.size());
                break;
            }
        }

        if(isDuplicated == false) {
            items.add(items.size(), item);
        } else {
            // move the existing entry to the end
            items.add(item);
            items.remove(duplicatedItem);

            for (StoreItem u:items) {
                LgeLog.d(logTag, "check item : " + u.getName());
            }
        }

        // Each call adds at most one net entry, so one removal keeps the cap. With 10 stores, a
        // new one makes 11, and index 0, the oldest, is dropped.
        if(items.size() > 10) {
            items.remove(0);
        }

        // The list is copied in oldest-first order into a StoreItemList for PreferenceUtils to
        // save.
        StoreItemList list = new StoreItemList();

        for (int i = 0; i<items.size(); i++) {
            list.add(items.get(i));
        }

        PreferenceUtils.updateStoreItemList(list);

        notifyFromUiThread();
    }


    public void addItem(StoreItem item) {
        items.add(item);
        notifyFromUiThread();
    }

    public void clear() {
        items.clear();
        notifyFromUiThread();
    }

    private void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // inflater is only set by attachContext, so that must have run before the first row is
        // drawn.
        if (convertView == null) {
            convertView = inflater.inflate(this.layoutRes, parent, false);
        }

        StoreItem item = getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.store_name);
        name.setText(item.getName());

        return convertView;
    }

    public void notifyFromUiThread() {
        Context context = this.context;
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshList();
                }
            });
        }
    }

    public void attachContext(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

}
