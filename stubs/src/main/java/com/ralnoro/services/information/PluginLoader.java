// Stand-in for com.ralnoro.services.information.PluginLoader of the maker's library, with only the members this project calls.
package com.ralnoro.services.information;

public class PluginLoader {

}
