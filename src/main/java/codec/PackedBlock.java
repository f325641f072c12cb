package codec;

import com.google.zxing.oned.rss.DataCharacter;

/**
 * A pair of 12-bit characters packed by {@link BitPacker}; the right one may be null in the last
 * pair.
 */
final class PackedBlock {
    private final DataCharacter left;
    private final DataCharacter right;

    PackedBlock(DataCharacter left, DataCharacter right) {
        this.left = left;
        this.right = right;
    }

    DataCharacter getLeft() {
        return this.left;
    }

    DataCharacter getRight() {
        return this.right;
    }
}
