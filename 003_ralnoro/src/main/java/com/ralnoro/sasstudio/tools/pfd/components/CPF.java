package com.ralnoro.sasstudio.tools.pfd.components;

import java.util.Vector;

/**
 * A process flow file (.cpf): its steps, the ports of those steps and the connectors between
 * them, with the conversion report and run parameters of the flow.
 */
public class CPF {

	private String id = "";
	private String name = "";
	private String label = "";
	private Vector<Step> steps = null;
	private Vector<Port> ports = null;
	private Vector<Connector> connectors = null;
	private Properties properties = new Properties();
	private Parameters parameters = new Parameters();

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
	 * Run parameters of the flow. "Parallel" lets independent steps run together; an EGP that
	 * does not queue submits for its server runs them one by one ("Normal").
	 */
	public static class Parameters {
		private String priority = "Parallel";

		public String getPriority() {
			return priority;
		}
		public void setPriority(String priority) {
			this.priority = priority;
		}
	}
}
