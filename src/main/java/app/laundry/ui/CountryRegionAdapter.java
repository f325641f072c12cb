/*
 * Country list adapter that builds one CountryRegionItem per country code and name up front, then
 * binds name, code and a selection mark for each row. The row at selectedPosition gets a highlight
 * color, a check image and a content description; other rows are reset so recycled views drop that
 * state.
 */
package app.laundry.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.CountryRegionItem;

import java.util.ArrayList;

public class CountryRegionAdapter extends BaseAdapter {

    Context context;

    /**
     * Assigned only in the constructor.
     */
    int selectedPosition;
    String[] countryCodes;
    String[] countryNames;
    TypedArray icons;

    private ArrayList items = new ArrayList();


    public CountryRegionAdapter(Context context, String[] countryCodes,
                                String[] countryNames, TypedArray iconIds,
                                int selectedPosition) {
        super();
        this.context = context;
        this.countryCodes = countryCodes;
        this.countryNames = countryNames;
        this.icons = null;
        this.selectedPosition = selectedPosition;

        // The loop runs over countryCodes and indexes countryNames with the same i, so
        // countryNames needs at least as many entries; items then holds one entry per code, in the
        // same order.
        for (int i = 0; i < this.countryCodes.length; i++) {
            CountryRegionItem data = new CountryRegionItem();

            if (this.icons != null) {
                data.setIconDrawable(this.icons.getResourceId(i, 0));
            }

            data.setCountryNameStr(countryNames[i]);
            data.setCountryCodeStr(this.countryCodes[i]);

            items.add(data);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Item ids are simply the row positions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The holder is filled on every call and never stored in the view's tag, so the three
        // findViewById lookups repeat for each bind.
        CountryViewHolder viewHolder = new CountryViewHolder();

        if (convertView == null) {
            // view가 null일 경우 커스텀 레이아웃을 얻어 옴
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.content_countryregion,
                    parent, false);
        }

        viewHolder.selectedImage = (ImageView) convertView
                .findViewById(R.id.selected_img);
        viewHolder.countryName = (TextView) convertView
                .findViewById(R.id.country_name);
        viewHolder.countryCode = (TextView) convertView
                .findViewById(R.id.country_code);

        final CountryRegionItem mainMenuItem = (CountryRegionItem) items
                .get(position);

        viewHolder.countryName.setText(mainMenuItem.getCountryNameStr());
        viewHolder.countryCode.setText(mainMenuItem.getCountryCodeStr());

        if (selectedPosition == position) {
            int color = context.getResources().getColor(
                    R.color.terms_agree_spinner_selected_country);
            viewHolder.countryName.setTextColor(color);

            // With the selected string first, a screen reader announces the row as selected before
            // the name, joined by " , ".
            viewHolder.countryName.setContentDescription(context.getString(
                    R.string.alarm_selected)
                    + " , "
                    + viewHolder.countryName.getText());

            viewHolder.selectedImage.setVisibility(View.VISIBLE);
        } else {

            int color = Color.BLACK;
            viewHolder.countryName.setTextColor(color);

            // Clearing the description lets the visible name be read for a row that was selected
            // in its previous use.
            viewHolder.countryName.setContentDescription(null);

            // INVISIBLE rather than GONE keeps the check image's space, so names line up whether
            // or not a row is selected.
            viewHolder.selectedImage.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    private static class CountryViewHolder {
        ImageView selectedImage;
        TextView countryName;
        TextView countryCode;
    }

}
