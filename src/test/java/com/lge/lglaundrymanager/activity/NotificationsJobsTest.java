/*
 * Opens the notifications inbox from the main screen's bell and checks its rows and icons, the
 * sort sheet's error filter, single delete and delete-all. The adapter keeps its rows in a private
 * field, so rows() reads them by reflection to check each row's type. Layout is forced by hand
 * before view holders are looked up.
 */
package com.lge.lglaundrymanager.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.AppHarness;
import com.lge.lglaundrymanager.model.NotificationModel;

import java.util.List;

import app.laundry.ui.NotificationAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The notifications inbox, opened from the home screen's bell. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsJobsTest {

    @SuppressWarnings("unchecked")
    private static List<NotificationModel.Detail> rows(RecyclerView list) {
        try {
            // Reads NotificationAdapter's private items field, so the list's adapter must be that
            // class. A renamed or missing field shows up as an AssertionError that wraps the
            // reflection failure.
            java.lang.reflect.Field items = NotificationAdapter.class.getDeclaredField("items");
            items.setAccessible(true);
            return (List<NotificationModel.Detail>) items.get(list.getAdapter());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void inboxListsSortsAndDeletes() throws Exception {
        Activity main = AppHarness.startAgreed(true, SmartMainActivity.class);
        main.findViewById(R.id.btn_notifications).performClick();
        Activity inbox = AppHarness.followFrom(main, NotificationsActivity.class);
        assertEquals(NotificationsActivity.class, inbox.getClass());
        RecyclerView list = inbox.findViewById(R.id.rList);
        // The inbox is expected to load three notifications from the server.
        AppHarness.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 3);
        // RecyclerView creates view holders only during layout, so it is measured and laid out at
        // 1080×1920 before findViewHolderForAdapterPosition can return one.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        assertEquals("Washer 1 Washing is Complete", ((TextView) first.itemView.findViewById(R.id.tvContent)).getText().toString());
        // unread rows show the "new" icon, read ones the plain one
        assertEquals(R.drawable.ic_notice_shirts_purple_new, shadowOf(((ImageView) first.itemView.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_notice_shirts_error,
                shadowOf(((ImageView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ivType)).getDrawable()).getCreatedFromResId());

        // sort sheet: errors only
        inbox.findViewById(R.id.vAlarm).performClick();
        // Position 2 of the sheet's list is the errors-only filter. It filters the adapter at
        // once, leaving one row of type E.
        ListView sheet = ShadowDialog.getLatestDialog().findViewById(R.id.listRoot);
        shadowOf(sheet).performItemClick(2);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("E", rows(list).get(0).getNotiType());

        // delete the one shown: the list reloads from the server with the filter back to all
        list.measure(0, 0);
        // After filtering, the list is laid out again so the single row has a view holder to
        // click.
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ivDelete).performClick();
        // Of the three rows, the deleted E row is gone, so two remain and the second is of type D.
        AppHarness.idleUntil(() -> list.getAdapter().getItemCount() == 2 && rows(list).get(1).getNotiType().equals("D"));

        // delete all through the toolbar's trash and the confirmation
        inbox.findViewById(R.id.title_trash).performClick();
        // The dialog shown last is the trash confirmation; its positive button confirms deleting
        // everything.
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_positive).performClick();
        // With nothing left, the empty view replaces the list: vEmpty becomes visible and the list
        // becomes GONE.
        AppHarness.idleUntil(() -> inbox.findViewById(R.id.vEmpty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }
}
