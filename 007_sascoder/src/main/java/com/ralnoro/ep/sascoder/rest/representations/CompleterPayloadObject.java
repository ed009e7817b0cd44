package com.ralnoro.ep.sascoder.rest.representations;

/**
 * One suggestion of the code completer: an id, the name shown and its type (for example
 * "LIBRARY", "DATA" or "VIEW").
 */
public class CompleterPayloadObject {
	private String id;
	private String name;
	private String type;

	/**
	 * Fields are set only here; with no setters an instance cannot change after construction.
	 */
	public CompleterPayloadObject(String id, String name, String type) {
		this.id = id;
		this.name = name;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}
