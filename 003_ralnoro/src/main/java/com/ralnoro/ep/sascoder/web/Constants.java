/*
 * Holds shared constants for the web layer: link relation names, media type strings with their
 * MediaType objects, and prebuilt read-only HttpHeaders that each carry a single Content-Type.
 * Helper methods build a space-separated Accept value, a slash-led percent-encoded link path and a
 * {name} path-variable template. mutable turns one of the read-only header sets into a writable
 * copy.
 */
package com.ralnoro.ep.sascoder.web;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;

import org.apache.log4j.Logger;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.util.UriUtils;

public class Constants 
{
	
	private static final Logger _logger = Logger.getLogger(Constants.class);
	
	public static final String PATH_SEP = "/";
	
	public static final String PV_EMPTY = "";
	public static final String PV_BEGIN = "{";
	public static final String PV_END = "}";

	public static final String ROOT_CONTEXT_NAME = "model";

	public static final String MODEL = "model";
	public static final String TYPE_DATAFLOWJOB = "DataflowJob";

	public static final String REL_HELP = "help";
	public static final String REL_SELF = "self";
	public static final String REL_UP = "up";

	public static final String APPLICATION_JSON_VALUE = "application/json";
	public static final String APPLICATION_XML_VALUE = "application/xml";
	public static final String APPLICATION_ZIP_VALUE = "application/zip";
	
	public static final HttpHeaders APPLICATION_XML_HEADER = immutableHeaders(MediaType.APPLICATION_XML);
	public static final HttpHeaders APPLICATION_JSON_HEADER = immutableHeaders(MediaType.APPLICATION_JSON);
	
	public static final String COLLECTION_JSON_VALUE = "application/vnd.sas.collection+json";
	public static final String COLLECTION_MEDIA_TYPE = "application/vnd.sas.collection";
	public static final MediaType COLLECTION_JSON = MediaType.valueOf(Constants.COLLECTION_JSON_VALUE);
	/**
	 * COLLECTION_JSON must stay declared above this line, because static fields initialize in
	 * textual order; declared below it, this call would receive null.
	 */
	public static final HttpHeaders COLLECTION_JSON_HEADER = immutableHeaders(Constants.COLLECTION_JSON);
	
	public static final String COLLECTION_XML_VALUE = "application/vnd.sas.collection+xml";
	public static final MediaType COLLECTION_XML = MediaType.valueOf(Constants.COLLECTION_XML_VALUE);
	public static final HttpHeaders COLLECTION_XML_HEADER = immutableHeaders(Constants.COLLECTION_XML);
	
	public static final String APPLICATION_ID_VALUE = "application/vnd.sas.id";
	public static final MediaType APPLICATION_ID = MediaType.valueOf(Constants.APPLICATION_ID_VALUE);
	public static final HttpHeaders APPLICATION_ID_HEADER = immutableHeaders(Constants.APPLICATION_ID);
	
	public static final HttpHeaders TEXT_HTML_HEADER = immutableHeaders(MediaType.TEXT_HTML);
	public static final HttpHeaders TEXT_PLAIN_HEADER = immutableHeaders(MediaType.TEXT_PLAIN);
	public static final HttpHeaders ZIP_HEADER = immutableHeaders(MediaType.valueOf(APPLICATION_ZIP_VALUE));

	public static final String AUTHORIZATION_HEADER = "Authorization";
	public static final String LOCATION_HEADER = "Location";

	/**
	 * Only the Content-Type is copied into the new writable headers, so any other entries of the
	 * source are dropped.
	 */
	public static HttpHeaders mutable(HttpHeaders headers)
	{
		HttpHeaders m = new HttpHeaders();
		m.setContentType(headers.getContentType());
		return m;
	}
	
	public static HttpHeaders immutableHeaders(MediaType contentType)
	{
		HttpHeaders headers = new HttpHeaders();
		headers.setContentType(contentType);
		// The read-only wrapper makes later set or add calls throw UnsupportedOperationException,
		// so one response cannot change the shared constants.
		return HttpHeaders.readOnlyHttpHeaders(headers);
	}

	/**
	 * Media types are joined with single spaces, e.g. ("a/b", "c/d") gives "a/b c/d". The capacity
	 * is exact: one separator fewer than the count, plus the lengths. At least one argument is
	 * needed, since none gives a capacity of -1, which StringBuilder rejects.
	 */
	public static String accepts(final String... mediaTypes)
	{
		int len = mediaTypes.length - 1;
		for (String type : mediaTypes)
		{
			len += type.length();
		}

		StringBuilder b = new StringBuilder(len);
		String delim = "";
		for (String type : mediaTypes)
		{
			b.append(delim).append(type);
			delim = " ";
		}
		return b.toString();
	}
	
	/**
	 * Every segment, the first included, gets a leading slash and is percent-encoded in the given
	 * charset, or in UTF-8 when ch is null; e.g. ("a b", "c") gives "/a%20b/c". A segment whose
	 * charset is unsupported is logged and appended unencoded. The capacity is only a starting
	 * size and grows as needed.
	 */
	public static String linkpath(Charset ch, final String... linkpaths)
	{
		int len = linkpaths.length - 1;
		for (String type : linkpaths)
		{
			len += type.length();
		}
		
		if (null == ch)
		{
			ch = getCharset();
		}

		StringBuilder b = new StringBuilder(len);
		String delim = PATH_SEP;
		for (String pathElement : linkpaths)
		{
		  b.append(delim);
			String output = pathElement;
			try 
			{
				output = UriUtils.encodePathSegment(pathElement, ch.toString());
			}
			catch (UnsupportedCharsetException ex)
			{
				_logger.error("Unable to encode string.", ex);
			}
			b.append(output);
			delim = PATH_SEP;
		}
		return b.toString();
	}

	public static String linkpath(final String... linkpaths)
	{
		return linkpath(null, linkpaths);
	}
	
	/**
	 * Lookup failures for UTF-8 are swallowed and the JVM default charset is used instead, so
	 * callers get a non-null Charset.
	 */
	private static Charset getCharset()
	{
		Charset ch = null;
		try
		{
			ch = Charset.forName("UTF-8");
		}
		catch (IllegalCharsetNameException icne)
		{
		}

		catch (UnsupportedCharsetException ice)
		{
		}

		catch (IllegalArgumentException iae)
		{
		}

		if (null == ch)
		{
			ch = Charset.defaultCharset();
		}
		
		return ch;
	}

	/**
	 * Wraps the name in braces, e.g. "id" gives "{id}", for use as a URI template placeholder.
	 */
	public static String pathvariable(final String input)
	{
		StringBuilder b = new StringBuilder(input.length() + 2);
		b.append(PV_BEGIN);
		b.append(input);
		b.append(PV_END);
		return b.toString();
	}
}
