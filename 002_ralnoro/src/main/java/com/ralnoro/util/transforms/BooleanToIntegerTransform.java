package com.ralnoro.util.transforms;

/**
 * Maps true to 1 and false to 0; input must be a non-null Boolean.
 */
public class BooleanToIntegerTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToIntegerTransform defaultInstance = new BooleanToIntegerTransform();

	/**
	 * Creates a new BooleanToIntegerTransform object.
	 */
	public BooleanToIntegerTransform() {
		super();
	}

	/**
	 * Transforms a Boolean to an Integer where 1 == true and 0 == false.
	 * @param value Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A fresh Integer is created each call, so compare results with equals.
		Boolean t = (Boolean) value;

		if (t.booleanValue()) {
			return new Integer(1);
		} else {
			return new Integer(0);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Integer.class;
	}
}
