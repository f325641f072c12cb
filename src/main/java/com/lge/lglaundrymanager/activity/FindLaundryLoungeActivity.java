/*
 * Store search screen: it filters the store list held by LaundryMediator's cache against a typed
 * keyword and lists the matches. Matches are sorted by distance from the current location when one
 * is known, and by name otherwise. Past keywords are kept in preferences and shown as tappable
 * chips, and recently viewed stores are listed until a search shows results. Started with a
 * "widgetid" extra, the screen instead picks a store for a home-screen widget: a pick broadcasts
 * the store id to LLWidget and finishes, and each pause before a pick sends an empty id. When the
 * cache is empty, a search asks for a refresh and tries again, at most five times.
 */
package com.lge.lglaundrymanager.activity;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.LLWidget;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.Constants;
import com.lge.lglaundrymanager.utils.DisplayUtils;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.PreferenceUtils;
import com.lge.lglaundrymanager.utils.ResultCallback;
import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.laundry.ui.StoreListAdapter5;
import app.laundry.ui.StoreListAdapter3;
import app.laundry.ui.StoreListAdapter;
import ui.base.BaseActivity;
import app.dialog.DialogHelper;
import app.dialog.DialogType;
import app.laundry.LaundryMediator;

public class FindLaundryLoungeActivity extends BaseActivity {


    StoreListAdapter5 storeData;
    NewBaseToolBar toolbar;


    StoreListAdapter3 latestVisitedAdapter;

    EditText searchEditText;
    TextView emptyResultView;
    private ListView resultListView;
    private ListView latestVisitedListView;
    TextView resultCountView;
    private ViewGroup rootLayout;

    /**
     * Set by initView when the launch intent carries "widgetid"; together with widgetConfigured
     * and widgetId it drives the picks in openStoreDetail and the broadcasts from onPause.
     */
    private boolean widgetMode = false;
    private boolean widgetConfigured = false;
    private int widgetId = 0;
    /**
     * elapsedRealtime in ms of the last scroll-button scroll; one value shared by scrollUp and
     * scrollDown, so either button throttles the other, and -1 lets the first tap through.
     */
    long lastScrollTime = -1;


    private LinearLayout keywordFlowArea;
    private LinearLayout latestVisitedArea;
    private LinearLayout searchResultArea;
    private FrameLayout searchArea;

    private ImageView scrollUpButton;
    private ImageView scrollDownButton;
    private RelativeLayout scrollButtonArea;

    private int storeCount = -1;
    private boolean keyboardListenerAttached = false;
    private int retryCount = 0;

    private LatLng currentLocation = null;
    /**
     * Filled by saveSearchText when a store is opened, so onActivityResult can rerun that search
     * on return.
     */
    private String savedKeyword = "";

    private StoreListAdapter storeListAdapter = null;
    AccessibilityManager accessibilityManager;
    private final int storeDetailRequestCode = 5555;

    /**
     * The adapter is created once per result list and reused for later results. The type argument
     * is not used.
     */
    private void showStoreList(List data, String keyword, String type) {
        //if no adapter exists yet, create one with the data
        if (storeListAdapter == null) {
            storeListAdapter = new StoreListAdapter(this, data, keyword);
            resultListView.setAdapter(storeListAdapter);
        } else {
            // Later results reuse the existing adapter; initView sets the field back to null
            // because it inflates a new ListView.
            storeListAdapter.updateItems(data, keyword);
        }
    }

    /**
     * this method shows recently viewed of stores
     */
    private void showLatestVisited() {

        // The list shown here comes from the mediator's store item adapter, not from the search
        // cache.
        List storeItems = LaundryMediator.getInstance().getStoreItemAdapter().getItems();


        if (storeItems == null || storeItems.size() == 0) {
            latestVisitedArea.setVisibility(View.GONE);
        } else {
            latestVisitedArea.setVisibility(View.VISIBLE);
            TextView latestVisitedCount = (TextView) findViewById(R.id.latestVisitedCount);
            // The header shows the count in brackets, for example "(3)" for three stores; a new
            // adapter is built on every call.
            latestVisitedCount.setText(getString(R.string.recently_viewed_stores) + "(" + storeItems.size() + ")");
            latestVisitedListView = (ListView) findViewById(R.id.lvLatestVisitedStore);
            latestVisitedAdapter = new StoreListAdapter3(this, storeItems);
            latestVisitedListView.setAdapter(latestVisitedAdapter);

        }
    }

    /**
     * this method asks the mediator to refresh the store list
     *
     * @param success success callback method
     * @param failure failure callback method
     */
    private void requestStoreData(ResultCallback success, ResultCallback failure) {
        LaundryMediator.getInstance().refreshAllStoreList(success, failure);
    }


    /**
     * this method shows keywords which was searched
     */
    private void showSearchKeywords() {
        //hide keyword panel if it is searches

        ArrayList<String> keywords = PreferenceUtils.getStringArrayPref("search_keyword");
        LgeLog.d("FindLaundryLoungeActivity", "keyword size : " + keywords.size());
        if (keywords.size() == 0) {
            keywordFlowArea.setVisibility(View.GONE);
        } else {
            keywordFlowArea.setVisibility(View.VISIBLE);
            FlowLayout flow = (FlowLayout) findViewById(R.id.vFlow);
            if (flow != null) {
                // Clears the old chips first so that redrawing after an add or remove does not
                // duplicate them.
                flow.removeAllViews();
            }


            for (String keyword : keywords) {

                View listItem = getLayoutInflater().inflate(R.layout.item_flow_textview, null);
                TextView textView = listItem.findViewById(R.id.tvKeyword);
                textView.setText(keyword);
                View deleteImage = listItem.findViewById(R.id.ivDelete);
                deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type 0 removes this keyword from the stored list; saveSearchKeyword then
                        // calls back here to redraw the chips.
                        saveSearchKeyword(keyword, 0);
                    }
                });
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a chip puts its text in the field and searches it straight away.
                        searchEditText.setText(keyword);
                        searchStores();
                    }
                });
                flow.addView(listItem);

            }
            // The panel is rebuilt even while results are showing (saveSearchKeyword calls here
            // during showSearchResult), so it is hidden again to keep it out of the results view.
            if (searchResultArea.getVisibility() == View.VISIBLE) {
                keywordFlowArea.setVisibility(View.GONE);
            }
        }

    }


    /**
     * this method filters store data using searched keyword via EditText
     */
    private void searchStores() {

        // Drops focus and the soft keyboard before searching, whether the search came from the
        // IME, a chip or onActivityResult.
        searchEditText.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);

        List<StoreItem> data = LaundryMediator.getInstance().getStoreCache().getAllStores();

        if (data == null || data.size() == 0) {
            // Both the success and failure callbacks call searchStores again, which asks for
            // another refresh while the cache stays empty. This counter caps that loop at five
            // requests. It is reset at the end of a search that posts results, so a blank keyword
            // leaves it unchanged, and when the loop gives up, so the next search tries again.
            if (retryCount < 5) {
                retryCount++;
                requestStoreData(result -> onStoreUpdated((String) result), result -> onStoreUpdateFailed((String) result));
            } else {
                LgeLog.e("FindLaundryLoungeActivity", "Maximum retry attempts reached. Could not refresh store list.");
                retryCount = 0;
            }

            return;
        }

        LgeLog.d("FindLaundryLoungeActivity", "store data size : " + data.size());
        // Lowercased but not trimmed: the blank check below trims, matching does not, so "  "
        // returns without results while " gang" needs the leading space in the text it matches.
        String keyword = searchEditText.getText().toString().toLowerCase();
        List<StoreItem> searchResult = new ArrayList<>();

        if ((keyword.trim().length() < 1) || (keyword.trim().equals(""))) {
            return;
        }

        for (StoreItem s : data) {
            // Case-insensitive substring match on the name, or on address1, address2 or the simple
            // address when an address exists; for example the keyword "gang" matches a store named
            // "Gangnam Store".
            if (s.getName().toLowerCase().contains(keyword) ||
                    (s.getAddress() != null
                            && (s.getAddress().getAddress1().toLowerCase().contains(keyword)
                            || s.getAddress().getAddress2().toLowerCase().contains(keyword) || s.getAddress().getSimpleAddress().toLowerCase().contains(keyword)))) {
                searchResult.add(s);
            }
        }

        LgeLog.d("search_result", "total data : " + searchResult.size());
        postSearchResult(searchResult, keyword);
        retryCount = 0;
    }

    /**
     * The String result from the mediator is ignored; only the rerun of the search matters.
     */
    private void onStoreUpdated(String v) {
        // Store update was successful. Retry searchStores() once more.
        searchStores();
    }

    private void onStoreUpdateFailed(String v) {
        // Store update failed. Retry searchStores() once more.
        searchStores();
    }

    /**
     * this method clears searched keywords and shows changed search keyword panel
     *
     * @param v View
     */
    private void clearSearchKeywords(View v) {
        // Overwrites the stored keyword list and redraws the chip panel; runs as the confirm
        // action of the delete-all dialog opened in onClick.
        PreferenceUtils.putString("search_keyword", "");
        showSearchKeywords();
    }


    private static int compareByDistance(StoreItem a, StoreItem b) {
        // Ascending order of distanceFromCenter, the value that sortByDistance writes just before
        // sorting.
        return Double.compare(a.getDistanceFromCenter(), b.getDistanceFromCenter());
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }
    // Below methods manipulate scroll up/down buttons

    private void updateScrollButtons(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // canScrollVertically(-1) tells whether the list can still move up, and (1) whether it can
        // move down, so each button is enabled only while it has room; this runs on every scroll
        // change.
        scrollUpButton.setEnabled(resultListView.canScrollVertically(-1));
        scrollDownButton.setEnabled(resultListView.canScrollVertically(1));
    }

    private void scrollUp(View v) {
        if (resultListView != null && resultListView.getChildAt(0) != null) {

            // The first visible row's height in px is the step and also the animation time in ms;
            // a tap that comes before that many ms have passed since the last scroll is dropped,
            // so for a 180 px row a tap 100 ms later is ignored, and the list moves 180 px over
            // 180 ms otherwise.
            int scrollByAmount = resultListView.getChildAt(0).getHeight();
            long scrollElapsedTime = SystemClock.elapsedRealtime() - lastScrollTime;
            if (scrollElapsedTime < scrollByAmount) {
                return;
            }
            lastScrollTime = SystemClock.elapsedRealtime();
            resultListView.smoothScrollBy(-scrollByAmount, scrollByAmount);
        }
    }

    private void scrollDown(View v) {
        if (resultListView != null && resultListView.getChildAt(0) != null) {

            // Same step, duration and throttle rule as scrollUp, moving the other way.
            int scrollByAmount = resultListView.getChildAt(0).getHeight();
            long scrollElapsedTime = SystemClock.elapsedRealtime() - lastScrollTime;
            if (scrollElapsedTime < scrollByAmount) {
                return;
            }
            lastScrollTime = SystemClock.elapsedRealtime();
            resultListView.smoothScrollBy(scrollByAmount, scrollByAmount);
        }
    }

    // Activity related methods

    /**
     * this method shows search result when search button clicked via keyword
     *
     * @param keyword Searched keyword
     * @param result  Searched store data list
     */
    private void showSearchResult(String keyword, List result) {
        // The results area is made visible before saveSearchKeyword below, because that call
        // redraws the chips and showSearchKeywords hides them only while results are visible.
        searchResultArea.setVisibility(View.VISIBLE);
        latestVisitedArea.setVisibility(View.GONE);
        keywordFlowArea.setVisibility(View.GONE);

        // Type 1 adds the lowercased keyword to the history, so a search stays in the history even
        // when nothing matches.
        saveSearchKeyword(keyword, 1);
        LgeLog.d("FindLaundryLoungeActivity", "searchResult : " + result.size());
        LgeLog.d("search_result", "keyword : " + keyword);
        if (result.size() == 0) {
            emptyResultView.setVisibility(View.VISIBLE);
            resultListView.setVisibility(View.GONE);
            resultCountView.setText(getString(R.string.search_result) + "(" + result.size() + ")");
        } else {

            resultCountView.setText(getString(R.string.search_result) + "(" + result.size() + ")");
            emptyResultView.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
            double distance;
            // -1 marks an unknown location, which makes makeFilteredData sort by name; a known
            // location goes to the distance branch, whatever this value is.
            if (currentLocation == null) {
                distance = -1;
            } else {
                distance = 1.0;
            }

            makeFilteredData(result, currentLocation, distance, keyword);
        }
    }


    /**
     * this method stores searched keywords into shared preference
     *
     * @param keyword keyword string
     * @param type    action type (0 : removes, 1 : add)
     */
    private void saveSearchKeyword(String keyword, int type) {
        ArrayList<String> keywords = PreferenceUtils.getStringArrayPref("search_keyword");
        // Any earlier copy is removed first, so re-adding a keyword moves it to the end of the
        // list, the most recent spot.
        for (String k : keywords) {
            if (keyword.equals(k)) {
                keywords.remove(k);
                break;
            }
        }
        if (type == 0) {
            keywords.remove(keyword);
        } else {
            // Keywords over 30 characters are stored as their first 30; keywords under 2
            // characters are not stored at all, so a search for "a" leaves no chip.
            if (keyword.length() > 30) {
                keyword = keyword.substring(0, 30);
                keywords.add(keyword);
            } else if (keyword.length() >= 2) {
                keywords.add(keyword);
            }
        }
        // Saves the list, then redraws the chip panel from it.
        PreferenceUtils.setStringArrayPref("search_keyword", keywords);
        showSearchKeywords();
    }

    /**
     * this method hide up/down scroll buttons
     */
    private void hideScrollButtons() {
        // Hides the whole up/down button area; it runs at setup and after each delayed
        // layout-change timer.
        if (scrollButtonArea != null && resultListView != null) {
            {
                scrollButtonArea.setVisibility(View.GONE);
            }
        }
    }


    /**
     * This method does initialization on page
     */
    private void initView() {
        setContentView(R.layout.activity_search_store_new);
        // The location is read once per initView; null sends results down the sort-by-name path.
        currentLocation = LaundryMediator.getInstance().getCurrentLatLng();
        LgeLog.d("currentLocation : ", currentLocation == null ? "mLocation is null" : String.valueOf(currentLocation.latitude));

        toolbar = (NewBaseToolBar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.store_search);
        toolbar.setBackButtonOnClickListener(this::onBackClicked);

        searchEditText = (EditText) findViewById(R.id.et_search);
        emptyResultView = (TextView) findViewById(R.id.tv_find_lounge);
        resultListView = (ListView) findViewById(R.id.lv_find_lounge);//검색결과
        storeListAdapter = null;  // the new list gets its own adapter with the next result
        latestVisitedListView = (ListView) findViewById(R.id.lvLatestVisitedStore);
        resultCountView = (TextView) findViewById(R.id.result_count);

        keywordFlowArea = (LinearLayout) findViewById(R.id.rFlowLayout);
        latestVisitedArea = (LinearLayout) findViewById(R.id.vRootLatestVisitedStore);
        searchResultArea = (LinearLayout) findViewById(R.id.vRootSearchResult);

        searchArea = (FrameLayout) findViewById(R.id.search_activity_search_area);


        final ImageButton clearButton = (ImageButton) findViewById(R.id.btnClearEt);
        // Clearing the field puts focus and the keyboard back if needed, and returns from results
        // to the recently viewed list and the keyword chips.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText(null);
                if (!searchEditText.isFocused()) {
                    searchEditText.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(searchEditText, 0);
                }
                searchResultArea.setVisibility(View.GONE);
                showLatestVisited();
                showSearchKeywords();
            }
        });


        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Swaps the search box outline between its active and normal drawables as the
                    // field gains and loses focus.
                    searchArea.setBackground(getResources().getDrawable(R.drawable.new_stroke_input_text_active, null));
                } else {
                    searchArea.setBackground(getResources().getDrawable(R.drawable.new_stroke_input_text, null));
                }

            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The clear button is visible only while the field has text.
                if (editable.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });


        Intent intent = getIntent();
        String widgetIdstr = intent.getStringExtra("widgetid");


        if (widgetIdstr != null) {

            // The extra must be a decimal integer string, otherwise parseInt throws
            // NumberFormatException.
            widgetId = Integer.parseInt(intent.getStringExtra("widgetid"));
            toolbar.setTitle(R.string.title_widget_select);
            LaundryMediator.getInstance().getStoreCache().setHideInfo(Boolean.TRUE);
            widgetMode = true;
        }
        // The cache's filtered data is rebuilt before its count is read.
        LaundryMediator.getInstance().getStoreCache().makeFilteredData();
        storeData = LaundryMediator.getInstance().getStoreCache();
        storeCount = storeData.getCount();

        // initView runs again from onActivityResult, so this init call is repeated on each rebuild
        // as well as the one in onCreate.
        LaundryMediator.getInstance().init(this);

        PreferenceUtils.setContext(activityContext.getApplicationContext());
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; the analytics call sits in its own try so
                // that an exception there is logged and the search still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        Bundle property = new Bundle();
                        property.putString("search_center_term", v.getText().toString());
                        AnalyticsHelper.AnalyticsLogger.logEvent("search_center", property);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ArrayList<String> arList = PreferenceUtils.getStringArrayPref("search_keyword");


                    String keyword = searchEditText.getText().toString().trim();
                    // Once 20 or more keywords are stored and the new one is not among them, the
                    // oldest one (index 0, also the first chip) is dropped before the search adds
                    // the new one, so 20 saved keywords plus a new search stays at 20; nothing is
                    // dropped if the flow has no chips.
                    if (arList != null && arList.size() >= 20 && !arList.contains(keyword)) {
                        FlowLayout flow = (FlowLayout) findViewById(R.id.vFlow);
                        if (flow.getChildCount() > 0) {
                            flow.removeViewAt(0);
                            arList.remove(0);
                        }
                        PreferenceUtils.setStringArrayPref("search_keyword", arList);
                    }
                    searchStores();
                    return true;
                }
                // Returning false leaves other editor actions to the default handling.
                return false;
            }
        });


        resultListView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

                // Every layout change starts its own timer, and each one hides the scroll buttons
                // when BUTTON_REFRESH_DELAY has passed.
                CountDownTimer waitTimer = new CountDownTimer(Constants.BUTTON_REFRESH_DELAY, Constants.BUTTON_REFRESH_DELAY) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        hideScrollButtons();
                    }
                };
                waitTimer.start();
            }
        });
        resultListView.setOnScrollChangeListener(this::updateScrollButtons);


        scrollUpButton = (ImageView) findViewById(R.id.activity_search_scroll_up_button);
        scrollDownButton = (ImageView) findViewById(R.id.activity_search_scroll_down_button);

        // The buttons get click handlers only when the layout contains them.
        if (scrollUpButton != null) {
            scrollUpButton.setOnClickListener(this::scrollUp);
        }
        if (scrollDownButton != null) {
            scrollDownButton.setOnClickListener(this::scrollDown);
        }
        scrollButtonArea = (RelativeLayout) findViewById(R.id.activity_search_scroll_button_area);
        hideScrollButtons();

        showSearchKeywords();
        showLatestVisited();


        searchEditText.requestFocus();

        // The keyboard listener is attached a second later; registerKeyboardListener's flag keeps
        // the reruns of initView from attaching another.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LgeLog.d("keyboard_status", "attach keyboard listener");
                registerKeyboardListener();
            }
        }, 1000);

    }

    /**
     * Save the keywords in the search window into the keyword
     */
    private void saveSearchText() {
        // Captures the text only while the results list is visible; otherwise savedKeyword keeps
        // its last value.
        if (resultListView.getVisibility() == View.VISIBLE)
            savedKeyword = searchEditText.getText().toString();
    }

    /**
     * this method prints search result on screen (Search result area)
     *
     * @param searchedData Searched stores data
     * @param keyword      Searched keyword
     */
    private void postSearchResult(List<StoreItem> searchedData, String keyword) {
        // Null results are dropped; the display runs through runOnUiThread so the view changes
        // happen on the UI thread whichever thread called searchStores.
        if (searchedData == null) {
            return;
        }
        runOnUiThread(() -> showSearchResult(keyword, searchedData));
    }


    protected void registerKeyboardListener() {
        if (keyboardListenerAttached) {
            return;
        }

        rootLayout = (ViewGroup) findViewById(R.id.rootLayout);

        // Treats the keyboard as open when the root view height minus the visible frame height is
        // above 200 dp; for example 2400 px minus a 1500 px frame leaves 900 px, so the field gets
        // focus, and once the gap shrinks focus is cleared, which also resets the box outline
        // through the focus listener.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                rootLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = rootLayout.getRootView().getHeight();
                int keypadHeight = screenHeight - (r.bottom - r.top);

                if (keypadHeight > DisplayUtils.dpToPx(getApplicationContext(), 200)) {
                    searchEditText.requestFocus();
                } else {
                    searchEditText.clearFocus();
                }
            }
        });
        keyboardListenerAttached = true;


    }

    /**
     * This method calculates distance between location and destination via lat and lng
     * @param location location  -  current location (lat, lng)
     * @param destination destination  -  destination location (lat, lng)
     * @return distance in meters, or 0 when either point is missing
     */
    public double computeDistance(LatLng location, LatLng destination) {
        // Either point missing gives 0.0 instead of a distance.
        if (location == null || destination == null) {
            return 0.0;
        }
        Location startPoint = new Location("A");
        startPoint.setLatitude(location.latitude);
        startPoint.setLongitude(location.longitude);
        Location endPoint = new Location("B");
        endPoint.setLatitude(destination.latitude);
        endPoint.setLongitude(destination.longitude);
        // Location.distanceTo returns metres as a float, widened to double here; "A" and "B" are
        // only the providers passed to the Location constructor.
        return startPoint.distanceTo(endPoint);
    }

    /**
     * this method get store data list with keyword and search result based on location
     * @param result   result
     * @param location location  -  current location (lat, lng)
     * @param distance -1 when the current location is unknown
     * @param keyword  searched keyword
     */
    public void makeFilteredData(List result, LatLng location, double distance, String keyword) {
        // A known location leads to calculateDistances, which sorts by distance and shows the
        // list; a null location with distance -1 leads to a sort by name; any other pairing shows
        // nothing.
        if (location != null) {
            calculateDistances(location, result, keyword);
        } else if (location == null && distance == -1.0) { //has not permission

            Collections.sort(result, new Comparator<StoreItem>() {
                @Override
                public int compare(final StoreItem object1, final StoreItem object2) {
                    // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha" because
                    // uppercase letters come before lowercase ones.
                    return object1.getName().compareTo(object2.getName());
                }
            });
            LgeLog.d("FindLaundryLoungeActivity", "makeFilteredData, has not permission size : " + result.size());
            showStoreList(result, keyword, "2");

        }
    }

    /**
     * This method opens store detailed page from store list
     * @param s store
     */
    public void openStoreDetail(StoreItem s) {
        // The text is saved before leaving so onActivityResult can restore the search.
        saveSearchText();
        // Picking for a widget: the widget shows the picked store, and the pick ends the screen.
        if (widgetMode) {
            widgetConfigured = true;
            sendWidgetStore(s.getStoreId());
            finish();
            return;
        }
        Intent i = new Intent(this, NewStoreMainActivity.class);
        // The chosen store is set on the mediator before the detail screen starts.
        LaundryMediator.getInstance().setSelectedStore(s);
        startActivityForResult(i, storeDetailRequestCode);
    }

    /**
     * this method calculates distances between location and destinations each stores
     * @param location     current location (lat, lng)
     * @param searchResult store search data
     * @param keyword      searched keyword
     */
    public void calculateDistances(LatLng location, List searchResult, String keyword) {
        LgeLog.d("FindLaundryLoungeActivity", "setAllDistance");
        if (location != null) {
            for (int i = 0; i < searchResult.size(); i++) {
                // Writes each store's distance, then sortByDistance measures again into
                // distanceFromCenter and sorts the same list in place.
                double d = computeDistance(
                        location, ((StoreItem) searchResult.get(i)).getLatLng());
                ((StoreItem) searchResult.get(i)).setDistance(d);
            }
            //sort by distance
            showStoreList(sortByDistance(searchResult, location), keyword, "1");
        }
    }

    /**
     * This method sets each store's distance from the given location and sorts the stores by it
     * @param data             store search data
     * @param locationOfStores location the distances are measured from (lat, lng)
     */
    public List sortByDistance(List data, LatLng locationOfStores) {
        for (int i = 0; i < data.size(); i++) {
            double d = computeDistance(
                    locationOfStores, ((StoreItem) data.get(i)).getLatLng());
            ((StoreItem) data.get(i)).setDistanceFromCenter(d);
        }
        // Collections.sort is stable, so stores at the same distance keep the order they had in
        // the cache.
        Collections.sort(data, (StoreItem a, StoreItem b) -> compareByDistance(a, b));
        return data;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LgeLog.d("FindLaundryLoungeActivity", "on activity result / " + requestCode);
        // A saved keyword reruns that search; without one the whole screen is rebuilt with
        // initView, which inflates the layout again and reads the location again. This happens for
        // every request code.
        if (!savedKeyword.equals("")) {
            searchEditText.setText(savedKeyword);
            searchStores();
        } else {
            initView();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();

        // Records this screen as the previous activity in preferences before finishing.
        PreferenceUtils.putString("previousactivity", "findLaundry");
        finish();
    }

    public void onClick(View v) {
        int resId = v.getId();
        // Only the remove-all-keywords view is handled; the dialog's confirm action is
        // clearSearchKeywords.
        if (resId == R.id.tvRemoveAllKeyword) {
            DialogHelper.createAndShowDialog(this, DialogType.DELETE_SEARCH_KEYWORD_ALL, null, this::clearSearchKeywords, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The mediator is initialised before initView, which reads the store cache and location
        // from it.
        LaundryMediator.getInstance().init(this);
        accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        initView();


    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sent on every pause while in widget mode until a store is picked. The empty
        // storeID goes to the widget for this widgetId.
        if(widgetMode && (!widgetConfigured) ) {
            LgeLog.e("##### widget is not set");
            sendWidgetStore("");
        }
    }

    private void sendWidgetStore(String storeId) {
        // Sends the widget update action straight to LLWidget with the widget id from the launch
        // intent and the store id under "storeID".
        Intent updateWidgetIntent = new Intent(this, LLWidget.class);
        updateWidgetIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        updateWidgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);

        updateWidgetIntent.putExtra("storeID", storeId);

        this.sendBroadcast(updateWidgetIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the cache's filtered data and asks the mediator to load stores on every resume,
        // including returns from the detail screen.
        LaundryMediator.getInstance().getStoreCache().makeFilteredData();
        LaundryMediator.getInstance().loadStoresIfNeeded();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
