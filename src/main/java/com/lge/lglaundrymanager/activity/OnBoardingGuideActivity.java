/*
 * Runs a five-page onboarding guide in a ViewPager with a row of five page dots and Next/Skip
 * buttons. Scrolling updates currentPosition, and the dot styles and button layout are recomputed
 * from it. Finishing from the last page, or skipping, stores onboarding_launch as "true" in
 * preferences and closes the screen. A configuration change and onResume apply the same button and
 * dot state again.
 */
package com.lge.lglaundrymanager.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import ui.base.BaseActivity;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.ui.adapter.OnBoardingPagerAdapter;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

public class OnBoardingGuideActivity extends BaseActivity {
    private final String TAG = "OnboardingGuideActivity";
    private LinearLayout dotArea;
    private Button nextButton;
    private Button skipButton;
    private ViewPager viewPager;
    private OnBoardingPagerAdapter pagerAdapter;
    private ImageView[] dotViews;
    /**
     * Page index last reported by onPageScrolled, from 0 to 4. The dot, button and Next logic all
     * read it.
     */
    private int currentPosition = 0;

    /**
     * nextButton's LayoutParams object is also given to skipButton, so both buttons share one
     * instance and a width set here applies to both. Page 0 hides Skip, pages 1 to 3 show it, and
     * page 4 widens Next to full width with the start label and hides Skip and the border.
     */
    private void updateButtons(int position) {
        ViewGroup.LayoutParams layoutParams = nextButton.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        nextButton.setLayoutParams(layoutParams);
        skipButton.setLayoutParams(layoutParams);
        if (position == 0) {
            nextButton.setText(R.string.button_next);
            findViewById(R.id.vBorder).setVisibility(View.VISIBLE);
        } else if (position == 4) {
            // last of the five guide pages
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            nextButton.setLayoutParams(layoutParams);
            // Spaces in the start label become non-breaking spaces, so the label does not wrap at
            // them.
            nextButton.setText(TextFormatUtils.replaceSpacesWithNbsp(getResources().getString(R.string.btn_start)));
            findViewById(R.id.vBorder).setVisibility(View.GONE);
        } else {
            nextButton.setText(R.string.button_next);
            findViewById(R.id.vBorder).setVisibility(View.VISIBLE);
            skipButton.setVisibility(View.VISIBLE);
            // Returning here keeps Skip visible on middle pages; pages 0 and 4 fall through to
            // hide it.
            return;
        }
        skipButton.setVisibility(View.GONE);
    }

    /**
     * On page 4, Next completes the guide. On any other page it moves one page forward, and the
     * scroll callback then updates currentPosition.
     */
    private void onNextClicked(View view) {
        if (currentPosition == 4) {
            AnalyticsHelper.AnalyticsLogger.logEvent("tutorial_complete", new Bundle());
            PreferenceUtils.putString("onboarding_launch", "true");
            finish();
            return;
        }
        viewPager.setCurrentItem(currentPosition + 1);
    }

    private void onSkipClicked(View view) {
        AnalyticsHelper.AnalyticsLogger.logEvent("tutorial_quit", new Bundle());
        PreferenceUtils.putString("onboarding_launch", "true");
        finish();
    }

    /**
     * The loop is fixed at five to match dotViews. The selected dot gets its own drawable and the
     * selected margin, and the rest get the normal ones. Margins are only changed when a dot
     * already has LinearLayout params.
     */
    private void updateDots() {
        for (int i = 0; i < 5; i++) {
            if (i == currentPosition) {
                dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.tutorial_selected_dot, null));
                int margin = getResources().getDimensionPixelSize(R.dimen.tutorial_dot_selected_margin);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) dotViews[i].getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.setMarginStart(margin);
                    layoutParams.setMarginEnd(margin);
                    dotViews[i].setLayoutParams(layoutParams);
                }
            } else {
                dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.tutorial_normal_dot));
                int margin2 = getResources().getDimensionPixelSize(R.dimen.tutorial_dot_margin);
                LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) dotViews[i].getLayoutParams();
                if (layoutParams2 != null) {
                    layoutParams2.setMarginStart(margin2);
                    layoutParams2.setMarginEnd(margin2);
                    dotViews[i].setLayoutParams(layoutParams2);
                }
            }
        }
    }

    public void setupViews() {
        viewPager = findViewById(R.id.view_guide);
        skipButton = findViewById(R.id.btnSkip);
        nextButton = findViewById(R.id.btnNext);
        OnBoardingPagerAdapter pagerAdapter2 = new OnBoardingPagerAdapter(this);
        pagerAdapter = pagerAdapter2;
        viewPager.setAdapter(pagerAdapter2);
        dotViews = new ImageView[5];
        dotViews[0] = findViewById(R.id.ivDot1);
        dotViews[1] = findViewById(R.id.ivDot2);
        dotViews[2] = findViewById(R.id.ivDot3);
        dotViews[3] = findViewById(R.id.ivDot4);
        dotViews[4] = findViewById(R.id.ivDot5);
        dotArea = findViewById(R.id.tutorial_dot_area);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageSelected is empty, so position, dots and buttons are all updated from this
                // scroll callback, which fires repeatedly during a swipe.
                OnBoardingGuideActivity.this.currentPosition = position;
                // Orientation 2 is Configuration.ORIENTATION_LANDSCAPE; the adapter adjusts the
                // dot area only in landscape.
                if (!(OnBoardingGuideActivity.this.dotArea == null || OnBoardingGuideActivity.this.getResources() == null || OnBoardingGuideActivity.this.getResources().getConfiguration() == null || OnBoardingGuideActivity.this.getResources().getConfiguration().orientation != 2)) {
                    OnBoardingGuideActivity.this.pagerAdapter.adjustTutorialArea(OnBoardingGuideActivity.this.dotArea);
                }
                OnBoardingGuideActivity.this.updateDots();
                OnBoardingGuideActivity.this.updateButtons(position);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        final OnBoardingGuideActivity activity = this;
        View.OnClickListener onClickListener = (view) -> {
            activity.onNextClicked(view);
        };
        nextButton.setOnClickListener(onClickListener);
        skipButton.setOnClickListener((view) -> {
            activity.onSkipClicked(view);
        });
    }

    /**
     * Back leaves the task entirely and, unlike Skip or Next on the last page, does not write
     * onboarding_launch.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        moveTaskToBack(true);
        finishAndRemoveTask();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The button layout is applied again after a configuration change, so the last page's
        // full-width Next and its labels return.
        updateButtons(currentPosition);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.AnalyticsLogger.logEvent("tutorial_begin", new Bundle());
        setContentView(R.layout.activity_new_onboarding_guide);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The update is posted to the current dot's view so it runs after the views are attached
        // and laid out.
        dotViews[currentPosition].post(new Runnable() {
            @Override
            public void run() {
                OnBoardingGuideActivity.this.updateDots();
                OnBoardingGuideActivity onBoardingGuideActivity = OnBoardingGuideActivity.this;
                onBoardingGuideActivity.updateButtons(onBoardingGuideActivity.currentPosition);
            }
        });
    }
}
