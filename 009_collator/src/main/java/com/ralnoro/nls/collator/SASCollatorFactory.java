package com.ralnoro.nls.collator;

import java.nio.charset.UnsupportedCharsetException;
import java.util.Locale;

/**
 * {@code SASCollatorFactory} class represents the initialization utility class. Use this class to
 * get collator instances.
 */
public class SASCollatorFactory {

  /**
   * Collation type - use ICU collator in preference to "better" collator.
   */
  public static final int ICU = 0;

  /**
   * Collation type - use "better" collator if it exists.
   */
  public static final int BEST = 1;

  /**
   * Option - nulls as lowest in collating sequence
   */
  public static final int NullAsLowest = 0x1000;

  /**
   * Option - nulls as highest in collating sequence
   */
  public static final int NullAsHighest = 0x2000;

  /**
   * Only bit 0 picks the collation type; the null options sit in higher bits. For example, BEST |
   * NullAsLowest = 0x1001, and 0x1001 & 1 = 1 gives BEST.
   */
  private static final int COLTYPE_MASK = BEST;

  private SASCollatorFactory() {}

  /**
   * Creates a new instance of String Comparator, this Comparator object sorts by alphabetical order
   * case sensitive.
   *
   * @return the new String Comparator to use
   */
  public static SASStringComparator createComparator() {
    // Orders by String.compareTo, which means by UTF-16 char values, not by locale rules.
    return new CaseSensitiveComparator();
  }

  /**
   * Creates a new instance of String Comparator, this Comparator object sorts by alphabetical order
   * case insensitive.
   *
   * @return the new String Comparator to use
   */
  public static SASStringComparator createComparatorIgnoreCase() {
    return new CaseInsensitiveComparator();
  }

  /**
   * Creates a new instance of Collator using <code>BEST</code> method and using default locale.
   *
   * @return the new SASStringCollator object to do locale-sensitive comparison
   */
  public static SASStringComparator createCollator() {
    // Uses the default locale and the BEST type with no null option, so a Japanese default locale
    // gets the ms932 comparator.
    return createCollator(BEST);
  }

  /**
   * Creates a new instance of Collator using <code>BEST</code> method.
   *
   * @param locale Desired locale. <strong>WARNING: "no" = "nn"</strong>!
   * @return the new SASStringCollator object to do locale-sensitive comparison
   */
  public static SASStringComparator createCollator(Locale locale) {
    return createCollator(locale, BEST);
  }

  /**
   * Creates a new instance of Collator for the default locale with the given collation type and
   * options.
   *
   * <p>With <code>BEST</code>, a Japanese default locale gets an ms932 based comparator; otherwise an
   * ICU collator is returned.
   *
   * @param option collation type | NullAsLowest | NullAsHighest
   * @return the new SASStringCollator object to do locale-sensitive comparison
   */
  public static SASStringComparator createCollator(int option) {
    // Japanese is detected from the JVM default locale, not from an argument.
    if ((option & COLTYPE_MASK) == BEST) {
      if (isJapanese(Locale.getDefault())) {
        try {
          // NullAsLowest is checked first, so it wins when both null options are set.
          if ((option & NullAsLowest) != 0) {
            return new JapaneseComparatorNullLo();
          }
          if ((option & NullAsHighest) != 0) {
            return new JapaneseComparatorNullHi();
          }

          return new JapaneseComparator();
        } catch (UnsupportedCharsetException ignore) {
          System.err.println("ms932 Charset not supported.");
        }
      }
    } else if ((option & COLTYPE_MASK) != ICU) {
      throw new IllegalArgumentException("'Type' not ICU or BEST");
    }

    // The same order as the Japanese branch, so NullAsLowest wins over NullAsHighest.
    if ((option & NullAsLowest) != 0) {
      return new SASRuleCollatorNullLo();
    }
    if ((option & NullAsHighest) != 0) {
      return new SASRuleCollatorNullHi();
    }

    return new SASRuleCollator();
  }

  /**
   * Creates a new instance of Collator for the given locale with the given collation type and
   * options.
   *
   * <p>With <code>BEST</code>, a Japanese <code>Locale</code> gets an ms932 based comparator; any
   * other <code>Locale</code> gets an ICU collator.
   *
   * @param locale Desired locale. <strong>WARNING: "no" = "nn"</strong>!
   * @param option collation type | NullAsLowest | NullAsHighest
   * @return the new SASStringCollator object to do locale-sensitive comparison
   */
  public static SASStringComparator createCollator(Locale locale, int option) {

    // Norwegian "no" is mapped to "nn".
    //

    if (locale == null) {
      throw new IllegalArgumentException("Locale is null");
    }
    Locale loc = locale;
    // Keeps country and variant; for example, no_NO becomes nn_NO before the collator is built.
    if (loc.getLanguage().equals("no")) {
      loc = new Locale("nn", loc.getCountry(), loc.getVariant());
    }

    if ((option & COLTYPE_MASK) == BEST) {
      if (isJapanese(loc)) {
        try {
          if ((option & NullAsLowest) != 0) {
            return new JapaneseComparatorNullLo();
          }
          if ((option & NullAsHighest) != 0) {
            return new JapaneseComparatorNullHi();
          }

          return new JapaneseComparator();
        } catch (UnsupportedCharsetException ignore) {
          System.err.println("ms932 Charset not supported.");
        }
      }
    } else if ((option & COLTYPE_MASK) != ICU) {
      throw new IllegalArgumentException("'Type' not ICU or BEST");
    }

    if ((option & NullAsLowest) != 0) {
      return new SASRuleCollatorNullLo(loc);
    }
    if ((option & NullAsHighest) != 0) {
      return new SASRuleCollatorNullHi(loc);
    }

    return new SASRuleCollator(loc);
  }

  /**
   * Create a new instance of Collator.
   *
   * @param rules which determines the order and grouping of the characters and expansions.
   * @return the new SASStringCollator object to do locale-sensitive comparison
   * @throws IllegalArgumentException if the rules are null
   * @throws Exception if the rules are in an invalid format
   */
  public static SASCollator createCollator(String rules) throws Exception {
    if (rules == null) {
      throw new IllegalArgumentException();
    }

    // This uses only the given rules, with no locale rules underneath them.
    return new SASRuleCollator(rules);
  }

  /**
   * Create a new instance of SASCollator from the rules of the locale with the given rules appended.
   *
   * @param rules which determines the order and grouping of the characters and expansions.
   * @param locale Desired locale. <strong>WARNING: "no" = "nn"</strong>!
   * @return the new SASCollator object to do locale-sensitive comparison
   * @throws IllegalArgumentException if the rules or the locale are null
   * @throws Exception if the rules are in an invalid format
   */
  public static SASCollator createCollatorAppendRules(String rules, Locale locale) throws Exception {
    if (locale == null || rules == null) {
      throw new IllegalArgumentException();
    }

    Locale loc = locale;
    // The same "no" to "nn" mapping as createCollator(Locale, int).
    if (loc.getLanguage().equals("no")) {
      loc = new Locale("nn", loc.getCountry(), loc.getVariant());
    }

    return new SASRuleCollator(loc, rules);
  }

  /**
   * Create a new instance of SASCollator from the rules of the default locale with the given rules
   * appended.
   *
   * @param rules which determines the order and grouping of the characters and expansions.
   * @return the new SASCollator object to do locale-sensitive comparison
   * @throws IllegalArgumentException if the rules are null
   * @throws Exception if the rules are in an invalid format
   */
  public static SASCollator createCollatorAppendRules(String rules) throws Exception {
    if (rules == null) {
      throw new IllegalArgumentException();
    }

    // The default locale is passed exactly as it is, with no "no" to "nn" mapping.
    return new SASRuleCollator(Locale.getDefault(), rules);
  }

  private static boolean isJapanese(Locale locale) {

    // Only the language of the locale is checked.
    //

    String lang = locale.getLanguage();
    // Only the first two letters count, so any language code starting with "ja" is treated as
    // Japanese.
    if (lang.length() > 2) lang = lang.substring(0, 2);

    if (lang.equalsIgnoreCase("ja")) return true;

    return false;
  }
}
