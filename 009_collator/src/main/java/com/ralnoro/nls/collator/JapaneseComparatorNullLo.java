package com.ralnoro.nls.collator;

/**
 * The ms932 comparator for the NullAsLowest option. The compare methods of JapaneseComparator
 * already put null before any string, so only the null-accepting equals and getCollationKey of
 * JapaneseComparatorEx are added.
 */
class JapaneseComparatorNullLo extends JapaneseComparatorEx {

  /**
   * Adds nothing. Null ordering comes from the inherited compare methods.
   */
  JapaneseComparatorNullLo() {
    super();
  }
}
