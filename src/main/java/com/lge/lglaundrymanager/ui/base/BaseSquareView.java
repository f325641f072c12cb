package com.lge.lglaundrymanager.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseSquareView extends LinearLayout {
    public BaseSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The smaller spec is passed for both sides to keep the view square. The compare is on encoded
     * specs, so mode bits count as well as size.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (widthMeasureSpec < heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
