// Stand-in for com.ralnoro.services.deployment.Environment of the maker's library, with only the members this project calls.
package com.ralnoro.services.deployment;

public class Environment {

}
