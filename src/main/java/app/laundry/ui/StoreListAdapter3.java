/*
 * Supplies ListView rows for a list of stores, reusing row views through a view holder kept in
 * each view's tag. Each row shows the store name, distance, address, washer and dryer counts,
 * image, reservation label, open or closed label, and a favorite toggle. A row tap opens the store
 * detail through the hosting activity, which is cast to FindLaundryLoungeActivity. The favorite
 * toggle adds or removes the store id in the saved items from PreferenceUtils and shows a notice
 * dialog. The bottom edge of the first row is recorded once, after it has been laid out.
 */
package app.laundry.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.FindLaundryLoungeActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.List;

import app.dialog.DialogHelper;
import app.dialog.DialogType;
import com.lge.lglaundrymanager.utils.ToastUtils;

public class StoreListAdapter3 extends BaseAdapter {

    /**
     * Application context from the constructor; it is used for inflating, strings, colors, Glide
     * and toasts.
     */
    Context context;
    /**
     * Raw list used as given by reference; every element is cast to StoreItem when read.
     */
    private List storeItems;
    LayoutInflater inflater;
    /**
     * Kept for the row-tap cast to FindLaundryLoungeActivity and as the owner of dialogs built in
     * showStoreDialog.
     */
    private Activity activity;
    /**
     * 0 means not recorded yet; getView keeps adding the layout listener for position 0 while it
     * stays 0.
     */
    private int firstItemBottom = 0;

    /**
     * The activity is kept alongside its application context because dialogs are built from the
     * activity.
     */
    public StoreListAdapter3(Activity act, List storeItems) {
        context = act.getApplicationContext();
        this.activity = act;
        this.storeItems = storeItems;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Reads the saved items on every call, so the result follows the latest updateMyItems write.
     */
    public boolean isFavoriteStore(String storeId) {
        AddedMyItems addedMyItems = PreferenceUtils.getMyItems();

        if( addedMyItems.getIsStore(storeId))
            return true;
        else
            return false;
    }
    @Override
    public StoreItem getItem(int position) {
        return (StoreItem) storeItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so it changes when the list order changes.
        return position;
    }

    @Override
    public int getCount() {
        return storeItems.size();
    }



    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        StoreViewHolder viewHolder;
        // A new row is inflated and its views are looked up only once, then stored in the tag; a
        // recycled row reads them back from the tag.
        if (view == null) {
            view = inflater.inflate(R.layout.item_ex_listview_child, parent, false);
            viewHolder = new StoreViewHolder();
            viewHolder.shopName = view.findViewById(R.id.tv_map_card_shop_name);
            viewHolder.distance = view.findViewById(R.id.tv_map_card_distance);
            viewHolder.infoArea = view.findViewById(R.id.tv_map_card_infdo);
            viewHolder.address = view.findViewById(R.id.tv_map_card_address);
            viewHolder.deviceStatus = view.findViewById(R.id.tv_map_device_status);
            viewHolder.imageArea = view.findViewById(R.id.img_store_linear);
            viewHolder.storeImage = view.findViewById(R.id.img_store);
            viewHolder.contentsArea = view.findViewById(R.id.card_contents_area);
            viewHolder.selectedItemChecked = view.findViewById(R.id.tv_selected_item_checked);
            viewHolder.reservation = view.findViewById(R.id.tv_map_card_reservation);
            viewHolder.status = view.findViewById(R.id.tv_map_card_status);
            viewHolder.favoriteButton = view.findViewById(R.id.btn_favoriteStore);
            viewHolder.root =  view.findViewById(R.id.vRoot);
            viewHolder.itemList = view.findViewById(R.id.rvItem);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StoreViewHolder) view.getTag();
        }

        // Click listener
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FindLaundryLoungeActivity) activity).openStoreDetail((StoreItem) storeItems.get(position));
            }
        });

        viewHolder.shopName.setText(((StoreItem) storeItems.get(position)).getName());
        viewHolder.distance.setText(((StoreItem) storeItems.get(position)).getStrDistance());
        // A store without an address shows an empty address line instead of keeping the text of a
        // recycled row.
        viewHolder.address.setText(((StoreItem) storeItems.get(position)).getAddress() != null ? (((StoreItem) storeItems.get(position)).getAddress().getSimpleAddress()) : "");

        String deviceStatus = "";

        // Shows elements 0 and 1 of each count array as a pair. For example, washers {3, 5} and
        // dryers {2, 4} give the washer label, then "3/5", two spaces, the dryer label, then
        // "2/4".
        deviceStatus = context.getString(R.string.text_washer) + " " + ((StoreItem) storeItems.get(position)).getWashers()[0];
        deviceStatus += "/" + ((StoreItem) storeItems.get(position)).getWashers()[1];
        deviceStatus += "  " + context.getString(R.string.text_dryer) + " " + ((StoreItem) storeItems.get(position)).getDryers()[0];
        deviceStatus += "/" + ((StoreItem) storeItems.get(position)).getDryers()[1];

        viewHolder.deviceStatus.setText(deviceStatus);

        (((StoreItem) storeItems.get(position)).getImages() != null && ((StoreItem) storeItems.get(position)).getImages().size() > 0 ? Glide.with(context).load(((StoreItem) storeItems.get(position)).getImages().get(0).getUrl()).error(context.getResources().getDrawable(R.drawable.store1, null)) : Glide.with(context).load(context.getResources().getDrawable(R.drawable.store1, null))).into(viewHolder.storeImage);

        // Only the exact string "true" shows the label; any other value or null hides it with
        // GONE.
        if (((StoreItem) storeItems.get(position)).getIsReservationEnable() != null && ((StoreItem) storeItems.get(position)).getIsReservationEnable().equals("true")) {
            viewHolder.reservation.setVisibility(View.VISIBLE);
            viewHolder.reservation.setText(context.getString(R.string.available_for_reservation) + "\u318d");
        } else {
            viewHolder.reservation.setVisibility(View.GONE);
        }

        // 매장 즐겨찾기 등록
        if (isFavoriteStore(((StoreItem) storeItems.get(position)).getStoreId())) {
            viewHolder.favoriteButton.setSelected(true);
        } else {
            viewHolder.favoriteButton.setSelected(false);
        }

        viewHolder.favoriteButton.setContentDescription(viewHolder.shopName.getText().toString() + ", " + context.getString(R.string.interested_store) + ", ");
        // Reads the saved items fresh on each tap and checks the store's current state before
        // toggling.
        viewHolder.favoriteButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                AddedMyItems addedMyItems = PreferenceUtils.getMyItems();

                String storeId = ((StoreItem) storeItems.get(position)).getStoreId();
                String storeName = null;
                if (((StoreItem) storeItems.get(position)).getName() != null) {
                    storeName = ((StoreItem) storeItems.get(position)).getName();
                }

                LgeLog.d("Register My Favorite StoreID : " + storeId);

                // When the favorite list is full, a toast is shown and the method returns before
                // the button state or saved items change.
                if (!isFavoriteStore(storeId)) {
                    // 추가 가능여부 체크
                    if (addedMyItems.isFavoriteStoreFull()) {
                        ToastUtils.showToast(context, context.getString(R.string.max_favorite_stores), Toast.LENGTH_SHORT);
                        return;
                    }

                    LgeLog.d("Register My Favorite Store");
                    // The button is selected first, then the store id is added and the items are
                    // saved. The notice dialog comes last and uses an empty cancel listener.
                    viewHolder.favoriteButton.setSelected(true);
                    addedMyItems.addStore(storeId);

                    PreferenceUtils.updateMyItems(addedMyItems);

                    showStoreDialog(DialogType.REGISTER_FAVORITE_SOTRE_NOTI, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { }
                    }, null);

                } else {
                    LgeLog.d("UnRegister My Favorite Store");
                    // Mirrors the add path: the button is deselected, the store id removed, the
                    // items saved and the unregister notice shown.
                    viewHolder.favoriteButton.setSelected(false);
                    addedMyItems.removeStore(storeId);

                    PreferenceUtils.updateMyItems(addedMyItems);
                    showStoreDialog(DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) { }
                    }, null);
                }
            }
        });

        // Status
        if (((StoreItem) storeItems.get(position)).getOperationTime() != null) {
            viewHolder.status.setVisibility(View.VISIBLE);

            if (DateUtil.isClosedToday(((StoreItem) storeItems.get(position))) ) {
                viewHolder.status.setText(context.getString(R.string.dayoff_holidays) + "\u318d");
                viewHolder.status.setTextColor(context.getColor(R.color.v3_red));
            } else if (((StoreItem) storeItems.get(position)).getOperationTime().get(0).getIs24Hours() != null && ((StoreItem) storeItems.get(position)).getOperationTime().get(0).getIs24Hours().equalsIgnoreCase("true")) {
                viewHolder.status.setText(context.getString(R.string.business_status_open) + "\u318d");
                viewHolder.status.setTextColor(context.getColor(R.color.store_opened));
            } else {
                if (DateUtil.isOpenNow(((StoreItem) storeItems.get(position)))) {
                    viewHolder.status.setText(context.getString(R.string.business_status_open) + "\u318d");
                    viewHolder.status.setTextColor(context.getColor(R.color.store_opened));
                } else {
                    viewHolder.status.setText(context.getString(R.string.business_status_closed) + "\u318d");
                    viewHolder.status.setTextColor(context.getColor(R.color.v3_red));
                }
            }
        } else {
            viewHolder.status.setText(context.getString(R.string.business_status_open) + "\u318d");
            viewHolder.status.setTextColor(context.getColor(R.color.store_opened));
        }

        // Built after all labels are set, so it reads their current text. A hidden status or
        // reservation label adds an empty segment between commas.
        viewHolder.itemList.setContentDescription(viewHolder.shopName.getText() + ", " + viewHolder.address.getText().toString() + ", " + viewHolder.deviceStatus.getText().toString() + ", " + (viewHolder.status.getVisibility()==View.VISIBLE?(viewHolder.status.getText().toString()):"") + ", " + (viewHolder.reservation.getVisibility()==View.VISIBLE?(viewHolder.reservation.getText().toString()):"") + ", " + viewHolder.distance.getText().toString()  + ", " + context.getString(R.string.accessibility_count_list, (position + 1), getCount()) + ", " + context.getString(R.string.store_details) + ", ");

        // get store name
        String name = getItem(position).getName();
        // Forced visible on every bind so a recycled row always shows these areas.
        viewHolder.distance.setVisibility(View.VISIBLE);
        viewHolder.infoArea.setVisibility(View.VISIBLE);
        viewHolder.imageArea.setVisibility(View.VISIBLE);

        // Taps on the card content go to the empty onCardClicked handler and do not reach the root
        // view's listener.
        viewHolder.contentsArea.setOnClickListener(v -> onCardClicked(v));

        // Record the bottom edge of the first item once it has been laid out
        if (position == 0 && firstItemBottom == 0) {
            View firstView = view;
            // The listener removes itself on its first call, so each added listener fires at most
            // once. The bottom edge is read from the laid-out view, not during getView.
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    firstView.removeOnLayoutChangeListener(this);

                    firstItemBottom = bottom;
                    onFirstItemPositionSet();
                }
            });
        }

        return view;
    }

    /**
     * Builds and shows the dialog over the activity, then makes its window background transparent.
     * In landscape, the window width is set to 88% of the screen height in pixels, and the height
     * wraps its content. For example, a height of 1080 gives 950.4, which is truncated to 950.
     */
    public AlertDialog showStoreDialog(DialogType storeOptions, View.OnClickListener storeSelectClickListener, View.OnClickListener cancelClickListener, Bundle bundle) {
        AlertDialog dialog = DialogHelper.buildDialog(storeOptions, activity, storeSelectClickListener, cancelClickListener, bundle);
        DialogHelper.showDialog(dialog);
        LgeLog.d("size", "orientation : " + (context.getResources().getConfiguration().orientation));
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.88);
            int height = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.88);
            LgeLog.d("size", "\nsize : " + height + "\n" + width);
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.copyFrom(dialog.getWindow().getAttributes());
            layoutParams.width = DisplayUtils.dpToPx(context, height);
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;

            dialog.getWindow().setLayout(height, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return dialog;
    }

    // Called once the first item's bottom edge is known; nothing further is done.
    private void onFirstItemPositionSet() {
    }

    // Card taps are consumed without further action.
    private static void onCardClicked(View view) {
    }

    /**
     * Holds one row's views; it is stored in the row's tag when the row is first inflated.
     */
    static class StoreViewHolder {
        TextView shopName;
        TextView distance;
        LinearLayout infoArea;
        TextView address;
        TextView deviceStatus;
        LinearLayout imageArea;
        ImageView storeImage;
        LinearLayout contentsArea;
        TextView selectedItemChecked;
        TextView reservation;
        TextView status;
        ImageButton favoriteButton;
        LinearLayout root;
        LinearLayout itemList;


    }

    public interface StoreOptions {
    }
}
