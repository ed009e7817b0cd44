/*
 * Describes a text prompt. The constructor sets the type string to "Text", and the class adds a
 * hint, optional static and column value providers, length and line limits, masking settings, and
 * a delimiter and quote for macro variable lists. The numeric limits start at -1, and each getter
 * returns that value until its setter runs. getSupportableSpecialValues and
 * getSupportedSpecialValues, with their matching setters, all read or write the same
 * supportedSpecialValues field, so a change made through either pair is seen through the other.
 */
package com.ralnoro.sasstudio.tools.egp.components.prompts;

public class TextDefinition extends SimplePromptDefinition {

    String hint = "";
    /**
     * Both providers start null, so code reading them must check for null before using either one.
     */
    StaticValueProvider staticValueProvider = null;
    PromptColumnValueProvider promptColumnValueProvider = null;
    /**
     * Created up front, so both special-value getters return an object with both flags false even
     * if nothing was ever set.
     */
    SupportedSpecialValues supportedSpecialValues = new SupportedSpecialValues();
    /**
     * Of the booleans declared in this class, this is the only one that starts true; user values
     * are allowed unless the setter turns them off.
     */
    boolean allowUserValues = true;
    /**
     * The value -1 is the starting value for minLength, maxLength, maxLines and displayedLines.
     * The setters store any int, and nothing here keeps the minimum below the maximum.
     */
    int minLength = -1;
    int maxLength = -1;
    boolean allowMultipleLines = false;
    int maxLines = -1;
    int displayedLines = -1;
    boolean masked = false;
    String maskedTextEncoding = "";
    boolean selectionOrdered = false;
    /**
     * A comma separates list items unless a different delimiter is set.
     */
    String macroVarListDelimiter = ",";
    /**
     * The quote is stored as the entity text "&quot;", not a bare quote character.
     */
    String macroVarListQuote = "&quot;";

    public TextDefinition() {
        super.setDefinitionType("Text");
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public int getMinLength() {
        return minLength;
    }

    /**
     * The parameter is called minimumLength but it sets minLength; there is no range check, so
     * negative values are stored as given.
     */
    public void setMinLength(int minimumLength) {
        this.minLength = minimumLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maximumLength) {
        this.maxLength = maximumLength;
    }

    public boolean isSelectionOrdered() {
        return selectionOrdered;
    }

    public void setSelectionOrdered(boolean selectionOrdered) {
        this.selectionOrdered = selectionOrdered;
    }

    public String getMacroVarListDelimiter() {
        return macroVarListDelimiter;
    }

    public void setMacroVarListDelimiter(String macroVarListDelimiter) {
        this.macroVarListDelimiter = macroVarListDelimiter;
    }

    public String getMacroVarListQuote() {
        return macroVarListQuote;
    }

    public void setMacroVarListQuote(String macroVarListQuote) {
        this.macroVarListQuote = macroVarListQuote;
    }

    public boolean isAllowMultipleLines() {
        return allowMultipleLines;
    }

    public void setAllowMultipleLines(boolean allowMultipleLines) {
        this.allowMultipleLines = allowMultipleLines;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public int getDisplayedLines() {
        return displayedLines;
    }

    public void setDisplayedLines(int displayedLines) {
        this.displayedLines = displayedLines;
    }

    public boolean isMasked() {
        return masked;
    }

    public void setMasked(boolean masked) {
        this.masked = masked;
    }

    public String getMaskedTextEncoding() {
        return maskedTextEncoding;
    }

    public void setMaskedTextEncoding(String maskedTextEncoding) {
        this.maskedTextEncoding = maskedTextEncoding;
    }

    public StaticValueProvider getStaticValueProvider() {
        return staticValueProvider;
    }

    public void setStaticValueProvider(StaticValueProvider staticValueProvider) {
        this.staticValueProvider = staticValueProvider;
    }

    public PromptColumnValueProvider getPromptColumnValueProvider() {
        return promptColumnValueProvider;
    }

    public void setPromptColumnValueProvider(PromptColumnValueProvider promptColumnValueProvider) {
        this.promptColumnValueProvider = promptColumnValueProvider;
    }

    public SupportedSpecialValues getSupportableSpecialValues() {
        return supportedSpecialValues;
    }

    public void setSupportableSpecialValues(SupportedSpecialValues supportableSpecialValues) {
        this.supportedSpecialValues = supportableSpecialValues;
    }

    public SupportedSpecialValues getSupportedSpecialValues() {
        return supportedSpecialValues;
    }

    /**
     * Passing null here makes both getter pairs return null, because the field is not recreated.
     */
    public void setSupportedSpecialValues(SupportedSpecialValues supportedSpecialValues) {
        this.supportedSpecialValues = supportedSpecialValues;
    }

    public boolean isAllowUserValues() {
        return allowUserValues;
    }

    public void setAllowUserValues(boolean allowUserValues) {
        this.allowUserValues = allowUserValues;
    }

    /**
     * Returns the fixed label "Text", the same string the constructor stores as the type.
     */
    @Override
    public String getPrintableType() {
        return "Text";
    }
}
