/*
 * Reads codeword bytes from an image with BitMatrixParser, corrects them block by block through
 * rsDecoder, and passes the joined data bytes with a mode value to BarcodeParser.parse. The first
 * block must be corrected before the mode is read, because the mode sets the size of the second
 * block.
 */
package app.barcode;

import c7.d_2;
import c7.f_2;

import app.codec.b_2;
import app.codec.e_2;

import java.util.Map;

public final class BarcodeDecoder {

    private final l7.c_2 rsDecoder;

    public BarcodeDecoder() {
        rsDecoder = new l7.c_2(l7.a_2.o);
    }

    /**
     * Corrects the dataSize + ecSize bytes from offset in place; interleave 0 takes every byte, 1
     * only even positions and 2 only odd positions.
     */
    private void decodeBlock(byte[] bytes, int offset, int dataSize,
            int ecSize, int interleave) throws d_2 {

        int interleaveMultiplier = 1;
        if (interleave == 0) {
            interleaveMultiplier = 1;
        } else {
            interleaveMultiplier = 2;
        }

        // Interleaving halves the block, e.g. 84 + 40 = 124 bytes gives a 62-entry array.
        int[] codeblockData = new int[(dataSize + ecSize) / interleaveMultiplier];

        for (int i = 0; i < dataSize + ecSize; i++) {
            if (interleave == 0 || i % 2 == (interleave - 1)) {
                codeblockData[i / interleaveMultiplier] = bytes[i + offset] & 0xff;
            }
        }

        try {
            // The check-byte count is halved the same way, so 40 check bytes give 20 per half.
            rsDecoder.a(codeblockData, ecSize / interleaveMultiplier);
        } catch (l7.d_2 rse) {
            throw d_2.a();
        }

        // Only data positions are written back; check bytes keep their read values.
        for (int i = 0; i < dataSize; i++) {
            if (interleave == 0 || i % 2 == (interleave - 1)) {
                bytes[i + offset] = (byte) codeblockData[i / interleaveMultiplier];
            }
        }
    }

    public e_2 decode(b_2 image, Map hints)
            throws d_2, f_2 {
        BitMatrixParser parser = new BitMatrixParser(image);
        byte[] codewords = parser.readBytes();

        // Correct the first 10 data codewords with their 10 error-correction codewords
        decodeBlock(codewords, 0, 10, 10, 0);
        // The mode is the low four bits of the corrected first byte; modes 2 to 5 pick the block
        // sizes, and every other value throws.
        int mode = codewords[0] & 0x0f;
        int dataLength;
        switch (mode) {
        case 0:
        case 1:
            throw f_2.a();
        case 2:
        case 3:
        case 4:
            // Even and odd positions form separate blocks, so both calls are needed to cover bytes
            // 20 to 143.
            decodeBlock(codewords, 20, 84, 40, 1);
            decodeBlock(codewords, 20, 84, 40, 2);
            // Ten bytes from the first block plus the 84 data bytes here.
            dataLength = 94;
            break;
        case 5:
            decodeBlock(codewords, 20, 68, 56, 1);
            decodeBlock(codewords, 20, 68, 56, 2);
            dataLength = 78;
            break;
        default:
            throw f_2.a();
        }

        // Join the first 10 data codewords with the data from offset 20 on
        byte[] data = new byte[dataLength];
        System.arraycopy(codewords, 0, data, 0, 10);
        System.arraycopy(codewords, 20, data, 10, data.length - 10);
        return BarcodeParser.parse(data, mode);
    }
}
