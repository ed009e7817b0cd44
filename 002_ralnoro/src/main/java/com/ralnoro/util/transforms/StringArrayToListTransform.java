package com.ralnoro.util.transforms;

import java.util.ArrayList;
import java.util.List;

/**
 * A type of {@link com.ralnoro.util.transforms.TransformInputOutputInterface TransformInputOutputInterface} that converts a <code>String</code>
 * array to a List. <br>
 * 
 * <br>
 * @see com.ralnoro.util.transforms.TransformInterface
 * @see com.ralnoro.util.transforms.TransformInputOutputInterface
 */

public class StringArrayToListTransform implements TransformInputOutputInterface {

    public static final StringArrayToListTransform defaultInstance = new StringArrayToListTransform();
    
    

    // see interface method
    public Object transform(Object input) {
        if(input==null) return null;

        // Any non-null input that is not a String array fails here with a ClassCastException.
        String[] tmp = (String[]) input;
        List retval = new ArrayList();
        // Null elements are added as they are, and an empty array gives an empty list.
        for(int i=0; i<tmp.length; i++)
            retval.add(tmp[i] );
        return retval;
    }

    // see interface method
    public Class getInputClass(){
        return String[].class;
    }

    // see interface method
    public Class getOutputClass(){
        return List.class;
    }
}
