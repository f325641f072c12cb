/*
 * Shows a list of strings as one TextView row each, reusing each inflated row and the holder kept
 * in its tag.
 */
package app.laundry.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.laundrymanager.R;

import java.util.ArrayList;

public class StringListAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater;
    private ArrayList items;
    AppCompatActivity activity;

    /**
     * The context must be an AppCompatActivity, because the cast here throws ClassCastException
     * for any other type; the items list is kept as given, not copied.
     */
    public StringListAdapter(Context context, ArrayList items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.activity = (AppCompatActivity) context;
    }

    public String getItem(int i) {
        return (String) this.items.get(i);
    }

    public int getCount() {
        return this.items.size();
    }

    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        StringListViewHolder recyclerHolder;
        if (convertView == null) {
            recyclerHolder = new StringListViewHolder();
            // Inflated with no parent, so the root's layout parameters from the XML are not
            // applied.
            convertView = this.inflater.inflate(R.layout.view_tv_default, null);
            recyclerHolder.label = convertView.findViewById(R.id.tv);
            convertView.setTag(recyclerHolder);
        } else {
            recyclerHolder = (StringListViewHolder) convertView.getTag();
        }
        // Each item is cast to CharSequence here and to String in getItem, so items must be text.
        recyclerHolder.label.setText((CharSequence) this.items.get(position));

        return convertView;
    }

    public class StringListViewHolder {
        TextView label;
    }
}
