// Stand-in for com.ralnoro.metadata.remote.PrimaryType of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

public interface PrimaryType extends Root {

}
