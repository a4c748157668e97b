/*
 * Provides hex digit helpers and a UTF-8 scanner over raw bytes. decodeHexDigit maps a hex
 * character to its value. utf8OffsetToCharIndex walks the bytes one code point at a time, counting
 * code points and UTF-16 chars together until it reaches the requested code point. writeSegment
 * copies a slice of a ByteString's data into an okio Buffer, and hexValueOf and validUtf8CharIndex
 * only delegate.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import okio.Buffer;
import okio.ByteString;

public final class Utf8HexKt {
  /**
   * Lowercase digits indexed by value from 0 to 15. getHexDigits hands out this same array, so a
   * write to it affects every caller.
   */
  public static final char[] HEX_DIGITS;

  static {
    char[] digits = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
    HEX_DIGITS = digits;
  }

  /**
   * Writes byteCount bytes, starting at offset, from the ByteString's data into buffer. No bounds
   * are checked here; that is left to Buffer.write.
   */
  public static final void writeSegment(ByteString $this$commonWrite, Buffer buffer, int offset, int byteCount) {
    Intrinsics.checkNotNullParameter($this$commonWrite, "$this$commonWrite");
    Intrinsics.checkNotNullParameter(buffer, "buffer");

    buffer.write($this$commonWrite.getData$okio(), offset, byteCount);
  }

  /**
   * Accepts both letter cases: '7' gives 7, 'c' gives 99 - 97 + 10 = 12, and 'C' gives 67 - 65 +
   * 10 = 12. Any other character throws IllegalArgumentException.
   */
  public static final int decodeHexDigit(char value) {
    if ('0' <= value && '9' >= value) {
      return value - 48;
    } else {
      if ('a' <= value && 'f' >= value) {
        return value - 97 + 10;
      } else if ('A' <= value && 'F' >= value) {
        return value - 65 + 10;
      } else {
        throw new IllegalArgumentException("Unexpected hex digit: " + value);
      }
    }
  }

  public static final char[] getHexDigits() {
    return HEX_DIGITS;
  }

  /**
   * Maps a code point index within UTF-8 bytes to a UTF-16 char index. Returns -1 when the bytes
   * are malformed or contain control characters before that code point.
   */
  public static final int utf8OffsetToCharIndex(byte[] bytes, int codePointIndex) {
    // Example: for the bytes 61 C3 A9 and codePointIndex 1, 'a' adds one char, the C3 A9 pair is
    // reached with count 1, and the method returns charIndex 1.
    int length = bytes.length;
    // byteIndex walks the input, charIndex counts UTF-16 units so far, and count counts code
    // points so far.
    int byteIndex = 0;
    int charIndex = 0;
    int count = 0;
outer:
    while (byteIndex < length) {
      byte b0 = bytes[byteIndex];
      if (b0 >= 0) {
        // Single byte: consume it together with the run of single bytes that follows.
        int next = count + 1;
        // The target check comes before the control check, so a control character at exactly
        // codePointIndex still yields its index.
        if (count == codePointIndex) {
          return charIndex;
        }

        // Control values other than newline (10) and carriage return (13) end the scan with -1.
        if (b0 != 10 && b0 != 13 && (b0 >= 0 && 31 >= b0 || 127 <= b0 && 159 >= b0) || b0 == 65533) {
          return -1;
        }

        charIndex += b0 < 65536 ? 1 : 2;
        byteIndex++;
        // Consumes a run of further ASCII bytes. At the end of input, or at a negative byte (high
        // bit set), control returns to the outer loop with count already advanced.
        while (true) {
          count = next;
          if (byteIndex >= length || bytes[byteIndex] < 0) {
            continue outer;
          }
          int following = byteIndex + 1;
          byte b1 = bytes[byteIndex];
          next = count + 1;
          if (count == codePointIndex) {
            return charIndex;
          }

          if (b1 != 10 && b1 != 13 && (b1 >= 0 && 31 >= b1 || 127 <= b1 && 159 >= b1) || b1 == 65533) {
            return -1;
          }

          charIndex += b1 < 65536 ? 1 : 2;
          byteIndex = following;
        }
      }

      int next;
      // A lead byte of the form 110xxxxx shifts to -2 here. For example, 0xC3 as a signed byte is
      // -61, and -61 >> 5 is -2.
      if (b0 >> 5 == -2) {
        int following = byteIndex + 1;
        if (length <= following) {
          // A truncated or malformed sequence stops the scan, returning the current charIndex if
          // this is the requested code point and -1 otherwise.
          return count == codePointIndex ? charIndex : -1;
        }

        byte b1 = bytes[byteIndex];
        byte b2 = bytes[following];
        if ((b2 & 0xc0) != 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        // For bytes C3 A9, with b1 = -61 and b2 = -87, this gives 233. A result below 128 is an
        // overlong form and is rejected next.
        int codePoint = b2 ^ 0xf80 ^ b1 << 6;
        if (codePoint < 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        next = count + 1;
        if (count == codePointIndex) {
          return charIndex;
        }

        // Two-byte code points from 128 to 159 fall in the control range and return -1.
        if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
          return -1;
        }

        charIndex += codePoint < 65536 ? 1 : 2;
        Unit unit = Unit.INSTANCE;
        byteIndex += 2;
      } else if (b0 >> 4 == -2) {
        int following = byteIndex + 2;
        if (length <= following) {
          return count == codePointIndex ? charIndex : -1;
        }

        byte b1 = bytes[byteIndex];
        byte b2 = bytes[byteIndex + 1];
        if ((b2 & 0xc0) != 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        byte b3 = bytes[following];
        if ((b3 & 0xc0) != 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        int codePoint = b3 ^ 0xfffe1f80 ^ b2 << 6 ^ b1 << 12;
        // In the three-byte form, results below 2048 (overlong) or from 55296 to 57343 (the UTF-16
        // surrogate range) are treated as malformed.
        if (codePoint < 2048) {
          return count == codePointIndex ? charIndex : -1;
        }

        if (55296 <= codePoint && 57343 >= codePoint) {
          return count == codePointIndex ? charIndex : -1;
        }

        next = count + 1;
        if (count == codePointIndex) {
          return charIndex;
        }

        if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
          return -1;
        }

        charIndex += codePoint < 65536 ? 1 : 2;
        Unit unit = Unit.INSTANCE;
        byteIndex += 3;
      } else {
        // A lead byte that matches none of the one-, two-, three- or four-byte patterns is
        // malformed. A lone continuation byte is one example: 0x80 shifts to -4, -8 and -16.
        if (b0 >> 3 != -2) {
          return count == codePointIndex ? charIndex : -1;
        }

        int following = byteIndex + 3;
        if (length <= following) {
          return count == codePointIndex ? charIndex : -1;
        }

        byte b1 = bytes[byteIndex];
        byte b2 = bytes[byteIndex + 1];
        if ((b2 & 0xc0) != 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        byte b3 = bytes[byteIndex + 2];
        if ((b3 & 0xc0) != 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        byte b4 = bytes[following];
        if ((b4 & 0xc0) != 128) {
          return count == codePointIndex ? charIndex : -1;
        }

        int codePoint = b4 ^ 0x381f80 ^ b3 << 6 ^ b2 << 12 ^ b1 << 18;
        // In the four-byte form, results above 1114111 (the highest code point), in the surrogate
        // range, or below 65536 (overlong) are treated as malformed.
        if (codePoint > 1114111) {
          return count == codePointIndex ? charIndex : -1;
        }

        if (55296 <= codePoint && 57343 >= codePoint) {
          return count == codePointIndex ? charIndex : -1;
        }

        if (codePoint < 65536) {
          return count == codePointIndex ? charIndex : -1;
        }

        next = count + 1;
        if (count == codePointIndex) {
          return charIndex;
        }

        if (codePoint != 10 && codePoint != 13 && (codePoint >= 0 && 31 >= codePoint || 127 <= codePoint && 159 >= codePoint) || codePoint == 65533) {
          return -1;
        }

        // Every four-byte code point here is at least 65536, so this always adds a surrogate pair
        // of 2 chars.
        charIndex += codePoint < 65536 ? 1 : 2;
        Unit unit = Unit.INSTANCE;
        byteIndex += 4;
      }

      count = next;
    }

    // Running off the end returns the total UTF-16 length. For example, an index of 5 on the bytes
    // of "ab" returns 2.
    return charIndex;
  }

  public static final int validUtf8CharIndex(byte[] bytes, int index) {
    return utf8OffsetToCharIndex(bytes, index);
  }

  public static final int hexValueOf(char c) {
    return decodeHexDigit(c);
  }
}
