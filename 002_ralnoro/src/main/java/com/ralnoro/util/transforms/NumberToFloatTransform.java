package com.ralnoro.util.transforms;

public class NumberToFloatTransform implements TransformInputOutputInterface {
    public static final NumberToFloatTransform defaultInstance = new NumberToFloatTransform();

	/**
	 * Creates a NumberToFloatTransform object.
	 */
	public NumberToFloatTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Float by using the Number.floatValue() call.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		Number t = (Number) value;

		// Narrowing to float can lose precision or yield infinity for a large double.
		return new Float( t.floatValue() );
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Float.class;
	}
}
