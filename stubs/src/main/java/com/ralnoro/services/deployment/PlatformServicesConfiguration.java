// Stand-in for com.ralnoro.services.deployment.PlatformServicesConfiguration of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

public class PlatformServicesConfiguration {
    public PlatformServicesConfiguration(MetadataSourceInterface[] a0, Object a1) {
    }
}
