package com.ralnoro.util.transforms;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInterface TransformInterface} that
 * rounds a number to a specified number of decimal places.
 * <br>
 * To obtain an instance of this transform, invoke the default constructor of
 * this class, for example:<br>
 *
 * <blockquote><code>
 * TransformInterface t = new RoundNumberTransform(int digits);
 * </code></blockquote>
 *
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInterface
 */

public class RoundNumberTransform implements TransformInterface {

	/** The number of places to round after the decimal point.  Default is two. */
	protected int decimalPlaces;
	
	/** The result of 10^decimalPlaces */
	protected transient double multiplier;//declare transient since the user can't set the 
	//multiplier directly without also setting decimalPlaces which will also reset multiplier
    	
	/**
	* Constructor that uses the default value of 2 for
	* <code>decimalPlaces</code>.
	*/
	public RoundNumberTransform() {
		this(2);
	}


	/**
	* Constructor that takes an <code>int</code> value for
	* <code>decimalPlaces</code>.
	* @param d the number of places to round after the decimal point.
	*/
	public RoundNumberTransform(int d) {
		setDigitsAfterDecimal(d);
	}


	/**
	* Returns the number of digits after the decimal to round to.
	*/
	public int getDigitsAfterDecimal() {
		return decimalPlaces;
	}


	/**
	* Sets the number of digits after the decimal to round to.
	*/
	public void setDigitsAfterDecimal(int d) {
		decimalPlaces = d;
		// The multiplier must be recomputed whenever the digit count changes, or transform keeps
		// rounding to the old precision.
		multiplier = Math.pow(10, decimalPlaces);
	}
	
	/**
	 * Invoked by serialization to initilize transient vars
	 */
	private void readObject(ObjectInputStream s) throws ClassNotFoundException, IOException {
		// The multiplier is transient, so it arrives as zero after deserialization and must be
		// rebuilt from decimalPlaces before any transform call.
		s.defaultReadObject();

		//manually set the multiplier
		multiplier = Math.pow(10, decimalPlaces);
	}
	

	/**
	* Converts the input value to be rounded to the appropriate number
	* of decimal places.
	*
	* @param   inV    A numeric value to be rounded, as an <code>Object</code>.
	*
	*
	* @return   A numeric value, rounded, as a <code>Double</code> object.
	*/
	public Object transform(Object inV) {
		// Anything that is not a Number, including null, yields null rather than an exception.
		if (inV instanceof Number) {

			double val = ((Number) inV).doubleValue();

            // A negative digit count gives a multiplier below one, so -1 rounds to tens: 1234
            // times 0.1 rounds to 123, then becomes 1230.
            val *= multiplier;
            // Rounding is done on the scaled value, so with two places 2.345 becomes 234.5, rounds
            // to 235 and divides back to 2.35; binary fractions may land one unit lower, as in
            // 1.005 scaled to 100.49999 and rounded to 100.
            val = Math.round(val);
            val /= multiplier;

            return new Double(val);
		
		}
		else
			return null;
	}
}
