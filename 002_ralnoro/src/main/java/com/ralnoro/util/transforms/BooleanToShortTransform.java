package com.ralnoro.util.transforms;

/**
 * Maps true to 1 and false to 0; input must be a non-null Boolean.
 */
public class BooleanToShortTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToShortTransform defaultInstance = new BooleanToShortTransform();

	/**
	 * Creates a BooleanToShortTransform object.
	 */
	public BooleanToShortTransform() {
		super();
	}

	/**
	 * Transforms a Boolean to a Short where 1 == true and 0 == false.
	 * @param value Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A fresh Short is created per call, so compare results with equals.
		Boolean t = (Boolean) value;

		if (t.booleanValue()) {
			return new Short((short) 1);
		} else {
			return new Short((short) 0);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Short.class;
	}
}
