// Stand-in for com.ralnoro.services.deployment.MetadataSourceInterface of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

public interface MetadataSourceInterface {

}
