package com.ralnoro.util.transforms;

public class BooleanToCharacterTransform implements
		TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final BooleanToCharacterTransform defaultInstance = new BooleanToCharacterTransform();
	/**
	 * These fields are public and mutable, so changing them on defaultInstance alters the output
	 * for every caller sharing it.
	 */
	public char trueChar;
	public char falseChar;

	/**
	 * <p>Creates a new BooleanToCharacterTransform object that is hooked up to the
	 * default true character of 'T' and false character of 'F'.</p>
	 */
	public BooleanToCharacterTransform() {
		this('T', 'F');
	}

	/**
	 * Creates a new BooleanToCharacterTransform object.
	 * @param trueChar The character in which true transforms to.
	 * @param falseChar The character in which false transforms to.
	 */
	public BooleanToCharacterTransform(char trueChar, char falseChar) {
		this.trueChar = trueChar;
		this.falseChar = falseChar;
	}

	/**
	 * Transforms a Boolean to a Character.
	 * @param value The Boolean to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A null input throws NullPointerException; a non-Boolean throws ClassCastException.
		Boolean t = (Boolean) value;

		if (t.booleanValue()) {
			return new Character(trueChar);
		} else {
			return new Character(falseChar);
		}
	}

	public Class getInputClass() {
		return Boolean.class;
	}

	public Class getOutputClass() {
		return Character.class;
	}
}
