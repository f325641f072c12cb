/*
 * Binds store entries to list rows for a map screen and keeps the store list that LaundryMediator
 * holds in selectedItems. loadStores filters the source stores to those with coordinates,
 * optionally measures them from a center point, trims them to a radius with binarySearchIndex and
 * republishes the result. The sort methods reorder that same list in place. getView builds each
 * row's name, address, machine counts, image, open status and favorite toggle. A row tap either
 * opens the store screen or is reported to OnItemActionListener, and because stores can be the
 * very list the mediator holds, edits here are seen by every reader of selectedItems.
 */
package app.laundry.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.maps.model.LatLng;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DateUtil;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.OnSingleClickListener;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import app.laundry.LaundryMediator;

import com.lge.lglaundrymanager.utils.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.dialog.DialogHelper;
import app.dialog.DialogType;

/**
 * Rows can be built only after the Activity constructor, since getView needs the inflater, context
 * and activity that only that constructor sets; the other two constructors leave them null.
 */
public class MapItemsAdapter  extends BaseAdapter {

    public interface ItemSelector {
    }

    Context context;
    private List stores;
    LayoutInflater inflater;
    private Activity activity;
    boolean isNearby;
    private int firstItemTop = 0;
    /**
     * Receives row actions with the row position: code 0 from an info-area tap and code 1 after a
     * favorite toggle.
     */
    OnItemActionListener listener;
    /**
     * When true, each row's status line also shows the store's distance text.
     */
    boolean showDistance=false;
    /**
     * Radius that the option constructor passes to loadStores; any positive radius turns on the
     * binarySearchIndex cut.
     */
    private final double defaultRadius = 13103.0263671875;
    /**
     * Target size for the Glide load, so each store image is resized to 72 by 72 before display.
     */
    private final int imageWidth = 72;
    private final int imageHeight = 72;

    /**
     * The list is taken from LaundryMediator.selectedItems without copying it, so edits made here
     * also change that list. The activity is used for the inflater, strings, Glide, dialogs,
     * navigation and UI-thread posting.
     */
    public MapItemsAdapter(Activity activity, boolean swap, OnItemActionListener listener, boolean showDistance) {
        this.context = activity;
        this.activity = activity;

        this.stores = LaundryMediator.getInstance().selectedItems;
        // The fallback list is not written back to the mediator, so it stays private until
        // loadStores publishes it.
        if(this.stores==null)
            this.stores = new ArrayList<StoreItem>();

        isNearby = swap;
        inflater = LayoutInflater.from(context);
        this.listener = listener;

        this.showDistance =showDistance;
    }


    public MapItemsAdapter() {
    }

    /**
     * Fills the store list from the store cache without an Activity: all cached stores become
     * selectedItems, loadStores cuts them to defaultRadius, and with location permission the
     * result is then sorted by distance. No context is set here, so refreshList posts nothing
     * until setContext supplies an Activity.
     */
    public MapItemsAdapter(int option) {
        LaundryMediator.getInstance().selectedItems = LaundryMediator.getInstance().getStoreCache().getAllStores();

        // Stays null without location permission, which makes loadStores compare the stores'
        // stored distances instead of fresh distances from a center.
        LatLng latlng= null ;
        if( LaundryMediator.getInstance().hasLocationPermission())
            latlng = LaundryMediator.getInstance().getCurrentLatLng();

        loadStores(latlng, defaultRadius,option);

        if(LaundryMediator.getInstance().hasLocationPermission())
            sortFromLocation(LaundryMediator.getInstance().getCurrentLatLng());
    }

    /**
     * Returns the index of the last store whose distance is below radius, or of a store exactly at
     * radius, assuming the list is sorted ascending by the distance it reads; -1 means every store
     * is farther. Example with distances 100, 500, 900 and radius 600: mid 1 gives 500 < 600 so lo
     * = 2, mid 2 gives 900 > 600 so hi = 1, the loop ends and 1 is returned.
     */
    private int binarySearchIndex(List destPoints, double radius, boolean hasCurLoction) {
        int lo = 0;
        int hi = destPoints.size() - 1;
        while (hi >= lo) {
            int mid = (lo + hi) / 2;
            double distance;
            StoreItem storeItem = (StoreItem) destPoints.get(mid);
            // With a center point, distanceFromCenter is the value updateDistanceFromCenter just
            // set and sorted by; otherwise the store's own distance is used.
            if (hasCurLoction) {
                distance = storeItem.getDistanceFromCenter();
            } else {
                distance = storeItem.getDoubleDistance();
            }
            if (Double.compare(radius, distance) == 0) {
                return mid;
            }
            if (Double.compare(radius, distance) < 0) {
                hi = mid - 1;
            } else {
                lo = mid + 1;
            }
        }
        return hi;
    }

    /**
     * Logs the analytics event, marks the store as selected in the mediator and opens
     * NewStoreMainActivity for it.
     */
    private void openStoreDetail(int position, View view) {
        // Analytics sits in its own try block so an exception while building the bundle, such as
        // one from a missing address, is printed and the navigation below still runs.
        try {
            Bundle bundle = new Bundle();
            bundle.putString("center_name", ((StoreItem) this.stores.get(position)).getName());
            bundle.putString("center_id", ((StoreItem) this.stores.get(position)).getStoreId());
            bundle.putString("wish_center", isFavorite(((StoreItem) this.stores.get(position)).getStoreId()) ? "yes" : "no");
            bundle.putString("region", ((StoreItem) this.stores.get(position)).getCountry());
            bundle.putString("address", ((StoreItem) this.stores.get(position)).getAddress().getAddress1());
            // Usage rates are sent with a percent sign here, while onInfoClicked sends the bare
            // number.
            bundle.putString("wash_oper_rate", LaundryMediator.getInstance().getUsagePercent((StoreItem) this.stores.get(position), "washer") + "%");
            bundle.putString("dry_oper_rate", LaundryMediator.getInstance().getUsagePercent((StoreItem) this.stores.get(position), "dryer") + "%");
            AnalyticsHelper.AnalyticsLogger.logEvent("select_center_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        LgeLog.d("MapItemsAdapter","on item click : " );
        LaundryMediator.getInstance().setSelectedStore((StoreItem) this.stores.get(position));
        Intent intent = new Intent(this.activity, NewStoreMainActivity.class);
        // Records the origin screen in preferences before the activity starts.
        PreferenceUtils.putString("previousactivity", "storemain");
         intent.addFlags(536870912 | 268435456 | 67108864);
        this.activity.startActivity(intent);
    }

    /**
     * Sends the same analytics event as openStoreDetail but leaves the follow-up to the listener,
     * reporting action code 0 for this position.
     */
    private void onInfoClicked(int position, View view) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("center_name", ((StoreItem) this.stores.get(position)).getName());
            bundle.putString("center_id", ((StoreItem) this.stores.get(position)).getStoreId());
            bundle.putString("wish_center", isFavorite(((StoreItem) this.stores.get(position)).getStoreId()) ? "yes" : "no");
            bundle.putString("region", ((StoreItem) this.stores.get(position)).getCountry());
            bundle.putString("address", ((StoreItem) this.stores.get(position)).getAddress().getAddress1());
            bundle.putString("wash_oper_rate", (LaundryMediator.getInstance().getUsagePercent((StoreItem) this.stores.get(position), "washer") + ""));
            bundle.putString("dry_oper_rate", (LaundryMediator.getInstance().getUsagePercent((StoreItem) this.stores.get(position), "dryer") + ""));
            AnalyticsHelper.AnalyticsLogger.logEvent("select_center_item", bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.listener.onItemAction(position, 0);
    }


    private void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Case-insensitive name order, used when no reference point is available.
     */
    private static int compareByName(StoreItem storeA, StoreItem storeB) {
        return storeA.getName().toLowerCase().compareTo(storeB.getName().toLowerCase());
    }

    /**
     * Ascending order by distanceFromCenter, the order binarySearchIndex relies on.
     */
    private static int compareByDistance(StoreItem o1, StoreItem o2) {
        return Double.compare(o1.getDistanceFromCenter(), o2.getDistanceFromCenter());
    }

    public int getCount() {
        return this.stores.size();
    }

    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MapCardHolder recyclerHolder;
        final View view;
        // A recycled view brings its holder in the tag, so the findViewById lookups run only when
        // a row is first inflated.
        if (convertView == null) {

            view = this.inflater.inflate(R.layout.content_map_list_item_new, parent, false);
            recyclerHolder = new MapCardHolder();
            recyclerHolder.shopName = view.findViewById(R.id.tv_map_card_shop_name);
            recyclerHolder.infoArea = view.findViewById(R.id.tv_map_card_infdo);
            recyclerHolder.nearbyArea = view.findViewById(R.id.rvAroundItem);
            recyclerHolder.address = view.findViewById(R.id.tv_map_card_address);
            recyclerHolder.detailIcon = view.findViewById(R.id.img_detail_shop_info);
            recyclerHolder.detailArea = view.findViewById(R.id.rImg_detail_shop_info);
            recyclerHolder.deviceStatus = view.findViewById(R.id.tv_map_device_status);
            recyclerHolder.storeImageArea = view.findViewById(R.id.img_store_linear);
            recyclerHolder.storeImage = view.findViewById(R.id.img_store);
            recyclerHolder.contentArea = view.findViewById(R.id.card_contents_area);
            recyclerHolder.selectedChecked = view.findViewById(R.id.tv_selected_item_checked);
            recyclerHolder.status = view.findViewById(R.id.tv_map_card_status);
            recyclerHolder.favoriteButton = view.findViewById(R.id.btn_favoriteStore);
            recyclerHolder.favoriteArea = view.findViewById(R.id.rBtnFavorite);

            view.setTag(recyclerHolder);
        } else {
            view = convertView;
            recyclerHolder = (MapCardHolder) convertView.getTag();
        }

        // The position is captured at bind time; each rebind of a recycled row sets new listeners,
        // so clicks act on the store most recently bound to that row.
        final int idx = position;

        recyclerHolder.shopName.setText(((StoreItem) stores.get(idx)).getName());

        recyclerHolder.address.setText(((StoreItem) stores.get(idx)).getAddress() == null ? "" : ((StoreItem) stores.get(idx)).getAddress().getSimpleAddress());

        String deviceStatus;
        // Builds the machine line from two-element arrays read as first/second; for example
        // washers {3, 5} and dryers {2, 4} give the washer label, 3/5, two spaces, the dryer label
        // and 2/4.
        String text = context.getString(R.string.text_washer) + " " + ((StoreItem) stores.get(idx)).getWashers()[0] + "/";
        text += ((StoreItem) stores.get(idx)).getWashers()[1];
        text += "  " + context.getString(R.string.text_dryer);
        text += " " + ((StoreItem) stores.get(idx)).getDryers()[0] + "/";
        deviceStatus = text + ((StoreItem) stores.get(idx)).getDryers()[1];
        recyclerHolder.deviceStatus.setText(deviceStatus);

        recyclerHolder.detailIcon.setOnClickListener(view1 -> {
            openStoreDetail(idx, view1);
        });

        // The spoken description uses the name just set on shopName.
        recyclerHolder.detailArea.setContentDescription(recyclerHolder.shopName.getText() + ", " + context.getString(R.string.move_store));

        final MapCardHolder finalRecyclerHolder = recyclerHolder;
        // Image loading is posted to the UI thread. The first image's url is used unless it is the
        // marker "local", which, like an empty or null image list, loads the bundled store1
        // drawable; the result is resized to imageWidth by imageHeight.
        activity.runOnUiThread(new Runnable() {
            public void run() {
                ((((StoreItem) stores.get(idx)).getImages() != null && ((StoreItem) stores.get(idx)).getImages().size() > 0)
                        ? Glide.with(context).load(((StoreItem.Image) ((StoreItem) stores.get(idx)).getImages().get(0)).getUrl().equals("local") ? context.getDrawable(R.drawable.store1) : ((StoreItem.Image) ((StoreItem) stores.get(idx)).getImages().get(0)).getUrl())
                        : Glide.with(context).load(context.getDrawable(R.drawable.store1)))
                        .override(imageWidth, imageHeight)
                        .into(finalRecyclerHolder.storeImage);
            }
        });

        // The selection state is set from stored preferences on every bind, so a recycled button
        // does not keep the previous store's state.
        if (isFavorite(((StoreItem) stores.get(idx)).getStoreId())) {
            recyclerHolder.favoriteButton.setSelected(true);
        } else {
            recyclerHolder.favoriteButton.setSelected(false);
        }

        // The accessibility text announces whether the store is currently a favorite.
        recyclerHolder.favoriteArea.setContentDescription(recyclerHolder.shopName.getText().toString() + ", " + context.getString(R.string.interested_store) + ", " + context.getString((isFavorite(((StoreItem) stores.get(idx)).getStoreId())) ? R.string.selected : R.string.not_selected) + ", " + context.getString(R.string.accessibility_button) + ", " + context.getString(R.string.tap_twice_to_activate));
        recyclerHolder.favoriteButton.setOnClickListener(new OnSingleClickListener() {
            public void onSingleClick(View v) {
                String storeId = ((StoreItem) stores.get(idx)).getStoreId();
                String storeName = "";
                if (((StoreItem) stores.get(idx)).getName() != null) {
                    storeName = ((StoreItem) stores.get(idx)).getName();
                }
                LgeLog.d("Register My Favorite StoreID : " + storeId);
                // Preferences are read at each tap and written back after the change, so
                // isFavorite below sees the new state.
                AddedMyItems myItems = PreferenceUtils.getMyItems();
                if (!isFavorite(storeId)) {
                    // When the favorite list is full, a toast is shown and the button and stored
                    // list are left unchanged, but the description, listener call and analytics
                    // below still run.
                    if (myItems.isFavoriteStoreFull()) {
                        ToastUtils.showToast(context, context.getString(R.string.max_favorite_stores), Toast.LENGTH_SHORT);
                    } else {
                        LgeLog.d("Register My Favorite Store");
                        finalRecyclerHolder.favoriteButton.setSelected(true);
                        myItems.addStore(storeId);
                        PreferenceUtils.updateMyItems(myItems);
                        DialogHelper.createAndShowDialog(activity, DialogType.REGISTER_FAVORITE_SOTRE_NOTI, null, dialogView -> {
                        }, null);
                    }
                } else {
                    LgeLog.d("UnRegister My Favorite Store");
                    finalRecyclerHolder.favoriteButton.setSelected(false);
                    myItems.removeStore(storeId);
                    PreferenceUtils.updateMyItems(myItems);
                    DialogHelper.createAndShowDialog(activity, DialogType.UNREGISTER_FAVORITE_SOTRE_NOTI, null, dialogView -> {
                    }, null);
                }
                // Rebuilt after the change so the spoken state matches the new selection.
                finalRecyclerHolder.favoriteArea.setContentDescription(finalRecyclerHolder.shopName.getText().toString() + ", " + context.getString(R.string.interested_store) + ", " + context.getString((isFavorite(((StoreItem) stores.get(idx)).getStoreId())) ? R.string.selected : R.string.not_selected) + ", " + context.getString(R.string.accessibility_button) + ", " + context.getString(R.string.tap_twice_to_activate));
                // Action code 1 tells the listener a favorite tap happened on this row, whatever
                // its outcome.
                listener.onItemAction(idx, 1);
                try {
                    Bundle bundle = new Bundle();
                    bundle.putString("center_name", ((StoreItem) stores.get(idx)).getName());
                    bundle.putString("center_id", ((StoreItem) stores.get(idx)).getStoreId());
                    // wish_center is evaluated after the update, so it reports the new favorite
                    // state.
                    bundle.putString("wish_center", isFavorite(((StoreItem) stores.get(idx)).getStoreId()) ? "yes" : "no");
                    AnalyticsHelper.AnalyticsLogger.logEvent("center_wish", bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        // Business status: day off, closed (not 24 hours and outside opening time) or open
        String spannableString = (((StoreItem) stores.get(position)).getOperationTime() != null && DateUtil.isClosedToday((StoreItem) stores.get(position)))
                ? new StringBuilder().append("").append("<font color=").append(context.getColor(R.color.v3_red)).append(">").append(context.getString(R.string.dayoff_holidays)).toString()
                : (((StoreItem) stores.get(position)).getOperationTime() != null
                        && !(((StoreItem.OperationTime) ((StoreItem) stores.get(position)).getOperationTime().get(0)).getIs24Hours() != null
                                && ((StoreItem.OperationTime) ((StoreItem) stores.get(position)).getOperationTime().get(0)).getIs24Hours().equalsIgnoreCase("true"))
                        && !DateUtil.isOpenNow((StoreItem) stores.get(position)))
                ? new StringBuilder().append("").append("<font color=").append(context.getColor(R.color.v3_red)).append(">").append(context.getString(R.string.business_status_closed)).toString()
                : new StringBuilder().append("").append("<font color=").append(context.getColor(R.color.store_opened)).append(">").append(context.getString(R.string.business_status_open)).toString();
        // Closes the font tag opened by whichever status was chosen; each later part brings its
        // own font tag after a separator character.
        spannableString += "</font>";
        // Only the exact lowercase string "true" adds the reservation label.
        if (((StoreItem) stores.get(position)).getIsReservationEnable().equals("true"))
            spannableString += "\u318d<font color=" + context.getColor(R.color.black) + ">" + context.getString(R.string.available_for_reservation) + "</font>";
        if (showDistance)
            spannableString += "\u318d<font color=" + context.getColor(R.color.crew_purple) + ">" + ((StoreItem) stores.get(position)).getStrDistance() + "</font>";

        // Html.fromHtml turns the font tags into colored spans inside one TextView.
        recyclerHolder.status.setText(Html.fromHtml(spannableString));


        recyclerHolder.infoArea.setVisibility(View.VISIBLE);
        recyclerHolder.storeImageArea.setVisibility(View.VISIBLE);

        // Only the first row, and only while firstItemTop is still 0, registers a one-shot layout
        // listener.
        if (position == 0 && this.firstItemTop == 0) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                // In the onLayoutChange signature i4 is the new bottom edge, so firstItemTop
                // receives the first row's bottom coordinate; the listener removes itself so it
                // fires once.
                public void onLayoutChange(View v, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
                    view.removeOnLayoutChangeListener(this);
                    MapItemsAdapter.this.firstItemTop = i4;
                }
            });
        }

        // The whole row is read as one spoken string: name, address, machine counts, status text
        // when visible, its place as position + 1 of getCount(), and the map hint.
        recyclerHolder.nearbyArea.setContentDescription(
                recyclerHolder.shopName.getText() + ", " +
                        recyclerHolder.address.getText().toString() + ", " +
                        recyclerHolder.deviceStatus.getText().toString() + ", " +
                        ((recyclerHolder.status.getVisibility() == View.VISIBLE)
                                ? recyclerHolder.status.getText().toString() : "") + ", " +
                        context.getString(R.string.accessibility_count_list, (position + 1), getCount()) + ", " +
                        context.getString(R.string.view_location_on_the_map)
        );

        recyclerHolder.nearbyArea.setOnClickListener(view12 -> {
            onInfoClicked(idx, view12);
        });
        return view;


    }

    /**
     * Calls PreferenceUtils.getMyItems() on each check instead of caching the favorites in the
     * adapter.
     */
    public boolean isFavorite(String storeId) {
        return PreferenceUtils.getMyItems().getIsStore(storeId);
    }

    /**
     * Returns the straight-line distance in meters from Location.distanceTo, widened from float,
     * or 0 when either point is null, so a store without coordinates comes first in
     * compareByDistance order.
     */
    public double distanceBetween(LatLng o1, LatLng o2) {
        double d = 0.0d;
        if (!(o1 == null || o2 == null)) {
            Location loc1 = new Location("A");
            loc1.setLatitude(o1.latitude);
            loc1.setLongitude(o1.longitude);

            Location loc2 = new Location("B");
            loc2.setLatitude(o2.latitude);
            loc2.setLongitude(o2.longitude);
            d = loc1.distanceTo(loc2);
        }
        return d;
    }

    /**
     * Returns the store with the smallest getDoubleDistance. Index 0 is compared with index 1
     * directly, and index 1 wins a tie; later indexes replace the candidate only when strictly
     * smaller. Example with distances 5, 3, 4: index 0 picks index 1, then 3 and 4 do not beat 3,
     * giving index 1. An empty list reaches stores.get(0), which throws IndexOutOfBoundsException.
     */
    public StoreItem getNearestStore() {
        StoreItem nearestItem =null;
        for (int i = 0; i < this.stores.size(); i++) {
            if (i != 0 || i + 1 >= this.stores.size()) {
                if (nearestItem == null || nearestItem.getDoubleDistance() > ((StoreItem) this.stores.get(i)).getDoubleDistance()) {
                    nearestItem = (StoreItem) this.stores.get(i);
                }
            } else if (((StoreItem) this.stores.get(i)).getDoubleDistance() < ((StoreItem) this.stores.get(i + 1)).getDoubleDistance()) {
                nearestItem = (StoreItem) this.stores.get(i);
            } else {
                nearestItem = (StoreItem) this.stores.get(i + 1);
            }
        }
        return nearestItem == null ? (StoreItem) this.stores.get(0) : nearestItem;
    }

    /**
     * Returns the live list, not a copy, so changes through it also change what the adapter shows.
     */
    public List getStores() {
        return this.stores;
    }

    public StoreItem getItem(int i) {
        return (StoreItem) this.stores.get(i);
    }

    /**
     * Rebuilds stores in place and republishes it as the mediator's selectedItems. Option 0 reads
     * selectedItems, any other value the cache's filtered stores. A positive radius keeps only
     * stores within it, a radius of -1 with no center sorts by name, and other cases keep the
     * order left by the source or by updateDistanceFromCenter.
     */
    public void loadStores(LatLng destPoint, double radius, int option) {
        // The source is copied first because stores can be the same object as selectedItems, and
        // the clear below would otherwise empty the source before it is read.
        List<StoreItem> destPoints = new ArrayList<StoreItem>(option == 0? LaundryMediator.getInstance().selectedItems :  LaundryMediator.getInstance().getStoreCache().getFilteredStores());
        if ( this.stores == null) {
            this.stores =  new ArrayList<StoreItem>();
        }

        this.stores.clear();
        for (StoreItem storeItem : destPoints) {
            // Stores without coordinates are dropped, so the distance steps below never see a null
            // position.
            if (storeItem.getLatLng() != null) {
                this.stores.add(storeItem);
            }
        }
        if (destPoint != null) {
            updateDistanceFromCenter(destPoint);
        }
        if (radius > 0.0d) {
            // The index of the last store inside the radius plus one is the length to keep; 0
            // means no store is inside.
            int endIndex = binarySearchIndex(this.stores, radius, destPoint != null) + 1;
            if (endIndex > 0) {
                List shallowCopy = new ArrayList();
                // subList is a view of stores, so it is copied out before stores is cleared.
                shallowCopy.addAll(this.stores.subList(0, endIndex));
                if (destPoint != null) {
                    // Reordered by StoreItem's own natural ordering after the cut.
                    Collections.sort(shallowCopy);
                }
                this.stores.clear();
                this.stores.addAll(shallowCopy);
            } else {
                this.stores.clear();
            }
        } else if (destPoint == null && radius == -1.0d) {
            // This name sort keeps case, unlike the static compareByName, which lowercases both
            // names.
            Collections.sort( this.stores, new Comparator() {

                public int compareByName(StoreItem storeA, StoreItem storeB) {
                    return storeA.getName().compareTo(storeB.getName());
                }

                @Override
                public int compare(Object o1, Object o2) {
                    return compareByName((StoreItem) o1, (StoreItem) o2);
                }
            });
        }
        // Makes this list the mediator's selectedItems, shared with every reader of that field.
        LaundryMediator.getInstance().selectedItems = stores;
        refreshList();
    }

    /**
     * Posts notifyDataSetChanged to the UI thread; when the context is not an Activity, including
     * when it is null, nothing is posted.
     */
    public void refreshList() {
        LgeLog.d("MapItemsAdapter","Refrssh");
        if (this.context instanceof Activity) {
            ((Activity) this.context).runOnUiThread(new Runnable() {
                public void run() {
                    MapItemsAdapter.this.refresh();
                }
            });
        }
    }

    /**
     * Reorders the adapter's own list without notifying the view, so a refreshList call is needed
     * to redraw.
     */
    public void sortFromLocation(LatLng latLng) {
        sortListByDistance(latLng, this.stores);
    }

    /**
     * With a reference point, each store's distance is set and mapPointList is sorted nearest
     * first. Without one, every distance becomes -1 and the list is sorted by name, ignoring
     * case.
     */
    public void sortListByDistance(LatLng refPoint, List mapPointList) {
        if (refPoint != null) {
            for (int i = 0; i < mapPointList.size(); i++) {

                double d = distanceBetween(refPoint, ((StoreItem) mapPointList.get(i)).getLatLng());
                ((StoreItem) mapPointList.get(i)).setDistance(d);

            }

            Collections.sort(mapPointList);
        }else{
            for (int i = 0; i < mapPointList.size(); i++) {
                ((StoreItem) mapPointList.get(i)).setDistance(-1d);
            }
            Collections.sort(mapPointList, (o1, o2) -> compareByName((StoreItem) o1, (StoreItem) o2));
            return;
        }
        return;
    }

    /**
     * Sets each store's distanceFromCenter and sorts ascending by it, giving binarySearchIndex the
     * order it needs.
     */
    public void updateDistanceFromCenter(LatLng centerLocation) {
        for (int i = 0; i < this.stores.size(); i++) {
            double distance = distanceBetween(centerLocation, ((StoreItem) this.stores.get(i)).getLatLng());
            ((StoreItem) this.stores.get(i)).setDistanceFromCenter(distance);
        }
        Collections.sort(this.stores, (o1, o2) -> compareByDistance((StoreItem) o1, (StoreItem) o2));
    }

    public interface OnItemActionListener {
        void onItemAction(int i, int i2);
    }

    /**
     * Supplies the context used by refreshList and by getView for strings and Glide; the option
     * constructor sets none.
     */
    public void setContext(Context context) {
        this.context =context;
    }

    /**
     * Holds the child views found once per inflated row and stored in that row's tag.
     */
    static class MapCardHolder {
        LinearLayout contentArea, detailArea, infoArea, nearbyArea, storeImageArea, favoriteArea;
        TextView selectedChecked, shopName, status, deviceStatus, address;
        ImageView detailIcon, storeImage;
        ImageButton favoriteButton;


        MapCardHolder() {
        }
    }

}
