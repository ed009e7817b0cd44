package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationKey;

import java.util.Comparator;

/**
 * {@code SASStringComparator} class represents the enhanced Comparator class.
 */
public interface SASStringComparator extends Comparator {

  /**
   * Compares its two arguments for order. This interface is used to order the <code>
   * SortedSet</code> and <code>SortedMap</code> objects.
   *
   * @param o1 the first object to be compared
   * @param o2 the second object to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   * @see java.lang.Comparable
   */
  int compare(Object o1, Object o2);

  /**
   * Compares its two string arguments either case sensitive or case insensitive depending on how
   * this comparator is created.
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
   */

  int compare(String s1, String s2);

  /**
   * Indicates whether the two strings are equal for this comparator.
   */
  boolean equals(String s1, String s2);

  /**
   * Get the collation key that represents this string.
   *
   * @param s the string to collate
   * @return the collation key
   */
  CollationKey getCollationKey(String s);
}
