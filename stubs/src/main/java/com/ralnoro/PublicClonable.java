// Stand-in for com.ralnoro.PublicClonable of the maker's library, with only the members this project calls.
package com.ralnoro;

public interface PublicClonable {

}
