// Stand-in for com.ralnoro.visuals.util.XMLCommandListener of the maker's library, with only the members this project calls.
package com.ralnoro.visuals.util;

import java.util.EventListener;

public interface XMLCommandListener extends EventListener {

}
