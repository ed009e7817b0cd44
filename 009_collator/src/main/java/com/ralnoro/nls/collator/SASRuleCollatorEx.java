package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationElementIterator;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.RawCollationKey;

import java.util.Locale;

/**
 * A collator that accepts null strings: <CODE>equals</CODE> treats two nulls as equal, and
 * <CODE>getCollationKey</CODE>, <CODE>getCollationElementIterator</CODE> and
 * <CODE>getRawCollationKey</CODE> return null for a null string.
 */
class SASRuleCollatorEx extends SASRuleCollator {

  /**
   * Each constructor matches a SASRuleCollator constructor and adds no settings of its own.
   */
  SASRuleCollatorEx() {
    super();
  }

  SASRuleCollatorEx(Locale l) {
    super(l);
  }

  SASRuleCollatorEx(String expr) throws Exception {
    super(expr);
  }

  SASRuleCollatorEx(Locale l, String expr) throws Exception {
    super(l, expr);
  }

  /**
   * Compares two strings for equality by collation. Two null strings are equal; a null string is
   * never equal to a non-null one.
   *
   * @param s1 The first String to compare
   * @param s2 Another String to compare to the first
   * @return true if strings are equal, false otherwise
   */
  public boolean equals(String s1, String s2) {
    // Nulls are settled here, so a null string never reaches the collator.
    if (s1 == null && s2 == null) {
      return (true);
    } else if ((s1 == null) || (s2 == null)) {
      return (false);
    }
    // Calls compare(String, String), so the result follows the current strength; at SECONDARY, "a"
    // equals "A".
    return (compare(s1, s2) == 0);
  }

  /**
   * Get the collation key that represents this string.
   *
   * @param s the string to collate
   * @return the collation key or null if the string is null
   */
  public CollationKey getCollationKey(String s) {
    if (s == null)
      return (null);
    return (super.getCollationKey(s));
  }

  /**
   * Returns the CollationElementIterator for the given String.
   *
   * @param source the string to be collated
   */
  public CollationElementIterator getCollationElementIterator(String source) {
    // Null gives no iterator instead of being passed on to ICU.
    if (source == null)
      return (null);
    return (super.getCollationElementIterator(source));
  }

  /**
   * Return a RawCollationKey from a string and a supplied raw key.
   *
   * @param source the source string
   */
  public RawCollationKey getRawCollationKey(String source, RawCollationKey key) {
    // For a null source the supplied key is returned untouched and null is returned instead.
    if (source == null)
      return (null);
    return (super.getRawCollationKey(source, key));
  }
}
