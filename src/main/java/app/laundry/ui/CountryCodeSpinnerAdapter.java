/*
 * Spinner adapter that shows country labels, with an icon per row when a TypedArray is given, and
 * colors the row at selectedPosition while the drop-down list is drawn. getDropDownView sets
 * dropDownMode and then reuses getView, and rows keep their child views in a SpinnerViewHolder tag
 * across recycling.
 */
package app.laundry.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.laundrymanager.R;

public class CountryCodeSpinnerAdapter extends ArrayAdapter {
    TypedArray icons;
    String[] labels;
    String[] countryCodes;
    int selectedPosition;
    boolean dropDownMode = false;
    Context context;

    public CountryCodeSpinnerAdapter(Context context, String[] countryList,
                                     String[] countrycodeList, TypedArray iconIds,
                                     int selectedPosition) {
        // No item list is handed to ArrayAdapter; getCount and getView read the arrays held here
        // instead.
        super(context, R.layout.spinner_countrycode_list);
        this.labels = countryList;
        this.countryCodes = countrycodeList;
        this.icons = iconIds;
        this.selectedPosition = selectedPosition;
        this.context = context;

    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void setDropDownMode(boolean dropDownMode) {
        this.dropDownMode = dropDownMode;
    }

    @Override
    public int getCount() {
        // The count comes from countryCodes, but rows index labels and icons, so those arrays need
        // at least as many entries.
        return countryCodes.length;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The flag stays set after this call, so later getView calls for the closed spinner also
        // color the selected row until setDropDownMode(false) is called.
        dropDownMode = true;
        return getView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        SpinnerViewHolder holder = new SpinnerViewHolder();


        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            view = inflater.inflate(R.layout.spinner_countrycode_list, parent,
                    false);
            // With icons null, iconView is never looked up, and the check further down keeps it
            // from being used.
            if (icons != null) {
                holder.iconView = (ImageView) view
                        .findViewById(R.id.spinnerImg);
            }
            holder.labelView = (TextView) view
                    .findViewById(R.id.spinnerText);

            view.setTag(holder);

        } else {
            view = convertView;
            holder = (SpinnerViewHolder) view.getTag();
        }

        if (icons != null) {
            holder.iconView.setImageDrawable(icons.getDrawable(position));
        }

        holder.labelView.setText(labels[position]);


        // Every other row is set back to black so a recycled view does not keep the highlight
        // color of its previous row.
        if (selectedPosition == position && dropDownMode == true) {
            if (context != null) {
                int color = context.getResources().getColor(
                        R.color.terms_agree_spinner_selected_country);
                holder.labelView.setTextColor(color);
            }
        } else {
            holder.labelView.setTextColor(Color.BLACK);
        }

        return view;
    }

    private static class SpinnerViewHolder {
        ImageView iconView;
        TextView labelView;
    }
}
