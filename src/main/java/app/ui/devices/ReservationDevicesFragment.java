/*
 * Lists reservations from the LaundryMediator singleton. Its order-status store serves directly as
 * the RecyclerView adapter. The store's reservation count decides whether the list or an empty
 * placeholder is visible. Setup happens once, in onCreateView, after a manual screen-view
 * analytics event is logged.
 */
package app.ui.devices;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.LgeLog;

import app.laundry.LaundryMediator;

public class ReservationDevicesFragment extends Fragment {

    private final String TAG = "ReservationDevicesFragment";
    private Context context;
    private View rootView;
    private LayoutInflater layoutInflater;

    private RecyclerView recyclerView;
    private LinearLayout emptyView;

    /**
     * The count is read twice, once for the log and once for the decision. Within this class the
     * toggle runs only at setup, so a later change in the count does not swap the views from here.
     */
    private void updateEmptyState() {
        LgeLog.d( TAG, "reservation size : " +LaundryMediator.getInstance().getOrderStatusStore().getReservationCount());
        if (LaundryMediator.getInstance().getOrderStatusStore().getReservationCount() == 0) {
          emptyView.setVisibility(View.VISIBLE);
          recyclerView.setVisibility(View.GONE);
        } else {
          emptyView.setVisibility(View.GONE);
          recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void setupAdapter() {
        recyclerView.setAdapter(LaundryMediator.getInstance().getOrderStatusStore());
        updateEmptyState();
    }

    private void bindViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.vListReservation);
        emptyView = (LinearLayout) rootView.findViewById(R.id.vEmpty);

        // Uses context, so onCreateView must assign it before calling bindViews; the list runs
        // vertically and is not reversed.
        recyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.VERTICAL,
                false));

        setupAdapter();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle args = new Bundle();
        args.putString("screen_name", "내세탁예약기기");
        AnalyticsHelper.AnalyticsLogger.logEvent(
                "screen_view_manual", args);

        // The layout is inflated with the container for LayoutParams but not attached; the
        // fragment machinery adds the returned view.
        rootView = inflater.inflate(R.layout.fragment_reservation_devices, container, false);
        layoutInflater = inflater;
        context = getActivity().getApplicationContext();

        bindViews();
        return rootView;
    }

}
