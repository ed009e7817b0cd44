// Stand-in for com.ralnoro.prompts.PromptUtil of the maker's library, with only the members this project calls.
package com.ralnoro.prompts;

import com.ralnoro.util.xmlpersist.PromptsReadingContext;
import java.io.Reader;

public class PromptUtil {
    public static Object newObjectFromXML(Reader a0, Object a1, PromptsReadingContext a2) {
        throw new UnsupportedOperationException("newObjectFromXML");
    }
}
