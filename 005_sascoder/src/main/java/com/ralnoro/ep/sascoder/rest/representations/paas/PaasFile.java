/*
 * Holds one file entry as read from the service's JSON; fields it does not declare are skipped.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import com.ralnoro.ep.sascoder.rest.representations.Link;

import java.util.Date;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A file in the Cloud file service: its path, last change and links.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaasFile {
	private String path;
	/**
	 * Jackson turns the service's value into a Date here, whereas PaasFolder keeps its modified
	 * date as a plain long.
	 */
	private Date modifiedDate;
	/**
	 * Null when the response carries no links.
	 */
	private List<Link> links;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public Date getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(Date modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}
}
