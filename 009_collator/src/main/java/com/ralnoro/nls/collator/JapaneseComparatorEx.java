package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationKey;

/**
 * Adds a null check to getCollationKey; equals keeps the superclass null rules.
 */
class JapaneseComparatorEx extends JapaneseComparator {

  JapaneseComparatorEx() {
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
    // Same null rules as JapaneseComparator.equals; non-null strings compare by ms932 bytes.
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
    // Without this check, super would build a key from the {0} placeholder for null.
    if (s == null) {
      return (null);
    }
    return (super.getCollationKey(s));
  }
}
