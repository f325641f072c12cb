package com.lge.lglaundrymanager.ui.camera;

import barcode.Barcode;
import detection.Tracker;

/**
 * Follows one barcode: outlines it on the overlay while it is in view and reports it to the
 * scanner screen once, on the main thread, when it first shows.
 */
public class BarcodeTracker extends Tracker {

    /** Both scanner screens implement this. */
    public interface BarcodeListener {
        void onBarcodeDetected(Barcode barcode);
    }

    private final GraphicOverlay overlay;
    private final BarcodeListener listener;
    private int id;

    BarcodeTracker(GraphicOverlay overlay, BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public void onNewItem(int id, Barcode item) {
        this.id = id;
        overlay.show(id, item.getBoundingBox());
        overlay.post(() -> listener.onBarcodeDetected(item));
    }

    @Override
    public void onUpdate(Barcode item) {
        overlay.show(id, item.getBoundingBox());
    }

    @Override
    public void onMissing() {
        overlay.hide(id);
    }

    @Override
    public void onDone() {
        overlay.hide(id);
    }
}
