package decode.ean;

import java.util.Arrays;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;
import app.codec.BitArray;

/**
 * Encapsulates functionality and implementation that is common to UPC and EAN families
 * of one-dimensional barcodes.
 */
public abstract class UpcEanReader extends OneDReader {

    // Thresholds for accepting a pattern match.
    private static final float MAX_AVG_VARIANCE = 0.48f;
    private static final float MAX_INDIVIDUAL_VARIANCE = 0.7f;

    /**
     * Start/end guard pattern.
     */
    static final int[] startGuardPattern = {1, 1, 1};

    /**
     * Pattern marking the middle of a UPC/EAN pattern, separating the two halves.
     */
    static final int[] middleGuardPattern = {1, 1, 1, 1, 1};

    /**
     * end guard pattern.
     */
    static final int[] endGuardPattern = {1, 1, 1, 1, 1, 1};

    /**
     * Patterns for each digit (0-9).
     */
    static final int[][] lPatterns = {
        {3, 2, 1, 1}, // 0
        {2, 2, 2, 1}, // 1
        {2, 1, 2, 2}, // 2
        {1, 4, 1, 1}, // 3
        {1, 1, 3, 2}, // 4
        {1, 2, 3, 1}, // 5
        {1, 1, 1, 4}, // 6
        {1, 3, 1, 2}, // 7
        {1, 2, 1, 3}, // 8
        {3, 1, 1, 2}  // 9
    };

    // The digit patterns followed by their reversed forms.
    static final int[][] lAndGPatterns;

    static {
        // Indices 0-9 hold the digit patterns as given. Indices 10-19 hold the same digits
        // reversed, so index % 10 is always the digit. For example, digit 0 {3, 2, 1, 1} becomes
        // index 10 {1, 1, 2, 3}.
        lAndGPatterns = new int[20][];
        System.arraycopy(lPatterns, 0, lAndGPatterns, 0, 10);
        for (int i = 10; i < 20; i++) {
            int[] widths = lPatterns[i - 10];
            int[] reversedWidths = new int[widths.length];
            for (int j = 0; j < widths.length; j++) {
                reversedWidths[j] = widths[widths.length - j - 1];
            }
            lAndGPatterns[i] = reversedWidths;
        }
    }

    private final StringBuilder resultBuilder = new StringBuilder(20);
    private final UPCEANExtensionSupport extensionReader = new UPCEANExtensionSupport();
    private final EANManufacturerOrgSupport countryLookup = new EANManufacturerOrgSupport();

    protected UpcEanReader() {
    }

    /**
     * Weights every second digit counting leftward from the second-to-last by 3, and every other
     * digit by 1. The text is valid when the total is a multiple of 10. For "96385074",
     * (7+5+3+9)*3 + (4+0+8+6) = 72 + 18 = 90, so it passes. Empty text returns false, and any
     * non-digit character throws FormatException.
     */
    static boolean isLuhnValid(CharSequence count) throws FormatException {
        int length = count.length();
        if (length == 0) return false;
        int sum = 0;
        for (int i = length - 2; i >= 0; i -= 2) {
            int digit = (int) count.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        sum *= 3;
        for (int i = length - 1; i >= 0; i -= 2) {
            int digit = (int) count.charAt(i) - (int) '0';
            if (digit < 0 || digit > 9) {
                throw FormatException.getFormatInstance();
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }


    /**
     * @param row row of black/white values to search
     * @param counters must be the same length as each pattern
     * @param rowOffset position to start search
     * @param patterns assumed to have equal counts
     * @return value corresponding to best matching pattern in patterns
     * @throws NotFoundException if no pattern matches well enough
     */
    static int decodeDigit(BitArray row,
                           int[] counters,
                           int rowOffset,
                           int[][] patterns) throws NotFoundException {
        // counters is overwritten with the widths of the runs starting at rowOffset. Callers
        // advance past the digit by adding these widths.
        recordPattern(row, rowOffset, counters);
        float bestVariance = MAX_AVG_VARIANCE; // worst variance we'll accept
        int bestMatch = -1;
        int max = patterns.length;
        for (int i = 0; i < max; i++) {
            int[] pattern = patterns[i];
            float variance = patternMatchVariance(counters, pattern, MAX_INDIVIDUAL_VARIANCE);
            // The comparison is strict, so on a tie the lower index wins. A score equal to
            // MAX_AVG_VARIANCE is rejected.
            if (variance < bestVariance) {
                bestVariance = variance;
                bestMatch = i;
            }
        }
        if (bestMatch >= 0) {
            return bestMatch;
        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }

    /**
     * Allocates fresh zeroed counters, so callers need not reset anything.
     */
    static int[] findGuardPattern(BitArray row, int rowOffset, boolean whiteFirst, int[] pattern) throws NotFoundException {
        return searchGuardPattern(row, rowOffset, whiteFirst, pattern, new int[pattern.length]);
    }

    /**
     * @param row row of black/white values to search
     * @param rowOffset position to start search
     * @param whiteFirst if true, indicates that the pattern specifies white/non-white pixels; otherwise, it specifies black/non-black pixels
     * @param pattern pattern of counts of number of black and white pixels that are being searched for as a pattern
     * @param guardPatterns counters filled while searching, as long as pattern
     * @return start/end horizontal offset of guard pattern, as an array of two ints
     * @throws NotFoundException if pattern is not found
     */
    private static int[] searchGuardPattern(BitArray row,
                                            int rowOffset,
                                            boolean whiteFirst,
                                            int[] pattern,
                                            int[] guardPatterns) throws NotFoundException {

        int colSize = row.getSize();
        int currentPoint;

        // Skips ahead to the first pixel of the colour the pattern starts with. The window opens
        // there.
        if (whiteFirst) {
            currentPoint = row.getNextUnset(rowOffset);
        } else {
            currentPoint = row.getNextSet(rowOffset);
        }

        int counterPosition = 0;
        int patternStart = currentPoint;

        int patternLength = pattern.length;
        boolean isWhiteOutside = whiteFirst;

        for ( ; currentPoint < colSize; currentPoint++) {
            // True while the pixel still has the colour of the run being counted.
            if (row.get(currentPoint) ^ isWhiteOutside) {
                guardPatterns[counterPosition]++;
            }
            else {
                // Only a complete window, with one count per run, is scored. A window whose last
                // run reaches the end of the row is never scored, because scoring happens only on
                // a colour change.
                if (counterPosition == patternLength - 1) {
                    float result = patternMatchVariance(guardPatterns, pattern, MAX_INDIVIDUAL_VARIANCE);
                    if (result < MAX_AVG_VARIANCE) {
                        // The end offset is exclusive: it is the first pixel after the guard.
                        return new int[] {patternStart, currentPoint};
                    }
                    // drop the first two counts and shift the rest down
                    patternStart += guardPatterns[0] + guardPatterns[1];

                    int copySpaceLength = patternLength - 2;
                    System.arraycopy(guardPatterns, 2, guardPatterns, 0, copySpaceLength);

                    guardPatterns[copySpaceLength] = 0;
                    guardPatterns[patternLength - 1] = 0;

                    // Leaves counterPosition at patternLength - 2. The line below then starts the
                    // run that begins at currentPoint.
                    counterPosition--;
                }
                else {
                    counterPosition++;
                }

                guardPatterns[counterPosition] = 1;

                isWhiteOutside = isWhiteOutside ^ true;
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    /**
     * Repeats the search until a guard also has a clear quiet zone before it. The loop ends either
     * by returning or by searchGuardPattern throwing NotFoundException once the row is exhausted.
     */
    static int[] findStartGuard(BitArray row) throws NotFoundException {
        int[] counters = new int[startGuardPattern.length];
        int[] startRange = null;

        boolean foundStart = false;

        int nextStart = 0;

        while (!foundStart) {
            int[] pattern = startGuardPattern;
            Arrays.fill(counters, 0, pattern.length, 0);

            startRange = searchGuardPattern(row, nextStart, false, pattern, counters);

            int start = startRange[0];
            nextStart = startRange[1];

            // the quiet zone before the guard must be as wide as the guard itself
            int quietStart = start - (nextStart - start);
            if (quietStart >= 0) {
                foundStart = row.isRange(quietStart, start, false);
            }
        }
        return startRange;
    }

    /**
     * @param rowNumber row index into the image
     * @param row encoding of the row of the barcode image
     * @param hints any hints from caller
     * @return {@link Result} encapsulating the result of decoding a barcode in the row
     * @throws NotFoundException if no potential barcode is found
     * @throws ChecksumException if a potential barcode is found but does not pass its checksum
     * @throws FormatException if a potential barcode is found but format is invalid
     */
    @Override
    public Result decodeRow(int rowNumber, 
                            BitArray row,
                            Map hints)
            throws NotFoundException, ChecksumException, FormatException {
        return buildResult(rowNumber, row, findStartGuard(row), hints);
    }

    /**
     * By default the decoded text itself is checked. Subclasses may transform it first.
     */
    boolean checkChecksum(String sbOrg) throws FormatException {
        return isLuhnValid(sbOrg);
    }

    /**
     * Searches from i for the three-run guard, starting at the next set pixel.
     */
    int[] findEndGuard(BitArray row, int i) throws NotFoundException {
        int[] pattern = startGuardPattern;
        return findGuardPattern(row, i, false, pattern);
    }

    /**
     * Implementations must append the decoded digits to resultString. They must return the offset
     * just past the last digit, because the end guard search starts there.
     */
    protected abstract int decodeMiddle(BitArray row,
                                        int[] startRange,
                                        StringBuilder resultString) throws NotFoundException;

    public Result buildResult(int rowNumber,
                               BitArray row,
                               int[] startGuard,
                               Map hints) throws NotFoundException, ChecksumException, FormatException {
        ResultPointCallback resultPointCallback;
        if (hints == null) {
            resultPointCallback = null;
        } else {
            resultPointCallback = (ResultPointCallback) hints.get(DecodeHintType.NEED_RESULT_POINT_CALLBACK);
        }

        if (resultPointCallback != null) {
            // The x coordinate is the centre of the start guard. For example, [10, 13) gives 11.5.
            resultPointCallback.foundPossibleResultPoint(new ResultPoint((float) (startGuard[0] + startGuard[1]) / 2.0f, rowNumber));
        }

        // This builder is shared by every call on this instance, so one reader must not decode two
        // rows at the same time. setLength(0) clears the previous row's text.
        StringBuilder resultString = resultBuilder;
        resultString.setLength(0);
        int middleEnd = decodeMiddle(row, startGuard, resultString);

        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint(middleEnd, rowNumber));
        }

        int[] end = findEndGuard(row, middleEnd);

        if (resultPointCallback != null) {
            resultPointCallback.foundPossibleResultPoint(new ResultPoint((float) (end[0] + end[1]) / 2.0f, rowNumber));
        }
        
        int endRangeEnd = end[1];
        int endRangeStart = end[0];
        
        // Requires a clear trailing quiet zone as wide as the end guard, lying entirely inside the
        // row. For example, a guard at [80, 83) requires pixels 83 to 86 to be clear and a row
        // size above 86.
        int endWidth = endRangeEnd - endRangeStart;
        int endStart = endRangeEnd + endWidth;
        if (endStart < row.getSize() && row.isRange(end[1], endStart, false)) {
            String resultText = resultString.toString();
            // The length is checked before the checksum. Subclasses' checkChecksum may index up to
            // position 7.
            if (resultText.length() < 8) {
                throw FormatException.getFormatInstance();
            } else if (! checkChecksum(resultText)) {
                throw ChecksumException.getChecksumInstance();
            }

            float left = (float)(startGuard[1] + startGuard[0]) / 2.0f;
            float right = (float)(end[1] + end[0]) / 2.0f;

            BarcodeFormat format = this.getBarcodeFormat();
            ResultPoint leftPoint = new ResultPoint(left, (float) rowNumber);
            ResultPoint rightPoint = new ResultPoint(right, (float) rowNumber);
            Result decodeResult = new Result(resultText, null, new ResultPoint[]{leftPoint, rightPoint}, format);

            int extensionLength = 0;

            try {
                // The extension is optional. Any ReaderException leaves extensionLength at 0 and
                // adds no metadata.
                Result extensionResult = this.extensionReader.decodeRow(rowNumber, row, end[1]);
                decodeResult.putMetadata(ResultMetadataType.UPC_EAN_EXTENSION, extensionResult.getText());
                decodeResult.putAllMetadata(extensionResult.getResultMetadata());
                decodeResult.addResultPoints(extensionResult.getResultPoints());
                String extensionText = extensionResult.getText();
                extensionLength = extensionText.length();
            } catch (ReaderException ignored) {
            }

            int [] allowedExtensions = null;

            if (hints != null) {
                allowedExtensions = (int[]) hints.get(DecodeHintType.ALLOWED_EAN_EXTENSIONS);
            }
            
            // When this hint is given, the extension length must match one of the listed values. A
            // missing extension counts as length 0, so a list without 0 rejects barcodes that have
            // none, and an empty list rejects every row.
            if (allowedExtensions != null) {
                int[] extensions = allowedExtensions;
                int length = allowedExtensions.length;

                boolean valid = false;
                int index = 0;

                while (true) {

                    if (index >= length) {
                        break;
                    }

                    int allowed = extensions[index];
                    if (extensionLength == allowed) {
                        valid = true;
                        break;
                    }
                    ++index;
                }
                
                if (! valid) {
                    throw NotFoundException.getNotFoundInstance();

                }
            }

            // The country lookup runs only for these two formats. A null result adds no metadata.
            if (format == BarcodeFormat.EAN_13 || format == BarcodeFormat.UPC_A) {
                String countryID = this.countryLookup.lookupCountryIdentifier(resultText);

                if (countryID != null) {
                    decodeResult.putMetadata(ResultMetadataType.POSSIBLE_COUNTRY, countryID);
                }
            }

            return decodeResult;

        } else {
            throw NotFoundException.getNotFoundInstance();
        }
    }


    abstract BarcodeFormat getBarcodeFormat();
}
