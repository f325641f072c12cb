/*
 * Picks a charset name for raw bytes. A CHARACTER_SET entry in the decode hints wins outright.
 * Otherwise one pass over the bytes tests them against UTF-8, ISO-8859-1 and Shift_JIS rules at
 * once, dropping each candidate at its first violation while gathering counts. A fixed order of
 * checks then weighs those counts, and whether the platform default charset is Japanese, falling
 * back to the default charset's name when no candidate survives.
 */
package app.codec;

import com.google.zxing.DecodeHintType;
import java.nio.charset.Charset;
import java.util.Map;

/** Guesses the charset of a byte array, unless a character-set hint is given. */
public abstract class EncodingDetector {

  private static final String defaultCharsetName = Charset.defaultCharset().name();
  /**
   * Evaluated once at class load; when the platform default is SJIS or EUC_JP, any input that
   * stays valid Shift_JIS and fails the UTF-8 return is reported as SJIS.
   */
  private static final boolean japaneseDefaultCharset = "SJIS".equalsIgnoreCase(defaultCharsetName) || "EUC_JP".equalsIgnoreCase(defaultCharsetName);

  public static String guessEncoding(byte[] bytes, Map hints) {
    if (hints != null) {
        DecodeHintType characterSetKey = DecodeHintType.CHARACTER_SET;
      if (hints.containsKey(characterSetKey)) {
        // The hint's value is returned through toString without any check, and the bytes are not
        // examined.
        return hints.get(characterSetKey).toString();
      }
    }

    int length = bytes.length;
    boolean canBeISO88591 = true;
    boolean canBeShiftJIS = true;
    boolean canBeUTF8 = true;

    int utf8BytesLeft = 0;
    int maybeDoubleByteCount = 0;
    int maybeSingleByteKatakanaCount = 0;
    int maybeDoubleByteKatakanaCount = 0;
    int maybeDoubleByteKanjiCount = 0;
    int latin1Count = 0;
    boolean hasBOM = length > 3 && bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB && bytes[2] == (byte) 0xBF;
    int maxByte2 = 0;
    int maxByte3 = 0;
    int maxByte4 = 0;
    int maxDoubleByteKatakanaRun = 0;
    int maxDoubleByteKanjiRun = 0;

    // The scan stops early once all three candidates have been ruled out.
    for (int i = 0; i < length && (canBeISO88591 || canBeShiftJIS || canBeUTF8); i++) {

      int value = bytes[i] & 0xFF;

      // UTF-8 stuff
      if (canBeUTF8) {
        int highBits = value & 0x80;
        if (utf8BytesLeft > 0) {
          if (highBits != 0x80) {
            canBeUTF8 = false;
          }
          utf8BytesLeft--;

        } else if (highBits != 0) {

          // A lead byte with top bits 10 can only be a continuation, so it rules UTF-8 out.
          // Otherwise each further leading 1 bit adds one expected continuation byte: 0xE3 (1110
          // 0011) sets utf8BytesLeft to 2 and counts one three-byte sequence in maxByte3.
          if ((value & 0x40) == 0) {
            canBeUTF8 = false;

          } else {
            utf8BytesLeft++;

            if ((value & 0x20) == 0) {
              maxByte2++;

            } else {
              utf8BytesLeft++;

              if ((value & 0x10) == 0) {
                maxByte3++;

              } else {
                utf8BytesLeft++;

                if ((value & 0x08) == 0) {
                  maxByte4++;
                } else {
                  // Five or more leading 1 bits cannot start a UTF-8 sequence.
                  canBeUTF8 = false;
                }
              }
            }

          }
        }

      }

      // ISO-8859-1 stuff
      if (canBeISO88591) {
        // Bytes 0x80 to 0x9F are control codes in ISO-8859-1 and rule it out; latin1Count tallies
        // 0xA0 to 0xBF plus 0xD7 and 0xF7.
        if (value > 0x7F && value < 0xA0) {
          canBeISO88591 = false;

        } else if (value > 0x9F) {
          if (value < 0xC0 || value == 0xD7 || value == 0xF7) {
            latin1Count++;
          }
        }
      }

      // Shift_JIS stuff
      if (canBeShiftJIS) {
        // After a Shift_JIS lead byte, the next byte must be a trail byte in 0x40 to 0xFC other
        // than 0x7F.
        if (maybeDoubleByteCount > 0) {
          if (value < 0x40 || value == 0x7F || value > 0xFC) {
            canBeShiftJIS = false;
          } else {
            maybeDoubleByteCount--;
          }

        } else if (value == 0x80 || value == 0xA0 || value > 0xEF) {
          canBeShiftJIS = false;

        } else if (value > 0xA0 && value < 0xE0) {
          maybeSingleByteKatakanaCount++;
          maybeDoubleByteKatakanaCount++;

          if (maybeDoubleByteKatakanaCount > maxDoubleByteKatakanaRun) {
            maxDoubleByteKatakanaRun = maybeDoubleByteKatakanaCount;
          }

          maybeDoubleByteKanjiCount = 0;

        } else if (value > 0x7F) {
          maybeDoubleByteCount++;
          maybeDoubleByteKanjiCount++;

          if (maybeDoubleByteKanjiCount > maxDoubleByteKanjiRun) {
            maxDoubleByteKanjiRun = maybeDoubleByteKanjiCount;
          }

          maybeDoubleByteKatakanaCount = 0;

        } else {
          maybeDoubleByteKatakanaCount = 0;
          maybeDoubleByteKanjiCount = 0;
        }
      }
    }

    // A sequence cut off by the end of the data rules out both multi-byte encodings.
    if (canBeUTF8 && utf8BytesLeft > 0) {
      canBeUTF8 = false;
    }
    if (canBeShiftJIS && maybeDoubleByteCount > 0) {
      canBeShiftJIS = false;
    }

    if (canBeUTF8 && (hasBOM || maxByte2 + maxByte3 + maxByte4 > 0)) {
      return "UTF8";
    }
    if (canBeShiftJIS && (japaneseDefaultCharset || maxDoubleByteKatakanaRun >= 3 || 
        maxDoubleByteKanjiRun >= 3)) {
      return "SJIS";
    }
    // When both single-byte readings survive, SJIS wins if exactly two katakana bytes form one
    // run, or if high Latin-1 bytes make up a tenth of the data. For example, 2 such bytes in 20
    // gives 20 >= 20. An empty array also lands here, with 0 >= 0, and yields SJIS.
    if (canBeISO88591 && canBeShiftJIS) {
      return (maybeSingleByteKatakanaCount == 2 && maxDoubleByteKatakanaRun == 2) || latin1Count * 10 >= length ? "SJIS" : "ISO8859_1";
    }
    if (canBeISO88591) {
      return "ISO8859_1";
    }
    if (canBeShiftJIS) {
      return "SJIS";
    }
    if (canBeUTF8) {
      return "UTF8";
    }
    return defaultCharsetName;
  }

}
