// Stand-in for com.ralnoro.util.xmlpersist.PromptsReadingContext of the maker's library, with only the members this project calls.
package com.ralnoro.util.xmlpersist;

public class PromptsReadingContext {

}
