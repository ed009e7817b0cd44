package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationElementIterator;
import com.ibm.icu.text.RawCollationKey;
import com.ibm.icu.text.UCharacterIterator;
import com.ibm.icu.text.UnicodeSet;
import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.VersionInfo;

import java.text.CharacterIterator;

/**
 * {@code SASCollator} class represents the enhanced collation class.
 */
public interface SASCollator extends SASStringComparator {

  /**
   * Strongest collation strength. This controls how the primary differences for Latin-1 characters
   * are treated. This is the fastest strength to use - comparison happens based on base character
   * differences only.
   */
  public static final int PRIMARY = 0;

  /**
   * Secondary collation strength. This controls how the secondary differences for Latin-1 characters
   * are treated. This controls comparison of characters which only differ in their accents.
   */
  public static final int SECONDARY = 1;

  /**
   * Tertiary collation strength. This controls how the tertiary differences for Latin-1 characters
   * are treated. This controls comparison of characters which differ in the casing or the size of
   * form.
   */
  public static final int TERTIARY = 2;

  /**
   * Quaternary collation strength.
   */
  public static final int QUATERNARY = 3;

  /**
   * Identical collation strength. This controls the final, tie-breaker level, to produce a
   * canonical ordering.
   */
  public static final int IDENTICAL = 15;

  /**
   * Interface fields are implicitly public static final. These re-export ICU's locale types so
   * callers can pass them to getLocale.
   */
  ULocale.Type VALID_LOCALE = ULocale.VALID_LOCALE;
  /**
   * Use ACTUAL_LOCALE to get the locale whose data the collator was actually built from.
   */
  ULocale.Type ACTUAL_LOCALE = ULocale.ACTUAL_LOCALE;

  /**
   * Set the collation strength used in the comparison. Collation strength defines the minimum
   * level of difference considered significant during comparison.
   *
   * @param newStrength The new collation strength to be used.
   * @see #getStrength
   */
  public void setStrength(int newStrength);

  /**
   * Sets the collation strength to its default.
   */
  public void setStrengthDefault();

  /**
   * Get the collation strength used in the comparison. All comparisons that are done at the
   * specified level or below will be considered significant.
   *
   * @return the collation strength for this Collator
   * @see #setStrength
   */
  public int getStrength();

  /**
   * Get the collation strength used in the comparison as text.
   *
   * @return the collation strength for this Collator as text.
   */
  public String getStrengthAsText();

  /**
   * Set the decomposition mode of this Collator.
   *
   * @param decomposition the new decomposition mode.
   * @see #getDecomposition
   */
  public void setDecomposition(int decomposition);

  /**
   * Set the decomposition mode to the decomposition for the collator for the locale. This will be
   * either NO_DECOMPOSITION or CANONICAL_DECOMPOSITION, depending on the option represented by the
   * locale.
   */
  public void setDecompositionDefault();

  /**
   * Returns the decomposition mode of this Collator.
   *
   * @return the decomposition mode
   * @see #setDecomposition
   */
  public int getDecomposition();

  /**
   * Returns the locale of this Collator.
   *
   * @param type You may request either VALID_LOCALE or ACTUAL_LOCALE.
   * @return the requested locale.
   */
  public ULocale getLocale(ULocale.Type type);

  /**
   * Return a RawCollationKey from a string and a supplied raw key.
   *
   * @param source the source string
   * @param key the RawCollationKey to fill in and return.
   * @return a RawCollationKey filled in with the content of the argument. This has same content as
   *     the one by CollationKey.toByteArray.
   */
  public RawCollationKey getRawCollationKey(String source, RawCollationKey key);

  /**
   * Returns the UCA version information for a Collator.
   *
   * @return the UCA version number.
   */
  public VersionInfo getUCAVersion();

  /**
   * Gets the variable top value of a Collator.
   *
   * @return the variable top value
   */
  public int getVariableTop();

  /**
   * Gets the version information for a Collator.
   *
   * @return the version information.
   */
  public VersionInfo getVersion();

  /**
   * Sets the variable top to the collation element value of the given string.
   *
   * @param varTop the string whose collation element value becomes the variable top
   * @return the new variable top value
   */
  public int setVariableTop(String varTop);

  /**
   * Sets the variable top to a collation element value. Codepoints with primary values that are
   * less or equal than the variable top are shifted when alternate handling is set to SHIFTED.
   *
   * @param varTop primary weight to be used as variable top.
   * @see #getVariableTop
   */
  public void setVariableTop(int varTop);

  /**
   * Returns the set of characters to which the collation data is tailored.
   *
   * @return the tailored set
   */
  public UnicodeSet getTailoredSet();

  /**
   * Returns a CollationElementIterator for the given String.
   *
   * @param source the string to be collated
   * @return iterator created
   */
  public CollationElementIterator getCollationElementIterator(String source);

  /**
   * Returns a CollationElementIterator for the given CharacterIterator.
   *
   * @param source the CharacterIterator to be collated
   * @return iterator created
   */
  public CollationElementIterator getCollationElementIterator(CharacterIterator source);

  /**
   * Returns a CollationElementIterator for the given UCharacterIterator.
   *
   * @param source the UCharacterIterator to be collated
   * @return iterator created
   */
  public CollationElementIterator getCollationElementIterator(UCharacterIterator source);

  /**
   * Sets the hiragana quaternary option.
   *
   * @param flag true to turn the hiragana quaternary option on, false to turn it off
   */
  public void setHiraganaQuaternary(boolean flag);

  /**
   * Sets the hiragana quaternary option to its default.
   */
  public void setHiraganaQuaternaryDefault();

  /**
   * Sets the mode for handling uppercase letters. This only has an effect when the strength is set
   * to TERTIARY or IDENTICAL.
   *
   * @param upperFirst true if upper cases should sort first, false if not.
   */
  public void setUpperCaseFirst(boolean upperFirst);

  /**
   * Sets the mode for handling lowercase letters. This only has an effect when the strength is set
   * to TERTIARY or IDENTICAL.
   *
   * @param lowerFirst true if lower cases should sort first, false if not.
   */
  public void setLowerCaseFirst(boolean lowerFirst);

  /**
   * Sets the case first ordering to default value.
   */
  public void setCaseFirstDefault();

  /**
   * Sets alternate handling for strings to default.
   */
  public void setAlternateHandlingDefault();

  /**
   * Sets case level default. The case level mode specifies whether an additional level, the case
   * level, is generated, consisting only of case differences.
   */
  public void setCaseLevelDefault();

  /**
   * Sets the French collation option to its default.
   */
  public void setFrenchCollationDefault();

  /**
   * Sets the numeric collation option to its default.
   */
  public void setNumericCollationDefault();

  /**
   * Sets the French collator option. The French collator option, which means that secondary
   * differences are taken in reverse order.
   *
   * @param flag <code>true</code> to imply French Collation, <code>false</code> not to.
   */
  public void setFrenchCollation(boolean flag);

  /**
   * Sets the alternate comparison which treats variable characters shifted. When set to true,
   * whitespace characters, punctuation marks and symbols are not taken into account during
   * comparison, unless strength is QUATERNARY or IDENTICAL.
   *
   * @param shifted true if the alternate handling should be shifted, false if not
   */
  public void setAlternateHandlingShifted(boolean shifted);

  /**
   * Modifies the strength of the collator. If TRUE, an extra level is added with only case
   * differences considered.
   *
   * @param flag Whether to add another comparison level.
   */
  public void setCaseLevel(boolean flag);

  /**
   * Sets the numeric collation option. When numeric collation is turned on, strings like "100" sort
   * after strings like "2".
   *
   * @param flag <code>true</code> to imply Numeric Collation, <code>false</code> not to.
   */
  public void setNumericCollation(boolean flag);

  /**
   * Gets the tailoring rules for this Collator.
   *
   * @return the tailoring rules
   */
  public String getRules();

  /**
   * Returns the rules for this Collator.
   *
   * @param fullRules true to return the full rule set, false to return only the tailoring rules
   * @return the rules
   */
  public String getRules(boolean fullRules);

  /**
   * Gets the contractions and expansions of this Collator.
   *
   * @param contractions will take the contractions found
   * @param expansions will take the expansions found
   * @param addPrefixes add the prefix contextual mappings to the contractions if
   *     <code>true</code>
   */
  public void getContractionsAndExpansions(
      UnicodeSet contractions, UnicodeSet expansions, boolean addPrefixes) throws Exception;

  /**
   * Checks if uppercase are sorted before lowercase cases.
   *
   * @return true if uppercase are sorted before lowercase cases, false otherwise.
   * @see #setUpperCaseFirst
   */
  public boolean isUpperCaseFirst();

  /**
   * Checks if lowercase are sorted before uppercase cases.
   *
   * @return true if lower cases are sorted before upper cases, false otherwise.
   * @see #setLowerCaseFirst
   */
  public boolean isLowerCaseFirst();

  /**
   * Checks if alternate handling behaviour is the SHIFTED variant. Otherwise, it is the
   * NON_IGNORABLE variant.
   *
   * @return true if alternate handling is SHIFTED, false if it is a non-ignorable.
   * @see #setAlternateHandlingShifted
   */
  public boolean isAlternateHandlingShifted();

  /**
   * Checks if the case level attribute is turned on. When it is, an extra level, case level, is
   * added between the secondary and the tertiary levels.
   *
   * @return the status of the case level attribute.
   * @see #setCaseLevel
   */
  public boolean isCaseLevel();

  /**
   * Checks if the French collation option is turned on, which means that secondary differences are
   * taken in reverse order.
   *
   * @return true if the French collation is turned on, false otherwise.
   * @see #setFrenchCollation
   */
  public boolean isFrenchCollation();

  /**
   * Checks if the hiragana quaternary option is turned on.
   *
   * @return the status of the Hiragana quaternary attribute.
   * @see #setHiraganaQuaternary
   */
  public boolean isHiraganaQuaternary();

  /**
   * Gets the state of numeric collation, identifying whether the ICU collator is treating decimal
   * digits as numbers.
   *
   * @return true if numeric collation is turned on
   */
  public boolean getNumericCollation();
}
