// Stands in for Google Maps (can't be had here): a plain map that keeps its camera, markers and
// listeners, draws the markers on a blank view and calls the listeners as the real map does (camera
// listeners after each move, marker and map clicks on taps, panning by drag when gestures are on).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements Marker.Owner {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private final int[] padding = new int[4];
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnCameraMoveListener cameraMoveListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(Context context) {
        view = new MapView(context);
    }

    View getView() {
        return view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        int at = 0;
        while (at < markers.size() && markers.get(at).getZIndex() <= marker.getZIndex()) {
            at++;
        }
        markers.add(at, marker);
        view.invalidate();
        return marker;
    }

    @Override
    public void onMarkerChanged(Marker marker, boolean removed) {
        if (removed) {
            markers.remove(marker);
        }
        view.invalidate();
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), padding, view.getResources().getDisplayMetrics().density);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update.apply(camera), null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update.apply(camera), null);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update.apply(camera), callback);
    }

    /** The camera changes at once; the listeners hear of it after the caller returns, as on a device. */
    private void changeCamera(CameraPosition to, CancelableCallback callback) {
        camera = to;
        view.invalidate();
        mainHandler.post(() -> {
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMove();
            }
            if (callback != null) {
                callback.onFinish();
            }
            if (cameraIdleListener != null) {
                cameraIdleListener.onCameraIdle();
            }
        });
    }

    public void setContentDescription(String description) {
        view.setContentDescription(description);
    }

    /**
     * Only stored in this stub; the library draws the user's location and throws SecurityException
     * without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        view.invalidate();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    private void onTap(Point point) {
        Projection projection = getProjection();
        float reach = 24 * view.getResources().getDisplayMetrics().density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            Point at = projection.toScreenLocation(marker.getPosition());
            // A hit is a fixed box around the marker's point, not the icon bounds that the library
            // tests.
            if (Math.abs(at.x - point.x) <= reach && point.y <= at.y + reach / 2 && point.y >= at.y - 2 * reach) {
                // Without a listener, or when it leaves the click, the map centres on the marker.
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    // The library also opens the marker's info window here; this stub has none.
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                }
                return;
            }
        }
        if (mapClickListener != null) {
            mapClickListener.onMapClick(projection.fromScreenLocation(point));
        }
    }

    private final class MapView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;
        private LatLng downTarget;
        private boolean dragging;

        MapView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setClickable(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // A plain background with no map tiles, unlike the library.
            canvas.drawColor(Color.rgb(0xE8, 0xEE, 0xE0));
            Projection projection = getProjection();
            for (Marker marker : markers) {
                Point at = projection.toScreenLocation(marker.getPosition());
                Bitmap icon = marker.getIcon() == null ? null : marker.getIcon().load(getContext());
                if (icon != null) {
                    canvas.drawBitmap(icon, at.x - icon.getWidth() / 2f, at.y - icon.getHeight(), null);
                } else {
                    paint.setColor(Color.rgb(0xD3, 0x2F, 0x2F));
                    canvas.drawCircle(at.x, at.y - 12 * getResources().getDisplayMetrics().density,
                            10 * getResources().getDisplayMetrics().density, paint);
                }
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (!uiSettings.gesturesEnabled) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    onTap(new Point((int) event.getX(), (int) event.getY()));
                }
                return true;
            }
            // Only one-finger panning is handled; pinch zoom, rotation and tilt, which the library
            // supports, do nothing here.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    downTarget = camera.target;
                    dragging = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (dragging || Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                        Projection from = new Projection(new CameraPosition(downTarget, camera.zoom), getWidth(), getHeight(),
                                padding, getResources().getDisplayMetrics().density);
                        Point centre = from.toScreenLocation(downTarget);
                        camera = new CameraPosition(from.fromScreenLocation(new Point(
                                (int) (centre.x - event.getX() + downX), (int) (centre.y - event.getY() + downY))), camera.zoom);
                        invalidate();
                        if (cameraMoveListener != null) {
                            cameraMoveListener.onCameraMove();
                        }
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) {
                        if (cameraIdleListener != null) {
                            cameraIdleListener.onCameraIdle();
                        }
                    } else {
                        onTap(new Point((int) event.getX(), (int) event.getY()));
                    }
                    return true;
                default:
                    return true;
            }
        }
    }
}
