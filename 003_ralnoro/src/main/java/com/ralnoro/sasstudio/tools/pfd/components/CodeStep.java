package com.ralnoro.sasstudio.tools.pfd.components;

/**
 * A step that runs code: either plain code, or a task whose serialized data holds its template.
 */
public class CodeStep extends Step {

	/**
	 * This field hides the base class's parameters, so a code step carries its own Parameters with
	 * code and serializedData, both starting as empty strings.
	 */
	private Parameters parameters = new Parameters();

	public CodeStep() {
		// The type is fixed to "code" when the step is built; the base class would leave it empty.
		super.setType("code");
	}

	/**
	 * Returns this class's parameters, so the separate base-class instance is never handed out for
	 * a code step.
	 */
	@Override
	public Parameters getParameters() {
		return parameters;
	}

	public void setParameters(Parameters parameters) {
		this.parameters = parameters;
	}

	/**
	 * Inherits the dependency list, so a code step's dependencies sit in the same place as any
	 * other step's.
	 */
	public static class Parameters extends Step.Parameters {
		private String code = "";
		private String serializedData = "";

		public String getCode() {
			return code;
		}
		public void setCode(String code) {
			this.code = code;
		}
		public String getSerializedData() {
			return serializedData;
		}
		public void setSerializedData(String serializedData) {
			this.serializedData = serializedData;
		}
	}
}
