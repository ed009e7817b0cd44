// Stand-in for com.ralnoro.expressions.visuals.CustomTabInterface of the maker's library, with only the members this project calls.
package com.ralnoro.expressions.visuals;

public interface CustomTabInterface {

}
