/*
 * Lists notification types, each a JSONObject with a type name and a checked flag, showing the
 * name and a check icon on every row. The data is a raw HashMap read with an int position, which
 * is boxed to an Integer key, so it must hold keys 0 through size minus 1. setData swaps in a new
 * map and redraws.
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

public class NotificationTypeAdapter extends BaseAdapter {
    private HashMap data;
    Context context;
    LayoutInflater inflater;
    Context appContext;

    public NotificationTypeAdapter(Context context, HashMap data) {
        this.context = context;
        this.data = data;
        inflater = LayoutInflater.from(context);
        appContext = context;
    }

    @Override
    public JSONObject getItem(int i) {
        // The int is boxed to Integer, so a map keyed by Long or String values finds nothing here.
        return (JSONObject) data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public class NotificationTypeHolder {
        TextView text;
        ImageView checkIcon;
    }

    public void setData(HashMap data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count is the map's size, so every position below it must be present as a key.
        return data.size();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        JSONObject row;
        NotificationTypeHolder holder;
        if (rowView == null) {
            holder = new NotificationTypeHolder();
            rowView = inflater.inflate(R.layout.item_notifications_type, null);
            holder.text = (TextView) rowView.findViewById(R.id.tv);
            holder.checkIcon = (ImageView) rowView.findViewById(R.id.vChecked);

            rowView.setTag(holder);
        } else {
            holder = (NotificationTypeHolder) rowView.getTag();
        }

        row = (JSONObject) data.get(position);

        // optString yields an empty string when the key is missing, so the row is blank rather
        // than failing.
        holder.text.setText(row.optString("notificationType"));
        // optBoolean yields false for a missing key, leaving the icon hidden; INVISIBLE keeps its
        // space so the text stays in place.
        if (row.optBoolean("isChecked")){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        return rowView;
    }
}
