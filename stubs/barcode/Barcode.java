// Stands in for Google Mobile Vision's Barcode (play-services-vision, whose detector needs Google's
// engine): one barcode found in a frame.
package barcode;

import android.graphics.Point;
import android.graphics.Rect;

public class Barcode {

    public static final int QR_CODE = 256;

    public final String rawValue;
    public final int format;
    /** Where the barcode is in the frame, in frame pixels. */
    public final Point[] cornerPoints;

    public Barcode(String rawValue, int format, Point[] cornerPoints) {
        this.rawValue = rawValue;
        this.format = format;
        this.cornerPoints = cornerPoints;
    }

    public Rect getBoundingBox() {
        Rect box = new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
        for (Point point : cornerPoints) {
            box.union(point.x, point.y);
        }
        return box;
    }
}
