/*
 * A LinearLayoutManager whose child layout pass catches IndexOutOfBoundsException. It logs the
 * exception and returns, so that layout pass stops early instead of throwing out of RecyclerView.
 */
package com.lge.lglaundrymanager.activity.ui.home;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lge.lglaundrymanager.utils.LgeLog;

public class WrapContentLinearLayoutManager extends LinearLayoutManager {
    public WrapContentLinearLayoutManager(final Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // Only this exception type is swallowed; any other exception from the layout pass
            // still propagates.
            LgeLog.e("TAG", "meet a IOOBE in RecyclerView");
        }
    }
}
