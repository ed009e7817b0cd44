package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationKey;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Arrays;

/**
 * {@code JapaneseComparator} class compares two strings based on ms932.
 */
class JapaneseComparator implements SASStringComparator {

  static final String CHARSET = "ms932"; // microsoft windows codepage 932

  private static final Charset cs = Charset.forName(CHARSET);
  /**
   * The encoder keeps state between calls, so one instance must not be used from several threads
   * at once.
   */
  private final CharsetEncoder ce;

  JapaneseComparator() {

    // Check that microsoft windows codepage 932 is available.
    //

    if (cs == null) {
      throw new UnsupportedCharsetException(CHARSET);
    }

    ce = cs.newEncoder();
    // Unmappable characters become the encoder's replacement bytes, so two strings that differ
    // only in unmappable characters compare as equal.
    ce.onUnmappableCharacter(CodingErrorAction.REPLACE);
  }

  /**
   * Compares its two arguments for order. A null argument sorts before any string.
   *
   * @param o1 the first object to be compared
   * @param o2 the second object to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   * @throws IllegalArgumentException if a non-null argument is not a string
   */
  @Override
  public int compare(Object o1, Object o2) {
    // Null sorts before any string. A non-string still throws, even when the other argument is
    // null.
    if (o1 == null) {
      if (o2 == null) return 0;

      if (o2 instanceof String) return -1;

      throw new IllegalArgumentException();
    }

    if (o2 == null) {
      if (o1 instanceof String) return 1;

      throw new IllegalArgumentException();
    }

    // Returns only -1, 0 or 1, never a distance.
    if ((o1 instanceof String) && (o2 instanceof String)) return compareImpl((String) o1, (String) o2);

    throw new IllegalArgumentException();
  }

  /**
   * Compares its two arguments for order. A null string sorts before any other string.
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   */
  public int compare(String s1, String s2) {
    if (s1 == null) {
      if (s2 == null) return 0;

      return -1;
    }

    if (s2 == null) return 1;

    return compareImpl(s1, s2);
  }

  /**
   * Indicates whether the two strings have the same ms932 encoding. Two null strings are equal; a
   * null string is never equal to a non-null one.
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return true if both are equal, false if not equal
   */
  public boolean equals(String s1, String s2) {
    if (s1 == null) {
      if (s2 == null) return true;

      return false;
    }

    if (s2 == null) return false;

    // Equality means identical ms932 bytes, the same test compareImpl uses when it returns 0.
    return Arrays.equals(convert(s1), convert(s2));
  }

  /**
   * Byte-wise comparison of the ms932 encodings. When one encoding is a prefix of the other, the
   * shorter one sorts first.
   */
  private int compareImpl(String s1, String s2) {
    byte[] c1 = convert(s1);
    byte[] c2 = convert(s2);

    int len = c1.length;
    if (c2.length < len) len = c2.length;

    for (int i = 0; i < len; i++)
      if (c1[i] != c2[i]) {

        // Treat the bytes as unsigned values.
        //

        int int1 = c1[i];
        // Java bytes are signed; adding 256 maps them to 0..255. For example, -127 becomes 129, so
        // it sorts after every byte in 0..127.
        if (int1 < 0) int1 = 255 + int1 + 1;

        int int2 = c2[i];
        if (int2 < 0) int2 = 255 + int2 + 1;

        if (int1 < int2) return -1;
        return 1;
      }

    if (c1.length < c2.length) return -1;

    if (c1.length > c2.length) return 1;

    return 0;
  }

  // Encodes the string in ms932, ended by one zero byte as a collation key needs; null or empty
  // strings become that zero byte alone.
  //

  private byte[] convert(String s) {
    // "" and null both become {0}, so "" is equal to a string holding only U+0000.
    if (s == null || s.length() == 0) return new byte[] {0};

    try {
      // Malformed input, such as an unpaired surrogate, is still reported and lands in the catch,
      // which switches to the platform encoding.
      ByteBuffer bb = ce.encode(CharBuffer.wrap(s));
      ce.flush(bb);

      return Arrays.copyOf(bb.array(), bb.limit() + 1);
    } catch (Exception e) {
      // fall back to the platform default encoding
    }

    return s.getBytes();
  }

  /**
   * Gets the collation key for the string.
   *
   * @param s String for which a key is to be derived.
   * @return CollationKey for the given String
   */
  public CollationKey getCollationKey(String s) {
    // The key bytes are the same ms932 bytes that compareImpl orders. A null string gets the {0}
    // placeholder bytes.
    return new CollationKey(s, convert(s));
  }
}
