/*
 * A list adapter over country names that marks the current choice with a check icon and, while a
 * search keyword is set, colours and underlines the matched text. getView reuses rows through a
 * view holder kept in the view's tag. It sets the check icon in two passes: first by selectedIndex
 * when there is no keyword, then, during a search, by equality with myCountry. The row's spoken
 * description is built last, so it reads the final icon state.
 */
package app.laundry.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.LgeLog;

import java.util.ArrayList;

public class CountrySearchAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;

    private final String logTag = "NewTermsAdapter";
    /**
     * Position that gets the check icon, used only while keyword is empty.
     */
    int selectedIndex;
    /**
     * Must not be null, because getView calls equals on it; the empty string means no search is
     * active.
     */
    String keyword;
    AppCompatActivity activity;
    /**
     * During a search, the row whose name equals this gets the check icon; when it is empty, no
     * highlighting is applied.
     */
    String myCountry;

    /**
     * Raw list whose elements are cast to String in getItem and getView, so it must hold strings.
     */
    private ArrayList items;

    public CountrySearchAdapter(Context context, ArrayList items, int selectedIndex, String keyword, String myCountry) {

        this.context = context;
        this.items = items;
        this.selectedIndex = selectedIndex;
        this.keyword = keyword;
        this.myCountry = myCountry;
        inflater = LayoutInflater.from(context);
        // The cast throws ClassCastException unless the given context is an AppCompatActivity.
        activity = (AppCompatActivity) context;
    }

    @Override
    public String getItem(int position) {
        return (String) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryViewHolder holder;
        // A fresh row is inflated and its child views are cached in a holder via setTag, so
        // recycled rows skip the findViewById lookups.
        if (convertView == null) {
            holder = new CountryViewHolder();
            convertView = inflater.inflate(R.layout.view_holder_new_country, null);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv);
            holder.checkIcon = (ImageView) convertView.findViewById(R.id.iv);
            holder.container = (LinearLayout) convertView.findViewById(R.id.vCountry);
            convertView.setTag(holder);
        } else {
            holder = (CountryViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled row keeps whatever state its
        // previous position left.
        if (selectedIndex == position && keyword.equals("")) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }

        holder.nameText.setText((CharSequence) items.get(position));

        if (!keyword.equals("") && !myCountry.equals("")) {
            LgeLog.d(logTag, "keyword : " + keyword);
            LgeLog.d(logTag, "keyword my country: " + myCountry);
            // The match is case-insensitive: for the item "Korea" and the keyword "OR", findIndex
            // is 1 and the spans below cover characters 1 to 3.
            int findIndex = ((String) items.get(position)).toLowerCase().indexOf(keyword.toLowerCase());

            Spannable countrySpan = new SpannableString((CharSequence) items.get(position));
            countrySpan.setSpan(new ForegroundColorSpan(Color.parseColor("#11a06e")), findIndex, findIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            countrySpan.setSpan(new UnderlineSpan(), findIndex, findIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.nameText.setText(countrySpan, TextView.BufferType.SPANNABLE);

            // This replaces the selectedIndex-based choice made above, for search mode only.
            if (myCountry.equals(items.get(position))) {
                holder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                holder.checkIcon.setVisibility(View.INVISIBLE);
            }
        }

        // The description reads, for example, the name, then the selected or not-selected string,
        // then the position string filled with position+1 and the total count.
        holder.container.setContentDescription((String) items.get(position) + ", "
                + (holder.checkIcon.getVisibility() == View.VISIBLE ? context.getString(R.string.select) : context.getString(R.string.not_selected)) + ", "
                + context.getString(R.string.accessibility_count_list, (position + 1), getCount()));

        return convertView;
    }

    public class CountryViewHolder {
        TextView nameText;
        ImageView checkIcon;
        LinearLayout container;
    }
}
