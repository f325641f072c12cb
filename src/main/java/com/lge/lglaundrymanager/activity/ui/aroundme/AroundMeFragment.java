/*
 * Shows stores on a Google map next to a bottom-sheet list, and keeps the two in step through the
 * adapter and markerMap, which maps each store id to its current Marker. Startup runs as a chain:
 * a delayed permission check, then initStoreAdapter, initBottomSheet, initAllStoreList and
 * initMapOrLoadStores, which asks for the map. onMapReady wires the map in initMap and starts
 * loadStores. On success the device location is read on a worker thread, then MessageHandler's
 * MSG_REFRESH runs processStoreItems to fill the list and markers for the visible region. Location
 * and refresh retries go through MessageHandler; onPause drops them and onResume re-posts them.
 */
package com.lge.lglaundrymanager.activity.ui.aroundme;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.FindLaundryLoungeActivity;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.LocationDetailActivity;
import com.lge.lglaundrymanager.activity.ScanQRCodeActivity;
import com.lge.lglaundrymanager.activity.SettingActivity;
import com.lge.lglaundrymanager.activity.StoreListActivity;
import com.lge.lglaundrymanager.model.MarkerItems;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.ResultCallback;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import app.laundry.LaundryMediator;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import app.laundry.ui.MapItemsAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import ui.base.BaseFragment;

import app.dialog.DialogHelper;
import app.dialog.DialogType;

public class AroundMeFragment extends BaseFragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        OnMapReadyCallback,
        View.OnClickListener {

    private static final String LOG_TAG = "AroundMeFragment";
    /**
     * Static and final, so it is read from preferences once, when the class is first initialised,
     * and later preference changes are not seen in the same process. The default "US" falls into
     * the default branch of getInitialMapCenter.
     */
    private final static String countryCode =
            PreferenceUtils.getString("country_code", "US");

    /**
     * Static and shared by every instance. addAllMarkersOnMap replaces it with one entry per store
     * that has coordinates. onClick passes it to the search screen, and it is still null if no
     * markers have been built yet.
     */
    public static ArrayList<MarkerItems> markerItemList;

    /**
     * Registered in onViewCreated and unregistered in onDestroyView, so the pair follows the
     * view's lifetime, not the fragment's.
     */
    protected NetworkStateCallback networkCallback;

    NewBaseToolBar toolbar;

    SupportMapFragment mapFragment;
    /**
     * Created in initStoreAdapter. Most methods dereference it without a null check, so
     * initStoreAdapter must run before initBottomSheet or any map callback.
     */
    MapItemsAdapter storeAdapter;

    View rootView;
    LinearLayout mapItemsLayout;
    LinearLayout networkErrorLayout;
    LinearLayout mapErrorLayout;
    LinearLayout noResultLayout;

    private CircularProgressView searchCurrentProgress;
    private ImageView searchCurrentIcon;

    private ImageButton currentLocationButton;
    private LinearLayout currentLocationButtonContainer;

    private ImageButton markerLocationButton;
    private LinearLayout markerLocationButtonContainer;

    private LinearLayout searchCurrentButton;
    private LinearLayout searchCurrentButtonContainer;

    private GoogleMap googleMap;
    private MessageHandler messageHandler;
    private ListView storeListView;
    private RelativeLayout listTitleLayout;
    private ImageView scrollUpButton;
    private ImageView scrollDownButton;
    private RelativeLayout scrollButtonArea;
    private LinearLayout emptyListLayout;
    private LinearLayout wifiSettingButton;
    private LinearLayout wifiSettingButtonContainer;
    private LinearLayout refreshButton;
    private LinearLayout refreshButtonContainer;

    private LinearLayout resultListButton;
    private LinearLayout resultListButtonContainer;

    private enum SearchState {
        EMPTY_LIST,
        LIST_ITEM,
        NO_RESULT,
        NETWORK_ERROR
    }

    private BottomSheetBehavior bottomSheetBehavior;
    private View bottomSheetView;

    private boolean isListLoaded = false;
    /**
     * The marker now drawn with the selected pin. replaceMarker swaps the Marker object on each
     * restyle, and clearMap sets this to null because map.clear() removes it.
     */
    private Marker selectedMarker = null;
    ArrayList storeItems = null;
    StoreItem firstStore = null;
    /**
     * Keys are store ids and values are the Marker now on the map for that store.
     * tagMarkerWithStore and replaceMarker write entries, and addAllMarkersOnMap and
     * addMarkersOnMap(true) clear them.
     */
    HashMap markerMap = null;

    /**
     * SystemClock.elapsedRealtime() of the last scroll-button press that was accepted, or -1
     * before any press. The scroll handlers compare the time since then with a row height in
     * pixels.
     */
    long lastScrollTime = -1;

    private String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Becomes true once a store load or fallback finishes. After that, a camera stop shows the
     * search-this-area button, and fetchCurrentLocationAsync no longer zooms out to reach a far
     * store. initAllStoreList resets it.
     */
    private boolean dataLoaded = false;
    /**
     * Counts location retries. Both fetchCurrentLocationAsync and initMapOrLoadStores increment it
     * and stop retrying at 6. initAllStoreList resets it.
     */
    private int locationRetryCount = 0;
    /**
     * Counts MSG_REFRESH retries made while cameraCenter is still null. processStoreItems gives up
     * after 4 and loads the list without a region.
     */
    private int storeRetryCount = 0;
    boolean hasPendingCameraMove = false;

    private LatLng currentLocation = null;
    /**
     * Camera target recorded when the camera goes idle. onCameraMove sets it back to null, so null
     * means the camera moved after the last idle.
     */
    private LatLng cameraCenter = null;
    /**
     * Holds the far-right corner of the visible region, not its centre. The distance from
     * cameraCenter to this point is used as the search radius. It is recorded and nulled together
     * with cameraCenter.
     */
    private LatLng visibleRegionCenter = null;

    boolean hasLocationPermission = false;

    private final static int MSG_CURRENT_LOCATION = 1;
    private final static int MSG_REFRESH = 2;
    private final static int MSG_INIT_LIST = 13;

    /**
     * Mirrors the list's checked row, and -1 means no row is checked. requestStoreRefresh and
     * initAllStoreList reset it.
     */
    int selectedItemPosition = -1;

    int listWidth = 0;
    int bottomSheetHeight = 0;
    /**
     * listWidth, bottomSheetHeight and peekHeight are pixel sizes worked out once by
     * computeLayoutSizes from the display metrics.
     */
    int peekHeight = 0;

    /**
     * Starts false. changeSelectedMarker then jumps straight to the row with setSelection instead
     * of animating.
     */
    private boolean useSmoothScroll = false;

    /**
     * First visible adapter position seen by the last onScroll call. Accessibility labels are
     * rebuilt only when this value changes.
     */
    private int firstVisibleItem = 0;
    private boolean isLoading = false;
    /**
     * Set in onPause when a MSG_CURRENT_LOCATION or MSG_REFRESH was still queued. onResume clears
     * each flag and re-posts that message once.
     */
    private boolean pendingLocationRetry = false;
    private boolean pendingRefreshRetry = false;

    /**
     * Distance that maps to zoom 16 in calculateZoomLevel. Each doubling of the distance lowers
     * the zoom by one level.
     */
    private final int zoomBaseDistance = 500;
    /**
     * Left map padding in pixels, passed to GoogleMap.setPadding. It moves map controls and the
     * camera's visual centre inward by this amount.
     */
    private final int mapPadding = 30;
    private LayoutInflater layoutInflater = null;
    /**
     * Kept from onViewCreated so the child SupportMapFragment can get the same state when it is
     * created later.
     */
    private Bundle savedInstanceState = null;
    /**
     * Stops the location dialog from being stacked. It is set after the dialog is shown and
     * cleared in the dialog's dismiss listener.
     */
    private boolean isPermissionDialogShowing = false;
    /**
     * Time in milliseconds of the first network loss in a row, or 0 when none is recorded.
     * onAvailable resets it to 0.
     */
    private long networkLostTime = 0L;

    /**
     * Static, so it outlives this fragment instance within the process. It is set on the first
     * return from location settings, and nothing in this class clears it. After that,
     * checkLocationProvider stops showing the dialog when permission is held but providers are
     * off.
     */
    private static boolean hasReturnedFromLocationSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends a manual screen-view analytics event each time onCreate runs, including when the
        // fragment is recreated.
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("screen_name", "내주변");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", analyticsBundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        rootView = inflater.inflate(R.layout.fragment_aroundme, container, false);
        fragmentContext = getActivity();

        // With no NetworkModule instance, the user is sent to IntroActivity and the host is
        // finished. The inflated view is still returned, but no widget lookups or listeners are
        // set on it.
        if (NetworkModule.getInstance() == null) {
            Intent intentIntro = new Intent(fragmentContext, IntroActivity.class);
            startActivity(intentIntro);
            getActivity().finish();
        } else {
            if (messageHandler == null) {
                messageHandler = new MessageHandler();
            }

            // Order matters: setWidgetListeners attaches click listeners to buttons that
            // setActionBarProperties has only just looked up.
            setActionBarProperties();
            setWidgetListeners();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registering here means network loss is tracked for as long as the view lives, including
        // while paused.
        networkCallback = new AroundMeFragment.NetworkStateCallback();
        connectivityManager().registerDefaultNetworkCallback(networkCallback);
        hasLocationPermission = LaundryMediator.getInstance().hasLocationPermission();
        this.savedInstanceState = savedInstanceState;

        // The no-argument Handler binds to the looper of the calling thread, which is the main
        // thread in onViewCreated. The check runs about 100 ms later, and only if the fragment is
        // still added.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isAdded()) {
                    return;
                }
                LgeLog.d(LOG_TAG, " init map : start check permission");

                checkPermissionAndInit();
            }
        }, 100);
    }

    /**
     * Looks up the toolbar and the floating map buttons. The search-this-area container starts
     * hidden until onCameraIdle reveals it after data has loaded.
     */
    private void setActionBarProperties() {
        LgeLog.d(LOG_TAG, "setActionBarProperties");
        toolbar = rootView.findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.my_surroundings);

        currentLocationButton = rootView.findViewById(R.id.ibt_map_current_location);
        markerLocationButton = rootView.findViewById(R.id.ibt_map_marker_location);
        searchCurrentButton = rootView.findViewById(R.id.btn_search_current);
        searchCurrentIcon = rootView.findViewById(R.id.btn_search_current_icon);
        searchCurrentProgress = rootView.findViewById(R.id.btn_search_current_progress);

        currentLocationButtonContainer = rootView.findViewById(R.id.rvIbt_map_current_location);
        markerLocationButtonContainer = rootView.findViewById(R.id.rvIbt_map_marker_location);

        searchCurrentButtonContainer = rootView.findViewById(R.id.rvBtn_search_current);
        searchCurrentButtonContainer.setVisibility(View.GONE);

        // Gives accessibility services one combined label for the refresh and search-this-area
        // action.
        searchCurrentButtonContainer.setContentDescription(
                getString(R.string.common_button_refresh) + ", " +
                getString(R.string.search_this_area) + ", ");

        toolbar.setQRScanButtonEnabled(false);

        toolbar.setTitleSearchButtonOnClickListener(this);
        toolbar.setTitleStoreListButtonOnClickListener(this);

        // Clears the back button's click listener.
        toolbar.setBackButtonOnClickListener(null);
        toolbar.setNewBadgeState(LaundryMediator.getInstance().isVisible());
    }

    /**
     * The button lookups in setActionBarProperties must already be done, or these
     * setOnClickListener calls throw. markerMap is created here if it does not exist yet.
     */
    private void setWidgetListeners() {
        LgeLog.d(LOG_TAG, "setWidgetProperties");
        if (markerMap == null) {
            markerMap = new HashMap<String, Marker>();
        }

        currentLocationButton.setOnClickListener(view -> {
            onCurrentLocationClick(view);
        });
        markerLocationButton.setOnClickListener(view -> {
            onMarkerLocationClick(view);
        });

        // Computed once, when the view is created. A later rotation recreates the view and
        // recomputes the sizes.
        computeLayoutSizes();
    }

    /**
     * Records the store in the mediator and looks up its marker by store id. If the store has no
     * marker, changeSelectedMarker receives null and deselects the current marker. A null store
     * does nothing.
     */
    private void changeSelectedStore(StoreItem selectedStoreItem, int position) {
        if (selectedStoreItem == null) {
            return;
        }
        LgeLog.d(LOG_TAG, "changeSelectedMarker storeItem : " + selectedStoreItem.getStoreId());
        Marker selected = (Marker) markerMap.get(selectedStoreItem.getStoreId());
        LaundryMediator.getInstance().setSelectedStore(selectedStoreItem);

        changeSelectedMarker(selected, position);
    }

    /**
     * Handles the selection shared by marker taps, map taps and row taps. It restyles the old
     * marker, gives the new one the selected pin, finds and checks the matching row, scrolls to it
     * and pans the camera. Passing the marker that is already selected returns at once, and a null
     * marker clears the selection.
     */
    private void changeSelectedMarker(Marker marker, int position) {
        LgeLog.d(LOG_TAG, "changeSelectedMarker marker");
        if (selectedMarker != null) {
            if (marker != null && marker.equals(selectedMarker)) {
                return;
            }

            replaceMarker(selectedMarker, false);
            selectedMarker = null;
        }

        if (marker != null) {
            // replaceMarker returns a new Marker object, so the field must take the returned
            // value, not the argument.
            selectedMarker = replaceMarker(marker, true);

            // The tag is the store id written by tagMarkerWithStore. When the tag is null, the row
            // is matched against the mediator's selected store instead.
            boolean flag = selectedMarker.getTag() != null;

            // A negative position means the caller, such as a marker tap, does not know the row.
            // The adapter is scanned for it. Example: a marker tagged S7 with rows [S3, S7]
            // resolves to position 1. If nothing matches, the position stays negative and no row
            // is checked.
            if (position < 0) {

                for (int i = 0; i < storeAdapter.getCount(); i++) {
                    if (flag) {
                        if (storeAdapter.getItem(i).getStoreId().equals(selectedMarker.getTag())) {
                            position = i;
                            LaundryMediator.getInstance().setSelectedStore(storeAdapter.getItem(i));
                            break;
                        }
                    } else if (LaundryMediator.getInstance().getSelectedStore() != null) {
                        if (storeAdapter.getItem(i).getStoreId().equals(LaundryMediator.getInstance().getSelectedStore().getStoreId())) {
                            position = i;
                            LaundryMediator.getInstance().setSelectedStore(storeAdapter.getItem(i));
                            break;
                        }
                    }

                }
            }

            if (position >= 0) {
                storeListView.setItemChecked(position, true);

                final int target = position;
                // A zero-delay post runs the scroll after the current UI message has finished,
                // once the check change has been applied.
                storeListView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (useSmoothScroll) {
                            storeListView.smoothScrollToPosition(target);
                        } else {
                            storeListView.setSelection(target);
                        }
                    }
                }, 0);

                storeListView.requestFocus();
            }
        }

        // A null marker, or one whose row was never found, still reaches this point. Whatever row
        // is checked gets unchecked and the locate-marker button hides.
        if (selectedMarker == null) {
            markerLocationButtonContainer.setVisibility(View.GONE);

            storeListView.setItemChecked(storeListView.getCheckedItemPosition(), false);
            selectedItemPosition = -1;
        } else {
            markerLocationButtonContainer.setVisibility(View.VISIBLE);
            selectedItemPosition = storeListView.getCheckedItemPosition();

            // needMarkerRecovery true pans the camera without changing the zoom, so the selected
            // store stays in view at the user's current scale.
            moveCamera(selectedMarker.getPosition(), true);
        }
    }

    /**
     * Without permission, initStoreAdapter runs later, from onRequestPermissionsResult. With
     * permission, it runs now.
     */
    private void checkPermissionAndInit() {
        if (!hasLocationPermission) {
            requestLocationPermission();
        } else {
            initStoreAdapter();
        }
    }

    private void requestLocationPermission() {
        // Request code 100 is the case matched in onRequestPermissionsResult. Both fine and coarse
        // are asked for together.
        requestPermissions(locationPermissions, 100);
    }

    private void onListScroll(final View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) checks for room upward and (1) checks for room downward, so each
        // button is disabled at its end of the list.
        scrollUpButton.setEnabled(storeListView.canScrollVertically(-1));
        scrollDownButton.setEnabled(storeListView.canScrollVertically(1));
    }

    /**
     * Scrolls up by one row height, taken from the first visible child, over that many
     * milliseconds. A press that arrives within that time of the last accepted press is ignored.
     * Example: a 180 px row scrolls 180 px in 180 ms, and a second tap within 180 ms does nothing.
     */
    private void onScrollUpClick(View view) {
        if (storeListView != null && storeListView.getChildAt(0) != null) {
            final int height = storeListView.getChildAt(0).getHeight();
            if (SystemClock.elapsedRealtime() - lastScrollTime < height) {
                return;
            }
            lastScrollTime = SystemClock.elapsedRealtime();
            storeListView.smoothScrollBy(-height, height);
        }
    }

    /**
     * Mirror of onScrollUpClick with a positive distance. Both share lastScrollTime, so an up
     * press also throttles a down press.
     */
    private void onScrollDownClick(View view) {
        if (storeListView != null && storeListView.getChildAt(0) != null) {
            final int height = storeListView.getChildAt(0).getHeight();
            if (SystemClock.elapsedRealtime() - lastScrollTime < height) {
                return;
            }
            lastScrollTime = SystemClock.elapsedRealtime();
            storeListView.smoothScrollBy(height, height);
        }
    }

    private void expandBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * 하단 리스트
     */
    private void initBottomSheet() {
        // The lookups and listeners are set up only on the first call, when bottomSheetView is
        // still null. Later calls skip straight to initAllStoreList.
        if (bottomSheetView == null) {
            bottomSheetView = rootView.findViewById(R.id.rSheet);

            mapItemsLayout = bottomSheetView.findViewById(R.id.linear_layout_map_items_around_me);
            networkErrorLayout = bottomSheetView.findViewById(R.id.linear_network_error);
            noResultLayout = bottomSheetView.findViewById(R.id.linear_no_result);
            mapErrorLayout = bottomSheetView.findViewById(R.id.linear_map_error);

            storeListView = bottomSheetView.findViewById(R.id.listView);
            listTitleLayout = bottomSheetView.findViewById(R.id.relative_list_title);
            refreshButton = bottomSheetView.findViewById(R.id.btn_map_refresh);
            wifiSettingButton = bottomSheetView.findViewById(R.id.btn_setting_wifi);
            wifiSettingButtonContainer = bottomSheetView.findViewById(R.id.rvBtn_setting_wifi);
            refreshButtonContainer = bottomSheetView.findViewById(R.id.rvBtn_map_refresh);

            emptyListLayout = bottomSheetView.findViewById(R.id.empty_list);

            resultListButton = rootView.findViewById(R.id.btn_result_list);
            resultListButtonContainer = rootView.findViewById(R.id.rvBtn_result_list);

            storeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    LgeLog.d(LOG_TAG, "tapped view id : " + view.getId());
                }
            });

            // Combines the title and description of the no-result view so accessibility services
            // read them as one item.
            noResultLayout.setContentDescription(
                    ((TextView) rootView.findViewById(R.id.tvNoResult)).getText() + ", " +
                    ((TextView) rootView.findViewById(R.id.tvNoResultDesc)).getText());

            noResultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap sends a focus event so accessibility services read the no-result
                    // message again.
                    noResultLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                }
            });

            resultListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });

            // BottomSheetBehavior.from throws unless the view's layout params carry a
            // BottomSheetBehavior inside a CoordinatorLayout.
            bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetView);
            bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onSlide(View view, float v) {
                }

                @Override
                public void onStateChanged(View view, int i) {
                    LgeLog.d(LOG_TAG, "bottomSheet state : " + i);
                    // Expanded hides the show-list button and removes the list padding. Scroll
                    // buttons are rechecked only when there are more than two rows. Collapsed and
                    // hidden show the button again.
                    switch (i) {
                        case BottomSheetBehavior.STATE_EXPANDED:
                            resultListButtonContainer.setVisibility(View.GONE);

                            if (storeListView != null) {
                                storeListView.setPadding(0, 0, 0, 0);
                            }

                            if (storeAdapter.getCount() > 2) {
                                updateScrollButtons();
                            }
                            break;
                        case BottomSheetBehavior.STATE_COLLAPSED:
                        case BottomSheetBehavior.STATE_HIDDEN:
                            resultListButtonContainer.setVisibility(View.VISIBLE);
                            updateScrollButtons();
                            break;
                        case BottomSheetBehavior.STATE_HALF_EXPANDED:
                            resultListButtonContainer.setVisibility(View.GONE);

                            if (storeListView != null) {
                                // Adds bottom padding equal to the part of the list hidden below
                                // the half-expanded sheet, so the last rows can still scroll into
                                // view. With a ratio of 0.5, a 1200 px list gets 600 px.
                                storeListView.setPadding(0, 0, 0,
                                        (int) (storeListView.getHeight() * bottomSheetBehavior.getHalfExpandedRatio()));
                            }
                            break;
                    }
                }
            });

            // In landscape, the sheet's root is set to half the real screen width, so a 2400 px
            // display gives 1200 px, and the sheet starts hidden. getRealSize includes system
            // bars.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                View view = rootView.findViewById(R.id.rBottomRoot);
                ViewGroup.LayoutParams params = view.getLayoutParams();

                Display display = getActivity().getWindowManager().getDefaultDisplay();
                Point size = new Point();
                display.getRealSize(size);

                int screenWidth = size.x;
                params.width = screenWidth / 2;
                params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                (rootView.findViewById(R.id.rBottomRoot)).setLayoutParams(params);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }

            refreshButton.setOnClickListener(view -> {
                onRefreshClick(view);
            });

            wifiSettingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openWifiSettings();
                }
            });

            scrollUpButton = rootView.findViewById(R.id.content_map_scroll_up_button);
            scrollDownButton = rootView.findViewById(R.id.content_map_scroll_down_button);

            LgeLog.d(LOG_TAG, "inIt_bottom_sheet list size : " + storeAdapter.getCount());
            storeListView.setAdapter(storeAdapter);
            storeListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top,
                                           int right, int bottom, int oldLeft,
                                           int oldTop, int oldRight, int oldBottom) {
                    new CountDownTimer(Constants.BUTTON_REFRESH_DELAY,
                            Constants.BUTTON_REFRESH_DELAY) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                        }

                        @Override
                        public void onFinish() {
                        }
                    }.start();
                }
            });

            storeListView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                onListScroll(v, scrollX, scrollY, oldScrollX, oldScrollY);
            });

            // Runs on every scroll, but acts only when the first visible position changes. It
            // clears the selected label on visible rows, then sets it on the checked row again.
            storeListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int i) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {

                    if (AroundMeFragment.this.firstVisibleItem != firstVisibleItem) {
                        AroundMeFragment.this.firstVisibleItem = firstVisibleItem;
                        clearCheckedIndicators();
                        for (int i = 0; i < totalItemCount; i++) {
                            // Turns an adapter position into a child index: with first visible
                            // position 3, row 5 is child 2. Rows above the screen give a negative
                            // result, and the condition below skips them.
                            int j = i - firstVisibleItem;

                            if (j < 0) {
                                j = 0;
                            }

                            if ((storeListView.isItemChecked(i)) &&
                                (i - firstVisibleItem) >= 0 &&
                                storeListView.getChildAt(j) != null &&
                                !(storeListView.getChildAt(j).isSelected())) {
                                storeListView.getChildAt(j).findViewById(R.id.tv_selected_item_checked)
                                        .setContentDescription(
                                                fragmentContext.getString(R.string.alarm_selected) + " , ");
                            }
                        }
                    }
                }
            });

            if (scrollUpButton != null) {

                scrollUpButton.setOnClickListener(v -> {
                    onScrollUpClick(v);
                });
            }

            if (scrollDownButton != null) {

                scrollDownButton.setOnClickListener(v -> {
                    onScrollDownClick(v);
                });
            }

            scrollButtonArea = rootView.findViewById(R.id.content_map_scroll_button_area);
        }

        LgeLog.d(LOG_TAG, "inIt_bottom_sheet : complete inIt");

        // Runs on each initBottomSheet call and starts the load chain again from a clean state.
        initAllStoreList();
    }

    /**
     * Must run after onMapReady has set googleMap. It installs the map listeners, then starts the
     * first store load, which goes on to the location fetch or to the network error state.
     */
    private void initMap() {
        LgeLog.d(LOG_TAG, "initMap");

        googleMap.setPadding(mapPadding, 0, 0, 0);
        googleMap.setOnMapClickListener(lng -> {
            onMapClick(lng);
        });
        googleMap.setOnMarkerClickListener(marker -> {
            return onMarkerClick(marker);
        });
        googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                LgeLog.d(LOG_TAG, "onCameraIdle");
                // The camera target and the far-right corner of the visible region are saved once
                // the camera stops. requestStoreRefresh and processStoreItems use them as centre
                // and radius.
                cameraCenter = new LatLng(
                        googleMap.getCameraPosition().target.latitude,
                        googleMap.getCameraPosition().target.longitude);
                visibleRegionCenter = new LatLng(
                        googleMap.getProjection().getVisibleRegion().farRight.latitude,
                        googleMap.getProjection().getVisibleRegion().farRight.longitude);

                if (dataLoaded) {
                    searchCurrentButtonContainer.setVisibility(View.VISIBLE);
                }
            }
        });

        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                // Any movement hides the search button and nulls both saved points, so a refresh
                // made before the next idle reads the live camera instead.
                searchCurrentButtonContainer.setVisibility(View.GONE);
                cameraCenter = null;
                visibleRegionCenter = null;
            }
        });

        searchCurrentButton.setOnClickListener(view -> {
            onSearchCurrentClick(view);
        });

        // Success leads to fetchCurrentLocationAsync. Failure shows the network error and sets
        // dataLoaded, so the search button can still appear when the camera stops.
        loadStores(given -> {
            onRefreshComplete((String) given);
        }, given -> {
            onNetworkError((String) given);
        });
    }

    private void onRefreshClick(View view) {
        requestStoreRefresh();
    }

    private void onMarkerLocationClick(View view) {
        if (selectedMarker != null) {
            moveCamera(selectedMarker.getPosition(), true);
        }
    }

    private void onMapClick(LatLng latLng) {
        changeSelectedMarker(null, -1);
    }

    private boolean onMarkerClick(Marker marker) {
        changeSelectedMarker(marker, -1);
        return true;
    }

    private void onSearchCurrentClick(View view) {
        requestStoreRefresh();
    }

    /**
     * Maps a distance to a zoom level that falls by one for each doubling past zoomBaseDistance
     * and never rises above 15. Example: 3000 gives 16 − log2(6) ≈ 13.4, which truncates to 13.
     * 500 or less gives 16 or more, which is capped at 15. There is no lower bound, so 1,000,000
     * gives 5.
     */
    public int calculateZoomLevel(double dist) {
        LgeLog.d(LOG_TAG, "calculateZoomLevel : Distance : " + dist);
        // A distance of 0 makes the log negative infinity, and casting positive infinity to int
        // gives Integer.MAX_VALUE, which the cap then brings down to 15.
        int zoomLevel = (int) (16 - (Math.log(dist / zoomBaseDistance) / Math.log(2)));
        if (zoomLevel >= 15) {
            zoomLevel = 15;
        }

        return zoomLevel;
    }

    /**
     * Order: the list is hidden and the sheet collapsed, progress is shown, and choices,
     * selectedItemPosition and the map (clearMap) are all reset before the request. No stale row index
     * survives into the new result.
     */
    private void requestStoreRefresh() {
        hideListAndCollapse();

        // The fallbacks use the live camera when it moved after the last idle. Both points are
        // captured before the async load, so the results match the area visible at the time of the
        // tap.
        final LatLng location = cameraCenter != null ? cameraCenter : googleMap.getCameraPosition().target;
        final LatLng regionCenter = visibleRegionCenter != null ? visibleRegionCenter
                : googleMap.getProjection().getVisibleRegion().farRight;
        setProgressVisible(true);
        refreshButtonContainer.setVisibility(View.GONE);
        markerLocationButtonContainer.setVisibility(View.GONE);

        storeListView.clearChoices();
        selectedItemPosition = -1;
        clearMap();
        // Success filters the list to the captured region and redraws markers. Failure shows the
        // network error.
        loadStores(given -> {
            loadStoresAndUpdate(location, regionCenter, (String) given);
        }, given -> {
            onLoadFailed((String) given);
        });
    }

    /**
     * A full load runs while the adapter is empty, and a refresh runs once it has rows. The bottom
     * sheet is then shown for the current count straight away, before either callback arrives.
     * Callers' callbacks route UI changes through runOnUiThread.
     */
    private void loadStores(ResultCallback successCallback, ResultCallback errorCallback) {
        LgeLog.d(LOG_TAG, "refreshStoreList");
        if (storeAdapter.getCount() > 0) {
            LgeLog.d(LOG_TAG, "Already have data");
            LaundryMediator.getInstance().refreshAllStoreList(successCallback, errorCallback);
        } else {
            LaundryMediator.getInstance().loadAllStores(successCallback, errorCallback);
        }

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                showStoreResultState();
            });
        }
    }

    /**
     * The result string is not used. A finished load goes on to read the device location.
     */
    private void onRefreshComplete(String data) {
        LgeLog.d(LOG_TAG, "refreshStoreList complete");
        fetchCurrentLocationAsync();
    }

    /**
     * Used only for the initial load from initMap. requestStoreRefresh failures go to onLoadFailed
     * instead.
     */
    private void onNetworkError(String data) {
        updateViewState(SearchState.NETWORK_ERROR);
        updateCurrentLocationButton();
        dataLoaded = true;
    }

    private void onLoadFailed(String data) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                showNetworkError();
            });
        }
    }

    public void onMapButtonClick() {
    }

    /**
     * Can be called off the UI thread: the change is posted with runOnUiThread. It does nothing
     * once the fragment is detached.
     */
    void setProgressVisible(boolean visible) {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            setSearchProgress(visible);
        });
    }

    /**
     * True when either the GPS or the network provider is on. It needs an attached activity for
     * getSystemService.
     */
    public boolean isLocationEnabled() {
        LgeLog.d(LOG_TAG, "checkLocationServicesStatus");
        LocationManager locationManager = (LocationManager)
                getActivity().getSystemService(Context.LOCATION_SERVICE);

        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Permission with a provider on returns true. Permission with providers off returns false
     * silently once the user has returned from location settings. Otherwise, with no permission or
     * before any settings visit, the dialog is shown and false is returned. onResume starts
     * tracking only on true.
     */
    private boolean checkLocationProvider() {
        LgeLog.d(LOG_TAG, "checkGpsNetworkProvider");

        if (hasLocationPermission) {
            if (isLocationEnabled()) {
                return true;
            }

            if (hasReturnedFromLocationSettings) {
                return false;
            }
        }

        showLocationPermissionDialog();
        return false;
    }

    private void openLocationSettings(View view) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Request code 2001 is what onActivityResult looks for. The result code is ignored, so
        // backing out of settings also counts as a return.
        startActivityForResult(intent, 2001);
    }

    private void openWifiSettings() {
        // Hides the map error overlay before leaving for Wi-Fi settings.
        mapErrorLayout.setVisibility(View.GONE);
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LgeLog.d(LOG_TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2001) {
            hasReturnedFromLocationSettings = true;
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.img_detail_shop_info:
                LgeLog.d(LOG_TAG, "on item click in fragment : ");
                return;
            case R.id.img_find_address:
                intent = new Intent(fragmentContext, FindLaundryLoungeActivity.class);
                intent.putExtra("hasLocationPermission", LaundryMediator.getInstance().hasLocationPermission());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // The static marker list goes to the search screen as a parcelable extra, and is
                // null if markers were never built.
                intent.putParcelableArrayListExtra("markerItemList", markerItemList);
                break;
            case R.id.img_option:
                intent = new Intent(fragmentContext, LocationDetailActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.img_qr_scan:
                intent = new Intent(fragmentContext, ScanQRCodeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.nav_setting:
                intent = new Intent(fragmentContext, SettingActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.title_search:
                intent = new Intent(fragmentContext, FindLaundryLoungeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            case R.id.title_store_list:
                intent = new Intent(fragmentContext, StoreListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            default:
                return;
        }
        startActivity(intent);
    }

    private void showLocationPermissionDialog() {
        if (isPermissionDialogShowing) {
            return;
        }

        // The button listener opens location settings with request code 2001. The other two
        // callbacks are passed as null.
        Dialog dialog = DialogHelper.createAndShowDialog(getActivity(), DialogType.REQUIRE_PERMISSION_LOCATION, null, view -> {
            openLocationSettings(view);
        }, null);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                isPermissionDialogShowing = false;
            }
        });
        isPermissionDialogShowing = true;
    }

    /**
     * Picks the first camera centre. A known device location always wins. Otherwise "PH" uses
     * fixed coordinates, and any other code uses the first cached store, or a second fixed point
     * when the cache is empty.
     */
    private LatLng getInitialMapCenter() {
        LatLng centerPoint = null;
        switch (countryCode) {
            case "PH":
                centerPoint = new LatLng(14.5783018, 120.9825683);
                break;
            case "KR":
            default:
                if (LaundryMediator.getInstance().getStoreCache().getCount() > 0) {
                    centerPoint = LaundryMediator.getInstance().getStoreCache().getItem(0).getLatLng();
                } else {
                    centerPoint = new LatLng(35.20699, 128.683289);
                }
                break;
        }

        if (LaundryMediator.getInstance().getCurrentLatLng() != null) {
            centerPoint = LaundryMediator.getInstance().getCurrentLatLng();
        }

        return centerPoint;
    }

    private void updateSearchButtons(boolean visible) {
        // Shows the current-location button when visible is false or permission is held, and never
        // hides it here. The search-this-area button is always hidden. Example: (true, no
        // permission) leaves the location button as it was.
        if (!visible || hasLocationPermission) {
            currentLocationButtonContainer.setVisibility(View.VISIBLE);
        }
        searchCurrentButtonContainer.setVisibility(View.GONE);
    }

    private double distanceBetween(LatLng a, LatLng b) {
        return calculateDistance(a, b);
    }

    /**
     * Clears every result layout and collapses the sheet before a refresh, so no stale list or
     * error is visible while the progress spinner runs.
     */
    private void hideListAndCollapse() {
        mapItemsLayout.setVisibility(View.GONE);

        noResultLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);
        mapErrorLayout.setVisibility(View.GONE);

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Runs on the UI thread after a region refresh. Markers are redrawn first, then the result
     * layout is chosen by the row count, and the adapter is notified last.
     */
    private void onStoreLoadComplete() {
        addAllMarkersOnMap();
        setProgressVisible(false);
        refreshButtonContainer.setVisibility(View.VISIBLE);
        searchCurrentButtonContainer.setVisibility(View.GONE);

        updateViewState(storeAdapter.getCount() <= 0 ? SearchState.NO_RESULT : SearchState.LIST_ITEM);
        storeAdapter.notifyDataSetChanged();
    }

    /**
     * Sorts by the device location, then limits the adapter to stores around the camera centre.
     * The radius is the distance to the far-right corner in metres.
     */
    private void loadStoresAndUpdate(LatLng location, LatLng regionCenter, String data) {
        storeAdapter.sortFromLocation(LaundryMediator.getInstance().getCurrentLatLng());
        storeAdapter.loadStores(location, distanceBetween(location, regionCenter), 1);

        if (getActivity() != null) {
            getActivity().runOnUiThread(() -> {
                onStoreLoadComplete();
            });
        }
    }

    /**
     * Runs on the UI thread. Progress stops and refresh is offered again, so the user can retry
     * after a failed region load.
     */
    private void showNetworkError() {
        updateViewState(SearchState.NETWORK_ERROR);
        setProgressVisible(false);
        refreshButtonContainer.setVisibility(View.VISIBLE);
        searchCurrentButtonContainer.setVisibility(View.GONE);
        updateSearchButtons(true);
    }

    /**
     * Chooses the layout from the adapter's row count at call time. loadStores calls it before the
     * new data arrives.
     */
    private void showStoreResultState() {
        showBottomSheet(storeAdapter.getCount() > 0 ? SearchState.LIST_ITEM : SearchState.NO_RESULT);
    }

    /**
     * Draws a marker for the mediator's selected store, then selects it. When there is no selected
     * store, addStoreMarker returns null and changeSelectedStore returns at once.
     */
    private void selectStoreFromIntent() {
        addStoreMarker(LaundryMediator.getInstance().getSelectedStore());
        changeSelectedStore(LaundryMediator.getInstance().getSelectedStore(), -1);
    }

    private void moveToCurrentLocation() {
        // Jumps straight to zoom 15 without animation. currentLocation must be non-null, which the
        // caller checks.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15.0f));
    }

    /**
     * Without permission, the current-location button is hidden. Otherwise the camera jumps to the
     * mediator's location, if there is one and the map is ready, and the button is shown.
     */
    private void updateCurrentLocationButton() {
        if (!hasLocationPermission) {
            currentLocationButtonContainer.setVisibility(View.GONE);
        } else {
            currentLocation = LaundryMediator.getInstance().getCurrentLatLng();
            if (currentLocation != null && googleMap != null && getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    moveToCurrentLocation();
                });
            }
            currentLocationButtonContainer.setVisibility(View.VISIBLE);
        }
    }

    private void initStoreAdapter() {
        // The orientation is handed to the adapter when it is built, so a rotation needs a new
        // adapter.
        final boolean islandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        storeAdapter = new MapItemsAdapter(getActivity(), islandscape,
                new MapItemsAdapter.OnItemActionListener() {
                    @Override
                    public void onItemAction(int position, int action) {
                        LgeLog.d(LOG_TAG, "on click child : " + position);

                        // Action 0 is a tap on a row, which selects it with its position. Action 1
                        // goes to onMapButtonClick, which has an empty body. Other action codes
                        // are ignored.
                        if (action == 0) {
                            onStoreItemSelected(storeAdapter.getItem(position), position);
                        } else if (action == 1) {
                            onMapButtonClick();
                        }
                    }
                }, hasLocationPermission);

        initBottomSheet();
    }

    /**
     * With needMarkerRecovery false, zoom 15 and 1000 go to c(); with true, only the position is
     * passed through CameraUpdateFactory.newLatLng. On the false branch, the first call with a non-empty adapter caches
     * item 0 as firstStore. While the adapter is empty, the camera still moves but nothing is
     * cached, so a later call tries again. Nothing moves once the fragment is detached.
     */
    private void moveCamera(LatLng latlng, boolean needMarkerRecovery) {
        LgeLog.d(LOG_TAG, "setMoveCamera -> " + latlng.latitude + " / " + latlng.longitude);
        if (!needMarkerRecovery) {
            if (firstStore == null) {
                if (storeAdapter.getCount() <= 0) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f), 1000, null);
                        });
                    }
                    return;
                }
                firstStore = storeAdapter.getItem(0);
            }

            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latlng, 15.0f), 1000, null);
            });
        } else {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(() -> {
                // newLatLng keeps the current zoom and only pans, unlike the zoom-15 update on the
                // other branch.
                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLng(latlng);
                googleMap.animateCamera(cameraUpdate);
            });
        }
    }

    /**
     * Reads the location on a new thread. With a location, the adapter is sorted on the UI thread
     * and MSG_REFRESH is posted. Without one, it retries through MSG_CURRENT_LOCATION while
     * locationRetryCount is below 6. With no permission, or once the retries run out, it falls
     * back to listing every store.
     */
    private void fetchCurrentLocationAsync() {
        LgeLog.d(LOG_TAG, "getCurrentLocation Num : " + locationRetryCount);
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (hasLocationPermission) {
                    currentLocation = LaundryMediator.getInstance().getCurrentLatLng();
                    if (currentLocation != null) {
                        // The adapter's list is sorted on the UI thread, where it is used.
                        Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(() -> {
                            storeAdapter.sortFromLocation(currentLocation);

                            // On the first load only, if the closest store is more than 1500 away,
                            // the camera zooms out to fit it. Example: a nearest distance of 4000
                            // gives zoom 16 − log2(8) = 13.
                            if (!dataLoaded && storeAdapter.getCount() > 0 && ((StoreItem) storeAdapter.getStores().get(0)).getDoubleDistance() > 1500) {
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        storeAdapter.getNearestStore();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        getActivity().runOnUiThread(() -> {
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, calculateZoomLevel(storeAdapter.getNearestStore().getDoubleDistance())), 1000, null);
                                        });
                                    }
                                });
                                thread.start();
                            }
                            // messageHandler was created on the main thread, so processStoreItems
                            // runs there after the sort above.
                            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
                        });
                        return;
                    } else {
                        LgeLog.d(LOG_TAG, "getCurrentLocation mCurrPosition is null ");
                        if (locationRetryCount < 6) {
                            locationRetryCount++;
                            // No delay is given, so the six retries run one after another as fast
                            // as the location fetch threads finish.
                            messageHandler.sendEmptyMessageDelayed(MSG_CURRENT_LOCATION, 0);
                            return;
                        }
                    }
                }
                // Fallback path. It runs on the UI thread, where the adapter and markerMap are used.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(() -> {
                    // A null centre and a -1 radius load stores with no region filter. dataLoaded
                    // is then set even though no location was found.
                    storeAdapter.loadStores(null, -1, 1);
                    storeAdapter.refreshList();
                    addAllMarkersOnMap();
                    dataLoaded = true;
                    updateViewState(SearchState.LIST_ITEM);
                });
            }
        }).start();
    }

    /**
     * Called from the adapter's row action with the tapped position, so no scan for the row is
     * needed.
     */
    public void onStoreItemSelected(StoreItem selectedItem, int position) {
        // Clearing selectedMarker first stops changeSelectedMarker from returning early on an
        // equal marker. The previously selected marker is restyled to the default style first.
        if (selectedMarker != null) {
            replaceMarker(selectedMarker, false);
        }
        selectedMarker = null;

        changeSelectedStore(selectedItem, position);
    }

    /**
     * Without permission, every store is listed at once. With a location, the layout is chosen by
     * row count. With no location, MSG_CURRENT_LOCATION is queued and the method returns before
     * the map request, until six retries have run.
     */
    private void initMapOrLoadStores() {
        if (!hasLocationPermission) {
            storeAdapter.loadStores(null, -1, 1);
            storeAdapter.refreshList();
            dataLoaded = true;

            updateViewState(SearchState.LIST_ITEM);
        } else {
            currentLocation = LaundryMediator.getInstance().getCurrentLatLng();
            if (currentLocation != null) {
                updateViewState(storeAdapter.getCount() > 0 ? SearchState.LIST_ITEM : SearchState.NO_RESULT);
            } else {
                if (locationRetryCount >= 6) {
                    storeAdapter.loadStores(null, -1, 1);
                    storeAdapter.refreshList();
                    dataLoaded = true;

                    updateViewState(SearchState.LIST_ITEM);
                } else {
                    locationRetryCount++;
                    messageHandler.sendEmptyMessageDelayed(MSG_CURRENT_LOCATION, 0);
                    return;
                }
            }
        }

        // googleMap stays null until onMapReady assigns it, so the map is requested only while that
        // has not happened.
        if (googleMap == null) {

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isAdded()) {
                        return;
                    }
                    LgeLog.d(LOG_TAG, " init map : start get map async");

                    // The map is a child fragment in this layout. It gets the saved state before
                    // getMapAsync, which later calls onMapReady on this fragment.
                    mapFragment =
                            (SupportMapFragment) getChildFragmentManager()
                                    .findFragmentById(R.id.map_contents_main);
                    mapFragment.onCreate(savedInstanceState);
                    mapFragment.getMapAsync(AroundMeFragment.this);
                }
            }, 100);
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d(LOG_TAG, "onMapReady :");

        this.googleMap = googleMap;
        googleMap.getUiSettings().setMyLocationButtonEnabled(false);
        this.googleMap.getUiSettings().setCompassEnabled(true);

        if (hasLocationPermission) {
            // setMyLocationEnabled throws a SecurityException without location permission, which
            // is why it is guarded by the cached flag.
            this.googleMap.setMyLocationEnabled(true);
            currentLocationButtonContainer.setVisibility(View.VISIBLE);
        }

        this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getInitialMapCenter(), 12.0f));

        initMap();

        if (PreferenceUtils.getString("previousactivity", "").equals("storelist")) {
            StoreItem storeItem = LaundryMediator.getInstance().getSelectedStore();
            if (storeItem == null) {
                // With no selected store, the first adapter row is used. This needs the adapter to
                // hold at least one store.
                storeItem = (StoreItem) storeAdapter.getStores().get(0);
            }
            storeAdapter.loadStores(storeItem.getLatLng(), 1, 1);
            storeAdapter.refreshList();

            // onMapReady runs on the main thread, where runOnUiThread runs the action at once.
            // selectedMarker is therefore already set when the check below reads it.
            getActivity().runOnUiThread(() -> {
                selectStoreFromIntent();
            });

            if (selectedMarker != null) {
                moveCamera(selectedMarker.getPosition(), false);
            }

            // false keeps the selected marker and adds markers only for stores not yet in
            // markerMap.
            addMarkersOnMap(false);
            updateSearchButtons(true);

            dataLoaded = true;

            PreferenceUtils.putString("previousactivity", "");
        }
    }

    private void updateScrollButtons() {
        // The scroll buttons show only when the list layout is visible, the sheet is fully
        // expanded and neither the error nor the no-result layout is showing. They are hidden in
        // any other state, except that an error layout leaves them unchanged.
        if (scrollButtonArea == null || storeListView == null || mapItemsLayout == null) {
            return;
        }

        if (mapItemsLayout.getVisibility() == View.VISIBLE &&
                bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

            if (networkErrorLayout.getVisibility() == View.VISIBLE | noResultLayout.getVisibility() == View.VISIBLE) {
                return;
            }

            scrollButtonArea.setVisibility(View.VISIBLE);
        } else {
            scrollButtonArea.setVisibility(View.GONE);
        }
    }

    /**
     * Without permission, the dialog is shown, but the camera still moves if the mediator has a
     * location.
     */
    private void onCurrentLocationClick(View view) {
        if (!hasLocationPermission) {
            showLocationPermissionDialog();
        }

        currentLocation = LaundryMediator.getInstance().getCurrentLatLng();
        if (currentLocation != null) {
            moveCamera(currentLocation, false);
        }
    }

    /**
     * Created on the main thread in onCreateView, so every message runs on the UI thread. onPause
     * removes all queued messages.
     */
    class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CURRENT_LOCATION:
                    fetchCurrentLocationAsync();
                    break;
                case MSG_REFRESH:
                    // Runs the region load, then tells the adapter its data changed. The adapter
                    // notice is a separate post, so it runs after any posts queued in
                    // processStoreItems.
                    processStoreItems();

                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(() -> {
                        notifyAdapterChanged();
                    });
                    break;
                default:
                    break;
            }
        }

        private void notifyAdapterChanged() {
            storeAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Network changes come from ConnectivityManager's callback thread, so work on views is posted
     * to the UI thread.
     */
    private class NetworkStateCallback extends ConnectivityManager.NetworkCallback {
        private void reload() {
            // Calls onResume directly, which rechecks permission, restarts tracking and re-posts
            // any saved retries.
            AroundMeFragment.this.onResume();
        }

        @Override
        public void onAvailable(Network network) {
            LgeLog.d(LOG_TAG, "network_callback : onAvailable");
            networkLostTime = 0L;
        }

        @Override
        public void onLost(Network network) {
            LgeLog.d(LOG_TAG, "network_callback : onLost");
            // The first loss only records a timestamp. A later loss at least 10 s after it
            // triggers the reload and resets the timestamp. Example: losses at 0 s and 5 s do
            // nothing; a loss at 12 s reloads. onAvailable in between starts the count over.
            if (networkLostTime == 0L) {
                networkLostTime = Calendar.getInstance().getTimeInMillis();
                return;
            }

            // Reload only when the network has been lost for at least 10 seconds
            if ((Calendar.getInstance().getTimeInMillis() - networkLostTime) / 1000L >= 10L) {
                getActivity().runOnUiThread(() -> {
                    reload();
                });
                networkLostTime = 0L;
            }
        }
    }

    /**
     * Loads the adapter for the region around cameraCenter and redraws markers. If the camera has
     * not gone idle yet, so cameraCenter is null, it retries through MSG_REFRESH up to 4 times,
     * then lists whatever the adapter holds. It ends by choosing the result layout.
     */
    private void processStoreItems() {
        LgeLog.d(LOG_TAG, "processStoreItems Num : " + storeRetryCount);
        LatLng location = cameraCenter;
        SearchState resultState;
        // Falls back to the live far-right corner when no idle has recorded one. This needs
        // googleMap to be ready.
        if (visibleRegionCenter == null) {
            visibleRegionCenter = new
                    LatLng(googleMap.getProjection().getVisibleRegion().farRight.latitude,
                    googleMap.getProjection().getVisibleRegion().farRight.longitude);
        }

        if (location != null) {
            LgeLog.d(LOG_TAG, "processStoreItems Num not null : " + storeRetryCount);

            // Example: with the corner 2500 m from the centre, the radius passed is 2500. The list
            // is then sorted again by the device location, which may be null.
            storeAdapter.loadStores(location, distanceBetween(location, visibleRegionCenter), 1);
            storeAdapter.refreshList();
            storeAdapter.sortFromLocation(currentLocation);
            addAllMarkersOnMap();
            updateSearchButtons(true);
            dataLoaded = true;
            mapItemsLayout.setVisibility(View.VISIBLE);
            if (storeAdapter.getCount() <= 0) {
                resultState = SearchState.NO_RESULT;
            } else {
                resultState = SearchState.LIST_ITEM;
            }
        } else if (storeRetryCount < 4) {
            LgeLog.d(LOG_TAG, "processStoreItems Num store item : " + storeRetryCount);
            messageHandler.sendEmptyMessageDelayed(MSG_REFRESH, 0);
            storeRetryCount++;
            return;
        } else {
            LgeLog.d(LOG_TAG, "processStoreItems Num refresh : " + storeRetryCount);

            storeAdapter.refreshList();
            addAllMarkersOnMap();
            dataLoaded = true;
            resultState = SearchState.LIST_ITEM;
        }

        updateViewState(resultState);
    }

    /**
     * Swaps the search icon for the spinner and back. It touches views, so it must run on the UI
     * thread; setProgressVisible takes care of that.
     */
    private void setSearchProgress(boolean visible) {
        if (visible) {
            searchCurrentIcon.setVisibility(View.GONE);
            searchCurrentProgress.setVisibility(View.VISIBLE);
            searchCurrentProgress.startAnimation();
        } else {
            searchCurrentIcon.setVisibility(View.VISIBLE);
            searchCurrentProgress.setVisibility(View.GONE);
            searchCurrentProgress.stopAnimation();
        }
    }

    /**
     * Switches the result layout, then sets the sheet state, as two posts. Both go to the same UI
     * queue, or run inline when already on it, so the layout is always switched before the sheet
     * state.
     */
    public void updateViewState(AroundMeFragment.SearchState state) {
        switch (state) {
            case EMPTY_LIST:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showEmptyList();
                    });
                }
                break;
            case LIST_ITEM:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showListItems();
                    });
                }
                break;
            case NO_RESULT:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showNoResult();
                    });
                }
                break;
            case NETWORK_ERROR:
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        showNetworkErrorLayout();
                    });
                }
                break;
            default:
                return;
        }

        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            showBottomSheetState(state);
        });
    }

    /**
     * Shows the list area with its empty placeholder in place of the rows.
     */
    private void showEmptyList() {
        mapItemsLayout.setVisibility(View.VISIBLE);
        storeListView.setVisibility(View.GONE);
        emptyListLayout.setVisibility(View.VISIBLE);
        mapErrorLayout.setVisibility(View.GONE);
    }

    private void showListItems() {
        mapItemsLayout.setVisibility(View.VISIBLE);
        storeListView.setVisibility(View.VISIBLE);
        emptyListLayout.setVisibility(View.GONE);
        mapErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Replaces the list with the no-result message and also shows the map error overlay.
     */
    private void showNoResult() {
        mapItemsLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.VISIBLE);
        LgeLog.d(LOG_TAG, "mNoResult : visible");
        networkErrorLayout.setVisibility(View.GONE);
        mapErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the list with the network error and the map overlay. The overlay also holds the
     * Wi-Fi settings button.
     */
    private void showNetworkErrorLayout() {
        mapItemsLayout.setVisibility(View.GONE);
        noResultLayout.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
        mapErrorLayout.setVisibility(View.VISIBLE);
    }

    private void showBottomSheetState(SearchState state) {
        showBottomSheet(state);
    }

    /**
     * Returning from the store list screen always expands the sheet. Otherwise, a list with two or
     * more rows half-expands and every other case expands fully; one row, for example, expands.
     * Nothing happens before initBottomSheet has run.
     */
    private void showBottomSheet(SearchState type) {
        LgeLog.d(LOG_TAG, "show_bottom_sheet : " + type);
        if (bottomSheetView != null) {
            LgeLog.d(LOG_TAG, "type : " + type);
            if (PreferenceUtils.getString("previousactivity", "").equals("storelist")) {
                LgeLog.d(LOG_TAG, "show_bottom_sheet EXPAND : " + type);
                getActivity().runOnUiThread(() -> {
                    expandBottomSheet();
                });
            } else if (type == SearchState.LIST_ITEM && storeAdapter.getCount() > 1) {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            } else {
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        } else {
            LgeLog.d(LOG_TAG, "type : bottom sheet null");
        }
        updateScrollButtons();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops pending MSG_CURRENT_LOCATION and MSG_REFRESH retries so none run while paused.
        // onResume re-posts the ones that were pending.
        if (messageHandler != null) {
            pendingLocationRetry = messageHandler.hasMessages(MSG_CURRENT_LOCATION);
            pendingRefreshRetry = messageHandler.hasMessages(MSG_REFRESH);
            messageHandler.removeCallbacksAndMessages(null);
        }

        // Location updates stop while paused. onResume starts them again only when
        // checkLocationProvider returns true.
        LaundryMediator.getInstance().stopLocationUpdates();

        if (mapFragment != null) {
            // The child map fragment gets lifecycle calls forwarded by hand, here and in the other
            // lifecycle overrides below.
            mapFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume :");

        if (mapFragment != null) {
            mapFragment.onResume();
        }

        // The permission flag is read again on every resume, so a change made in system settings
        // while away takes effect.
        if (null != LaundryMediator.getInstance()) {
            hasLocationPermission = LaundryMediator.getInstance().hasLocationPermission();
        } else {
            hasLocationPermission = false;
            Log.e("alex.kim", "Try to get permission info but the mediator is null");
        }

        if (checkLocationProvider()) {
            LaundryMediator.getInstance().requestTracking();
        }

        if (messageHandler != null) {
            if (pendingLocationRetry) {
                pendingLocationRetry = false;
                messageHandler.sendEmptyMessage(MSG_CURRENT_LOCATION);
            }
            if (pendingRefreshRetry) {
                pendingRefreshRetry = false;
                messageHandler.sendEmptyMessage(MSG_REFRESH);
            }
        }

        // After returning from the store main screen, the checked row is selected again. Clearing
        // selectedMarker first stops changeSelectedMarker from returning early on the same marker.
        if ((PreferenceUtils.getString("previousactivity", "")
                .equals("storemain"))) {
            PreferenceUtils.putString("previousactivity", "");

            if (storeListView != null && storeListView.getCheckedItemPosition() >= 0) {
                int position = storeListView.getCheckedItemPosition();

                selectedMarker = null;

                changeSelectedStore(storeAdapter.getItem(position), position);
            }
        }
    }

    public int dpToPx(int dp) {
        // At density 2, 10 dp gives 20 px.
        return DisplayUtils.dpToPx(fragmentContext, dp);
    }

    /**
     * Example with dpToPx at density 3 on a 1080×2280 screen: listWidth = 723 and
     * bottomSheetHeight = 2280 − 255 − 99 − 165 − 723 = 1038. peekHeight = (1038 − 579) / 2 = 229,
     * truncated.
     */
    public void computeLayoutSizes() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        listWidth = (int) (dm.widthPixels * 0.67);
        bottomSheetHeight = dm.heightPixels - dpToPx(85) - dpToPx(33) - dpToPx(55) - listWidth;
        peekHeight = (bottomSheetHeight - dpToPx(193)) / 2;
    }

    private void initAllStoreList() {
        LgeLog.d(LOG_TAG, "initAllStoreList");

        // Resets the flags and retry counters and hides the list, so each pass through the load
        // chain starts fresh.
        dataLoaded = false;
        locationRetryCount = 0;
        storeRetryCount = 0;
        if (storeListView != null) {
            storeListView.clearChoices();
        }
        selectedItemPosition = -1;
        mapItemsLayout.setVisibility(View.GONE);
        // Passing false always shows the current-location button, whatever the permission, until
        // later state changes hide it.
        updateSearchButtons(false);

        messageHandler.sendEmptyMessageDelayed(MSG_INIT_LIST, 0);

        initMapOrLoadStores();
    }

    /**
     * getChildAt returns null past the number of laid-out rows, so only rows now on screen are
     * cleared, even though the loop runs to the adapter count.
     */
    private void clearCheckedIndicators() {
        for (int lastFullyVisibleItem = 0; lastFullyVisibleItem < storeAdapter.getCount(); lastFullyVisibleItem++) {
            if (storeListView.getChildAt(lastFullyVisibleItem) != null) {
                storeListView.getChildAt(lastFullyVisibleItem).findViewById(R.id.tv_selected_item_checked).
                        setContentDescription(null);
            }
        }
    }

    /**
     * Lays out an inflated view off-screen using the display size and draws it into an ARGB_8888
     * bitmap of its measured size, for use as a marker icon. The context must be an Activity
     * because of the cast.
     */
    public static Bitmap createMarkerBitmap(Context context, View view) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);
        view.measure(metrics.widthPixels, metrics.heightPixels);
        view.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        view.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Rebuilds every marker. The map clear is posted first, and each marker add is posted after
     * it, so the clear comes before the adds whether or not the call is on the UI thread. Stores
     * without coordinates get no marker and no list entry.
     */
    private void addAllMarkersOnMap() {
        if (getActivity() == null) {
            return;
        }

        getActivity().runOnUiThread(() -> {
            clearMap();
        });
        if (markerMap == null) {
            markerMap = new HashMap<String, Marker>();
        }

        markerMap.clear();
        ArrayList<MarkerItems> markerItems = new ArrayList<>();

        LgeLog.d(LOG_TAG, "addAllMarkerItemsOnMap, Data Size : " + storeAdapter.getCount());
        for (int j = 0; j < storeAdapter.getCount(); j++) {
            if (((StoreItem) storeAdapter.getStores().get(j)).getLatLng() == null) {
                continue;
            }
            markerItems.add(new MarkerItems((StoreItem) storeAdapter.getStores().get(j)));

            final int index = j;

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addStoreMarker((StoreItem) storeAdapter.getStores().get(index));
                }
            });
        }
        // The static list holds only stores that have coordinates, so it can be shorter than the
        // adapter.
        markerItemList = markerItems;
    }

    /**
     * Nulls selectedMarker because map.clear() removes every marker. markerMap is left as it is;
     * callers clear it separately.
     */
    private void clearMap() {
        if (googleMap != null) {
            googleMap.clear();
        }
        selectedMarker = null;
    }

    private void addMarkersOnMap(boolean clearMap) {
        // With false, markers and markerMap entries already present are kept, and stores already
        // in markerMap get no second marker. Unlike
        // addAllMarkersOnMap, stores are not checked for missing coordinates.
        if (clearMap) {
            googleMap.clear();
        }
        if (markerMap == null) {
            markerMap = new HashMap<String, Marker>();
        }
        if (clearMap) {
            markerMap.clear();
        }

        LgeLog.d(LOG_TAG, "addMarkerItemsOnMap, Data Size : " + storeAdapter.getCount());
        for (int j = 0; j < storeAdapter.getCount(); j++) {
            final int index = j;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    StoreItem store = (StoreItem) storeAdapter.getStores().get(index);
                    if (!clearMap && store != null && markerMap.containsKey(store.getStoreId())) {
                        return;
                    }
                    addStoreMarker(store);
                }
            });
        }
    }

    /**
     * The tag is the store id, which changeSelectedMarker uses to find the row for a tapped
     * marker. A second store with the same id replaces the earlier entry in markerMap.
     */
    private void tagMarkerWithStore(Marker newMarker, StoreItem store) {
        newMarker.setTag(store.getStoreId());
        markerMap.put(store.getStoreId(), newMarker);
    }

    /**
     * Returns null when the store, the inflater or the context is missing, or the map is not ready
     * yet. Tagging is posted, but runOnUiThread runs inline on the UI thread, where the shown
     * callers run this, so the tag is set before the method returns.
     */
    private Marker addStoreMarker(StoreItem store) {
        Marker newMarker = null;
        if (store != null && layoutInflater != null && fragmentContext != null) {
            View defaultIcon = layoutInflater.inflate(R.layout.item_map_pin, null, false);
            if (googleMap != null) {
                newMarker = googleMap.addMarker(new MarkerOptions()
                        .position(store.getLatLng())
                        .icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(fragmentContext, defaultIcon)))
                        .zIndex(1.0f)
                        .title(store.getName()));
                final Marker finalMarker = newMarker;
                getActivity().runOnUiThread(() -> {
                    tagMarkerWithStore(finalMarker, store);
                });
            }
        } else {
            LgeLog.d(LOG_TAG, "return null");
        }

        return newMarker;
    }

    /**
     * Builds a copy of the marker at the same position and title, with the selected pin at z-index
     * 2 or the default pin at 1, so the selected marker draws on top. The old marker is removed,
     * and callers must keep the returned marker. The old tag must be a store id string.
     */
    private Marker replaceMarker(Marker oldMarker, boolean select) {
        LatLng position = new LatLng(oldMarker.getPosition().latitude,
                oldMarker.getPosition().longitude);

        MarkerOptions newMarker = new MarkerOptions();
        newMarker.position(position);
        newMarker.title(oldMarker.getTitle());

        if (select) {
            View selectedIcon = layoutInflater.inflate(R.layout.item_map_selected_pin, null, false);
            newMarker.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(getActivity(), selectedIcon)));
            newMarker.zIndex(2.0f);
        } else {
            View defaultIcon = layoutInflater.inflate(R.layout.item_map_pin, null, false);
            newMarker.icon(BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(getActivity(), defaultIcon)));
            newMarker.zIndex(1.0f);
        }

        Marker replacedMarker = googleMap.addMarker(newMarker);
        replacedMarker.setTag(oldMarker.getTag());

        // The new marker is added before the old one is dropped, and the map entry is overwritten
        // afterwards under the key read from getTag().
        oldMarker.remove();

        markerMap.put((String) replacedMarker.getTag(), replacedMarker);

        return replacedMarker;
    }

    /**
     * Location.distanceTo returns the distance in metres on the WGS84 ellipsoid. Example: points
     * 0.01° of latitude apart are about 1.1 km apart.
     */
    private double calculateDistance(LatLng a, LatLng b) {
        Location ALocation = new Location("A");
        ALocation.setLatitude(a.latitude);
        ALocation.setLongitude(a.longitude);

        Location BLocation = new Location("B");
        BLocation.setLatitude(b.latitude);
        BLocation.setLongitude(b.longitude);

        double distance = ALocation.distanceTo(BLocation);
        LgeLog.d(LOG_TAG, "distance : " + distance);

        return distance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated. requireContext throws if the fragment is
        // not attached, which does not happen during onDestroyView.
        connectivityManager().unregisterNetworkCallback(networkCallback);
    }

    private ConnectivityManager connectivityManager() {
        return (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapFragment != null) {
            mapFragment.onLowMemory();
        }
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy :");
        super.onDestroy();
        if (mapFragment != null) {
            mapFragment.onDestroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mapFragment != null) {
            mapFragment.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mapFragment != null) {
            mapFragment.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mapFragment != null) {
            mapFragment.onStop();
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int cause) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult error) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        LgeLog.d(LOG_TAG, "onRequestPermissionsResult grantResults length : " + grantResults.length);
        switch (requestCode) {
            case 100:
                if (grantResults.length == locationPermissions.length) {
                    boolean result = true;
                    for (int grantResult : grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            result = false;
                            break;
                        }
                    }

                    if (result) {
                        hasLocationPermission = true;
                    } else {
                        hasLocationPermission = false;
                    }

                    initStoreAdapter();
                }
        }
    }
}
