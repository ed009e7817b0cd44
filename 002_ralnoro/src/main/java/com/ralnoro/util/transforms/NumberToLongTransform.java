package com.ralnoro.util.transforms;

public class NumberToLongTransform implements TransformInputOutputInterface {
    public static final NumberToLongTransform defaultInstance = new NumberToLongTransform();

	/**
	 * Creates a new NumberToLongTransform object.
	 */
	public NumberToLongTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Long by using the Number.longValue() call.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Number t = (Number) value;

		// Fractions truncate toward zero; doubles beyond the long range clamp to its limits.
		return new Long( t.longValue() );
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Long.class;
	}
}
