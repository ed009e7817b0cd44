package com.ralnoro.ep.sascoder.rest.representations;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * A link of a resource: its relation, its path, the HTTP method to use and the full URI.
 */
public class Link {
	/**
	 * Relation name of a resource's link to itself.
	 */
	public static final String SELF = "self";

	private String rel;
	private String href;
	private String method;
	private String uri;

	/**
	 * Jackson binds each JSON property to the parameter of the same name, so a link can be read
	 * back without setters.
	 */
	@JsonCreator
	public Link(@JsonProperty("rel") String rel, @JsonProperty("href") String href,
			@JsonProperty("method") String method, @JsonProperty("uri") String uri) {
		this.rel = rel;
		this.href = href;
		this.method = method;
		this.uri = uri;
	}

	public String getRel() {
		return rel;
	}

	public String getHref() {
		return href;
	}

	public String getMethod() {
		return method;
	}

	public String getUri() {
		return uri;
	}
}
