package com.ralnoro.sasstudio.tools.pfd.components;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.map.annotate.JsonSerialize;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * A step of a process flow (.cpf). A step of type "job" is a subflow and holds steps, ports and
 * connectors of its own; other steps have no "steps" entry at all, since the flow runner takes any
 * step with one for a subflow.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Step {

	/**
	 * With no setter and a private field, every step, subclasses included, is written with version
	 * 1.
	 */
	private int version = 1;
	/**
	 * These fields start as empty strings, not null, so NON_NULL inclusion still writes them for
	 * every step.
	 */
	private String id = "";
	private String type = "";
	private String name = "";
	private String label = "";
	// id of the EG element the step was made from; not part of the flow file
	private String egId = "";
	/**
	 * These three start null so NON_NULL inclusion leaves their keys out for ordinary steps. An
	 * empty Vector is not null and would still be written.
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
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
	@JsonIgnore
	public String getEgId() {
		return egId;
	}
	public void setEgId(String egId) {
		this.egId = egId;
	}
	public Vector<Step> getSteps() {
		return steps;
	}
	/**
	 * Any non-null Vector, even an empty one, puts a "steps" entry in the output and turns the
	 * step into a subflow. Passing null removes the entry again.
	 */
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
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	/**
	 * Every step has parameters; the flow runner reads the ids of the steps it waits for there.
	 */
	public Parameters getParameters() {
		return parameters;
	}

	public static class Parameters {
		/**
		 * Starts as an empty list, so a step with no prerequisites is still written with an empty
		 * dependencies array.
		 */
		private List<String> dependencies = new ArrayList<String>();

		public List<String> getDependencies() {
			return dependencies;
		}
		public void setDependencies(List<String> dependencies) {
			this.dependencies = dependencies;
		}
	}

	/**
	 * Where and how the step is drawn. A new step is 100 by 100 at (30, 30).
	 */
	public static class Properties {
		private int left = 30;
		private int top = 30;
		private int width = 100;
		private int height = 100;
		/**
		 * absoluteTop starts equal to top (30). Nothing here keeps the two in step once either is
		 * set.
		 */
		private int absoluteTop = 30;
		private boolean visible = true;

		public int getLeft() {
			return left;
		}
		public void setLeft(int left) {
			this.left = left;
		}
		public int getTop() {
			return top;
		}
		public void setTop(int top) {
			this.top = top;
		}
		public int getWidth() {
			return width;
		}
		public void setWidth(int width) {
			this.width = width;
		}
		public int getHeight() {
			return height;
		}
		public void setHeight(int height) {
			this.height = height;
		}
		public int getAbsoluteTop() {
			return absoluteTop;
		}
		public void setAbsoluteTop(int absoluteTop) {
			this.absoluteTop = absoluteTop;
		}
		public boolean isVisible() {
			return visible;
		}
		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}
}
