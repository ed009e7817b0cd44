package com.ralnoro.sasstudio.tools.pfd.components;

import org.codehaus.jackson.map.annotate.JsonSerialize;

import java.util.Vector;

/**
 * A process flow file (.cpf): its steps, the ports of those steps and the connectors between
 * them, with the conversion report and run parameters of the flow.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class CPF {

	/**
	 * version has no setter, so every flow built here carries 1.
	 */
	private int version = 1;
	private String id = "";
	private String name = "";
	private String label = "";
	/**
	 * steps, ports and connectors start null, and with NON_NULL inclusion they are left out of the
	 * JSON until set; properties and parameters are always written.
	 */
	private Vector<Step> steps = null;
	private Vector<Port> ports = null;
	private Vector<Connector> connectors = null;
	private Properties properties = new Properties();
	private Parameters parameters = new Parameters();

	public int getVersion() {
		return version;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public Vector<Step> getSteps() {
		return steps;
	}
	public void setSteps(Vector<Step> steps) {
		this.steps = steps;
	}
	public Vector<Port> getPorts() {
		return ports;
	}
	public void setPorts(Vector<Port> ports) {
		this.ports = ports;
	}
	public Vector<Connector> getConnectors() {
		return connectors;
	}
	public void setConnectors(Vector<Connector> connectors) {
		this.connectors = connectors;
	}
	public Properties getProperties() {
		return properties;
	}
	public Parameters getParameters() {
		return parameters;
	}

	/**
	 * Static nested classes, so an instance needs no enclosing CPF, which Jackson requires to
	 * build one.
	 */
	public static class Properties {
		private String conversionReport = "";

		public String getConversionReport() {
			return conversionReport;
		}
		public void setConversionReport(String conversionReport) {
			this.conversionReport = conversionReport;
		}
	}

	/**
	 * Run parameters of the flow. With priority "Normal" (an EGP that does not queue its submits
	 * for the server) the steps may run at the same time on pooled workspaces; any other priority
	 * runs them on the session's reserved workspace.
	 */
	public static class Parameters {
		/**
		 * Starts as "Reserved", so steps run on the reserved workspace unless this is set to
		 * "Normal".
		 */
		private String priority = "Reserved";

		public String getPriority() {
			return priority;
		}
		public void setPriority(String priority) {
			this.priority = priority;
		}
	}
}
