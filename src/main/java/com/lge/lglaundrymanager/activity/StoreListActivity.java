/*
 * Shows nearby laundry stores in an expandable list of six groups, filled from the mediator's
 * store cache and store-item adapter and sorted by name or by distance. loadStores buckets stores
 * into a groups map keyed by group index; setupListView builds the adapter once from it, and later
 * reloads only hand the adapter a new map. A store can sit in both the favourites group and one
 * distance group. Expanding or collapsing a group rebinds up/down buttons that step the selection
 * through that group's children, using shared topChildPosition state.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.laundry.LaundryMediator;
import app.laundry.ui.StoreListExpandableAdapter;

import com.google.android.gms.maps.model.LatLng;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.AddedMyItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import ui.base.BaseActivity;

public class StoreListActivity extends BaseActivity {
  private final String TAG = "StoreListActivity";
  /**
   * Request code for the store detail screen; onActivityResult reloads on any request code, so
   * this value is not checked there.
   */
  private final int REQUEST_STORE_MAIN = 1235;
  private final int GROUP_INDEX_0 = 0;
  private final int GROUP_INDEX_1 = 1; // 관심 매장
  private final int GROUP_INDEX_2 = 2;
  private final int GROUP_INDEX_3 = 3;
  private final int GROUP_INDEX_4 = 4;
  private final int GROUP_INDEX_5 = 5; // 기타
  private StoreListExpandableAdapter adapter;
  private ExpandableListView expandableListView;
  /**
   * Maps each GROUP_INDEX_* key to that group's sorted ArrayList of StoreItem; it is replaced by a
   * new map on every load.
   */
  private HashMap groupItems;
  private List groupTitles;
  protected StoreNetworkCallback networkCallback;
  private android.widget.ImageView upArrow;
  private android.widget.ImageView downArrow;
  private android.widget.LinearLayout upButtonLayout;
  private android.widget.LinearLayout downButtonLayout;
  /**
   * Captured once in initViews and only when location permission is granted; while null, every
   * group is sorted by name and the adapter is built in its no-distance mode.
   */
  private LatLng currentLocation = null;
  /**
   * Index of the child the up/down buttons currently select inside the expanded group; reset to 0
   * whenever a non-empty group is expanded or collapsed.
   */
  int topChildPosition = 0;
  int selectedIndex = 0;

  /**
   * Pull-to-refresh only ends the spinner and loads nothing new.
   */
  private static void stopRefreshing(SwipeRefreshLayout swipeRefreshLayout) {
    swipeRefreshLayout.setRefreshing(false);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle screenLogBundle = new Bundle();
    screenLogBundle.putString("screen_name", "내주변매장목록");
    AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", screenLogBundle);

    setContentView(R.layout.activity_store_list);
    initViews();
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with the unregister in onPause so the callback is registered only while the screen is
    // in the foreground.
    registerNetworkCallback();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Called on the mediator each time the screen leaves the foreground, before the network
    // callback is removed.
    LaundryMediator.getInstance().consumeRefreshPending();
    // Unregister listener
    unregisterNetworkCallback();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);

    // The adapter exists only after the first loadStores(0) has run, and loadStores(1) needs it,
    // so a reload is skipped until then.
    if (adapter != null) {
      LgeLog.d(TAG, "adapter is not null");
      reloadStores();
    } else {
      LgeLog.d(TAG, "adapter is null");
    }
  }

  /**
   * 선택한 매장에 대한 정보와 현재 사용자의 위치를 기반으로 정렬된 리스트를 재로드합니다.<br>
   */
  public void reloadStores() {
    // loadStores replaces this map again, so the assignment here only matters if loading fails
    // part way.
    groupItems = new HashMap<>();
    // 그룹 리스트 생성
    loadStores(1);
  }

  private void openFindLaundry() {
    Intent intent = new Intent(this, FindLaundryLoungeActivity.class);
    startActivity(intent);
  }

  private void onSearchClicked(View v) {
    openFindLaundry();
  }

  private void onBackClicked(View view) {
    StoreListActivity.this.onBackPressed();
  }

  private void initViews() {
    // The location is read once here, so a permission granted later has no effect until the screen
    // is created again.
    if (LaundryMediator.getInstance() != null) {
      if (LaundryMediator.getInstance().hasLocationPermission()) {
        currentLocation = LaundryMediator.getInstance().getCurrentLatLng();
      }
    } else {
      Log.e("dev.tester", "Try to check permission info but the mediator is null");
    }

    NewBaseToolBar baseToolBar = findViewById(R.id.toolbar);
    setupToolbar(baseToolBar);
    baseToolBar.setBackButtonOnClickListener(this::onBackClicked);
    baseToolBar.setTitleSearchButtonOnClickListener(this::onSearchClicked);
    baseToolBar.setTitle(R.string.store_list);

    // 네트워크 상태 콜백 생성
    networkCallback = new StoreNetworkCallback();
    // Preferences get their context before loadStores runs, because loading reads the country code
    // and saved favourites from them.
    LaundryMediator.getInstance().init(this);
    PreferenceUtils.setContext(activityContext.getApplicationContext());

    final SwipeRefreshLayout mSwipeRefreshLayout = findViewById(R.id.swipe_refresh_store);
    mSwipeRefreshLayout.setColorSchemeResources(R.color.crew_purple);
    // The listener captures the layout, so the static helper can stop its spinner without keeping
    // a field.
    mSwipeRefreshLayout.setOnRefreshListener(() -> stopRefreshing(mSwipeRefreshLayout));
    // 그룹 리스트 생성
    loadStores(0);
  }

  /**
   * 이 메서드는 Select된 매장 정보와 현재의 사용자의 위치기반하여 Sort된 List 갱신 역할.
   *
   * @param type 0 : first loading
   *             1 : Select Store로 인하여 reload List
   */
  private void loadStores(int type) {
    // Groups and titles are rebuilt together so title index n always matches map key n.
    groupItems = new HashMap<>();
    // The US country code only picks a different set of titles; the bucket limits below stay in
    // metres for every country.
    groupTitles = PreferenceUtils.getString("country_code", "US").equals(Locale.US.getCountry())
                  ? Arrays.asList(getString(R.string.recently_viewed_stores),
                          getString(R.string.interested_store),
                          getString(R.string.txt_item_inner_06mile),
                          getString(R.string.txt_item_inner_18mile),
                          getString(R.string.txt_item_inner_62mile),
                          getString(R.string.txt_item_inner_etc))
                  : Arrays.asList(getString(R.string.recently_viewed_stores),
                          getString(R.string.interested_store),
                          getString(R.string.txt_item_inner_1km),
                          getString(R.string.txt_item_inner_3km),
                          getString(R.string.txt_item_inner_10km),
                          getString(R.string.txt_item_inner_etc));

    /**
     * 정렬이 필요한 리스트
     */
    ArrayList<StoreItem> waitingAllstores = new ArrayList<>();
    ArrayList<StoreItem> waitingFaverites = new ArrayList<>(); // 즐겨찾기
    ArrayList<StoreItem> waitingNear = new ArrayList<>(); // near
    ArrayList<StoreItem> waitingMiddle = new ArrayList<>(); // middle
    ArrayList<StoreItem> waitingFar = new ArrayList<>(); // far
    ArrayList<StoreItem> etc = new ArrayList<>(); //  etc

    // Filtered data is built before getAllStores is read, so the loop below sees the prepared
    // cache.
    LaundryMediator.getInstance().getStoreCache().makeFilteredData();

    // Local 에 즉 즐겨찾기한 store 리스트
    AddedMyItems addedMyItems = PreferenceUtils.getMyItems();

    List<StoreItem> storesWithService = LaundryMediator.getInstance().getStoreItemAdapter().getItems();
    for (StoreItem storeItem : storesWithService) {
      waitingAllstores.add(storeItem);
    }
    // store cache 에 이미 존재 하는 store 리스트, myitems  의 store 리스트 따로 구분
    for (StoreItem storeItem : LaundryMediator.getInstance().getStoreCache().getAllStores()) {
      // Favourites are matched by store id against the locally saved items.
      if (addedMyItems.getIsStore(storeItem.getStoreId())) {
        waitingFaverites.add(storeItem);
      }
      // Buckets use the mediator's live location, while sorting below uses the one captured in
      // initViews. Example: a store 2500 m away fails the first test, passes 1000 <= d < 3000 and
      // goes to the middle group; a store with no coordinates, or no current location, falls into
      // the last group.
      if (LaundryMediator.getInstance().getCurrentLatLng() != null && storeItem.getLatLng() != null) {
        double distance = LaundryMediator.getInstance().getStoreCache().distanceBetween(
            LaundryMediator.getInstance().getCurrentLatLng(), storeItem.getLatLng());
        if (distance < 1000) {
          waitingNear.add(storeItem);
        }
        if (distance >= 1000 && distance < 3000) {
          waitingMiddle.add(storeItem);
        }
        if (distance >= 3000 && distance < 10000) {
          waitingFar.add(storeItem);
        }
        if (distance >= 10000) {
          etc.add(storeItem);
        }
      } else {
        etc.add(storeItem);
      }
    }

    // Without a captured location all six groups are sorted alphabetically; otherwise setDistances
    // sorts each group nearest first and stores it in the map.
    if (currentLocation == null) {
      groupItems.put(GROUP_INDEX_0, sortByName(waitingAllstores));
      groupItems.put(GROUP_INDEX_1, sortByName(waitingFaverites));
      groupItems.put(GROUP_INDEX_2, sortByName(waitingNear));
      groupItems.put(GROUP_INDEX_3, sortByName(waitingMiddle));
      groupItems.put(GROUP_INDEX_4, sortByName(waitingFar));
      groupItems.put(GROUP_INDEX_5, sortByName(etc));
    } else {
      setDistances(GROUP_INDEX_0, currentLocation, waitingAllstores);
      setDistances(GROUP_INDEX_1, currentLocation, waitingFaverites);
      setDistances(GROUP_INDEX_2, currentLocation, waitingNear);
      setDistances(GROUP_INDEX_3, currentLocation, waitingMiddle);
      setDistances(GROUP_INDEX_4, currentLocation, waitingFar);
      setDistances(GROUP_INDEX_5, currentLocation, etc);
    }

    // Type 0 builds the list the first time; any other type pushes the new map into the existing
    // adapter.
    if (type == 0) {
      setupListView();
    } else {
      adapter.setStoreMap(groupItems);
    }
  }

  /**
   * Sorts the given list in place by store name, using String.compareTo, so the order is
   * case-sensitive, and returns that same list.
   */
  private ArrayList sortByName(ArrayList list) {
    Collections.sort(list, new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        StoreItem v1 = (StoreItem) o1;
        StoreItem v2 = (StoreItem) o2;

        return (v1.getName().compareTo(v2.getName()));
      }
    });
    return list;
  }

  /**
   * List 형태의 view 에 Adapter 형태로 넣어 (return) 해주기 위한 메서드
   */
  private void setupListView() {
    // View lookup and listener setup run only once, so calling this again does not stack
    // listeners.
    if (expandableListView == null) {
      expandableListView = findViewById(R.id.exListView);

      expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
        @Override
        public void onGroupExpand(int groupPosition) {
          setupScrollButtons(groupPosition);
        }
      });

      expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
        @Override
        public void onGroupCollapse(int groupPosition) {
          setupScrollButtons(groupPosition);
        }
      });
    }

    if (adapter == null) {
      expandableListView.setEmptyView(findViewById(R.id.vEmpty));
      // The last argument is 1 when a location was captured and 0 otherwise, matching whether the
      // groups were distance-sorted.
      adapter = new StoreListExpandableAdapter(this, groupItems, groupTitles, currentLocation != null ? 1 : 0);
      expandableListView.setAdapter(adapter);
    }
  }

  /**
   * Both arrows start active, then each edge dims one. Example: a group of 5 children with
   * topChildPosition 4 leaves the up arrow active and dims the down arrow, since 4 >= 5 - 1.
   */
  private void updateScrollArrows(int groupPosition) {
    upArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_act_purple_22_px));
    downArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_act_purple_22_px));

    if (topChildPosition <= 0) {
      upArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_up_dim_gray_22_px));
    }

    if (topChildPosition >= (adapter.getChildrenCount(groupPosition) - 1)) {
      downArrow.setImageDrawable(getDrawable(R.drawable.ic_arrow_down_dim_gray_22_px));
    }
  }


  private void setupScrollButtons(int groupPosition) {

    // Empty groups leave the buttons and topChildPosition unchanged.
    if (((ArrayList) groupItems.get(groupPosition)).size() == 0) {
      return;
    }

    topChildPosition = 0;
    boolean isGroupExpand = expandableListView.isGroupExpanded(groupPosition);
    // The button bar shows only while this group is expanded, so collapsing a group hides it.
    findViewById(R.id.btnUpDown).setVisibility(isGroupExpand ? View.VISIBLE : View.GONE);

    upArrow = findViewById(R.id.btnUp);
    downArrow =  findViewById(R.id.btnDown);
    upButtonLayout =  findViewById(R.id.rvBtnUp);
    downButtonLayout = findViewById(R.id.rvBtnDown);
    // The one-element array carries the group position into the click listeners below; the
    // listeners are replaced on every call, so the buttons always act on the most recently
    // expanded or collapsed group.
    int[] httpTasks = new int[]{groupPosition};

    upButtonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LgeLog.d(TAG, "\ncurrentTopPos : " + topChildPosition + "\npos : " + httpTasks[0]);
        // Moves the selection up one child; at 0 the click does nothing. Example: from 2 it
        // becomes 1 and child 1 is scrolled to.
        if (topChildPosition > 0) {
          --topChildPosition;
          expandableListView.setSelectedChild(httpTasks[0], topChildPosition, true);
          updateScrollArrows(httpTasks[0]);
        }
      }
    });

    downButtonLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Moves down one child, stopping at the last child, index childrenCount - 1.
        if (topChildPosition < adapter.getChildrenCount(httpTasks[0]) - 1) {
          ++topChildPosition;
          expandableListView.setSelectedChild(httpTasks[0], topChildPosition, true);
          updateScrollArrows(httpTasks[0]);
        }
      }
    });

    updateScrollArrows(groupPosition);
  }

  /**
   * user 의 current Location 값, 아까 service 에서 떨어진 거리 값이 setting 된  Storelist
   *
   * @param type            { 그룹 index }
   * @param currentLocation { start point : current user's lat, lng }
   * @param storeList       { 현재 타입 리스트에 현재 위치에서 부터의 거리 정보가 담기는 리스트}
   *                        Distance From Current Location 를 StoreItem 에 setting. Self.
   */
  public void setDistances(int type, LatLng currentLocation, ArrayList storeList) {
    LgeLog.d(TAG, "setAllDistance");

    // With a null location the map entry for this group is left unchanged; loadStores only calls
    // this with a non-null location.
    if (currentLocation != null) {
      for (int i = 0; i < storeList.size(); i++) {
        double distance = distanceBetween(currentLocation, ((StoreItem) storeList.get(i)).getLatLng());
        ((StoreItem) storeList.get(i)).setDistance(distance);
      }
      // The list comes back sorted in place and is stored in the map under this group's index.
      ArrayList collect = sortByDistanceFromCenter(storeList, currentLocation);
      groupItems.put(type, collect);
    }
  }

  /**
   * Current Location 으로 부터의 거리 기반으로 sort 처리
   *
   * @param storeList       { Unsorted StoreList }
   * @param currentLocation { start point : current user's lat, lng }
   * @return Collect store Item Array List { Sorted StoreList }
   */
  public ArrayList sortByDistanceFromCenter(ArrayList storeList, LatLng currentLocation) {
    // Stores the distance on each item as its distance-from-center value, then sorts the list in
    // place in ascending order and returns the same list.
    for (int i = 0; i < storeList.size(); i++) {
      double distance = distanceBetween(currentLocation, ((StoreItem) storeList.get(i)).getLatLng());
      ((StoreItem) storeList.get(i)).setDistanceFromCenter(distance);
    }

    // Sorted
    Collections.sort(storeList,
        (storeItem1, storeItem2) -> compareDistanceFromCenter((StoreItem) storeItem1, (StoreItem) storeItem2));

    return storeList;
  }

  /**
   * @param storeItem1 { 비교 대상 storeItem }
   * @param storeItem2 { 비교 대상 storeItem }
   * @return Double.compare 로 비교한 거리 비교 결과
   */
  private static int compareDistanceFromCenter(StoreItem storeItem1, StoreItem storeItem2) {
    // Double.compare gives ascending order, nearest first; items with no coordinates get 0.0 and
    // sort to the front.
    return Double.compare(storeItem1.getDistanceFromCenter(), storeItem2.getDistanceFromCenter());
  }

  /**
   * distance between from current location to store location
   *
   * @param startLatLng { start point : current user's lat, lng }
   * @param endLatLng   { destination point : StoreItem's lat, lng }
   * @return double 두 좌표 간의 거리. 단위는 meter, 좌표가 null 이면 0.
   */
  public double distanceBetween(LatLng startLatLng, LatLng endLatLng) {
    // Location.distanceTo gives the distance in metres on the WGS84 ellipsoid; the provider names
    // are only labels. If either point is null the result is 0.0.
    if (startLatLng != null && endLatLng != null) {
      Location startPoint = new Location("A");
      startPoint.setLatitude(startLatLng.latitude);
      startPoint.setLongitude(startLatLng.longitude);

      Location endPoint = new Location("B");
      endPoint.setLatitude(endLatLng.latitude);
      endPoint.setLongitude(endLatLng.longitude);

      return startPoint.distanceTo(endPoint);
    }
    return 0.0;
  }

  /**
   * @param parentIndex     group item -> store not null
   * @param childIndex      store -> child idx
   */
  public void openStoreDetail(int parentIndex, int childIndex) {
    LgeLog.d(TAG, "child on click open activity");
    // Both indices must be valid for the current map, or the list lookup throws; the chosen store
    // goes to the mediator for the detail screen to read.
    LaundryMediator.getInstance().setSelectedStore(((ArrayList<StoreItem>) groupItems.get(parentIndex)).get(childIndex));
    Intent storeMainIntent = new Intent(this, NewStoreMainActivity.class);
    PreferenceUtils.putString("previousactivity", "storemain");
    // Returning from the detail screen reaches onActivityResult, which reloads and re-sorts the
    // list.
    startActivityForResult(storeMainIntent, REQUEST_STORE_MAIN);
  }

  private void registerNetworkCallback() {
    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkRequest.Builder builder = new NetworkRequest.Builder();
    // The default request builder is used, so the callback follows any network that matches its
    // default capabilities.
    manager.registerNetworkCallback(builder.build(), networkCallback);
  }

  private void unregisterNetworkCallback() {
    ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    /** Unregister network status change */
    manager.unregisterNetworkCallback(networkCallback);
  }

  private class StoreNetworkCallback extends ConnectivityManager.NetworkCallback {
    @Override
    public void onAvailable(Network network) {
    }

    @Override
    public void onLost(Network network) {
    }
  }
}
