package com.ralnoro.util.transforms;

/**
 * Transforms a Number to a Boolean where a Number having a value of 0 is false and any other is true.
 *
 */
public class NumberToBooleanTransform implements TransformInputOutputInterface {
    static final long serialVersionUID = 256899152294673648L;
    public static final NumberToBooleanTransform defaultInstance = new NumberToBooleanTransform();

	/**
	 * Creates a new NumberToBooleanTransform object.
	 */
	public NumberToBooleanTransform() {
		super();
	}

	/**
	 * Transforms a Number to a Boolean where an intValue of a Number 0 is false and any other is true.
	 * @param value Number to transform.
	 * @return The transformed value.
	 */
	public Object transform(Object value) {
		// Uses intValue, so fractional values truncate toward zero: 0.5 gives FALSE and 1.5 gives
		// TRUE. Large longs wrap, so 4294967296L also gives FALSE.
		Number t = (Number) value;

		if ( t.intValue() == 0)
			return Boolean.FALSE;
		else
			return Boolean.TRUE;
	}

	public Class getInputClass() {
		return Number.class;
	}

	public Class getOutputClass() {
		return Boolean.class;
	}
}
