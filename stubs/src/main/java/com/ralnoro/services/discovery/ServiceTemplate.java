// Stand-in for com.ralnoro.services.discovery.ServiceTemplate of the maker's library, with only the members this project calls.
package com.ralnoro.services.discovery;

public class ServiceTemplate {
    public ServiceTemplate(Class[] a0) {
    }
}
