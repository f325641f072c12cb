/*
 * Barcode boxes are stored by tracker id in frame pixels and scaled to this view when drawn. Every
 * change takes the boxes lock and then calls postInvalidate, which may be called from any thread,
 * so trackers can update the overlay off the main thread.
 */
package com.lge.lglaundrymanager.ui.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

/**
 * Drawn over the camera preview: a frame around each barcode in view. Boxes are in camera frame
 * pixels and scaled to this view, which covers the preview.
 */
public class GraphicOverlay extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Both the map and the frame size are read and written only under this object's lock.
     */
    private final SparseArray<Rect> boxes = new SparseArray<>();
    private int frameWidth;
    private int frameHeight;

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.GREEN);
        // A stroke of 4 dp, so the frame looks equally thick on any screen density.
        paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    void setFrameSize(int width, int height) {
        synchronized (boxes) {
            frameWidth = width;
            frameHeight = height;
        }
        postInvalidate();
    }

    void show(int id, Rect box) {
        synchronized (boxes) {
            boxes.put(id, box);
        }
        postInvalidate();
    }

    void hide(int id) {
        synchronized (boxes) {
            boxes.remove(id);
        }
        postInvalidate();
    }

    void clear() {
        synchronized (boxes) {
            boxes.clear();
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (boxes) {
            // Until the first frame size arrives nothing is drawn, which also avoids dividing by
            // zero.
            if (frameWidth == 0 || frameHeight == 0) {
                return;
            }
            // Example: a view 1080 px wide over a frame 540 px wide gives scaleX 2, so a box left
            // edge of 100 is drawn at 200.
            float scaleX = (float) getWidth() / frameWidth;
            float scaleY = (float) getHeight() / frameHeight;
            for (int i = 0; i < boxes.size(); i++) {
                Rect box = boxes.valueAt(i);
                canvas.drawRect(box.left * scaleX, box.top * scaleY, box.right * scaleX, box.bottom * scaleY, paint);
            }
        }
    }
}
