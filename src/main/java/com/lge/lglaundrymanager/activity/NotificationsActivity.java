/*
 * Shows notifications fetched from the server in a RecyclerView that can be refreshed by swipe,
 * filtered by type through a bottom sheet, and deleted one at a time or all at once. onCreate sets
 * up the views, and that setup chain ends in loadFirstPage, so the first fetch starts as soon as
 * the layout exists. Every fetch stores the response in notificationModel and rebuilds the list
 * adapter; filtering never refetches but copies matching items out of that stored model. Deletes
 * and refreshes set currentPage back to 1, reset the filter to index 0 and fetch again, while a
 * nested Handler turns the swipe spinner on and off from start and stop messages.
 */
package com.lge.lglaundrymanager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.laundry.ui.NotificationAdapter;
import app.laundry.ui.NotificationTypeAdapter;

import ui.base.BaseActivity;
import ui.base.LoadingDialog;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.NotificationModel;
import com.lge.lglaundrymanager.network.NetworkModule;
import com.lge.lglaundrymanager.push.NotificationHelper;
import com.lge.lglaundrymanager.ui.base.NewBaseToolBar;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.dialog.DialogHelper;
import app.dialog.DialogType;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import app.laundry.LaundryMediator;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import com.lge.lglaundrymanager.utils.ToastUtils;

/**
 * Acts as its own click listener for the toolbar and sort header views, and as the list adapter's
 * listener for per-item delete.
 */
public class NotificationsActivity extends BaseActivity implements View.OnClickListener, NotificationAdapter.OnItemClickListener {
    private final String TAG = "NotificationsActivity";
    private final String KEY_IS_CHECKED = "isChecked";
    private final String KEY_NOTIFICATION_TYPE = "notificationType";
    private final int SORT_ALL_INDEX = 0;
    private final int SORT_MACHINE_INDEX = 1;
    /**
     * These ints are codes, not sizes: REFRESH_LOAD_SIZE marks a swipe-triggered load in
     * refreshItems and LOAD_MESSAGE_TYPE a plain load. requestDelete compares only against
     * DELETE_ONE_TYPE, so any other code deletes everything.
     */
    private final int REFRESH_LOAD_SIZE = 10;
    private final int LOAD_MESSAGE_TYPE = 11;
    private final int DELETE_ALL_TYPE = 52;
    private final int DELETE_ONE_TYPE = 62;
    private RecyclerView recyclerList = null;
    private NotificationAdapter listAdapter = null;
    private SwipeRefreshLayout swipeRefresh;
    private NewBaseToolBar toolbar;

    private NotificationModel notificationModel;
    private NotificationTypeAdapter sortAdapter = null;
    private LoadingHandler loadingHandler = null;
    /**
     * Page requested next. applyResult moves it to the server's curPage + 1 when the response
     * echoes the requested page, and refreshes and deletes set it back to 1.
     */
    private int currentPage = 1;
    private int pageSize = 30;
    private boolean hasMorePages = true;
    /**
     * Map from row index to JSONObject for the three filter rows. It stays null until the sort
     * sheet is first opened, and while it is null selectSortItem does nothing.
     */
    private HashMap sortOptions = null;

    /**
     * Deletes one notification (DELETE_ONE_TYPE, using notiId) or all of them (any other type,
     * where notiId is not sent). When the server answers with HTTP success and resultCode "0000",
     * it reloads from page 1 with the filter reset. The two branches differ only in the call made
     * and the analytics label.
     */
    private void requestDelete(int deleteType, int notiId) {
        LgeLog.d(TAG, "type : " + deleteType + "\ndelete_notification_id : " + notiId);
        // The loading dialog shown here is dismissed on every callback path: failure, non-success
        // and success.
        LoadingDialog.show(this, false);

        Call<ResponseBody> call;
        retrofit2.Callback<ResponseBody> callback;

        if (deleteType == DELETE_ONE_TYPE) {
            call = NetworkModule.getInstance().communicateThinq2().delNotifications(notiId);
            callback = new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    NotificationsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtils.showToast(getApplicationContext(), "server error", Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    LoadingDialog.dismiss();
                    if (response.isSuccessful()) {
                        Bundle bundle = new Bundle();
                        String str = "선택";
                        bundle.putString("delete_menu", str);
                        AnalyticsHelper.AnalyticsLogger.logEvent("notice_delete", bundle);
                        try {
                            // The body is read once into a string. Any resultCode other than
                            // "0000" leaves the list unchanged and shows no message.
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            String resultCode = json.optString("resultCode");
                            if (resultCode.equals("0000")) {
                                // Page and filter are reset before the load so the reloaded list
                                // starts at page 1 and is unfiltered.
                                currentPage = 1;
                                selectSortItem(0, sortAdapter);
                                loadNotifications(LOAD_MESSAGE_TYPE);
                            }
                        } catch (IOException e) {
                            // A body read or JSON parse error is rethrown unchecked instead of
                            // being reported through a toast.
                            throw new RuntimeException(e);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        NotificationsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                ToastUtils.showToast(getApplicationContext(), "server error", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            };
        } else {
            call = NetworkModule.getInstance().communicateThinq2().delAllNotifications();
            callback = new retrofit2.Callback<ResponseBody>() {
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    NotificationsActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dismiss();
                            ToastUtils.showToast(getApplicationContext(), "server error", Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    LoadingDialog.dismiss();
                    if (response.isSuccessful()) {
                        Bundle bundle = new Bundle();
                        String strAll = "전체";
                        bundle.putString("delete_menu", strAll);
                        AnalyticsHelper.AnalyticsLogger.logEvent("notice_delete", bundle);
                        try {
                            String body = response.body().string();
                            JSONObject json = new JSONObject(body);
                            String resultCode = json.optString("resultCode");
                            if (resultCode.equals("0000")) {
                                currentPage = 1;
                                selectSortItem(0, sortAdapter);
                                loadNotifications(LOAD_MESSAGE_TYPE);
                            }
                        } catch (IOException e) {
                            throw new RuntimeException(e);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                    } else {
                        NotificationsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                LoadingDialog.dismiss();
                                ToastUtils.showToast(getApplicationContext(), "server error", Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            };
        }
        call.enqueue(callback);
    }

    /**
     * Rebuilds sortOptions from scratch as rows keyed 0 to 2 (all, machine, error), where only the
     * row equal to type has isChecked true. For example, type 2 gives false, false, true. The new
     * map replaces the field, so an adapter holding the old map only sees it after setData.
     */
    private HashMap buildSortOptions(int type) {
        ArrayList<String> strArr = new ArrayList<>();
        sortOptions = new HashMap();
        strArr.add(getString(R.string.notify_all));
        strArr.add(getString(R.string.notify_machine));
        strArr.add(getString(R.string.notify_error));
        for (int i = 0; i < strArr.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                json.putOpt(KEY_IS_CHECKED, i == type);
                json.putOpt(KEY_NOTIFICATION_TYPE, strArr.get(i));
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            sortOptions.put(i, json);
        }
        return sortOptions;
    }

    /**
     * Wires the swipe gesture to refreshItems and then calls setupToolbar, which starts the first
     * load. The spinner field must be assigned before that load, because its messages touch
     * swipeRefresh.
     */
    private void setupSwipeRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = findViewById(R.id.swipe_refresh);
        swipeRefresh = swipeRefreshLayout;
        swipeRefreshLayout.setColorSchemeResources(R.color.crew_purple);
        swipeRefresh.setOnRefreshListener(() -> onRefreshRequested());
        setupToolbar();
    }

    /**
     * Returns false while sortOptions is null, so the filter rows are only rebuilt once the sheet
     * has created them. Otherwise it rebuilds them with index checked.
     */
    private boolean resetSortOptions(int index) {
        if (sortOptions == null) {
            return false;
        }
        buildSortOptions(index);
        LgeLog.d(TAG, "data_update : clear data");
        return true;
    }

    private void onRefreshRequested() {
        refreshItems(REFRESH_LOAD_SIZE);
    }

    private void onDeleteAllConfirmed(View dialog) {
        int type = DELETE_ALL_TYPE;
        requestDelete(type, 0);
    }

    /**
     * Shows the matching progress indicator (the swipe spinner for REFRESH_LOAD_SIZE, toolbar
     * progress otherwise). It then reloads page 1 with the filter set back to all.
     */
    private void refreshItems(int loadType) {
        Log.e(TAG, "##### onRefreshItems");
        if (loadType == REFRESH_LOAD_SIZE) {
            // The spinner is already on when the swipe gesture triggered this, so it is only
            // switched on when it is off.
            if (!swipeRefresh.isRefreshing())
                swipeRefresh.setRefreshing(true);
        } else {
            toolbar.showRefreshProgress();
        }

        currentPage = 1;
        selectSortItem(0, sortAdapter);
        loadNotifications(REFRESH_LOAD_SIZE);
    }

    /**
     * Rebuilds the list from notificationModel each time. A null model or empty detail list shows
     * the empty view and hides the list. Otherwise a new NotificationAdapter is attached, which
     * replaces any filtered items that sortList had set.
     */
    private void showNotificationList() {
        LgeLog.d(TAG, notificationModel != null && notificationModel.getResult().getDetail() != null ? "dummy size : " + notificationModel.getResult().getDetail().size() : "dummy models is null");
        recyclerList = findViewById(R.id.rList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerList.setLayoutManager(layoutManager);
        if (notificationModel == null || notificationModel.getResult().getDetail().size() == 0) {
            (findViewById(R.id.vEmpty)).setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.GONE);
            return;
        }
        (findViewById(R.id.vEmpty)).setVisibility(View.GONE);
        recyclerList.setVisibility(View.VISIBLE);

        listAdapter = new NotificationAdapter(this, notificationModel.getResult().getDetail());
        listAdapter.setListener(this);
        recyclerList.setAdapter(listAdapter);
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.notification);
        toolbar.setBackButtonOnClickListener(this);
        toolbar.setBtnNoticeTrash(this);

        // The content description joins the current filter label with fixed strings so that screen
        // readers announce the sort header as a selectable button.
        TextView tvAlarm = findViewById(R.id.tvAlarm);
        (findViewById(R.id.vAlarm)).setContentDescription(tvAlarm.getText().toString()
                + ", " + getString(R.string.sort_by) + ", " + getString(R.string.selection_list) + getString(R.string.accessibility_button));
        // The first load starts only after the toolbar field is set, because refreshItems may call
        // into the toolbar.
        loadFirstPage();
    }

    /**
     * Filters the last fetched notifications by notiType without a network call. Position 1 keeps
     * "D", position 2 keeps "E", and any other position shows all of them. It does nothing until
     * showNotificationList has created listAdapter.
     */
    private void sortList(int position) {
        LgeLog.d(TAG, "pos : " + position);
        if (listAdapter == null) {
            return;
        }
        Type type = new TypeToken<NotificationModel>() {
        }.getType();
        Gson gson = new Gson();

        NotificationModel sorted = null;
        try {
            // A fixed JSON template is parsed into a new model, so the filtered items go into that
            // model's own empty detail list and not into notificationModel's.
            sorted = gson.fromJson(new JSONObject("{" +
                    "\"resultCode\": \"0000\"," +
                    "\"result\": {" +
                    "\"page\": {" +
                    "\"curPage\": 1," +
                    "\"pageSize\": 30," +
                    "\"total\": 0" +
                    "}," +
                    "\"detail\": []" +
                    "}" +
                    "}").toString(), type);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        if (position == 1) {
            for (NotificationModel.Detail data : notificationModel.getResult().getDetail()) {
                if (data.getNotiType().equals("D")) {
                    LgeLog.d(TAG, "type : D");
                    sorted.getResult().getDetail().add(data);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("sort_menu", "기기");
            AnalyticsHelper.AnalyticsLogger.logEvent("notice_sort", bundle);
        } else if (position == 2) {
            for (NotificationModel.Detail data : notificationModel.getResult().getDetail()) {
                if (data.getNotiType().equals("E")) {
                    LgeLog.d(TAG, "type : E");
                    sorted.getResult().getDetail().add(data);
                }
            }
            Bundle bundle = new Bundle();
            bundle.putString("sort_menu", "에러");
            AnalyticsHelper.AnalyticsLogger.logEvent("notice_sort", bundle);
        } else {
            // For the all case, the detail list of notificationModel itself is reused, not a copy.
            sorted.getResult().setDetail(notificationModel.getResult().getDetail());
            Bundle bundle = new Bundle();
            bundle.putString("sort_menu", "전체");
            AnalyticsHelper.AnalyticsLogger.logEvent("notice_sort", bundle);
        }

        LgeLog.d(TAG, "data size : " + sorted.getResult().getDetail());
        // The empty view follows the filtered count, so a filter with no matches shows it even
        // when other notifications exist.
        if (sorted.getResult().getDetail().size() == 0) {
            (findViewById(R.id.vEmpty)).setVisibility(View.VISIBLE);
            recyclerList.setVisibility(View.GONE);
        } else {
            findViewById(R.id.vEmpty).setVisibility(View.GONE);
            recyclerList.setVisibility(View.VISIBLE);
        }
        listAdapter.setItems(sorted.getResult().getDetail());
    }

    /**
     * applySortSelection must succeed before the label is read from the adapter. Until the sheet
     * has been opened once, sortOptions and sortAdapter are null, and this method leaves the label
     * and list as they are.
     */
    private void selectSortItem(int index, NotificationTypeAdapter adapter) {
        if (applySortSelection(index, adapter)) {
            TextView tvAlarm = findViewById(R.id.tvAlarm);
            tvAlarm.setText(adapter.getItem(index).optString(KEY_NOTIFICATION_TYPE));
            (findViewById(R.id.vAlarm)).setContentDescription(tvAlarm.getText().toString() + ", " + getString(R.string.sort_by) + getString(R.string.selection_list) + getString(R.string.accessibility_button));
            sortList(index);
        }
    }

    /**
     * The adapter is created once and reused every time the sheet opens. Each open shows
     * sortOptions as selectSortItem last rebuilt it, so the checked row matches the current
     * filter.
     */
    private void showSortSheet() {
        final BottomSheetDialog bottomSheet = new BottomSheetDialog(this, R.style.AppBottomSheetDialogTheme);
        bottomSheet.setContentView(R.layout.view_bottom_sheet_alarm);
        ListView notificationsListView = bottomSheet.findViewById(R.id.listRoot);
        if (sortAdapter == null) {
            sortAdapter = new NotificationTypeAdapter(this, sortOptions == null ? buildSortOptions(0) : sortOptions);
        }
        notificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(
                    AdapterView<?> adapterView,
                    View view,
                    int index,
                    long l) {

                // The filter is applied first, then the sheet is closed.
                NotificationsActivity.this.selectSortItem(index, NotificationsActivity.this.sortAdapter);
                bottomSheet.dismiss();
            }
        });
        notificationsListView.setAdapter(sortAdapter);
        // The sheet opens fully.
        bottomSheet.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheet.show();
    }

    @Override
    public void onDeleteClick(View view, int position, int notiId) {
        LgeLog.d(TAG, "item click : " + position);
        requestDelete(DELETE_ONE_TYPE, notiId);
    }

    /**
     * Fetches currentPage with pageSize and passes the body to applyResult, or null on any
     * failure. Spinner start is queued on the UI thread before the request, and spinner stop is
     * scheduled one second after the result is applied.
     */
    public void loadNotifications(final int messageType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sendLoadingMessage(0, 0);
            }
        });

        // Without a network module the load ends as a null result on the UI thread, which shows
        // the empty view.
        if (NetworkModule.getInstance() == null) {
            Log.e("alex.kim", "Try to get notifications but the network module is null");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    applyResult(null, LOAD_MESSAGE_TYPE);
                    sendLoadingMessage(1, 1000);
                }
            });
            return;
        }

        Call<NotificationModel> call = NetworkModule.getInstance().communicateThinq2().getNotifications(currentPage, pageSize);
        call.enqueue(new retrofit2.Callback<NotificationModel>() {
            @Override
            public void onFailure(Call<NotificationModel> call, Throwable t) {
                LgeLog.d(TAG, "getNotifications failure");
                applyResult(null, LOAD_MESSAGE_TYPE);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendLoadingMessage(1, 1000);
                    }
                });
            }

            @Override
            public void onResponse(Call<NotificationModel> call, Response<NotificationModel> response) {
                NotificationModel result = null;
                int type = 0;
                // A non-success HTTP response is handled like a failure: the result is null and
                // the type is LOAD_MESSAGE_TYPE.
                if (!response.isSuccessful()) {
                    result = null;
                    type = LOAD_MESSAGE_TYPE;
                    LgeLog.d(TAG, "getNotifications failed");
                } else {
                    LgeLog.d(TAG, "getNotifications success");
                    result = response.body();
                    type = messageType;
                }
                applyResult(result, type);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendLoadingMessage(1, 1000);
                    }
                });
            }
        });
    }

    /**
     * Replaces the stored model even with null, so a failed load clears the list and shows the
     * empty view. For example, with currentPage 1 and a response whose curPage is 1, currentPage
     * becomes 2 and hasMorePages becomes false. A different curPage leaves both unchanged.
     */
    private void applyResult(NotificationModel result, int messageType) {
        notificationModel = result;
        if (notificationModel != null) {
            if (notificationModel.getResult().getPage().getCurPage() == currentPage) {
                hasMorePages = false;
                currentPage = notificationModel.getResult().getPage().getCurPage() + 1;
            }
        }
        showNotificationList();
    }

    public void loadFirstPage() {
        loadNotifications(LOAD_MESSAGE_TYPE);
    }

    /**
     * The handler is created on the first call. Every caller runs inside a runOnUiThread runnable,
     * so the no-argument Handler constructor binds it to the main looper. what is 0 or 1 and
     * duration is the delay in milliseconds.
     */
    void sendLoadingMessage(int what, int duration) {
        if (loadingHandler == null)
            loadingHandler = new LoadingHandler();

        loadingHandler.sendEmptyMessageDelayed(what, duration);
    }

    /**
     * Returns false without touching adapter while sortOptions is null, so a null adapter causes
     * no call on that path.
     */
    public boolean applySortSelection(int index, NotificationTypeAdapter adapter) {
        if (resetSortOptions(index)) {
            adapter.setData(sortOptions);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View clickedView) {
        // The back button, trash and sort header are the only views handled; clicks from any other
        // id are ignored.
        int viewId = clickedView.getId();
        if (viewId == R.id.img_back_button) {
            onBackPressed();
        } else if (viewId != R.id.title_trash) {
            if (viewId == R.id.vAlarm) {
                showSortSheet();
            }
        } else if (notificationModel == null || notificationModel.getResult().getDetail().size() == 0) {
            DialogHelper.createAndShowDialog(
                    this,
                    DialogType.DELETE_NOTIFICATION_HAS_NOT,
                    null,
                    null,
                    null);
        } else {
            NotificationsActivity activity = this;
            // Delete-all only runs from the dialog's callback, through onDeleteAllConfirmed with
            // an id of 0.
            DialogHelper.createAndShowDialog(
                    this,
                    DialogType.DELETE_NOTIFICATION_ALL,
                    null,
                    view -> activity.onDeleteAllConfirmed(view),
                    null);
        }
    }

    // Message 0 starts and message 1 stops the swipe refresh indicator.
    class LoadingHandler extends Handler {
        LoadingHandler() {
        }

        private void startLoading() {
            swipeRefresh.setRefreshing(true);
        }

        private void stopLoading() {
            swipeRefresh.setRefreshing(false);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            if (what != 0) {
                if (what == 1) {
                    LgeLog.d(TAG, "Stop Loading");
                    if (!swipeRefresh.isRefreshing()) {
                        return;
                    }
                    // post runs the change as a later message on this handler's own looper.
                    post(() -> stopLoading());
                }
                return;
            }
            LgeLog.d(TAG, "Start Loading");
            if (swipeRefresh.isRefreshing()) {
                return;
            }
            post(() -> startLoading());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the flag is false, IntroActivity is opened with need_showing_notifications set,
        // clearing activities above it, and this screen finishes.
        if (!NotificationHelper.notificationFlag) {
            LgeLog.d("test_fcm_handler", "finish notification activity cause app is not running");
            Intent intent = new Intent(this, IntroActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("need_showing_notifications", true);
            startActivity(intent);
            finish();
        }
        // finish() only schedules the close, so in both cases the layout and first load below
        // still run.
        if (sDebugFlag || sReadyFlag) {
            LgeLog.d("test_fcm_handler", "finish notification activity cause showing bottom sheet");
            finish();
        }
        setContentView(R.layout.activity_notifications);

        // Clears the mediator's stale flag before the views are built and the first load is
        // started.
        LaundryMediator.getInstance().setStale(false);
        setupSwipeRefresh();
        Bundle bundle = new Bundle();
        bundle.putString("screen_name", "알림");
        AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
