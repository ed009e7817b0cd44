package com.ralnoro.util.transforms;

public class NumberToShortTransform implements TransformInputOutputInterface {
    public static final NumberToShortTransform defaultInstance = new NumberToShortTransform();

	/**
	 * Creates a new NumberToShortTransform object.
	 */
	public NumberToShortTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Short by using the Number.shortValue() call.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Number t = (Number) value;

		// Narrows with wraparound: 40000 becomes -25536.
		return new Short( t.shortValue() );
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Short.class;
	}
}
