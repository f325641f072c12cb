// Stands in for Google Maps' map fragment (can't be had here): a Fragment whose view is the plain map
// of GoogleMap; getMapAsync answers on the main thread once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        map = new GoogleMap(inflater.getContext());
        for (OnMapReadyCallback callback : pending) {
            mainHandler.post(() -> callback.onMapReady(map));
        }
        pending.clear();
        return map.getView();
    }

    @Override
    public void onDestroyView() {
        map = null;
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        GoogleMap ready = map;
        if (ready != null) {
            mainHandler.post(() -> callback.onMapReady(ready));
        } else {
            pending.add(callback);
        }
    }
}
