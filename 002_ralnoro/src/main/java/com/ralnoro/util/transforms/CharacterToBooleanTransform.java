package com.ralnoro.util.transforms;

public class CharacterToBooleanTransform implements
		TransformInputOutputInterface {
	static final long serialVersionUID = 256899152294673648L;
	public static final CharacterToBooleanTransform defaultInstance = new CharacterToBooleanTransform();
	/**
	 * These public fields are shared through defaultInstance, so changing them there affects every
	 * user of it.
	 */
	public char trueChar;
	/**
	 * falseChar is never read by transform; only trueChar decides the result.
	 */
	public char falseChar;

	/**
	 * Creates a new CharacterToBooleanTransform object with the default character constants for true/false of 'T'/'F'.
	 */
	public CharacterToBooleanTransform() {
		this('T', 'F');
	}

	/**
	 * Creates a new CharacterToBooleanTransform object.
	 * @param trueChar The character representation of true.
	 * @param falseChar The character representation of false.
	 */
	public CharacterToBooleanTransform(char trueChar, char falseChar) {
		this.trueChar = trueChar;
		this.falseChar = falseChar;
	}

	/**
	 * Transforms a Character to a Boolean where trueChar == true and anything else is false.
	 * @param value 	The input character to be transformed.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// A null input throws NullPointerException; a non-Character throws ClassCastException.
		Character c = (Character) value;

		// The match is exact and case-sensitive: with the default 'T', an input of 't' yields
		// FALSE, as does any unknown character.
		if (c.charValue() == trueChar) {
			return Boolean.TRUE;
		} else {
			return Boolean.FALSE;
		}
	}

	public Class getInputClass() {
		return Character.class;
	}

	public Class getOutputClass() {
		return Boolean.class;
	}
}
