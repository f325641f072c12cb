package com.lge.lglaundrymanager.ui.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class BaseSquareView extends LinearLayout {
    public BaseSquareView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The spec of the smaller side is passed for both sides to keep the view square. An
     * unspecified height, as in lists, leaves the width to decide.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                || MeasureSpec.getSize(widthMeasureSpec) < MeasureSpec.getSize(heightMeasureSpec)) {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        } else {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        }
    }
}
