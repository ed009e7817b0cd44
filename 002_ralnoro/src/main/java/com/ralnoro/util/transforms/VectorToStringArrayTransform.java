package com.ralnoro.util.transforms;

import java.util.Enumeration;
import java.util.Vector;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>Vector</code>
 * containing <code>String</code> objects to a <code>String</code>
 * array. <br>
 * To obtain an instance of this transform, invoke the default constructor of
 * this class, for example:<br>
 *
 * <blockquote><code>
 * TransformInputOutputInterface t = new VectorToStringArrayTransform();
 * </code></blockquote>
 *
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class VectorToStringArrayTransform implements TransformInputOutputInterface {

    static final long serialVersionUID = 2518653838763993551L;
    
    public static final VectorToStringArrayTransform defaultInstance = new VectorToStringArrayTransform();

	/**
	* Converts the input <code>Vector</code> of <code>String</code> objects to an array of
	* type <code>String</code>.
	* The elements are copied.
	*
	* @param   iv  A <code>Vector</code> object whose elements are <code>String</code>
	* objects.
	*
	*
	* @return   An array of <code>String</code> objects which contain the elements of
	* <code>iv</code>.
	*/
	public Object transform(Object iv) {

        // Null input throws a NullPointerException on size().
        Vector v = (Vector) iv;
		// The array is sized up front from the vector; if another thread grows it during the
		// enumeration, the index overruns.
		String[] returnValue = new String[v.size()];
        Enumeration e = v.elements();
		int i = 0;
		while(e.hasMoreElements())
			returnValue[i++] = (String)e.nextElement();

        return returnValue;
	}

	/**
	* See interface method.
	*
	* @return <code>Vector.class</code>
	*/
	public Class getInputClass(){
		return Vector.class;
	}

	/**
	* See interface method.
	*
	* @return <code>String[].class</code>
	*/
	public Class getOutputClass(){
		return String[].class;
	}
}
