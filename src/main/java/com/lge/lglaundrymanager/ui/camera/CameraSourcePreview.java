/*
 * The camera source draws each frame into an ImageView placed under the overlay. Every frame set
 * on that view also passes its pixel size to the overlay, which needs it to scale barcode boxes.
 * start must come before stop or release have anything to act on.
 */
package com.lge.lglaundrymanager.ui.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;

import camera.CameraSource;

/**
 * Shows the camera frames under its other children (the overlay) and starts and stops the camera
 * source.
 */
public class CameraSourcePreview extends FrameLayout {

    private final ImageView surface;
    private CameraSource cameraSource;
    private GraphicOverlay overlay;

    public CameraSourcePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Overriding setImageDrawable lets every frame report its size to the overlay; until one
        // arrives the overlay draws nothing.
        surface = new ImageView(context) {
            @Override
            public void setImageDrawable(Drawable drawable) {
                super.setImageDrawable(drawable);
                // The overlay is null before start, and drawables that are not bitmaps carry no
                // frame size, so both are skipped.
                if (overlay != null && drawable instanceof BitmapDrawable) {
                    Bitmap frame = ((BitmapDrawable) drawable).getBitmap();
                    overlay.setFrameSize(frame.getWidth(), frame.getHeight());
                }
            }
        };
        // FIT_XY stretches the frame over the whole view, which matches the overlay's separate x
        // and y scales.
        surface.setScaleType(ImageView.ScaleType.FIT_XY);
        // Index 0 puts the frames beneath the overlay and any other children from the layout.
        addView(surface, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
        this.cameraSource = cameraSource;
        this.overlay = overlay;
        // Boxes left from an earlier run are cleared so they do not show over the new frames.
        overlay.clear();
        cameraSource.start(surface);
    }

    public void stop() {
        if (cameraSource != null) {
            cameraSource.stop();
        }
    }

    /**
     * Dropping the source afterwards makes later stop and release calls do nothing until start is
     * called again.
     */
    public void release() {
        if (cameraSource != null) {
            cameraSource.release();
            cameraSource = null;
        }
    }
}
