/*
 * Builds a row of TextView tabs from a ViewPager's adapter titles and keeps the underline on the
 * selected tab. A tap on a tab sets the pager's page. The page change listener moves the
 * selection, and TabStrip draws the underline beneath the selected child. setViewPager builds the
 * tabs from the settings that are current at that moment.
 */
package com.lge.lglaundrymanager.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tabs, one per page of a ViewPager, titled by the pager adapter's page titles. Tapping a
 * tab shows its page; the selected tab is underlined in the indicator colour (one colour per
 * position, repeating).
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip is stretched to the scroll view's width, so evenly spread tabs fill the row
        // when they would be narrower than it.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * This only takes effect for tabs built later, so it must be set before setViewPager.
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    /**
     * Colours are chosen by tab position modulo their count; with two colours, tab 3 uses
     * colors[1].
     */
    public void setSelectedIndicatorColors(int... colors) {
        tabStrip.colors = colors;
        tabStrip.invalidate();
    }

    /**
     * Any earlier pager's tabs and listener are removed first, so that pager no longer moves the
     * indicator; passing null leaves the row empty.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        if (this.viewPager != null && pageChangeListener != null) {
            this.viewPager.removeOnPageChangeListener(pageChangeListener);
            pageChangeListener = null;
        }
        this.viewPager = viewPager;
        if (viewPager == null) {
            return;
        }
        pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabStrip.select(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The pager must already have its adapter, since the tab count and titles come from it.
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            // 16 dp of side padding and half that above and below; at density 2 that is 32 px and
            // 16 px.
            int pad = (int) (16 * getResources().getDisplayMetrics().density);
            tab.setPadding(pad, pad / 2, pad, pad / 2);
            // A zero width with weight 1 gives every tab an equal share of the row; otherwise each
            // tab is as wide as its title.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            final int position = i;
            // The pager field is read at tap time, so the tap goes to the pager bound then.
            tab.setOnClickListener(v -> this.viewPager.setCurrentItem(position));
            tabStrip.addView(tab, lp);
        }
        // The listener only reports later page changes, so the current page is marked here.
        tabStrip.select(viewPager.getCurrentItem());
    }

    private static class TabStrip extends LinearLayout {
        private final Paint paint = new Paint();
        /**
         * The default indicator colour when none is set.
         */
        private int[] colors = {0xFF33B5E5};
        private int selected;

        TabStrip(Context context) {
            super(context);
            // LinearLayout skips onDraw by default; without this the underline would never be
            // drawn.
            setWillNotDraw(false);
        }

        void select(int position) {
            selected = position;
            for (int i = 0; i < getChildCount(); i++) {
                getChildAt(i).setSelected(i == position);
            }
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(selected);
            // There may be no child at the selected index (for example before tabs are added), and
            // an empty colour array would make the modulo divide by zero.
            if (tab == null || colors.length == 0) {
                return;
            }
            paint.setColor(colors[selected % colors.length]);
            // An underline 3 dp thick along the bottom edge of the selected tab.
            int thickness = (int) (3 * getResources().getDisplayMetrics().density);
            canvas.drawRect(tab.getLeft(), getHeight() - thickness, tab.getRight(), getHeight(), paint);
        }
    }
}
