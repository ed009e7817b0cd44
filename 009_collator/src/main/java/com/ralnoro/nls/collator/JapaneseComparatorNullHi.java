package com.ralnoro.nls.collator;

/**
 * The ms932 comparator for the NullAsHighest option: null sorts after any string.
 */
class JapaneseComparatorNullHi extends JapaneseComparatorEx {

  JapaneseComparatorNullHi() {
    super();
  }

  /**
   * Compares its two arguments for order. A null argument sorts after any string.
   *
   * @throws IllegalArgumentException if a non-null argument is not a string
   */
  @Override
  public int compare(Object o1, Object o2) {
    // The superclass puts null first, so only the order of a null against a string is turned
    // round. A non-string still throws there.
    if (o1 == null || o2 == null) return -super.compare(o1, o2);

    return super.compare(o1, o2);
  }

  /**
   * Compares its two arguments for order. A null string sorts after any other string.
   */
  public int compare(String s1, String s2) {
    // Negating the superclass result turns null-first into null-last, as in compare(Object,
    // Object). Non-null pairs keep the superclass order.
    if (s1 == null || s2 == null) return -super.compare(s1, s2);

    return super.compare(s1, s2);
  }
}
