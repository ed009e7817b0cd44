package com.ralnoro.util.transforms;

public class BooleanNotTransform implements TransformInputOutputInterface {
	public static final BooleanNotTransform defaultInstance = new BooleanNotTransform();

	/**
	 * Creates a new BooleanNotTransform object.
	 */
	public BooleanNotTransform() {
		// Do nothing.
	}

	/**
	 * Transforms a Boolean to its opposite value.
	 * @param value 	The input value to be transformed.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A null input throws NullPointerException and a non-Boolean throws ClassCastException;
		// any Boolean other than FALSE yields FALSE.
		Boolean t = (Boolean) value;

		if (t.equals(Boolean.FALSE))
			return Boolean.TRUE;
		else
			return Boolean.FALSE;
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Boolean.class;
	}
}
