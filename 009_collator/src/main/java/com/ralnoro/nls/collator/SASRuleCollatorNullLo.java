package com.ralnoro.nls.collator;

import java.util.Locale;

/**
 * The ICU collator for the NullAsLowest option: null sorts before any string. The null-accepting
 * equals and key methods come from SASRuleCollatorEx.
 */
class SASRuleCollatorNullLo extends SASRuleCollatorEx {

  SASRuleCollatorNullLo() {
    super();
  }

  SASRuleCollatorNullLo(Locale l) {
    super(l);
  }

  /**
   * Compares its two arguments for order. A null argument sorts before any other value; other
   * values go to the ICU collator.
   */
  public int compare(Object o1, Object o2) {
    // Mirror of the NullAsHighest collator: two nulls give 0 and a null first argument gives -1.
    // The ICU collator only ever receives two non-null values here.
    if (o1 == null) return (o2 == null) ? 0 : -1;

    if (o2 == null) return 1;

    return super.compare(o1, o2);
  }

  /**
   * Compares its two arguments for order. A null string sorts before any other string.
   */
  public int compare(String s1, String s2) {
    if (s1 == null) return (s2 == null) ? 0 : -1;

    if (s2 == null) return 1;

    return super.compare(s1, s2);
  }
}
