/*
 * Binarizes a 48 by 48 image of value 200 holding a square of value 30 over columns and rows 16 to
 * 31. It checks that (20,20) inside the square turns black, while a corner and a point level with
 * the square but to its right stay white.
 */
package app.codec;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.BitMatrix;

import java.util.Arrays;

import org.junit.Test;

public class ThresholdBinarizerTest {

    @Test
    public void darkSquareOnLightGroundTurnsBlack() throws Exception {
        int size = 48;
        byte[] pixels = new byte[size * size];
        Arrays.fill(pixels, (byte) 200);
        for (int y = 16; y < 32; y++) {
            Arrays.fill(pixels, y * size + 16, y * size + 32, (byte) 30);
        }
        BitMatrix matrix = new ThresholdBinarizer(
                new PlanarYUVLuminanceSource(pixels, size, size, 0, 0, size, size, false)).getBlackMatrix();
        assertTrue(matrix.get(20, 20));
        assertFalse(matrix.get(5, 5));
        assertFalse(matrix.get(40, 24));
    }
}
