// Stand-in for com.ralnoro.metadata.remote.MdFactoryImpl of the maker's library: the factory the
// application creates; see MdFactory.
package com.ralnoro.metadata.remote;

public class MdFactoryImpl extends MdFactory {
}
