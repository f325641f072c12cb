/*
 * One tracker is made per detected barcode. All trackers share the same overlay and listener, so
 * each barcode's box is drawn on the one overlay, keyed by the id its tracker gets in onNewItem.
 */
package com.lge.lglaundrymanager.ui.camera;

import barcode.Barcode;
import detection.Processor;
import detection.Tracker;

/**
 * Makes a tracker for each barcode the detector finds.
 */
public class BarcodeTrackerFactory implements Processor.Factory {

    private final GraphicOverlay overlay;
    private final BarcodeTracker.BarcodeListener listener;

    public BarcodeTrackerFactory(GraphicOverlay overlay, BarcodeTracker.BarcodeListener listener) {
        this.overlay = overlay;
        this.listener = listener;
    }

    @Override
    public Tracker create(Barcode barcode) {
        return new BarcodeTracker(overlay, listener);
    }
}
