// Stand-in for com.ralnoro.expressions.visuals.ExpressionBuilderInterface of the maker's expression library: what the
// tabs of an expression builder may ask of it.
package com.ralnoro.expressions.visuals;

public interface ExpressionBuilderInterface {
    /** Puts the text into the expression in place of its selection. */
    void insertExpressionText(String sText);

    /** Tells the builder that what the tabs can insert has changed. */
    void insertExpressionTextChanged();
}
