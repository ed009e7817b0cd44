// Stand-in for com.ralnoro.metadata.remote.impl.WorkTableImpl of the maker's library, with only the members this project calls.
package com.ralnoro.metadata.remote.impl;

public class WorkTableImpl {

}
