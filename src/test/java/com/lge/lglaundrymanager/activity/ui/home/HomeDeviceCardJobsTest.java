package com.lge.lglaundrymanager.activity.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.activity.SmartMainActivity;

import java.time.Duration;

import app.iot.AwsIotService;
import app.laundry.LaundryMediator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device card on home, in a JVM of its own: the favourite-device list is one per process, and an
 * earlier test's home screen in the same JVM would still take its taps.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDeviceCardJobsTest {
    @Test
    public void tappingAFavouriteDeviceOpensItsCardWhichFollowsTheBrokerAndBackCloses() throws Exception {
        SmartMainActivity main = HomeJobsTest.start("home-card", "US0001/US0001-D1");
        RecyclerView devices = main.findViewById(R.id.home_fragment_mydevice_recyclerview);
        AppHarness.idleUntil(() -> devices.getAdapter().getItemCount() == 1
                && LaundryMediator.getInstance().getLaundryNotifier().getDeviceIndexAt(0) != -1);
        // the row is tapped once it shows its machine, i.e. a frame has bound it to its device
        View card = main.findViewById(R.id.new_device_detail_view);
        AppHarness.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            View shown = devices.getChildAt(0);
            if (shown != null && "[Maple Street Laundry] Dryer 1".equals(((TextView) shown.findViewById(R.id.text_store)).getText().toString())) {
                shown.findViewById(R.id.device_card_view).performClick();
            }
            return card.getVisibility() == View.VISIBLE;
        });
        assertEquals("US0001-D1", LaundryMediator.getInstance().getSelectedDevice().getDeviceId());
        // its row shows the store, the machine and its state: free with a course set, it stands by
        View row = devices.getChildAt(0);
        assertEquals("[Maple Street Laundry] Dryer 1", ((TextView) row.findViewById(R.id.text_store)).getText().toString());
        assertEquals(main.getString(R.string.standby), ((TextView) row.findViewById(R.id.text_status)).getText().toString());

        // another user reserves the dryer: the broker's message updates the open card
        AppHarness.idleUntil(() -> AwsIotService.getInstance(main).isConnected());
        HomeJobsTest.reserve("US0001-D1", "someone-else");
        AppHarness.idleUntil(() -> "ON".equals(LaundryMediator.getInstance().getSelectedDevice().getReservedMode()));

        main.onBackPressed();
        assertEquals(View.GONE, card.getVisibility());
        assertFalse(main.isFinishing());
    }
}
