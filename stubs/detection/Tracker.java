// Stands in for Google Mobile Vision's Tracker: follows one barcode from frame to frame.
package detection;

import barcode.Barcode;

public abstract class Tracker {

    public void onNewItem(int id, Barcode item) {
    }

    public void onUpdate(Barcode item) {
    }

    /** The barcode was not in the latest frame. */
    public void onMissing() {
    }

    /** The barcode is gone for good. */
    public void onDone() {
    }
}
