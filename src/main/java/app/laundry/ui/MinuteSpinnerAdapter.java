/*
 * Spinner adapter for minute values: buildTimes fills times with evenly spaced numbers, getView
 * draws the closed spinner and getDropDownView the list, where the row at selectedPosition gets
 * style h12p and the rest h12. Until buildTimes is called, getCount returns 0.
 */
package app.laundry.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lge.laundrymanager.R;

public class MinuteSpinnerAdapter extends BaseAdapter {
    private int[] times;
    private LayoutInflater inflater;
    private int selectedPosition = 0;
    private Context context;

    public MinuteSpinnerAdapter(Context ctx) {
        this.context = ctx;
        inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        if (times != null) {
            return times.length;
        }

        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_dropdown, parent, false);
        }

        // Positions wrap with the modulo, so position 3 with three entries maps to times[0]; this
        // path and getItem have no null check and depend on buildTimes having run.
        int t = times[position % times.length];

        String label = t + convertView.getContext().getString(R.string.time_min);

        TextView tvLabel = (TextView) convertView.findViewById(R.id.spinnerText);
        tvLabel.setText(label);
        // Drop-down rows append the accessibility_min text to the value, while getView formats the
        // value into accessibility_alarm_spinner.
        tvLabel.setContentDescription(times[position % times.length] + convertView.getContext().getString(R.string.accessibility_min));
        if (position == selectedPosition) {
            // A style is applied on every bind so a recycled row drops the style of its previous
            // position.
            tvLabel.setTextAppearance(context, R.style.h12p);
        } else {
            tvLabel.setTextAppearance(context, R.style.h12);
        }

        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns the value with a literal "min" suffix, e.g. "20min", not the time_min text used
        // in the labels.
        return times[position % times.length] + "min";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.spinner_normal, parent, false);
        }

        if (times != null) {
            int t = times[position % times.length];


            String label = t + convertView.getContext().getString(R.string.time_min);

            TextView tv = (TextView) convertView.findViewById(R.id.spinnerText);
            tv.setText(label);
            convertView.findViewById(R.id.spinnerText)
                    .setContentDescription(convertView.getContext().getString(R.string.accessibility_alarm_spinner, times[position % times.length]));
        }

        return convertView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    /**
     * hours is the entry count and unit the step, so buildTimes(3, 10) gives {10, 20, 30}; hours 0
     * gives an empty array, and each call replaces the previous array.
     */
    public void buildTimes(int hours, int unit) {
        times = new int[hours];

        for (int i = 0; i < hours; i++) {
            times[i] = (i + 1) * unit;
        }
    }
}
