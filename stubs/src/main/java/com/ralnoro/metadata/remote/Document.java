// Stand-in for com.ralnoro.metadata.remote.Document of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

public interface Document extends Root {

}
