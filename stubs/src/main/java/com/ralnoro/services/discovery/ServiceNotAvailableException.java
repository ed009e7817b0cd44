// Stand-in for com.ralnoro.services.discovery.ServiceNotAvailableException of the maker's library, with only the members this project calls.
package com.ralnoro.services.discovery;

public class ServiceNotAvailableException extends Exception {

}
