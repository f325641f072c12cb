/*
 * A Toolbar that looks up its child buttons by id the first time a setter needs them and caches
 * them in fields. The private show helpers make a button visible on that first lookup, and the
 * public setters then set its visibility or click listener. The title text passes through
 * TextFormatUtils. Its accessibility description joins the title, a heading string and " 1", and
 * is set by both setTitle methods and again when the toolbar is attached.
 */
package com.lge.lglaundrymanager.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lge.laundrymanager.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

public class BaseToolBar extends Toolbar {
    private ImageButton backButton;
    private CircularProgressView refreshProgressBar;
    private ImageView navButton;
    private View navButtonLayout;
    private ImageView findAddressButton;
    private ImageView optionButton;
    private ImageView qrScanButton;
    private ImageView refreshButton;
    private ImageView titleSearchButton;

    @Override
    public void setTitle(int resId) {
        // The description uses the resource string itself, not the converted text that is shown.
        TextView title = findViewById(R.id.toolbar).findViewById(R.id.title);
        title.setText(TextFormatUtils.replaceSpacesWithNbsp(getResources().getString(resId)));

        title.setContentDescription(getResources().getString(resId)
                + " "
                + getResources().getString(R.string.laundry_accessibility_heading)
                + " 1");
    }

    /**
     * Works like setTitle(int), with the raw string used for the description.
     */
    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.toolbar).findViewById(R.id.title);
        titleView.setText(TextFormatUtils.replaceSpacesWithNbsp(title));

        titleView.setContentDescription(title
                + " "
                + getResources().getString(R.string.laundry_accessibility_heading)
                + " 1");
    }

    public BaseToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Later calls do nothing, so a button hidden through an enabled setter stays hidden when a
     * listener is set afterwards.
     */
    private void showTitleSearch() {
        if (titleSearchButton == null) {
            titleSearchButton = findViewById(R.id.title_search);
            titleSearchButton.setVisibility(VISIBLE);
        }
    }

    private void showFindAddress() {
        if (findAddressButton == null) {
            findAddressButton = findViewById(R.id.img_find_address);
            findAddressButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Reveals the navigation button layout that setActionBarDrawerToggle attaches its listener to.
     */
    private void showOptionButton() {
        if (navButtonLayout == null) {
            navButtonLayout = findViewById(R.id.layout_nav_button);
            navButton = findViewById(R.id.img_nav_button);

            navButtonLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike the other helpers, this one sets img_option visible on every call, not just on first
     * lookup.
     */
    private void showNavButton() {
        if (optionButton == null) {
            optionButton = findViewById(R.id.img_option);
        }
        optionButton.setVisibility(VISIBLE);
    }

    private void showQrScan() {
        if (qrScanButton == null) {
            qrScanButton = findViewById(R.id.img_qr_scan);
            qrScanButton.setVisibility(VISIBLE);
        }
    }

    private void showRefresh() {
        if (refreshButton == null) {
            refreshButton = findViewById(R.id.img_refresh);
            refreshButton.setVisibility(VISIBLE);
        }
    }

    /**
     * The clicked view is not used; the left drawer always opens with animation.
     */
    private static void openDrawer(DrawerLayout drawer, View v) {
        drawer.openDrawer(Gravity.LEFT, true);
    }

    public void findBackButton() {
        if (backButton == null) {
            this.backButton = findViewById(R.id.img_back_button);
        }
    }

    /**
     * The refresh button is looked up directly here, so a later showRefresh finds it cached and
     * leaves its visibility alone.
     */
    public void showRefreshProgress() {
        if (this.refreshProgressBar == null) {
            this.refreshProgressBar = findViewById(R.id.refresh_progressBar);
        }
        this.refreshProgressBar.setVisibility(VISIBLE);
        if (this.refreshButton == null) {
            this.refreshButton = findViewById(R.id.img_refresh);
        }
        this.refreshButton.setVisibility(View.GONE);
        this.refreshProgressBar.startAnimation();
    }

    /**
     * Shows the refresh button again even if setRefreshButtonEnabled(false) had hidden it.
     */
    public void hideRefreshProgress() {
        if (this.refreshProgressBar == null) {
            this.refreshProgressBar = findViewById(R.id.refresh_progressBar);
        }
        this.refreshProgressBar.setVisibility(View.GONE);
        this.refreshProgressBar.stopAnimation();
        if (this.refreshButton == null) {
            this.refreshButton = findViewById(R.id.img_refresh);
        }
        this.refreshButton.setVisibility(VISIBLE);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Rebuilds the description from the text now shown, which covers a title that was set
        // before attach without going through setTitle.
        TextView title = (findViewById(R.id.toolbar)).findViewById(R.id.title);

        title.setContentDescription(title.getText()
                + " "
                + getResources().getString(R.string.laundry_accessibility_heading)
                + " 1");
    }

    public void setActionBarDrawerToggle(final DrawerLayout drawer) {

        showOptionButton();

        // navButtonLayout stays null until showOptionButton runs, so that call must come first;
        // the listener keeps the given drawer.
        navButtonLayout.setOnClickListener(v -> openDrawer(drawer, v));
    }

    /**
     * A null listener hides the back button and leaves its previous listener in place.
     */
    public void setBackButtonOnClickListener(View.OnClickListener onClickListener) {
        findBackButton();
        if (onClickListener != null) {
            backButton.setOnClickListener(onClickListener);
            backButton.setVisibility(VISIBLE);
        } else {
            backButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only passing true makes a hidden button visible again; later show calls leave it hidden.
     */
    public void setFindAddressButtonEnabled(boolean enabled) {
        showFindAddress();
        findAddressButton.setVisibility(enabled ? VISIBLE : View.GONE);
    }

    public void setFindAddressButtonOnClickListener(View.OnClickListener onClickListener) {
        showFindAddress();
        findAddressButton.setOnClickListener(onClickListener);
    }

    /**
     * Looks up the badge on every call without caching it.
     */
    public void setNewBadgeState(boolean show) {
        ((ImageView) (findViewById(R.id.toolbar)).findViewById(R.id.img_new_badge))
                .setVisibility(show ? VISIBLE : View.GONE);
    }

    public void setOptionButtonEnabled(boolean enabled) {
        showNavButton();
        optionButton.setVisibility(enabled ? VISIBLE : View.GONE);
    }

    public void setQRScanButtonEnabled(boolean enabled) {
        showQrScan();
        qrScanButton.setVisibility(enabled ? VISIBLE : View.GONE);
    }

    public void setQrScanButtonOnClickListener(View.OnClickListener onClickListener) {
        showQrScan();
        qrScanButton.setOnClickListener(onClickListener);
    }

    public void setRefreshButtonClickListenr(View.OnClickListener onClickListener) {
        showRefresh();
        refreshButton.setOnClickListener(onClickListener);
    }

    public void setRefreshButtonEnabled(boolean enabled) {
        showRefresh();
        refreshButton.setVisibility(enabled ? VISIBLE : View.GONE);
    }

    /**
     * Replaces the heading description until the next setTitle or reattach.
     */
    public void setTitleDescription(String description) {
        TextView title = findViewById(R.id.toolbar).findViewById(R.id.title);
        title.setContentDescription(description);
    }

    public void setTitleSearchButtonOnClickListener(View.OnClickListener onClickListener) {
        showTitleSearch();
        titleSearchButton.setOnClickListener(onClickListener);
    }
}
