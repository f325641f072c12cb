/*
 * Pages through a fixed set of drawable images chosen by the selected store's PIN code. The set is
 * picked once in the constructor; each page is inflated on demand, its ImageView filled by Glide
 * from the drawable resource id and added to the pager's container, and destroyItem removes it
 * again. Pages are matched to views by identity, since instantiateItem returns the view itself as
 * the page key.
 */
package app.laundry.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lge.laundrymanager.R;

import app.laundry.LaundryMediator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PinCodeImagePagerAdapter extends PagerAdapter {

    private LayoutInflater inflater;

    private final List pinImages;
    private Context context;

    public PinCodeImagePagerAdapter(Context context) {
        this.context = context;
        // The store is read once here, so a later change of selected store does not change the
        // images.
        this.pinImages = imagesForPinCode(LaundryMediator.getInstance().getSelectedStore().getPinCode());
    }

    private List imagesForPinCode(String pinCode) {
        // Exact string matches pick a three-image set; every other code gets the four default
        // store images.
        if (pinCode.equals("929032")) {
            return new ArrayList(Arrays.asList(R.drawable.ph_bocoho1, R.drawable.ph_bocoho2, R.drawable.ph_bocoho3));
        } else if (pinCode.equals("066780")) {
            return new ArrayList(Arrays.asList(R.drawable.lp1, R.drawable.lp2, R.drawable.lp3));
        } else {
            return new ArrayList(Arrays.asList(R.drawable.store1, R.drawable.store2, R.drawable.store3, R.drawable.store4));
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pinImages.size();
    }

    @Override
    public float getPageWidth(int position) {
        return super.getPageWidth(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // The inflater is fetched lazily when the first page is built.
        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        View itemView = inflater.inflate(R.layout.content_location_detail_list_item, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.img_store);

        // position is always below getCount, so the modulo leaves it unchanged; with four images,
        // page 3 loads the fourth.
        Glide.with(context).load((Integer) pinImages.get(position % getCount())).into(imageView);

        container.addView(itemView);

        return itemView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

}
