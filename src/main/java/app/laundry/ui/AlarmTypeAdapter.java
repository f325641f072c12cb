/*
 * Shows each alarm type from a map of JSON objects as a list row with its "alarmType" text, a
 * check mark when the shared checked map marks that position true, and an enabled state set by
 * comparing the digits in the type with the current app version. Both maps are keyed by boxed int
 * position, so keys must run from 0 to size minus one for getCount and getView to line up.
 */
package app.laundry.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.laundrymanager.R;

import java.util.HashMap;

import org.json.JSONObject;

public class AlarmTypeAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    Context appContext;

    private HashMap jsonItems;
    private HashMap checkedMap;
    private long currentVersion = 0L;

    public AlarmTypeAdapter(Context context, HashMap items, long currentAppVersion, HashMap checkedMap) {
        this.context = context;
        this.jsonItems = items;
        this.inflater = LayoutInflater.from(context);

        this.appContext = context;
        this.currentVersion = currentAppVersion;
        this.checkedMap = checkedMap;
    }

    /**
     * A position missing from checkedMap counts as unchecked; a key that is present must map to a
     * Boolean or the cast throws.
     */
    private boolean isChecked(int position) {
        boolean ret = false;
        if (checkedMap.containsKey(position)) {
            ret = (Boolean) checkedMap.get(position);
        }

        return ret;
    }

    @Override
    public JSONObject getItem(int position) {
        return (JSONObject) jsonItems.get(position);
    }

    @Override
    public int getCount() {
        return jsonItems.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;

        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.view_tv_default, null);
            holder.label = view.findViewById(R.id.tv);
            holder.checkMark = view.findViewById(R.id.vChecked);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Set JSON Item on ViewHolder
        holder.label.setText(((JSONObject) jsonItems.get(position)).optString("alarmType"));

        if (isChecked(position) == true) {
            holder.checkMark.setVisibility(View.VISIBLE);
        } else {
            holder.checkMark.setVisibility(View.INVISIBLE);
        }

        // Set Enable/Disable According to Alarm Type Version.
        String alarmType = ((JSONObject) jsonItems.get(position)).optString("alarmType");
        // Keeps only the digits of the type, so "Type12" gives "12"; a type with no digits, or no
        // "alarmType" key (optString then gives an empty string), becomes "0" so parseLong always
        // gets a number.
        String numbersOnly = alarmType.replaceAll("[^0-9]", "");
        if (numbersOnly.isEmpty()) {
            numbersOnly = "0";
        }

        // Enabled only when the app version is strictly greater: with version 12, "Type12" is
        // disabled and greyed while "Type11" is enabled in black.
        if (currentVersion > Long.parseLong(numbersOnly)) {
            view.setEnabled(true);
            holder.label.setTextColor(this.context.getResources().getColor(R.color.black, null));
        } else {
            view.setEnabled(false);
            holder.label.setTextColor(this.context.getResources().getColor(R.color.store_detail_device_offline, null));
        }

        return view;
    }

    public class ViewHolder {
        TextView label;
        ImageView checkMark;
    }
}
