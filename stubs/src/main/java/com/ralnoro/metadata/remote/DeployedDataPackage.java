// Stand-in for com.ralnoro.metadata.remote.DeployedDataPackage of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote;

public interface DeployedDataPackage extends Root {

}
