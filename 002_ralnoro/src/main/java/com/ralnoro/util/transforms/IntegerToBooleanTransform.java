/*
 * Maps an Integer to a Boolean: zero gives FALSE and every other value, negative ones included,
 * gives TRUE.
 */
package com.ralnoro.util.transforms;

public class IntegerToBooleanTransform implements TransformInputOutputInterface {
    static final long serialVersionUID = -5177381635600497812L;
    public static final IntegerToBooleanTransform defaultInstance = new IntegerToBooleanTransform();

	public IntegerToBooleanTransform() {
		super(); 
	}
	
	public Object transform(Object input) {

		// A non-Integer input fails the cast, and a null input throws NullPointerException when
		// unboxed.
		if (( (Integer) input).intValue() == 0)
			return Boolean.FALSE;
		else
			return Boolean.TRUE;
	}

	public Class getInputClass() {
		return Integer.class;
	}

	public Class getOutputClass() {
		return Boolean.class;
	}
}
