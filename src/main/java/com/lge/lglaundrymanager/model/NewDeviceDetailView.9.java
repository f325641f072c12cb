package com.lge.lglaundrymanager.model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.lge.laundrymanager.R;
import com.lge.lglaundrymanager.utils.LgeLog;
import com.lge.lglaundrymanager.utils.StateListener;
import java.util.Timer;

/**
 * Showing the card animates it, hides the alarm panel and dimming overlay, and starts a periodic
 * timer. Hiding it stops that timer.
 */
public class NewDeviceDetailView {
    Timer timer;
    private View mDeviceDetailLayoutView;
    private View mDeviceCard;
    private LinearLayout device_alarm;
    private View vDimmingView;
    private ImageView mDeviceSettingsButtonView;
    private Context mContext;
    private String mStoreId;
    StateListener mCallback;
    private boolean isTimerRunning;
    private Boolean mIsSetAlarm=false;

    public void setDeviceSettingsButtonClickListener(View.OnClickListener listener) {
        LgeLog.d("NewDeviceDetailView", "setDeviceSettingsButtonClickListener");
        mDeviceSettingsButtonView.setOnClickListener(listener);
    }

    public void setOnDeviceDetailEventListener(StateListener listener) {
        mCallback = listener;
    }

    void setSelectedAlarmButtons(boolean isEnabled, int nAlarm) {
        LgeLog.d("NewDeviceDetailView", "Main setSelectedAlarmButtons, isSetAlarm:" + isEnabled + ", alarmtime=" + nAlarm);
        if(isEnabled) {
            // Map the alarm time in minutes to the alarm button index
            int nAlarmCode=-1;
            if (nAlarm == 5) {
                nAlarmCode = 1;
            } else if (nAlarm == 10) {
                nAlarmCode = 2;
            } else if (nAlarm == 20) {
                nAlarmCode = 3;
            } else if (nAlarm == 30) {
                nAlarmCode = 4;
            }else
                return;

            alarmChecker(nAlarmCode,false);
        }else {
            // A disabled alarm always maps to code 0, while an enabled 20 maps to 3.
            alarmChecker(0,false);
        }
    }

    public void setStoreId(String storeId) {
        this.mStoreId = storeId;
    }

    private enum ACTIVITY_TYPE {
        QR_SCAN,
        TOP_OFF,
        ADDITIONAL_PAY
    }

    private enum SELECTED_COURSE_PRICE {
        HIGH,
        SAME,
        LOW
    }

    public void setVisibility(final int visibility) {
        LgeLog.e("NewDeviceDetailView", "Main onCLick : set visibility in");
        mDeviceDetailLayoutView.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            LgeLog.e("NewDeviceDetailView", "Main onCLick : set visibility true");
            mDeviceCard.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.translate_device_card));
            if (device_alarm != null ){
                device_alarm.setVisibility(View.GONE);
            }
            if ( vDimmingView != null) {
                vDimmingView.setVisibility(View.GONE);

            }
            // The timer is created only when none exists, so repeated VISIBLE calls never start a
            // second 3-second task. The first run starts at once.
            if (timer == null) {
                timer = new Timer();
                if ( isTimerRunning != true) {
                    timer.schedule(createTask(), 0, 3000);
                }
            }
        }else {

            LgeLog.e("NewDeviceDetailView", "Main onCLick : set visibility false");
            // A cancelled java.util.Timer cannot be scheduled again, so it is cancelled and
            // dropped here, and the next show builds a new one.
            if(timer!=null) {
                timer.cancel();
                timer = null;
                isTimerRunning=false;
            }

        }
    }

    public class SpinnerInteractionListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener {

        boolean userSelect =false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
			LgeLog.d("NewDeviceDetailView", "onTouch : " +event.getAction());
			// Only a touch marks the next selection as the user's. Selections made in code leave
			// this false and are ignored.
			userSelect = true;
            // Returning false lets the spinner still handle the touch itself.
            return false;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            LgeLog.d("NewDeviceDetailView", "onItemSelected position : " +position+", userSelect : "+userSelect);
            if(userSelect){
                // Position 0 passes 0 minutes and positions 1 to 4 pass 5, 10, 20 and 30, the
                // values setSelectedAlarmButtons accepts. Other positions do nothing.
                if(position==0)
                {
                    configureAlarm(mIsSetAlarm,0);
                } else if (position ==1){
                    configureAlarm(mIsSetAlarm,5);
                } else if (position ==2){
                    configureAlarm(mIsSetAlarm,10);
                } else if (position ==3){
                    configureAlarm(mIsSetAlarm,20);
                } else if (position ==4){
                    configureAlarm(mIsSetAlarm,30);
                }
            }
            // This is reset after every selection so a later change made in code is not taken as a
            // user choice.
            userSelect=false;
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

}
