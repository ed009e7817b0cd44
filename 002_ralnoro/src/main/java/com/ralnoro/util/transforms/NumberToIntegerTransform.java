package com.ralnoro.util.transforms;

public class NumberToIntegerTransform implements TransformInputOutputInterface {
    public static final NumberToIntegerTransform defaultInstance = new NumberToIntegerTransform();

	/**
	 * Creates a new NumberToIntegerTransform object.
	 */
	public NumberToIntegerTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Integer by using the Number.intValue() call.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Number t = (Number) value;

		// Fractions truncate toward zero and longs wrap to their low 32 bits.
		return new Integer( t.intValue() );
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Integer.class;
	}
}
