/*
 * Shows the selected store's images as a swipeable pager with a "current/total" counter and
 * previous/next buttons. onCreate takes the store from the mediator and the start index from the
 * "pos" extra, then updatePageIndicator sets the counter and buttons, builds the adapter,
 * registers a page callback and moves to the start page. After that, every page change goes
 * through onPageSelected, which updates currentPage, the counter, the arrow visibility and the
 * counter's accessibility text. The buttons step the pager one page at a time.
 */
package com.lge.lglaundrymanager.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.laundry.LaundryMediator;
import app.laundry.ui.StoreImageAdapter;

public class PhotosActivity extends AppCompatActivity {
    private final String TAG = "PhotosActivity";

    private ViewPager2 viewPager;
    private StoreItem storeItem = null;
    /**
     * Zero-based index of the shown image; the counter shows it plus one.
     */
    private int currentPage = 0;

    /**
     * Example with 3 images and currentPage 0: the counter reads "1/3", previous is hidden and
     * next is shown. With 1 image both arrows end up hidden, because the first-page branch sees 0
     * < 0 as false.
     */
    private void updatePageIndicator() {
        TextView pageIndicator = (TextView) findViewById(R.id.tvPage);
        pageIndicator.setText((currentPage + 1) + "/" + storeItem.getImages().size());

        if (currentPage == 0) { // 첫 페이지
            findViewById(R.id.btnPreView).setVisibility(View.GONE);

            if (storeItem.getImages().size() > 0 && currentPage < storeItem.getImages().size() - 1) {
                findViewById(R.id.btnNextView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnNextView).setVisibility(View.GONE);
            }
        } else if (currentPage == storeItem.getImages().size() - 1) { // 마지막 페이지
            findViewById(R.id.btnNextView).setVisibility(View.GONE);

            if (storeItem.getImages().size() > 0 && currentPage > 0) {
                findViewById(R.id.btnPreView).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.btnPreView).setVisibility(View.GONE);
            }
        } else { // 중간페이지
            findViewById(R.id.btnPreView).setVisibility(View.VISIBLE);
            findViewById(R.id.btnNextView).setVisibility(View.VISIBLE);
        }

        viewPager = findViewById(R.id.vPager);
        StoreImageAdapter imageAdapter = new StoreImageAdapter(this, storeItem.getImages());
        viewPager.setAdapter(imageAdapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                LgeLog.d(TAG, "on page sel : " + position);
                // Only a first or middle page shows next, and only a last or middle page shows
                // previous; in these branches a button is made visible or hidden and never reset
                // to its earlier state.
                currentPage = position;
                ((TextView) findViewById(R.id.tvPage)).setText((currentPage + 1) + "/" + storeItem.getImages().size());

                if (position == 0) { // 첫 페이지
                    findViewById(R.id.btnPreView).setVisibility(View.GONE);

                    if (storeItem.getImages().size() > 0 && position < storeItem.getImages().size() - 1) {
                        findViewById(R.id.btnNextView).setVisibility(View.VISIBLE);
                    }
                } else if (position == storeItem.getImages().size() - 1) { // 마지막 페이지
                    findViewById(R.id.btnNextView).setVisibility(View.GONE);

                    if (storeItem.getImages().size() > 0 && position > 0) {
                        findViewById(R.id.btnPreView).setVisibility(View.VISIBLE);
                    }
                } else { // 중간페이지
                    findViewById(R.id.btnPreView).setVisibility(View.VISIBLE);
                    findViewById(R.id.btnNextView).setVisibility(View.VISIBLE);
                }

                TextView tvPage = (TextView) findViewById(R.id.tvPage);
                // The string arguments are passed in the order total count, then current page
                // number.
                tvPage.setContentDescription(PhotosActivity.this.getString(R.string.txt_item_accessibility_on_detail_photo_idx, storeItem.getImages().size(), currentPage + 1));
            }
        });
        // Moves to the start index from the intent; the page callback is already registered when
        // this runs.
        viewPager.setCurrentItem(currentPage);

        updateContentDescriptions();
    }

    private void updateContentDescriptions() {
        findViewById(R.id.btn_close).setContentDescription(getString(R.string.store_image) + ", " + getString(R.string.close));
        findViewById(R.id.btnPreView).setContentDescription(getString(R.string.move_to_the_left) + ", ");
        findViewById(R.id.btnNextView).setContentDescription(getString(R.string.move_to_the_right) + ", ");
    }

    /**
     * Previous and next go one step from the pager's own current item, and the page callback then
     * refreshes the counter and arrows.
     */
    public void onClick(View view) {
        final int id = view.getId();
        if(id ==  R.id.btn_close) {
            onBackPressed();
        } else if (id == R.id.btnPreView) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        } else if (id == R.id.btnNextView) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);

        // updatePageIndicator reads this store and its image list without a null check, so a
        // selected store must be set before this screen opens.
        storeItem = LaundryMediator.getInstance().getSelectedStore();

        // Without the "pos" extra the pager starts at the first image.
        if(getIntent().hasExtra("pos")) {
            currentPage = getIntent().getIntExtra("pos", 0);
            LgeLog.d(TAG, "page : " + currentPage);
        }

        updatePageIndicator();
    }
}
