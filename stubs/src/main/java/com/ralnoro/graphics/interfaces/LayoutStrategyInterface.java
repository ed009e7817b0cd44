// Stand-in for com.ralnoro.graphics.interfaces.LayoutStrategyInterface of the maker's library, with only the members this project calls.
package com.ralnoro.graphics.interfaces;

public interface LayoutStrategyInterface {

}
