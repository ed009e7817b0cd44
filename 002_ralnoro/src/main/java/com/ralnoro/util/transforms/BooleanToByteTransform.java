package com.ralnoro.util.transforms;

/**
 * Maps true to 1 and false to 0; input must be a non-null Boolean.
 */
public class BooleanToByteTransform implements TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToByteTransform defaultInstance = new BooleanToByteTransform();

	/**
	 * Creates a new BooleanToByteTransform object.
	 */
	public BooleanToByteTransform() {
		super();
	}

	/**
	 * Transforms a Boolean to a Byte where 1 == true and 0 == false.
	 * @param value 	Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Boolean t = (Boolean) value;

		// A fresh Byte is allocated on every call, so results should be compared with equals, not
		// ==.
		if (t.booleanValue()) {
			return new Byte((byte) 1);
		} else {
			return new Byte((byte) 0);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Byte.class;
	}
}
