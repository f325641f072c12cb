/*
 * Drives a home-screen widget with a single tap target that opens IntroActivity as a launcher
 * start, with the data URI "qrcode". onUpdate rebuilds and pushes the views for every listed
 * widget id.
 */
package com.lge.lglaundrymanager;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.IntroActivity;

public class LLWidget_qrcode extends AppWidgetProvider {
    static void updateQrWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_qrcode);
        Intent resultIntent = new Intent("android.intent.action.MAIN");
        resultIntent.addCategory("android.intent.category.LAUNCHER");
        resultIntent.setData(Uri.parse("qrcode"));
        resultIntent.setComponent(new ComponentName(context, IntroActivity.class));
        // The widget id serves as request code so each widget keeps its own PendingIntent;
        // 33554432 is PendingIntent.FLAG_IMMUTABLE.
        views.setOnClickPendingIntent(R.id.widget_qrcode, PendingIntent.getActivity(context, appWidgetId, resultIntent, 33554432));
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int updateQrWidget : appWidgetIds) {
            updateQrWidget(context, appWidgetManager, updateQrWidget);
        }
    }
}
