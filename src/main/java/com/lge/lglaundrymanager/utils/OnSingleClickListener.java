/*
 * Forwards a click to onSingleClick only when more than interval milliseconds, 1000 by default,
 * have passed since this listener's previous click. Otherwise it shows a short "wait" toast,
 * unless bToastNotSupported was set to true. Subclasses supply onSingleClick.
 */
package com.lge.lglaundrymanager.utils;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.lge.laundrymanager.R;

import com.lge.lglaundrymanager.utils.ToastUtils;

public abstract class OnSingleClickListener implements View.OnClickListener {
    private static final String TAG = "OnSingleClickListener";
    private static final long MIN_CLICK_INTERVAL = 1000;
    private long interval = MIN_CLICK_INTERVAL;
    private long mLastClickTime = 0;
    private boolean bToastNotSupported = false;

    public OnSingleClickListener() {
    }

    public OnSingleClickListener(boolean bToastNotSupported) {
        this.bToastNotSupported = bToastNotSupported;
    }

    public OnSingleClickListener(boolean bToastNotSupported, long interval) {
        this.bToastNotSupported = bToastNotSupported;
        this.interval = interval;
    }

    @Override
    public void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - mLastClickTime;
        // The timestamp is updated even for rejected clicks, so taps at 0, 600 and 1300 ms give
        // one action: the second tap is 600 ms and the third 700 ms after the one before. The
        // first click is measured from 0.
        mLastClickTime = currentClickTime;

        if (elapsedTime > interval) {
            LgeLog.d(TAG, "onClick, elapsedTime is bigger than interval -" + elapsedTime + "/" + interval);
            onSingleClick(v);
        } else {
            LgeLog.d(TAG, "onClick, elapsedTime isn't bigger than interval -" + elapsedTime + "/" + interval);
            if (!bToastNotSupported) {
                ToastUtils.showToast(v.getContext(), v.getContext().getString(R.string.wait_a_second), Toast.LENGTH_SHORT);
            }
        }
    }

    public abstract void onSingleClick(View v);
}
