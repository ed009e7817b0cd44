package com.ralnoro.studio.viya.rest;

import org.springframework.web.client.RestTemplate;
import org.springframework.web.util.DefaultUriBuilderFactory;

/**
 * REST templates whose relative URLs, such as "/SASLogon/oauth/token", resolve against a root.
 */
public class RestUtilities {

	/**
	 * Rooted at the "sas.url.httpd" system property, the web server in front of SASLogon. The
	 * property is read on every call, so a value loaded from Consul later is used.
	 */
	public static RestTemplate getRestTemplate() {
		// Unset gives an empty root, so relative URLs are not resolved against any host.
		return getRestTemplate(System.getProperty("sas.url.httpd", ""));
	}

	public static RestTemplate getRestTemplate(String rootUrl) {
		// A fresh template on every call; none is shared between callers.
		RestTemplate rest = new RestTemplate();
		rest.setUriTemplateHandler(new DefaultUriBuilderFactory(rootUrl));
		return rest;
	}
}
