/*
 * Static helpers for CSRF filters that turn a request's Accept header into one of four response
 * formats. getMergedAcceptHeader joins every Accept value into one string. getPreferredMediaType
 * parses and sorts that string, then tests each type in turn against the HTML, JSON and XML lists
 * through matchesMediaType. It returns the first format that matches, or UNKNOWN when none does.
 */
package com.ralnoro.ep.sascoder.servlets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.MediaType;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Base class for Cross-site Request Forgery protection.  Includes
 * helpers for choosing the format of the rejection response from
 * the request's Accept header.
 * 
 */
public abstract class CsrfProtectionFilter extends OncePerRequestFilter {

	private static final Logger logger = LogManager.getLogger(CsrfProtectionFilter.class);

	/**
	 * The "+json" and "+xml" wildcard subtypes let suffixed types such as application/vnd.x+json
	 * count as JSON or XML.
	 */
	private static final List<MediaType> JSON_MEDIA_TYPES = Arrays.asList(
		MediaType.APPLICATION_JSON,
		MediaType.parseMediaType("application/*+json"));
	private static final List<MediaType> XML_MEDIA_TYPES = Arrays.asList(
		MediaType.APPLICATION_XML,
		MediaType.parseMediaType("application/*+xml"),
		MediaType.TEXT_XML);
	private static final List<MediaType> HTML_MEDIA_TYPES = Arrays.asList(
		MediaType.TEXT_HTML,
		MediaType.APPLICATION_XHTML_XML);

	public void destroy() {}
	static boolean matchesMediaType(MediaType value, Collection<MediaType> mediaTypes) {
		for (MediaType mediaType : mediaTypes) {
			if (mediaType.isCompatibleWith(value)) {
				return true;
			}
		}
		return false;
	}
	static boolean matchesHtml(MediaType value) {
		return matchesMediaType(value, HTML_MEDIA_TYPES);
	}
	static boolean matchesJson(MediaType value) {
		return matchesMediaType(value, JSON_MEDIA_TYPES);
	}
	static boolean matchesXml(MediaType value) {
		return matchesMediaType(value, XML_MEDIA_TYPES);
	}
	/**
	 * UNKNOWN means no parsed Accept entry matched any of the three lists.
	 */
	static enum ResponseType {
		JSON, XML, HTML, UNKNOWN;
	}
	static ResponseType getPreferredMediaType(String acceptHeader) {
		// An empty header parses to no types and so yields UNKNOWN. A malformed header makes
		// parseMediaTypes throw InvalidMediaTypeException.
		List<MediaType> mediaTypes = MediaType.parseMediaTypes(acceptHeader);
		MediaType.sortBySpecificityAndQuality(mediaTypes);
		for (MediaType mediaType : mediaTypes) {
			if (matchesHtml(mediaType)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Accept header '" + acceptHeader + "' matched for a variant of HTML, redirecting to error page");
				}
				return ResponseType.HTML;
			}
			if (matchesJson(mediaType)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Accept header '" + acceptHeader + "' matched for JSON, sending 403 and JSON response to CSRF rejection");
				}
				return ResponseType.JSON;
			}
			if (matchesXml(mediaType)) {
				if (logger.isDebugEnabled()) {
					logger.debug("Accept header '" + acceptHeader + "' matched for XML, sending 403 and XML response to CSRF rejection");
				}
				return ResponseType.XML;
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("Accept header '" + acceptHeader + "' did not match for HTML, XML, or JSON, writing generic 403 rejection");
		}
		return ResponseType.UNKNOWN;
	}
	static String getMergedAcceptHeader(HttpServletRequest request) {
		// Several Accept headers become one comma list, e.g. "text/html" and "application/json"
		// give "text/html,application/json". A request with no Accept header gives an empty
		// string.
		return StringUtils.arrayToCommaDelimitedString(CollectionUtils.toArray(request.getHeaders("Accept"), new String[0]));
	}
}
