// Stand-in for com.ralnoro.services.information.MetadataConnectionListener of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

public interface MetadataConnectionListener {

}
