package com.ralnoro.util.transforms;

/**
 * <p>Applies two transforms in sequence, the output of the first being the input of the second.</p>
 */
public class CompositeTransform implements TransformInterface {
static final long serialVersionUID = 7593450837558504583L;

/**
 * Never null: every setter and constructor replaces null with the identity transform, so transform
 * needs no null checks.
 */
private TransformInterface first;
private TransformInterface second;
/**
 * Returns the first transform in the composite.
 */
public TransformInterface getFirst() { return first; }
/**
 * Sets the first transform in a composite value.
 * @param first the first TransformInterface to set.
 * @beaninfo
 * description: the first transform in a composite.
 */
public void setFirst(TransformInterface first) {
    // Passing null resets this stage to a pass-through rather than leaving a null that would throw
    // in transform.
    this.first = (first == null ? IdentityTransform.identityTransform : first);
}
/**
 * Returns the second transform in the composite.
 */
public TransformInterface getSecond() { return second; }
/**
 * Sets the second transform in a composite value.
 * @param second the second TransformInterface to set.
 * @beaninfo
 * description: the second transform in a composite.
 */
public void setSecond(TransformInterface second) {
    this.second = (second == null ? IdentityTransform.identityTransform : second);
}
/**
 * Creates a new instance of CompositeTransform.
 * Initially the TransformInterface first and TransformInterface second
 * instance variables are set to "identity" transform instances.
 */
public CompositeTransform() {
    this.first = IdentityTransform.identityTransform;
    this.second = IdentityTransform.identityTransform;
}

/**
 * Creates a new instance of CompositeTransform.
 * @param first the first transform in object.
 * @param second the second transform out object.
 */
public CompositeTransform(TransformInterface first, TransformInterface second) {
	this.first = (first == null ? IdentityTransform.identityTransform : first);
    this.second = (second == null ? IdentityTransform.identityTransform : second);
}

/**
 * The first transform is applied to the input object to obtain an intermediate
 * object. The second transform is then applied to this intermediate object
 * producing the output object.
 * @param obj the input object.
 * @return an output object. */
public Object transform(Object obj) throws TransformException {
    // Order matters: first runs on the raw input and second only sees its result, so swapping them
    // changes the types each stage receives. A TransformException from either stage propagates
    // unchanged.
    return second.transform(first.transform(obj));
}

}
