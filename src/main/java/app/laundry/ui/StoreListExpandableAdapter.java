/*
 * Binds a position-keyed map of store lists into a two-level expandable list, where each group is
 * a region heading and each child is a store card. Group rows show the name, a count, the expand
 * arrow and an empty-state placeholder. Child rows show the name, distance, address, machine
 * counts, photo, reservation flag, open or closed status and a favourite toggle. The toggle writes
 * the favourites held by PreferenceUtils, then shows a dialog whose close action asks the hosting
 * StoreListActivity to reload, which later swaps in a new map through setStoreMap. Every row label
 * also gets an accessibility description built from the texts it shows.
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
import android.view.accessibility.AccessibilityEvent;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.StoreListActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.ui.widget.SquareImageView;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.DialogHelper;
import app.dialog.DialogType;
import com.lge.lglaundrymanager.utils.ToastUtils;

/**
 * Groups are addressed by position only: the map must hold an ArrayList of StoreItem under each
 * Integer key from 0 to size-1, and groupNames must be in the same order.
 */
public class StoreListExpandableAdapter extends BaseExpandableListAdapter {
    private final String TAG = "StoreListExpandableAdapter";
    /**
     * Application context, used for the inflater, strings and colours; the activity is kept
     * separately for Glide, dialogs and the casts to StoreListActivity.
     */
    private Context context;
    private Activity activity;
    private HashMap storesByGroup;
    private LayoutInflater inflater;
    private List groupNames;
    private boolean isPendingUpdate = false;
    /**
     * Only the value 1 puts a distance text on the cards; any other value leaves that text empty.
     */
    private int distanceMode = 0;
    private int emptyLayoutID = R.layout.item_ex_childe_empty;

    /**
     * The map is stored without copying, so later changes to it by the caller show up in the list
     * on the next redraw.
     */
    public StoreListExpandableAdapter(Activity activity, HashMap laundryBySubRegion, List groupNames, int disntaceMode) {
        this.storesByGroup = laundryBySubRegion;
        this.activity = activity;
        context = activity.getApplicationContext();
        this.groupNames = groupNames;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        distanceMode = disntaceMode;
    }

    @Override
    public Object getChild(int groupPosition, int childrenPosition) {
        // Passing the int to get autoboxes it to Integer, so this matches the map's Integer keys
        // the same way the Integer.valueOf calls below do.
        return ((ArrayList) storesByGroup.get(groupPosition)).get(childrenPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childrenPosition) {
        // Child ids are plain positions, so the same id repeats in every group and only means
        // something together with the group id.
        return childrenPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childrenPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below gets its text, visibility and listeners set again
        // on each bind; otherwise a reused row would keep the previous store's state.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ex_listview_child, parent, false);
        }
        TextView tv_store_name = (TextView) convertView.findViewById(R.id.tv_map_card_shop_name);
        TextView distance = (TextView) convertView.findViewById(R.id.tv_map_card_distance);
        LinearLayout tv_map_card_infdo = (LinearLayout) convertView.findViewById(R.id.tv_map_card_infdo);
        LinearLayout vRoot = (LinearLayout) convertView.findViewById(R.id.vRoot);
        LinearLayout linear = (LinearLayout) convertView.findViewById(R.id.vRoot);
        TextView tv_map_card_address = (TextView) convertView.findViewById(R.id.tv_map_card_address);
        TextView tv_map_device_status = (TextView) convertView.findViewById(R.id.tv_map_device_status);
        LinearLayout img_store_linear = (LinearLayout) convertView.findViewById(R.id.img_store_linear);
        SquareImageView img_store = (SquareImageView) convertView.findViewById(R.id.img_store);
        LinearLayout card_contents_area = (LinearLayout) convertView.findViewById(R.id.card_contents_area);
        TextView tv_selected = (TextView) convertView.findViewById(R.id.tv_selected_item_checked);
        TextView tv_reservation = (TextView) convertView.findViewById(R.id.tv_map_card_reservation);
        TextView tv_map_card_status = (TextView) convertView.findViewById(R.id.tv_map_card_status);
        ImageButton rb_register_my_favorite_store = (ImageButton) convertView.findViewById(R.id.btn_favoriteStore);

        vRoot.setVisibility(View.VISIBLE);

        // washers and dryers as "available/total"
        String status = (context.getString(R.string.text_washer) + " "
                +((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getWashers()[0] + "/"
                +((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getWashers()[1] + "  "
                + context.getString(R.string.text_dryer) + " "
                +((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getDryers()[0] + "/"
                +((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getDryers()[1]);

        tv_store_name.setText(((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getName());
        // In mode 1 the distance text starts with a separator character, for example that
        // character followed by the store's distance string.
        distance.setText(  ((distanceMode == 1) ? "\u318d" + ((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getStrDistance() : ""));
        // A store without an address gets an empty line instead of its short address.
        tv_map_card_address.setText( ((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getAddress() == null ? "" : ((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getAddress().getSimpleAddress());
        tv_map_device_status.setText(status);
        LgeLog.d(TAG, "status : " + status);

        // The lambda captures this bind's positions, and each bind replaces it, so a recycled row
        // always opens the store it is showing now.
        vRoot.setOnClickListener(v -> onChildClicked(groupPosition, childrenPosition, v));
        // Only the first image is used, and only when the list is neither null nor empty. If that
        // URL fails to load, Glide shows the bundled store drawable instead.
        if (((StoreItem) ((ArrayList) storesByGroup.get(groupPosition)).get(childrenPosition)).getImages() != null && ((StoreItem) ((ArrayList) storesByGroup.get(groupPosition)).get(childrenPosition)).getImages().size() > 0) {
            LgeLog.d(TAG, "\n" +
                    "store name : " +((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getName() + "\n" +
                    "load img : " + ((StoreItem.Image)((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getImages().get(0)).getUrl());
            Glide.with(activity)
                    .load(((StoreItem.Image) ((StoreItem) ((ArrayList) storesByGroup.get(groupPosition)).get(childrenPosition)).getImages().get(0)).getUrl()).error(
                            context.getDrawable(R.drawable.store1)
                    ).into(img_store);
        } else {
            // Loading the placeholder through Glide, not setting it on the view, replaces any
            // photo request still pending from the row's earlier use.
            Glide.with(activity)
                    .load(
                            context.getDrawable(R.drawable.store1)
                    ).into(img_store);
        }
        // The flag is a String compared with "true" exactly, so "TRUE" or "1" hide the reservation
        // label.
        if (((StoreItem) ((ArrayList) storesByGroup.get(groupPosition)).get(childrenPosition)).getIsReservationEnable().equals("true")) {
            tv_reservation.setVisibility(View.VISIBLE);
            tv_reservation.setText("\u318d" + context.getString(R.string.available_for_reservation));

        } else {
            tv_reservation.setVisibility(View.GONE);
        }

        // rb_register_my_favorite_store
        rb_register_my_favorite_store.setSelected(isFavoriteStore(((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getStoreId()));
        rb_register_my_favorite_store.setContentDescription(tv_store_name.getText().toString() + ", " + context.getString(R.string.interested_store) + ", ");
        // The single-click listener keeps fast repeated taps from toggling the same favourite
        // twice.
        rb_register_my_favorite_store.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Store data is read again when tapped, not when bound, so the id comes from
                // whatever list is in the map at that moment.
                final String storeId = ((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getStoreId();
                String storeName = "";

                if ( ((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getName() != null)
                    storeName =  ((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getName();

                LgeLog.d("Register My Favorite StoreID : " + storeId);

                // Favourites are read fresh from preferences on each tap, changed, and written
                // back whole with updateMyItems.
                AddedMyItems addedMyItems = PreferenceUtils.getMyItems();
                if (!isFavoriteStore(storeId)) {
                    // The limit is checked only when adding; removing always goes through.
                    if (addedMyItems.isFavoriteStoreFull()) {
                        ToastUtils.showToast(context, context.getString(R.string.max_favorite_stores), Toast.LENGTH_SHORT);
                    } else {
                        LgeLog.d("Register My Favorite Store");
                        // The button state changes at once, before the dialog, so the icon is
                        // right even if the reload happens later.
                        rb_register_my_favorite_store.setSelected(true);
                        addedMyItems.addStore(storeId);
                        PreferenceUtils.updateMyItems(addedMyItems);
                        // Reloading is tied to the dialog's close listener, so the list refreshes
                        // with the new favourite order only after the user dismisses the notice.
                        showFavoriteDialog(DialogType.REGISTER_FAVORITE_SOTRE_NOTI, null, v1 -> {
                            ((StoreListActivity) activity).reloadStores();
                        }, null);
                    }
                } else {
                    LgeLog.d("UnRegister My Favorite Store");
                    rb_register_my_favorite_store.setSelected(false);
                    addedMyItems.removeStore(storeId);
                    PreferenceUtils.updateMyItems(addedMyItems);
                    showFavoriteDialog(DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI, null, v1 -> {
                        ((StoreListActivity) activity).reloadStores();
                    }, null);
                }
                rb_register_my_favorite_store.setContentDescription(tv_store_name.getText().toString() + ", " + context.getString(R.string.interested_store) + ", ");
            }
        });

        // Status is chosen in this order: closed today (holiday, red), then open if the first
        // operation-time entry says 24 hours or the store is open now, then closed (red). A store
        // with no operation times is shown as open.
        if (((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getOperationTime() != null) {
            tv_map_card_status.setVisibility(View.VISIBLE);
            if (DateUtil.isClosedToday(((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)))) {
                tv_map_card_status.setText(context.getString(R.string.dayoff_holidays));
                tv_map_card_status.setTextColor(context.getColor(R.color.v3_red));
            } else if (  (((StoreItem.OperationTime)((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getOperationTime().get(0)).getIs24Hours() != null
                    && ((StoreItem.OperationTime)((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)).getOperationTime().get(0)).getIs24Hours().equalsIgnoreCase("true")) || DateUtil.isOpenNow(((StoreItem)((ArrayList)storesByGroup.get(groupPosition)).get(childrenPosition)))) {
                tv_map_card_status.setText(context.getString(R.string.business_status_open));
                tv_map_card_status.setTextColor(context.getColor(R.color.store_opened));
            } else {
                tv_map_card_status.setText(context.getString(R.string.business_status_closed));
                tv_map_card_status.setTextColor(context.getColor(R.color.v3_red));
            }
        } else {
            tv_map_card_status.setText(context.getString(R.string.business_status_open));
            tv_map_card_status.setTextColor(context.getColor(R.color.store_opened));
        }

        // These are forced visible on each bind, so an empty distance text in a mode other than 1
        // still takes its place.
        distance.setVisibility(View.VISIBLE);
        tv_map_card_infdo.setVisibility(View.VISIBLE);
        img_store_linear.setVisibility(View.VISIBLE);
        card_contents_area.setOnClickListener(v -> onCardAreaClicked(v));

        // TalkBack reads the whole card as one comma-joined phrase. Hidden status, reservation or
        // distance parts add an empty slot, and the position is 1-based, so the third of five
        // stores passes 3 and 5.
        vRoot.setContentDescription(
                ((StoreItem)((ArrayList)storesByGroup.get(Integer.valueOf(groupPosition))).get(childrenPosition)).getName() + ", " +
                        tv_map_card_address.getText().toString() + ", " +
                        tv_map_device_status.getText().toString() + ", " +
                        (tv_map_card_status.getVisibility() == View.VISIBLE ? tv_map_card_status.getText().toString() : "") + ", " +
                        (tv_reservation.getVisibility() == View.VISIBLE ? tv_reservation.getText().toString() : "") + ", " +
                        (distance.getVisibility() == View.VISIBLE ? distance.getText().toString() : "") + ", " +
                        context.getString(R.string.accessibility_count_list, childrenPosition + 1, getChildrenCount(groupPosition)) + ", "
        );
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Passes the group and child positions on, so the activity must be able to find the same store
     * from those two numbers.
     */
    private void onChildClicked(int groupId, int childrenPosition, View view) {
        ((StoreListActivity)activity).openStoreDetail(groupId,childrenPosition);
    }

    private static void onCardAreaClicked(View view) {
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws if the group key is missing from the map, which is why group positions must stay
        // contiguous.
        return ((ArrayList<StoreItem>) storesByGroup.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return storesByGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // The group count is the map size, not the size of groupNames, so the two must match.
        return storesByGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions are used as ids while hasStableIds returns true, which holds only while the
        // same group stays at the same position between data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_ex_listview_parent, parent,
                    false);
        }

        ImageView imageView = (ImageView) convertView.findViewById(R.id.btnExpandable);
        TextView storeNames = (TextView) convertView.findViewById(R.id.category_store_name);
        TextView storeCounts = (TextView) convertView.findViewById(R.id.category_store_count);
        final LinearLayout empty = (LinearLayout) convertView.findViewById(R.id.vEmpty);
        LinearLayout containerLayout = (LinearLayout) convertView.findViewById(R.id.rvExListItem);


        storeNames.setText((CharSequence) groupNames.get(groupPosition));
        // Shows the number of stores in parentheses, for example "(4)", even when the group is
        // collapsed.
        storeCounts.setText("(" + ((ArrayList<StoreItem>) storesByGroup.get(Integer.valueOf(groupPosition))).size() + ")");

        // The empty placeholder appears only when a group is expanded and has no stores; a
        // collapsed group always hides it.
        if (isExpanded) {
            imageView.setImageResource(R.drawable.btn_arrow_up);
            if (getChildrenCount(groupPosition) == 0) {
                empty.setVisibility(View.VISIBLE);
                // A tap on the placeholder only sends a focus event, so screen readers announce
                // its "no results" description.
                empty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        empty.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                    }
                });
                empty.setContentDescription((String) groupNames.get(groupPosition) + ", " + context.getString(R.string.no_results));
            } else {
                empty.setVisibility(View.GONE);
            }
        } else {
            imageView.setImageResource(R.drawable.btn_arrow_down);
            empty.setVisibility(View.GONE);
        }
        // Example description for the second of six groups holding 4 stores: name, "4", the fold
        // or unfold word, then the list-position text filled with 2 and 6.
        containerLayout.setContentDescription(
                (String) groupNames.get(groupPosition) + ", " +
                        ((ArrayList<StoreItem>) storesByGroup.get(Integer.valueOf(groupPosition))).size() + ", " +
                        context.getString(isExpanded ? R.string.unfold : R.string.fold) + ", " +
                        context.getString(R.string.accessibility_count_list, groupPosition + 1, storesByGroup.size())
        );

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    /**
     * Builds and shows the dialog through DialogHelper first, then changes the window, so the
     * window seen here belongs to a dialog already on screen.
     */
    public AlertDialog showFavoriteDialog(DialogType type, View.OnClickListener confirmListener, View.OnClickListener closeListener, Bundle dialogArgs){
        AlertDialog dialog;
        dialog = DialogHelper.buildDialog(type, activity, confirmListener, closeListener, dialogArgs);
        DialogHelper.showDialog(dialog);

        final int orientation = context.getResources().getConfiguration().orientation;
        LgeLog.d("size", "orientation : " + orientation);
        // In landscape, the width is taken from the display height: with a height of 1080 pixels,
        // 1080 × 0.88 = 950.4, cast to 950, and the width is set to that with the height wrapping
        // the content.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width =	(int) ((context.getResources().getDisplayMetrics().widthPixels)*0.88);
            int size = (int) ((context.getResources().getDisplayMetrics().heightPixels)*0.88);
            LgeLog.d("size", "\nsize : " + size + "\n" + width);

            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(dialog.getWindow().getAttributes());
            params.width = DisplayUtils.dpToPx(context, size);
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.CENTER;
            dialog.getWindow().setLayout(size, ViewGroup.LayoutParams.WRAP_CONTENT );
        }
        // A transparent window background lets the dialog layout's own shape show, with no default
        // frame behind it.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Reads preferences on every call, so each bound card and each tap does one lookup.
     */
    public boolean isFavoriteStore(String storeId) {
        AddedMyItems items = PreferenceUtils.getMyItems();
        return items.getIsStore(storeId);
    }

    /**
     * Only the map is replaced; groupNames stays the same, so the new map must keep the same group
     * positions. notifyDataSetChanged then rebinds every visible row.
     */
    public void setStoreMap(HashMap _storesByGroup) {
        storesByGroup = _storesByGroup;
        this.notifyDataSetChanged();
    }
}
