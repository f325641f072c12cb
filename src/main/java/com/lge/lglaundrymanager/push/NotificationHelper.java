/*
 * Shows a local notification for a push message and picks the screen that a tap opens. Empty store
 * and device ids, or a map marker list that does not exist, open the notifications list. Otherwise
 * the matching store is selected and added to the recent items before the store main screen opens.
 * Any exception while choosing the screen falls back to the intro screen.
 */
package com.lge.lglaundrymanager.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import app.laundry.LaundryMediator;

import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.activity.IntroActivity;
import com.lge.lglaundrymanager.activity.NewStoreMainActivity;
import com.lge.lglaundrymanager.activity.NotificationsActivity;
import com.lge.lglaundrymanager.activity.ui.aroundme.AroundMeFragment;

public abstract class NotificationHelper {
    public static boolean notificationFlag = false;

    public static void showNotification(Context context, String message, String storeId, String deviceId) {

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels are needed from API level O; creating the channel with the same id on every
        // call leaves a single "channel" channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("channel", "Channel Name", importance);
            notificationManager.createNotificationChannel(notificationChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext(), "channel");

        Intent notificationIntent = null;

        try {
            // storeId.equals is checked first, so a null storeId throws here and the catch below
            // picks IntroActivity.
            if ((storeId.equals("") && deviceId.equals("")) || AroundMeFragment.markerItemList == null) {
                notificationIntent = new Intent(context.getApplicationContext(), NotificationsActivity.class);
                notificationIntent.setAction(Intent.ACTION_MAIN);
                notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                notificationIntent.putExtra("need_showing_notifications", true);
            } else {
                // The loop stops at the first marker whose store id matches. With no match, the
                // previously selected store is left as it was, but the store main screen still
                // opens.
                if (!AroundMeFragment.markerItemList.isEmpty()) {
                    for (int i = 0; i < AroundMeFragment.markerItemList.size(); i++) {
                        if (storeId.equals(AroundMeFragment.markerItemList.get(i).getStoreId())) {
                            LaundryMediator.getInstance().setSelectedStore(AroundMeFragment.markerItemList.get(i).getStoreItem());
                            LaundryMediator.getInstance().getStoreItemAdapter().addRecentItem(AroundMeFragment.markerItemList.get(i).getStoreItem());
                            break;
                        }
                    }
                }
                notificationIntent = new Intent(context.getApplicationContext(), NewStoreMainActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
        }catch(Exception e){
            notificationIntent = new Intent(context.getApplicationContext(), IntroActivity.class);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // Using the current time as the request code gives each notification its own
        // PendingIntent, so FLAG_UPDATE_CURRENT does not overwrite the intent of an earlier one;
        // the cast to int keeps only the low 32 bits.
        PendingIntent contentIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

        builder.setContentTitle(context.getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle())
                .setContentText(message)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setSmallIcon(R.mipmap.ic_laundry)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_laundry))
                .setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL)
                .setContentIntent(contentIntent);
        // The fixed id 0 makes each new notification replace the one shown before it.
        notificationManager.notify(0, builder.build());
    }
}
