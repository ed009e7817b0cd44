// Stand-in for com.ralnoro.expressions.visuals.ExpressionBuilderInterface of the maker's library, with only the members this project calls.
package com.ralnoro.expressions.visuals;

public interface ExpressionBuilderInterface {

}
