// Stand-in for the maker's web platform servlet helper (com.ralnoro.svcs.webapp.util.ServletUtil):
// the page a timed-out session is sent to. The setting sas.logon.timeout.url points it at a logon
// service; without it the application's own start page is used.
package com.ralnoro.svcs.webapp.util;

import javax.servlet.http.HttpServletRequest;

public class ServletUtil {
	public static String getTimeoutUrl(HttpServletRequest request) {
		return System.getProperty("sas.logon.timeout.url", request.getContextPath() + "/");
	}
}
