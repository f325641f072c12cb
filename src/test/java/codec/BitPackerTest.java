/*
 * Packs the values 0x801 and 0x001 into 24 bits, twelve each and highest bit first: 100000000001
 * then 000000000001. The null half of each block adds no bits.
 */
package codec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.common.BitArray;
import com.google.zxing.oned.rss.DataCharacter;

import java.util.Arrays;

import org.junit.Test;

public class BitPackerTest {

    @Test
    public void packsTwelveBitValuesMostSignificantFirst() {
        BitArray bits = BitPacker.encode(Arrays.asList(
                new PackedBlock(null, new DataCharacter(0x801, 0)),
                new PackedBlock(new DataCharacter(0x001, 0), null)));
        assertEquals(24, bits.getSize());
        assertEquals(" X....... ...X.... .......X", bits.toString());
    }
}
