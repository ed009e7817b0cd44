package com.ralnoro.ep.sascoder.rest.representations;

import java.util.LinkedHashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;

/**
 * One perspective of the perspectives file: found by its id; its other settings are kept as read,
 * so saving the file, or sending the perspective to the client, writes them back unchanged.
 */
public class PerspectiveObject {

	private String id;
	/**
	 * A LinkedHashMap keeps the settings in the order they were read, so they are written back in
	 * that order.
	 */
	private Map<String, Object> settings = new LinkedHashMap<String, Object>();

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * Both the codehaus and the fasterxml annotations are present, so either Jackson mapper writes
	 * the settings flat beside id.
	 */
	@JsonAnyGetter
	@com.fasterxml.jackson.annotation.JsonAnyGetter
	public Map<String, Object> getSettings() {
		// Returns the live map, so a change made through it is written out with the perspective.
		return settings;
	}

	@JsonAnySetter
	@com.fasterxml.jackson.annotation.JsonAnySetter
	public void setSetting(String name, Object value) {
		settings.put(name, value);
	}
}
