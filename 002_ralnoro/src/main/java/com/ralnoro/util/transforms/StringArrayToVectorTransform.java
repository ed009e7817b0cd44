package com.ralnoro.util.transforms;

import java.util.Vector;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code>
 * array to a <code>Vector</code>.
 * <br>
 * To obtain an instance of this transform, invoke the default constructor of
 * this class, for example:<br>
 *
 * <blockquote><code>
 * TransformInputOutputInterface t = new StringArrayToVectorTransform();
 * </code></blockquote>
 *
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class StringArrayToVectorTransform implements TransformInputOutputInterface
{
    static final long serialVersionUID = 7824439463353713215L;
    
    /**
     * the default class instance that can be used
     */
    public static final StringArrayToVectorTransform defaultInstance = new StringArrayToVectorTransform();

    /**
	* Converts the input <code>String</code> array to a <code>Vector</code> object.
	* The elements of the input array are copied.
	*
    *
	* @param   inV    An array of String objects
	*
	*
	* @return   A <code>Vector</code> whose objects each contain the elements of the
	*  input array.
	*/
    public Object transform(Object inV)
    {
        // Null input throws a NullPointerException on the length check, unlike the list transform,
        // which returns null.
        String[] sA = (String[]) inV;
        Vector v = new Vector();
        // The loop body is empty; the increment inside addElement advances the index, so elements
        // are copied in array order.
        for (int i = 0; i < sA.length; v.addElement(sA[i++]));
        return v;
    }

    // see interface method
    public Class getInputClass(){
        return String[].class;
    }

    // see interface method
    public Class getOutputClass(){
        return Vector.class;
    }
}
