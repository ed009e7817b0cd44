// Stand-in for com.ralnoro.prompts.util.PromptContentHandler of the maker's library, with only the members this project calls.
package com.ralnoro.prompts.util;

import com.ralnoro.util.xmlpersist.PromptsReadingContext;

public class PromptContentHandler extends org.xml.sax.helpers.DefaultHandler {
    public static PromptContentHandler newHandler(Object a0, PromptsReadingContext a1) {
        throw new UnsupportedOperationException("newHandler");
    }
}
