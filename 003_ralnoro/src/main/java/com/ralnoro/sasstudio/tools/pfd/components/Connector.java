/*
 * Links two ports by their ids and gives the link its own random id and a line style.
 */
package com.ralnoro.sasstudio.tools.pfd.components;

import java.util.UUID;

/**
 * Joins the output port of one step to the input port of the next.
 */
public class Connector {

	private String id;
	/**
	 * The ports and the id have no setters, so after construction only the line style can change.
	 */
	private String sourcePort;
	private String targetPort;
	private Properties properties = new Properties();

	public Connector(String sourcePort, String targetPort) {
		// A new random UUID is drawn on each construction, so two connectors between the same
		// ports still get distinct ids.
		this.id = UUID.randomUUID().toString();
		this.sourcePort = sourcePort;
		this.targetPort = targetPort;
	}

	public String getId() {
		return id;
	}
	public String getSourcePort() {
		return sourcePort;
	}
	public String getTargetPort() {
		return targetPort;
	}
	public Properties getProperties() {
		return properties;
	}

	public static class Properties {
		private String linestyle = "Solid";

		public String getLinestyle() {
			return linestyle;
		}
		public void setLinestyle(String linestyle) {
			this.linestyle = linestyle;
		}
	}
}
