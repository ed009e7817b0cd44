package com.ralnoro.util.transforms;

public class NumberToDoubleTransform implements TransformInputOutputInterface {
    public static final NumberToDoubleTransform defaultInstance = new NumberToDoubleTransform();

	/**
	 * Creates a new NumberToDoubleTransform object.
	 */
	public NumberToDoubleTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Double by using the Number.doubleValue() call.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Number t = (Number) value;

		// Long values beyond 2^53 can lose precision in the conversion.
		return new Double( t.doubleValue() );
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Double.class;
	}
}
