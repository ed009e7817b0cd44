/*
 * Returns the runtime Class of its input.
 */
package com.ralnoro.util.transforms;

public class ObjectToClassTransform implements TransformInterface {
    static final long serialVersionUID = -63736063756749878L;
    public static final ObjectToClassTransform defaultInstance = new ObjectToClassTransform();

/**
* Creates a new ObjectToClassTransform object.
 */
public ObjectToClassTransform() { super(); }

    public Object transform(Object input) {
        // Null has no class, so the String "null" is returned instead. Callers may therefore
        // receive either a Class or a String.
        if ( input != null )
            return input.getClass();
        else
            return "null";
    }
}
