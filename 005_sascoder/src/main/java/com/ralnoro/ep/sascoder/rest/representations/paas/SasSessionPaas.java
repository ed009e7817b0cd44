package com.ralnoro.ep.sascoder.rest.representations.paas;

import com.ralnoro.ep.sascoder.rest.representations.Link;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A compute session as the Cloud session service returns it: its id and its links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SasSessionPaas {
	private String id;
	/**
	 * Null when the response has no links. Any other session fields are ignored.
	 */
	private List<Link> links;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}
}
