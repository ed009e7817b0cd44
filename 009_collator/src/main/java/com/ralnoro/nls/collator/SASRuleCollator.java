package com.ralnoro.nls.collator;

import com.ibm.icu.text.CollationElementIterator;
import com.ibm.icu.text.CollationKey;
import com.ibm.icu.text.Collator;
import com.ibm.icu.text.RawCollationKey;
import com.ibm.icu.text.RuleBasedCollator;
import com.ibm.icu.text.UCharacterIterator;
import com.ibm.icu.text.UnicodeSet;
import com.ibm.icu.util.ULocale;
import com.ibm.icu.util.VersionInfo;

import java.text.CharacterIterator;
import java.util.Locale;

/**
 * A thin wrapper in which every setting and query goes straight to one ICU RuleBasedCollator.
 * Settings changed through the setters stay on this instance.
 */
class SASRuleCollator implements SASCollator {
  // the wrapped ICU collator
  private final RuleBasedCollator collator;

  SASRuleCollator() {
    // The no-argument getInstance uses the default locale.
    collator = (RuleBasedCollator) Collator.getInstance();
  }

  SASRuleCollator(Locale locale) {
    collator = (RuleBasedCollator) Collator.getInstance(locale);
  }

  /**
   * This constructor instantiates RuleBasedCollator
   *
   * @param rules the collation rules to build the collation table from.
   * @exception Exception if the rules are in an invalid format.
   */
  SASRuleCollator(String rules) throws Exception {
    // An invalid rule string makes the constructor throw, so no instance is created.
    collator = new RuleBasedCollator(rules);
  }

  /**
   * This constructor instantiates RuleBasedCollator
   *
   * @param rules the collation rules to append to the rules of the locale.
   * @param locale the locale whose rules are combined with the given rules
   * @exception Exception if the rules are in an invalid format.
   */
  SASRuleCollator(Locale locale, String rules) throws Exception {
    RuleBasedCollator temp = (RuleBasedCollator) Collator.getInstance(locale);
    // The locale's rules come first, so the appended rules are applied after them and can override
    // orderings the locale set.
    collator = new RuleBasedCollator(temp.getRules() + rules);
  }

  /**
   * Set the strength of this collator
   *
   * @param newStrength the collation strength for this Collator
   * @throws IllegalArgumentException If the new strength value is not a valid strength
   */
  public void setStrength(int newStrength) {
    // Values follow ICU; the PRIMARY..IDENTICAL constants in SASCollator use the same numbers,
    // 0..3 and 15.
    collator.setStrength(newStrength);
  }

  /**
   * Set the default strength of this collator
   */
  public void setStrengthDefault() {
    collator.setStrengthDefault();
  }

  /**
   * Set the decomposition mode of this Collator.
   *
   * @param decomposition the new decomposition mode
   */
  public void setDecomposition(int decomposition) {
    collator.setDecomposition(decomposition);
  }

  /**
   * Get the strength of this collator
   *
   * @return the collation strength for this Collator
   */
  public int getStrength() {
    return collator.getStrength();
  }

  /**
   * Get the strength of this collator in text
   *
   * @return the collation strength as text
   */
  public String getStrengthAsText() {
    // Any strength other than the five constants is reported as "Unknown".
    String result = "Unknown";

    switch (getStrength()) {
      case PRIMARY:
        result = "PRIMARY";
        break;
      case SECONDARY:
        result = "SECONDARY";
        break;
      case TERTIARY:
        result = "TERTIARY";
        break;
      case QUATERNARY:
        result = "QUATERNARY";
        break;
      case IDENTICAL:
        result = "IDENTICAL";
        break;
    }

    return result;
  }

  /**
   * Get the decomposition mode of this Collator.
   *
   * @return the decomposition mode
   */
  public int getDecomposition() {
    return collator.getDecomposition();
  }

  /**
   * Compares its two arguments for order
   *
   * @param o1 the first object to be compared
   * @param o2 the second object to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   */
  public int compare(Object o1, Object o2) {
    // Unlike the String-based comparators, null and type checks are left to the ICU collator.
    return collator.compare(o1, o2);
  }

  public boolean equals(String s1, String s2) {
    // Equality follows the current strength: at SECONDARY, "a" and "A" compare as 0, so this
    // returns true.
    return collator.compare(s1, s2) == 0;
  }

  /**
   * Returns the set of values to which the collation data is tailored.
   *
   * @return The set of values to which the collation data was tailored.
   */
  public UnicodeSet getTailoredSet() {
    return collator.getTailoredSet();
  }

  /**
   * Compares its two arguments for order
   *
   * @param s1 the first string to be compared
   * @param s2 the second string to be compared
   * @return a negative integer, zero, or a positive integer as the first argument is less than,
   *     equal to, or greater than the second.
   */
  public int compare(String s1, String s2) {
    // Ordering follows the locale rules and the current strength and options, not UTF-16 values.
    return collator.compare(s1, s2);
  }

  /**
   * Get the collation key that represents this string.
   *
   * @param s the string to collate
   * @return the collation key
   */
  public CollationKey getCollationKey(String s) {
    return collator.getCollationKey(s);
  }

  /**
   * Return a RawCollationKey from a string and a supplied raw key.
   *
   * @param source the source string
   * @param key the RawCollationKey to fill in and return
   * @return a RawCollationKey filled in with the content of the argument. This has same content as
   *     the one by CollationKey.toByteArray.
   */
  public RawCollationKey getRawCollationKey(String source, RawCollationKey key) {
    // The ICU collator fills in the supplied key and returns it.
    return collator.getRawCollationKey(source, key);
  }

  /**
   * Gets the UCA version information for a Collator.
   *
   * @return the UCA version number.
   */
  public VersionInfo getUCAVersion() {
    return collator.getUCAVersion();
  }

  /**
   * Gets the variable top value of this collator
   *
   * @return the variable top value
   */
  public int getVariableTop() {
    return collator.getVariableTop();
  }

  /**
   * Gets the version information for a Collator.
   *
   * @return the version information.
   */
  public VersionInfo getVersion() {
    return collator.getVersion();
  }

  /**
   * Sets the variable top to the collation element value of the given string.
   *
   * @param group the string whose collation element value becomes the variable top
   * @return the new variable top value
   */
  public int setVariableTop(String group) {
    return collator.setVariableTop(group);
  }

  /**
   * Sets the variable top to a collation element value
   *
   * @param varTop CE value, as returned by <code>setVariableTop(String)</code> or
   *     <code>getVariableTop()</code>.
   * @see #getVariableTop
   */
  public void setVariableTop(int varTop) {
    collator.setVariableTop(varTop);
  }

  /**
   * Returns the CollationElementIterator for the given String.
   *
   * @param source the string to be collated
   */
  public CollationElementIterator getCollationElementIterator(String source) {
    return collator.getCollationElementIterator(source);
  }

  /**
   * Returns the CollationElementIterator for the given CharacterIterator.
   *
   * @param source the CharacterIterator to be collated
   */
  public CollationElementIterator getCollationElementIterator(CharacterIterator source) {
    return collator.getCollationElementIterator(source);
  }

  /**
   * Returns the CollationElementIterator for the given UCharacterIterator.
   *
   * @param source the UCharacterIterator to be collated
   */
  public CollationElementIterator getCollationElementIterator(UCharacterIterator source) {
    return collator.getCollationElementIterator(source);
  }

  /**
   * Sets the hiragana quaternary option.
   *
   * @param flag true to turn the hiragana quaternary option on, false to turn it off
   */
  public void setHiraganaQuaternary(boolean flag) {
    collator.setHiraganaQuaternary(flag);
  }

  /**
   * Sets the hiragana quaternary option to its default.
   */
  public void setHiraganaQuaternaryDefault() {
    collator.setHiraganaQuaternaryDefault();
  }

  /**
   * Sets the mode for handling uppercase letters. This only has an effect when the strength is set
   * to TERTIARY or IDENTICAL.
   *
   * @param upperFirst true if upper cases should sort first, false if not.
   */
  public void setUpperCaseFirst(boolean upperFirst) {
    collator.setUpperCaseFirst(upperFirst);
  }

  /**
   * Sets the mode for handling lowercase letters. This only has an effect when the strength is set
   * to TERTIARY or IDENTICAL.
   *
   * @param lowerFirst true if lower cases should sort first, false if not.
   */
  public void setLowerCaseFirst(boolean lowerFirst) {
    collator.setLowerCaseFirst(lowerFirst);
  }

  /**
   * Sets the case first ordering to default value.
   */
  public final void setCaseFirstDefault() {
    collator.setCaseFirstDefault();
  }

  /**
   * Sets alternate handling for strings to default.
   */
  public void setAlternateHandlingDefault() {
    collator.setAlternateHandlingDefault();
  }

  /**
   * Sets case level default.
   */
  public void setCaseLevelDefault() {
    collator.setCaseLevelDefault();
  }

  /**
   * Sets decomposition default.
   */
  public void setDecompositionDefault() {
    collator.setDecompositionDefault();
  }

  /**
   * Sets French collator default.
   */
  public void setFrenchCollationDefault() {
    collator.setFrenchCollationDefault();
  }

  /**
   * Sets Numeric collator default.
   */
  public void setNumericCollationDefault() {
    collator.setNumericCollationDefault();
  }

  /**
   * Sets the French collator option. The French collator option, which means that secondary
   * differences are taken in reverse order.
   *
   * @param flag <code>true</code> to imply French Collation, <code>false</code> not to.
   */
  public void setFrenchCollation(boolean flag) {
    collator.setFrenchCollation(flag);
  }

  /**
   * Sets the alternate comparison which treats variable characters shifted. When set to true,
   * whitespace characters, punctuation marks and symbols are not taken into account during
   * comparison, unless strength is QUATERNARY or IDENTICAL.
   *
   * @param shifted true if the alternate handling should be shifted, false if not
   */
  public void setAlternateHandlingShifted(boolean shifted) {
    collator.setAlternateHandlingShifted(shifted);
  }

  /**
   * Modifies the strength of the collator. If TRUE, an extra level is added with only case
   * differences considered.
   *
   * @param flag Whether to add another comparison level.
   */
  public void setCaseLevel(boolean flag) {
    collator.setCaseLevel(flag);
  }

  /**
   * Sets the numeric collation option. When numeric collation is turned on, strings like "100" sort
   * after strings like "2".
   *
   * @param flag <code>true</code> to imply Numeric Collation, <code>false</code> not to.
   */
  public void setNumericCollation(boolean flag) {
    collator.setNumericCollation(flag);
  }

  /**
   * Gets the tailoring rules for this Collator.
   *
   * @return the tailoring rules
   */
  public String getRules() {
    return collator.getRules();
  }

  /**
   * Returns the rules for this Collator.
   *
   * @param fullRules true to return the full rule set, false to return only the tailoring rules
   * @return the rules
   */
  public String getRules(boolean fullRules) {
    return collator.getRules(fullRules);
  }

  /**
   * Returns the locale of this collator.
   *
   * @param type You may request either VALID_LOCALE or ACTUAL_LOCALE.
   * @return the requested locale.
   */
  public ULocale getLocale(ULocale.Type type) {
    return collator.getLocale(type);
  }

  /**
   * Gets the contractions and expansions of this collator.
   *
   * @param contractions will take the contractions found
   * @param expansions will take the expansions found
   * @param addPrefixes add the prefix contextual mappings to the contractions if
   *     <code>true</code>
   */
  public void getContractionsAndExpansions(
      UnicodeSet contractions, UnicodeSet expansions, boolean addPrefixes) throws Exception {
    collator.getContractionsAndExpansions(contractions, expansions, addPrefixes);
  }

  /**
   * Determines whether uppercase are sorted before lowercase cases.
   *
   * @return true if uppercase are sorted before lowercase cases, false otherwise.
   * @see #setUpperCaseFirst
   */
  public boolean isUpperCaseFirst() {
    return (collator.isUpperCaseFirst());
  }

  /**
   * Checks if lowercase are sorted before uppercase cases.
   *
   * @return true if lower cases are sorted before upper cases, false otherwise.
   * @see #setLowerCaseFirst
   */
  public boolean isLowerCaseFirst() {
    return (collator.isLowerCaseFirst());
  }

  /**
   * Determines if alternate handling behaviour is the SHIFTED variant. Otherwise, it is the
   * NON_IGNORABLE variant.
   *
   * @return true if alternate handling is SHIFTED, false if it is a non-ignorable.
   * @see #setAlternateHandlingShifted
   */
  public boolean isAlternateHandlingShifted() {
    return (collator.isAlternateHandlingShifted());
  }

  /**
   * Determines the status of the case level attribute. When the case level attribute is turned on,
   * an extra level, case level, is added between the secondary and the tertiary levels.
   *
   * @return the status of the case level attribute.
   * @see #setCaseLevel
   */
  public boolean isCaseLevel() {
    return (collator.isCaseLevel());
  }

  /**
   * Checks if secondary weights will be sorted backwards, as in French.
   *
   * @return true if secondary weights will be sorted backwards, false otherwise
   * @see #setFrenchCollation
   */
  public boolean isFrenchCollation() {
    return (collator.isFrenchCollation());
  }

  /**
   * Determines the status of the hiragana quaternary option.
   *
   * @return the status of the Hiragana quaternary attribute.
   * @see #setHiraganaQuaternary
   */
  public boolean isHiraganaQuaternary() {
    return (collator.isHiraganaQuaternary());
  }

  /**
   * Gets the state of numeric collation, identifying whether the ICU collator is treating decimal
   * digits as numbers.
   *
   * @return true if numeric collation is turned on
   */
  public boolean getNumericCollation() {
    return (collator.getNumericCollation());
  }

  /**
   * Compares the wrapped collator with the one wrapped by the given object.
   *
   * @param obj the object to be compared with.
   */
  public boolean equals(Object obj) {
    return obj instanceof SASRuleCollator && collator.equals(((SASRuleCollator) obj).collator);
  }

  /**
   * Returns the hash code of the wrapped collator.
   */
  public int hashCode() {
    return collator.hashCode();
  }
}
