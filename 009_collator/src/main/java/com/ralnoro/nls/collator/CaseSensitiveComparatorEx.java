package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationKey;

/**
 * Same as CaseSensitiveComparator except that equals and getCollationKey accept null. compare
 * still throws on null.
 */
class CaseSensitiveComparatorEx extends CaseSensitiveComparator {

  CaseSensitiveComparatorEx() {
    super();
  }

  /**
   * Indicates whether the two strings are equal. Two null strings are equal; a null string is never
   * equal to a non-null one.
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return true if both are equal, false if not equal
   */
  public boolean equals(String s1, String s2) {
    // Nulls are settled here because super.equals throws IllegalArgumentException on null.
    if (s1 == null && s2 == null) {
      return (true);
    } else if ((s1 == null) || (s2 == null)) {
      return (false);
    }
    return (super.equals(s1, s2));
  }

  /**
   * Get the collation key that represents this string.
   *
   * @param s the string to collate
   * @return the collation key or null if the string is null
   */
  public CollationKey getCollationKey(String s) {
    // The superclass would pass null on to the ICU collator; here null simply has no key.
    if (s == null) {
      return (null);
    }
    return (super.getCollationKey(s));
  }
}
