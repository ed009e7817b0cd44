// Stand-in for com.ralnoro.svcs.config.client.ConfigurationServiceInterface of the maker's
// configuration service: the settings of a named software component.
package com.ralnoro.svcs.config.client;

import java.util.Properties;

public interface ConfigurationServiceInterface {
    Properties getSettings(String componentName) throws Exception;
}
