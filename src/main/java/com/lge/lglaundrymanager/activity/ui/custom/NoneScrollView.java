/*
 * A NestedScrollView whose touch and drag handlers claim every event without calling the
 * superclass. User gestures on the view never reach its scrolling logic.
 */
package com.lge.lglaundrymanager.activity.ui.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.MotionEvent;

import androidx.core.widget.NestedScrollView;

public class NoneScrollView extends NestedScrollView {

    public NoneScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        return true;
    }

}
