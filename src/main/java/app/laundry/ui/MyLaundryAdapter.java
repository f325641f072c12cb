/*
 * A list adapter over alarm items, one per device, showing each machine's name and a status line:
 * unavailable, standby, an error, or the time remaining. Entries are keyed by device id: addItem
 * replaces every entry with the same id, removeByDeviceId drops them, and updateDevice applies
 * JSON to the first match. attachContext must run before any row is drawn, because it supplies the
 * inflater. It also supplies the Activity on which notifyFromUiThread posts updateEmptyState;
 * without an Activity context, nothing is posted. Tapping a row opens the store screen for that
 * device.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.StoreMainActivity;
import com.lge.lglaundrymanager.model.AlarmItem;
import com.lge.lglaundrymanager.utils.ErrorCode;

import app.alarm.AlarmStore;
import app.laundry.LaundryMediator;

import java.util.ArrayList;
import java.util.Locale;

public class MyLaundryAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;

    private View contentView;
    private View listRoot;
    private View emptyView;

    private ArrayList<AlarmItem> items = new ArrayList<AlarmItem>();


    /**
     * Does nothing for an unavailable device. Otherwise it copies the alarm's store id onto the
     * device and registers the device as selected, before the activity starts. With CLEAR_TOP plus
     * SINGLE_TOP, an existing store screen is reused rather than stacked.
     */
    private static void openStoreMain(AlarmItem alarmItem, View rootView) {
        if (alarmItem.getDeviceItem().isUnavailable()) {
            return;
        }

        Intent intent = new Intent(rootView.getContext(), StoreMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        alarmItem.getDeviceItem().setStoreId(alarmItem.getStoreId());
        LaundryMediator.getInstance().setSelectedDevice(alarmItem.getDeviceItem());
        // the store screen opens the card of the machine named in these extras
        intent.putExtra("deviceId", alarmItem.getDeviceItem().getDeviceId());
        intent.putExtra("type", alarmItem.getDeviceItem().getDeviceType());
        rootView.getContext().startActivity(intent);
    }

    /**
     * The content and empty views are switched only when listRoot is non-null, and both must then
     * be set. The list itself is refreshed in every case.
     */
    private void updateEmptyState() {
        if (listRoot != null) {
            if (getCount() == 0) {
                contentView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                contentView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public void addItem(AlarmItem item) {
        // The loop runs backwards, so removals don't shift unvisited indices. Every entry for the
        // same device is removed before appending, so a re-added device moves to the end: [A,B,C]
        // plus B' gives [A,C,B'].
        for (int i=items.size()-1;i>=0;i--) {
            if (items.get(i).getDeviceItem().getDeviceId().equals(item.getDeviceItem().getDeviceId())) {
                items.remove(i);
            }
        }

        items.add(item);

        notifyFromUiThread();
    }

    public void clear() {
        items.clear();
        notifyFromUiThread();
    }

    @Override
    public AlarmItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflating with the parent and false applies the parent's layout params without attaching
        // the row twice.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_mylaundry, parent, false);
        }

        final AlarmItem item = getItem(position);

        TextView name = (TextView) convertView.findViewById(R.id.tv_name);
        name.setText(item.getDeviceItem().getName());

        TextView remain = (TextView) convertView.findViewById(R.id.tv_remain);

        // desc starts empty, so "desc +" inside the formats below adds nothing. desc is reassigned
        // afterwards to hold the spoken description, which can differ from the visible text.
        String desc = "";
        float alpha;
        // The checks run in order: unavailable, then standby (payment complete and device
        // available), then error (errorInfo not ERROR_NO and device online), then time remaining.
        // Only the unavailable case dims the text to half alpha.
        if (item.getDeviceItem().isUnavailable()) {
            // unavailable
            remain.setText("" + String.format(Locale.ROOT, desc + convertView.getContext().getString(R.string.unavailable)));
            desc = convertView.getContext().getString(R.string.unavailable);
            remain.setContentDescription(desc);
            remain.setTextAppearance(convertView.getContext(), R.style.h64_dim);
            alpha = 0.5f;
        } else {
            if(AlarmStore.getInstance().hasCompletePayment(item.getDeviceItem()) && item.getDeviceItem().getAvailable()) {
                remain.setText("" + String.format(Locale.ROOT, desc + convertView.getContext().getString(R.string.standby)));
                desc = convertView.getContext().getString(R.string.standby);
            } else {
                // remain or error
                if(item.getDeviceItem().getErrorInfo() != ErrorCode.ERROR_NO && item.getDeviceItem().isOnline()) {
                    // The visible text names the specific error, while the spoken description uses
                    // the generic error string.
                    remain.setText("" + String.format(Locale.ROOT, desc + convertView.getContext().getString(item.getDeviceItem().getErrorInfo().getResId())));
                    desc = convertView.getContext().getString(R.string.error);
                } else {
                    // remain
                    if (item.getDeviceItem().getRemainHour() > 0) {
                        // %2d pads the hours to two characters: 1 hour 5 minutes shows " 1h
                        // 05min", and 0 hours 5 minutes shows "05min".
                        desc = desc + String.format(Locale.ROOT, "%2dh ", item.getDeviceItem().getRemainHour());
                    }
                    desc = desc + String.format(Locale.ROOT, "%02dmin", item.getDeviceItem().getRemainMin());
                    remain.setText(desc);
                    if (item.getDeviceItem().getRemainHour() > 0) {
                        desc = convertView.getContext().getString(R.string.accessibility_hour_left_button,
                                item.getDeviceItem().getRemainHour(), item.getDeviceItem().getRemainMin());
                    } else {
                        desc = convertView.getContext().getString(R.string.accessibility_min_left_button,
                                item.getDeviceItem().getRemainMin());
                    }
                }
            }
            remain.setContentDescription(desc);
            remain.setTextAppearance(convertView.getContext(), R.style.h64);
            alpha = 1f;
        }

        remain.setAlpha(alpha);
        // The listener is set again on every bind, so a recycled row opens the item now shown in
        // it, not the one it first held.
        convertView.setOnClickListener((View v) -> openStoreMain(item, v));

        return convertView;
    }

    /**
     * Posts the refresh to the UI thread, so item changes made through this class can come from
     * any thread. If the context is null or not an Activity, nothing happens.
     */
    public void notifyFromUiThread() {
        Context context = this.context;
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateEmptyState();
                }
            });
        }
    }

    /**
     * Removes every entry with this id, iterating from the end so indices stay valid; the list is
     * not notified here.
     */
    public void removeByDeviceId(String didv) {
        if (items.size() > 0) {
            int index = 0;
            for (int i=items.size()-1;i>=0;i--) {
                if (didv.equals(items.get(i).getDeviceItem().getDeviceId())) {
                    index = i;
                    items.remove(index);
                }
            }
        }
    }

    /**
     * Must be called before getView, because the inflater is only created here.
     */
    public void attachContext(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Matches on contains, not equals, so an id that holds deviceId as a substring also matches.
     * Only the first match is updated, and the result tells whether any entry matched.
     */
    public boolean updateDevice(String deviceId, JsonObject jsonObject, String appId) {
        boolean updated = false;
        for (int i=0;i<items.size();i++) {
            if (items.get(i).getDeviceItem().getDeviceId().contains(deviceId)) {
                updated = true;
                items.get(i).getDeviceItem().update(jsonObject);
                notifyFromUiThread();
                break;
            }
        }
        return updated;
    }
}
