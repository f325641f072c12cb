/*
 * Checks that EncodingDetector names the charset from the bytes alone when no hints are given, and
 * that a CHARACTER_SET hint is returned as given, whatever the bytes hold.
 */
package app.codec;

import static org.junit.Assert.assertEquals;

import com.google.zxing.DecodeHintType;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;

public class EncodingDetectorTest {

    @Test
    public void guessesFromTheBytesUnlessHinted() {
        assertEquals("UTF8", EncodingDetector.guessEncoding("café".getBytes(StandardCharsets.UTF_8), null));
        assertEquals("ISO8859_1", EncodingDetector.guessEncoding("café".getBytes(StandardCharsets.ISO_8859_1), null));
        assertEquals("UTF-16", EncodingDetector.guessEncoding(new byte[] {(byte) 0xC3, (byte) 0xA9},
                Collections.singletonMap(DecodeHintType.CHARACTER_SET, "UTF-16")));
    }
}
