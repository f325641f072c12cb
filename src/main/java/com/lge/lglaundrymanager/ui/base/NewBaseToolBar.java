/*
 * A Toolbar that finds each child button by id on first use, reveals it then and caches it in a
 * field, while the public setters set visibility and click listeners. The title setters also store
 * the title in titleText, which setBackButtonOnClickListener puts into the back button's spoken
 * description, so a title set first makes that description name the page. Several buttons have a
 * wrapper layout that is revealed together with them. A left padding view is toggled opposite to
 * the back button.
 */
package com.lge.lglaundrymanager.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.lge.laundrymanager.R;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.lge.lglaundrymanager.utils.TextFormatUtils;

public class NewBaseToolBar extends Toolbar {
    private ImageButton backButton;
    private CircularProgressView refreshProgressBar;
    private ImageView navButton;
    private View navButtonLayout;
    private ImageView findAddressButton;
    private ImageView optionButton;
    private ImageView qrScanButton;
    private ImageView refreshButton;
    private ImageView titleSearchButton;
    private ImageView titleStoreListButton;
    private ImageView titleTrashButton;
    /**
     * Starts empty, so a back button set before any title is described as ", " followed by the
     * back string.
     */
    private String titleText = "";
    private LinearLayout backButtonLayout = null;
    private LinearLayout searchLayout;
    private LinearLayout storeListLayout;
    private LinearLayout trashLayout = null;
    private View leftPaddingView;

    @Override
    public void setTitle(int resId) {
        TextView title = findViewById(R.id.toolbar).findViewById(R.id.title);
        title.setText(TextFormatUtils.replaceSpacesWithNbsp(getResources().getString(resId)));
        // Stores the converted text, whereas setTitle(String) stores the raw string. The
        // description holds only the title and a space.
        this.titleText = title.getText().toString();
        title.setContentDescription(getResources().getString(resId) + " ");
    }

    public void setTitle(String title) {
        TextView titleView = findViewById(R.id.toolbar).findViewById(R.id.title);
        titleView.setText(TextFormatUtils.replaceSpacesWithNbsp(title));
        this.titleText = title;
        titleView.setContentDescription(title + " ");
    }

    public NewBaseToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Reveals the trash button and its wrapper on the first call only; later calls do nothing, so
     * visibility changed elsewhere is kept.
     */
    private void showTitleTrash() {
        if (titleTrashButton == null) {
            titleTrashButton = findViewById(R.id.title_trash);
            trashLayout = findViewById(R.id.rvTitle_trash);
            trashLayout.setVisibility(VISIBLE);
            titleTrashButton.setVisibility(VISIBLE);
        }
    }

    private void showTitleSearch() {
        if (titleSearchButton == null) {
            titleSearchButton = findViewById(R.id.title_search);
            searchLayout = findViewById(R.id.rvTitle_search);
            titleSearchButton.setVisibility(VISIBLE);
            searchLayout.setVisibility(VISIBLE);
        }
    }

    private void showTitleStoreList() {
        if (titleStoreListButton == null) {
            titleStoreListButton = findViewById(R.id.title_store_list);
            storeListLayout = findViewById(R.id.rvTitle_store_list);
            titleStoreListButton.setVisibility(VISIBLE);
            storeListLayout.setVisibility(VISIBLE);
        }
    }

    private void showFindAddress() {
        if (findAddressButton == null) {
            findAddressButton = findViewById(R.id.img_find_address);
            findAddressButton.setVisibility(VISIBLE);
        }
    }

    /**
     * Reveals the navigation layout that setActionBarDrawerToggle attaches its listener to.
     */
    private void showNavButton() {
        if (navButtonLayout == null) {
            navButtonLayout = findViewById(R.id.layout_nav_button);
            navButton = findViewById(R.id.img_nav_button);

            navButtonLayout.setVisibility(VISIBLE);
        }
    }

    /**
     * Unlike the other helpers, this one sets img_option visible on every call.
     */
    private void showOptionButton() {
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
     * The clicked view is ignored; the left drawer opens with animation.
     */
    private static void openDrawer(DrawerLayout drawer, View v) {
        drawer.openDrawer(Gravity.LEFT, true);
    }

    /**
     * Looks up both the button and its wrapper layout, which setBackButtonOnClickListener shows or
     * hides together.
     */
    public void findBackButton() {
        if (backButton == null) {
            this.backButton = findViewById(R.id.img_back_button);
            this.backButtonLayout = findViewById(R.id.rvImg_back_button);
        }
    }

    /**
     * Hides the refresh button while the progress animates. The button is looked up directly here,
     * so a later showRefresh finds it cached and leaves its visibility alone.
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TextView title = (findViewById(R.id.toolbar)).findViewById(R.id.title);
        // Rebuilds the description from the shown text and a space, without using titleText.
        title.setContentDescription(title.getText()
                + " ");
    }

    public void setActionBarDrawerToggle(final DrawerLayout drawer) {

        showNavButton();

        navButtonLayout.setOnClickListener(v -> openDrawer(drawer, v));
    }

    /**
     * For example, after setTitle("Stores") the wrapper reads "Stores, " followed by the back
     * string. The left padding view is hidden while the back button shows, and shown when a null
     * listener hides the button.
     */
    public void setBackButtonOnClickListener(View.OnClickListener onClickListener) {
        findBackButton();
        if (onClickListener != null) {
            backButton.setOnClickListener(onClickListener);
            backButton.setVisibility(VISIBLE);
            backButtonLayout.setVisibility(VISIBLE);
            backButtonLayout.setContentDescription(titleText + ", " + getContext().getString(R.string.back));

            if (leftPaddingView == null) {
                leftPaddingView = findViewById(R.id.vLeftPadding);
            }
            leftPaddingView.setVisibility(View.GONE);
        } else {
            backButtonLayout.setVisibility(View.GONE);
            backButton.setVisibility(View.GONE);
            if (leftPaddingView == null) {
                leftPaddingView = findViewById(R.id.vLeftPadding);
            }
            leftPaddingView.setVisibility(VISIBLE);
        }


    }

    /**
     * Reveals the trash button and its wrapper, then attaches the listener.
     */
    public void setBtnNoticeTrash(View.OnClickListener onClickListener) {
        showTitleTrash();
        titleTrashButton.setOnClickListener(onClickListener);
    }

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
        showOptionButton();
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
     * Replaces the title description until the next setTitle or reattach.
     */
    public void setTitleDescription(String description) {
        TextView title = findViewById(R.id.toolbar).findViewById(R.id.title);
        title.setContentDescription(description);
    }

    public void setTitleSearchButtonOnClickListener(View.OnClickListener onClickListener) {
        showTitleSearch();
        titleSearchButton.setOnClickListener(onClickListener);
    }

    public void setTitleStoreListButtonOnClickListener(View.OnClickListener onClickListener) {
        showTitleStoreList();
        titleStoreListButton.setOnClickListener(onClickListener);
    }
}
