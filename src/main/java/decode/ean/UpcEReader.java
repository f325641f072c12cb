/*
 * Decodes UPC-E rows. decodeMiddle reads six digits, matching each against both plain and reversed
 * width patterns, and records which digits were reversed as a six-bit mask. appendNumSysAndCheck
 * then uses that mask with upceParityPatterns to add a leading number-system digit and a trailing
 * check digit. The base reader calls the steps in order: start guard, decodeMiddle, findEndGuard,
 * then checkChecksum. Before the check runs, convertUpceToUpcA expands the eight-character text to
 * twelve characters, and the inherited check works on that form.
 */
package decode.ean;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import app.codec.BitArray;

/**
 * Implements decoding of the UPC-E format.
 */
public final class UpcEReader extends UpcEanReader {

    /**
     * Six runs of equal width; findEndGuard searches for them starting from a white run.
     */
    private static final int[] upceEndPattern = {1, 1, 1, 1, 1, 1};

    /**
     * See {@link #lAndGPatterns}; these values similarly represent patterns of
     * even-odd parity encodings of digits that imply both the number system (0 or 1)
     * used, and the check digit.
     */
    static final int[] upceParityLookup = {0x38, 0x34, 0x32, 0x31, 0x2C, 0x26, 0x23, 0x2A, 0x29, 0x25};

    /**
     * Indexed first by number system (0 or 1), then by check digit; appendNumSysAndCheck scans row
     * 0 before row 1.
     */
    private static final int[][] upceParityPatterns = {
        upceParityLookup,
        new int[] {0x07, 0x0B, 0x0D, 0x0E, 0x13, 0x19, 0x1C, 0x15, 0x16, 0x1A}};

    /**
     * Holds one slot per bar or space of a digit, matching the four widths in each lAndGPatterns
     * entry; every decodeMiddle call on this reader reuses it.
     */
    private final int[] counters = new int[4];

    @Override
    protected boolean checkChecksum(String sbOrg) throws FormatException {
        // The eight-character UPC-E text is expanded first, so the inherited check runs over the
        // twelve-character form.
        return super.checkChecksum(convertUpceToUpcA(sbOrg));
    }

    @Override
    protected int[] findEndGuard(BitArray row, int rowOffset) throws NotFoundException {
        return findGuardPattern(row, rowOffset, true, upceEndPattern);
    }

    /**
     * Needs at least eight characters: number system, six digits, check digit. Shorter input makes
     * getChars or charAt throw. For example, in "01234565" the six digits end in '6', so the
     * default branch runs and the result is "012345000065".
     */
    public static String convertUpceToUpcA(String upce) {
        char [] upceChars = new char[6];
        upce.getChars(1, 7, upceChars, 0);

        StringBuilder result = new StringBuilder(12);
        result.append(upce.charAt(0));

        char lastChar = upceChars[5];
        // The sixth digit decides where the run of zeros goes; e.g. "01234505" ends its digits in
        // '0' and gives "0" + "12" + "0" + "0000" + "345" + "5" = "012000003455".
        switch (lastChar) {
            case '0':
            case '1':
            case '2':
                result.append(upceChars, 0, 2);
                result.append(lastChar);
                result.append("0000");
                result.append(upceChars, 2, 3);
                break;
            case '3':
                result.append(upceChars, 0, 3);
                result.append("00000");
                result.append(upceChars, 3, 2);
                break;
            case '4':
                result.append(upceChars, 0, 4);
                result.append("00000");
                result.append(upceChars[4]);
                break;
            default:
                result.append(upceChars, 0, 5);
                result.append("0000");
                result.append(lastChar);
                break;
        }

        // The check digit is copied unchanged, so every branch yields twelve characters.
        result.append(upce.charAt(7));
        return result.toString();
    }

    /**
     * The first match wins, and adding 48 turns 0..9 into '0'..'9'. The number system is inserted
     * at the front and the check digit appended, so six digits become eight characters. If neither
     * row matches, NotFoundException is thrown.
     */
    private static void appendNumSysAndCheck(StringBuilder resultString, int lgPatternFound) throws NotFoundException {
        for(int numSys = 0; numSys <= 1; ++numSys) {
            for(int d = 0; d < 10; ++d) {
                if (lgPatternFound == upceParityPatterns[numSys][d]) {
                    resultString.insert(0, (char)(numSys + 48));
                    resultString.append((char)(d + 48));
                    return;
                }
            }
        }
        throw NotFoundException.getNotFoundInstance();
    }

    @Override
    protected int decodeMiddle(BitArray row, int[] startRange, StringBuilder resultString) throws NotFoundException {
        int[] counters = this.counters;
        // Zeroed here because the counters array is shared across calls on this reader.
        counters[0] = 0;
        counters[1] = 0;
        counters[2] = 0;
        counters[3] = 0;

        int end = row.getSize();
        int rowOffset = startRange[1];
        int lgPatternFound = 0;

        // Stops early if the offset reaches the end of the row, in which case fewer than six
        // digits are appended.
        for (int x = 0; x < 6 && rowOffset < end; ++x) {
            int bestMatch = decodeDigit(row, counters, rowOffset, lAndGPatterns);

            // decodeDigit returns an index 0..19 into lAndGPatterns; indices 10..19 are the
            // reversed forms, so modulo 10 gives the digit either way.
            int digit = bestMatch % 10;
            char digitChar = (char)(digit + 48);
            resultString.append(digitChar);


            // Moves the offset past the four measured runs to the start of the next digit.
            for (int count : counters) {
                rowOffset += count;
            }
            // a reversed pattern marks this position in the parity bits
            if (bestMatch >= 10) {
                // Digit x sets bit 5 - x, so the first digit is the most significant; if only the
                // first and third digits are reversed, the mask is 32 | 8 = 40.
                lgPatternFound |= 1 << (5 - x);
            }
        }

        appendNumSysAndCheck(resultString, lgPatternFound);
        return rowOffset;
    }

    @Override
    BarcodeFormat getBarcodeFormat() {
        return BarcodeFormat.UPC_E;
    }

}
