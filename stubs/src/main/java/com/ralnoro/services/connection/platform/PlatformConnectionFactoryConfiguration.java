// Stand-in for com.ralnoro.services.connection.platform.PlatformConnectionFactoryConfiguration of the maker's library, with only the members this project calls.
package com.ralnoro.services.connection.platform;

import com.ralnoro.services.information.metadata.LogicalServerInterface;

public class PlatformConnectionFactoryConfiguration {
    public PlatformConnectionFactoryConfiguration(LogicalServerInterface a0) {
    }
}
