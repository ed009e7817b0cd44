/*
 * Holds a folder listing read from the service's JSON. Each child is itself read as a PaasFolder,
 * so the tree nests as deep as the response goes, and fields not declared here are skipped.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import com.ralnoro.ep.sascoder.rest.representations.Link;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A folder of the Cloud file service with its children; a child with no size is a folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaasFolder {
	private String path;
	/**
	 * A primitive long, so a missing date reads as 0.
	 */
	private long modifiedDate;
	/**
	 * A boxed Long, so an absent size stays null instead of becoming 0; that null is what tells a
	 * folder apart.
	 */
	private Long size;
	/**
	 * Starts empty, so a folder read without children gives an empty list; a JSON null would still
	 * replace it through the setter.
	 */
	private List<PaasFolder> children = new ArrayList<PaasFolder>();
	private List<Link> links;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getModifiedDate() {
		return modifiedDate;
	}

	public void setModifiedDate(long modifiedDate) {
		this.modifiedDate = modifiedDate;
	}

	public Long getSize() {
		return size;
	}

	public void setSize(Long size) {
		this.size = size;
	}

	public List<PaasFolder> getChildren() {
		return children;
	}

	public void setChildren(List<PaasFolder> children) {
		this.children = children;
	}

	public List<Link> getLinks() {
		return links;
	}

	public void setLinks(List<Link> links) {
		this.links = links;
	}
}
