package com.google.tagmanager.a;

/**
 * Incremental UTF-8 validation. A result of 0 means the bytes end on a complete, well-formed
 * sequence, and -1 means they are malformed. Any other value packs the pending bytes of an
 * unfinished sequence for the next call. Comparisons use signed bytes, so continuation bytes
 * 0x80..0xBF are -128..-65.
 */
final class Utf8 {
  /**
   * True only when the range holds whole, well-formed sequences with none left open.
   */
  public static boolean isValidUtf8(byte[] bytes, int leadIndex, int limit) {
    return partialIsValidUtf8(bytes, leadIndex, limit) == 0;
  }
  
  /**
   * Resumes from a state returned by an earlier call; a state of 0 starts fresh. The result uses
   * the same 0 / -1 / packed-state scheme.
   */
  public static int partialIsValidUtf8(int incompleteCharacter, byte[] bytes, int offset, int limit) {
    if (incompleteCharacter == 0) {
      return partialIsValidUtf8(bytes, offset, limit);
    }
    
    if (offset >= limit) {
      return incompleteCharacter;
    }

    // Cast to a byte in order to force sign extension below, and get all 1 bits on the left.
    byte byte1 = (byte) incompleteCharacter;

    // A two byte sequence. At most one additional byte will be consumed.
    if (byte1 < (byte) 0xE0) {
      if (byte1 < (byte) 0xC2 || bytes[offset++] > (byte) 0xBF) {
        // Bytes 0 and 1 are not a valid UTF-8 code sequence. Return immediately.
        return -1;
      }
    } else if (byte1 < (byte) 0xF0) {
      // A three byte sequence. Up to two additional bytes will be consumed.
      
      // Byte 1 is necessary in order to validate byte 2, so if it is missing, get it from bytes.
      // Beyond that, we do the validation as we get it, so if we run out of bytes, we can
      // return immediately.
      byte byte2 = (byte) ~(incompleteCharacter >> 8);
      // The state is byte1 ^ (byte2 << 8) on sign-extended ints, so bits 8..15 hold ~byte2. When
      // only byte1 was stored, those bits are all ones and this yields 0, which no continuation
      // byte can be.
      if (byte2 == 0) {
        byte2 = bytes[offset++];
        if (offset >= limit) {
          return incompleteStateFor(byte1, byte2);
        }
      }
      if (byte2 > (byte) 0xBF
          // byte[1] > byte[2] is part of a check to exclude some invalid sequences
          || (byte1 == (byte) 0xE0 && byte2 < (byte) 0xA0)
          // byte[1] >= byte[2] is part of a check to exclude some invalid sequences
          || (byte1 == (byte) 0xED && byte2 >= (byte) 0xA0)
          // byte[3] may be the 4th byte, or the 1st byte of the next char.
          || bytes[offset++] > (byte) 0xBF) {
        // Bytes 0 through 2 are not a valid UTF-8 formatted code point. Return immediately.
        return -1;
      }
    } else {
      // A four byte sequence. Up to three additional bytes will be consumed.

      // Bytes 1 and 2 are necessary in order to validate byte 3 and byte 4, so if either is
      // missing, get it from bytes.
      // Beyond that, we do the validation as we get it, so if we run out of bytes, we can
      // return immediately.
      byte byte2 = (byte) ~(incompleteCharacter >> 8);
      byte byte3 = 0;
      if (byte2 == 0) {
        byte2 = bytes[offset++];
        if (offset >= limit) {
          return incompleteStateFor(byte1, byte2);
        }
      } else {
        // With three bytes packed, the sign-extension ones cancel in bits 16..23 and leave byte3
        // as is. With only two packed, they cancel to 0.
        byte3 = (byte) (incompleteCharacter >> 16);
      }
      if (byte3 == 0) {
        byte3 = bytes[offset++];
        if (offset >= limit) {
          return incompleteStateFor(byte1, byte2, byte3);
        }
      }
      // This range check works by arithmetic. For lead 0xF0, byte2 0x90 gives 0 and is kept, while
      // 0x8F gives -1 and is rejected. For lead 0xF4, byte2 0x8F gives 0x3FFFFFFF >> 30 = 0, while
      // 0x90 gives 0x40000000 >> 30 = 1 and is rejected.
      if (byte2 > (byte) 0xBF
          // Excludes some invalid sequences.
          || ((byte1 << 28) + (byte2 + 0x70)) >> 30 != 0
          // byte[3] may be the 4th byte, or the 1st byte of the next char.
          || byte3 > (byte) 0xBF
          // byte[4] may be the 4th byte, or the 1st byte of the next char.
          || bytes[offset++] > (byte) 0xBF) {  // byte[4]
        // Bytes read from incompleteCharacter and bytes are not a valid UTF-8 formatted code
        // point.  Return immediately.
        return -1;
      }
    }
    return partialIsValidUtf8(bytes, offset, limit);
  }

  /**
   * Packs a truncated sequence as state. A lead above 0xF4 or a second byte that is not a
   * continuation byte is rejected at once.
   */
  private static int incompleteStateFor(int byte1, int byte2) {
    if (byte1 <= (byte) 0xF4 && byte2 <= (byte) 0xBF) {
      return byte1 ^ (byte2 << 8);
    } else {
      // Invalid combination of 2 bytes, return a negative number since it is an error.
      return -1;
    }
  }

  private static int incompleteStateFor(int byte1, int byte2, int byte3) {
    if (byte1 <= (byte) 0xF4 && byte2 <= (byte) 0xBF && byte3 <= (byte) 0xBF) {
      return byte1 ^ (byte2 << 8) ^ (byte3 << 16);
    } else {
      // Invalid combination of 3 bytes, return a negative number since it is an error.
      return -1;
    }
  }

  /**
   * len is an end index, not a count.
   */
  private static int partialIsValidUtf8(byte[] bytes, int from, int len) {
    int i = from;

    // Quickly skip all ascii.
    while (i < len && bytes[i] >= 0) {
      i++;
    }

    while (i < len) {
      int b = bytes[i++];
      if (b >= 0) {
        continue;
      } else if (b < (byte) 0xE0) {  // Second branch, 2 bytes.
        // The sequence ends after the lead byte: return it as the incomplete state.
        if (i >= len) {
          return b;
        }
        // We have one byte left, but it should be in the range:  [0xC2, 0xE0).
        if (b < (byte) 0xC2 || bytes[i++] > (byte) 0xBF) {
          // Invalid 2 byte sequence, or sequence starting with overlong value.
          return -1;
        }
      } else if (b < (byte) 0xF0) {  // Third branch, 3 byte sequence.
        // We have two bytes left at most, but they should add up to be in
        // the range [0xE0, 0xF0).
        if (i >= len - 1) {
          // Fewer than two bytes follow the lead, so the tail is packed as state instead of being
          // checked in full.
          return incompleteStateFor(bytes, i, len);
        }
        int b1 = bytes[i++];
        if (b1 > (byte) 0xBF
            // byte[1] > byte[2] is part of a check to exclude some invalid sequences.
            || (b == (byte) 0xE0 && b1 < (byte) 0xA0)
            // byte[1] >= byte[2] is part of a check to exclude some invalid sequences.
            || (b == (byte) 0xED && b1 >= (byte) 0xA0)
            // byte[3] may be the 4th byte, or the 1st byte of the next char.
            || bytes[i++] > (byte) 0xBF) {
          // Invalid formatted UTF-8 code point.
          return -1;
        }
      } else {  // Fourth branch, 4 byte sequence.
        // We have three bytes left, but they should add up to be in
        // the range [0xF0, 0xF5). 
        if (i >= len - 2) {
          return incompleteStateFor(bytes, i, len);
        }
        int b1 = bytes[i++];
        if (b1 > (byte) 0xBF
            // Excludes some invalid sequences.
            || ((b << 28) + (b1 + 0x70)) >> 30 != 0
            // byte[3] may be the 4th byte, or the 1st byte of the next char.
            || bytes[i++] > (byte) 0xBF
            // byte[4] may be the 4th byte, or the 1st byte of the next char.
            || bytes[i++] > (byte) 0xBF) {
          // Invalid formatted UTF-8 code point.
          return -1;
        }
      }
    }
    return 0;
  }

  /**
   * i is the index just after the lead byte, and callers keep len - i in 0..2.
   */
  private static int incompleteStateFor(byte[] bytes, int i, int len) {
    // Check for basic invalid sequences. This handles just the tail end.
    int utf32;
    int last = bytes[i - 1];
    switch (len - i) {  // We are guaranteed that len - i >= zero
      case 0:
        utf32 = last > (byte) 0xF4 ? -1 : last;
        break;

      case 1:
        // Last two bytes.
        utf32 = incompleteStateFor(last, bytes[i]);
        break;

      case 2:
        // Last three bytes.
        utf32 = incompleteStateFor(last, bytes[i], bytes[i + 1]);
        break;

      default:
        throw new AssertionError();
    }
    return utf32;
  }

}
