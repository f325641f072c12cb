/*
 * Turns a luminance image into a black-and-white BitMatrix with a local threshold. The image is
 * split into 8x8 blocks, and each block gets a black point from its own pixels. Each pixel is then
 * compared with the mean black point of the 5x5 block neighbourhood around its block. Images under
 * 40 pixels on either side go to the global-histogram superclass instead, and either result is
 * cached on the instance.
 */
package app.codec;

import com.google.zxing.Binarizer;
import com.google.zxing.LuminanceSource;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.GlobalHistogramBinarizer;

public final class ThresholdBinarizer extends GlobalHistogramBinarizer {
    private static final int BLOCK_SIZE_MASK = 7;
    private static final int BLOCK_THRESHOLD_NEIGHBOR_WEIGHT = 2;

    /**
     * Holds the first result of getBlackMatrix. Later calls return that same BitMatrix object, so
     * a caller that modifies it changes what every later caller sees.
     */
    private BitMatrix cachedMatrix;

    public ThresholdBinarizer(LuminanceSource luminanceSource) {
        super(luminanceSource);
    }

    @Override
    public BitMatrix getBlackMatrix() throws NotFoundException {
        if (this.cachedMatrix != null) {
            return this.cachedMatrix;
        }

        LuminanceSource luminanceSource = getLuminanceSource();
        int width = luminanceSource.getWidth();
        int height = luminanceSource.getHeight();
        // Images smaller than 40x40 use the superclass's matrix
        if (width < 40 || height < 40) {
            this.cachedMatrix = super.getBlackMatrix();
            return this.cachedMatrix;
        }

        byte[] luminances = luminanceSource.getMatrix();
        // Block counts round up: a width of 100 gives 100 >> 3 = 12 with remainder 4, so 13
        // columns of blocks.
        int subWidth = width >> 3;
        if ((width & BLOCK_SIZE_MASK) != 0) {
            subWidth++;
        }

        int subHeight = height >> 3;
        if ((height & BLOCK_SIZE_MASK) != 0) {
            subHeight++;
        }

        // All black points must exist before thresholding starts, because each block's threshold
        // reads up to two blocks on every side.
        int[][] blackPoints = computeBlackPoints(luminances, subWidth, subHeight, width, height);
        BitMatrix matrix = new BitMatrix(width, height);
        thresholdBlocks(luminances, subWidth, subHeight, width, height, blackPoints, matrix);

        this.cachedMatrix = matrix;
        return this.cachedMatrix;
    }

    @Override
    public Binarizer createBinarizer(LuminanceSource luminanceSource) {
        return new ThresholdBinarizer(luminanceSource);
    }

    private static int[][] computeBlackPoints(byte[] luminances, int subWidth, int subHeight, int width, int height) {
        int[][] blackPoints = new int[subHeight][subWidth];
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << 3;
            // The last block row or column is pulled back to end at the image edge, so it overlaps
            // its neighbour instead of reading past the array; with width 100, the 13th block
            // starts at 92 rather than 96.
            if (yOffset > height - 8) {
                yOffset = height - 8;
            }

            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << 3;
                if (xOffset > width - 8) {
                    xOffset = width - 8;
                }

                int sum = 0;
                int min = 255;
                int max = 0;
                int offset = (yOffset * width) + xOffset;
                for (int py = 0; py < 8; py++) {
                    for (int px = 0; px < 8; px++) {
                        int pixel = luminances[offset + px] & 0xFF;
                        sum += pixel;
                        if (pixel < min) {
                            min = pixel;
                        }
                        if (pixel > max) {
                            max = pixel;
                        }
                    }
                    // Once the range is large, only the sum of the remaining rows is needed
                    if (max - min > 24) {
                        // Continues the outer py loop from the next row, adding those rows to the
                        // sum without min/max checks, then leaves the loop.
                        for (py++; py < 8; py++) {
                            offset += width;
                            for (int px = 0; px < 8; px++) {
                                sum += luminances[offset + px] & 0xFF;
                            }
                        }
                        break;
                    }
                    offset += width;
                }

                // Shifting by 6 divides by 64, the pixel count of one block.
                int average = sum >> 6;
                // Low-contrast block: half its minimum, or the neighbours' estimate if that is higher
                if (max - min <= 24) {
                    average = min / 2;
                    // Only blocks with an upper and a left neighbour can borrow, and those were
                    // already filled in row-major order. The left block counts twice: up 100, left
                    // 80 and upper-left 60 give (100 + 160 + 60) / 4 = 80.
                    if (y > 0 && x > 0) {
                        int neighborMean = (blackPoints[y - 1][x] + blackPoints[y][x - 1] * BLOCK_THRESHOLD_NEIGHBOR_WEIGHT + blackPoints[y - 1][x - 1]) / 4;
                        if (min < neighborMean) {
                            average = neighborMean;
                        }
                    }
                }

                blackPoints[y][x] = average;
            }
        }

        return blackPoints;
    }

    private static void thresholdBlocks(byte[] luminances, int subWidth, int subHeight, int width, int height, int[][] blackPoints, BitMatrix matrix) {
        for (int y = 0; y < subHeight; y++) {
            int yOffset = y << 3;
            if (yOffset > height - 8) {
                yOffset = height - 8;
            }

            for (int x = 0; x < subWidth; x++) {
                int xOffset = x << 3;
                if (xOffset > width - 8) {
                    xOffset = width - 8;
                }

                // Keeping the window centre between 2 and count minus 3 holds the 5x5 window
                // inside the grid. The 40-pixel minimum guarantees at least five blocks each way,
                // so that range is never empty.
                int left = clamp(x, 2, subWidth - 3);
                int top = clamp(y, 2, subHeight - 3);
                int sum = 0;
                for (int dy = -2; dy <= 2; dy++) {
                    int[] row = blackPoints[top + dy];
                    sum += row[left - 2];
                    sum += row[left - 1];
                    sum += row[left];
                    sum += row[left + 1];
                    sum += row[left + 2];
                }

                fillBlockPixels(luminances, xOffset, yOffset, sum / 25, width, matrix);
            }
        }
    }

    private static int clamp(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    private static void fillBlockPixels(byte[] luminances, int xOffset, int yOffset, int threshold, int width, BitMatrix matrix) {
        int offset = (yOffset * width) + xOffset;
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                // Pixels at or below the threshold are set, which marks them black.
                if ((luminances[offset + x] & 0xFF) <= threshold) {
                    matrix.set(xOffset + x, yOffset + y);
                }
            }
            offset += width;
        }
    }
}
