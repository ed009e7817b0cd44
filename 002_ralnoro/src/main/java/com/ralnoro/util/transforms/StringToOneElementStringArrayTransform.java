package com.ralnoro.util.transforms;

/**
 * Wraps a <code>String</code> in a one-element <code>String</code> array.
 */
public class StringToOneElementStringArrayTransform implements TransformInputOutputInterface 
{
    static final long serialVersionUID = -4873329888576249830L;
    public static final StringToOneElementStringArrayTransform defaultInstance = new StringToOneElementStringArrayTransform();

    public Object transform(Object inV) 
    {
        String strArray[] = new String[1];
        // Null input gives a one-element array holding null; other non-String input throws a
        // ClassCastException.
        strArray[0]=(String)inV;
        return strArray;
    }

    // see interface method
    public Class getInputClass()
    {
        return String.class;
    }

    // see interface method
    public Class getOutputClass()
    {
        return String[].class;
    }
}
