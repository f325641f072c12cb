package com.lge.lglaundrymanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** The store widget on the home screen, driven by the broadcasts the launcher and the app send it. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /** As the host delivers a broadcast to a receiver declared in the manifest: a new instance each time. */
    private static void deliver(Intent intent) {
        new LLWidget().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void storeWidgetsShowFreeMachinesRefreshAndForgetTheirStores() throws Exception {
        AppHarness.server();
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // the launcher binds the widget and, as it has a configure screen, sends no update until the store is picked
        int id = 1;
        widgets.bindAppWidgetId(id, new ComponentName(app, LLWidget.class));

        // the store pick names the store for the widget
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, LLWidget.class)
                .putExtra("appWidgetId", id).putExtra("storeID", "US0001"));
        AppHarness.idleUntil(() -> widgets.getViewFor(id).findViewById(R.id.updating).getVisibility() == View.VISIBLE);
        AppHarness.idleUntil(() -> widgets.getViewFor(id).findViewById(R.id.updating).getVisibility() == View.GONE);
        assertEquals("Maple Street Laundry", text(widgets.getViewFor(id), R.id.storeName));
        assertEquals("1", text(widgets.getViewFor(id), R.id.tv_avail_washer));
        assertEquals("2", text(widgets.getViewFor(id), R.id.tv_total_washer));
        assertEquals("2", text(widgets.getViewFor(id), R.id.tv_total_dryer));
        assertEquals(app.getString(R.string.available), text(widgets.getViewFor(id), R.id.tv_washer_status));

        // a second widget picks another store (no washers, one dryer)
        int other = 2;
        widgets.bindAppWidgetId(other, new ComponentName(app, LLWidget.class));
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, LLWidget.class)
                .putExtra("appWidgetId", other).putExtra("storeID", "KR0001"));
        AppHarness.idleUntil(() -> widgets.getViewFor(other).findViewById(R.id.updating).getVisibility() == View.GONE);

        // the launcher's periodic update names both widgets; each is refreshed for its own store
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, LLWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id, other}));
        AppHarness.idleUntil(() -> widgets.getViewFor(id).findViewById(R.id.updating).getVisibility() == View.VISIBLE
                && widgets.getViewFor(other).findViewById(R.id.updating).getVisibility() == View.VISIBLE);
        AppHarness.idleUntil(() -> widgets.getViewFor(id).findViewById(R.id.updating).getVisibility() == View.GONE
                && widgets.getViewFor(other).findViewById(R.id.updating).getVisibility() == View.GONE);
        assertEquals("Maple Street Laundry", text(widgets.getViewFor(id), R.id.storeName));
        assertEquals("1", text(widgets.getViewFor(id), R.id.tv_avail_washer));
        assertEquals("Mapo Laundry", text(widgets.getViewFor(other), R.id.storeName));
        assertEquals("0", text(widgets.getViewFor(other), R.id.tv_total_washer));
        assertEquals("1", text(widgets.getViewFor(other), R.id.tv_total_dryer));
        assertEquals(app.getString(R.string.unavailable), text(widgets.getViewFor(other), R.id.tv_washer_status));

        // removed from the home screen, it forgets its store
        deliver(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, LLWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        AppHarness.idleUntil(() -> PreferenceUtils.getMyItems().containWidget(id) == null);
        assertNull(PreferenceUtils.getMyItems().containWidget(id));
    }
}
