/*
 * Shows a message in the app's custom toast layout: it inflates the layout, sets the text and
 * displays it stretched across the bottom of the screen for the given duration.
 */
package com.lge.lglaundrymanager.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.laundrymanager.R;

public abstract class ToastUtils {
    public static void showToast(Context context, String textMessage, int duration) {
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View toastView = li.inflate(R.layout.toast, null);
        TextView textView = (TextView) toastView.findViewById(R.id.text);
        textView.setText(textMessage);

        // The layout is inflated from the passed context, but the Toast itself is built with the
        // application context.
        final Toast toast = new Toast(context.getApplicationContext());
        toast.setGravity(Gravity.BOTTOM|Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(duration);
        toast.setView(toastView);
        toast.show();
    }
}
