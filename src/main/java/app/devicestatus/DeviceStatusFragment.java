/*
 * Shows the selected store's washers and dryers. One ListView switches between the store's washer
 * and dryer adapters through two tabs, and a summary shows each type's total count and its count
 * of machines that are available and not reserved. onCreateView inflates the layout and calls
 * initViews, which reads the store and starts on the washer list; bindViews then looks up the
 * summary views and calls updateStatusViews. selectMachineType swaps the adapter, restyles the
 * tabs, logs analytics and tells the host activity, while refreshStatus redraws the summary after
 * new data. selectedTab is shared by every click handler, so only a tap on the other tab does any
 * work.
 */
package app.devicestatus;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.model.StoreItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.laundry.LaundryMediator;

import app.laundry.ui.DeviceListAdapter;

public class DeviceStatusFragment extends Fragment {

  private static final String TAG = "DeviceStatusFragment";

  /**
   * The inflated layout; it stays null until onCreateView runs, and refreshStatus relies on that.
   */
  private View rootView;
  private LayoutInflater inflater;
  /**
   * The application context taken in onCreateView; updateStatusViews and bindViews load strings
   * and drawables through it.
   */
  private Context context;
  private ListView machineList;
  private LinearLayout washerButton;
  private LinearLayout dryerButton;
  private TextView washerLabel;
  private TextView dryerLabel;
  /**
   * Loaded in bindViews before updateStatusViews reads them, so that order must be kept.
   */
  private String availableText;
  private String unavailableText;


  // 0 = washer list shown, 1 = dryer list shown
  private int selectedTab = 0;


  /**
   * Assigned only in initViews, so later refreshes read new counts from this same store's adapters
   * but never pick up a different selected store.
   */
  private StoreItem storeItem;

  private TextView totalWasherText;
  private TextView totalDryerText;
  private TextView availWasherText;
  private TextView availDryerText;
  private View washerOverview;
  private View dryerOverview;
  private TextView washerStatusText;
  private TextView dryerStatusText;
  private ImageView washerIcon;
  private ImageView dryerIcon;
  private LinearLayout washerStatusLayout;
  private LinearLayout dryerStatusLayout;

  /**
   * The store must be read before any adapter is attached, and bindViews must run after the tab
   * views are found.
   */
  private void initViews(View rootView) {
    // 현재 선택된 매장
    storeItem = LaundryMediator.getInstance().getSelectedStore();

    washerButton = rootView.findViewById(R.id.btnWasher);
    dryerButton = rootView.findViewById(R.id.btnDryer);
    washerLabel = rootView.findViewById(R.id.tvWasher);
    dryerLabel = rootView.findViewById(R.id.tvDryer);

    machineList = (ListView) rootView.findViewById(R.id.vMachineRV);
    // Reset to 0 so the flag matches the washer adapter set next and the washer screen_view logged
    // in onCreateView.
    selectedTab = 0;
    machineList.setAdapter(storeItem.getWasherListAdapter());
    fitListHeight(machineList);



    // Acts only when the washer tab is showing, so tapping the current tab does not log analytics
    // again or rebuild the list.
    dryerButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (selectedTab == 0) {
          selectMachineType(1);
        }
      }
    });

    washerButton.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (selectedTab == 1) {
          selectMachineType(0);
        }
      }
    });
    bindViews();

    // Any exception from the store lookup or the logging is printed and swallowed, so analytics
    // can never stop the view from being built.
    try {
      Bundle param = new Bundle();
      param.putString("center_name", storeItem.getName());
      param.putString("center_id", storeItem.getStoreId());
      param.putString("wish_center", LaundryMediator.getInstance().isMyStore(storeItem.getStoreId()) ? "yes" : "no");
      param.putString("machine_sort", "washer");
      AnalyticsHelper.AnalyticsLogger.logEvent("view_machine_list", param);
    } catch (Exception e){
      e.printStackTrace();
    }
  }

  /**
   * Totals come from getCount and availability from countAvailableNotReserved. A type with no
   * adapter or zero available gets the unavailable text, dim background and dim icon. For example,
   * 5 washers with 2 free show "5", "2" and the available style, while 3 dryers with 0 free show
   * "3", "0" and unavailable.
   */
  private void updateStatusViews() {
    LgeLog.d(TAG, "current washer item : "+storeItem.getWasherListAdapter().getCount());
    LgeLog.d(TAG, "current dryer item : "+storeItem.getDryerListAdapter().getCount());
    StoreItem selectedStore = storeItem;
    if(selectedStore!=null) {
      totalWasherText.setText(selectedStore.getWasherListAdapter() == null ? "" : "" + storeItem.getWasherListAdapter().getCount());
      totalDryerText.setText(storeItem.getDryerListAdapter() == null ? "" : "" + storeItem.getDryerListAdapter().getCount());
      availWasherText.setText(storeItem.getWasherListAdapter() == null ? "" : "" + storeItem.getWasherListAdapter().countAvailableNotReserved());
      availDryerText.setText(storeItem.getDryerListAdapter() == null ? "" : "" + storeItem.getDryerListAdapter().countAvailableNotReserved());
      if (storeItem.getWasherListAdapter() == null|| storeItem.getWasherListAdapter().countAvailableNotReserved() <= 0) {
        washerStatusText.setText(unavailableText);
        washerStatusLayout.setBackgroundResource(R.drawable.new_dim_device);
        washerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wash_device_dim_small));
      } else {
        washerStatusText.setText(availableText);
        washerStatusLayout.setBackgroundResource(R.drawable.new_dirty_blue_bg);
        washerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_wash_device_act_small));
      }
      if (storeItem.getDryerListAdapter() == null || storeItem.getDryerListAdapter().countAvailableNotReserved() <= 0) {
        dryerStatusText.setText(unavailableText);
        dryerStatusLayout.setBackgroundResource(R.drawable.new_dim_device);
        dryerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dry_device_dim_small));
      } else {
        dryerStatusText.setText(availableText);
        dryerStatusLayout.setBackgroundResource(R.drawable.new_dirty_blue_bg);
        dryerIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_dry_device_act_small));
      }
    }
    // The spoken summary uses countAvailableNotReserved and getCount, matching the visible count
    // above.
    rootView.findViewById(R.id.rvWasher).setContentDescription(washerStatusText.getText()+getString(R.string.accessibility_washer_overview, storeItem.getWasherListAdapter().countAvailableNotReserved(), storeItem.getWasherListAdapter().getCount()));
    rootView.findViewById(R.id.rvDryer).setContentDescription(dryerStatusText.getText()+getString(R.string.accessibility_dryer_overview, storeItem.getDryerListAdapter().countAvailableNotReserved(), storeItem.getDryerListAdapter().getCount()));
    // The summary icons switch tabs under the same rule as the tab buttons; each call sets a new
    // listener that replaces the old one.
    washerIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        if (selectedTab == 1) {
          selectMachineType(0);
        }
      }
    });
    dryerIcon.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View view) {
        if (selectedTab == 0) {
          selectMachineType(1);
        }
      }
    });
    // The tabs are announced as item 1 of 2 and item 2 of 2 of a list, followed by the button
    // suffix.
    washerButton.setContentDescription(washerLabel.getText().toString()+", "+getString(R.string.accessibility_count_list, 1, 2)+getString(R.string.accessibility_button));
    dryerButton.setContentDescription(dryerLabel.getText().toString()+", "+getString(R.string.accessibility_count_list, 2, 2)+getString(R.string.accessibility_button));
  }

  /**
   * Makes the ListView tall enough to show every row. Each row is measured with a width of at most
   * 500dp scaled by density and no height limit, and the heights are summed. Dividers between rows
   * and the top and bottom padding are then added. For example, 3 rows of 120px, a 2px divider and
   * 16px of padding give 360+4+16=380. It returns false only when no adapter is set.
   */
  public static boolean fitListHeight(ListView listView) {
    int totalHeight = 0;
    boolean success = true;

    Adapter listAdapter = listView.getAdapter();

    if(listAdapter != null) {
      int count = listAdapter.getCount();

      for (int i = 0; i < count; i++) {
        // A null convertView makes the adapter build a fresh row for each measurement.
        View listItem = listAdapter.getView(i, null, listView);
        listItem.measure(View.MeasureSpec.makeMeasureSpec((int) (500 * listView.getResources().getDisplayMetrics().density), View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        totalHeight += listItem.getMeasuredHeight();
      }

      int divHeight = listView.getDividerHeight();
      int padding = listView.getPaddingTop() + listView.getPaddingBottom();

      ViewGroup.LayoutParams params = listView.getLayoutParams();
      // Math.max keeps the divider term at zero for an empty list, which then gets a height equal
      // to its padding.
      params.height = totalHeight + (divHeight * Math.max(0, count - 1)) + padding;
      listView.setLayoutParams(params);
      listView.requestLayout();
    } else {
      success = false;
    }

    return success;
  }

  /**
   * Needs rootView and context to be set already; the strings are loaded first because
   * updateStatusViews uses them.
   */
  private void bindViews() {
    availableText = context.getResources().getString(R.string.available_for_devicelist);
    unavailableText = context.getResources().getString(R.string.unavailable);
    totalWasherText = rootView.findViewById(R.id.tv_total_washer);
    totalDryerText = rootView.findViewById(R.id.tv_total_dryer);
    availWasherText = rootView.findViewById(R.id.tv_avail_washer);
    availDryerText = rootView.findViewById(R.id.tv_avail_dryer);
    washerOverview = rootView.findViewById(R.id.layout_washer_overview);
    dryerOverview = rootView.findViewById(R.id.layout_dryer_overview);
    washerStatusText = rootView.findViewById(R.id.tv_washer_status);
    dryerStatusText = rootView.findViewById(R.id.tv_dryer_status);
    washerIcon = rootView.findViewById(R.id.ic_washer);
    dryerIcon = rootView.findViewById(R.id.ic_dryer);
    washerStatusLayout = rootView.findViewById(R.id.v_washer_status);
    dryerStatusLayout = rootView.findViewById(R.id.v_dryer_status);
    updateStatusViews();
  }
  /**
   * deviceType 0 selects washers and any other value selects dryers. The two analytics events go
   * out first, then the tabs are restyled, the adapter is swapped and the height is refitted. The
   * accessibility labels are rebuilt and the host activity is told which tab is now shown.
   */
  private void selectMachineType(int deviceType) {
    Bundle param = new Bundle();
    // Each device type logs its own fixed screen name.
    param.putString("screen_name", deviceType == 0 ? "\uae30\uae30\ud604\ud669\uc138\ud0c1\uae30" : "\uae30\uae30\ud604\ud669\uac74\uc870\uae30");
    AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", param);

    try {
      Bundle param2 = new Bundle();
      param2.putString("center_name", storeItem.getName());
      param2.putString("center_id", storeItem.getStoreId());
      param2.putString("wish_center", LaundryMediator.getInstance().isMyStore(storeItem.getStoreId()) ? "yes" : "no");
      param2.putString("machine_sort", deviceType == 0 ? "washer" : "dryer");
      AnalyticsHelper.AnalyticsLogger.logEvent("view_machine_list", param2);
    } catch (Exception e){
      e.printStackTrace();
    }

    DeviceListAdapter newAdapter;
    if (deviceType == 0) {
      washerButton.setBackground(getResources().getDrawable(R.drawable.new_store_bg_new_selected, null));
      dryerButton.setBackground(getResources().getDrawable(R.drawable.new_store_bg_not_select, null));
      // The selected tab's label gets Type1215Pt4 and the other gets Type1015Pt; the dryer branch
      // mirrors this.
      washerLabel.setTextAppearance(getActivity().getApplicationContext(), R.style.Type1215Pt4);
      dryerLabel.setTextAppearance(getActivity().getApplicationContext(), R.style.Type1015Pt);
      selectedTab = 0;

      newAdapter = storeItem.getWasherListAdapter();
      machineList.setAdapter(newAdapter);
      // Refitted because the new adapter can have a different number of rows.
      fitListHeight(machineList);

    } else {

      dryerButton.setBackground(getResources().getDrawable(R.drawable.new_store_bg_new_selected, null));
      washerButton.setBackground(getResources().getDrawable(R.drawable.new_store_bg_not_select, null));
      dryerLabel.setTextAppearance(getActivity().getApplicationContext(), R.style.Type1215Pt4);
      washerLabel.setTextAppearance(getActivity().getApplicationContext(), R.style.Type1015Pt);
      selectedTab = 1;

      newAdapter = storeItem.getDryerListAdapter();
      machineList.setAdapter(newAdapter);
      fitListHeight(machineList);
    }
    // Rebuilt from the current status text and counts so the spoken summaries match what is
    // displayed.
    rootView.findViewById(R.id.rvWasher).setContentDescription(washerStatusText.getText()+getString(R.string.accessibility_washer_overview, storeItem.getWasherListAdapter().countAvailableNotReserved(), storeItem.getWasherListAdapter().getCount()));
    rootView.findViewById(R.id.rvDryer).setContentDescription(dryerStatusText.getText()+getString(R.string.accessibility_dryer_overview, storeItem.getDryerListAdapter().countAvailableNotReserved(), storeItem.getDryerListAdapter().getCount()));
    washerButton.setContentDescription(washerLabel.getText().toString()+", "+getString(R.string.accessibility_count_list, 1, 2)+getString(R.string.accessibility_button));
    dryerButton.setContentDescription(dryerLabel.getText().toString()+", "+getString(R.string.accessibility_count_list, 2, 2)+getString(R.string.accessibility_button));

    // Only a NewStoreMainActivity host is told about the tab change; other hosts are not notified.
    if(getActivity() instanceof NewStoreMainActivity){
      ((NewStoreMainActivity) getActivity()).updateQuickStartState(selectedTab);
    }
  }



  /**
   * Called from outside to redraw the summary for the current store.
   */
  public void refreshStatus(){
    // a poll may answer before this tab has its view
    if (rootView == null) {
      return;
    }
    // The summary is redrawn before the list is refitted, and the refit applies to whichever
    // adapter is attached.
    updateStatusViews();
    // the list was sized to its rows when shown; a poll may have filled it since
    fitListHeight(machineList);
  }

  public void onClick(View v) {
    v.getId();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    Bundle parameters = new Bundle();
    parameters.putString("screen_name", "\uae30\uae30\ud604\ud669\uc138\ud0c1\uae30");
    AnalyticsHelper.AnalyticsLogger.logEvent("screen_view_manual", parameters);

    this.inflater = inflater;
    this.context = getActivity().getApplicationContext();
    rootView = this.inflater.inflate(R.layout.fragment_device_status, container, false);
    this.initViews(rootView);
    return rootView;
  }

}
