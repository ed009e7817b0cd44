package com.ralnoro.ep.sascoder.rest.representations.paas;

import com.ralnoro.ep.sascoder.rest.representations.Link;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A code submission as the Cloud service returns it: id, state (RUNNING, COMPLETED_SUCCESSFUL, ...) and links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaasSubmissionObject {
	private String id;
	/**
	 * Kept as the raw string, so compare it with equals against names such as
	 * COMPLETED_SUCCESSFUL.
	 */
	private String state;
	/**
	 * Null when the response has no links.
	 */
	private List<Link> links;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}
}
