package com.ralnoro.util.transforms;

/**
 * Maps true to 1.0 and false to 0.0; input must be a non-null Boolean.
 */
public class BooleanToDoubleTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToDoubleTransform defaultInstance = new BooleanToDoubleTransform();

	/**
	 * Creates a new BooleanToDoubleTransform object.
	 */
	public BooleanToDoubleTransform() {
		super();
	}

	/**
	 * Transforms a Boolean to a Double where 1 == true and 0 == false.
	 * @param value Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A fresh Double is allocated per call, so compare results with equals.
		Boolean t = (Boolean) value;

		if (t.booleanValue()) {
			return new Double(1);
		} else {
			return new Double(0);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Double.class;
	}
}
