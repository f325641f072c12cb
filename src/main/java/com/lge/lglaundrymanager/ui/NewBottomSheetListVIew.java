/*
 * A ListView that intercepts its children's touches and, once scrolled off the top, bars its
 * parent from intercepting, so the list itself scrolls; at the top the parent may still take the
 * gesture.
 */
package com.lge.lglaundrymanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

public class NewBottomSheetListVIew extends ListView {

    public NewBottomSheetListVIew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null or empty lists give false. Otherwise the result equals not-at-top, since the bottom
     * check only counts off the top: first visible position 3 gives true, while position 0 with
     * the first row's top at 0 gives false.
     */
    public boolean isAtListEdge(AbsListView listView) {
        if (listView == null || listView.getChildCount() <= 0) {
            return false;
        }
        boolean isAtTopOfList = (listView.getFirstVisiblePosition() == 0) && (listView.getChildAt(0).getTop() == 0);
        boolean isAtBottomOfList = !isAtTopOfList && listView.getLastVisiblePosition() == listView.getChildCount();
        return (!isAtTopOfList || isAtBottomOfList);
    }

    // Always intercept so that touches are handled by this list's own onTouchEvent
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAtListEdge(this)) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(ev);
    }
}
