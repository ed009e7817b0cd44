package com.ralnoro.util.transforms;

/**
 * Maps true to 1.0f and false to 0.0f; input must be a non-null Boolean.
 */
public class BooleanToFloatTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToFloatTransform defaultInstance = new BooleanToFloatTransform();

	/**
	 * Creates a new BooleanToFloatTransform object.
	 */
	public BooleanToFloatTransform() {
		super();
	}

	/**
	 * Transforms a Boolean to a Float where 1 == true and 0 == false.
	 * @param value Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A fresh Float is allocated per call, so compare results with equals.
		Boolean t = (Boolean) value;

		if (t.booleanValue()) {
			return new Float(1.0f);
		} else {
			return new Float(0.0f);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Float.class;
	}
}
