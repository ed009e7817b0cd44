/*
 * Holds one table column as read from the service's JSON. Fields the service sends beyond these
 * six are skipped rather than failing the read, and any field it leaves out keeps its default.
 */
package com.ralnoro.ep.sascoder.rest.representations.paas;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * A column of a Cloud table; type is "num" or "char".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Column {
	private String name;
	private String type;
	/**
	 * An int, so a column whose length is not sent reads as 0 rather than null.
	 */
	private int length;
	/**
	 * Format, informat and label stay null when the service leaves them out.
	 */
	private String format;
	private String informat;
	private String label;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getInformat() {
		return informat;
	}

	public void setInformat(String informat) {
		this.informat = informat;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
