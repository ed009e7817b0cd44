package com.ralnoro.ep.sascoder.rest.representations.paas;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A table of a Cloud library, by name.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Table {
	/**
	 * Only the name is read, and other table fields are ignored.
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
