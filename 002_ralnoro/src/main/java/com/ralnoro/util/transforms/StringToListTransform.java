package com.ralnoro.util.transforms;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of
 * {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code> 
 * to a List.
 * <br>
 * To obtain an instance of this transform, use
 * {@link StringToListTransform#defaultInstance}<br>
 *
 * 
 *<br>
 * @see          com.ralnoro.util.transforms.TransformInterface
 */


public class StringToListTransform implements TransformInputOutputInterface
{

    public static final StringToListTransform defaultInstance = 
        new StringToListTransform();

    /**
     * @param inV a String object.
     * @return A List containing one element a String
     */
    public Object transform(Object inV) {
        // Null gives null, not a list holding null.
        if(inV==null)return null;

        String s = (String)inV;
        List<String> retval = new ArrayList<String>();
        // The string is wrapped unchanged, without splitting on any delimiter.
        retval.add( s );

        return retval;
    }

    // see interface method
    public Class getInputClass(){
        return String.class;
    }

    // see interface method
    public Class getOutputClass(){
        return List.class;
    }
}
