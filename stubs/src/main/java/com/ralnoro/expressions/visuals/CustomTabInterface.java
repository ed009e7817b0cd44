// Stand-in for com.ralnoro.expressions.visuals.CustomTabInterface of the maker's expression library: a tab of the
// expression builder that offers text to insert into the expression.
package com.ralnoro.expressions.visuals;

public interface CustomTabInterface {
    /** Whether the tab has something to insert now. */
    boolean isInsertButtonEnabled();

    /** Called when the tab is added to a builder. */
    void setExpressionBuilder(ExpressionBuilderInterface builder);

    /** The text the insert button puts into the expression. */
    String getInsertText();
}
