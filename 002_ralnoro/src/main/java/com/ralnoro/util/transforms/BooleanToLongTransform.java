package com.ralnoro.util.transforms;

/**
 * Maps true to 1L and false to 0L; input must be a non-null Boolean.
 */
public class BooleanToLongTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToLongTransform defaultInstance = new BooleanToLongTransform();

	/**
	 * Creates a new BooleanToLongTransform object.
	 */
	public BooleanToLongTransform() {
		super();
	}

	/**
	 * Transforms a Boolean to a Long where 1 == true and 0 == false.
	 * @param value Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A fresh Long is created per call, so compare results with equals.
		Boolean t = (Boolean) value;

		if (t.booleanValue()) {
			return new Long(1);
		} else {
			return new Long(0);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Long.class;
	}
}
