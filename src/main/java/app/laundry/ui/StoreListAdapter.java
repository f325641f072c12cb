/*
 * Binds store cards for a list: the name with the search keyword highlighted, distance, address,
 * washer and dryer counts, an image loaded with Glide, reservation and open or closed status, and
 * a favorite toggle stored through PreferenceUtils. A row tap calls openStoreDetail, and that cast
 * needs the activity to be a FindLaundryLoungeActivity; favorite changes show a dialog through
 * showDialog. updateItems swaps the list and keyword on the UI thread and redraws.
 */
package app.laundry.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.FindLaundryLoungeActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.dialog.DialogHelper;
import app.dialog.DialogType;
import com.lge.lglaundrymanager.utils.ToastUtils;

import java.util.List;

public class StoreListAdapter extends BaseAdapter {

    /**
     * Application context, used for inflating, strings, colors and Glide; the activity is kept
     * separately for dialogs, the UI thread and the row-click cast.
     */
    Context context;
    LayoutInflater inflater;
    /**
     * Stays 0 until row 0 has been laid out once, then holds that row's bottom edge.
     */
    private int lastLayoutBottom = 0;
    /**
     * Each element must be a StoreItem, since getItem casts it.
     */
    private List items;

    /**
     * An empty keyword turns highlighting off.
     */
    private String keyword = "";

    private Activity activity;


    public StoreListAdapter(Activity act, List it, String keyword) {
        context = act.getApplicationContext();
        activity = act;
        items = it;
        inflater = LayoutInflater.from(context);
        this.keyword = keyword;

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public StoreItem getItem(int position) {
        return (StoreItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View initView, ViewGroup parents) {
        View rowView = initView;
        StoreListAdapter.ViewHolder mViewHolder;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_ex_listview_child, parents, false);

            mViewHolder = new StoreListAdapter.ViewHolder();

            mViewHolder.shopNameText = rowView.findViewById(R.id.tv_map_card_shop_name);
            mViewHolder.distanceText = rowView.findViewById(R.id.tv_map_card_distance);
            mViewHolder.infoLayout = rowView.findViewById(R.id.tv_map_card_infdo);
            mViewHolder.addressText = rowView.findViewById(R.id.tv_map_card_address);
            mViewHolder.deviceStatusText = rowView.findViewById(R.id.tv_map_device_status);
            mViewHolder.storeImageLayout = rowView.findViewById(R.id.img_store_linear);
            mViewHolder.storeImage = rowView.findViewById(R.id.img_store);
            mViewHolder.contentsLayout = rowView.findViewById(R.id.card_contents_area);
            mViewHolder.checkedText = rowView.findViewById(R.id.tv_selected_item_checked);
            mViewHolder.reservationText = rowView.findViewById(R.id.tv_map_card_reservation);
            mViewHolder.statusText = rowView.findViewById(R.id.tv_map_card_status);
            mViewHolder.favoriteButton = rowView.findViewById(R.id.btn_favoriteStore);
            mViewHolder.rootLayout = rowView.findViewById(R.id.vRoot);

            rowView.setTag(mViewHolder);

        } else {
            mViewHolder = (StoreListAdapter.ViewHolder) rowView.getTag();
        }
        // The match ignores case because both name and keyword are lower-cased, and only the first
        // occurrence is marked; e.g. "Clean Laundry" with keyword "LAUN" gives startIndex 6 and a
        // span from 6 to 10.
        if (!keyword.equals("") && getItem(position).getName().toLowerCase().contains(keyword.toLowerCase())) {
            LgeLog.d("NewLocationListAdapter", "keyword : " + keyword);
            int startIndex = getItem(position).getName().toLowerCase().indexOf(keyword.toLowerCase());
            Spannable spannable = new SpannableString(getItem(position).getName());
            // Color and underline cover the same range; EXCLUSIVE_INCLUSIVE also covers text
            // inserted at the span's end.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#11a06e")), startIndex, startIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spannable.setSpan(new UnderlineSpan(), startIndex, startIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            mViewHolder.shopNameText.setText(spannable, TextView.BufferType.SPANNABLE);
        } else {
            mViewHolder.shopNameText.setText(getItem(position).getName());
        }
        // Each bind replaces the listener from the view's previous row with one for this position;
        // it reads items at click time, so it sees a list swapped in by updateItems.
        mViewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((FindLaundryLoungeActivity) activity).openStoreDetail((StoreItem) items.get(position));
            }
        });
        mViewHolder.distanceText.setText(getItem(position).getStrDistance());
        // A null address shows as empty text.
        mViewHolder.addressText.setText(getItem(position).getAddress() != null ? getItem(position).getAddress().getSimpleAddress() : "");
        StringBuilder sb = new StringBuilder();
        // Both count arrays need at least two entries; e.g. washers {3, 5} and dryers {1, 2} give
        // the washer label, " 3/5", two spaces, then the dryer label and " 1/2".
        sb.append(context.getString(R.string.text_washer)).append(" ").append(getItem(position).getWashers()[0]).append("/").append(getItem(position).getWashers()[1]).append("  ").append(context.getString(R.string.text_dryer)).append(" ").append(getItem(position).getDryers()[0]).append("/").append(getItem(position).getDryers()[1]);
        mViewHolder.deviceStatusText.setText(sb.toString());

        // A version of the request at one tenth of the size is used as the thumbnail, so a small
        // image shows first while the full one loads.
        RequestBuilder<Drawable> mRequestBuilder = Glide.with(mViewHolder.storeImage.getContext()).asDrawable()
                .sizeMultiplier(0.1f);
        if (getItem(position).getImages() != null && getItem(position).getImages().size() > 0) {
            // Only the first image's URL is loaded; store1 is shown if that load fails.
            Glide.with(context).load(((StoreItem.Image) getItem(position).getImages().get(0)).getUrl()).thumbnail(mRequestBuilder).error(context.getResources().getDrawable(R.drawable.store1, null)).into(mViewHolder.storeImage);
        } else {
            // With no images, the bundled store1 drawable goes through the same thumbnail chain,
            // so the view gets a new request in both branches.
            mRequestBuilder = Glide.with(context).load(context.getResources().getDrawable(R.drawable.store1, null)).thumbnail(mRequestBuilder);
            mRequestBuilder.into(mViewHolder.storeImage);
        }


        // The flag is a string that must equal "true" exactly, case included; in every other case
        // the label is removed from the layout with GONE.
        if (getItem(position).getIsReservationEnable().equals("true")) {
            mViewHolder.reservationText.setVisibility(View.VISIBLE);
            mViewHolder.reservationText.setText(context.getString(R.string.available_for_reservation) + "\u318d");
        } else {
            mViewHolder.reservationText.setVisibility(View.GONE);
        }

        // Favorites are read from preferences on every bind, so the button follows changes made
        // elsewhere.
        if (isFavoriteStore(getItem(position).getStoreId())) {
            mViewHolder.favoriteButton.setSelected(true);
        } else {

            mViewHolder.favoriteButton.setSelected(false);
        }


        // The click re-checks preferences rather than the button state; when isFavoriteStoreFull
        // reports the limit, only a toast is shown and the button stays unselected.
        mViewHolder.favoriteButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                String favoriteStoreId = getItem(position).getStoreId();
                String favoriteStoreName = "";

                if (getItem(position).getName() != null) {
                    favoriteStoreName = getItem(position).getName();
                }
                LgeLog.d("Register My Favorite StoreID : " + favoriteStoreId);
                AddedMyItems myItem = PreferenceUtils.getMyItems();


                //선택한 항목이 즐겨찾기에 등록되어 있지 않은 경우
                if (!isFavoriteStore(favoriteStoreId)) {
                    //최대 리스트가 아닌 경우
                    if (!myItem.isFavoriteStoreFull()) {
                        LgeLog.d("Register My Favorite Store");
                        //아이템을 등록합니다.
                        mViewHolder.favoriteButton.setSelected(true);
                        // The button is selected and the store is added and saved before the
                        // dialog opens; the dialog gets an empty negative listener and no positive
                        // one.
                        myItem.addStore(favoriteStoreId);
                        PreferenceUtils.updateMyItems(myItem);
                        showDialog(DialogType.REGISTER_FAVORITE_SOTRE_NOTI, null, view -> {
                        }, null);

                    } else {
                        //최대 리스트인 경우
                        ToastUtils.showToast(context, context.getString(R.string.max_favorite_stores), Toast.LENGTH_SHORT);
                    }
                } else {
                    LgeLog.d("UnRegister My Favorite Store");
                    //아이템 제거합니다.
                    mViewHolder.favoriteButton.setSelected(false);
                    myItem.removeStore(favoriteStoreId);
                    PreferenceUtils.updateMyItems(myItem);
                    showDialog(DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI, null, view -> {
                    }, null);

                }

            }
        });


        // Order of checks: closed today wins, then a first entry marked as 24 hours, then
        // isOpenNow; open cases are green and closed cases red.
        if (getItem(position).getOperationTime() != null) {
            mViewHolder.statusText.setVisibility(View.VISIBLE);
            if (DateUtil.isClosedToday(getItem(position))) {
                mViewHolder.statusText.setText(context.getString(R.string.dayoff_holidays) + "\u318d");
                mViewHolder.statusText.setTextColor(context.getColor(R.color.v3_red));
            } else {
                // Only the first OperationTime entry is checked for 24-hour service, ignoring
                // case, so the list must not be empty.
                if (((StoreItem.OperationTime) getItem(position).getOperationTime().get(0)).getIs24Hours() != null && ((StoreItem.OperationTime) getItem(position).getOperationTime().get(0)).getIs24Hours().equalsIgnoreCase("true")) {
                    mViewHolder.statusText.setText(context.getString(R.string.business_status_open) + "\u318d");
                    mViewHolder.statusText.setTextColor(context.getColor(R.color.store_opened));
                } else {
                    if (DateUtil.isOpenNow(getItem(position))) {
                        mViewHolder.statusText.setText(context.getString(R.string.business_status_open) + "\u318d");
                        mViewHolder.statusText.setTextColor(context.getColor(R.color.store_opened));
                    } else {
                        mViewHolder.statusText.setText(context.getString(R.string.business_status_closed) + "\u318d");
                        mViewHolder.statusText.setTextColor(context.getColor(R.color.v3_red));
                    }
                }
            }
        } else {
            //영업시간 정보가 없으면 영업중으로 표시한다
            mViewHolder.statusText.setText(context.getString(R.string.business_status_open) + "\u318d");
            mViewHolder.statusText.setTextColor(context.getColor(R.color.store_opened));
        }


        final String name = getItem(position).getName();
        mViewHolder.distanceText.setVisibility(View.VISIBLE);
        mViewHolder.infoLayout.setVisibility(View.VISIBLE);
        mViewHolder.storeImageLayout.setVisibility(View.VISIBLE);
        mViewHolder.contentsLayout.setOnClickListener(StoreListAdapter::onInfoClicked);


        // The listener is added only for row 0 while lastLayoutBottom is 0 and removes itself on
        // its first call; if the recorded bottom is 0, the next bind of row 0 adds it again.
        if (position == 0 && lastLayoutBottom == 0) {
            final View layoutView = rowView;
            rowView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {

                    layoutView.removeOnLayoutChangeListener(this);
                    lastLayoutBottom = bottom;


                }
            });
        }

        return rowView;

    }


    /**
     * Reads the stored favorites on each call; nothing is cached here.
     */
    public boolean isFavoriteStore(String storeId) {
        AddedMyItems myItem = PreferenceUtils.getMyItems();
        return myItem.getIsStore(storeId);
    }

    /**
     * Builds and shows a dialog of the given type on the activity, sizes it when the screen is in
     * landscape, and clears its window background before returning it.
     */
    public AlertDialog showDialog(DialogType type, View.OnClickListener positiveButtonListener, View.OnClickListener negativeButtonListener, Bundle extra) {
        AlertDialog dialog = DialogHelper.buildDialog(type, activity, positiveButtonListener, negativeButtonListener, extra);
        DialogHelper.showDialog(dialog);
        LgeLog.d("size", "orientation : " + context.getResources().getConfiguration().orientation);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // 88 percent of the screen's pixel width and height, e.g. a height of 1080 gives 950.
            int widthCanBe = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);
            int heightCanBe = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.88);

            LgeLog.d("size", "\nsize : " + heightCanBe + "\n" + widthCanBe);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();

            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = DisplayUtils.dpToPx(context, heightCanBe);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            // The dialog width is taken from the height figure, so on a 2340 x 1080 screen the
            // dialog is 950 pixels wide, with its height wrapping the content.
            dialog.getWindow().setLayout(heightCanBe, WindowManager.LayoutParams.WRAP_CONTENT);


        }

        // A transparent window background leaves only the dialog layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }


    /**
     * The new list is kept by reference, so the caller's list is the one read on later binds.
     */
    public void updateItems(List myItemItems, String keyword) {

        // Logs the keyword held before the swap below.
        LgeLog.d("NewLocationListAdapter", "update, keyword : " + this.keyword);
        // The list and keyword are swapped on the UI thread, together with notifyDataSetChanged.
        activity.runOnUiThread(() -> {
            items = myItemItems;
            this.keyword = keyword;
            StoreListAdapter.this.refresh();
        });

    }

    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views; it is stored as the row's tag so recycled rows skip the
     * findViewById calls.
     */
    static class ViewHolder {
        TextView shopNameText;
        TextView distanceText;
        LinearLayout infoLayout;
        TextView addressText;
        TextView statusText;
        TextView deviceStatusText;
        LinearLayout storeImageLayout;
        ImageView storeImage;
        LinearLayout contentsLayout;
        TextView checkedText;
        LinearLayout rootLayout;
        TextView reservationText;
        ImageButton favoriteButton;
    }

    private static void onInfoClicked(View view) {

    }

    public interface ListCallback {

    }
}
