// Stands in for Google Mobile Vision's MultiProcessor: one tracker per barcode (told apart by value),
// made by the factory when the barcode first shows, done after it is missing from 3 frames in a row.
package detection;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import barcode.Barcode;

public class Processor {

    public interface Factory {
        Tracker create(Barcode barcode);
    }

    /**
     * Fixed here, unlike MultiProcessor, whose Builder can change it through setMaxGapFrames.
     */
    private static final int MAX_GAP_FRAMES = 3;

    private final Factory factory;
    private final Map<String, Tracked> tracked = new HashMap<>();
    private int nextId;

    private Processor(Factory factory) {
        this.factory = factory;
    }

    private static final class Tracked {
        final Tracker tracker;
        int missing;

        Tracked(Tracker tracker) {
            this.tracker = tracker;
        }
    }

    public synchronized void receiveDetections(List<Barcode> barcodes) {
        Set<String> seen = new HashSet<>();
        for (Barcode barcode : barcodes) {
            seen.add(barcode.rawValue);
            // Barcodes are matched by raw value, so equal codes in one frame share one tracker,
            // unlike MultiProcessor, which matches by the detector's item id.
            Tracked entry = tracked.get(barcode.rawValue);
            if (entry == null) {
                entry = new Tracked(factory.create(barcode));
                tracked.put(barcode.rawValue, entry);
                entry.tracker.onNewItem(nextId++, barcode);
            } else {
                entry.missing = 0;
                entry.tracker.onUpdate(barcode);
            }
        }
        for (Iterator<Map.Entry<String, Tracked>> it = tracked.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Tracked> entry = it.next();
            if (seen.contains(entry.getKey())) {
                continue;
            }
            if (++entry.getValue().missing > MAX_GAP_FRAMES) {
                entry.getValue().tracker.onDone();
                it.remove();
            } else {
                entry.getValue().tracker.onMissing();
            }
        }
    }

    public synchronized void release() {
        for (Tracked entry : tracked.values()) {
            entry.tracker.onDone();
        }
        tracked.clear();
    }

    public static class Builder {
        private final Factory factory;

        public Builder(Factory factory) {
            this.factory = factory;
        }

        public Processor build() {
            return new Processor(factory);
        }
    }
}
