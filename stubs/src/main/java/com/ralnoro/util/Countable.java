// Stand-in for com.ralnoro.util.Countable of the maker's library, with only the members this project calls.
package com.ralnoro.util;

public interface Countable {

}
