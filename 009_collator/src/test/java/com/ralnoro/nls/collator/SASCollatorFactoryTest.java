/*
 * Checks two things about the collator factory. The null option flag, combined with the ICU or
 * BEST choice, decides whether null sorts first or last. Collation keys of equal Japanese strings
 * compare as equal.
 */
package com.ralnoro.nls.collator;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

class SASCollatorFactoryTest {

  @SuppressWarnings("unchecked")
  private static List<String> sorted(SASStringComparator comparator) {
    // The null sits between two strings that are out of order, so one sort shows both the string
    // order and where null lands.
    List<String> values = new ArrayList<>(Arrays.asList("b", null, "a"));
    values.sort(comparator);
    return values;
  }

  @Test
  void nullOptionsPlaceNullLowOrHigh() {
    int icu = SASCollatorFactory.ICU;
    assertEquals(Arrays.asList(null, "a", "b"),
        sorted(SASCollatorFactory.createCollator(Locale.US, icu | SASCollatorFactory.NullAsLowest)));
    assertEquals(Arrays.asList("a", "b", null),
        sorted(SASCollatorFactory.createCollator(Locale.US, icu | SASCollatorFactory.NullAsHighest)));
    assertEquals(Arrays.asList("a", "b", null), sorted(SASCollatorFactory.createCollator(Locale.JAPANESE,
        SASCollatorFactory.BEST | SASCollatorFactory.NullAsHighest)));
  }

  @Test
  void japaneseCollationKeysOfEqualStringsAreEqual() {
    SASStringComparator japanese = SASCollatorFactory.createCollator(Locale.JAPANESE);
    assertEquals(0, japanese.getCollationKey("日本").compareTo(japanese.getCollationKey("日本")));
  }
}
