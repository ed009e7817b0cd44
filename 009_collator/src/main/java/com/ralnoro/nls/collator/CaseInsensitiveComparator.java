package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RuleBasedCollator;

import java.util.Locale;

/**
 * {@code CaseInsensitiveComparator} class represents a comparator that compares two strings based on
 * the Unicode code points and ignore the case.
 */
class CaseInsensitiveComparator implements SASStringComparator {

  /**
   * Used only by getCollationKey. compare and equals use String methods, so they ignore case
   * without going through this collator.
   */
  private final RuleBasedCollator collator;

  CaseInsensitiveComparator() {
    collator = (RuleBasedCollator) Collator.getInstance(Locale.US);

    // SECONDARY strength drops case differences from keys but keeps accent differences: "a" and
    // "A" give equal keys, "a" and "á" do not.
    collator.setStrength(Collator.SECONDARY);
  }

  /**
   * Compares its two arguments for order
   *
   * @param o1 the first object to be compared
   * @param o2 the second object to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   * @throws IllegalArgumentException if an argument is null or not a string.
   */
  @Override
  public int compare(Object o1, Object o2) {
    // A null argument fails instanceof, so null and non-strings both end up in the throw below.
    // compareToIgnoreCase makes "Apple" and "apple" compare as 0.
    if ((o1 instanceof String) && (o2 instanceof String)) return ((String) o1).compareToIgnoreCase((String) o2);

    throw new IllegalArgumentException();
  }

  /**
   * Compares its two arguments for order
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   * @throws IllegalArgumentException if the arg1 is null or the arg2 is null.
   */
  public int compare(String s1, String s2) {
    // Nulls are rejected rather than ordered, so a sorted collection holding null fails here.
    if (s1 != null && s2 != null) return s1.compareToIgnoreCase(s2);

    throw new IllegalArgumentException();
  }

  /**
   * Indicates whether the two strings are equal, ignoring case.
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return true if both are equal, false if not equal
   * @throws IllegalArgumentException if the arg1 is null or the arg2 is null.
   */
  public boolean equals(String s1, String s2) {
    // Null is rejected here; the Ex subclass accepts nulls and checks them before calling this.
    if (s1 == null || s2 == null) throw new IllegalArgumentException();
    return s1.equalsIgnoreCase(s2);
  }

  /**
   * Gets the collation key for the string.
   *
   * @param s String for which a key is to be derived.
   * @return CollationKey for the given String
   */
  public CollationKey getCollationKey(String s) {
    // Keys come from the US collator at SECONDARY strength, not from compareToIgnoreCase.
    return collator.getCollationKey(s);
  }
}
