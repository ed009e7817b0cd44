// Stand-in for the tags of the maker's XML-described menus (com.ralnoro.visuals.util): each
// menu, item and tool item has a menu-support id and named tags.
package com.ralnoro.visuals.util;

import java.util.HashMap;
import java.util.Map;

class XMLTagged {
    final String id;
    final Map<String, String> tags = new HashMap<String, String>();

    XMLTagged(String id) {
        this.id = id;
    }
}
