/*
 * Pages five onboarding slides in a ViewPager, each built from matching entries of three resource
 * arrays: an image loaded with Glide, a title and a body text. instantiateItem inflates a page,
 * fills it and adds it to the container, and destroyItem removes it. The title and body views of
 * the latest inflated page stay in fields, which adjustTutorialArea later reads to size and place
 * another layout.
 */
package com.lge.lglaundrymanager.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.lge.laundrymanager.R;

public class OnBoardingPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    private ImageView guideImage;
    private TextView titleText;
    private TextView tutorialTextArea;

    public final int count = 5;

    /**
     * imageIds, contentIds and titleIds are read at the same position, and getCount uses only
     * imageIds' length, so all three must keep the same length and order.
     */
    private int[] imageIds = {
            R.drawable.on_board_1,
            R.drawable.on_board_2,
            R.drawable.on_board_3,
            R.drawable.on_board_4,
            R.drawable.on_board_5
    };

    private int[] contentIds = {
            R.string.onboarding_0_content,
            R.string.onboarding_1_content,
            R.string.onboarding_2_content,
            R.string.onboarding_3_content,
            R.string.onboarding_4_content
    };

    private int[] titleIds = {
            R.string.onboarding_0_title,
            R.string.onboarding_1_title,
            R.string.onboarding_2_title,
            R.string.onboarding_3_title,
            R.string.onboarding_4_title
    };

    /**
     * Returns early before any page is inflated or without a context. The work is posted so the
     * title's y and the text width are measured first. The top margin is clamped at 0: title y 120
     * and a 40 px gap give 80, while y 20 gives 0. The layout's params are cast to
     * FrameLayout.LayoutParams, so its parent must be a FrameLayout.
     */
    public void adjustTutorialArea(LinearLayout layout) {
        if (tutorialTextArea == null || titleText == null || context == null) {
            return;
        }
        tutorialTextArea.post(new Runnable() {

            @Override
            public void run() {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) layout.getLayoutParams();
                params.width = tutorialTextArea.getWidth();
                int topMargin = (int)titleText.getY() - context.getResources().getDimensionPixelSize(R.dimen.tutorial_dot_area_gap_bottom_land);
                params.topMargin =  topMargin < 0 ? 0 : topMargin;
                layout.setLayoutParams(params);

                layout.invalidate();
                layout.requestLayout();
                layout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object o) {
        viewGroup.removeView((View) o);
        viewGroup.invalidate();
    }

    @Override
    public int getCount() {
        return imageIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Overwrites the shared view fields, so once a neighbouring page is created they point at
        // that page. context is read here, and only the one-argument constructor sets it.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.new_onboarding_slider, container, false);
        guideImage = (ImageView) view.findViewById(R.id.ivGuide);
        titleText = (TextView) view.findViewById(R.id.tvTitle);
        tutorialTextArea = (TextView) view.findViewById(R.id.tutorial_text_area);

        Glide.with(view).load(imageIds[position]).into(guideImage);
        titleText.setText(view.getContext().getString(titleIds[position]));
        tutorialTextArea.setText(view.getContext().getString(contentIds[position]));
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The cast requires the root of new_onboarding_slider to be a LinearLayout.
        return (view == (LinearLayout) object);
    }

    public OnBoardingPagerAdapter(Context context) {
        this.context = context;
    }

    public OnBoardingPagerAdapter() {
    }
}
