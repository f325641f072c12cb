/*
 * Packs a non-empty list of paired 12-bit values into a BitArray, most significant bit first: the
 * first block contributes only its right value, and each later block its left value and then its
 * right value when present.
 */
package codec;

import java.util.List;

import com.google.zxing.common.BitArray;

abstract class BitPacker {

    static BitArray encode(List list) {

        // Length is 12 bits per written value; with three blocks and no right value in the last,
        // 12*(3*2-1)=60, minus 12 gives 48 = 12 + 24 + 12.
        int bit = 12 * (list.size() * 2 - 1);
        if (((PackedBlock) list.get(list.size() - 1)).getRight() == null) {
            bit -= 12;
        }

        BitArray bitArray = new BitArray(bit);
        int i = 0;

        int bitMask;
        int i1;
        int firstBlockInt = ((PackedBlock)list.get(0)).getRight().getValue();
        for(i1 = 12 - 1; i1 >= 0; --i1) {
            if ((1 << i1 & firstBlockInt) != 0) {
                bitArray.set(i);
            }

            ++i;
        }

        // bitMask serves as the block index here, starting at the second block.
        for(bitMask = 1; bitMask < list.size(); ++bitMask) {
            PackedBlock packedBlock = (PackedBlock)list.get(bitMask);
            int packedBlockInt = packedBlock.getLeft().getValue();

            for(i1 = 12 - 1; i1 >= 0; --i1) {
                if ((1 << i1 & packedBlockInt) != 0) {
                    bitArray.set(i);
                }

                ++i;
            }

            if (packedBlock.getRight() != null) {
                packedBlockInt = packedBlock.getRight().getValue();

                for(i1 = 12 - 1; i1 >= 0; --i1) {
                    if ((1 << i1 & packedBlockInt) != 0) {
                        bitArray.set(i);
                    }

                    ++i;
                }
            }
        }

        return bitArray;
    }
}
