package com.ralnoro.util.transforms;

public class NumberToByteTransform implements TransformInputOutputInterface {

    public static final NumberToByteTransform defaultInstance = new NumberToByteTransform();

	/**
	 * Creates a new NumberToByteTransform object.
	 *
	 */
	public NumberToByteTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Byte by using the Number.byteValue() call.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Number t = (Number) value;

		// byteValue narrows, so out-of-range values wrap: 300 becomes 44, and 1.9 becomes 1.
		return new Byte( t.byteValue() );
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Byte.class;
	}
}
