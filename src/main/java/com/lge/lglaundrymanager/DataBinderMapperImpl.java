/*
 * Supplies the data-binding framework with the mappers this module depends on: collectDependencies
 * returns a one-element list holding the base-adapters library's mapper, built fresh on each call.
 */
package com.lge.lglaundrymanager;

import android.util.SparseIntArray;

import androidx.databinding.DataBinderMapper;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    private static final SparseIntArray emptyIdMap = new SparseIntArray(0);

    @Override // androidx.databinding.DataBinderMapper
    public List collectDependencies() {
        ArrayList result = new ArrayList(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }
}
