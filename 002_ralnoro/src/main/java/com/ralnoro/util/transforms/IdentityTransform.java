package com.ralnoro.util.transforms;

/**
   The identity transform always returns the input object
   as the output value.
*/

public class IdentityTransform implements TransformInputOutputInterface {
    static final long serialVersionUID = 2323707621776221179L;
    /**
     * Shared instance used as the default stage by CompositeTransform.
     */
    public static final IdentityTransform identityTransform = new IdentityTransform();

public IdentityTransform() {
    super();
}
/**
 * Transforms an Object to an Object that is of the same class. It returns <b>obj</b> as its result.
 *
 * @param obj is the input object that is transformed.
 *
 * @return the transformed value.
 */
public Object transform(Object obj) {
    return obj;
}

public Class getInputClass() {
    return Object.class;
}

public Class getOutputClass() {
    return Object.class;
}
}
