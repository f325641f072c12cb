/*
 * Feeds a spinner a series of minute values that are multiples of a step, and draws both the
 * closed view and the drop-down rows from one layout. setValues must run before any row is drawn;
 * until then getCount reports zero, so the spinner asks for no rows. setSelected stores one
 * position that both row methods compare against, and redraws so the highlight moves. The closed
 * view marks the selection with a check icon and keeps its views in a holder, while drop-down rows
 * mark it with a text style and look up their views on every call.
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

public class MinuteSpinnerAdapter2 extends BaseAdapter {
    private final Context context;
    private int[] values;
    private final LayoutInflater inflater;
    /**
     * Highlighted position, zero until setSelected runs; it is not checked against the number of
     * values.
     */
    private int selected = 0;

    private static class SpinnerItemHolder {
        ImageView checkedIcon;
        TextView label;
    }

    public MinuteSpinnerAdapter2(Context c) {
        context = c;
        inflater = LayoutInflater.from(context);
    }

    public void setSelected(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    /**
     * Builds limit entries counting up from multiply rather than zero, so limit 4 and multiply 15
     * give 15, 30, 45, 60. It does not notify, so an attached spinner shows the new values only
     * after a later refresh such as setSelected. A negative limit throws
     * NegativeArraySizeException.
     */
    public void setValues(int limit, int multiply) {
        values = new int[limit];
        for(int i=0; i<values.length;i++)
            values[i] = multiply * (i+1);
    }

    @Override
    public int getCount() {
        // A null array counts as empty, which keeps the spinner from binding rows before
        // setValues.
        return values != null ? values.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // The modulo folds any position back into range, so with four values position 5 returns
        // values[1] as a boxed Integer.
        return values[position % values.length];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null){
            view = inflater.inflate(R.layout.spinner_dropdown_topoff, parent, false);
        }

        // Drop-down rows keep no holder, so the text view is found again on every call.
        final int value = values[position % values.length];

        TextView tv = view.findViewById(R.id.spinnerText);
        tv.setText(value + view.getContext().getString(R.string.time_min));
        tv.setContentDescription(values[position % values.length] + view.getContext().getString(R.string.accessibility_min));
        // The style is set on every bind, so a recycled row that was selected returns to h12 when
        // it no longer is.
        tv.setTextAppearance(context, position == selected ? R.style.h12p : R.style.h12);

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        SpinnerItemHolder holder;
        // Only a freshly inflated view gets a holder, stored as its tag; a recycled view is
        // expected to carry that tag already.
        if (view == null){
            view = inflater.inflate(R.layout.spinner_dropdown_topoff, parent, false);

            holder = new SpinnerItemHolder();
            holder.checkedIcon = view.findViewById(R.id.vChecked);
            holder.label = view.findViewById(R.id.spinnerText);

            view.setTag(holder);
        } else {
            holder = (SpinnerItemHolder)view.getTag();
        }

        // With no values, the inflated view is returned showing the layout's default text.
        if (values != null) {
            final String noti = values[position % values.length] + view.getContext().getString(R.string.time_min);
            holder.label.setText(noti);
            // The accessibility text passes the minute number as a format argument, whereas
            // drop-down rows append a suffix string.
            holder.label.setContentDescription(view.getContext().getString(R.string.accessibility_alarm_spinner, values[position % values.length]));
            // INVISIBLE rather than GONE keeps the icon's space, so labels stay lined up whether
            // or not their row is checked.
            holder.checkedIcon.setVisibility(position == selected ? View.VISIBLE : View.INVISIBLE);
        }
        return view;
    }
}
