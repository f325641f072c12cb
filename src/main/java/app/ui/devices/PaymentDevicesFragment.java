/*
 * Shows the payment list held by the LaundryMediator singleton. When its view is created, it logs
 * a manual screen-view event and inflates its layout. It then points a ListView at the mediator's
 * payment-alarm adapter, registers itself as that adapter's host and shows either the list or an
 * empty placeholder.
 */
package app.ui.devices;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.model.DeviceItem;
import com.lge.lglaundrymanager.utils.AnalyticsHelper;
import com.lge.lglaundrymanager.utils.DeviceListener;

import app.laundry.LaundryMediator;

import app.laundry.ui.MyPaymentListAdapter;

public class PaymentDevicesFragment extends Fragment implements DeviceListener {

    private Context context;
    private View rootView;
    private LayoutInflater layoutInflater;

    private ListView listView;
    private LinearLayout emptyView;
    private MyPaymentListAdapter adapter = null;


    /**
     * Needs adapter to be set, so it runs only after setupList. It chooses between list and
     * placeholder from the adapter's count at that moment.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    private void setupList() {
        adapter = LaundryMediator.getInstance().getPaymentAlarms();
        listView.setAdapter(adapter);
        LaundryMediator.getInstance().getPaymentAlarms().setHost(this);
        updateEmptyState();
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.vListPayment);
        emptyView = (LinearLayout) rootView.findViewById(R.id.vEmpty);
        setupList();
    }

    /**
     * Both DeviceListener callbacks are empty, so updates delivered here do not refresh the list
     * or the empty state.
     */
    @Override
    public void onDeviceUpdated(DeviceItem item, String address) {
    }

    @Override
    public void onDeviceSelected(DeviceItem item) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        Bundle args = new Bundle();
        args.putString("screen_name", "내세탁결제기기");
        AnalyticsHelper.AnalyticsLogger.logEvent(
                "screen_view_manual", args);

        rootView = inflater.inflate(R.layout.fragment_payment_devices, container, false);
        layoutInflater = inflater;
        // Keeps the application context rather than the activity; getActivity must be non-null at
        // this point.
        context = getActivity().getApplicationContext();

        // Runs after rootView is assigned, because bindViews looks its views up inside it.
        bindViews();
        return rootView;
    }


}
