// Stands in for Google Mobile Vision's BarcodeDetector (needs Google's engine): finds the barcodes of
// the asked formats (Mobile Vision's format bits, 0 = all) in each frame with ZXing, and hands them to
// its processor.
package barcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import detection.Processor;

public class BarcodeDetector {

    /** ZXing's format for each Mobile Vision format bit, lowest bit first. */
    private static final BarcodeFormat[] FORMATS = {
            BarcodeFormat.CODE_128, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODABAR,
            BarcodeFormat.DATA_MATRIX, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.ITF,
            BarcodeFormat.QR_CODE, BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.PDF_417,
            BarcodeFormat.AZTEC};

    private final int formats;
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
    private Processor processor;

    private BarcodeDetector(int formats) {
        this.formats = formats;
        List<BarcodeFormat> possible = new ArrayList<>();
        for (int bit = 0; bit < FORMATS.length; bit++) {
            if (formats == 0 || (formats & (1 << bit)) != 0) {
                possible.add(FORMATS[bit]);
            }
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, possible);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    public void setProcessor(Processor processor) {
        this.processor = processor;
    }

    /** The engine is local, so it is always there. */
    public boolean isOperational() {
        // Always true in this stub, unlike Mobile Vision, whose detector reports false until its
        // native library is ready on the device.
        return true;
    }

    /**
     * Takes a Bitmap and returns a List, where Mobile Vision's detect takes a Frame and returns a
     * SparseArray of barcodes.
     */
    public List<Barcode> detect(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        List<Barcode> found = new ArrayList<>();
        try {
            for (Result result : new GenericMultipleBarcodeReader(new MultiFormatReader()).decodeMultiple(image, hints)) {
                ResultPoint[] resultPoints = result.getResultPoints();
                Point[] corners = new Point[resultPoints.length];
                for (int i = 0; i < corners.length; i++) {
                    corners[i] = new Point((int) resultPoints[i].getX(), (int) resultPoints[i].getY());
                }
                int bit = 1 << Arrays.asList(FORMATS).indexOf(result.getBarcodeFormat());
                found.add(new Barcode(result.getText(), formats == 0 ? bit : formats & bit, corners));
            }
        } catch (NotFoundException e) {
            // no barcode in this frame
        }
        return found;
    }

    /** One camera frame: the barcodes found go to the processor. */
    public void receiveFrame(Bitmap frame) {
        List<Barcode> found = detect(frame);
        if (processor != null) {
            processor.receiveDetections(found);
        }
    }

    public void release() {
        if (processor != null) {
            processor.release();
        }
    }

    public static class Builder {
        private int formats;

        /**
         * The context is ignored in this stub, while Mobile Vision's builder uses it to set up its
         * detector engine.
         */
        public Builder(Context context) {
        }

        public Builder setBarcodeFormats(int formats) {
            this.formats = formats;
            return this;
        }

        public BarcodeDetector build() {
            return new BarcodeDetector(formats);
        }
    }
}
