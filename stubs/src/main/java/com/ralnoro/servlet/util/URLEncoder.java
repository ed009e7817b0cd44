// Stand-in for the maker's servlet URL encoder (com.ralnoro.servlet.util.URLEncoder): percent-encodes
// text for use in a URL, a space as %20.
package com.ralnoro.servlet.util;

import java.io.UnsupportedEncodingException;

public class URLEncoder {
	public static String encodeURL(String text, String encoding) throws UnsupportedEncodingException {
		return java.net.URLEncoder.encode(text, encoding).replace("+", "%20");
	}
}
