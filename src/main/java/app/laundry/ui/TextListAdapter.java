/*
 * Shows a list of strings, one per row, in a default text layout, and reuses rows through a holder
 * stored as the view's tag. The constructor casts its context to AppCompatActivity, so it must be
 * given one or construction throws ClassCastException. The items list is kept by reference, so a
 * change to it shows once the list view next redraws.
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

public class TextListAdapter extends BaseAdapter {
    Context context;
    private ArrayList items;
    LayoutInflater inflater;
    AppCompatActivity activity;

    public class TextItemHolder {
        TextView label;
    }

    public TextListAdapter(Context cx, ArrayList items) {
        context = cx;
        this.items = items;
        inflater = LayoutInflater.from(context);
        activity = (AppCompatActivity) context;
    }

    @Override
    public String getItem(int i) {
        // Each item must be a String, or this cast throws ClassCastException.
        return (String) items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View rowView, ViewGroup viewGroup) {
        TextItemHolder holder;

        // Only a newly inflated row gets a holder; a recycled row reuses the one in its tag.
        if (rowView == null) {
            holder = new TextItemHolder();
            rowView = inflater.inflate(R.layout.view_tv_default, null);
            holder.label = (TextView) rowView.findViewById(R.id.tv);
            rowView.setTag(holder);
        } else {
            holder = (TextItemHolder) rowView.getTag();
        }

        // Rows only need CharSequence items, but getItem needs Strings.
        holder.label.setText((CharSequence) items.get(position));

        return rowView;
    }
}
